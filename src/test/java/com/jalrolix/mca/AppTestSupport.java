package com.jalrolix.mca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import com.jalrolix.mca.activity.IntroduceActivity;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.stub.DeviceContactsProvider;
import com.jalrolix.mca.stub.McaServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Sets up the device the way the app meets it (permissions, network, contacts) and the server
 * stand-in, which runs once per test JVM: the app reads the server's address once.
 */
public final class AppTestSupport {
    private static McaServer server;

    private AppTestSupport() {
    }

    /** A fresh device and server for one test; the server holds the users of dataJson. */
    public static McaServer setUp(String dataJson) throws Exception {
        if (server == null) {
            server = McaServer.start(0, null, null);
            System.setProperty("mca.server.url", server.baseUrl());
        }
        server.load(dataJson);
        server.setMsisdn(null);
        ContactFragment.setCancel(false);
        MainActivity.isAuthen = false;
        MainActivity.fromNotify = false;
        IntroduceActivity.setSkipIntro(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission.READ_CONTACTS, permission.WRITE_CONTACTS,
                permission.READ_CALL_LOG, permission.CALL_PHONE);
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        return server;
    }

    /** The one connected network: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        NetworkInfo active = null;
        for (int each : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = each == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, each, 0, on, on);
            shadowOf(cm).setNetworkInfo(each, info);
            if (on) {
                shadowOf(cm).addNetwork(ShadowNetwork.newInstance(each + 1), info);
                active = info;
            }
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /** Adds a contact to the device, as the contacts app would. */
    public static void addDeviceContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds (the app's server calls answer on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper while a progress dialog shows: a user can do nothing then. */
    public static void waitWhileBusy() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Starts the activity that the given one started last, through to resumed and no longer busy. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        waitWhileBusy();
        return activity;
    }

    /** Signs in on LoginActivity with the OTP the server sends; returns once the next screen was started. */
    public static void logIn(LoginActivity login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.editPhoneNumber)).setText(phone);
        login.findViewById(R.id.tv_send_otp).performClick();
        waitFor(() -> server.lastOtp(phone) != null);
        ((EditText) login.findViewById(R.id.editPassword)).setText(server.lastOtp(phone));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
