/*
 * Robolectric tests of McaNewFragment, the second Home page, against a McaServer stub whose data()
 * lists messages for MissedCallsTest.PHONE. Each test signs in through MissedCallsTest.signIn and
 * then builds MainActivity directly, with no intent. They check which rows show and in what order,
 * the day headers, expanding a row, the cache and sync time kept in preferences, pull to refresh,
 * and rebuilding after rotation or detach. The page, row, pull, prefs and dayAgo helpers come from
 * MissedCallsTest.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.fragment.McaNewFragment;
import com.jalrolix.mca.stub.McaServer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The service's messages (Home page 1), on MainActivity started as after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class McaMessagesTest {

    @Test
    public void messagesAreFetchedCachedGroupedAndRefreshed() throws Exception {
        // m1 is five seconds old, m2 and m3 are yesterday at 12:00 and 10:00, and old is twelve
        // days back. Only three rows come out, so old is left off.
        String messages = message("m1", System.currentTimeMillis() - 5000) + "," + message("m2", MissedCallsTest.dayAgo(1, 12))
                + "," + message("m3", MissedCallsTest.dayAgo(1, 10)) + "," + message("old", MissedCallsTest.dayAgo(12, 9));
        McaServer server = AppTestSupport.setUp(data(messages));
        MissedCallsTest.signIn(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = MissedCallsTest.page(main, McaNewFragment.class).getView();
        ListView list = page.findViewById(R.id.listview);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertRows(list, "m1", "m2", "m3");
        // m1 opens today's section and m2 opens yesterday's; m3 shares that section, so it has no
        // header.
        boolean[] headers = {true, true, false};
        for (int i = 0; i < 3; i++) {
            assertEquals(headers[i], MissedCallsTest.row(list, i).findViewById(R.id.sectionTextView).getVisibility() == View.VISIBLE);
        }
        View row = MissedCallsTest.row(list, 0);
        TextView text = row.findViewById(R.id.contact_phonenumber);
        // A row starts collapsed at two lines, and a tap on infoRowContainer expands it to 100.
        assertEquals(2, text.getMaxLines());
        row.findViewById(R.id.infoRowContainer).performClick();
        assertEquals(100, text.getMaxLines());
        assertTrue(MissedCallsTest.prefs().getString("CACHE_MCA_MSG", "").contains("m3"));
        Context app = RuntimeEnvironment.getApplication();
        // The sync time lives in a per-phone file named preference_name plus "_" plus PHONE, not
        // in the main preferences where the cache is kept.
        long sync = app.getSharedPreferences(app.getString(R.string.preference_name) + "_" + MissedCallsTest.PHONE, 0)
                .getLong("time_sync_mca_msg", 0);
        assertTrue(sync > 0);

        // A message after the sync: pull to refresh shows the cached ones and adds it once.
        while (System.currentTimeMillis() < sync + 1100) {
            Thread.sleep(50);
        }
        server.load(data(messages + "," + message("m4", sync + 1000)));
        // Renews the stored sign-in answer from the reloaded data before the refresh.
        MissedCallsTest.signIn(server);
        MissedCallsTest.pull(page);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        // The newest message comes first, and the cached ones are not repeated: four rows, not
        // seven.
        assertRows(list, "m4", "m1", "m2", "m3");

        // The next start shows the cached messages at once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRows(MissedCallsTest.page(again, McaNewFragment.class).getView().findViewById(R.id.listview), "m4", "m1", "m2", "m3");
    }

    @Test
    public void morePagesThanOneATurnBeforeTheAnswerAndARemadePage() throws Exception {
        // m0 through m24 give 25 messages, each a minute older than the last, all within today's
        // span.
        StringBuilder messages = new StringBuilder(message("m0", System.currentTimeMillis() - 5000));
        for (int i = 1; i < 25; i++) {
            messages.append(',').append(message("m" + i, System.currentTimeMillis() - i * 60000L));
        }
        McaServer server = AppTestSupport.setUp(data(messages.toString()));
        MissedCallsTest.signIn(server);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the phone is turned before the server answers: the answer finds its page gone
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity before the answer arrives; the list must
        // still fill to 25 on the new page.
        MainActivity main = controller.configurationChange(turned).visible().get();
        AppTestSupport.waitFor(() -> count(main) == 25);

        // the pager drops the page's view and makes it again: the cached messages show once
        McaNewFragment page = MissedCallsTest.page(main, McaNewFragment.class);
        FragmentManager pages = page.getFragmentManager();
        // commitNow runs each step at once; detach drops the page's view and attach builds it
        // again. 25 rows, not 50, shows the cache is shown only once.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        assertEquals(25, count(main));
    }

    private static int count(MainActivity main) {
        try {
            return ((ListView) MissedCallsTest.page(main, McaNewFragment.class).getView().findViewById(R.id.listview)).getAdapter().getCount();
        } catch (AssertionError notYet) {
            return 0;
        }
    }

    private static void assertRows(ListView list, String... messages) {
        assertEquals(messages.length, list.getAdapter().getCount());
        for (int i = 0; i < messages.length; i++) {
            View row = MissedCallsTest.row(list, i);
            // The message text shows in the contact_phonenumber view, which is why that view is
            // compared.
            assertEquals(messages[i], ((TextView) row.findViewById(R.id.contact_phonenumber)).getText().toString());
        }
    }

    private static String message(String text, long time) {
        // Sends time as "yyyy-MM-dd HH:mm:ss" in the default time zone, with US digits.
        return "{\"message\":\"" + text + "\",\"time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time) + "\"}";
    }

    private static String data(String messages) {
        // One registered user, PHONE, whose messages array is spliced in as given; the caller
        // supplies the commas.
        return "{\"users\":[{\"phone\":\"" + MissedCallsTest.PHONE + "\",\"registered\":true,\"messages\":[" + messages + "]}]}";
    }
}
