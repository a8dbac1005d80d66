/*
 * Shows the user's missed calls. It asks the server for its clock, derives a time window, fetches
 * the calls in that window, stores them in the local call-log database and lists every stored row
 * with names and photos from the phone book. Control runs initgetData, getTimeMCA,
 * processGetTimeResponse, getContactsMissCall, doGetContactResponse and then doGetHistories, whose
 * AsyncTask names the calls off the main thread and ends in loadDBContact. Without a connection,
 * or when ContactFragment.isCancel() is true, the chain starts at doGetHistories and no server
 * fetch is made. The lists are fields shared by these steps and both AsyncTasks; pull-to-refresh
 * and the contact observer restart the chain.
 */
package com.jalrolix.mca.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.adapter.HistoriesAdapter;
import com.jalrolix.mca.delegate.OnUpdateContactListener;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.model.PhoneNumberObject;
import com.jalrolix.mca.utils.ContactChangeObserver;
import com.jalrolix.mca.utils.ContactUtils;
import com.jalrolix.mca.utils.DatabaseHandler;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissCallFragment extends Fragment implements OnUpdateContactListener{
    private ListView mListView;
    private HistoriesAdapter mAdapter;
    private Context mContext;
    /**
     * Rows shown by the adapter. It is only cleared and refilled in place, never reassigned, and
     * initView gave this same object to the adapter.
     */
    private ArrayList<ContactObject> listContact;
    /**
     * Calls parsed from the last server reply, with normalised numbers. It is filled on the main
     * thread and copied by AsynsGetHistories before its background step.
     */
    private ArrayList<ContactObject> listContactMissCall;
    private DatabaseHandler myDBHandler;
    private ContactChangeObserver contactChangeOb;
    /**
     * Text that initNoData shows when the list ends up empty; each failure path overwrites it with
     * its own message.
     */
    private String error_mes;
    /**
     * Database rows re-read in AsynsGetHistories.onPostExecute; their count picks a branch in
     * loadDBContact.
     */
    private List<ContactObject> listContactDB;
    /**
     * Phone-book contacts joined to a number each, built in the background by
     * getAllContactAndPhoneNumber; null when the phone book yields no contacts or no numbers.
     */
    private List<ContactObject> listContactPromPhone;
    private View mView;
    private ProgressDialog prDialog;
    /**
     * Makes initgetData do nothing on later calls until resetData sets this back to false.
     */
    private boolean isLoaded = false;

    //timesync contact from mca client
    private String timeMCA;
    /**
     * Window bounds sent as time_begin and time_end, formatted by Utils.getDateDDMMYYHH; beginTime
     * stays null until the first successful time reply.
     */
    private String beginTime;
    /**
     * Server clock in milliseconds. It is saved as time_sync once a call fetch succeeds, so it
     * becomes the start of the next window.
     */
    private long timefromMCA;
    private long timeSyncContact;
    private String endTime;

    private SharedPreferences sharedPref;
    private List<ContactObject> listContactMissCallUser;
    /**
     * True when the database held no rows as the last fetch finished; it makes loadDBContact use
     * saveCallLogHistory instead of insertCallLogHistory.
     */
    private boolean isFirstLoadLogHistory;
    private View mEmptyView;
    private ProgressBar prgLoading;
    private TextView tvLoading;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Created on first use and shared by the time request and the missed-call request.
     */
    private RequestQueue queue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflates the layout, builds the view state and starts the first load. The refresh listener
     * is set after initView because that method looks up pullToRefresh.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_miss_call, container, false);
        initView();
        initgetData();
        // A pull empties the lists and clears isLoaded, so initgetData runs the whole chain again.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetData();
                initgetData();
            }
        });

        // Assigned after initgetData starts the chain. Every reader runs in a later main-thread
        // callback, so this default is already in place when it is read.
        error_mes = mContext.getResources().getString(R.string.no_data_misscall);
        return mView;
    }

    /**
     * Empties the shared lists in place and clears isLoaded. isFirstLoadLogHistory is set false
     * only when the database already has rows; otherwise it keeps its value until the next
     * onPostExecute.
     */
    private void resetData() {

        if(listContact != null)
            listContact.clear();

        if (listContactMissCall != null)
            listContactMissCall.clear();

        if(listContactDB != null)
            listContactDB.clear();

        if(listContactMissCallUser != null)
            listContactMissCallUser.clear();

        if(listContactPromPhone != null)
            listContactPromPhone.clear();
        if(myDBHandler.getAllContacts().size() > 0){
            isFirstLoadLogHistory = false;
        }

        isLoaded = false;
    }

    /**
     * Reload entry used by updateHistoryCall. Unlike initgetData it has no isLoaded guard and no
     * connection check. When ContactFragment.isCancel() is false it requests the server time;
     * otherwise it lists stored rows without a dialog.
     */
    public void updateContact(){
        if(myDBHandler.getAllContacts().size() > 0){
            isFirstLoadLogHistory = false;
        }
        if(!ContactFragment.isCancel()){
            getTimeMCA();
        }else{
            doGetHistories(false);
        }
    }

    /**
     * Must run before any other step, since it creates the lists, database handler and adapter
     * that all later steps use. The observer watches phone-number rows and their descendants until
     * onDestroyView unregisters it.
     */
    private void initView() {
        mContext = getActivity();
        prDialog = new ProgressDialog(mContext);
        sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mEmptyView = mView.findViewById(R.id.rlLoadingView);
        prgLoading = (ProgressBar)mEmptyView.findViewById(R.id.pgLoading);
        tvLoading = (TextView)mEmptyView.findViewById(R.id.tvLoading);
        initProgressLoading(false);
        mListView.setEmptyView(mEmptyView);
        myDBHandler = new DatabaseHandler(mContext);
        listContact = new ArrayList<>();
        listContactMissCall = new ArrayList<>();
        listContactDB = new ArrayList<>();
        listContactMissCallUser = new ArrayList<>();
        mAdapter = new HistoriesAdapter(mContext, listContact);
        mListView.setAdapter(mAdapter);
        contactChangeOb = new ContactChangeObserver(new Handler(), this);
        contactChangeOb.Contexto = mContext;

        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactChangeOb);
        pullToRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.pullToRefresh);
    }

    /**
     * Hides the keyboard whenever this page becomes the visible one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utils.hideKeyBoard(getActivity());
        }
    }

    /**
     * LoadContactUserDevice runs next to the chosen path. Both share prDialog, so whichever hides
     * it first closes a dialog the other showed. isLoaded becomes true after the first call,
     * whichever branch ran.
     */
    public void initgetData() {
        if(!isLoaded){
            LoadContactUserDevice loadcontactUserDevice = new LoadContactUserDevice();
            loadcontactUserDevice.execute();
            if(Utils.hasConnection(getContext())){
                if(!ContactFragment.isCancel()){
                    Log.e("mca_debug","get time mca");
                    getTimeMCA();
                }else{
                    Log.e("mca_debug","do get history ===");
                    doGetHistories(true);
                }
            }else{
                Log.e("mca_debug","do get history =======");
                doGetHistories(false);
            }
        }
        isLoaded = true;

    }

    /**
     * Called only in the first-load branch of loadDBContact, when the database is empty. It hands
     * each fetched row to Utils.saveCallLogHistory.
     */
    private void storeDBContact() {
        for(int i = 0 ; i < listContact.size(); i++){
           ContactObject contact = listContact.get(i);
            Utils.saveCallLogHistory(mContext,contact);
        }
    }

    /**
     * Posts the saved token, or an empty string when none is stored, to UrlHelper.getTime. On a
     * network error it shows the service error and falls back to the stored history without a
     * progress dialog.
     */
    private void getTimeMCA() {

        if (queue == null) queue = Volley.newRequestQueue(mContext);
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.getTime, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("abcxxx", "onResponse:getTimeMCA " + response);
                processGetTimeResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error_mes = mContext.getResources().getString(R.string.error_service);
                Utils.showMessage(mContext, error_mes);
                doGetHistories(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPref.getString("token",""));
                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Every outcome except an unauthenticated code still calls getContactsMissCall. After a failed
     * time reply, a window kept from an earlier success is reused. On the very first run beginTime
     * is null, so stored rows are shown instead. An unauthenticated code clears the user data,
     * shows the authentication popup and loads nothing more.
     */
    private void processGetTimeResponse(String response) {
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObject = new JSONObject(response);

                String message = jsonObject.getString("message");
                String errorCode = jsonObject.getString("errorCode");
                if (errorCode.equals(Constants.OK)) {
                    timeMCA = jsonObject.getString("time");
                    initTimeMCA(timeMCA);
                    getContactsMissCall();
                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(getActivity());
                } else {
                    getContactsMissCall();
                    new ToastUtil(mContext).show(message);
                }

            } else {
                getContactsMissCall();
                new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            getContactsMissCall();
            new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Builds the request window from the server time and the last saved sync. Example: a last sync
     * 3 days (259200000 ms) before the server time is kept as the start. A sync 15 days back, or
     * no stored sync, gives a start of server time minus 864000000 ms.
     */
    private void initTimeMCA(String timeMCA) {
        timefromMCA = Utils.getDateToTimeMili(timeMCA);
        Log.d("abcxxx", "initTimeMCA: " + timeMCA);
        timeSyncContact = sharedPref.getLong("time_sync",0);
        // the sync range reaches back at most 10 days
        if(timeSyncContact == 0){
            timeSyncContact = timefromMCA - 864000000L;
        }
        if(timefromMCA - timeSyncContact > 864000000L){
            timeSyncContact = timefromMCA - 864000000L;
        }
        beginTime = Utils.getDateDDMMYYHH(timeSyncContact);
        endTime = Utils.getDateDDMMYYHH(timefromMCA);
        Log.e("mca_debug","begintime===" + beginTime);
        Log.e("mca_debug","endtime====" + endTime);

    }

    /**
     * Callable from Volley callbacks and AsyncTask steps alike. It posts to the UI thread and
     * returns at once when the fragment is detached. One prDialog is reused; a null message keeps
     * the previous text, and a failure to show or dismiss is only logged.
     */
    private void showProgressDialog(final boolean isShow, final String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShow) {
                        if (prDialog == null) {
                            prDialog = new ProgressDialog(getActivity());
                        }
                        if (message != null)
                            prDialog.setMessage(message);
                        prDialog.setCancelable(false);
                        prDialog.show();
                    } else {
                        if (prDialog != null) {
                            prDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts the token and the window to UrlHelper.getMissCall behind a non-cancelable dialog. On
     * success it parses the reply, then hides the dialog. On error it records the service message
     * for the empty view and hides the dialog, without calling doGetHistories. The error listener
     * returns early when the fragment is detached, since getResources needs an attached fragment.
     */
    private void getContactsMissCall()  {
        if (beginTime == null) { // no window yet from the server's clock: show the stored calls
            doGetHistories(false);
            return;
        }
        try {
            showProgressDialog(true, getContext().getResources().getString(R.string.is_processing));
            if (queue == null) queue = Volley.newRequestQueue(mContext);
            StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.getMissCall, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("abcxxx", "getContactsMissCall onResponse: " + response);
                    doGetContactResponse(response);
                    showProgressDialog(false, "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    Utils.showMessage(mContext, getResources().getString(R.string.error_service));
                    error_mes = getResources().getString(R.string.error_service);
                    showProgressDialog(false, "");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", sharedPref.getString("token", ""));
                    params.put("time_begin", beginTime);
                    params.put("time_end", endTime);
                    return params;
                }
            };

            queue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the fetched list before parsing, so any failure leaves it empty for the following
     * doGetHistories. On OK or NO_DATA the reply must still hold a data array. The sync time is
     * saved only after that array is read, so a missing array skips the save and lands in the
     * catch.
     */
    private void doGetContactResponse(String response) {

        try {
            listContactMissCall.clear();
            if (response.compareTo("") != 0) {
                JSONObject jsonObject = new JSONObject(response);

                String errorCode = jsonObject.getString("errorCode");
                if (errorCode.equals(Constants.OK) || errorCode.equals(Constants.NO_DATA)) {
                    JSONArray jsonArrayRes = jsonObject.getJSONArray("data");
                    Utils.saveTimeSyncContact(sharedPref, timefromMCA);
                    for (int i = 0; i < jsonArrayRes.length(); i++) {
                        JSONObject job = jsonArrayRes.getJSONObject(i);
                        ContactObject cO = new ContactObject(job);
                        listContactMissCall.add(cO);
                    }
                    // Rewrites each number in place with Utils.formatPhoneNumber before the rows
                    // are named, stored and matched by number.
                    for (ContactObject contact : listContactMissCall) {
                        contact.setPhoneNumber(Utils.formatPhoneNumber(contact.getPhoneNumber()));
                    }
                    error_mes = mContext.getResources().getString(R.string.no_data_misscall);

                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(getActivity());
                } else {
                    error_mes = jsonObject.getString("message");
                }
            } else {
                new ToastUtil(mContext).show(getResources().getString(R.string.error_service));
                error_mes = getResources().getString(R.string.error_service);
            }
        } catch (Exception e) {
            new ToastUtil(mContext).show(getResources().getString(R.string.error_service));
            error_mes = getResources().getString(R.string.error_service);
            e.printStackTrace();
        } finally {

            // Runs on every path, including unauthenticated replies and parse failures, so the
            // list is rebuilt after each reply.
            doGetHistories(false);
        }
    }

    /**
     * Used in the later-load branch of loadDBContact, when the database already has rows; each row
     * goes through Utils.insertCallLogHistory.
     */
    private void insertDBContact(ArrayList<ContactObject> listContactMissCall) {
        for(int i = 0 ; i < listContactMissCall.size(); i++){
            ContactObject contact = listContactMissCall.get(i);
            Utils.insertCallLogHistory(mContext,contact);
        }
    }

    /**
     * Starts a fresh AsynsGetHistories for each call; the flag decides only whether the loading
     * dialog appears.
     */
    @SuppressWarnings("unchecked")
    private void doGetHistories(boolean isShowProgress) {
        AsynsGetHistories mTask = new AsynsGetHistories(isShowProgress);
        mTask.execute(new ArrayList<String>());
    }

    /**
     * Writes the newly named rows into the database, then refills listContact with every stored
     * row, so the list shows the whole stored history rather than only the current window. Names
     * and photos are then overlaid from the phone book. The first-load branch tests the fetched
     * rows and the later branch tests the database snapshot; with nothing to show, the empty view
     * gets error_mes. The refresh spinner stops on every path.
     */
    private void loadDBContact(){
        Log.d("abcxxx", "loadDBContact: " + isFirstLoadLogHistory);
        if(isFirstLoadLogHistory){
            if (listContact.size() > 0) {
                storeDBContact();
                listContact.clear();
                listContact.addAll(myDBHandler.getAllContacts());
                updateContactMissCall();
                mAdapter.updateAdapter(listContact);
                mAdapter.notifyDataSetChanged();
            }else {
                initNoData(error_mes);
            }
        }else{
            if (listContactDB.size() > 0) {
                insertDBContact(listContact);
                listContact.clear();
                listContact.addAll(myDBHandler.getAllContacts());
                updateContactMissCall();
                mAdapter.updateAdapter(listContact);
                mAdapter.notifyDataSetChanged();
            }else {
                initNoData(error_mes);
            }
        }

        pullToRefresh.setRefreshing(false);
    }

    /**
     * Compares each phone-book contact with every listed row by exact number string and copies its
     * name and photo URI onto matching rows. When several contacts share a number, the last one
     * wins. A pair whose comparison throws is skipped, and matching goes on.
     */
    private void updateContactMissCall() {
        if (listContactPromPhone != null && listContactPromPhone.size() > 0) {
            for (ContactObject promContact : listContactPromPhone) {
                for (ContactObject lc1 : listContact) {
                    try {
                        if (promContact.getPhoneNumber().equals(lc1.getPhoneNumber())) {
                            lc1.setName(promContact.getName());
                            lc1.setUriPhoto(promContact.getUriPhoto());
                        }
                    } catch (Exception exception) {

                    }
                }
            }
        }

    }

    /**
     * Switches the empty view from its spinner to a text message.
     */
    private void initNoData(String response) {
        prgLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(response);
    }

    /**
     * Joins contacts to numbers by contact id. Each contact gets the first number found for it in
     * the number list, which is sorted by contact id; a contact with no kept number gets none set
     * here. Returns null when either query yields nothing.
     */
    private List<ContactObject> getAllContactAndPhoneNumber() {
        List<PhoneNumberObject> listPhoneNumberFromPhone = getListPhoneNumberFromPhone();
        List<ContactObject> listContactFromPhone = getListContactFromPhone();
        if (listPhoneNumberFromPhone == null || listContactFromPhone == null
                || listPhoneNumberFromPhone.size() == 0 || listContactFromPhone.size() == 0) {
            return null;
        }
        for (ContactObject contact : listContactFromPhone) {
            for (PhoneNumberObject phoneNumber : listPhoneNumberFromPhone) {
                if (contact.getContactId().equals(phoneNumber.getContactId())) {
                    contact.setPhoneNumber(phoneNumber.getNumber());
                    break;
                }
            }
        }

        return listContactFromPhone;

    }



    /**
     * Reads every phone number with its contact id, ordered by contact id. Null numbers are
     * skipped. Each number is formatted with ContactUtils.formatPhone and kept only if the result
     * has at least 9 characters. Duplicates, as PhoneNumberObject equality defines them, are
     * dropped. Query failures are rethrown as RuntimeException.
     */
    public List<PhoneNumberObject> getListPhoneNumberFromPhone() {
        ArrayList<PhoneNumberObject> list = new ArrayList<>();
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhoneNumberObject pO = new PhoneNumberObject();
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (number == null)
                        continue;
                    pO.setContactId(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                    String numberFormatVN = ContactUtils.formatPhone(number);
                    if (numberFormatVN.length() >= 9) {
                        pO.setNumber(numberFormatVN);
                        if (!list.contains(pO)) {
                            list.add(pO);
                        }
                    }
                }
                cursor.close();
            }

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        return list;
    }

    public List<ContactObject> getListContactFromPhone() {

        List<ContactObject> list = new ArrayList<>();
        try {
            String[] columns = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
            };
            Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, columns, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null, ContactsContract.Contacts._ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactObject pO = new ContactObject();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    pO.setContactId(contactId);
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    pO.setName(Utils.stripAccents(Utils.removeAccents(name)));
                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) == 0) {
                        pO.setUriPhoto(null);
                    } else {
                        final long contactIdphoto = Long.parseLong(contactId);
                        final Uri uri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, contactIdphoto);
                        final Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        pO.setUriPhoto(photoUri);
                    }
                    list.add(pO);
                }
                cursor.close();
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }

        return list;
    }

    /**
     * Listener callback for the ContactChangeObserver built in initView; it reruns the load
     * through updateContact.
     */
    @Override
    public void updateHistoryCall(){
        updateContact();
    }

    @Override
    public void updateContactSync() {
    }

    /**
     * Names the fetched calls off the main thread and also loads the phone-book contacts used
     * later for names and photos. It then hands the result to loadDBContact on the main thread.
     * isShowProgress can only show the loading dialog; the task itself never hides it.
     */
    private class AsynsGetHistories extends AsyncTask<ArrayList<String>, Void, List<ContactObject>> {
        private boolean isShowProgress;
        private List<ContactObject> calls; // the fetched calls as the main thread held them at the start

        public AsynsGetHistories(boolean isShowProgress){
            this.isShowProgress = isShowProgress;
        }
        @Override
        protected void onPreExecute() {
            // Copied on the main thread so the background loop does not iterate the field that the
            // main thread clears and refills. The ContactObject instances inside are still shared
            // and are renamed in place.
            calls = new ArrayList<>(listContactMissCall);
            if (isShowProgress)
                showProgressDialog(true, mContext.getResources().getString(R.string.loading));
        }

        @Override
        protected List<ContactObject> doInBackground(ArrayList<String>... params) {
            String name;
            if(listContactMissCallUser != null){
                listContactMissCallUser.clear();
            }
            // Assigned on the background thread and read by updateContactMissCall, which runs from
            // onPostExecute; AsyncTask orders that after this step.
            listContactPromPhone = getAllContactAndPhoneNumber();
            if(listContactMissCallUser != null && listContactMissCallUser.size() > 0){
                for(ContactObject contact : calls ){
                    // Looks up each number in the phone book; a missing or empty name becomes the
                    // un_known string.
                    name = ContactUtils.getContactDisplayNameByNumber(mContext,contact.getPhoneNumber());
                    if(name == null || "".equals(name)){
                        name = mContext.getResources().getString(R.string.un_known);
                    }
                    contact.setName(name);
                }
                listContactMissCallUser.addAll(calls);
                return listContactMissCallUser;
            }else{
                for(ContactObject contact : calls ){
                    name = ContactUtils.getContactDisplayNameByNumber(mContext,contact.getPhoneNumber());
                    if(name == null || "".equals(name)){
                        name = mContext.getResources().getString(R.string.un_known);
                    }
                    contact.setName(name);
                }
                return calls;
            }

        }

        /**
         * Refills listContact in place with the named rows and re-reads the database. On a first
         * launch the database is empty, so isFirstLoadLogHistory becomes true and loadDBContact
         * stores the rows with saveCallLogHistory.
         */
        @Override
        protected void onPostExecute(List<ContactObject> result) {
            super.onPostExecute(result);
            if (result != null) {
                listContact.clear();
                listContact.addAll(result);
                listContactDB = myDBHandler.getAllContacts();

                if(listContactDB.size() == 0 ){
                    isFirstLoadLogHistory = true;
                }
                loadDBContact();
            }
        }
    }

    /**
     * Shows the processing dialog before its background step. When that step returns, it closes
     * the dialog, redraws the adapter from listContact and stops the pull-to-refresh spinner.
     */
    class LoadContactUserDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(true, getContext().getResources().getString(R.string.is_processing));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("mca_debug","LoadcontactUserDevice======onPostExecute");
            showProgressDialog(false, "");
            mAdapter.updateAdapter(listContact);
            mAdapter.notifyDataSetChanged();
            pullToRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows or hides the spinner and the text together. initView passes false, so the empty view
     * starts blank until initNoData fills it.
     */
    public void initProgressLoading(boolean isBeginLoading) {
        if (!isBeginLoading) {
            prgLoading.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
        } else{
            prgLoading.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
        }

    }

    /**
     * initView runs on each onCreateView, so this keeps one observer registration paired with each
     * view.
     */
    @Override
    public void onDestroyView() {
        mContext.getContentResolver().unregisterContentObserver(contactChangeOb);
        super.onDestroyView();
    }

    /**
     * Closes the database handler; a failure to close is rethrown as RuntimeException.
     */
    @Override
    public void onDestroy() {
        try{
            myDBHandler.close();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
        super.onDestroy();
    }
}
