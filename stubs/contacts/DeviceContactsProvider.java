package com.jalrolix.mca.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider, for runs under Robolectric, which has none. It
 * answers the queries the app makes (Contacts with a phone number, Phone numbers with their
 * contact id, PhoneLookup by number) from the contacts that a run inserts into
 * {@link ContactsContract.Contacts#CONTENT_URI} with a display_name and a number, and tells the
 * observers of {@link Phone#CONTENT_URI} of each change. Register it under
 * {@link ContactsContract#AUTHORITY}.
 */
public class DeviceContactsProvider extends ContentProvider {
    private final List<String[]> contacts = new ArrayList<>(); // {id, name, number}

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new String[]{id, values.getAsString(ContactsContract.Contacts.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String lookup = uri.getPathSegments().get(0).equals("phone_lookup") ? uri.getLastPathSegment() : null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] contact : contacts) {
            if (lookup != null && !PhoneNumberUtils.compare(lookup, contact[2])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case ContactsContract.Contacts._ID:
                    case Phone.CONTACT_ID:
                        row[i] = contact[0];
                        break;
                    case ContactsContract.Contacts.DISPLAY_NAME:
                        row[i] = contact[1];
                        break;
                    case Phone.NUMBER:
                        row[i] = contact[2];
                        break;
                    case ContactsContract.Contacts.HAS_PHONE_NUMBER:
                        row[i] = 1;
                        break;
                    default:
                        row[i] = 0; // photo_id: no photo
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
