/*
 * Shows MCA messages for the logged-in phone number, first from a local JSON cache and then with
 * newer messages fetched from the server and merged in. Each load (on view creation,
 * pull-to-refresh, or becoming visible) works out a time window from the per-phone last sync time,
 * fills the shared list from the cache and, when a token is stored, posts a paged request. Server
 * pages of 20 are appended to the same list. A full page makes the handler move to_date back and
 * request again, and only the final page saves the new sync time and writes the whole merged list
 * back as the cache. The adapter, the empty-view text and the refresh spinner are updated from
 * these steps.
 */
package com.jalrolix.mca.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.adapter.McaNewAdapter;
import com.jalrolix.mca.model.McaNewObject;
import com.jalrolix.mca.utils.DialogUlti;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McaNewFragment extends Fragment {
    private ListView mListView;
    private McaNewAdapter mcaNewAdapter;
    /**
     * Filled in place by both the cache and the server loads, and handed to the adapter on each UI
     * update.
     */
    private List<McaNewObject> mcaNewObjectList = new ArrayList<>();
    private View mEmptyView;
    private ProgressBar prgLoading;
    private TextView tvLoading;
    private SharedPreferences sharedPref;
    /**
     * Per-user prefs named after the main preference name plus the stored phone number, so each
     * number keeps its own last sync time.
     */
    private SharedPreferences sharedPrefSyncTime;
    /**
     * timeNewMCA is the moment the current load started and is saved as the next sync time;
     * timeSyncMca is the adjusted start of the window.
     */
    private long timeNewMCA, timeSyncMca;
    /**
     * Window bounds as formatted strings sent with each request; to_date is moved back while
     * paging.
     */
    private String from_date, to_date;
    /**
     * Created on the first server request and reused after that.
     */
    private RequestQueue queue;
    /** biến kiểm tra khi nào load được data thì không cho load lại*/
    private boolean loadData;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Non-null only after onCreateView, which setUserVisibleHint relies on because the hint can
     * arrive before the view exists.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mca_new, container, false);
        mListView = mView.findViewById(R.id.listview);
        mEmptyView = mView.findViewById(R.id.rlLoadingView);
        prgLoading = mEmptyView.findViewById(R.id.pgLoading);
        tvLoading = mEmptyView.findViewById(R.id.tvLoading);
        mcaNewAdapter = new McaNewAdapter(getContext(), mcaNewObjectList);
        pullToRefresh = mView.findViewById(R.id.pullToRefresh);
        mListView.setAdapter(mcaNewAdapter);
        sharedPref = getContext().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // The phone number is read from the main prefs, so this must come after sharedPref is
        // assigned.
        sharedPrefSyncTime = getContext().getSharedPreferences(getResources().getString(R.string.preference_name) + "_" + Utils.getPhoneNumber(sharedPref), 0);
        Log.d("abcxxx", "onCreateView: " + sharedPrefSyncTime + "  -- " + Utils.getPhoneNumber(sharedPref));
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mcaNewObjectList.clear();
                getData();
            }
        });
        // Initial load; it sets loadData, so a later visibility change does not start a second
        // load.
        getData();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches only when the view exists and no load has run in this instance, because before
        // onCreateView the widgets are still null.
        if (isVisibleToUser && !loadData) {
            if (mView != null) {
                getData();
            }
        }
    }

    /**
     * Builds the request window from one second after the last sync up to now, capped at 10 days
     * back. Example: a last sync 3 days ago gives a from_date of 3 days ago plus one second. No
     * stored time, or one 15 days old, gives now minus 864000000 ms plus one second. The extra
     * second keeps the window from starting exactly at the previous end point, the saved
     * timeNewMCA.
     */
    private void initTimeMCA() {
        timeNewMCA = System.currentTimeMillis();
        // If the per-user prefs are not set, timeSyncMca keeps its value from the previous load.
        if (sharedPrefSyncTime != null) {
            timeSyncMca = sharedPrefSyncTime.getLong("time_sync_mca_msg", 0);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeSyncMca);
        // sync window is at most 10 days back
        if (timeSyncMca == 0) {
            timeSyncMca = timeNewMCA - 864000000L;
        }
        if ((timeNewMCA - timeSyncMca) > 864000000L) {
            timeSyncMca = timeNewMCA - 864000000L;
        }
        timeSyncMca = timeSyncMca + 1000;
        from_date = Utils.getDateYmdHis(timeSyncMca);
        to_date = Utils.getDateYmdHis(timeNewMCA);
        Log.e("abcxxx", "from_date===" + from_date);
        Log.e("abcxxx", "to_date====" + to_date);
    }

    /**
     * Order matters here. The window must be computed before the request reads from_date and
     * to_date, and the cache is loaded first so that server pages are appended after the cached
     * items. Without a token no request is made, so the refresh spinner is stopped here.
     */
    private void getData() {
        loadData = true;
        initTimeMCA();
        getDataFromLocal();
        String token = sharedPref.getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            getDataFromServer();
        }else{
            pullToRefresh.setRefreshing(false);
        }
    }

    /**
     * Replaces the list with the cached messages and shows them, or shows the no-data text if
     * there are none. If parsing stops with a JSONException, the items parsed before it stay in
     * the list.
     */
    private void getDataFromLocal() {
        mcaNewObjectList.clear();
        String jsonMcaMsg = Utils.getCacheMcaMsg(sharedPref, "");
        try {
            JSONArray jsonArray = new JSONArray(jsonMcaMsg);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                McaNewObject mcaNewObject = gson.fromJson(jsonArray.getJSONObject(i).toString(), McaNewObject.class);
                mcaNewObjectList.add(mcaNewObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateUiListMcaNew(getResources().getString(R.string.no_data_mca_msg));
    }

    /**
     * Volley calls getParams when it builds the request body, so the window values are read when
     * the request is sent; this is how a changed to_date reaches the next page. Both callbacks
     * return early once the fragment is detached, since they use getResources and getContext.
     */
    private void getDataFromServer() {
        LoginActivity.showProgressDialog(true, "", getContext());
        try {
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    UrlHelper.getMcaMsg, new Response.Listener<String>() {
                @Override
                public void onResponse(String r) {
                    if (!isAdded()) return;
                    Log.d("abcxxx", "onResponse: getMcaMsg "+r);
                    doGetDataMcaFromResponse(r);
                    LoginActivity.showProgressDialog(false, "", getContext());
                    pullToRefresh.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    Utils.showMessage(getContext(), getResources().getString(R.string.error_service));
                    LoginActivity.showProgressDialog(false, "", getContext());
                    // On failure the list is redrawn with whatever it holds, and the error text
                    // shows if it is empty. Neither the sync time nor the cache is saved, so the
                    // next load asks for the same window.
                    updateUiListMcaNew(getResources().getString(R.string.error_service));
                    pullToRefresh.setRefreshing(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Log.d("abcxxx", "getMcaMsg getParams: "+from_date+" - "+to_date);
                    params.put("token", sharedPref.getString("token", ""));
                    params.put("from_date", from_date);
                    params.put("to_date", to_date);
                    // Must match the 20 checked in doGetDataMcaFromResponse, which treats a page
                    // of exactly this size as having more to follow.
                    params.put("limit", String.valueOf(20));
                    return params;
                }
            };
            queue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the current list to the adapter and switches between the list and the message. The
     * message appears only when the list is empty, so one method serves the no-data,
     * server-message and error cases.
     */
    private void updateUiListMcaNew(String message) {
        mcaNewAdapter.updateAdapter(mcaNewObjectList);
        mcaNewAdapter.notifyDataSetChanged();
        if (mcaNewObjectList.isEmpty()) {
            initNoData(message);
        } else {
            tvLoading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles one response page, either appending it and paging on, or finishing the load.
     */
    private void doGetDataMcaFromResponse(String s) {
        try {
            if (s.compareTo("") != 0) {
                JSONObject json = new JSONObject(s);
                String errorCode = json.getString("errorCode");
                // OK and NO_DATA take the same path, and the data array is read in both cases; if
                // it is missing, the catch below reports a service error.
                if (errorCode.equals(Constants.OK) || errorCode.equals(Constants.NO_DATA)) {
                    JSONArray jsonArrCache = json.getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArrCache.length(); i++) {
                        McaNewObject mcaNewObject = gson.fromJson(jsonArrCache.getJSONObject(i).toString(), McaNewObject.class);
                        mcaNewObjectList.add(mcaNewObject);
                        Log.d("abcxxx", "doGetDataMcaFromResponse: ");
                    }
                    if (jsonArrCache.length() == 20) { // a full page: the window's older messages come next
                        // The next page ends one second before the 20th item's time (a last item
                        // at 10:00:00 gives a to_date of 09:59:59), while from_date stays the
                        // same. Returning here skips saving, so the cache and sync time are
                        // written only once, after the last, short page.
                        to_date = Utils.getDateYmdHis(Utils.getDateToTimeMili(jsonArrCache.getJSONObject(19).getString("time")) - 1000);
                        getDataFromServer();
                        return;
                    }
                    // The saved sync time is when this load began, not the time of the newest
                    // message; the next window starts one second after it.
                    Utils.saveTimeSyncMca(sharedPrefSyncTime, timeNewMCA);
                    // The whole list, cached items plus the new pages, becomes the new cache.
                    Utils.saveMcaNEW(sharedPref, gson.toJson(mcaNewObjectList));
                    updateUiListMcaNew(getResources().getString(R.string.no_data_mca_msg));
                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    // Session rejected: the stored user data is cleared and the login popup is
                    // shown; the list is not redrawn on this path.
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(getActivity());
                } else {
                    // Other codes show the server's message in a dialog and as the empty-list
                    // text.
                    String message = json.getString("message");
                    DialogUlti.showDialogOk(getActivity(), "", message, "OK", true, null);
                    updateUiListMcaNew(message);
                }
            } else {
                ToastUtil toast = new ToastUtil(getContext());
                toast.show(getResources().getString(R.string.error_service));
                updateUiListMcaNew(getResources().getString(R.string.error_service));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil toast = new ToastUtil(getContext());
            toast.show(getResources().getString(R.string.error_service));
            updateUiListMcaNew(getResources().getString(R.string.error_service));
        }
    }

    /**
     * Hides the spinner and the list and shows the message in the loading area.
     */
    private void initNoData(String message) {
        prgLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText(message);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Returns a fixed sample response in the shape doGetDataMcaFromResponse reads: a data array of
     * objects with date, message, status and time, plus an errorCode and a message.
     */
    private String fakeResponse() {
        return "{\n" +
                "  \"message\": \"Thành công\",\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"date\": \"2019-05-23\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-23 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-22\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-22 12:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-22\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-22 11:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-21\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-21 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-21\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-21 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-04-23\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-04-23 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-04-23\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-04-23 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-23\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-23 18:20:18\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"date\": \"2019-05-23\",\n" +
                "      \"message\": \"Quy khach bi lo: \\n01 cuoc goi tu so 0900000000 vao luc 17:57 23/05/2019\",\n" +
                "      \"status\": \"SUCCESS\",\n" +
                "      \"time\": \"2019-05-23 18:20:18\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"errorCode\": 0\n" +
                "}";
    }
}
