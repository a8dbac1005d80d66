/*
 * Runs the push path in one test. It seeds a registered user with one message dated a minute ago
 * and marks the guide as seen, then starts the token service while signed out. After a login it
 * waits for the gcm_token preference and compares the server's stored token with
 * FirebaseInstanceId's. Two messages are then delivered to the messaging service. The first
 * notification's tap intent is replayed through the splash, once as a fresh start that needs a
 * login and once with the app's task already open. A second subscriber then logs in on the same
 * phone, and the server's register count goes from 1 to 2.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.activity.SplashActivity;
import com.jalrolix.mca.fcm.MyFirebaseInstanceIDService;
import com.jalrolix.mca.fcm.MyFirebaseMessagingService;
import com.jalrolix.mca.fragment.McaNewFragment;
import com.jalrolix.mca.stub.McaServer;
import com.jalrolix.mca.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push token reaches the server at login, once for each subscriber who signs in on the
 * phone; a push message becomes a notification whose tap opens the service's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The first subscriber; login signs this number in.
     */
    private static final String PHONE = "0912345678";
    /**
     * A second subscriber on the same phone, whose log-in must register the token again.
     */
    private static final String SECOND_PHONE = "0978556633";
    /**
     * Assigned at the start of the test by seeding the server.
     */
    private McaServer server;

    @Test
    public void pushTokenIsSentOnceAndANotificationOpensTheMessages() throws Exception {
        // One minute in the past, formatted with kk (hours 1–24); substring(0, 10) keeps the
        // "yyyy-MM-dd" part for the message's date field.
        String now = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        server = AppTestSupport.setUp("{\"users\":[{\"phone\":\"" + PHONE + "\",\"registered\":true,\"messages\":[{\"date\":\""
                + now.substring(0, 10) + "\",\"message\":\"You missed 1 call\",\"time\":\"" + now + "\"}]}]}");
        Context app = RuntimeEnvironment.getApplication();
        Utils.isShowGuild(app.getSharedPreferences(app.getString(R.string.preference_name), Context.MODE_PRIVATE), false);
        // Run before anyone is signed in; the register count of 1 checked later shows that this
        // run sent nothing.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1); // signed out: not sent
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        login(AppTestSupport.next(splash, LoginActivity.class));
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_name), Context.MODE_PRIVATE);
        // The token preference is written only after the server accepts the token, so waiting on
        // it orders the comparison that follows.
        AppTestSupport.waitFor(() -> prefs.contains("gcm_token")); // saved once the server took it
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushToken(PHONE));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // One message with a title and body, and one with only a "message" value.
        deliver(new Intent().putExtra("title", "MCA").putExtra("body", "You missed 1 call"));
        deliver(new Intent().putExtra("message", "Data only"));
        assertNotNull(manager.getNotificationChannel(MyFirebaseMessagingService.CHANNEL_ID));
        // Both messages produced a notification on the service's channel.
        assertEquals(2, notifications.getAllNotifications().size());
        Notification shown = null;
        for (Notification each : notifications.getAllNotifications()) {
            // The data-only message gets the app's name as its title; the other notification is
            // kept as the one to tap.
            if ("Data only".equals(each.extras.getString(Notification.EXTRA_TEXT))) {
                assertEquals(app.getString(R.string.app_name), each.extras.getString(Notification.EXTRA_TITLE));
            } else {
                shown = each;
            }
        }
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID, shown.getChannelId());
        assertEquals("MCA", shown.extras.getString(Notification.EXTRA_TITLE));

        // The intent saved in the notification's PendingIntent is what a tap would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Launched as a fresh start, the tap still goes through the login screen.
        SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        MainActivity main = login(AppTestSupport.next(opened, LoginActivity.class));
        ViewPager pager = main.findViewById(R.id.pagerHomeMain);
        // After login the main pager opens on page 1, where the messages fragment is expected.
        assertEquals(1, pager.getCurrentItem());
        ListView messages = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof McaNewFragment).findFirst().get().getView().findViewById(R.id.listview);
        // Waits until the seeded message is loaded into that fragment's list.
        AppTestSupport.waitFor(() -> messages.getCount() > 0);
        // Logging the same phone in again did not register the token a second time.
        assertEquals(1, server.gcmRegisterCount());

        ActivityController<SplashActivity> running = Robolectric.buildActivity(SplashActivity.class, tap);
        // When the splash is not the task root, it goes to MainActivity with no login screen.
        shadowOf(running.get()).setIsTaskRoot(false); // the app's task is open: straight to the messages
        main = AppTestSupport.next(running.setup().get(), MainActivity.class);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pagerHomeMain)).getCurrentItem());

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get(); // another subscriber, same phone
        AppTestSupport.logIn(second, SECOND_PHONE);
        // Waits until the server holds the current token for the second phone.
        AppTestSupport.waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushToken(SECOND_PHONE)));
        assertEquals(2, server.gcmRegisterCount());
    }

    /**
     * Starts the messaging service with the intent as if a push message had arrived.
     */
    private void deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * Logs in as PHONE through the OTP flow and opens the MainActivity that follows.
     */
    private MainActivity login(LoginActivity login) throws Exception {
        AppTestSupport.logIn(login, PHONE);
        return AppTestSupport.next(login, MainActivity.class);
    }
}
