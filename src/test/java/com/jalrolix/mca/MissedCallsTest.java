/*
 * Robolectric tests of MissCallFragment, the first Home page, and of DetailContactActivity,
 * against a McaServer stub whose data() lists missed calls for PHONE. They cover naming calls from
 * device contacts, day headers, pull to refresh, opening a caller, guest mode, server errors and
 * calls stored through DatabaseHandler. The static helpers page, prefs, signIn, pull, row and
 * dayAgo are shared with McaMessagesTest.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mca.activity.DetailContactActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.fragment.McaNewFragment;
import com.jalrolix.mca.fragment.MissCallFragment;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.stub.McaServer;
import com.jalrolix.mca.utils.DatabaseHandler;
import com.jalrolix.mca.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Missed calls (Home page 0) and a caller's detail, on MainActivity started as after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallsTest {
    /**
     * PHONE is the user in data() and the number signIn authenticates. It also suffixes the
     * per-phone preference file.
     */
    static final String PHONE = "0912345678";

    @Test
    public void missedCallsAreStoredGroupedRefreshedAndOpened() throws Exception {
        long now = System.currentTimeMillis() - 5000;
        // Five calls: 0987654321 now and yesterday at 12:00, 0977000111 yesterday at 11:00,
        // +84977000111 three days back, and one twelve days back. Four rows show, so the last is
        // left out.
        String calls = call("0987654321", now) + "," + call("0987654321", dayAgo(1, 12)) + ","
                + call("0977000111", dayAgo(1, 11)) + "," + call("+84977000111", dayAgo(3, 9)) + ","
                + call("0966555444", dayAgo(12, 9));
        McaServer server = AppTestSupport.setUp(data(calls));
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        AppTestSupport.addDeviceContact("Nam", null); // a phone row with no number
        signIn(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, MissCallFragment.class).getView();
        ListView list = page.findViewById(R.id.listview);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        String unknown = main.getString(R.string.un_known);
        assertRows(list, "Lan", "Lan", unknown, unknown);
        // Headers mark today, yesterday (shared by two rows) and three days back.
        boolean[] headers = {true, true, false, true};
        for (int i = 0; i < 4; i++) {
            assertEquals(headers[i], row(list, i).findViewById(R.id.sectionTextView).getVisibility() == View.VISIBLE);
        }
        assertEquals(Utils.getDateDDMMYY(now), ((TextView) row(list, 0).findViewById(R.id.sectionTextView)).getText().toString());
        TextView number = row(list, 0).findViewById(R.id.contact_phonenumber);
        assertEquals("0987654321", number.getText().toString());
        // The left compound drawable marks the row as a missed call.
        assertEquals(R.drawable.ic_mca_misscall, shadowOf(number.getCompoundDrawables()[0]).getCreatedFromResId());

        // A new device contact names its calls.
        AppTestSupport.addDeviceContact("Minh", "+84977000111");
        // The new contact names both the 0977000111 row and the +84977000111 row.
        AppTestSupport.waitFor(() -> "Minh".equals(name(list, 3)));
        assertRows(list, "Lan", "Lan", "Minh", "Minh");

        // A call after the sync: pull to refresh adds it, and stored calls are not doubled.
        server.load(data(calls + "," + call("0933222111", System.currentTimeMillis())));
        signIn(server);
        pull(page);
        // Waits for the spinner to stop as well, so the count is final. The new unknown call heads
        // the list and the stored calls are not doubled.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && !((SwipeRefreshLayout) page.findViewById(R.id.pullToRefresh)).isRefreshing());
        assertRows(list, unknown, "Lan", "Lan", "Minh", "Minh");

        // Tapping a call opens that caller's calls.
        row(list, 1).findViewById(R.id.infoRowContainer).performClick();
        DetailContactActivity detail = AppTestSupport.next(main, DetailContactActivity.class);
        assertEquals("Lan", ((TextView) detail.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals("0987654321", ((TextView) detail.findViewById(R.id.tvContactPhone)).getText().toString());
        ListView detailCalls = detail.findViewById(R.id.lvContact);
        AppTestSupport.waitFor(() -> detailCalls.getAdapter().getCount() == 2);
        detail.findViewById(R.id.btn_call_back).performClick();
        Intent callBack = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, callBack.getAction());
        assertEquals("tel:0987654321", callBack.getDataString());
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());

        // A guest (no token) sees the stored calls, and no messages.
        ContactFragment.setCancel(true);
        // commit writes at once, before the guest MainActivity reads the token.
        prefs().edit().remove("token").commit();
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stored = page(guest, MissCallFragment.class).getView().findViewById(R.id.listview);
        AppTestSupport.waitFor(() -> stored.getAdapter().getCount() == 5);
        // Without a token, the messages page shows no_data_mca_msg in place of rows.
        assertEquals(guest.getString(R.string.no_data_mca_msg), ((TextView) page(guest, McaNewFragment.class)
                .getView().findViewById(R.id.tvLoading)).getText().toString());
    }

    @Test
    public void aServerErrorShowsItsMessage() throws Exception {
        McaServer server = AppTestSupport.setUp(data(call("0987654321", System.currentTimeMillis() - 5000)));
        signIn(server);
        // the last sync was stamped while the server's clock ran a day ahead
        prefs().edit().putLong("time_sync", System.currentTimeMillis() + 86400000L).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView empty = page(main, MissCallFragment.class).getView().findViewById(R.id.tvLoading);
        // With the sync stamp a day ahead, the page shows the server's error text itself and keeps
        // that view visible.
        AppTestSupport.waitFor(() -> "time_begin is after time_end".equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aStoredCallWhosePhotoIsGoneShowsTheDefaultAvatar() throws Exception {
        AppTestSupport.setUp(data(""));
        ContactFragment.setCancel(true);
        // The stored call's photo URI points at a contact the device does not have, so the row
        // falls back to ava_row_corner.
        ContactObject stored = new ContactObject("Lan", "0987654321", System.currentTimeMillis() - 5000);
        stored.setUriPhoto(Uri.parse("content://com.android.contacts/contacts/9/photo"));
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addContact(stored);
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = page(guest, MissCallFragment.class).getView().findViewById(R.id.listview);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        ImageView photo = row(list, 0).findViewById(R.id.contact_img);
        assertEquals(R.drawable.ava_row_corner, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedTimeAnswerShowsTheStoredCalls() throws Exception {
        McaServer server = AppTestSupport.setUp(data(call("0987654321", System.currentTimeMillis() - 5000)));
        signIn(server);
        for (int i = 0; i < 4; i++) { // a stored call, then: server down, a body not JSON, an error code
            server.setDown(i == 1);
            server.setPlainReply(i == 2 ? "<html>busy</html>" : i == 3 ? "{\"errorCode\":\"9\",\"message\":\"busy\"}" : null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = page(main, MissCallFragment.class).getView().findViewById(R.id.listview);
            AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
            // Lets this round's pending work finish before the next round changes the stub.
            AppTestSupport.waitWhileBusy();
        }
    }

    /** The Home page of the given type. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Looks only among the child fragments of the fragment in the container. The
        // AssertionError on a miss is what McaMessagesTest.count catches.
        for (Fragment each : main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The app's main preference file, where the token and caches are kept.
        return app.getSharedPreferences(app.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    /** Signs PHONE in by the mobile network and keeps the answer as the app's sign-in does. */
    static void signIn(McaServer server) throws Exception {
        server.setMsisdn(PHONE);
        // setDoOutput turns the request into a POST, and getOutputStream sends an empty body. The
        // "\\A" delimiter makes Scanner read the whole reply as one token.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "user/authenticate").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream(); InputStream in = connection.getInputStream()) {
            Utils.saveData(prefs(), new JSONObject(new Scanner(in).useDelimiter("\\A").next()));
            Utils.savePhoneNumeber(prefs(), PHONE);
        }
    }

    /** Pulls the page's SwipeRefreshLayout down. */
    static void pull(View page) throws Exception {
        // Calls the private listener directly in place of a drag gesture. If the support library
        // renames mListener, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.pullToRefresh))).onRefresh();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data, whether or
        // not the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.contact_name)).getText().toString();
    }

    private static void assertRows(ListView list, String... names) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], name(list, i));
        }
    }

    static long dayAgo(int days, int hour) {
        // Only the day, hour and minute change, so seconds and milliseconds stay as now. For
        // example, at 09:30:15, dayAgo(1, 12) gives yesterday at 12:00:15.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    private static String call(String phone, long time) {
        // Date and time go in separate fields, "yyyy/MM/dd" and "HH:mm:ss", in the default time
        // zone.
        return "{\"phone\":\"" + phone + "\",\"date\":\"" + new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(time)
                + "\",\"time\":\"" + new SimpleDateFormat("HH:mm:ss", Locale.US).format(time) + "\"}";
    }

    private static String data(String calls) {
        // One registered user, PHONE, whose missCalls array is spliced in as given, so an empty
        // string gives no calls.
        return "{\"users\":[{\"phone\":\"" + PHONE + "\",\"registered\":true,\"missCalls\":[" + calls + "]}]}";
    }
}
