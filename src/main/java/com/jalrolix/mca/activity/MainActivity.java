/*
 * Runs the main screen: a navigation drawer beside a content container, whose selections either
 * swap a fragment into the container or open dialogs and other activities. Registration state is
 * read from shared preferences in onCreate and decides which of two menu handlers interprets a
 * drawer position, since the two drawer lists order their items differently. Register and
 * unregister requests are POSTed with the stored token through a Volley queue created on first
 * use. A blocking progress dialog is shown and hidden around each request. A successful JSON reply
 * flips isRegister, rebuilds the drawer list, saves the flag and notifies the optional
 * OnActionMenuListener.
 */
package com.jalrolix.mca.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrolix.mca.delegate.OnActionMenuListener;
import com.jalrolix.mca.fragment.AccessoriesNumberFragment;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.fragment.EmailFragment;
import com.jalrolix.mca.fragment.HomeFragment;
import com.jalrolix.mca.utils.CustomDialogInfo;
import com.jalrolix.mca.utils.DialogListener;
import com.jalrolix.mca.utils.DialogUlti;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives drawer selections through NavigationDrawerCallbacks and routes them by the current
 * registration state.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set in onCreate to the inverse of ContactFragment.isCancel(); static, so it is shared across
     * instances rather than kept per activity.
     */
    public static boolean isAuthen;

    /**
     * One-shot flag: when true, the next Home selection builds HomeFragment with argument 1
     * instead of 0, then clears the flag.
     */
    public static boolean fromNotify = false ;
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

    /**
     * -1 means nothing is selected yet, so the first tap on any position, including 0, passes the
     * "position changed" check; tapping the recorded position again is ignored.
     */
    private int mCurrentSelectedPosition = -1;
    /**
     * Chooses between the registered and unregistered menu handlers and is updated after each
     * successful register or unregister reply.
     */
    private boolean isRegister;
    /**
     * Read once in onCreate, with a default of true, to decide whether the registration reminder
     * appears.
     */
    private boolean isShowPopUp;

    private TextView tv_title;
    private View v_logo;

    /**
     * Holds the token, the is_registered flag, the reminder flags and reg_fee that this activity
     * reads and writes.
     */
    private SharedPreferences sharedPref;
    /**
     * Created on first show and then reused, so nested show calls share one dialog and a single
     * dismiss hides it.
     */
    private ProgressDialog prDialog;
    /**
     * Created lazily by registerMCA or unRegisterMCA and then shared by both.
     */
    private RequestQueue queue;
    /**
     * Only one listener is kept, and it may be null; it is told about successful register or
     * unregister replies.
     */
    private OnActionMenuListener onActionMenuListener;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        tv_title = (TextView) findViewById(R.id.tv_title);
        v_logo = findViewById(R.id.v_logo);
		// The drawer is looked up with the framework fragment manager, while content fragments go
		// through the support manager in the menu handlers.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		sharedPref = this.getSharedPreferences(getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        // A missing key defaults to "0", so a fresh install counts as unregistered; any value
        // other than "0" counts as registered.
        if("0".equals(sharedPref.getString("is_registered", "0"))){
            isRegister = false;
        } else {
            isRegister = true;
        }
        isShowPopUp = sharedPref.getBoolean("is_show_popup", true);

        // The reminder appears only while the popup flag is still true and the user is
        // unregistered; the dialog's actions clear that flag.
        if(isShowPopUp && !isRegister){ // show pop for remind register
            showPopUpRegister();
        }
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // setup width menu
        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The drawer fills the screen minus 60dp. For example, on a 1080-pixel-wide display where
        // dpToPx(60) returns 180, the drawer is 900 pixels wide.
        final int currentMaxWidth = Utils.dpToPx(60);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mNavigationDrawerFragment.getView().getLayoutParams();
        params.width = screenWidth - currentMaxWidth;
        mNavigationDrawerFragment.getView().setLayoutParams(params);

        findViewById(R.id.imv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.openDrawer();
            }
        });
        // The drawer list depends on both the cancel flag and registration, and position numbers
        // in the handlers follow whichever list is built here.
        mNavigationDrawerFragment.setListItem(ContactFragment.isCancel(), isRegister);
        isAuthen = !ContactFragment.isCancel();

	}

    @Override
    protected void onStart() {
        super.onStart();
        // Closes the drawer each time the activity becomes visible again, for example after
        // returning from the introduction page or the rating link.
        if(mNavigationDrawerFragment != null){
            mNavigationDrawerFragment.closeDrawer();
        }
    }

    @Override
	public void onNavigationDrawerItemSelected(int position) {
        // The same position means different items in the two lists, so dispatch must use the
        // current value of isRegister.
        if(isRegister){
            onMenuSelectIfIsRegister(position);
        } else {
            onMenuSelectIfIsNotRegister(position);
        }
	}

    /**
     * Registered list positions: 0 home, 1 unregister or splash, 2 phonebook, 3 accessories, 4
     * email, 5 introduction, 6 rating. The token, or "" when none is stored, gates positions 3 and
     * 4.
     */
    private void onMenuSelectIfIsRegister(int position){
        if(mCurrentSelectedPosition != position) {
            String token = "";
            if (sharedPref != null) {
                token = sharedPref.getString("token", "");
            }

            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Home shows the logo and hides the text title; the other fragment cases do
                    // the reverse.
                    fragment = HomeFragment.newInstance(fromNotify ? 1 : 0);
                    fromNotify = false;
                    if(v_logo != null) {
                        v_logo.setVisibility(View.VISIBLE);
                    }
                    if(tv_title != null) {
                        tv_title.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // When ContactFragment.isCancel() is true, this item restarts at
                    // SplashActivity and finishes this activity; otherwise it asks for
                    // confirmation before unregistering.
                    if(ContactFragment.isCancel()){
                        startActivity(new Intent(this, SplashActivity.class));
                        finish();
                    } else {
                        if(isRegister){
                            showPopUpUnRegisterConfirm();
                        } else {
                            showPopUpRegisterConfirm();
                        }
                    }
                    break;
                case 2:
                    v_logo.setVisibility(View.GONE);
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(R.string.phonebook);
                    fragment = new ContactFragment();
                    break;
                case 3:
                    // Without a token, only an OK dialog asking for login appears, no fragment is
                    // built, and the position is not recorded.
                    if (TextUtils.isEmpty(token)) {
                        DialogUlti.showDialogOk(this, "", getString(R.string.requite_login), "OK", true, null);
                    } else {
                        v_logo.setVisibility(View.GONE);
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(R.string.number_accessories);
                        fragment = new AccessoriesNumberFragment();
                    }
                    break;
                case 4:
                    if (TextUtils.isEmpty(token)) {
                        DialogUlti.showDialogOk(this, "", getString(R.string.requite_login), "OK", true, null);
                    } else {
                        v_logo.setVisibility(View.GONE);
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(R.string.email);
                        fragment = new EmailFragment();
                    }
                    break;
                case 5:
                    gotoIntroductionPage();
                    break;
                case 6:
                    rateApp();
                    break;
            }
            // Items 1, 5 and 6 open dialogs or activities, so they are never recorded and can be
            // tapped repeatedly. Items 3 and 4 are recorded only with a token. For example,
            // tapping 3 while logged out leaves the old position, so tapping 3 again after login
            // is not ignored.
            if (position != 1 && position != 5 && position != 6) {

                if (position != 3 && position != 4) { // items that need no login
                    mCurrentSelectedPosition = position;
                } else if (!TextUtils.isEmpty(token)) {
                    mCurrentSelectedPosition = position;
                }
            }
            // The container is replaced only when a case built a fragment; dialog and activity
            // items leave the current content in place.
            if (fragment != null) {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.container, fragment);
                fragmentManager.commit();
            }
        }
    }

    /**
     * Unregistered list positions: 0 home, 1 register or splash, 2 introduction, 3 rating. This
     * handler never records a position, so Home rebuilds on every tap unless the value left from
     * registered mode matches.
     */
    private void onMenuSelectIfIsNotRegister(int position){
        if(mCurrentSelectedPosition != position) {
            if (sharedPref != null) {
                sharedPref.getString("token", "");
            }

            HomeFragment fragment = null;
            switch (position) {
                case 0:
                    // Same one-shot use of fromNotify as in the registered handler.
                    fragment = HomeFragment.newInstance(fromNotify?1:0);
                    fromNotify = false;
                    if(v_logo != null) {
                        v_logo.setVisibility(View.VISIBLE);
                    }
                    if(tv_title != null) {
                        tv_title.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if(ContactFragment.isCancel()){
                        startActivity(new Intent(this, SplashActivity.class));
                        finish();
                    } else {
                        if(isRegister){
                            showPopUpUnRegisterConfirm();
                        } else {
                            showPopUpRegisterConfirm();
                        }
                    }
                    break;
                case 2:
                    gotoIntroductionPage();
                    break;
                case 3:
                    rateApp();
                    break;
            }

            if (fragment != null) {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.container, fragment);
                fragmentManager.commit();
            }
        }
    }

    private void rateApp(){
        if(Utils.hasConnection(this)) {
            // Opens the rating URL with ACTION_VIEW only when a connection is available; otherwise
            // it shows a retry toast and starts nothing.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(Constants.URL_RATE_APP));
            startActivity(rateIntent);
        } else {
            ToastUtil toast = new ToastUtil(this);
            toast.show(getResources().getString(R.string.no_connection_retry));
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setActionMenuListener(OnActionMenuListener onActionMenuListener) {
        this.onActionMenuListener = onActionMenuListener;
    }

    public void restoreActionBar() {
		// Uses the framework action bar and restores the title captured from getTitle() in
		// onCreate.
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

    private void showPopUpUnRegisterConfirm(){
        // Cancel does nothing. OK shows the progress dialog before checking connectivity, so the
        // offline branch must hide it again.
        DialogUlti.showDialogYesNo(this, getString(R.string.dialog_title), getString(R.string.dialog_unregister_confirm),
                getString(R.string.dialog_ok), getString(R.string.dialog_cancel), true, new DialogListener() {

                    @Override
                    public void onOkClick() {
                        showProgressDialog(true, getResources().getString(R.string.loading));
                        if (Utils.hasConnection(MainActivity.this)){
                            unRegisterMCA();
                        } else {
                            showProgressDialog(false, "");
                            ToastUtil toast = new ToastUtil(MainActivity.this);
                            toast.show(getResources().getString(R.string.no_connection_retry));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    /**
     * POSTs the stored token as a form field to UrlHelper.UnRegister. Volley calls getParams when
     * it sends the request, so the token is read at that moment, and it runs the listeners on the
     * main thread, so they can touch views and dialogs.
     */
    private void unRegisterMCA(){
        showProgressDialog(true, getResources().getString(R.string.loading));
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlHelper.UnRegister, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgressDialog(false, "");
                doAuthenUnRegister(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the dialog is hidden and a generic service error is
                // shown; registration state is unchanged.
                showProgressDialog(false, "");
                ToastUtil toast = new ToastUtil(MainActivity.this);
                toast.show(getResources().getString(R.string.error_service));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPref.getString("token", ""));

                return params;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * An empty reply or a JSON parse failure, including a missing "message" or "errorCode" key,
     * ends in the generic error toast. A non-OK code shows the server message, and the two
     * unauthenticated codes clear the user data and prompt a new sign-in.
     */
    private void doAuthenUnRegister(String response){
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(response);
                String message = jsonObj.getString("message");
                String errorCode = jsonObj.getString("errorCode");
                if (errorCode.equals(Constants.OK)) { // MT ok
                    ToastUtil toast = new ToastUtil(MainActivity.this);
                    toast.show(message);
                    // The listener runs before isRegister is cleared, so it still sees the
                    // registered state here; doAuthenRegister uses the opposite order.
                    if(onActionMenuListener != null){
                        onActionMenuListener.doUnRegister();
                    }
                    isRegister = false;
                    mCurrentSelectedPosition = -1; // the shorter menu puts other items at these positions
                    mNavigationDrawerFragment.setListItem(ContactFragment.isCancel(), isRegister);
                    // Persisting "0" makes the next onCreate start unregistered, matching the
                    // in-memory state set above.
                    Utils.isRegister(sharedPref, "0");
                }  else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(this);
                } else {
                    ToastUtil toast = new ToastUtil(MainActivity.this);
                    toast.show(message);
                }
            } else {
                ToastUtil toast = new ToastUtil(MainActivity.this);
                toast.show("" + getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            ToastUtil toast = new ToastUtil(MainActivity.this);
            toast.show(getResources().getString(R.string.error));
            e.printStackTrace();
        }
    }

    private void showPopUpRegisterConfirm(){
        // A missing reg_fee yields an empty string, so the message then has nothing between the
        // opening parenthesis and the cost text.
        String regFee = sharedPref.getString("reg_fee", "");
        String message = getResources().getString(R.string.dialog_register_confirm) + " (" + regFee + getResources().getString(R.string.cost_register);
        DialogUlti.showDialogYesNo(this, getString(R.string.dialog_title), message,
                getString(R.string.dialog_ok), getString(R.string.dialog_cancel), true, new DialogListener() {

                    @Override
                    public void onOkClick() {
                        showProgressDialog(true, getResources().getString(R.string.loading));
                        if (Utils.hasConnection(MainActivity.this)){
                            registerMCA();
                        } else {
                            showProgressDialog(false, "");
                            ToastUtil toast = new ToastUtil(MainActivity.this);
                            toast.show(getResources().getString(R.string.no_connection_retry));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    private void showPopUpRegister(){
        // Three actions, each dismissing the dialog: remind later turns off the startup flag and
        // stores a count of 1, register starts the request directly, and never remind sets both
        // the off flag and the never-show flag.
        CustomDialogInfo dialog = new CustomDialogInfo(this) {
            @Override
            public String setText() {
                return getResources().getString(R.string.register);
            }

            @Override
            public void setActionRemind() {
                Utils.isShowPopUp(sharedPref, false);
                Utils.setCountForRemindPopUp(sharedPref, 1);
                this.dismiss();
            }

            @Override
            public void setActionRegistry() {
                // Unlike the confirm dialog, this path calls registerMCA without checking
                // connectivity first, so offline failures arrive through the Volley error
                // listener.
                registerMCA();
                this.dismiss();
            }

            @Override
            public void setActionNoRemind() {
                Utils.isShowPopUp(sharedPref, false);
                Utils.isNeverShowPopUp(sharedPref, true);
                this.dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Mirrors unRegisterMCA with UrlHelper.Register and the same token parameter, error handling
     * and shared queue.
     */
    private void registerMCA(){
        showProgressDialog(true, getResources().getString(R.string.loading));
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlHelper.Register, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgressDialog(false, "");
                doAuthenRegister(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                ToastUtil toast = new ToastUtil(MainActivity.this);
                toast.show(getResources().getString(R.string.error_service));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPref.getString("token", ""));

                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Parsing and error branches match doAuthenUnRegister. On success it sets isRegister and
     * rebuilds the drawer before notifying the listener, and it leaves mCurrentSelectedPosition
     * unchanged.
     */
    private void doAuthenRegister(String response){
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(response);
                String message = jsonObj.getString("message");
                String errorCode = jsonObj.getString("errorCode");
                if(errorCode.equals(Constants.OK)) { // MT ok
                    ToastUtil toast = new ToastUtil(MainActivity.this);
                    toast.show(message);
                    isRegister = true;
                    mNavigationDrawerFragment.setListItem(ContactFragment.isCancel(), isRegister);
                    // Persisting "1" keeps the next launch in registered mode.
                    Utils.isRegister(sharedPref, "1");
                    if(onActionMenuListener != null){
                        onActionMenuListener.doRegister();
                    }
                } else if (errorCode.equals(Constants.UNAUTHENTICATED) || errorCode.equals(Constants.UNAUTHENTICATED2)) {
                    Utils.clearDataUser(sharedPref);
                    Utils.showPopUpAuthenticate(this);
                } else {
                    ToastUtil toast = new ToastUtil(MainActivity.this);
                    toast.show(message);
                }
            } else {
                ToastUtil toast = new ToastUtil(MainActivity.this);
                toast.show(getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            ToastUtil toast = new ToastUtil(MainActivity.this);
            toast.show(getResources().getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Showing creates the dialog on first use, updates the message when it is non-null and makes
     * it non-cancelable; hiding is a no-op if the dialog was never created.
     */
    private void showProgressDialog(boolean is_show, String message) {
        if(is_show) {
            if(prDialog == null) {
                prDialog = new ProgressDialog(this);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else if(prDialog!=null) {
            prDialog.dismiss();
        }
    }

    private void gotoIntroductionPage() {
        // This activity stays on the back stack, so returning triggers onStart, which closes the
        // drawer.
        startActivity(new Intent(this, IntroduceActivity.class));
    }

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number goes into the arguments bundle, which the fragment framework
			// keeps when it recreates the fragment, unlike a constructor field.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Passing false lets the container attach the view itself; attaching here as well
			// would add it twice.
			View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
	}

}
