/*
 * Loads the phone's contacts into a searchable list and, for a user whose stored preference marks
 * them as registered, lets them tick contacts and sync that selection with a remote contact
 * service over Volley. On view creation a background task loads device contacts into listContact
 * while, if online, a POST fetches the server's stored contacts into listContactMCA; that response
 * is deduplicated, counted, and then merged with the device list by AsynsAddBlackListResponse via
 * setActionContact. Selection lives on each ContactObject (selected, currentSelected, action,
 * type) and in the static numAddContact counter. The add button collects changed contacts into a
 * JSON array, confirms with a dialog and posts it, and a successful reply is parsed again as the
 * new server list. A content observer on phone data is registered in initView and unregistered in
 * onDestroyView.
 */
package com.jalrolix.mca.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.jalrolix.mca.activity.HomeActivity;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.adapter.ContactAdapter;
import com.jalrolix.mca.delegate.OnActionMenuListener;
import com.jalrolix.mca.delegate.OnAddContactListener;
import com.jalrolix.mca.delegate.OnUpdateContactListener;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.utils.ContactChangeObserver;
import com.jalrolix.mca.utils.ContactUtils;
import com.jalrolix.mca.utils.DialogListener;
import com.jalrolix.mca.utils.DialogUlti;
import com.jalrolix.mca.utils.Logger;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements TextWatcher, OnAddContactListener, OnActionMenuListener,
        OnUpdateContactListener {

    /**
     * Public so other classes can reach it; this fragment registers itself as its TextWatcher, so
     * each edit runs onTextChanged and refilters the list.
     */
    public EditText searchBox;
    private Context mContext;
    private ListView mListView;
    private View mView;
    /**
     * Contacts from listContact that match the current search terms; rebuilt from scratch on every
     * text change and used instead of listContact by the check-all logic while inSearchMode is
     * true.
     */
    private List<ContactObject> filterList;
    private boolean inSearchMode = false;
    private String searchString;
    /**
     * The list instance handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter and this fragment keep seeing the same object.
     */
    private ArrayList<ContactObject> listContact;
    /**
     * Raw device contacts as returned by ContactUtils; null when that call returns null, which the
     * merge task treats as no device contacts at all.
     */
    private List<ContactObject> listContactFromPhone;
    /**
     * Server contacts parsed from the last successful fetch or sync reply; cleared at the start of
     * every parse, and shrunk by setActionContact when entries match device contacts.
     */
    private ArrayList<ContactObject> listContactMCA;
    /**
     * Static, so the value is shared by every instance and survives the fragment; when true it
     * hides header and footer and lets device contacts load even without a connection.
     */
    private static boolean isCancel;
    private boolean isRegister;
    private boolean isCheckAll;
    private ContactAdapter mAdapter;
    private ImageView editBack;
    /**
     * Static count of selected contacts shown on the add button; it is set to the server count
     * after a fetch, to the list size by check-all, to zero by unticking or registering, and
     * adjusted through the static add and minus methods.
     */
    private static int numAddContact;
    private RelativeLayout rlHeader;
    private RelativeLayout rlFooter;

    private Button btnAddAll;
    private TextView tvCheckAll;
    private TextView tvAddContact;

    private ContactChangeObserver contactChangeOb;
    private View emptyView;
    private ProgressBar prgLoading;
    private TextView tvLoading;
    private TextView tvNodata;
    private RelativeLayout rlSearchHeader;

    private SharedPreferences sharedPref;
    private RequestQueue queue;
    private ProgressDialog prDialog;
    /**
     * Scratch counter used only by the check-all toggle in search mode to work out how many
     * filtered contacts change state.
     */
    private int countAddContact = 0;

    /**
     * When true, a successful fetch shows no toast; automatic loads set it, while doAddContact
     * clears it so the user sees feedback after a sync.
     */
    private boolean isfirsRequest = false;
    private Button btnRetryConnection;
    /**
     * Result of the last checkChangeContact pass.
     */
    private boolean isChangeUpdate = false;

    /**
     * Built by doAddContact and read by the sync request's getParams when Volley builds the body,
     * so it must be set before syncContact runs.
     */
    private JSONArray listSyncContact;
    /**
     * Makes the initial load run once per fragment instance; it is set only on the online path, so
     * an offline start tries again when the view is next created.
     */
    private boolean isLoaded = false;

    public static boolean isCancel() {
        return isCancel;
    }

    public static void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * No bounds are kept; calling the minus method more times than the add method drives the
     * counter below zero.
     */
    public static void addNumAddContact() {
        numAddContact++;
    }

    public static void minusNumAddContact() {
        numAddContact--;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the Fragment attaches the returned view itself;
        // initView must run before initListener, since the listeners are set on views found there.
        mView = inflater.inflate(R.layout.fragment_contact, container, false);
        //hide keyboard
        setupUI(mView);
        //initView data
        initView();
        //set listener
        initListener();
        return mView;
    }

    private void initGetData() {
        Log.d("abcxxx", "initGetData: ");
        // AsyncTask instances can execute only once, so every reload creates a new task.
        new LoadDataContactDevice().execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Online, device contacts start loading and then a registered user fetches server contacts
        // (whose handler ends by calling doGetContact), while an unregistered user goes straight
        // to the merge; execute() queues both AsyncTasks on the shared serial executor on API 11
        // and later, so the merge runs after the device load finishes.
        if (!isLoaded) {
            if (Utils.hasConnection(mContext)) {
                initGetData();
                if (isRegister) {
                    isfirsRequest = true;
                    getContactsMCA();
                } else {
                    doGetContact();
                }
                isLoaded = true;
            } else {
                // Offline with isCancel set only the device contacts are loaded; otherwise the
                // retry message and button are shown and nothing is loaded.
                if (isCancel) {
                    initGetData();
                } else {
                    initConnectNetWorkFail();
                }
            }
        }
    }

    /**
     * The retry button reruns the same load sequence as a contact update, checking the connection
     * again at click time.
     */
    private void initConnectNetWorkFail() {
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(mContext.getResources().getString(R.string.no_connection_has_retry));
        btnRetryConnection.setVisibility(View.VISIBLE);
        btnRetryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateContactResume();
            }
        });

    }

    /**
     * Always reloads device contacts first; offline it still runs the merge, which then combines
     * fresh device data with whatever listContactMCA already holds.
     */
    private void updateContactResume() {
        initGetData();
        if (Utils.hasConnection(getContext())) {
            if (isRegister) {
                isfirsRequest = true;
                    getContactsMCA();
            } else {
                doGetContact();
            }

        } else {
            new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_connection));
            doGetContact();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers this fragment as the action-menu listener only for the two known host
        // activities; any other host never delivers menu actions here.
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setActionMenuListener(this);
        } else if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setActionMenuListener(this);
        }
    }

    private void initView() {
        //init context
        mContext = getActivity();
        prDialog = new ProgressDialog(mContext);
        // Preferences are private to the app; a missing is_registered value defaults to "0" and so
        // counts as unregistered.
        sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        //check isregis contactmca server
        if ("1".equals(sharedPref.getString("is_registered", "0"))) {
            isRegister = true;
        } else {
            isRegister = false;
        }

        // init listview
        mListView = (ListView) mView.findViewById(R.id.listview);
        // Touching the list hides the soft keyboard; the touch still reaches the list because
        // setupUI's listener returns false.
        setupUI(mListView);
        //init loading
        emptyView = mView.findViewById(R.id.rlLoadingViewContact);
        prgLoading = (ProgressBar) emptyView.findViewById(R.id.pgLoading);
        tvLoading = (TextView) emptyView.findViewById(R.id.tvLoading);
        tvNodata = (TextView) emptyView.findViewById(R.id.tvLoadingNoData);
        //init header and footer
        rlHeader = (RelativeLayout) mView.findViewById(R.id.rlPlaceHoder);
        rlFooter = (RelativeLayout) mView.findViewById(R.id.rlFooter);
        // The loading view set as the list's empty view shows whenever the adapter has no rows, so
        // its spinner and texts double as the no-data message.
        rlSearchHeader = (RelativeLayout) mView.findViewById(R.id.contact_edittext_search_editback);
        // set empty
        mListView.setEmptyView(emptyView);
        // init button add contact
        btnAddAll = (Button) mView.findViewById(R.id.btnAdd);
        btnRetryConnection = (Button) mView.findViewById(R.id.btnRetry);
        // init list constact
        listContact = new ArrayList<>();
        // Init list contact form phone
        listContactFromPhone = new ArrayList<>();
        // Init list filter contact
        filterList = new ArrayList<>();
        //init list contact MCA
        listContactMCA = new ArrayList<>();
        // init adapter
        mAdapter = new ContactAdapter(getActivity(), listContact, this);
        //init button check all
        tvCheckAll = (TextView) mView.findViewById(R.id.txtCheckAll);
        //init label contact add
        tvAddContact = (TextView) mView.findViewById(R.id.txtAddedContact);
        //init progress loading
        initprogressLoading(false);
        // set adapter
        mListView.setAdapter(mAdapter);

        editBack = (ImageView) mView.findViewById(R.id.contact_edittext_search_edit_back_icon);
        editBack.setVisibility(View.INVISIBLE);
        searchBox = (EditText) mView.findViewById(R.id.contact_layout_editxt_search);
        // setup observer contact
        contactChangeOb = new ContactChangeObserver(new Handler(), this);
        // The Handler is built on the calling thread's looper, here the main thread, so observer
        // callbacks arrive on the UI thread.
        contactChangeOb.Contexto = mContext;
        // notifyForDescendants is true, so a change to any phone row under this URI notifies the
        // observer; the matching unregister is in onDestroyView.
        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactChangeOb);
    }

    /**
     * isCancel is checked second, so it wins: a registered user with isCancel set still gets
     * header and footer hidden.
     */
    private void checkShowHeader() {
        if (isRegister) {
            rlHeader.setVisibility(View.VISIBLE);
            rlFooter.setVisibility(View.VISIBLE);
        }
        if (isCancel) {
            rlHeader.setVisibility(View.GONE);
            rlFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the device has no readable contacts: search bar, header and footer go away and
     * the loading text becomes the no-contacts message.
     */
    private void showNoContactDevice() {
        rlSearchHeader.setVisibility(View.GONE);
        rlHeader.setVisibility(View.GONE);
        rlFooter.setVisibility(View.GONE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(mContext.getResources().getString(R.string.no_data_contact));
        prgLoading.setVisibility(View.GONE);
    }

    public synchronized void doTickCheckBox() {
        if (inSearchMode) {
            // In search mode the global counter is compared with the filtered size using >=; for
            // example 5 selected overall and 3 filtered rows gives a ticked icon.
            if (filterList.size() > 0 && numAddContact >= filterList.size()) {
                isCheckAll = true;
                tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
            } else {
                isCheckAll = false;
                tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
            }
        } else {
            // Outside search the counter must equal the full list size and be non-zero, so an
            // empty list never shows as all ticked.
            if (numAddContact > 0 && numAddContact == listContact.size()) {
                Log.d("abcxxx", "doTickCheckBox: 1");
                isCheckAll = true;
                tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
            } else {
                Log.d("abcxxx", "doTickCheckBox: 2");
                isCheckAll = false;
                tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
            }
        }
    }

    /**
     * Wires the search clear icon, the check-all toggle, the search box and the add button; all
     * listeners use views and lists created in initView.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {

        // cancel search item
        editBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty query, which leaves search
                // mode and restores the full list before the tick icon is recomputed.
                searchBox.getText().clear();
                tvCheckAll.setVisibility(View.VISIBLE);
                doTickCheckBox();
            }
        });
        // check all
        tvCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // The toggle reads isCheckAll, so every path that changes selection must keep that
                // flag in step with the icon for the next tap to act correctly.
                if (!isCheckAll) {
                    if (inSearchMode) {
                        // Unselected filtered contacts are counted before any are marked, because
                        // after marking all of them the count would be zero; for example 4
                        // filtered with 1 already selected adds 3 to the counter.
                        countAddContact = 0;
                        isCheckAll = true;
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
                        for (ContactObject contact : filterList) {
                            if (!contact.isCurrentSelected()) {
                                countAddContact++;
                            }
                        }
                        numAddContact = numAddContact + countAddContact;
                        // The label comes from replacing every "0" character in the string
                        // resource with the current count.
                        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
                        // strAddContact is rebuilt as one "name:action," entry per contact in the
                        // list that was just ticked.
                        mAdapter.strAddContact = "";
                        for (ContactObject contact : filterList) {
                            String name = contact.getName();
                            String action = String.valueOf(contact.getAction());
                            String string = name + ":" + action + ",";
                            mAdapter.strAddContact = mAdapter.strAddContact + string;
                            contact.setCurrentSelected(true);
                        }
                        mAdapter.updateAdapterListSearch(filterList);

                    } else {
                        isCheckAll = true;
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
                        // Ticking all outside search sets the counter straight to the list size
                        // instead of adding to it.
                        numAddContact = listContact.size();
                        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
                        mAdapter.strAddContact = "";
                        for (ContactObject contact : listContact) {
                            String name = contact.getName();
                            String action = String.valueOf(contact.getAction());
                            String string = name + ":" + action + ",";
                            mAdapter.strAddContact = mAdapter.strAddContact + string;
                            contact.setCurrentSelected(true);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // list search
                    if (inSearchMode) {
                        // Unticking in search subtracts only the filtered contacts that were
                        // selected; for example a counter of 5 with 2 selected filtered rows drops
                        // to 3, leaving selections outside the filter counted.
                        isCheckAll = false;
                        countAddContact = 0;
                        for (ContactObject contact : filterList) {
                            if (contact.isCurrentSelected()) {
                                countAddContact++;
                            }
                        }
                        numAddContact = numAddContact - countAddContact;
                        mAdapter.strAddContact = "";
                        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
                        for (ContactObject contact : filterList) {
                            contact.setCurrentSelected(false);
                        }
                        mAdapter.updateAdapterListSearch(filterList);

                    } else {
                        isCheckAll = false;
                        // Unticking the full list resets the counter to zero and clears every
                        // contact's current selection.
                        numAddContact = 0;
                        mAdapter.strAddContact = "";
                        // Replacing "0" with "0" leaves the resource text unchanged, i.e. the
                        // label for zero contacts.
                        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "0"));
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
                        for (ContactObject contact : listContact) {
                            contact.setCurrentSelected(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        // handle touch edit bar
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                searchBox.setCursorVisible(true);
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        //handle filter content
        searchBox.addTextChangedListener(this);
        // add all contact to MCA
        btnAddAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // All checks, JSON building and the confirm dialog happen in doAddContact; the
                // request is only sent after the dialog's OK.
                doAddContact();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String deAccent(String str) {
        // NFD splits accented letters into a base letter plus combining marks and the regex strips
        // the marks, so "é" becomes "e".
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The empty view is hidden while filtering; the no-data text below is shown explicitly
        // when nothing matches.
        emptyView.setVisibility(View.GONE);
        // The query is trimmed and uppercased once; names are uppercased for comparison, while
        // phone numbers are compared as stored.
        searchString = searchBox.getText().toString().trim().toUpperCase();
        // Splitting on single spaces turns double spaces into empty tokens, and an empty query
        // into one empty token, which matches every contact since indexOf("") is 0; so clearing
        // the box makes filterList hold the whole list.
        String[] subjectTags = searchString.split(" ");
        filterList.clear();
        inSearchMode = searchString.length() > 0;

        if (listContact != null) {
            if (listContact.size() > 0) {
                //filtering
                for (ContactObject subjectObj : listContact) {
                    int matchedTags = 0;
                    int matchedTagsWithoutAccent = 0;
                    // A contact is kept only if every token is found in its name or phone, counted
                    // once with accents and once without; for query "AN 09", name "Ân" and phone
                    // "0912" match only in the accent-free pass, where both tokens hit.
                    for (int i = 0; i < subjectTags.length; i++) {
                        // handle search name
                        if (subjectObj.getName().toUpperCase().indexOf(subjectTags[i]) > -1
                                || subjectObj.getPhoneNumber().indexOf(subjectTags[i]) > -1) {
                            matchedTags++;
                        }

                        // handle search without accent
                        if (deAccent(subjectObj.getName()).toUpperCase().indexOf(subjectTags[i]) > -1
                                || subjectObj.getPhoneNumber().indexOf(subjectTags[i]) > -1) {
                            matchedTagsWithoutAccent++;
                        }
                    }
                    if (matchedTags == subjectTags.length || matchedTagsWithoutAccent == subjectTags.length) {
                        filterList.add(subjectObj);
                    }
                }
            }
        }

        // The tick icon is computed from the counter first, then the loop below may force it off
        // if any filtered contact is not selected.
        doTickCheckBox();
        //adding filtered list to the ListView

        if (inSearchMode) {
            for (int i = 0; i < filterList.size(); i++) {
                if(!filterList.get(i).getSelected()){
                    tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
                    isCheckAll = false;
                    break;
                }
            }
            // In search mode the clear icon appears and the adapter switches to the filtered list.
            editBack.setVisibility(View.VISIBLE);
            mAdapter.setInSearchMode(true);
            mAdapter.updateFilterApdater(filterList);
            mAdapter.notifyDataSetChanged();
            } else {
            // Outside search the adapter still receives filterList, which after an empty query
            // holds every contact.
            if (isRegister) {
                rlHeader.setVisibility(View.VISIBLE);
            }
            mAdapter.setInSearchMode(false);
            editBack.setVisibility(View.INVISIBLE);
            mAdapter.updateFilterApdater(filterList);
            mAdapter.notifyDataSetChanged();
        }

        // With no matches the check-all control is disabled so it cannot act on an empty filter,
        // and the no-data text is shown.
        if (filterList.size() == 0) {
            tvCheckAll.setEnabled(false);
            if (isRegister) {
                rlHeader.setVisibility(View.VISIBLE);
            }
            prgLoading.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            tvNodata.setText(mContext.getResources().getString(R.string.no_data));
        } else {
            tvCheckAll.setEnabled(true);
            if (isRegister) {
                rlHeader.setVisibility(View.VISIBLE);
            }
        }

    }

    //****************get data contact from device *****************//
    private class LoadDataContactDevice extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            // Runs on a background thread; listContact is cleared and refilled here, and a null
            // result posts the no-contacts screen to the UI thread instead.
            listContactFromPhone = ContactUtils.getAllContactAndPhoneNumber(mContext);
            listContact.clear();
            if (listContactFromPhone != null) {
                listContact.addAll(listContactFromPhone);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoContactDevice();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rlSearchHeader.setVisibility(View.VISIBLE);
            // Back on the UI thread the adapter is pointed at the refilled list and redrawn.
            mAdapter.updateAdapter(listContact);
            mAdapter.notifyDataSetChanged();
        }

    }

    // -----------------set flow data------------------------//
    private void doGetContact() {
        // The argument is an empty list that the task never reads; the merge uses the fragment's
        // fields directly.
        new AsynsAddBlackListResponse().execute(new ArrayList<String>());
    }

    /**
     * Mutates as well as checks: every previously synced contact (no-change action) that is now
     * unticked is switched to remove; it returns true if any contact is to be removed or updated,
     * or is a ticked add.
     */
    private boolean checkChangeContact(ArrayList<ContactObject> list) {
        isChangeUpdate = false;
        for (ContactObject item : list) {
            // For example, a synced contact the user unticked becomes a removal here, so
            // doAddContact later sends it with the remove action.
            if (item.getAction() == Constants.ACTION_NO_CHANGE && !item.isCurrentSelected()) {
                item.setAction(Constants.ACTION_REMOVE);
                isChangeUpdate = true;
            }
            // removed, updated or newly selected contacts count as a change
            if (item.getAction() == Constants.ACTION_REMOVE || item.getAction() == Constants.ACTION_UPDATE || (item.getAction() == Constants.ACTION_ADD && item.isCurrentSelected())) {
                isChangeUpdate = true;
            }
        }
        return isChangeUpdate;
    }

    // merge device contacts with the contacts stored on the MCA server
    private class AsynsAddBlackListResponse extends AsyncTask<ArrayList<String>, Void, List<ContactObject>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ContactObject> doInBackground(ArrayList<String>... params) {
            // With device contacts present, setActionContact flags matches and drops duplicates
            // from one side, then the remaining server contacts are appended; the returned list is
            // listContactFromPhone itself.
            if (listContactFromPhone != null) {
                setActionContact();
                listContactFromPhone.addAll(listContactMCA);
                return listContactFromPhone;
            } else {
                return listContactMCA;
            }
        }

        protected void onPostExecute(List<ContactObject> result) {
            super.onPostExecute(result);
            // Header visibility is settled first so an empty result below can still hide
            // everything.
            checkShowHeader();
            if (result != null) {
                List<ContactObject> listAdded = new ArrayList<>();
                for (ContactObject contact : result) {
                    if (contact.getSelected()) {
                        listAdded.add(contact);
                    }
                }
                // Replacing the contents of listContact in place keeps the adapter's reference
                // valid before it is told about the new data.
                listContact.clear();
                listContact.addAll(result);
                if (listContact.size() > 0) {
                    mAdapter.updateAdapter(listContact);
                    mAdapter.notifyDataSetChanged();
                    if (isRegister) {
                        showCheckBox();
                    }
                    // The tick icon reflects whether the counter set from the server count equals
                    // the merged list size.
                    if (numAddContact == listContact.size()) {
                        isCheckAll = true;
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
                    } else {
                        isCheckAll = false;
                        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
                    }
                } else {
                    // An empty merge result means neither the device nor the server had contacts,
                    // so only the no-contacts message stays visible.
                    rlSearchHeader.setVisibility(View.GONE);
                    rlHeader.setVisibility(View.GONE);
                    rlFooter.setVisibility(View.GONE);
                    tvLoading.setVisibility(View.VISIBLE);
                    tvLoading.setText(mContext.getResources().getString(R.string.no_data_contact));
                    prgLoading.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Posts the pending change set with the stored token; the progress dialog is shown by a static
     * helper on LoginActivity and hidden in both callbacks.
     */
    private void syncContact() {
        LoginActivity.showProgressDialog(true, mContext.getResources().getString(R.string.loading), mContext);
        // The request queue is created lazily and shared with getContactsMCA.
        if (queue == null) queue = Volley.newRequestQueue(mContext);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHelper.SyncContact, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoginActivity.showProgressDialog(false, "", mContext);
                doSyncContactResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment is detached, resources and views are left alone.
                if (!isAdded()) return;
                LoginActivity.showProgressDialog(false, "", mContext);
                Utils.showMessage(mContext, getResources().getString(R.string.error_service));
                // On failure each contact's current tick is restored from its saved selected flag,
                // undoing the user's unsent changes.
                for (ContactObject item : listContact) {
                    item.setCurrentSelected(item.getSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        }) {

            // Evaluated when Volley builds the request body, so it reads listSyncContact at send
            // time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPref.getString("token", ""));
                params.put("contacts_list", listSyncContact.toString());
                return params;
            }

        };
        queue.add(strReq);
    }

    private void doSyncContactResponse(String res) {
        try {
            if (res.compareTo("") != 0) {
                JSONObject jsonRoot = new JSONObject(res);
                final String message = jsonRoot.getString("message");
                final String errorCode = jsonRoot.getString("errorCode");
                // On success the contacts sent as removals are turned back into device contacts,
                // then the same reply is parsed by doGetContactResponse, so it must carry the
                // contact list under data in the fetch reply's shape.
                if (errorCode.equals(Constants.OK)) {
                    removeContactMCA();
                    Log.d("abcxxx", "doSyncContactResponse: " + res);
                    doGetContactResponse(res);
                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    // An unauthenticated code clears the stored user data and prompts the user to
                    // log in again.
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(getActivity());
                } else {
                    new ToastUtil(mContext).show(message);
                }
            } else {
                new ToastUtil(mContext).show(getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            // Any exception, including malformed JSON or a missing message or errorCode key, ends
            // in the generic error toast.
            new ToastUtil(mContext).show(getResources().getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Sends only the stored token; success goes to doGetContactResponse, failure shows an error
     * message unless the fragment is detached.
     */
    private void getContactsMCA() {
        if (queue == null) queue = Volley.newRequestQueue(mContext);
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlHelper.GetContact,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("abcxxx", "onResponse: " + response);
                        doGetContactResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Utils.showMessage(mContext, getResources().getString(R.string.error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPref.getString("token", ""));
                return params;
            }

        };
        queue.add(strReq);
    }

    private synchronized void doGetContactResponse(String res) {
        Log.d("abcxxx", "doGetContactResponse: " + res);
        try {
            // The server list is emptied before parsing, so an error or no-data reply leaves it
            // empty for the merge that follows.
            listContactMCA.clear();
            if (res.compareTo("") != 0) {
                JSONObject jsonRoot = new JSONObject(res);
                final String errorCode = jsonRoot.getString("errorCode");
                if (errorCode.equals(Constants.OK)) {
                    JSONArray jsonArr = null;
                    JSONObject jsonObj = null;
                    // data may be a single object or an array; getJSONObject throws when it is an
                    // array, the exception is swallowed and the array path is used instead.
                    try {
                        jsonObj = jsonRoot.getJSONObject("data");
                    } catch (Exception e) {

                    }
                    if (jsonObj == null) {
                        jsonArr = jsonRoot.getJSONArray("data");
                    }
                    // The success toast is suppressed for automatic loads and shown after a
                    // user-started sync.
                    if (!isfirsRequest) {
                        new ToastUtil(mContext).show(mContext.getResources().getString(R.string.get_contact_success));
                    }
                    // make list contact
                    if (jsonObj == null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonItem = jsonArr.getJSONObject(i);
                            ContactObject contact = new ContactObject(jsonItem);
                            listContactMCA.add(contact);
                        }
                    } else {
                        ContactObject contact = new ContactObject(jsonObj);
                        listContactMCA.add(contact);
                    }
                    // Duplicates are dropped before counting, so the counter reflects distinct
                    // server contacts.
                    removeDuplicateContact();
                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(getActivity());
                } else if (errorCode.equals(Constants.NO_DATA)) {

                }
            } else {
                new ToastUtil(mContext).show(getResources().getString(R.string.error));
            }
            // After any parsed reply, including no-data, the counter is reset, the search box is
            // cleared (which refilters through onTextChanged) and the merge task runs.
            setUpdatedContactCount();
            searchBox.getText().clear();
            doGetContact();

        } catch (Exception e) {
            // A parse failure skips the counter update, search clearing and merge, leaving the
            // list as it was.
            Logger.info();
            new ToastUtil(mContext).show(getResources().getString(R.string.error));
        }
    }

    private void setUpdatedContactCount() {
        // The counter is overwritten with the server count, discarding any local selection count.
        numAddContact = listContactMCA.size();
        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
        tvCheckAll.setVisibility(View.VISIBLE);
        tvAddContact.setText(numAddContact + " " + mContext.getResources().getString(R.string.added_contact));
        changeColorContactAdd(tvAddContact.getText().toString(), numAddContact);
    }

    /**
     * Colors the leading digits of the label; the span length is the count's decimal length, so 12
     * colors the first two characters, which relies on the label starting with the number.
     */
    private void changeColorContactAdd(String contactAdd, int numAddContact) {
        String subAdd = Integer.toString(numAddContact);
        Spannable spannable2 = new SpannableString(contactAdd);
        spannable2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)), 0, subAdd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddContact.setText(spannable2);
    }

    public void removeContactMCA() {
        for (ContactObject item : listContact) {
            // After a successful sync, server contacts that were sent as removals become plain
            // device contacts again, ready to be re-added.
            if (item.getAction() == Constants.ACTION_REMOVE && item.getType() == Constants.TYPE_CONTACT_MCA) {
                item.setAction(Constants.ACTION_ADD);
                item.setType(Constants.TYPE_CONTACT_DEVICE);
            }
        }
    }

    /**
     * Keeps the first entry for each exact name and phone pair, in order; for example [A/1, B/2,
     * A/1] becomes [A/1, B/2].
     */
    private void removeDuplicateContact() {
        List<ContactObject> list = new ArrayList<>();
        for (ContactObject item : listContactMCA) {
            if (!isContain(list, item)) {
                list.add(item);
            }
        }
        listContactMCA.clear();
        listContactMCA.addAll(list);
        setUpdatedContactCount();
    }

    /**
     * Linear scan comparing both name and phone with equals, so matching is case- and
     * format-sensitive.
     */
    private boolean isContain(List<ContactObject> list, ContactObject contactObject) {
        for (ContactObject item : list) {
            if (item.getName().equals(contactObject.getName())
                    && item.getPhoneNumber().equals(contactObject.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks each device contact against each server contact as unchanged, renamed, renumbered or
     * new, and removes the duplicate side of matched pairs; the outer loop runs over whichever
     * list is longer.
     */
    public void setActionContact() {
        List<ContactObject> list = new ArrayList<>();
        // Device list at least as long: server entries matched by phone are removed from
        // listContactMCA, so the device copy stays in the merged list.
        if (listContactFromPhone.size() >= listContactMCA.size()) {
            int m = listContactFromPhone.size();
            int n = listContactMCA.size();
            for (int i = 0; i < m; i++) {
                ContactObject contactPhone = listContactFromPhone.get(i);
                contactPhone.setSelected(false);
                String name = contactPhone.getName();
                for (int j = 0; j < n; j++) {
                    ContactObject contactMCA = listContactMCA.get(j);
                    // Names are cut to 20 characters before comparing because doAddContact
                    // truncates names to 20 before upload, so stored server names are at most that
                    // long.
                    if (name.length() > 20) {
                        name = name.substring(0, 20);
                    }
                    boolean isNameAndPhone = contactMCA.getName().equals(name)
                            && contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());
                    boolean isChangeName = contactMCA.getName().equals(name)
                            && !contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());
                    boolean isChangePhone = !contactMCA.getName().equals(name)
                            && contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());
                    // if not changed
                    if (isNameAndPhone) {
                        // Exact name and phone match: the server copy is queued for removal and
                        // the device contact becomes a selected, unchanged server contact.
                        list.add(contactMCA);
                        contactPhone.setSelected(true);
                        contactPhone.setAction(Constants.ACTION_NO_CHANGE);
                        contactPhone.setType(Constants.TYPE_CONTACT_MCA);
                        // end not change
                    }
                    // if change update
                    else if (isChangeName) {
                        // Same name but a different phone: the server contact is flagged changed
                        // and kept, so both entries appear after the merge.
                        contactMCA.setChange(true);
                        contactMCA.setSelected(true);
                        contactMCA.setAction(Constants.ACTION_UPDATE);
                        contactMCA.setType(Constants.TYPE_CONTACT_MCA);
                    } else if (isChangePhone) {
                        // Same phone but a different name: the server copy is dropped and the
                        // device contact is selected as an update.
                        contactMCA.setChange(true);
                        list.add(contactMCA);
                        contactPhone.setSelected(true);
                        contactPhone.setAction(Constants.ACTION_UPDATE);
                        contactPhone.setType(Constants.TYPE_CONTACT_MCA);
                        // end change update
                    }
                    // add change create new
                    else {
                        // This branch runs for every pair sharing neither name nor phone, so it is
                        // reached for most pairs when the lists are large.
                        contactMCA.setSelected(true);
                        contactMCA.setNewContact(true);
                        contactMCA.setAction(Constants.ACTION_UPDATE);
                        contactMCA.setAction(Constants.ACTION_NO_CHANGE);
                        contactPhone.setType(Constants.TYPE_CONTACT_MCA);
                        // end add change create new
                    }
                }
            }
            // Removal relies on ContactObject equality; the removed server entries would otherwise
            // be appended a second time by the merge task.
            listContactMCA.removeAll(list);
        } else {
            // Server list longer: the roles swap, and matched device contacts are removed so the
            // server copy carries on with the device photo.
            int m = listContactFromPhone.size();
            int n = listContactMCA.size();
            for (int i = 0; i < n; i++) {
                ContactObject contactMCA = listContactMCA.get(i);
                int count = 0;
                for (int j = 0; j < m; j++) {
                    ContactObject contactPhone = listContactFromPhone.get(j);
                    // Each device contact's selected flag is reset from its current tick before
                    // comparing.
                    contactPhone.setSelected(contactPhone.isCurrentSelected());
                    String name = contactPhone.getName();
                    if (name.length() > 20) {
                        name = name.substring(0, 20);
                    }
                    boolean isNameAndPhone = contactMCA.getName().equals(name)
                            && contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());
                    boolean isChangeName = contactMCA.getName().equals(name)
                            && !contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());
                    boolean isChangePhone = !contactMCA.getName().equals(name)
                            && contactMCA.getPhoneNumber().equals(contactPhone.getPhoneNumber());

                    // if not changed
                    if (isNameAndPhone) {
                        // An exact match keeps the server entry, gives it the device photo and
                        // marks it unchanged, and drops the device copy.
                        list.add(contactPhone);
                        contactMCA.setSelected(true);
                        contactMCA.setUriPhoto(contactPhone.getUriPhoto());
                        contactMCA.setAction(Constants.ACTION_NO_CHANGE);
                        contactMCA.setType(Constants.TYPE_CONTACT_MCA);
                        // end not change
                    }
                    // if change update
                    else if (isChangeName) {
                        contactMCA.setChange(true);
                        contactMCA.setSelected(true);
                        contactMCA.setAction(Constants.ACTION_UPDATE);
                        contactMCA.setType(Constants.TYPE_CONTACT_MCA);
                    } else if (isChangePhone) {
                        // A phone match with a different name copies the device name and photo
                        // onto the server entry and marks it as an update.
                        contactMCA.setChange(true);
                        contactMCA.setName(contactPhone.getName());
                        contactMCA.setUriPhoto(contactPhone.getUriPhoto());
                        list.add(contactPhone);
                        contactMCA.setSelected(true);
                        contactMCA.setAction(Constants.ACTION_UPDATE);
                        contactMCA.setType(Constants.TYPE_CONTACT_MCA);
                        // end change update
                    }
                    // add change create new
                    else {
                        // count holds how many device contacts share neither name nor phone with
                        // this server contact; it reaches m only when none relate to it, e.g. on
                        // the third non-match when m is 3.
                        count++;
                        if (count == m) {
                            contactMCA.setSelected(true);
                            contactMCA.setNewContact(true);
                            contactMCA.setAction(Constants.ACTION_UPDATE);
                            contactMCA.setAction(Constants.ACTION_NO_CHANGE);
                            contactPhone.setType(Constants.TYPE_CONTACT_MCA);
                        }
                        // end add change create new
                    }
                }
            }
            // Device entries paired with a server contact are removed so each person appears once,
            // as the server copy.
            listContactFromPhone.removeAll(list);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only refreshes the add-button label; the counter itself is changed elsewhere, for example
     * through addNumAddContact.
     */
    @Override
    public void addContact() {
        // update Add contact display counter
        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
    }

    /**
     * Refreshes the filtered rows when searching, updates the label and forces the tick-all state
     * off, since at least one contact is now unticked.
     */
    @Override
    public void unCheck() {
        if (inSearchMode) {
            mAdapter.updateFilterApdater(filterList);
        }
        //update Add contact display counter
        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "" + numAddContact));
        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
        isCheckAll = false;

    }

    /**
     * Called when the user registers: resets the counter and label to zero and turns every contact
     * into an unselected, visible-checkbox add.
     */
    @Override
    public synchronized void doRegister() {
        isRegister = true;
        rlHeader.setVisibility(View.VISIBLE);
        rlFooter.setVisibility(View.VISIBLE);
        tvAddContact.setText("0" + " " + mContext.getResources().getString(R.string.added_contact));
        changeColorContactAdd(tvAddContact.getText().toString(), 0);
        btnAddAll.setText(mContext.getResources().getString(R.string.btn_add_contact).replace("0", "0"));
        numAddContact = 0;
        isCheckAll = false;
        tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_off2, 0);
        for (ContactObject contact : listContact) {
            contact.setShowCheckBox(true);
            contact.setSelected(false);
            contact.setAction(Constants.ACTION_ADD);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hides header, footer and checkboxes; contact selection and actions are left as they are.
     */
    @Override
    public void doUnRegister() {
        isRegister = false;
        rlHeader.setVisibility(View.GONE);
        rlFooter.setVisibility(View.GONE);
        for (ContactObject contact : listContact) {
            contact.setShowCheckBox(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void hideShowCheckBox() {
        for (ContactObject contact : listContact) {
            contact.setShowCheckBox(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showCheckBox() {
        for (ContactObject contact : listContact) {
            contact.setShowCheckBox(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only ticks the check-all state when the counter reaches the list size; it never unticks it.
     */
    @Override
    public void check() {
        if (numAddContact == listContact.size()) {
            isCheckAll = true;
            tvCheckAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_on2, 0);
        }
    }

    /**
     * Toggles spinner and loading text together.
     */
    public void initprogressLoading(boolean showLoading) {
        if (!showLoading) {
            prgLoading.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
        } else {
            prgLoading.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
        }
    }

    // **********action add contact
    private void showPopUpSyncContact() {
        // The OK button shows progress and syncs if online; otherwise progress is hidden and a
        // retry toast shown. Cancel does nothing, and listSyncContact is rebuilt on the next add.
        DialogUlti.showDialogYesNo(getActivity(), getString(R.string.dialog_title),
                getString(R.string.dialog_sync_contact), getString(R.string.dialog_ok), getString(R.string.dialog_cancel), true, new DialogListener() {
                    @Override
                    public void onOkClick() {
                        LoginActivity.showProgressDialog(true, mContext.getResources().getString(R.string.loading),
                                mContext);
                        if (Utils.hasConnection(mContext)) {
                            syncContact();
                        } else {
                            LoginActivity.showProgressDialog(false, "", mContext);
                            new ToastUtil(mContext)
                                    .show(mContext.getResources().getString(R.string.no_connection_retry));
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    private void doAddContact() {
        // checkChangeContact may switch unticked synced contacts to removals before the list is
        // scanned below.
        if(!checkChangeContact(listContact)){
            if(numAddContact == 0){
                new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_contact_added));
            } else {
                new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_change_update_contact));
            }
        } else {
            // A fresh array is built on each press, so a cancelled dialog leaves no stale entries
            // for the next send.
            listSyncContact = new JSONArray();
            for (int i = 0; i < listContact.size(); i++) {
                ContactObject item = listContact.get(i);

                // Names longer than 20 characters are cut in place, which also changes the names
                // shown in the list.
                if (item.getName().length() > 20) {
                    item.setName(item.getName().substring(0, 20));
                }

                // A ticked contact is sent unless it is unchanged or has no JSON form; an unticked
                // server contact marked remove or update is sent as a removal.
                if (item.isCurrentSelected()) {
                    if ((item.getJSONObject() != null) && (item.getAction() != Constants.ACTION_NO_CHANGE)) {
                        listSyncContact.put(item.getJSONObject());
                    }
                } else if ((item.getType() == Constants.TYPE_CONTACT_MCA && item.getAction() == Constants.ACTION_REMOVE)
                        || (item.getType() == Constants.TYPE_CONTACT_MCA && item.getAction() == Constants.ACTION_UPDATE)) {
                    item.setAction(Constants.ACTION_REMOVE);
                    listSyncContact.put(item.getJSONObject());
                }
            }

            // An empty change set ends with a toast and no request.
            if(listSyncContact.length() > 0){
                // Clearing the flag lets the success toast show after this user-started sync.
                isfirsRequest = false;
                showPopUpSyncContact();
            } else {
                LoginActivity.showProgressDialog(false, "", mContext);
                new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_contact_added));
            }

        }

    }

    /**
     * Only the given view gets the listener, not its children; EditText views are skipped so
     * tapping them keeps the keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the view still handle the touch after the keyboard is
                    // hidden.
                    Utils.hideKeyBoard(getActivity());
                    return false;
                }
            });
        }
    }

    @Override
    public void updateHistoryCall() {
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, which runs from onCreateView, so each view
        // lifecycle registers and unregisters the observer once.
        mContext.getContentResolver().unregisterContentObserver(contactChangeOb);
        super.onDestroyView();
    }

    /**
     * Reloads device contacts and server data exactly as the retry button does.
     */
    @Override
    public void updateContactSync() {
        updateContactResume();
    }




}
