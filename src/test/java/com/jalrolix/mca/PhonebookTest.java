/*
 * Robolectric tests that drive the phonebook screen against the seeded test server. signIn seeds
 * one user with the given server contacts, marks the guide as seen and starts the app on a mobile
 * network, so the network sign-in lands on the main screen. phonebook waits for the contact
 * fragment's view, rows renders the list adapter as one line per row, and assertRows polls until
 * those lines match. search, tick and text work the search box, the tick boxes and the labels. The
 * static server field is replaced by each signIn, so a test reads it only after signing in.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mca.activity.HomeActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.activity.SplashActivity;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.stub.McaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phonebook: device contacts merged with those stored on the server, searched,
 * ticked and synced.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {
    /**
     * The subscriber's number: it is both the user's phone in the seed data and the MSISDN the
     * network sign-in reports.
     */
    private static final String PHONE = "0912345678";
    /**
     * Set by signIn and used later in a test to change the server's replies or take it down.
     */
    private static McaServer server;

    /** Signs in by the mobile network from the app's start (guide already seen): the main screen. */
    private static MainActivity signIn(boolean registered, String serverContacts) throws Exception {
        // serverContacts is spliced into the JSON array as it is, so callers pass comma-separated
        // objects without brackets; an empty string gives the user no contacts.
        server = AppTestSupport.setUp("{\"users\":[{\"phone\":\"" + PHONE + "\",\"registered\":"
                + registered + ",\"contacts\":[" + serverContacts + "]}]}");
        // Writes the guide flag straight into the app's preference file before the splash starts,
        // so the splash skips the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("mca_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("is_show_guide", false).commit();
        // With a mobile connection and an MSISDN, the splash signs the subscriber in without an
        // OTP.
        server.setMsisdn(PHONE);
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Opens whatever the splash started only once it has started it, and expects that to be
        // MainActivity.
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return AppTestSupport.next(splash, MainActivity.class);
    }

    /**
     * Waits until a ContactFragment is attached and has inflated its view, then returns that view.
     */
    private static View phonebook(FragmentActivity activity) throws Exception {
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ContactFragment && f.getView() != null));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                return f.getView();
            }
        }
        // Reached only if no ContactFragment remains after the wait succeeded.
        return null;
    }

    /** The rows as shown: name, number, [x]/[ ] where a tick box shows, #section where one shows. */
    private static String rows(View phonebook) {
        // Each position gets a freshly built row from getView with no recycled view, so the text
        // reflects the adapter's state at the moment of the call.
        ListView list = phonebook.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The tick comes from the model's selection flag, but it is printed only when the
            // row's check box is visible; for example a device-only contact at the top of its
            // letter prints as "Zed 0900000001 [ ] #Z", and the next Z contact prints without the
            // section.
            ContactObject contact = (ContactObject) adapter.getItem(i);
            TextView section = row.findViewById(R.id.sectionTextView);
            rows.append(contact.getName()).append(' ').append(contact.getPhoneNumber())
                    .append(row.findViewById(R.id.contact_checkbox).getVisibility() != View.VISIBLE ? ""
                            : contact.isCurrentSelected() ? " [x]" : " [ ]")
                    .append(section.getVisibility() == View.VISIBLE ? " #" + section.getText() : "").append('\n');
        }
        return rows.toString();
    }

    /** Waits for the list to settle on the expected rows (the app loads it in the background). */
    private static void assertRows(View phonebook, String expected) throws Exception {
        // If waitFor gives up with an AssertionError, assertEquals runs once more so the failure
        // shows the expected rows next to the actual ones.
        try {
            AppTestSupport.waitFor(() -> rows(phonebook).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(phonebook));
        }
    }

    /**
     * Sets the search box's text; callers then use assertRows to wait for the filtered list.
     */
    private static void search(View phonebook, String text) {
        ((EditText) phonebook.findViewById(R.id.contact_layout_editxt_search)).setText(text);
    }

    /**
     * Clicks the check box on every row whose name matches exactly, so "Lan" does not tick "Lân",
     * and two rows with the same name are both clicked.
     */
    private static void tick(View phonebook, String name) {
        ListView list = phonebook.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ContactObject) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.contact_checkbox).performClick();
            }
        }
    }

    /**
     * Reads the text of a TextView in the phonebook by its id.
     */
    private static String text(View phonebook, int id) {
        return ((TextView) phonebook.findViewById(id)).getText().toString();
    }

    /**
     * Four contacts are on the server; the device holds six, three of which share a number with a
     * server contact.
     */
    @Test
    public void registeredPhonebookMergesSearchesTicksAndSyncs() throws Exception {
        MainActivity main = signIn(true, "{\"name\":\"Lan\",\"phone\":\"0987654321\"},"
                + "{\"name\":\"Minh\",\"phone\":\"0981234567\"},{\"name\":\"Hoa\",\"phone\":\"0911111111\"},"
                + "{\"name\":\"Lân\",\"phone\":\"0933333333\"}");
        // The spaces in this number still match the server's 0987654321, so Lan is listed once.
        AppTestSupport.addDeviceContact("Lan", "0987 654 321");          // same
        // +84981234567 matches the server's 0981234567, and the row takes the device's name "Minh
        // Anh".
        AppTestSupport.addDeviceContact("Minh Anh", "+84981234567");     // changed name
        // The number differs from the server's Hoa, so this contact becomes a separate row that is
        // not ticked.
        AppTestSupport.addDeviceContact("Hoa", "0919999999");            // changed number
        AppTestSupport.addDeviceContact("Nguyễn Văn Bình", "01234567890");
        AppTestSupport.addDeviceContact("Zed", "0900000001");
        AppTestSupport.addDeviceContact("Zoe", "0900000002");
        main.onNavigationDrawerItemSelected(2);
        View book = phonebook(main);
        // Ticked server contacts come first, sorted by name and without sections. Device-only
        // contacts follow, unticked, with a section shown only on the first row of each letter.
        // The device name "Nguyễn Văn Bình" is listed without diacritics and with the number
        // 0834567890.
        assertRows(book, "Hoa 0911111111 [x]\nLan 0987654321 [x]\nLân 0933333333 [x]\nMinh Anh 0981234567 [x]\n"
                + "Hoa 0919999999 [ ] #H\nNguyen Van Binh 0834567890 [ ] #N\nZed 0900000001 [ ] #Z\nZoe 0900000002 [ ]\n");
        // Four contacts are on the server, and the add button counts the ticked rows.
        assertEquals("4 " + main.getString(R.string.added_contact), text(book, R.id.txtAddedContact));
        assertEquals("Them (4)", text(book, R.id.btnAdd));

        // The search ignores case and diacritics in the name, so "LAN" finds both Lan and Lân.
        search(book, "LAN");
        assertRows(book, "Lan 0987654321 [x]\nLân 0933333333 [x]\n");
        // When every visible row is ticked, check-all unticks only the visible ones: the count
        // drops from 4 to 2, and a second click restores 4.
        book.findViewById(R.id.txtCheckAll).performClick();
        assertRows(book, "Lan 0987654321 [ ]\nLân 0933333333 [ ]\n");
        assertEquals("Them (2)", text(book, R.id.btnAdd));
        book.findViewById(R.id.txtCheckAll).performClick();
        assertRows(book, "Lan 0987654321 [x]\nLân 0933333333 [x]\n");
        assertEquals("Them (4)", text(book, R.id.btnAdd));
        // A query with a diacritic does not match the plain "Lan".
        search(book, "lân");
        assertRows(book, "Lân 0933333333 [x]\n");
        search(book, "van binh");
        assertRows(book, "Nguyen Van Binh 0834567890 [ ] #N\n");
        // The search also matches digits in the listed number.
        search(book, "0834");
        assertRows(book, "Nguyen Van Binh 0834567890 [ ] #N\n");
        // With no match, the list is empty and the no-data label is shown.
        search(book, "xyz");
        assertRows(book, "");
        assertTrue(book.findViewById(R.id.tvLoadingNoData).isShown());
        assertEquals(main.getString(R.string.no_data), text(book, R.id.tvLoadingNoData));

        // Only Zed and Zoe match. Check-all ticks both (4 + 2 = 6), a second click unticks them
        // (4), and a third ticks them again before Zed is unticked by hand (5).
        search(book, "z");
        book.findViewById(R.id.txtCheckAll).performClick();
        assertRows(book, "Zed 0900000001 [x] #Z\nZoe 0900000002 [x]\n");
        assertEquals("Them (6)", text(book, R.id.btnAdd));
        book.findViewById(R.id.txtCheckAll).performClick();
        assertEquals("Them (4)", text(book, R.id.btnAdd));
        book.findViewById(R.id.txtCheckAll).performClick();
        tick(book, "Zed");
        assertRows(book, "Zed 0900000001 [ ] #Z\nZoe 0900000002 [x]\n");
        assertEquals("Them (5)", text(book, R.id.btnAdd));
        // Clearing the search lists everything again; unticking Lân and ticking Binh leave the
        // count at 5.
        search(book, "");
        tick(book, "Lân");
        tick(book, "Nguyen Van Binh");
        assertEquals("Them (5)", text(book, R.id.btnAdd));

        // Lân removed, Minh renamed, Zoe and Binh added; Lân stays listed to be ticked back
        book.findViewById(R.id.btnAdd).performClick();
        // The add button asks for confirmation first, and the sync runs only on the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the sync, the ticked set is the new server list. Lân, no longer ticked, moves
        // among the unticked rows and now shows its own L section.
        assertRows(book, "Hoa 0911111111 [x]\nLan 0987654321 [x]\nMinh Anh 0981234567 [x]\n"
                + "Nguyen Van Binh 0834567890 [x]\nZoe 0900000002 [x]\n"
                + "Hoa 0919999999 [ ] #H\nLân 0933333333 [ ] #L\nZed 0900000001 [ ] #Z\n");
        assertEquals("5 " + main.getString(R.string.added_contact), text(book, R.id.txtAddedContact));
        assertEquals(main.getString(R.string.get_contact_success), ShadowToast.getTextOfLatestToast());

        // With the ticked set equal to the server list, the add button only shows a no-change
        // toast.
        book.findViewById(R.id.btnAdd).performClick();
        assertEquals(main.getString(R.string.no_change_update_contact), ShadowToast.getTextOfLatestToast());

        // Adding a device contact while the screen is open makes the list reload with An under its
        // own section; assertRows waits for it.
        AppTestSupport.addDeviceContact("An", "0944444444");
        assertRows(book, "Hoa 0911111111 [x]\nLan 0987654321 [x]\nMinh Anh 0981234567 [x]\n"
                + "Nguyen Van Binh 0834567890 [x]\nZoe 0900000002 [x]\n"
                + "An 0944444444 [ ] #A\nHoa 0919999999 [ ] #H\nZed 0900000001 [ ] #Z\n");
    }

    /**
     * Covers a server name that starts outside A–Z and a sync whose reply is not JSON.
     */
    @Test
    public void aNameOutsideAToZKeepsItsSectionAndAnUnreadableSyncAnswerChangesNothing() throws Exception {
        MainActivity main = signIn(true, "{\"name\":\"Lan\",\"phone\":\"0987654321\"},{\"name\":\"Ánh\",\"phone\":\"0933333333\"}");
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        AppTestSupport.addDeviceContact("Zed", "0900000001");
        main.onNavigationDrawerItemSelected(2);
        View book = phonebook(main);
        // Ánh is only on the server and sorts before Lan among the ticked rows.
        assertRows(book, "Ánh 0933333333 [x]\nLan 0987654321 [x]\nZed 0900000001 [ ] #Z\n");
        tick(book, "Ánh");
        book.findViewById(R.id.btnAdd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unticked and synced away, Ánh keeps its accented name and shows the section "#"; rows
        // prefixes the section with another "#".
        assertRows(book, "Lan 0987654321 [x]\nÁnh 0933333333 [ ] ##\nZed 0900000001 [ ] #Z\n");

        // a sync answer that is not JSON shows the error; a reload that fails then lists each contact once
        tick(book, "Zed");
        // Every reply becomes this non-JSON text, so the sync request fails and the error toast is
        // expected.
        server.setPlainReply("<html>busy</html>");
        book.findViewById(R.id.btnAdd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        server.setPlainReply(null);
        // Taking the server down makes the reload triggered by the new device contact fail.
        server.setDown(true);
        AppTestSupport.addDeviceContact("An", "0944444444");
        // After the failed reload only device contacts are listed, each once and each with its
        // section, with no tick boxes and without the server-only Ánh.
        assertRows(book, "An 0944444444 #A\nLan 0987654321 #L\nZed 0900000001 #Z\n");
    }

    @Test
    public void notRegisteredShowsDeviceContactsWithoutTickBoxes() throws Exception {
        // An unregistered user with no server contacts.
        signIn(false, "");
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        AppTestSupport.addDeviceContact("Bình", "+84987654322");
        // A contact with no number is left out of the expected list.
        AppTestSupport.addDeviceContact("Nam", null);                   // a phone row with no number
        // the older home, as ErrorAuthenActivity opens it: its second page is the phonebook
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View book = phonebook(home);
        // The device name Bình is listed as Binh, and +84987654322 as 0987654322.
        assertRows(book, "Binh 0987654322 #B\nLan 0987654321 #L\n");
        // For an unregistered user the placeholder and the add button are both hidden.
        assertTrue(!book.findViewById(R.id.rlPlaceHoder).isShown() && !book.findViewById(R.id.btnAdd).isShown());
    }

    /**
     * The server has three contacts and the device has only one of them.
     */
    @Test
    public void tickAllAndBackLeavesNothingToSyncWhenTheDeviceHasFewer() throws Exception {
        MainActivity main = signIn(true, "{\"name\":\"Lan\",\"phone\":\"0987654321\"},"
                + "{\"name\":\"Minh\",\"phone\":\"0981234567\"},{\"name\":\"Tuan\",\"phone\":\"0922222222\"}");
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        main.onNavigationDrawerItemSelected(2);
        View book = phonebook(main);
        // All three server contacts are listed and ticked, even though Minh and Tuan are not on
        // the device.
        assertRows(book, "Lan 0987654321 [x]\nMinh 0981234567 [x]\nTuan 0922222222 [x]\n");
        book.findViewById(R.id.txtCheckAll).performClick();
        assertRows(book, "Lan 0987654321 [ ]\nMinh 0981234567 [ ]\nTuan 0922222222 [ ]\n");
        assertEquals("Them (0)", text(book, R.id.btnAdd));
        book.findViewById(R.id.txtCheckAll).performClick();
        // Ticking all three again restores the server's set, so the add button finds nothing to
        // send.
        assertEquals("Them (3)", text(book, R.id.btnAdd));
        book.findViewById(R.id.btnAdd).performClick();
        assertEquals(main.getString(R.string.no_change_update_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionOffersRetry() throws Exception {
        MainActivity main = signIn(true, "{\"name\":\"Lan\",\"phone\":\"0987654321\"}");
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        // -1 is passed where a connection type is expected, before the phonebook opens.
        AppTestSupport.setNetwork(-1);
        main.onNavigationDrawerItemSelected(2);
        View book = phonebook(main);
        // The loading label asks for a retry, and both it and the retry button are visible.
        assertEquals(main.getString(R.string.no_connection_has_retry), text(book, R.id.tvLoading));
        assertTrue(book.findViewById(R.id.tvLoading).isShown() && book.findViewById(R.id.btnRetry).isShown());
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi back, the retry button loads the list.
        book.findViewById(R.id.btnRetry).performClick();
        assertRows(book, "Lan 0987654321 [x]\n");
    }
}
