/*
 * Decides where the app goes at launch. On a fresh launch at the root of the task it shows a
 * fullscreen splash, sets up crash reporting and the notification channel, and then either opens
 * the introduction screen or checks the contacts and call permissions. Once permissions are
 * granted, or the introduction returns as skipped, getSaveInfo counts the connected networks and
 * picks one of three routes: offline to MainActivity, a lone mobile connection to the POST
 * authentication request, or otherwise LoginActivity. The authentication callback saves the
 * response and moves on, falls back to manual login on an error code, or opens ErrorAuthenActivity
 * on a network failure. When started on top of an existing task it skips all of this and forwards
 * at once: to MainActivity if MainActivity.isAuthen is set, otherwise to LoginActivity with
 * MainActivity.fromNotify set.
 */
package com.jalrolix.mca.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.jalrolix.mca.R;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.UrlHelper;
import com.jalrolix.mca.fcm.MyFirebaseMessagingService;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.utils.SecurePreferences;
import com.jalrolix.mca.utils.ToastUtil;
import com.jalrolix.mca.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private ProgressBar prgBar;
    private SecurePreferences preferences;
    private SharedPreferences sharedPref;
    private RequestQueue queue;
    private Context mContext;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSIONS = 10;

    /**
     * Set to true by isConnectingToInternet for connected networks of the matching type;
     * getSaveInfo reads the mobile flag to choose the authentication route.
     */
    private boolean isMobileConnected = false;
    private boolean isWifiConnected = false;
    /**
     * Set when the back key is pressed; gotoHomePage then does nothing, so a late authentication
     * response cannot open MainActivity after the user has left.
     */
    private boolean backPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a launch at the root of the task runs the splash flow; otherwise the activity sits
        // on an existing task and just forwards.
        if (isTaskRoot()) {
            Fabric.with(this, new Crashlytics());
            MyFirebaseMessagingService.createNotificationChannel(this);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.splash_screen);

            initView();

            // The guide flag defaults to true, so the first launch goes to the introduction, whose
            // result comes back through onActivityResult. Later launches go on only if all
            // permissions are already granted; otherwise the permission result callback continues
            // the flow.
            if (sharedPref.getBoolean("is_show_guide", true)) {
                gotoIntroductionPage();
            } else if (checkPermisson()) {
                getSaveInfo();
            }
        } else {
            if (MainActivity.isAuthen) {
                gotoHomePage();
            } else {
                if (!isTaskRoot()) {
                    MainActivity.fromNotify = true;
                }
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            // Closes this activity and every activity below it in the task, so the forwarded
            // screen replaces the stack.
            finishAffinity();
        }

        // Runs in both branches above: a non-empty "from" extra or FROM_NOTIFY=true marks the
        // launch as coming from a notification.
        if (getIntent().getExtras() != null) {
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("from", ""))) {
                MainActivity.fromNotify = true;
            }

            if (getIntent().getBooleanExtra("FROM_NOTIFY", false)) {
                MainActivity.fromNotify = true;
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns true only when all three permissions are already granted; otherwise it starts a
     * request and returns false, and the flow resumes in onRequestPermissionsResult.
     */
    private boolean checkPermisson() {
        // Summing the three results works because PERMISSION_GRANTED is 0 and PERMISSION_DENIED is
        // -1, so the sum is 0 only when every permission is granted; one denial gives -1.
        int resultCheckPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                + ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS)
                + ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        if (resultCheckPermission != PackageManager.PERMISSION_GRANTED) {
            // If the system says an explanation is due for any of the three, the request waits
            // until the user taps OK on an indefinite Snackbar.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CONTACTS)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                Snackbar.make(findViewById(android.R.id.content),
                        getResources().getString(R.string.permisson_explain),
                        Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // Same summing rule as checkPermisson: three grants add up to 0. Any denial makes
                // the sum negative, and checkPermisson runs again, which asks for the permissions
                // again.
                if (grantResults.length > 0 && (grantResults[0] + grantResults[1] + grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    getSaveInfo();
                } else {
                    checkPermisson();
                }
            }
        }

    }

    /**
     * Tints the progress bar and opens both preference stores; it must run before anything that
     * reads sharedPref, preferences or mContext.
     */
    private void initView() {
        prgBar = findViewById(R.id.pgLoading);
        prgBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.bg_button_blue), PorterDuff.Mode.SRC_IN);
        sharedPref = getSharedPreferences(
                getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        preferences = new SecurePreferences(this,
                getResources().getString(R.string.login_share_private), "PLACEHOLDER_SECRET_KEY", true);
        mContext = this;

        // The reminder counter defaults to 100. A stored value of 0 or less is raised by one and
        // false is passed, so a stored 0 becomes 1 and the next launch passes true. Nothing is
        // done when is_never_show_popup is set.
        int countForRemindPopUp = sharedPref.getInt("count_remind", 100);
        if (!sharedPref.getBoolean("is_never_show_popup", false)) {
            if (countForRemindPopUp >= 1) {
                Utils.isShowPopUp(sharedPref, true);
            } else {
                Utils.setCountForRemindPopUp(sharedPref, countForRemindPopUp + 1);
                Utils.isShowPopUp(sharedPref, false);
            }
        }
    }

    /**
     * Routes by the network count. With 0, it calls the Utils reset helpers and goes offline to
     * MainActivity. With exactly one network that is mobile, it tries MSISDN authentication.
     * Anything else goes to manual login: Wi-Fi alone, or Wi-Fi plus mobile (count 2).
     */
    private void getSaveInfo() {
        try {
            int connectionValue = isConnectingToInternet();

            if (connectionValue == 0) {
                new ToastUtil(mContext).show(mContext.getResources().getString(R.string.error_connection));
                ContactFragment.setCancel(true);
                Utils.resetRegister(sharedPref);
                Utils.resetToken(sharedPref);
                Utils.isShowPopUp(sharedPref, false);
                gotoHomePage();
            } else if ((connectionValue == 1) && isMobileConnected) {
                ContactFragment.setCancel(false);
                doAuthenticateMSISDN();
            } else {
                ContactFragment.setCancel(false);
                processLogin();
            }
        } catch (Exception e) {
            doManualLogin();
            throw new RuntimeException(e);
        }
    }

    private void processLogin() {
        doManualLogin();
    }

    /**
     * Counts networks in CONNECTED state and, as a side effect, sets the mobile or Wi-Fi flag for
     * the types it finds. It returns 0 when the ConnectivityManager or its network list is null.
     */
    public int isConnectingToInternet() {
        int sum = 0;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        sum++;
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            isMobileConnected = true;
                        } else if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            isWifiConnected = true;
                        }
                    }
                }
            }
        }
        return sum;
    }

    private void doAuthenticateMSISDN() {
        // A new Volley queue is created on each call and kept in the field.
        queue = Volley.newRequestQueue(this);

        //Loading URL
        String url = UrlHelper.Authenticate;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws if errorCode is missing; the catch below then shows the
                    // error message and falls back to manual login.
                    String strErrCode = jsonResponse.getString("errorCode");

                    if (strErrCode.equals(Constants.OK)) {
                        Utils.saveData(sharedPref, jsonResponse);

                        // The guide flag is checked again after a successful authentication, so
                        // the introduction can still come before the home screen.
                        if (sharedPref.getBoolean("is_show_guide", true)) {
                            gotoIntroductionPage();
                        } else {
                            gotoHomePage();
                        }
                    } else {
                        Utils.showMessage(mContext, getResources().getString(R.string.error));
                        processLogin();
                    }
                } catch (Exception e) {
                    Utils.showMessage(mContext, getResources().getString(R.string.error));
                    processLogin();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure leaves the splash for ErrorAuthenActivity rather
                // than the login screen.
                changeErrorActivity();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        queue.add(stringRequest);

    }

    private void gotoIntroductionPage() {
        Intent intent = new Intent(mContext, IntroduceActivity.class);
        // Started for a result so that onActivityResult can continue the launch flow.
        startActivityForResult(intent, Constants.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Continues only when the introduction returns RESULT_CODE_OK and reports that it was
        // skipped; any other result leaves the splash as it is.
        if (requestCode == Constants.REQUEST_CODE && resultCode == Constants.RESULT_CODE_OK) {
            if (IntroduceActivity.isSkipIntro()) {
                getSaveInfo();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPress = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoHomePage() {
        if (backPress) {
            return;
        }

        // finish runs before the start. CLEAR_TOP with NEW_TASK opens MainActivity without a way
        // back to the splash, and fromNotify is set when the splash is not the task root.
        finish();

        Intent intent = new Intent(this, MainActivity.class);
        if (!isTaskRoot()) {
            MainActivity.fromNotify = true;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same finish-then-start pattern as gotoHomePage, but with no back-press check, so login opens
     * even after back was pressed.
     */
    private void doManualLogin() {
        finish();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts the error screen before finishing and adds no clear-top or new-task flags.
     */
    private void changeErrorActivity() {
        Intent intent = new Intent(mContext, ErrorAuthenActivity.class);
        mContext.startActivity(intent);
        finish();
    }
}
