/*
 * Stores a call history in a single SQLite table and reads it back as lists of ContactObject. The
 * table is created on first open. Any version change drops and rebuilds it, so an upgrade erases
 * all stored rows. Both writers store a null photo Uri as an empty string, and every reader turns
 * an empty string back into an unset photo. Readers fetch columns by position, so their indices
 * depend on the column order set in onCreate.
 */
package com.jalrolix.mca.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalrolix.mca.model.ContactObject;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    public static final String DATABASE_NAME = "historymanager";

    // Contacts table name
    private static final String TABLE_MCA = "callhistory";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_URI = "photo";
    private static final String KEY_TIME = "time";
    private static final String KEY_TYPE = "type";
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions the readers use: 0 id, 1 name, 2 phone_number, 3
        // time, 4 type, 5 photo. Inserting or reordering a column shifts every cursor.getX(index)
        // call below.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_MCA + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT,"
                + KEY_TIME +" DATETIME,"
                + KEY_TYPE +" INTEGER,"
                + KEY_URI +" TEXT"+ ")";

        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MCA);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public void addContact(ContactObject contact) {
        // Inserts without checking for an existing row, so the same phone and time can be stored
        // twice, unlike insertContact.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); // ContactObject Name
        values.put(KEY_PH_NO, contact.getPhoneNumber()); // ContactObject Phone
        values.put(KEY_TIME, contact.getTime()); // ContactObject Time
        values.put(KEY_TYPE, contact.getType());
        // The photo column never receives null from here: a missing Uri becomes "", which the
        // readers treat as no photo.
        if(contact.getUriPhoto() == null){
            values.put(KEY_URI, "");
        }else {
            values.put(KEY_URI, contact.getUriPhoto().toString());
        }


        // Inserting Row
        db.insert(TABLE_MCA,null,values);
    }

    /**
     * Returns the id of the row with the smallest time only when the table holds exactly 50 rows,
     * and -1 otherwise; no row is deleted here. For example, 50 rows yield the earliest row's id,
     * while 49 or 51 rows yield -1.
     */
    public long isRemoveLast() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MCA, null);
        if(cursor.getCount() == 50){
            Cursor cursor1 = db.rawQuery("SELECT * FROM " + TABLE_MCA +" order by "+"time "+ " asc limit 1", null);
            cursor1.moveToFirst();
            // Column 0 is the INTEGER primary key, read as text and parsed back into a long.
            long id = Long.parseLong(cursor1.getString(0));
            if(!cursor.isClosed()){
                cursor.close();
            }
            if(!cursor1.isClosed()){
                cursor1.close();
            }
            return id ;
        }
        cursor.close();
        return -1;
    }

    /**
     * Getting All Contacts
     * */
    public List<ContactObject> getAllContacts() {
        List<ContactObject> contactList = new ArrayList<ContactObject>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_MCA +" order by "+KEY_TIME+ " desc";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ContactObject contact = new ContactObject();
                    contact.setContactId(cursor.getString(0));
                    contact.setName(cursor.getString(1));
                    contact.setPhoneNumber(cursor.getString(2));
                    contact.setTime(cursor.getLong(3));
                    contact.setType(cursor.getInt(4));
                    // An empty photo string means none was stored, so the object's Uri stays
                    // unset.
                    if(!("".equals(cursor.getString(5)))){
                        contact.setUriPhoto(Uri.parse(cursor.getString(5)));
                    }
                    // Adding contact to list
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            return contactList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public List<ContactObject> getAllContactByPhone(ContactObject contactobject) {
        List<ContactObject> contactList = new ArrayList<ContactObject>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        // The number is passed as a bound argument and must match the stored phone_number string
        // exactly; matching rows come newest first.
        String selectQuery = "SELECT * FROM " + TABLE_MCA + " WHERE "+KEY_PH_NO +" = ? order by "+KEY_TIME+ " desc";

        Cursor cursor = db.rawQuery(selectQuery, new String[] { contactobject.getPhoneNumber() });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactObject contact = new ContactObject();
                contact.setContactId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                contact.setTime(cursor.getLong(3));
                contact.setType(cursor.getInt(4));

                if(!("".equals(cursor.getString(5)))){
                    contact.setUriPhoto(Uri.parse(cursor.getString(5)));
                }

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database stays open.
        cursor.close();
        return contactList;
    }

    public List<ContactObject> getPhoneByName(ContactObject contactobject) {
        List<ContactObject> contactList = new ArrayList<ContactObject>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        // GROUP BY collapses rows that share a number, giving one row per distinct phone_number
        // among rows with exactly this name. The groups are then listed by time, newest first.
        String selectQuery = "SELECT * FROM " + TABLE_MCA +" WHERE "+KEY_NAME+" = ? GROUP BY "+KEY_PH_NO+ " order by "+KEY_TIME+ " desc";

        Cursor cursor = db.rawQuery(selectQuery,new String[] { contactobject.getName() });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactObject contact = new ContactObject();
                contact.setContactId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                contact.setTime(cursor.getLong(3));
                contact.setType(cursor.getInt(4));
                if(!("".equals(cursor.getString(5)))){
                    contact.setUriPhoto(Uri.parse(cursor.getString(5)));
                }

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    public void insertContact(ContactObject contact){
        SQLiteDatabase db = this.getWritableDatabase();
        // A row counts as already present when both phone number and time match. The time is bound
        // as its decimal string, so a time of 1000 is bound as "1000".
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MCA + " WHERE ("+KEY_PH_NO+" = ? AND "+KEY_TIME+" = ?)", new String[] { contact.getPhoneNumber(), contact.getTime() + "" });
        // Only when no such row exists is the contact written, with the same column mapping as
        // addContact.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, contact.getName()); // ContactObject Name
            values.put(KEY_PH_NO, contact.getPhoneNumber()); // ContactObject Phone
            values.put(KEY_TIME, contact.getTime()); // ContactObject Time
            values.put(KEY_TYPE, contact.getType());
            if(contact.getUriPhoto() == null){
                values.put(KEY_URI, "");
            }else {
                values.put(KEY_URI, contact.getUriPhoto().toString());
            }

            // Inserting Row
            db.insert(TABLE_MCA, null, values);
        }
        cursor.close();
    }
}
