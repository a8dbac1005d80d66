/*
 * Static helpers for an Android app that check network state, validate and normalise phone
 * numbers, convert between millisecond timestamps and date or time strings, look up contact names,
 * save call-log entries, and read and write login and sync settings in a caller-supplied
 * SharedPreferences. Almost every method is independent and takes everything it needs as
 * arguments. The shared state is the lazily built accent map used by removeAccents and the
 * in-memory SMS phone number string. Settings written by one pair of methods are read back by
 * another through the same key, so a key must be renamed in every place that uses it.
 */
package com.jalrolix.mca.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalrolix.mca.R;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.model.ContactObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

    /**
     * Reports true as soon as Wi-Fi, then mobile data, then the active network is found connected,
     * and false only when none of the three is connected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast toast =  Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Xac dinh so dien thoai hop le
    public static boolean validatePhoneNumber(String phoneNumber) {
        String phone = phoneNumber;
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }
        // The length bounds are inclusive and are counted after the "+" is removed, so 8 digits
        // fail and 16 digits fail.
        if ((phone.length() >= 9) && (phone.length() <= 15)) {
            return TextUtils.isDigitsOnly(phone);
        }
        return false;
    }

    // convert String to int[] time
    public static int[] convertStringToTime(String time) {
        int[] result = new int[4];
        String startTime = "";
        String endTime = "";
        try {
            String[] split = time.split("-");
            if (split.length == 2) {
                startTime = split[0].trim();
                endTime = split[1].trim();
                // Only the whole side is trimmed, so spaces around the colon, as in "08 : 30",
                // reach Integer.parseInt and make the call throw.
                String[] startSplit = startTime.split(":");
                if (startSplit.length == 2) {
                    result[0] = convertStrToInt(startSplit[0]);
                    result[1] = convertStrToInt(startSplit[1]);
                }
                String[] endSplit = endTime.split(":");
                if (endSplit.length == 2) {
                    result[2] = convertStrToInt(endSplit[0]);
                    result[3] = convertStrToInt(endSplit[1]);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Drops one leading zero before parsing, so "07" gives 7 and "00" becomes "0" and gives 0. Any
     * text that is not an integer throws a RuntimeException.
     */
    private static int convertStrToInt(String intStr) {
        try {
            if (intStr.startsWith("0") && intStr.length() > 1) {
                return Integer.parseInt(intStr.substring(1));
            } else {
                return Integer.parseInt(intStr);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats the time of day of the timestamp in the device's default time zone. The English
     * locale only affects which Calendar instance is created.
     */
    public static String getDateHHMM(long milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("kk:mm", calendar).toString();
    }

    public static String getDateDDMMYY(long milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    /**
     * Same calendar setup as getDateHHMM, with the day, month and year placed before the hours,
     * minutes and seconds.
     */
    public static String getDateDDMMYYHH(long milliSeconds){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("dd/MM/yyyy kk:mm:ss", calendar).toString() ;
    }

    /**
     * Yields a 14-character year-month-day-hour-minute-second string with no separators. It uses
     * the default locale rather than English.
     */
    public static String getDateYmdHis(long milliSeconds){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("yyyyMMddkkmmss", calendar).toString() ;

    }

    @SuppressLint("SimpleDateFormat")
    public static long getDateToTimeMili(String date){
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date date_new= formatter.parse(date);
            return date_new.getTime();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static long getDateToTimeMCAMili(String date){
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
            Date date_new= formatter.parse(date);
            return date_new.getTime();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static long getDateToTimeMCAMili(String date, String formatDate){
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(formatDate);
            Date date_new= formatter.parse(date);
            return date_new.getTime();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }


    /**
     * The result depends only on milliSeconds. It is the same "dd/MM/yyyy" string that
     * getDateDDMMYY gives, whatever stringHour and stringYesterday hold.
     */
    public static String getFormattedDate(long milliSeconds, String stringHour, String stringYesterday){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        return Utils.getDateDDMMYY(milliSeconds);
    }

    /**
     * Asks the contacts provider's phone lookup for the number, which is URI-encoded so characters
     * such as "+" or "#" survive in the path. Returns the display name of the first match, or null
     * when the query gives no cursor or no row.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        // The cursor is closed before returning whether or not a row was found.
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
        return contactName;
    }

    /**
     * Mutates the caller's object: a null name is replaced by the localised unknown-contact string
     * before the contact is stored through addContact. Any failure is rethrown as a
     * RuntimeException.
     */
    public static void saveCallLogHistory(Context context, ContactObject contact) {
        try {
            if (contact.getName() == null) {
                contact.setName(context.getResources().getString(R.string.contact_unknown));
            }
            DatabaseHandler db = new DatabaseHandler(context);
            db.getWritableDatabase();
            db.addContact(contact);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Differs from saveCallLogHistory only in calling insertContact instead of addContact. The
     * caller's object gets the same unknown-name default.
     */
    public static void insertCallLogHistory(Context context, ContactObject object) {
        try {
            if (object.getName() == null) {
                object.setName(context.getResources().getString(R.string.contact_unknown));
            }
            DatabaseHandler db = new DatabaseHandler(context);
            db.getWritableDatabase();
            db.insertContact(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //Chuoi sau khi xoa dau
    @SuppressLint("NewApi")
    public static String stripAccents(String s) {
        String s2 = Normalizer.normalize(s, Normalizer.Form.NFD);
        return s2.replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Built once, on the first removeAccents call, and read on every later call. It is rebuilt
     * only if it is still null or empty.
     */
    private static Map<Character, Character> MAP_NORM;
    //Chuoi sau khi xoa dau
    public static synchronized String removeAccents(String value) {
        if (MAP_NORM == null || MAP_NORM.size() == 0) {
            MAP_NORM = new HashMap<Character, Character>();

            MAP_NORM.put('\u00c0', 'A');
            MAP_NORM.put('\u00c1', 'A');
            MAP_NORM.put('\u00c2', 'A');
            MAP_NORM.put('\u00c3', 'A');
            MAP_NORM.put('\u00c4', 'A');

            MAP_NORM.put('\u00c8', 'E');
            MAP_NORM.put('\u00c9', 'E');
            MAP_NORM.put('\u00ca', 'E');
            MAP_NORM.put('\u00cb', 'E');

            MAP_NORM.put('\u00cd', 'I');
            MAP_NORM.put('\u00cc', 'I');
            MAP_NORM.put('\u00ce', 'I');
            MAP_NORM.put('\u00cf', 'I');

            MAP_NORM.put('\u00d9', 'U');
            MAP_NORM.put('\u00da', 'U');
            MAP_NORM.put('\u00db', 'U');
            MAP_NORM.put('\u00dc', 'U');

            MAP_NORM.put('\u00d2', 'O');
            MAP_NORM.put('\u00d3', 'O');
            MAP_NORM.put('\u00d4', 'O');
            MAP_NORM.put('\u00d5', 'O');
            MAP_NORM.put('\u00d6', 'O');

            MAP_NORM.put('\u00d1', 'N');
            MAP_NORM.put('\u00c7', 'C');
            MAP_NORM.put('\u00aa', 'A');
            MAP_NORM.put('\u00ba', 'O');
            MAP_NORM.put('\u00a7', 'S');
            MAP_NORM.put('\u00b3', '3');
            MAP_NORM.put('\u00b2', '2');
            MAP_NORM.put('\u00b9', '1');

            MAP_NORM.put('\u00e0', 'a');
            MAP_NORM.put('\u00e1', 'a');
            MAP_NORM.put('\u00e2', 'a');
            MAP_NORM.put('\u00e3', 'a');
            MAP_NORM.put('\u00e4', 'a');

            MAP_NORM.put('\u00e8', 'e');
            MAP_NORM.put('\u00e9', 'e');
            MAP_NORM.put('\u00ea', 'e');
            MAP_NORM.put('\u00eb', 'e');

            MAP_NORM.put('\u00ed', 'i');
            MAP_NORM.put('\u00ec', 'i');
            MAP_NORM.put('\u00ee', 'i');
            MAP_NORM.put('\u00ef', 'i');

            MAP_NORM.put('\u00f9', 'u');
            MAP_NORM.put('\u00fa', 'u');
            MAP_NORM.put('\u00fb', 'u');
            MAP_NORM.put('\u00fc', 'u');

            MAP_NORM.put('\u00f2', 'o');
            MAP_NORM.put('\u00f3', 'o');
            MAP_NORM.put('\u00f4', 'o');
            MAP_NORM.put('\u00f5', 'o');
            MAP_NORM.put('\u00f6', 'o');

            MAP_NORM.put('\u00f1', 'n');
            MAP_NORM.put('\u00e7', 'c');

            //latination
            MAP_NORM.put('\u1eb8', 'e');
            MAP_NORM.put('\u0110', 'D');
            MAP_NORM.put('\u1eca', 'i');
            MAP_NORM.put('\u1ecb', 'i');
            MAP_NORM.put('\u1eb9', 'e');

        }

        // The null check comes after the map build, so even a null first call fills the map. A
        // null input gives "" rather than null.
        if (value == null) {
            return "";
        }

        // Indexing the builder by the original string's length is valid because setCharAt never
        // changes the length.
        StringBuilder str = new StringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            Character ch = MAP_NORM.get(str.charAt(i));
            if (ch != null) {
                str.setCharAt(i, ch);
            }
        }

        return str.toString();
    }

    /**
     * Normalises a number to a leading-zero local form. It strips one "+", then one "00", then
     * replaces a leading "84" with "0". For example "+84912345678" becomes "84912345678" and then
     * "0912345678".
     */
    public static String formatPhoneNumber(String number) {
        String phoneNumber = number;
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1);
        }
        if (phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.substring(2);
        }
        if (phoneNumber.startsWith("84")) {
            phoneNumber = "0" + phoneNumber.substring(2);
        }
        // This runs after the "84" rewrite, whose result starts with "0", so a zero is never added
        // twice. A bare number such as "987654321" becomes "0987654321". A "16" or "86" left after
        // a "00" strip also gets the zero.
        if (phoneNumber.startsWith("96") || phoneNumber.startsWith("97") || phoneNumber.startsWith("98") || phoneNumber.startsWith("16") || phoneNumber.startsWith("86")) {
            phoneNumber = "0" + phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * Uses the same prefix stripping as formatPhoneNumber, but drops "84" without adding "0" and
     * adds no zero for other prefixes, so "+84912345678" becomes "912345678".
     */
    public static String formatPhoneNumberMCA(String number) {
        String phoneNumber = number;
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1);
        }
        if (phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.substring(2);
        }
        if (phoneNumber.startsWith("84")) {
            phoneNumber = phoneNumber.substring(2);
        }
        return phoneNumber;
    }

    /**
     * All three keys are always written, so a key missing from the JSON overwrites any earlier
     * stored value with "". getString also returns non-string JSON values as text. commit writes
     * to disk before returning.
     */
    public static void saveData(SharedPreferences prefers, JSONObject jsonObject) {
        try {
            Editor editor = prefers.edit();
            String token = "";
            if (jsonObject.has("token")) {
                token = jsonObject.getString("token");
            }
            String regFee = "";
            if (jsonObject.has("reg_fee")) {
                regFee = jsonObject.getString("reg_fee");
            }
            String isRegister = "";
            if (jsonObject.has("is_registered")) {
                isRegister = jsonObject.getString("is_registered");
            }

            editor.putString("token", token);
            editor.putString("reg_fee", regFee);
            editor.putString("is_registered", isRegister);
            editor.commit();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lives only in memory for the life of the process and starts as "". It is never written to
     * SharedPreferences.
     */
    private static String SMS_Phone_number = "";

    /**
     * Uses apply, so the write finishes in the background, unlike the commit used by the other
     * setters here. The "phone_number" key is separate from the "number" key used by
     * savePhoneAuthen and getPhoneAuthen.
     */
    public static void savePhoneNumeber(SharedPreferences mPrefs, String pNumber) {
        Editor editor = mPrefs.edit();
        editor.putString("phone_number", pNumber);
        editor.apply();
    }

    public static String getPhoneNumber(SharedPreferences mPrefs) {
        return mPrefs.getString("phone_number", "");
    }

    public static void isShowPopUp(SharedPreferences mPrefs, boolean isShow) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("is_show_popup", isShow);
        editor.commit();
    }

    public static void isRegister(SharedPreferences mPrefs, String isRegister) {
        Editor editor = mPrefs.edit();
        editor.putString("is_registered", isRegister);
        editor.commit();
    }

    public static void savePhoneAuthen(SharedPreferences mPrefs, String phoneNumber) {
        Editor editor = mPrefs.edit();
        editor.putString("number", phoneNumber);
        editor.commit();
    }

    /**
     * The getter below reads the same key back and returns the caller's default when nothing has
     * been saved.
     */
    public static void saveActiveAccessiesPhonenumberMsg(SharedPreferences mPrefs, String value) {
        Editor editor = mPrefs.edit();
        editor.putString("ACTIVE_ACCESSIES_PHONENUMBER_MSG", value);
        editor.commit();
    }

    public static String getActiveAccessiesPhonenumberMsg(SharedPreferences mPrefs, String defaultValue) {
        return mPrefs.getString("ACTIVE_ACCESSIES_PHONENUMBER_MSG", defaultValue);
    }

    /**
     * The "phone_sync" key is only removed by clearPhoneSync. clearDataUser leaves it in place.
     */
    public static void savePhoneSync(SharedPreferences mPrefs, String number) {
        Editor editor = mPrefs.edit();
        editor.putString("phone_sync", number);
        editor.commit();
    }

    public static void clearPhoneSync(SharedPreferences mPrefs) {
        Editor editor = mPrefs.edit();
        editor.remove("phone_sync");
        editor.commit();
    }

    public static void clearPhoneAuthen(SharedPreferences mPrefs) {
        Editor editor = mPrefs.edit();
        editor.remove("number");
        editor.commit();
    }
    /**
     * Returns "" when savePhoneAuthen has not run or clearPhoneAuthen has removed the key.
     */
    public static String getPhoneAuthen(SharedPreferences mPrefs) {
        return mPrefs.getString("number", "");
    }

    /**
     * Runs three separate commits: the token, the registration flag, and then username, password
     * and time_sync together. It leaves the phone numbers, popup and guide flags, the remind
     * count, the cached message and "time_sync_mca_msg" untouched.
     */
    public static void clearDataUser(SharedPreferences mPrefs) {
        resetToken(mPrefs);
        resetRegister(mPrefs);
        Editor editor = mPrefs.edit();
        //reset username & password
        editor.remove("username");
        editor.remove("password");
        //reset time sync
        editor.remove("time_sync");
        editor.commit();
    }

    public static void resetToken(SharedPreferences mPrefs) {
        Editor edit = mPrefs.edit();
        edit.remove("token");
        edit.commit();
    }

    public static void resetRegister(SharedPreferences mPrefs) {
        Editor edit = mPrefs.edit();
        edit.remove("is_registered");
        edit.commit();
    }


    public static void isNeverShowPopUp(SharedPreferences mPrefs, boolean isChecked) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("is_never_show_popup", isChecked);
        editor.commit();
    }

    public static void isShowGuideContact(SharedPreferences mPrefs, boolean isShow) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("contact_guide", isShow);
        editor.commit();
    }

    /**
     * Stores the count as given. Nothing in this class reads or changes it.
     */
    public static void setCountForRemindPopUp(SharedPreferences mPrefs, int times) {
        Editor editor = mPrefs.edit();
        editor.putInt("count_remind", times);
        editor.commit();
    }

    public static void isShowGuideContactMissCall(SharedPreferences mPrefs, boolean isShow) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("contact_guide_misscall", isShow);
        editor.commit();
    }

    public static void isShowGuild(SharedPreferences mPrefs, boolean isShow) {
        Editor editor = mPrefs.edit();
        editor.putBoolean("is_show_guide", isShow);
        editor.commit();
    }

    /**
     * The "time_sync" key is removed again by clearDataUser and clearTimeSync.
     */
    public static void saveTimeSyncContact(SharedPreferences mPrefs, long timeInMillis) {
        Editor editor = mPrefs.edit();
        editor.putLong("time_sync", timeInMillis);
        editor.commit();
    }

    /**
     * The "time_sync_mca_msg" key is separate from "time_sync", so clearTimeSync and clearDataUser
     * keep it.
     */
    public static void saveTimeSyncMca(SharedPreferences mPrefs, long timeInMillis) {
        Editor editor = mPrefs.edit();
        editor.putLong("time_sync_mca_msg", timeInMillis);
        editor.commit();
    }


    /**
     * The full value is written to the debug log under the "abcxxx" tag before it is stored under
     * "CACHE_MCA_MSG".
     */
    public static void saveMcaNEW(SharedPreferences mPrefs, String value) {
        Log.d("abcxxx","saveMcaNEW: "+value);
        Editor editor = mPrefs.edit();
        editor.putString("CACHE_MCA_MSG", value);
        editor.commit();
    }

    /**
     * Returns defValue when nothing has been cached, and logs whatever value is returned.
     */
    public static String getCacheMcaMsg(SharedPreferences mPrefs, String defValue){
        String result = mPrefs.getString("CACHE_MCA_MSG", defValue);
        Log.d("abcxxx","getCacheMcaMsg: "+result);
        return result;
    }

    public static void clearTimeSync(SharedPreferences mPrefs) {
        Editor edit = mPrefs.edit();
        edit.remove("time_sync");
        edit.commit();
    }

    public static String getSMS_Phone_number() {
        return SMS_Phone_number;
    }

    /**
     * Only the setter is synchronized. The getter reads the static field without taking the class
     * lock.
     */
    public static synchronized void setSMS_Phone_number(String sMS_Phone_number) {
        SMS_Phone_number = sMS_Phone_number;
    }

    /**
     * Uses the system display density rather than the activity's resources, and the cast
     * truncates. At density 2.75, 10 px is 3.63 dp and becomes 3.
     */
    public static int pxToDp(final int px) {
        return (int) ((float) px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * At density 2.75, 100 dp gives 275 px. Fractions are dropped toward zero, as in pxToDp.
     */
    public static int dpToPx(final int dp) {
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The keyboard can only be hidden through a window token, which comes from the focused view.
     * With no focused view nothing happens. Any exception is printed and swallowed, so the caller
     * never sees a failure.
     */
    public static void hideKeyBoard(Activity activity){
        try{
            View view = activity.getCurrentFocus();
            if(view != null){
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Both the OK and the cancel callbacks call logOut, so the dialog always ends on the login
     * screen whichever button is used.
     */
    public static void  showPopUpAuthenticate(final Activity context){
        DialogUlti.showDialogOk(context, "", context.getString(R.string.authenticate_fail2),"Đồng ý",  false,new DialogListener() {
            @Override
            public void onOkClick() {
                logOut(context);
            }

            @Override
            public void onCancelClick() {
                logOut(context);
            }
        });
    }
    /**
     * Starts LoginActivity and then finishes only the current activity. No intent flags are set,
     * so other activities already on the back stack stay there.
     */
    public static void logOut( Activity context){
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
        context.finish();
    }
}
