/*
 * Runs a phone-number login screen. Creation binds the views, attaches the listeners and asks for
 * contacts, call-log and phone-call permissions. The underlined link checks the number and POSTs
 * it to the OTP endpoint; on success it keeps the returned token and the number awaiting
 * authentication. The login button or the keyboard's Done key POSTs the number and the typed code.
 * On an OK errorCode the screen resets sync state if the number changed, saves the user data,
 * opens MainActivity and refreshes the push token. One static progress dialog and one lazily built
 * Volley queue serve both requests.
 */
package com.jalrolix.mca.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalrolix.mca.fcm.MyFirebaseInstanceIDService;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.utils.Logger;
import com.jalrolix.mca.utils.SecurePreferences;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	public String TAG = "LoginActivity";
	private Button btnLogin;
	private Button btnBoQua;
	/**
	 * Both input fields are static so the static getter and setter below can reach the password
	 * field. initControls rebinds them on every creation.
	 */
	private static EditText editPhoneNumber;
	private static EditText editPassword;
	private Context mContext;
	/**
	 * A single dialog shared by every caller of showProgressDialog, so at most one is tracked at a
	 * time.
	 */
	private static ProgressDialog prDialog;
	/**
	 * Created on the first request by doLogin or doSendKeyCode, then reused by both.
	 */
	private RequestQueue queue;
	private TextView tvGetOtp;
	private SharedPreferences sharedPref;
	private static final int REQUEST_PERMISSIONS = 10;
	/**
	 * Second store, written only with phone_sync when a login succeeds for a new number.
	 */
	private SecurePreferences preferences;

	private void checkPermisson() {

		int permisson1 = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS);
		int permisson2 = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CONTACTS);
		int permisson3 = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CALL_LOG);
		int permisson4 = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE);
		// PERMISSION_GRANTED is 0 and a denial is -1, so any denied permission among the four
		// makes the sum nonzero.
		if ((permisson1 + permisson2 + permisson3 + permisson4) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
			} else {
				Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.permisson_explain), Snackbar.LENGTH_INDEFINITE)
						.setAction("OK", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityCompat.requestPermissions(LoginActivity.this,
										new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
												Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
							}
						}).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSIONS:

				// Results follow the requested order: read contacts, write contacts, read call
				// log, call phone.
				if (grantResults.length > 0) {
					int permisson1 = grantResults[0];
					int permisson2 = grantResults[1];
					int permisson3 = grantResults[2];
					int permisson4 = grantResults[3];
				}
				break;

		}
	}
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Point size = new Point();
		setContentView(R.layout.activity_login);
		sharedPref = getSharedPreferences(getResources().getString(R.string.preference_name),
				Context.MODE_PRIVATE);
		preferences = new SecurePreferences(this, getResources().getString(R.string.login_share_private),
				"SECURE_PREFERENCES_KEY", true);
		mContext = this;
		// Must precede onClickControls, which attaches listeners to the fields that initControls
		// assigns.
		initControls();
		onClickControls();
		checkPermisson();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static EditText getEditPassword() {
		return editPassword;
	}

	public static void setEditPassword(EditText editPassword) {
		LoginActivity.editPassword = editPassword;
	}

	/**
	 * Views other than EditText get a touch listener that hides the keyboard. It returns false so
	 * the touch still reaches the view's own handling, and btnLogin's click still fires.
	 */
	public void setupUI(View view) {

		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(LoginActivity.this);
					return false;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending phone stored by processOTPResponse whenever this screen is
		// destroyed.
		Utils.clearPhoneAuthen(sharedPref);
	}

	private synchronized void initControls() {
		setupUI(findViewById(R.id.login_parent));
		editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editPhoneNumber.setTypeface(Typeface.DEFAULT);
		editPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		editPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTransformationMethod(new PasswordTransformationMethod());
		btnLogin = (Button) findViewById(R.id.btnLogin);
		setupUI(btnLogin);
		tvGetOtp = (TextView) findViewById(R.id.tv_send_otp);
		// Wraps the label's current text in u tags so Html.fromHtml renders it underlined.
		String htmlString="<u>" + tvGetOtp.getText() + "</u>";
		tvGetOtp.setText(Html.fromHtml(htmlString));
		btnBoQua = (Button) findViewById(R.id.btnBoQua);

	}

	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	private void onClickControls() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateLogin(getPhoneNumberFromEdt(),
						editPassword.getText().toString());
			}
		});
		btnBoQua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip path: turns off the popup flag, opens the home screen, marks
				// ContactFragment as cancelled and clears stored user data.
				Utils.isShowPopUp(sharedPref, false);
				gotoHomePage();
				ContactFragment.setCancel(true);
				Utils.clearDataUser(sharedPref);
			}
		});
		tvGetOtp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lay SMS OTP code
				String phoneNumber = getPhoneNumberFromEdt();
				// Three checks run in order: the number is not blank, it is in a valid format, and
				// a connection exists. Each failure shows its own toast, and only a number passing
				// all three is sent.
				if (phoneNumber != null && !"".equalsIgnoreCase(phoneNumber.trim())) {
					if (Utils.validatePhoneNumber(phoneNumber)) {
						if (Utils.hasConnection(mContext)) {
							doSendKeyCode(phoneNumber);
						} else {
							new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_connection));
						}

					} else {
						new ToastUtil(mContext).show(mContext.getResources().getString(R.string.phone_number_invalid));
					}
				} else {
					new ToastUtil(mContext).show(mContext.getResources().getString(R.string.not_enter_phone));
				}
			}
		});
		editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action submits. Returning true consumes it, while other actions
				// return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateLogin(getPhoneNumberFromEdt(),
							editPassword.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Trimmed, so a field holding only spaces yields an empty string.
	 */
	public String getPhoneNumberFromEdt() {
		return editPhoneNumber.getText().toString().trim();
	}

	private void validateLogin(String phone, String password) {
		// Only a blank number is rejected here. The password may be empty, and it is trimmed and
		// sent as is.
		if (phone == null || phone.trim().length() <= 0) {
			new ToastUtil(mContext).show(mContext.getResources().getString(R.string.login_message_fail));
		} else {
			if (Utils.hasConnection(mContext)) {
				doLogin(phone.trim(), password.trim());
			} else {
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_connection));
			}

		}
	}

	private void doLogin(final String phone, final String password) {
		// The dialog opens before the request is queued, and both the success and the error
		// listener dismiss it.
		showProgressDialog(true, getResources().getString(R.string.please_wait), mContext);
		if (queue == null) queue = Volley.newRequestQueue(this);
		StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.Login, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "onResponse:1 " + response);
				showProgressDialog(false, "", mContext);
				processAuthenResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());
				showProgressDialog(false, "", mContext);
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_service));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_number", phone);
				params.put("otp", password);
				Log.d(TAG, "getParams: " + phone);
				return params;
			}
		};
		queue.add(sr);
	}

	private void processAuthenResponse(String response) {
		Log.d(TAG, "processAuthenResponse: " + response);
		try {
			// An empty body shows the generic error. A non-JSON body, or one missing message or
			// errorCode, throws and lands in the catch, which shows the same error.
			if (response.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(response);
				String message = jsonObject.getString("message");
				if (jsonObject.getString("errorCode").equals(Constants.OK)) {
					SharedPreferences.Editor editor = sharedPref.edit();
					// Compares the stored phone_sync with the formatted current number. Its
					// default is an empty string, so the first login takes this branch. On a
					// change, time_sync and gcm_token are removed and the new number is written to
					// both stores. The commit is synchronous and happens before saveData runs.
					if (!sharedPref.getString("phone_sync", "").equals(Utils.formatPhoneNumber(getPhoneNumberFromEdt()))) {
						editor.remove("time_sync");
						editor.remove("gcm_token"); // the push token is yet to be sent for this phone
						preferences.put("phone_sync", Utils.formatPhoneNumber(getPhoneNumberFromEdt()));
						editor.putString("phone_sync", Utils.formatPhoneNumber(getPhoneNumberFromEdt()));
						editor.commit();
					}
					Utils.saveData(sharedPref, jsonObject);
					Utils.savePhoneNumeber(sharedPref, getPhoneNumberFromEdt());
					gotoHomePage();
					// Runs after gotoHomePage because finish() only schedules the close, so this
					// method keeps executing.
					MyFirebaseInstanceIDService.updatePushNotifyTokenIfNeed(this, sharedPref);
				} else {
					new ToastUtil(mContext).show(message);
				}
			} else {
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			}

		} catch (Exception e) {
			Logger.info();
			Log.d(TAG, "processAuthenResponse: " + e.getMessage());
			new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			e.printStackTrace();
		}
	}

	/**
	 * When isShown is true, any tracked dialog is dismissed and a new non-cancelable one is shown
	 * on the given context. An empty message falls back to a default text. When isShown is false,
	 * the tracked dialog is only dismissed. Any exception is swallowed after Logger.info().
	 */
	public static synchronized void showProgressDialog(boolean isShown, String message, Context context) {
		try {
			if (isShown) {
				if (prDialog != null) prDialog.dismiss();
				if (TextUtils.isEmpty(message)) message = "loadding...";
				prDialog = new ProgressDialog(context);
				if (message != null) prDialog.setMessage(message);
				prDialog.setCancelable(false);
				prDialog.show();
			} else {
				if (prDialog != null) prDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.info();
		}
	}

	private void gotoHomePage() {
		// finish() comes first, but the new activity still starts because finishing takes effect
		// only after this call returns.
		finish();
		startActivity(new Intent(mContext, MainActivity.class));
	}

	private void doSendKeyCode(final String numberPhone) {
		showProgressDialog(true, getResources().getString(R.string.please_wait), mContext);
		if (queue == null) queue = Volley.newRequestQueue(this);
		StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.SendOTP, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showProgressDialog(false, "", mContext);
				Log.d(TAG, "onResponse: " + response);
				processOTPResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());
				showProgressDialog(false, "", mContext);
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_service));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_number", numberPhone);
				return params;
			}
		};
		queue.add(sr);
	}

	private void processOTPResponse(String response) {
		try {
			if (response.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(response);
				String message = jsonObject.getString("message");
				// On OK, the returned token is kept through a static setter and the entered number
				// is saved as pending authentication. The server's message is toasted whether or
				// not the code is OK.
				if (jsonObject.getString("errorCode").equals(Constants.OK)) {
					Utils.setSMS_Phone_number(jsonObject.getString("token"));
					Utils.savePhoneAuthen(sharedPref, getPhoneNumberFromEdt());
				}
				new ToastUtil(mContext).show(message);
			} else {
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			}
		} catch (Exception e) {
			new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			e.printStackTrace();
		}
	}
}
