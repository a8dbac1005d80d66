/*
 * Lists the user's extension numbers from the server and lets the user switch one on or off or
 * remove it, each after a yes/no dialog. Every server call goes through post, which adds the
 * session token, shows the progress dialog and hands the reply to handleResponse. A successful
 * change triggers a fresh extSearch, and only an extSearch reply refills numberList and the
 * adapter. Unauthenticated codes clear the stored user and show the login popup, other error codes
 * show the server's message, and network or parse failures show the retry panel.
 */
package com.jalrolix.mca.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalrolix.mca.R;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.adapter.AccessoriesNumberAdapter;
import com.jalrolix.mca.model.AccessoriesNumber;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.DialogListener;
import com.jalrolix.mca.utils.DialogUlti;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's extension numbers: a tap turns one on or off, its delete button removes it.
 */
public class AccessoriesNumberFragment extends Fragment implements AccessoriesNumberAdapter.Listener {

	/**
	 * The adapter was built over this list; it is cleared and refilled in place, then handed to
	 * updateAdapter.
	 */
	private List<AccessoriesNumber> numberList = new ArrayList<>();
	private AccessoriesNumberAdapter mAdapter;
	private SharedPreferences sharedPref;
	private View v_connect_server_err;
	private TextView tv_description;
	/**
	 * Created on the first post and reused for later calls.
	 */
	private RequestQueue queue;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.accessories_number_fragment, container, false);
		sharedPref = getContext().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
		ListView lvNumber = (ListView) mView.findViewById(R.id.lv_accessories_number);
		lvNumber.setEmptyView(mView.findViewById(R.id.tv_no_data));
		mAdapter = new AccessoriesNumberAdapter(getActivity(), numberList, this);
		lvNumber.setAdapter(mAdapter);
		tv_description = (TextView) mView.findViewById(R.id.tv_description);
		// Shows the description last saved from a server reply until a new reply arrives.
		tv_description.setText(Utils.getActiveAccessiesPhonenumberMsg(sharedPref, getString(R.string.accessories_number_description)));
		v_connect_server_err = mView.findViewById(R.id.v_connect_server_err);
		((Button) mView.findViewById(R.id.btn_retry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDataFromServer();
			}
		});
		// The first load starts as soon as the view is built.
		getDataFromServer();
		return mView;
	}

	@Override
	public void onItemClick(int position) {
		final AccessoriesNumber number = numberList.get(position);
		// Flips the status: ACTIVE_STATUS becomes INACTIVE_STATUS, and any other value becomes
		// ACTIVE_STATUS.
		final int status = number.extStatus == AccessoriesNumber.ACTIVE_STATUS ? AccessoriesNumber.INACTIVE_STATUS : AccessoriesNumber.ACTIVE_STATUS;
		String message = String.format(getString(status == AccessoriesNumber.ACTIVE_STATUS
				? R.string.confirm_active_accessories_number : R.string.confirm_inactive_accessories_number), number.extNumber);
		confirm(message, new Runnable() {
			@Override
			public void run() {
				// A new mutable map each time, because post adds the token to it.
				Map<String, String> params = new HashMap<>();
				params.put("extNumber", number.extNumber);
				params.put("extStatus", String.valueOf(status));
				post(UrlHelper.extONOFF, params);
			}
		});
	}

	@Override
	public void onDeleteClick(int position) {
		final AccessoriesNumber number = numberList.get(position);
		confirm(String.format(getString(R.string.confirm_remove_accessories_number), number.extNumber), new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("extNumber", number.extNumber);
				post(UrlHelper.extChange, params);
			}
		});
	}

	private void confirm(String message, final Runnable action) {
		// The action runs only on OK; cancel does nothing.
		DialogUlti.showDialogYesNo(getActivity(), "", message, getString(R.string.btn_ok), getString(R.string.btn_cancel), false,
				new DialogListener() {
					@Override
					public void onOkClick() {
						action.run();
					}

					@Override
					public void onCancelClick() {
					}
				});
	}

	private void getDataFromServer() {
		// A new empty map each time, because post writes the token into it.
		post(UrlHelper.extSearch, new HashMap<String, String>());
	}

	/**
	 * Every call answers with the same reply: extSearch's data is the list, and the list is loaded
	 * again after a change.
	 */
	private void post(final String url, final Map<String, String> params) {
		// Shown for every call and hidden in every branch of handleResponse and in onError.
		LoginActivity.showProgressDialog(true, "", getContext());
		// Mutates the caller's map, so it must be mutable; a missing token is sent as an empty
		// string.
		params.put("token", sharedPref.getString("token", ""));
		StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(url, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onError();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The same map filled in post, token included.
				return params;
			}
		};
		if (queue == null) queue = Volley.newRequestQueue(getContext());
		queue.add(strReq);
	}

	private void handleResponse(String url, String response) {
		// The fragment may be detached by the time the reply arrives; nothing is touched then.
		if (getActivity() == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			String errorCode = json.getString("errorCode");
			// NO_DATA counts as success only for extSearch, meaning an empty list; an extONOFF or
			// extChange reply with NO_DATA falls through to the message branch.
			if (errorCode.equals(Constants.OK) || (url.equals(UrlHelper.extSearch) && errorCode.equals(Constants.NO_DATA))) {
				if (!url.equals(UrlHelper.extSearch)) {
					// A change does not update the list itself; it reloads it, and the progress
					// dialog stays up until that reload answers.
					getDataFromServer();
					return;
				}
				numberList.clear();
				// With NO_DATA the list stays empty and the list view's empty view shows.
				if (errorCode.equals(Constants.OK)) {
					numberList.addAll(Arrays.asList(new Gson().fromJson(json.getString("data"), AccessoriesNumber[].class)));
					if (json.has("message")) {
						// Saved so that the next opening shows this text before its own reply
						// arrives.
						Utils.saveActiveAccessiesPhonenumberMsg(sharedPref, json.getString("message"));
						tv_description.setText(json.getString("message"));
					}
				}
				v_connect_server_err.setVisibility(View.GONE);
				mAdapter.updateAdapter(numberList);
				LoginActivity.showProgressDialog(false, "", getContext());
			} else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
				LoginActivity.showProgressDialog(false, "", getContext());
				// Clears the stored user data before asking for a new sign-in.
				Utils.clearDataUser(sharedPref);
				Utils.showPopUpAuthenticate(getActivity());
			} else {
				LoginActivity.showProgressDialog(false, "", getContext());
				// getString throws if the reply has no message, which lands in the catch and shows
				// the retry panel.
				DialogUlti.showDialogOk(getActivity(), "", json.getString("message"), "OK", true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed reply is handled like a network failure.
			onError();
		}
	}

	private void onError() {
		if (getActivity() == null) {
			return;
		}
		LoginActivity.showProgressDialog(false, "", getContext());
		// The retry panel stays visible until a later extSearch succeeds.
		v_connect_server_err.setVisibility(View.VISIBLE);
		Utils.showMessage(getContext(), getResources().getString(R.string.error_service));
	}
}
