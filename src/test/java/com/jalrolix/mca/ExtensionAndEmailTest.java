/*
 * Drives the extension-number and email screens of MainActivity, through drawer positions 3 and 4,
 * against a McaServer and checks views and dialogs. signIn loads one registered user with two
 * extensions, logs in by calling the server's OTP and login endpoints over HTTP, saves the reply
 * as the app would and builds MainActivity. Server replies arrive asynchronously, so each step
 * waits with AppTestSupport.waitFor for the view state it expects; dialogs are read through
 * ShadowDialog, skipping progress dialogs.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.stub.McaServer;
import com.jalrolix.mca.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The extension numbers and the notify email, opened from the main screen's menu
 * after a sign-in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionAndEmailTest {
    /**
     * Phone of the only user in DATA.
     */
    private static final String PHONE = "0912345678";
    /**
     * One registered user, so the menu has seven items; Office starts with extStatus 1 and Home
     * with 0, which the first rows show as actived and inactived.
     */
    private static final String DATA = "{\"users\": [{\"phone\": \"" + PHONE + "\", \"registered\": true, \"extNumbers\": ["
            + "{\"name\": \"Office\", \"extNumber\": \"0243123456\", \"extStatus\": 1},"
            + "{\"name\": \"Home\", \"extNumber\": \"0283765432\", \"extStatus\": 0}]}]}";

    private McaServer server;
    /**
     * Session token from the direct login, used to call the server behind the app's back.
     */
    private String token;
    private MainActivity main;

    @Test
    public void extensionNumbersAreListedTurnedOnAndOffAndDeleted() throws Exception {
        signIn();
        // Position 3 is Extension numbers in the seven-item menu.
        main.onNavigationDrawerItemSelected(3);
        View view = fragmentView();
        ListView list = view.findViewById(R.id.lv_accessories_number);
        // The list fills only after the extSearch reply.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The server's description replaces the saved one.
        assertEquals("Missed calls to these extension numbers are alerted too; tap one to turn it on or off",
                text(view, R.id.tv_description));
        assertRow(list, 0, "0243123456", R.string.actived);
        assertRow(list, 1, "0283765432", R.string.inactived);
        // The row's second text shows the signed-in phone masked.
        assertEquals("091xxxxxx8", text(row(list, 0), R.id.contact_phonenumber));

        row(list, 1).findViewById(R.id.infoRowContainer).performClick();
        // confirm checks the dialog text and presses OK, which posts extONOFF; the row changes
        // only after the following reload.
        confirm("Ban co muon bat so phu 0283765432?");
        AppTestSupport.waitFor(() -> status(list, 1).equals(main.getString(R.string.actived)));
        row(list, 0).findViewById(R.id.infoRowContainer).performClick();
        confirm("Ban co muon tat so phu 0243123456?");
        AppTestSupport.waitFor(() -> status(list, 0).equals(main.getString(R.string.inactived)));

        // After the delete and its reload one row remains, and the former second row moves to 0,
        // still active.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        confirm("Ban co muon xoa so phu 0243123456?");
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertRow(list, 0, "0283765432", R.string.actived);

        // removed elsewhere meanwhile: the server's error message is shown
        call("extChange", "token=" + token + "&extNumber=0283765432");
        // The list still shows the number the server has just forgotten, so the extONOFF reply is
        // an error whose message goes to a dialog.
        row(list, 0).findViewById(R.id.infoRowContainer).performClick();
        confirm("Ban co muon tat so phu 0283765432?");
        AppTestSupport.waitFor(() -> "Unknown extension number 0283765432".equals(lastMessage()));
    }

    @Test
    public void emailIsAddedVerifiedAndRemoved() throws Exception {
        signIn();
        // The server is down before the screen opens, so the first load fails and the retry panel
        // shows.
        server.setDown(true);
        main.onNavigationDrawerItemSelected(4);
        View view = fragmentView();
        View error = view.findViewById(R.id.v_connect_server_err);
        AppTestSupport.waitFor(() -> {
            // idleFor advances the main looper's clock, so delayed tasks posted on it can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return error.getVisibility() == View.VISIBLE;
        });
        server.setDown(false);
        // The retry reloads with the server back up.
        view.findViewById(R.id.btn_retry).performClick();
        View add = view.findViewById(R.id.v_add_email);
        // With no email on file, the add panel shows once loading succeeds.
        AppTestSupport.waitFor(() -> add.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);

        EditText email = view.findViewById(R.id.edt_email);
        // The bad format is rejected without a server call, so the message is checked right after
        // the click without waiting.
        email.setText("lan@mail");
        view.findViewById(R.id.imv_add_email).performClick();
        assertEquals("Email sai định dạng", lastMessage());
        email.setText("lan@example.com");
        view.findViewById(R.id.imv_add_email).performClick();
        View verify = view.findViewById(R.id.v_verify);
        AppTestSupport.waitFor(() -> verify.getVisibility() == View.VISIBLE);
        // The code is sent and the verify panel replaces the add panel.
        assertEquals("Ma xac nhan da duoc gui toi lan@example.com", text(view, R.id.tv_verify_code_sended));
        assertEquals(View.GONE, add.getVisibility());

        EditText code = view.findViewById(R.id.edtVerify);
        // Appending "1" makes a wrong code.
        code.setText(server.lastEmailCode(PHONE) + "1");
        view.findViewById(R.id.ic_do_verify).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.invalid_verification_code).equals(lastMessage()));
        code.setText(server.lastEmailCode(PHONE));
        view.findViewById(R.id.ic_do_verify).performClick();
        AppTestSupport.waitFor(() -> verify.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.verify_success), lastMessage());
        RecyclerView emails = view.findViewById(R.id.rcv_mail);
        // The RecyclerView gets its child only after the reply is laid out.
        AppTestSupport.waitFor(() -> emails.getChildCount() == 1);
        assertEquals("lan@example.com", text(emails.getChildAt(0), R.id.tv_email));
        // The add panel stays hidden while an email is on file.
        assertEquals(View.GONE, add.getVisibility());

        emails.getChildAt(0).findViewById(R.id.imv_remove).performClick();
        confirm("Ban co muon xoa email lan@example.com?");
        // Removing the only email brings back the add panel.
        AppTestSupport.waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.getVisibility());
    }

    /** Signs in as the app's login does, then starts the main screen. */
    private void signIn() throws Exception {
        // Each test starts from fresh server data.
        server = AppTestSupport.setUp(DATA);
        call("user/getOtp", "phone_number=" + PHONE);
        JSONObject login = call("user/login", "phone_number=" + PHONE + "&otp=" + server.lastOtp(PHONE));
        token = login.getString("token");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_name), Context.MODE_PRIVATE);
        // Stores the login reply and phone as the app's login does, so MainActivity starts signed
        // in.
        Utils.saveData(prefs, login);
        Utils.savePhoneNumeber(prefs, PHONE);
        // setup runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View fragmentView() {
        // Idles first, so the fragment transaction from the menu selection has run before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private JSONObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // With output enabled the request is sent as a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading the list's children, so it
        // works without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(ListView list, int position) {
        return text(row(list, position), R.id.tv_status);
    }

    private void assertRow(ListView list, int position, String number, int status) {
        assertEquals(number, text(row(list, position), R.id.contact_name));
        assertEquals(main.getString(status), status(list, position));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The last dialog shown other than the progress dialog. */
    private static AlertDialog lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String lastMessage() {
        AlertDialog dialog = lastDialog();
        // Null before any dialog shows, which is why the waits compare with the constant on the
        // left.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void confirm(String message) {
        assertEquals(message, lastMessage());
        // The dialog must still be showing before OK is pressed.
        assertTrue(lastDialog().isShowing());
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
