/*
 * The home screen: it holds a two-page ViewPager that stays in step with two action-bar tabs, plus
 * a menu popup for registering, unregistering, rating the app and opening the guide. At creation
 * it reads the saved popup flag and registration state from SharedPreferences, asks for the
 * contact and call permissions, and hides the system bars. A register or unregister action goes
 * from the menu popup to a confirm dialog, then to a Volley POST carrying the stored token. The
 * JSON reply updates the button text, isRegister, the saved flag and the listener. initActionBar
 * must run before the menu opens, because it inflates popupCustom and finds btnRegister.
 */
package com.jalrolix.mca.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.adapter.HomeAdapter;
import com.jalrolix.mca.delegate.OnActionMenuListener;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.utils.CustomDialogInfo;
import com.jalrolix.mca.utils.DialogSyncContact;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements ActionBar.TabListener {
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS = 10;
	private ImageView imgMenu;
	private ViewPager mViewPager;
	private HomeAdapter mAdapter;
	private ActionBar actionBar;
	private Context mContext;
	private PopupWindow popupWindow;
	/**
	 * Inflated once in initActionBar and reused as the content of each PopupWindow that
	 * showCustomPopUpBar builds; btnRegister lives inside it.
	 */
	View popupCustom;
	/**
	 * Created on the first show and then reused, so at most one progress dialog exists per
	 * activity.
	 */
	private ProgressDialog prDialog;
	/**
	 * Created by the first register or unregister request and shared by all later requests.
	 */
	private RequestQueue queue;
	private Button btnRegister;
	/**
	 * Mirrors the "is_registered" preference. It is false for "0" or a missing key and true for
	 * any other value, and it changes only after the server confirms.
	 */
	private boolean isRegister;
	private boolean isShowPopUp;
	private SharedPreferences sharedPref;
	/**
	 * Set from outside through setActionMenuListener and called after a successful register or
	 * unregister.
	 */
	private OnActionMenuListener onActionMenuListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		mContext = this;
		sharedPref = getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // A missing key defaults to true, so the register prompt can appear on first launch.
        isShowPopUp = sharedPref.getBoolean("is_show_popup", true);
        String is_register =  sharedPref.getString("is_registered", "0");
        if ("0".equals(is_register))  {
        	isRegister = false; 		 
        } else {
        	isRegister = true;
        }
        //check permission
        checkPermisson();
		
		mAdapter = new HomeAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pagerHome);		
	    mViewPager.setAdapter(mAdapter);
	    // Keeps two pages on each side alive; with only two tabs, both fragments stay in memory.
	    mViewPager.setOffscreenPageLimit(2);
	    mViewPager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {	
						// Swiping moves the tab highlight; onTabSelected does the reverse, and
						// together they keep both in step.
						getSupportActionBar().setSelectedNavigationItem(position);
					}
				});
		initActionBar();
		// The startup prompt shows only while the stored flag allows it and the user is not
		// registered; both remind choices in that prompt pass false to Utils.isShowPopUp.
		if (isShowPopUp && !isRegister) {
			showPopUpRegister();
		}
		mViewPager.setCurrentItem(0);
		//hide system bars
        hideSystemUI();
	}
	//hide system bars again when the window regains focus
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hide-navigation and fullscreen flags are cleared when the user interacts, so they
        // are set again each time the window regains focus.
        if (hasFocus) {
            hideSystemUI();
        }
    }
	/**
	 * kiem tra quyen truy cap
	 */
	private void checkPermisson() {
		// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all four
		// are granted; one denial gives -1 and starts the request.
		int permissionCheckGet = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				+ ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
				+ ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
				+ ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		if (permissionCheckGet != PackageManager.PERMISSION_GRANTED) {
			// True when the user has already denied one of these, so an indefinite Snackbar
			// explains first and the request is made only when OK is tapped.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
			Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.permisson_explain), Snackbar.LENGTH_INDEFINITE)
			.setAction("OK", new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCompat
					.requestPermissions(
							HomeActivity.this,
							new String[] {
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.WRITE_CONTACTS,
												Manifest.permission.READ_CALL_LOG,
												Manifest.permission.CALL_PHONE},
							REQUEST_PERMISSIONS);
					}
				}).show();

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS,
						Manifest.permission.READ_CALL_LOG,
						Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
			}
		}
	}

	//hide system bar
	private void hideSystemUI() {
		// The three LAYOUT flags lay content out behind the bars so it does not jump when they
		// show or hide; the last two flags actually hide the navigation and status bars.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS:
            {
                // An empty array means the request was interrupted. The indices follow the order
                // of the array passed to requestPermissions: contacts read, contacts write, call
                // log, call phone.
                if (grantResults.length > 0)
                {
                	int readContacts = grantResults[0];
                	int writeContacts = grantResults[1];
                	int getCallInfo = grantResults[2];
                	int callPhone = grantResults[3];
                }
            }
        }
    }
	
	/**
	 * Confirm step behind the menu's register button. Yes shows progress, then either sends the
	 * registration and closes the menu popup, or, when offline, hides progress, shows a toast and
	 * closes both windows. popupWindow is the one the menu just opened.
	 */
	private void showPopUpRegisterConfirm() {
		DialogSyncContact dialog = new DialogSyncContact(mContext){

			@Override
			public void setActionYes() {
				showProgressDialog(true, mContext.getResources().getString(R.string.loading));
		    	if (Utils.hasConnection(mContext)) {
		    		popupWindow.dismiss();
		        	registerMCA();
		        	dismiss();
		    	} else {
		    		showProgressDialog(false, "");
		    		new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_connection_retry));
		    		dismiss();
		    		popupWindow.dismiss();
		    	}				
			}

			@Override
			public void setActionNo() {
				popupWindow.dismiss();
				dismiss();
			}

			@Override
			public String setText() {
		    	// The fee comes from preferences, or an empty string if none is saved. It is
		    	// placed after " (", and cost_register supplies the rest of the sentence.
		    	String cost = sharedPref.getString("reg_fee", "");
				return mContext.getResources().getString(R.string.dialog_register_confirm) + " (" + cost + mContext.getResources().getString(R.string.cost_register);
			}
			
		};
		Window window = dialog.getWindow();
		// The animation style is set on the window attributes before show so the dialog opens with
		// it.
		window.getAttributes().windowAnimations = R.style.AnimationPopup;
		dialog.show();
	}
	/**
	 * Same flow as the register confirm, but Yes sends the unregistration.
	 */
	private void showPopUpUnRegisterConfirm() {
		DialogSyncContact dialog = new DialogSyncContact(mContext){

			@Override
			public void setActionYes() {
				showProgressDialog(true, mContext.getResources().getString(R.string.loading));
		    	if (Utils.hasConnection(mContext)) {
		    		popupWindow.dismiss();
		        	unRegisterMCA();
		        	dismiss();
		    	} else {
		    		showProgressDialog(false, "");
		    		new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_connection_retry));
		    		dismiss();
		    		popupWindow.dismiss();
		    	}				
			}

			@Override
			public void setActionNo() {
				dismiss();
				popupWindow.dismiss();
			}

			@Override
			public String setText() {
				return mContext.getResources().getString(R.string.dialog_unregister_confirm);
			}
			
		};
		Window window = dialog.getWindow();
		window.getAttributes().windowAnimations = R.style.AnimationPopup;
		dialog.show();
	}
	/**
	 * Startup prompt with three choices. Remind turns the prompt off and sets the remind count to
	 * 1 through Utils. Registry registers at once with no confirm step. No-remind turns the prompt
	 * off and sets the never-show flag.
	 */
	private void showPopUpRegister() {
		CustomDialogInfo dialog = new CustomDialogInfo(this){
			
			@Override
			public String setText() {
				return mContext.getResources().getString(R.string.register);
			}
			@Override
			public void setActionRemind() {
				Utils.isShowPopUp(sharedPref, false);
				Utils.setCountForRemindPopUp(sharedPref, 1);
				dismiss();				
			}
			@Override
			public void setActionRegistry() {
				// popupWindow is not touched here because it is created only when the menu opens,
				// which may not have happened yet.
				registerMCA();
				dismiss();
			}					
			@Override
			public void setActionNoRemind() {
				Utils.isShowPopUp(sharedPref, false);
				Utils.isNeverShowPopUp(sharedPref, true);
				dismiss();					
			}		
			
		};
		dialog.show();				
	}
	/**
	 * Show process dialog
	 */
	private void showProgressDialog(boolean isShow, String message) {
		// A null message keeps the earlier text. Cancelable is false so Back cannot close the
		// dialog while a request is in flight.
		if (isShow) {
			if (prDialog == null) {
				prDialog = new ProgressDialog(mContext);
			}
			if (message != null) {
				prDialog.setMessage(message);
			}
			prDialog.setCancelable(false);
			prDialog.show();
		} else {
			// Hiding before any dialog was created does nothing.
			if (prDialog != null)
				prDialog.dismiss();
		}
	}
	
	/**
	 * "Huy dang ky mca" request http
	 */
	private void unRegisterMCA() {
		 // Shows progress, then POSTs to UrlHelper.UnRegister. The reply goes to
		 // doAuthenUnRegister; a network or HTTP error hides progress and shows the service-error
		 // toast. Volley delivers both callbacks on the main thread, so they can touch views.
		 showProgressDialog(true, mContext.getResources().getString(R.string.loading));
    	 if (queue == null) queue = Volley.newRequestQueue(this);
    	 StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.UnRegister, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		        	showProgressDialog(false, "");
		        	doAuthenUnRegister(response);
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	showProgressDialog(false, "");
		        	new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_service));
		        }
		    }) {
		    	@Override
		        protected Map<String, String> getParams() { 
		            Map<String, String> params = new HashMap<String, String>();
		            // Volley calls getParams while building the body, so the token is read when
		            // the request is sent; a missing token is sent as an empty string.
		            params.put("token", sharedPref.getString("token", ""));
		            return params;
		        };
		    };
		    queue.add(sr);
	}
	
	/**
	 * "Dang ky mca" request http
	 */
	private void registerMCA() {
		 // Same request shape as unRegisterMCA but to UrlHelper.Register, with the reply going to
		 // doAuthenRegister.
		 showProgressDialog(true, mContext.getResources().getString(R.string.loading));
    	 if (queue == null) queue = Volley.newRequestQueue(this);
    	 StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.Register, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		        	showProgressDialog(false, "");
		        	doAuthenRegister(response);
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	showProgressDialog(false, "");
		        	new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_service));
		        }
		    }) {
		    	@Override
		        protected Map<String, String> getParams() { 
		            Map<String, String> params = new HashMap<String, String>();
		            params.put("token", sharedPref.getString("token", ""));
		            return params;
		        };
		    };
		    queue.add(sr);
	}
	
	/**
	 * Xu ly kq tra ve cua dang ky mca 
	 * @param response
	 */
	private void doAuthenRegister(String response) {
		// Expects JSON with string fields "message" and "errorCode". A missing field throws a
		// JSONException, which is caught below and shows the generic error, as an empty body does.
		try {
			// compareTo("") is non-zero for any non-empty string, so only an empty body skips
			// parsing.
			if (response.compareTo("") != 0) {
				JSONObject js =  new JSONObject(response);
				String message = js.getString("message");
				String errorCode = js.getString("errorCode");
				if (errorCode.equals(Constants.OK)) {
					new ToastUtil(mContext).show(message);
					btnRegister.setText(mContext.getResources().getString(R.string.menu_unregister));
					isRegister = true;
					Utils.isRegister(sharedPref, "1");
					// The listener is called last, after the button text, isRegister and the saved
					// flag already show the registered state.
					onActionMenuListener.doRegister();									
				} else {
					// Either unauthenticated code clears the stored user data and shows the
					// sign-in prompt; any other error code just shows the server message.
					if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
						Utils.clearDataUser(sharedPref);
						Utils.showPopUpAuthenticate(this);
					} else {
						new ToastUtil(mContext).show(message);
					}
				}				
			} else {
				new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			}
			
		} catch (Exception e) {
			new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			e.printStackTrace();
		}
	}
	
	/**
	 * Xu ly kq tra ve cua huy dang ky mca
	 * @param response
	 */
	private void doAuthenUnRegister(String response) {
		// Same parsing and error handling as doAuthenRegister, for the unregistration reply.
		try {
			if (response.compareTo("") != 0) {
				JSONObject js =  new JSONObject(response);
				String message = js.getString("message");
				String errorCode = js.getString("errorCode");
				if (errorCode.equals(Constants.OK)) {
					new ToastUtil(mContext).show(message);
					btnRegister.setText(mContext.getResources().getString(R.string.menu_register));
					// Here the listener runs before isRegister and the preference are set to false
					// and "0", so anything it reads from the preference still says "1".
					onActionMenuListener.doUnRegister();
					isRegister = false;
					Utils.isRegister(sharedPref, "0");
				} else {
					if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
						Utils.clearDataUser(sharedPref);		
						Utils.showPopUpAuthenticate(this);
					} else {
						new ToastUtil(mContext).show(message);
					}
				}
				
			} else {
				new ToastUtil(mContext).show("" + mContext.getResources().getString(R.string.error));
			}
		} catch (Exception e) {
			new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error));
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("InlinedApi")
	private void showCustomPopUpBar(){
		// ContactFragment's static flag picks the mode. When true, the button reads as login and
		// opens SplashActivity, then finishes this one. Otherwise isRegister picks the unregister
		// or register text.
		if(ContactFragment.isCancel()==true){
			btnRegister.setText(mContext.getResources().getString(R.string.menu_login));
		}
		else{
		if (isRegister)  {
			btnRegister.setText(mContext.getResources().getString(R.string.menu_unregister));
		} else {
			btnRegister.setText(mContext.getResources().getString(R.string.menu_register));
		}
		}
		Button btnRateApp = (Button)popupCustom.findViewById(R.id.btnRateApp);
		Button btnGuide = (Button)popupCustom.findViewById(R.id.btnGuide);
		int widthMca = getResources().getDimensionPixelSize(R.dimen.popup_custom_size);
		int marginTop = getResources().getDimensionPixelSize(R.dimen.margin_popup_width);
		int marginRight = getResources().getDimensionPixelSize(R.dimen.margin_popup_height);
		// A new PopupWindow is built each time the menu opens and stored in the field, so the
		// confirm dialogs close whichever is current.
		popupWindow = new PopupWindow(popupCustom,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
    	popupWindow.setTouchable(true);
    	popupWindow.setFocusable(true);
    	// A focusable popup with a background drawable and outside touch on closes on Back or on a
    	// tap outside it.
    	popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupCustom);
		popupWindow.setWidth(widthMca);
		// The x offset comes from margin_popup_width and the y offset from margin_popup_height.
		popupWindow.showAtLocation(popupCustom, Gravity.NO_GRAVITY, marginTop, marginRight);			
		popupWindow.showAsDropDown(imgMenu, 0, 0);	
		if(ContactFragment.isCancel()==true){
			btnRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentSplashActivity = new Intent(mContext, SplashActivity.class);
					startActivity(intentSplashActivity);
					finish();
					
				}
			});
		}
		else{
		// isRegister is read at click time, so the choice follows any change made after the popup
		// opened.
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRegister) {					
					showPopUpUnRegisterConfirm();										
				} else {			
					showPopUpRegisterConfirm();					
				}
			}
		});
		}
		
		btnRateApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store link opens only when Utils reports a connection; otherwise a toast
				// asks the user to retry.
				if (Utils.hasConnection(mContext)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(Constants.URL_RATE_APP));
					startActivity(i);
				} else {
					new ToastUtil(mContext).show(mContext.getResources().getString(R.string.no_connection_retry));
				}
				
			}
		});	
		btnGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {				
				gotoIntroductionPage();
			}
		});
	}
	
	@SuppressLint("InlinedApi")
	private void initActionBar() {
		actionBar = getSupportActionBar();
		View mCustomView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		popupCustom = getLayoutInflater().inflate(R.layout.popup_choice,null);
		// btnRegister is found once, here, in popupCustom, so every later popup uses this same
		// button and replaces its listener each time it opens.
		btnRegister = (Button)popupCustom.findViewById(R.id.btnRegister);
		imgMenu = (ImageView)mCustomView.findViewById(R.id.imgMenu);
		imgMenu.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showCustomPopUpBar();
		}
			});
		// createTab then adds tabs at positions 0 and 1 from home_tabs. onTabSelected maps these
		// positions straight to pager pages, so the tab order must match HomeAdapter's page order.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// remove all old tabs
		actionBar.removeAllTabs();
		// create new tabs
		createTab();
		getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// setDisplayOptions replaces the whole option mask, so after it only the custom-view and
		// show-home bits are on, whatever the calls above set.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setLogo(null);
	}
	
	/**
	 * Create tab
	 */
	private void createTab() {
		// create new tab 1st of ActionBar
		Tab tab = actionBar.newTab();
		//set tab title
		tab.setText(getResources().getStringArray(R.array.home_tabs)[0]);
		//set icon tab
		tab.setIcon(getResources().getDrawable(R.drawable.icon_tab_misscall_selected));
		//set listener for 1st tab
		tab.setTabListener(this);
		//add 1st tab to actionbar
		actionBar.addTab(tab);
		// create new tab 2nd of ActionBar
		tab = actionBar.newTab();
		//set tab title
		tab.setText(getResources().getStringArray(R.array.home_tabs)[1]);
		//set icon tab
		tab.setIcon(getResources().getDrawable(R.drawable.icon_tab_contact_selected));
		//set listener for 2nd tab
		tab.setTabListener(this);
		//add 2nd tab to actionbar
		actionBar.addTab(tab);
	}
	/**
	 * Both reply handlers call this listener on success, so it must be set before a register or
	 * unregister reply arrives.
	 */
	public void setActionMenuListener(OnActionMenuListener onActionMenuListener) {
		this.onActionMenuListener = onActionMenuListener;
	}
	
	/**
	 * Starts the introduction screen on top; this activity stays in the back stack.
	 */
	private void gotoIntroductionPage(){
		Intent i = new Intent(mContext, IntroduceActivity.class);
		startActivity(i);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction trans) {
		// setCurrentItem fires onPageSelected, which selects the same tab again. That lands in the
		// empty onTabReselected, so the sync does not loop.
		mViewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction trans) {	

	}

	/**
	 * Left empty, so reselecting a tab, including from the pager sync, has no effect.
	 */
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction trans) {

	}

	/**
	 * An ban phim ao
	 */
	public void hideKeyBoard() {
		// The keyboard is hidden through the focused view's window token; with no focused view the
		// method does nothing.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
