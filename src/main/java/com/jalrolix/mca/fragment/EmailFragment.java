/*
 * Manages one email address attached to the signed-in account: it fetches the address from the
 * server, lets the user add or remove it, and submits a verification code when the address is not
 * yet active. Every server call is a Volley POST that carries the stored "token" preference, and
 * all calls share one queue. A successful add, remove or confirm ends in getDataFromServer, which
 * clears emailList and rebuilds it from the reply, so the screen follows the server's state rather
 * than local edits. updateListUi then chooses the panel: the add form when the list is empty, or
 * the verify panel when the first entry is not active.
 */
package com.jalrolix.mca.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalrolix.mca.adapter.EmailAdapter;
import com.jalrolix.mca.model.AccessoriesNumber;
import com.jalrolix.mca.model.Email;
import com.jalrolix.mca.utils.DialogListener;
import com.jalrolix.mca.utils.DialogUlti;
import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EmailFragment extends Fragment {

	private EmailAdapter emailAdapter;
	/**
	 * Shared by reference with emailAdapter, so changes here show only after a
	 * notifyDataSetChanged call; each refresh clears it and adds at most one parsed Email.
	 */
	private List<Email> emailList = new ArrayList<>();
	/**
	 * Created on the first request and then reused by all three request methods.
	 */
	private RequestQueue queue;
	private SharedPreferences sharedPref;
	private View mView;
	private RecyclerView rcv_mail;
	private ImageView imv_add_email;
	private EditText edt_email;
	private Button btn_retry;
	private View v_connect_server_err;
	private View v_list_email, v_verify;
	private EditText edtVerify;
	private ImageView ic_cancel_verify, ic_do_verify;
	private TextView tv_verify_code_wrong, tv_verify_code_sended;
	private View v_add_email;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initView looks views up inside mView, so it must run after this inflation.
		mView = inflater.inflate(R.layout.email_fragment, container, false);
		initView();
		rcv_mail.setLayoutManager(new LinearLayoutManager(getContext()));
		// Each request's getParams reads the token from here, so this must be assigned before the
		// first getDataFromServer call below.
		sharedPref = getContext().getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
		emailAdapter = new EmailAdapter(emailList, getContext(), new EmailAdapter.Listener() {
			@Override
			public void onRemoveClick(final int pos) {
				// pos is the index the adapter reports at click time; the address at that index is
				// formatted into the confirmation text.
				DialogUlti.showDialogYesNo(getActivity(), "", String.format(getString(R.string.confirm_remove_email), emailList.get(pos).email),
						getString(R.string.btn_ok),
						getString(R.string.btn_cancel), false, new DialogListener() {
							@Override
							public void onOkClick() {
								// Removal is only sent to the server; the entry leaves emailList
								// when the refresh that follows a successful reply rebuilds it.
								doRemoveEmail(pos);
								edt_email.setText("");
							}

							@Override
							public void onCancelClick() {

							}
						});
			}
		});
		rcv_mail.setAdapter(emailAdapter);
		// Looked up here rather than in initView, but still before getDataFromServer, whose
		// failure path makes this view visible.
		v_connect_server_err = mView.findViewById(R.id.v_connect_server_err);
		btn_retry = (Button) mView.findViewById(R.id.btn_retry);
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDataFromServer();
			}
		});
		setupListener();
		// Starts the first load; the progress dialog stays open until updateListUi or an error
		// path closes it.
		getDataFromServer();
		return mView;
	}

	private void initView() {
		v_list_email = mView.findViewById(R.id.v_list_email);
		v_verify = mView.findViewById(R.id.v_verify);
		rcv_mail = (RecyclerView) mView.findViewById(R.id.rcv_mail);
		edt_email = (EditText) mView.findViewById(R.id.edt_email);
		imv_add_email = (ImageView) mView.findViewById(R.id.imv_add_email);
		edtVerify = (EditText) mView.findViewById(R.id.edtVerify);
		ic_cancel_verify = (ImageView) mView.findViewById(R.id.ic_cancel_verify);
		ic_do_verify = (ImageView) mView.findViewById(R.id.ic_do_verify);
		tv_verify_code_wrong = (TextView) mView.findViewById(R.id.tv_verify_code_wrong);
		tv_verify_code_sended = (TextView) mView.findViewById(R.id.tv_verify_code_sended);
		v_add_email = mView.findViewById(R.id.v_add_email);
	}

	private void setupListener() {
		imv_add_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty field is ignored with no feedback.
				if (edt_email.getText().length() > 0) {
					if (isEmailValid(edt_email.getText().toString().trim())) {
						// Status 1 asks the server to add the address; doRemoveEmail sends the
						// same request with status 0.
						emailONOFF(edt_email.getText().toString().trim(), 1);
						// The keyboard is hidden 100 ms later through a Handler created on the UI
						// thread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.hideKeyBoard(getActivity());
							}
						}, 100);
					} else {
						// A malformed address only produces a dismissible dialog with no listener,
						// and the field keeps its text.
						DialogUlti.showDialogOk(getActivity(),"","Email sai định dạng","OK",true,null);
					}
				}
			}
		});

		ic_cancel_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the typed code only; the verify panel stays visible.
				edtVerify.setText("");
			}
		});

		ic_do_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty code is ignored; unlike the email, the code is sent untrimmed.
				if (!TextUtils.isEmpty(edtVerify.getText())) {
					emailConfirm(edtVerify.getText().toString());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Utils.hideKeyBoard(getActivity());
						}
					}, 100);
				}
			}
		});

	}

	public static boolean isEmailValid(String email) {
		String regExpn =
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";


		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		// matches() requires the whole string to fit the pattern, not just a substring.
		return matcher.matches();
	}

	private void doRemoveEmail(int pos) {
		// pos must still index emailList when OK is pressed, because the address is read only at
		// this point.
		emailONOFF(emailList.get(pos).email, 0);
	}

	/**
	 * Sends the address with status 1 to add or 0 to remove. An OK reply triggers a refresh, an
	 * unauthenticated reply clears the stored user and shows the login popup, and any other code
	 * shows the server's message. An empty body, malformed JSON or a network failure goes to
	 * onError.
	 */
	private void emailONOFF(final String email, final int status) {
		LoginActivity.showProgressDialog(true, "", getContext());
		StringRequest strReq;
		String url = UrlHelper.emailONOFF;
		try {
			if (queue == null) queue = Volley.newRequestQueue(getContext());
			strReq = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.d("abcxxx", "onResponse:emailONOFF " + response);
								// An empty body counts as a failure instead of reaching the JSON
								// parser.
								if (response.compareTo("") != 0) {
									JSONObject json = new JSONObject(response);
									String errorCode = json.getString("errorCode");
									if (errorCode.equals(Constants.OK)) {
										// The progress dialog is left open here because
										// getDataFromServer reopens it and its own handlers close
										// it.
										getDataFromServer();
									} else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
										LoginActivity.showProgressDialog(false, "", getContext());
										Utils.clearDataUser(sharedPref);
										Utils.showPopUpAuthenticate(getActivity());
									} else {
										LoginActivity.showProgressDialog(false, "", getContext());
										// If "message" is missing, getString throws, and the catch
										// below routes that to onError.
										String message = json.getString("message");
										DialogUlti.showDialogOk(getActivity(), "", message, "OK", true, new DialogListener() {
											@Override
											public void onOkClick() {

											}

											@Override
											public void onCancelClick() {

											}
										});
									}
								} else {
									onError();
								}
							} catch (Exception e) {
								e.printStackTrace();
								onError();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onError();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					// getParams is called when Volley builds the request body, so it sends
					// whatever token is stored at that moment.
					params.put("token", sharedPref.getString("token", ""));
					params.put("email", email);
					params.put("emailStatus", String.valueOf(status));
					return params;
				}
			};
			queue.add(strReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as emailONOFF, but both "errorCode" and "message" are read before branching, so a
	 * reply missing either goes to onError.
	 */
	private void emailConfirm(final String confirmCode) {
		LoginActivity.showProgressDialog(true, "", getContext());
		StringRequest strReq;
		String url = UrlHelper.emailConfirm;
		try {
			if (queue == null) queue = Volley.newRequestQueue(getContext());
			strReq = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (response.compareTo("") != 0) {
									JSONObject json = new JSONObject(response);
									String errorCode = json.getString("errorCode");
									String message = json.getString("message");
									// A result dialog is shown for every code, including the
									// unauthenticated ones, before the branch below runs.
									handleShowVerifyMsg(errorCode, message);
									if (errorCode.equals(Constants.OK)) {
										// Refreshing after success lets updateListUi hide the
										// verify panel once the server reports the entry as
										// active.
										getDataFromServer();
									} else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
										LoginActivity.showProgressDialog(false, "", getContext());
										Utils.clearDataUser(sharedPref);
										Utils.showPopUpAuthenticate(getActivity());
									} else {
										LoginActivity.showProgressDialog(false, "", getContext());
									}
								} else {
									onError();
								}
							} catch (Exception e) {
								e.printStackTrace();
								onError();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onError();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("token", sharedPref.getString("token", ""));
					params.put("confirmCode", confirmCode);
					return params;
				}
			};
			queue.add(strReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an invalid code and success to localized texts and any other code to the server's own
	 * message; all three dialogs use no-op listeners.
	 */
	private void handleShowVerifyMsg(String errCode, String message) {
		if (errCode.equals(Constants.INVALID_VERIFICATION_CODE)) {
			DialogUlti.showDialogOk(getActivity(),"",getString(R.string.invalid_verification_code),"OK",true,new DialogListener(){

				@Override
				public void onOkClick() {

				}

				@Override
				public void onCancelClick() {

				}
			});
		} else if (errCode.equals(Constants.OK)) {
			DialogUlti.showDialogOk(getActivity(),"",getString(R.string.verify_success),"OK",true,new DialogListener(){

				@Override
				public void onOkClick() {

				}

				@Override
				public void onCancelClick() {

				}
			});
		} else {
			DialogUlti.showDialogOk(getActivity(),"",message,"OK",true,new DialogListener(){

				@Override
				public void onOkClick() {

				}

				@Override
				public void onCancelClick() {

				}
			});
		}
	}

	private void getDataFromServer() {
		LoginActivity.showProgressDialog(true, "", getContext());
		StringRequest strReq;
		String url = UrlHelper.emailSearch;
		// Clearing and notifying before the request keeps a stale entry off screen while the
		// reload runs.
		emailList.clear();
		emailAdapter.notifyDataSetChanged();
		try {
			if (queue == null) queue = Volley.newRequestQueue(getContext());
			strReq = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A reply goes to handleGetDataResponse and a network failure to
							// onGetDataError, which shows the retry view.
							handleGetDataResponse(response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onGetDataError();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("token", sharedPref.getString("token", ""));
					return params;
				}
			};
			queue.add(strReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "data" holds one JSON object that Gson turns into a single Email; an empty value or the
	 * literal "null" adds nothing, so updateListUi shows the add form. Any other error code, an
	 * empty body or a parse exception goes to onGetDataError.
	 */
	private void handleGetDataResponse(String response) {
		try {
			if (response.compareTo("") != 0) {
				JSONObject json = new JSONObject(response);
				String errorCode = json.getString("errorCode");
				if (errorCode.equals(Constants.OK)) {
					String dataString = json.getString("data");
					if (!TextUtils.isEmpty(dataString) && !dataString.equalsIgnoreCase("null")) {
						emailList.add(new Gson().fromJson(dataString, Email.class));
					}
					updateListUi();
				} else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
					// This branch closes the dialog itself because updateListUi, which normally
					// closes it, is not reached.
					LoginActivity.showProgressDialog(false, "", getContext());
					Utils.clearDataUser(sharedPref);
					Utils.showPopUpAuthenticate(getActivity());
				}
				// "1": no email registered yet
				else if (errorCode.equals(Constants.NO_DATA)) {
					updateListUi();
				}
				else {
					onGetDataError();
				}

			} else {
				onGetDataError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onGetDataError();
		}
	}

	/**
	 * Always hides the error view and closes the progress dialog. With no entry it shows the add
	 * form and hides the verify panel. Otherwise it hides the add form and shows the verify panel
	 * only when the first entry's status differs from AccessoriesNumber.ACTIVE_STATUS.
	 */
	private void updateListUi() {
		v_connect_server_err.setVisibility(View.GONE);
		if (emailList.isEmpty()) {
			v_add_email.setVisibility(View.GONE);
			v_add_email.setVisibility(View.VISIBLE);
			v_verify.setVisibility(View.GONE);
			// The code field is cleared on every branch, so a new state never shows a leftover
			// code.
			edtVerify.setText("");
			emailAdapter.notifyDataSetChanged();
		} else {
			emailAdapter.notifyDataSetChanged();
			if(emailList.get(0).status == AccessoriesNumber.ACTIVE_STATUS){
				v_verify.setVisibility(View.GONE);
				edtVerify.setText("");
			}else {
				v_verify.setVisibility(View.VISIBLE);
				edtVerify.setText("");
				// The verify_code_sended format string receives the address the code was sent to.
				tv_verify_code_sended.setText(String.format(getString(R.string.verify_code_sended), emailList.get(0).email));
			}
			v_add_email.setVisibility(View.GONE);
		}
		LoginActivity.showProgressDialog(false, "", getContext());
	}

	private void onError() {
		// Callbacks can arrive after the fragment is detached, when getResources would throw, so
		// such replies are dropped.
		if (!isAdded()) return;
		Utils.showMessage(getContext(), getResources().getString(R.string.error_service));
		LoginActivity.showProgressDialog(false, "", getContext());
	}

	private void onGetDataError() {
		Handler handler = new Handler();
		// The retry view and the dialog close wait 1000 ms after the failure.
		handler.postDelayed(new Runnable() {
			public void run() {
				v_connect_server_err.setVisibility(View.VISIBLE);
				LoginActivity.showProgressDialog(false, "", getContext());
			}
		}, 1000);
	}

	/**
	 * Builds a list of two sample Email entries with fixed addresses.
	 */
	private Collection<? extends Email> fakeData() {
		List<Email> tmpList = new ArrayList<>();
		Email e = new Email("user.one@mail.example");
		tmpList.add(e);
		Email e1 = new Email("user.two@mail.example");
		tmpList.add(e1);
		return tmpList;
	}

}
