/*
 * Models one contact or call-history entry: its name, phone number, id, photo URI, a time value
 * and UI flags for selection and checkboxes. An entry is built for a device contact, from a JSON
 * object or from a Parcel, and leaves as JSON through getJSONObject or as a Parcel through
 * writeToParcel. Phone numbers given to setPhoneNumber and to the constructors that take a plain
 * phone string go through trimWhiteSpace. getItemForIndex supplies the name that the comparators
 * and section indexers sort and group on.
 */
package com.jalrolix.mca.model;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class ContactObject implements Parcelable {

    /**
     * Starts as an empty string rather than null; only the id constructor and setContactId change
     * it.
     */
    private String contactId = "";

    private Uri uriPhoto;

    private String name = "";

    private String phoneNumber = "";
    /**
     * Set only by the JSON constructor, as the raw strings that are joined to compute time;
     * neither is parcelled or put into JSON.
     */
    private String date;
    private String time_misscall;

    private boolean selected = false;

    /**
     * HistoryItemComparator compares this to put the newest history first; it stays 0 when the
     * JSON lacks a date or a time.
     */
    private long time;

    private boolean isShowCheckBox = false;

    /**
     * Stays 0 except in the no-arg constructor (device contact) and in the JSON constructor when a
     * phone is present.
     */
    private int type;

    /**
     * Sent as "action" by getJSONObject; of the constructors, only the no-arg one sets it.
     */
    private int action;
    private boolean isChange=false;

    private boolean isNewContact=false;
    private  boolean isCurrentSelected=false;

    public boolean isNewContact() {
        return isNewContact;
    }

    public void setNewContact(boolean isNewContact) {
        this.isNewContact = isNewContact;
    }

    /**
     * Used where the time is known up front; selected, type and action keep their defaults.
     */
    public ContactObject(String name, String phone, long time) {
        super();
        this.name = name;
        this.phoneNumber = trimWhiteSpace(phone);
        this.time = time;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public int getType() {
        return type;
    }
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * Defaults used for a fresh entry: a device contact, to add, unchanged.
     */
    public ContactObject() {
        super();
        this.type = Constants.TYPE_CONTACT_DEVICE;
        this.action = Constants.ACTION_ADD;
        this.isChange =false;
    }

    /**
     * A null selected argument throws NullPointerException when it is unboxed into the boolean
     * field; setSelected behaves the same way.
     */
    public ContactObject(String name, String phone, Boolean selected) {
        super();
        this.name = name;
        this.phoneNumber = trimWhiteSpace(phone);
        this.selected = selected;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public ContactObject(String contactID, String name, String phone, Uri uriPhoto) {
        super();
        this.contactId = contactID;
        this.uriPhoto = uriPhoto;
        this.name = name;
        this.phoneNumber = trimWhiteSpace(phone);
    }

    /**
     * Builds an entry from JSON. A non-null "name" also marks it selected, and a non-null "phone"
     * marks it a contact of the service. The phone is stored as given, without trimWhiteSpace. Any JSON or date parse
     * error is rethrown as RuntimeException.
     */
    @SuppressLint("SimpleDateFormat")
    public ContactObject(JSONObject json) {
        super();
        try {
            // isNull is true both for a missing key and for a JSON null, so either case leaves
            // name empty and selected false.
            if (json.isNull("name")) {
                this.name = "";
            } else {
                this.name = json.getString("name");
                this.selected = true;
            }
        } catch (JSONException e) {
            this.name = "";
            throw new RuntimeException(e);
        }

        try {
            if (json.isNull("phone")) {
                this.phoneNumber = "";
            } else {
                this.phoneNumber = json.getString("phone");
                this.type = Constants.TYPE_CONTACT_MCA;
            }
        } catch (JSONException e) {
            this.phoneNumber = "";
            throw new RuntimeException(e);
        }

        try {
            // Both date and time must be present; if either is missing, both strings become empty
            // and time stays 0.
            if (json.isNull("date") || json.isNull("time")) {
                this.date = "";
                this.time_misscall = "";
            } else {
                this.date = json.getString("date");
                this.time_misscall = json.getString("time");

                // Joined with a single space before Utils.getDateToTimeMCAMili parses them; any
                // exception from it resets time to 0 and is rethrown.
                String dateTime = this.date + " " + this.time_misscall;
                try{
                    this.time = Utils.getDateToTimeMCAMili(dateTime);
                }catch (Exception e){
                    this.time = 0;
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException e) {
            this.date = "";
            this.time_misscall = "";
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @return contact name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the name, which is the key the comparators and section indexers use; it can be null
     * if a null name was set.
     */
    public String getItemForIndex() {
        return name;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = trimWhiteSpace(phone);
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String id) {
        this.contactId = id;
    }

    public Uri getUriPhoto() {
        return uriPhoto;
    }

    public void setUriPhoto(Uri uri) {
        this.uriPhoto = uri;
    }

    /**
     * Strips only spaces, hyphens and parentheses, so "(012) 345-678" becomes "012345678"; other
     * characters such as "+" or dots stay, and null returns null.
     */
    public String trimWhiteSpace(String phone) {
        if (phone != null) {
            String regEx = "\\(";
            String regEx2 = "\\)";
            return phone.replaceAll(" ", "").replaceAll("-", "").replaceAll(regEx, "").replaceAll(regEx2, "");
        }

        return null;
    }

    /**
     *
     * @return JsonObject represent this object.
     */
    public JSONObject getJSONObject() {
        // Carries only action, name and number. The phone goes under the key "number", not the
        // "phone" key the JSON constructor reads, and id, photo and time are left out.
        try {
            JSONObject result = new JSONObject();
            result.put("action", this.action);
            result.put("name", this.name);
            result.put("number", this.phoneNumber);

            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null photo URI is sent as "", which the Parcel constructor turns back into null.
        String photoUri = "";
        try {
            if (this.uriPhoto != null) {
                photoUri = this.uriPhoto.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The order is id, photo, name, phone, time. The Parcel constructor reads by these
        // indices, and time travels as decimal text that is parsed back with Long.parseLong.
        String[] result = {contactId, photoUri, name, phoneNumber, Long.toString(time) };
        dest.writeStringArray(result);
    }

    public static final Creator CREATOR = new Creator() {
        public ContactObject createFromParcel(Parcel in) {
            return new ContactObject(in);
        }

        public ContactObject[] newArray(int size) {
            return new ContactObject[size];
        }
    };

    /**
     * Array length 5 must match the array written by writeToParcel. Fields not in the parcel keep
     * their initialisers, so action becomes 0 (remove) rather than the add set by the no-arg constructor.
     */
    public ContactObject(Parcel in) {
        String[] data = new String[5];
        in.readStringArray(data);
        this.contactId = data[0];
        if (!("".equals(data[1]))) {
            this.uriPhoto = Uri.parse(data[1]);
        }
        this.name = data[2];
        this.phoneNumber = data[3];
        this.time = Long.parseLong(data[4]);
    }

    public boolean isCurrentSelected() {
        return isCurrentSelected;
    }

    public void setCurrentSelected(boolean currentSelected) {
        isCurrentSelected = currentSelected;
    }
}
