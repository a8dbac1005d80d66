/*
 * Lets the user retry or give up on phone-number authentication after it has failed. Retry runs
 * two requests on one lazily created Volley queue: a GET to the authenticate URL that returns an
 * msisdn, then, only when its errorCode matches Constants.OK, a POST of that number to the same
 * URL, whose successful reply is stored in shared preferences before the home screen opens. Cancel
 * clears stored user data and opens the home screen. A back key press sets a flag that stops any
 * later reply from opening the home screen.
 */
package com.jalrolix.mca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorAuthenActivity extends Activity {
	private Context mContext;
	private SharedPreferences sharedPref;
	private Button btnRetry;
	private Button btnCancel;
	private RequestQueue queue;
	/**
	 * Once the back key is pressed, gotoHomePage does nothing, so a reply arriving after the user
	 * leaves does not open the home screen.
	 */
	private boolean backPress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_authenticate);
		initView();
		initListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPress = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initListener() {
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetMSISDN();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home is opened before the cancel flag and the data clearing; startActivity only
				// queues the launch, so both updates run before the home screen is created.
				Utils.isShowPopUp(sharedPref,false);
				gotoHomePage();
				ContactFragment.setCancel(true);
				Utils.clearDataUser(sharedPref);
			}
		});
	}

	private void doGetMSISDN() {
		// The progress dialog is shown here, and every branch of both callbacks hides it again.
		LoginActivity.showProgressDialog(true, mContext.getResources().getString(R.string.loading), mContext);
		if (queue == null) queue = Volley.newRequestQueue(this);
		String url = UrlHelper.Authenticate;
		JsonObjectRequest jsobRequest = new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response != null) {
						// getString throws when errorCode is missing, which lands in the catch and
						// shows the connection failure message.
						String errorCode = response.getString("errorCode");
						if (errorCode.equals(Constants.OK)) {
							LoginActivity.showProgressDialog(false, "", mContext);
							String phoneNumber = response.getString("msisdn");
							// The formatted number is saved, but the raw msisdn is what gets
							// posted in the next step.
							Utils.savePhoneAuthen(sharedPref, Utils.formatPhoneNumber(phoneNumber));
							doAuthenticateMSISDN(phoneNumber);
						} else {
							LoginActivity.showProgressDialog(false, "", mContext);
							Utils.showMessage(mContext, getResources().getString(R.string.authenticate_fail_connect));
						}
					} else {
						LoginActivity.showProgressDialog(false, "", mContext);
						Utils.showMessage(mContext, getResources().getString(R.string.authenticate_fail_connect));
					}
				} catch (Exception e) {
					LoginActivity.showProgressDialog(false, "", mContext);
					Utils.showMessage(mContext, getResources().getString(R.string.authenticate_fail_connect));
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoginActivity.showProgressDialog(false, "", mContext);
				Utils.showMessage(mContext, getResources().getString(R.string.authenticate_fail_connect));
			}
		});
		queue.add(jsobRequest);
	}

	private void doAuthenticateMSISDN(final String phoneNumber) {
		if (queue == null) queue = Volley.newRequestQueue(this);
		LoginActivity.showProgressDialog(true, getResources().getString(R.string.please_wait), mContext);
		String url = UrlHelper.Authenticate;
		StringRequest jsobRequest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Hidden before parsing, so the dialog closes whatever the reply holds.
					LoginActivity.showProgressDialog(false, "", mContext);
					JSONObject res = new JSONObject(response);
					String errorCode = res.getString("errorCode");
					if (errorCode.equals(Constants.OK)) {
						// On success the reply is stored, the phone saved during the GET step is
						// cleared, and home opens unless back was pressed.
						Utils.saveData(sharedPref, res);
						Utils.clearPhoneAuthen(sharedPref);
						gotoHomePage();
					} else {
						Utils.showMessage(mContext, getResources().getString(R.string.error));
					}
				} catch (Exception e) {
					LoginActivity.showProgressDialog(false, "", mContext);
					Utils.showMessage(mContext, getResources().getString(R.string.error));
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoginActivity.showProgressDialog(false, "", mContext);
				Utils.showMessage(mContext, getResources().getString(R.string.error));
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_number", phoneNumber);
				return params;
			}
		};
		queue.add(jsobRequest);
	}

	private void initView() {
		mContext = this;
		// Both steps read and write this private preferences file, whose name comes from a string
		// resource.
		sharedPref = this.getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	private void gotoHomePage() {
		if (backPress) {
			return;
		}
		Intent mIntent = new Intent(mContext, HomeActivity.class);
		startActivity(mIntent);
		finish();
	}
}
