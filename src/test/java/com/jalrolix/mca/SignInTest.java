/*
 * Tests the app's start and sign-in paths against a server seeded before each test with DATA: a
 * fee of 2000 and one registered user. launch writes the guide flag and starts the splash as the
 * launcher would, and nextScreen and open wait until an activity has actually been started. The
 * tests cover the guide's pager dots, routing by network (no connection leads to guest mode, a
 * mobile MSISDN to the main screen, and other cases to login or the error screen), OTP checks, the
 * preferences saved at login, guest mode clearing the token, retrying after a failed network
 * sign-in, and an expired session.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrolix.mca.activity.ErrorAuthenActivity;
import com.jalrolix.mca.activity.HomeActivity;
import com.jalrolix.mca.activity.IntroduceActivity;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.activity.SplashActivity;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.stub.McaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in from the app's start: the guide, the network's sign-in, OTP log-in, guest mode and
 * an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "0912345678";
    /**
     * The fee is expected back as the reg_fee preference after login.
     */
    private static final String DATA = "{\"fee\":\"2000\",\"users\":[{\"phone\":\"" + PHONE + "\",\"registered\":true}]}";
    private McaServer server;

    @Before
    public void setUp() throws Exception {
        // Seeds a fresh copy of DATA before each test.
        server = AppTestSupport.setUp(DATA);
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    private static SplashActivity launch(boolean guideSeen) {
        // The stored flag means "show the guide", so it is the inverse of guideSeen; commit writes
        // it before the splash reads it.
        prefs().edit().putBoolean("is_show_guide", !guideSeen).commit();
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Waits for the screen that the activity starts next, and names its class. */
    private static String nextScreen(Activity from) throws InterruptedException {
        // getNextStartedActivity consumes the intent after peek confirms one exists, so calling
        // this twice on the same activity does not return the same screen twice.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the drawable resource that the dot's ImageView was created from, which shows which
     * dot is highlighted.
     */
    private static int dot(Activity guide, int id) {
        return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the activity to start the next screen, and opens it. */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppTestSupport.next(from, type);
    }

    private static void clickAndIdle(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so toasts and finish() take effect
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void requestOtp(LoginActivity login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.editPhoneNumber)).setText(phone);
        clickAndIdle(login, R.id.tv_send_otp);
        // Waits for the exact toast naming the phone, which shows the OTP request got through.
        AppTestSupport.waitFor(() -> ("The OTP was sent by SMS to " + phone).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstRunShowsTheGuideThenWifiGoesToLoginAndALaterRunSkipsTheGuide() throws Exception {
        SplashActivity splash = launch(false);
        IntroduceActivity guide = AppTestSupport.next(splash, IntroduceActivity.class);
        ViewPager pager = guide.findViewById(R.id.pagerIntroduce);
        // On page 0 the first dot is white; on each page the current dot is white and dot 1 goes
        // back to plain.
        assertEquals(R.drawable.ic_circle_white, dot(guide, R.id.imvDot1));
        pager.setCurrentItem(1);
        assertEquals(R.drawable.ic_circle, dot(guide, R.id.imvDot1));
        assertEquals(R.drawable.ic_circle_white, dot(guide, R.id.imvDot2));
        // Skip is hidden on page 1 and only shown on the last page (2).
        assertFalse(guide.findViewById(R.id.btnSkipFirst).isShown());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.ic_circle_white, dot(guide, R.id.imvDot3));
        assertTrue(guide.findViewById(R.id.btnSkipFirst).isShown());
        clickAndIdle(guide, R.id.btnSkipFirst);
        assertTrue(guide.isFinishing());
        assertEquals(200, shadowOf(guide).getResultCode());
        // The guide's result of 200 is handed back to the splash by hand, and the splash then
        // opens login.
        shadowOf(splash).receiveResult(guide.getIntent(), 200, shadowOf(guide).getResultIntent());
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
        assertFalse(prefs().getBoolean("is_show_guide", true));

        // Built without the launcher intent; the saved flag alone sends this start straight to
        // login.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(later));
    }

    @Test
    public void startGoesByTheNetwork() throws Exception {
        // -1 is passed where a connection type is expected, before the splash starts.
        AppTestSupport.setNetwork(-1);
        SplashActivity offline = launch(true);
        // With no connection the splash enters guest mode: the cancel flag is set and the main
        // screen opens anyway.
        assertTrue(ContactFragment.isCancel());
        assertFalse(AppTestSupport.next(offline, MainActivity.class).isFinishing());

        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        server.setMsisdn(PHONE);
        // A mobile connection with a known MSISDN signs in directly, saving the token and a
        // registered flag of "1".
        assertEquals(MainActivity.class.getName(), nextScreen(launch(true)));
        assertFalse(ContactFragment.isCancel());
        assertEquals("1", prefs().getString("is_registered", ""));
        assertFalse(prefs().getString("token", "").isEmpty());

        // With no MSISDN the network sign-in fails, and the app shows the error toast and opens
        // login.
        server.setMsisdn(null);
        assertEquals(LoginActivity.class.getName(), nextScreen(launch(true)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        server.setPlainReply("<html>busy</html>"); // a reply that is not JSON: the same message and the login page
        assertEquals(LoginActivity.class.getName(), nextScreen(launch(true)));
        server.setPlainReply(null);

        // With the server unreachable on mobile, the splash opens the error screen instead.
        server.setDown(true);
        assertEquals(ErrorAuthenActivity.class.getName(), nextScreen(launch(true)));
    }

    @Test
    public void otpRequestChecksThePhoneAndTheConnection() throws Exception {
        LoginActivity login = open(launch(true), LoginActivity.class);
        // An empty phone gives not_enter_phone; a number containing a letter gives
        // phone_number_invalid.
        clickAndIdle(login, R.id.tv_send_otp);
        assertEquals(login.getString(R.string.not_enter_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editPhoneNumber)).setText("09123x5678");
        clickAndIdle(login, R.id.tv_send_otp);
        assertEquals(login.getString(R.string.phone_number_invalid), ShadowToast.getTextOfLatestToast());
        // -1 is passed where a connection type is expected, so the request stops at no_connection.
        AppTestSupport.setNetwork(-1);
        ((EditText) login.findViewById(R.id.editPhoneNumber)).setText(PHONE);
        clickAndIdle(login, R.id.tv_send_otp);
        assertEquals(login.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        requestOtp(login, PHONE);
        assertNotNull(server.lastOtp(PHONE));
        // Once the server answers with non-JSON text, a new OTP request shows the generic error.
        server.setPlainReply("<html>busy</html>");
        clickAndIdle(login, R.id.tv_send_otp);
        AppTestSupport.waitFor(() -> login.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginWithTheOtpSavesTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivity login = open(launch(true), LoginActivity.class);
        requestOtp(login, PHONE);
        ((EditText) login.findViewById(R.id.editPassword)).setText("x" + server.lastOtp(PHONE));
        clickAndIdle(login, R.id.btnLogin);
        AppTestSupport.waitFor(() -> "Wrong or expired OTP".equals(ShadowToast.getTextOfLatestToast()));
        server.setPlainReply("<html>busy</html>");
        clickAndIdle(login, R.id.btnLogin);
        AppTestSupport.waitFor(() -> login.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        server.setPlainReply(null);

        ((EditText) login.findViewById(R.id.editPassword)).setText(server.lastOtp(PHONE));
        // The right code logs in; a registered push token shows the login finished its follow-up
        // calls.
        clickAndIdle(login, R.id.btnLogin);
        AppTestSupport.waitFor(() -> server.pushToken(PHONE) != null);
        SharedPreferences prefs = prefs();
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("2000", prefs.getString("reg_fee", ""));
        assertEquals("1", prefs.getString("is_registered", ""));
        assertEquals(PHONE, prefs.getString("phone_number", ""));
        // The phone number is also saved under phone_sync.
        assertEquals(PHONE, prefs.getString("phone_sync", "")); // the next log-in keeps time_sync when it matches
        AppTestSupport.next(login, MainActivity.class);
        assertTrue(MainActivity.isAuthen);
    }

    @Test
    public void skipAndCancelGoOnAsGuest() throws Exception {
        // Seeds a token and a registered flag so the test can check that guest mode removes the
        // token.
        prefs().edit().putString("token", "old").putString("is_registered", "1").commit();
        LoginActivity login = open(launch(true), LoginActivity.class);
        // Skip enters guest mode: the cancel flag is set, the main screen opens, and the token is
        // removed.
        clickAndIdle(login, R.id.btnBoQua);
        assertTrue(ContactFragment.isCancel());
        assertFalse(AppTestSupport.next(login, MainActivity.class).isFinishing());
        assertFalse(prefs().contains("token"));

        // Clears the static flag left by the first half, so the second half's check is not
        // satisfied by leftover state.
        ContactFragment.setCancel(false);
        prefs().edit().putString("token", "old").commit();
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        server.setDown(true);
        ErrorAuthenActivity error = open(launch(true), ErrorAuthenActivity.class);
        // Cancel on the error screen also enters guest mode, but through HomeActivity.
        clickAndIdle(error, R.id.btnCancel);
        assertFalse(AppTestSupport.next(error, HomeActivity.class).isFinishing());
        assertTrue(ContactFragment.isCancel());
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void retryAfterAFailedNetworkSignInSignsInTheSubscriber() throws Exception {
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The server is down only for the splash, so the error screen opens; retries then reach
        // it.
        server.setDown(true);
        ErrorAuthenActivity error = open(launch(true), ErrorAuthenActivity.class);
        server.setDown(false);
        // With no MSISDN set, a retry shows authenticate_fail_connect and the screen stays.
        clickAndIdle(error, R.id.btnRetry);
        String failed = error.getString(R.string.authenticate_fail_connect);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The MSISDN is given in 84 form: "84" + "912345678" = "84912345678".
        server.setMsisdn("84" + PHONE.substring(1));
        // Only POST replies become non-JSON text, so the sign-in call fails with the generic
        // error.
        server.setPlainReply("POST", "<html>busy</html>"); // the sign-in's reply is not JSON: its message, retry stays
        clickAndIdle(error, R.id.btnRetry);
        AppTestSupport.waitFor(() -> error.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // Every GET now answers an empty object, so the subscriber lookup fails with
        // authenticate_fail_connect.
        server.setPlainReply("GET", "{}"); // the subscriber's reply lacks its fields
        clickAndIdle(error, R.id.btnRetry);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        server.setPlainReply(null);
        // With normal replies, the retry signs the subscriber in and opens HomeActivity with a
        // token saved.
        clickAndIdle(error, R.id.btnRetry);
        assertFalse(open(error, HomeActivity.class).isFinishing());
        assertFalse(prefs().getString("token", "").isEmpty());
        assertEquals("1", prefs().getString("is_registered", ""));
    }

    @Test
    public void anExpiredSessionClearsTheUserAndLeadsBackToLogin() throws Exception {
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        server.setMsisdn(PHONE);
        SplashActivity splash = launch(true);
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Reseeding after the splash has signed in discards the token it just received, so the
        // main screen's first call is rejected.
        server.load(DATA); // the server forgets the token it just gave
        MainActivity main = AppTestSupport.next(splash, MainActivity.class);
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // By the time the dialog shows, the token has already been removed from the preferences.
        assertFalse(prefs().contains("token"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends the user back to login.
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
    }
}
