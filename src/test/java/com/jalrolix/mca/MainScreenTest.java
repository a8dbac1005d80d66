/*
 * Robolectric tests that sign in against a McaServer stub and then drive MainActivity and
 * HomeActivity: the drawer menu, the two Home pages, register and unregister, the register
 * reminder, and guide and rate. Each test reaches its screen through signIn or main. These build a
 * LoginActivity over a server made from DATA and follow it to the MainActivity it starts. The
 * field server keeps the latest such stub, so a test can take it down or give it a plain reply.
 * Drawer positions index the list that menu returns, and that list changes with the user. The same
 * position therefore opens different items for a registered user, an unregistered one or a guest.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mca.activity.HomeActivity;
import com.jalrolix.mca.activity.IntroduceActivity;
import com.jalrolix.mca.activity.LoginActivity;
import com.jalrolix.mca.activity.MainActivity;
import com.jalrolix.mca.activity.SplashActivity;
import com.jalrolix.mca.fragment.AccessoriesNumberFragment;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.fragment.EmailFragment;
import com.jalrolix.mca.fragment.HomeFragment;
import com.jalrolix.mca.fragment.McaNewFragment;
import com.jalrolix.mca.fragment.MissCallFragment;
import com.jalrolix.mca.stub.McaServer;
import com.jalrolix.mca.utils.CustomDialogInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen after a sign-in: its drawer menu, Home, register / unregister, guide and rate,
 * and the older tabbed HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * DATA holds two users, REGISTERED with registered true and NOT_REGISTERED with false. Its fee
     * of 1000 shows up in the register confirmation that a later test checks for "(1000".
     */
    private static final String REGISTERED = "0912345678";
    private static final String NOT_REGISTERED = "0901112233";
    private static final String DATA = "{\"fee\": \"1000\", \"users\": [{\"phone\": \"" + REGISTERED
            + "\", \"registered\": true}, {\"phone\": \"" + NOT_REGISTERED + "\", \"registered\": false}]}";

    /**
     * Replaced on each signIn, so setDown and setPlainReply reach only the stub behind the latest
     * sign-in.
     */
    private McaServer server;

    /** Signs in on LoginActivity by OTP; returns it once it has started MainActivity. */
    private LoginActivity signIn(String phone) throws Exception {
        // A new stub for every sign-in, so each screen starts from DATA's registration state and
        // not from changes an earlier step made.
        server = AppTestSupport.setUp(DATA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.logIn(login, phone);
        return login;
    }

    /**
     * Follows the signed-in LoginActivity to the MainActivity it started, by way of
     * AppTestSupport.next.
     */
    private MainActivity main(String phone) throws Exception {
        return AppTestSupport.next(signIn(phone), MainActivity.class);
    }

    private static List<String> menu(Activity activity) {
        ListView list = activity.findViewById(R.id.navigation_drawer);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The cast requires the drawer adapter's items to be Strings; the labels come back in
            // display order, ready to compare with strings().
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    private static void select(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.navigation_drawer);
        // Clicks with a null view and the position as the id. Then idle lets the main-looper work
        // that the click posted run before the caller asserts.
        list.performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(AppCompatActivity activity) {
        // Whatever fragment the drawer last put in the container, so a test can check which item a
        // click opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> strings(Context context, int... ids) {
        // Resolves the ids in the order given, so the list compares element by element with
        // menu().
        List<String> list = new ArrayList<>();
        for (int id : ids) {
            list.add(context.getString(id));
        }
        return list;
    }

    @Test
    public void drawerMenuFollowsTheUserAndOpensEachItem() throws Exception {
        // Built from the intent LoginActivity started and kept as a controller, so that
        // configurationChange can recreate the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(signIn(REGISTERED)).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        AppTestSupport.waitWhileBusy();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.imv_menu).performClick();
        // Advances the paused main looper by one second so the drawer's timed open steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws nothing: the drawer's slide is stepped by hand
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // A registered user gets seven items, so position 3 is the extension numbers, 2 the
        // phonebook and 4 email.
        assertEquals(strings(main, R.string.menu_home, R.string.menu_unregister, R.string.phonebook,
                R.string.number_accessories, R.string.email, R.string.guide, R.string.rate_app), menu(main));
        server.setDown(true); // the extension numbers' answer fails after the phone is turned
        select(main, 3);
        assertTrue(shown(main) instanceof AccessoriesNumberFragment);
        // Copies the current configuration before switching it to landscape. configurationChange
        // recreates the activity, so main must be reassigned; the old instance is gone.
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main = controller.configurationChange(turned).get();
        assertTrue(shown(main) instanceof AccessoriesNumberFragment);
        // Looked up in the recreated fragment. Waiting for it to become visible shows that the
        // failed answer reached the new page and not the destroyed one.
        View failed = shown(main).getView().findViewById(R.id.v_connect_server_err);
        AppTestSupport.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // After the recreate, the checked drawer row and the title must still match item 3.
        assertEquals(3, ((ListView) main.findViewById(R.id.navigation_drawer)).getCheckedItemPosition());
        assertEquals(main.getString(R.string.number_accessories), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        server.setDown(false);
        select(main, 2);
        assertTrue(shown(main) instanceof ContactFragment);
        select(main, 4);
        assertTrue(shown(main) instanceof EmailFragment);
        // without a token, extension numbers and email ask for a sign-in
        AppTestSupport.waitWhileBusy();
        // commit writes at once, so the very next select already sees no token.
        main.getSharedPreferences(main.getString(R.string.preference_name), Context.MODE_PRIVATE)
                .edit().remove("token").commit();
        select(main, 3);
        // The sign-in prompt appears and the container keeps EmailFragment, which shows the
        // selection did not replace the page.
        assertEquals(main.getString(R.string.requite_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(main) instanceof EmailFragment);

        // Unregistered, the menu shrinks to four items.
        main = main(NOT_REGISTERED);
        assertEquals(strings(main, R.string.menu_home, R.string.menu_register, R.string.guide,
                R.string.rate_app), menu(main));

        // A fresh stub and the btnBoQua skip give a guest, whose position 1 is menu_login.
        AppTestSupport.setUp(DATA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnBoQua).performClick();
        main = AppTestSupport.next(login, MainActivity.class);
        assertEquals(strings(main, R.string.menu_home, R.string.menu_login, R.string.guide,
                R.string.rate_app), menu(main));
        // Choosing menu_login starts SplashActivity and finishes MainActivity.
        select(main, 1);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsMissedCallsAndMessagesOnTheNotifiedPage() throws Exception {
        MainActivity main = main(REGISTERED);
        HomeFragment home = (HomeFragment) shown(main);
        ViewPager pager = home.getView().findViewById(R.id.pagerHomeMain);
        TabLayout tabs = home.getView().findViewById(R.id.tabHome);
        // Without fromNotify, Home opens on page 0 with two tabs. The child fragments must be
        // MissCallFragment then McaNewFragment, in that order.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_mca_new), tabs.getTabAt(1).getText().toString());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            pages.add(page.getClass());
        }
        assertEquals(Arrays.asList(MissCallFragment.class, McaNewFragment.class), pages);

        LoginActivity login = signIn(REGISTERED);
        // Set after signIn and before next builds the activity, so the new MainActivity reads it.
        // It must open page 1 and reset the static flag to false.
        MainActivity.fromNotify = true;
        main = AppTestSupport.next(login, MainActivity.class);
        pager = shown(main).getView().findViewById(R.id.pagerHomeMain);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(MainActivity.fromNotify);
    }

    /** The register reminder that the last screen shows, or null. */
    private static CustomDialogInfo reminder() {
        // All dialogs ever shown stay in ShadowDialog's list, so the loop keeps the last
        // CustomDialogInfo still showing, which is the newest screen's reminder.
        CustomDialogInfo found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialogInfo && dialog.isShowing()) {
                found = (CustomDialogInfo) dialog;
            }
        }
        return found;
    }

    /** The app's next start: SplashActivity keeps the reminder's counters (it opens the guide). */
    private static void restart() {
        // Only SplashActivity's effect on the reminder preferences matters here; the intent it
        // started is read and dropped.
        shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void registerReminderAndMenuDialogsChangeTheService() throws Exception {
        // An unregistered user's MainActivity shows the reminder at once, so reminder() is not
        // null here.
        MainActivity main = main(NOT_REGISTERED);
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preference_name), Context.MODE_PRIVATE);
        reminder().findViewById(R.id.btnRegistry).performClick();
        // The drawer reaching seven items marks the registration as done. After that, the stub and
        // the is_registered preference ("1") must agree.
        AppTestSupport.waitFor(() -> menu(main).size() == 7);
        assertTrue(server.isRegistered(NOT_REGISTERED));
        assertEquals("1", prefs.getString("is_registered", ""));

        // Position 2 is now the phonebook. Its header view is kept so the test can check how
        // register and unregister toggle it while the page stays shown.
        select(main, 2);
        View header = shown(main).getView().findViewById(R.id.rlPlaceHoder);
        select(main, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_unregister_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four items means the unregister went through; the header must then be GONE and
        // is_registered "0".
        AppTestSupport.waitFor(() -> menu(main).size() == 4);
        assertFalse(server.isRegistered(NOT_REGISTERED));
        assertEquals(strings(main, R.string.menu_home, R.string.menu_register, R.string.guide,
                R.string.rate_app), menu(main));
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("0", prefs.getString("is_registered", ""));
        select(main, 2); // the guide now stands where the open phonebook stood
        assertEquals(IntroduceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With no network, confirming the dialog only toasts no_connection_retry and leaves the
        // menu alone.
        AppTestSupport.setNetwork(-1);
        select(main, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.no_connection_retry), ShadowToast.getTextOfLatestToast());
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        server.setPlainReply("<html>busy</html>"); // a reply that is not JSON: the error, and nothing changes
        select(main, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // Still four items: the failed reply changed nothing.
        assertEquals(4, menu(main).size());
        server.setPlainReply(null);
        select(main, 1);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation includes the fee from DATA; confirming it registers the user again and
        // brings the header back.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("(1000"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> menu(main).size() == 7);
        assertTrue(server.isRegistered(NOT_REGISTERED));
        assertEquals(View.VISIBLE, header.getVisibility());

        // remind later: hidden until the next start; never remind: hidden for good
        main(NOT_REGISTERED);
        CustomDialogInfo popup = reminder();
        // Remind later closes the popup, clears is_show_popup and counts one reminder. The next
        // start through restart() sets is_show_popup back to true.
        popup.findViewById(R.id.btnRemind).performClick();
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("is_show_popup", true));
        assertEquals(1, prefs.getInt("count_remind", 0));
        restart();
        assertTrue(prefs.getBoolean("is_show_popup", false));
        main(NOT_REGISTERED);
        // Never remind sets is_never_show_popup. That keeps the reminder away even after a
        // restart, so reminder() returns null.
        reminder().findViewById(R.id.btnNoRemind).performClick();
        assertTrue(prefs.getBoolean("is_never_show_popup", false));
        restart();
        main(NOT_REGISTERED);
        assertNull(reminder());
    }

    @Test
    public void guideAndRateFromTheMenu() throws Exception {
        MainActivity main = main(REGISTERED);
        // Registered positions: 5 is the guide, 6 is rating, and rating must be an ACTION_VIEW
        // intent to the app's store page.
        select(main, 5);
        assertEquals(IntroduceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(main, 6);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalrolix.mca", rate.getDataString());

        main = main(NOT_REGISTERED);
        // For an unregistered user the guide is 2 and rating 3. Without a network, rating starts
        // nothing and only toasts.
        select(main, 2);
        assertEquals(IntroduceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.setNetwork(-1);
        select(main, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_connection_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeActivityTabsAndPopupMenu() throws Exception {
        shadowOf(signIn(REGISTERED)).getNextStartedActivity(); // started as after the network sign-in
        // Built directly, without an intent, over the sign-in state that signIn left behind.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActionBar bar = home.getSupportActionBar();
        ViewPager pager = home.findViewById(R.id.pagerHome);
        // The action bar carries two tabs; the label of tab 1 comes from home_tabs, and selecting
        // it moves the pager to page 1.
        assertEquals(2, bar.getTabCount());
        assertEquals(home.getResources().getStringArray(R.array.home_tabs)[1], bar.getTabAt(1).getText());
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());

        bar.getCustomView().findViewById(R.id.imgMenu).performClick();
        // The popup opened by imgMenu is read from the application shadow's latest PopupWindow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Button register = popup.findViewById(R.id.btnRegister);
        // A registered user sees the unregister label on btnRegister.
        assertEquals(home.getString(R.string.menu_unregister), register.getText().toString());
        String error = home.getString(R.string.error);
        server.setPlainReply("<html>busy</html>"); // a reply that is not JSON: the error, and nothing changes
        register.performClick();
        // dialog__button_yes on the latest dialog confirms the action.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog__button_yes).performClick();
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the plain-text reply the label is unchanged, so the user is still registered.
        assertEquals(home.getString(R.string.menu_unregister), register.getText().toString());
        server.setPlainReply(null);
        register.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog__button_yes).performClick();
        String unregistered = home.getString(R.string.menu_register);
        // register is reassigned further down and so is not effectively final; the lambda needs
        // this final copy.
        Button shown = register;
        AppTestSupport.waitFor(() -> unregistered.equals(shown.getText().toString()));
        assertFalse(server.isRegistered(REGISTERED));
        bar.getCustomView().findViewById(R.id.imgMenu).performClick();
        // Reopening the popup keeps the register label, so the label follows the new state.
        assertEquals(home.getString(R.string.menu_register), register.getText().toString());
        popup.findViewById(R.id.btnRateApp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        popup.findViewById(R.id.btnGuide).performClick();
        assertEquals(IntroduceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Set before a new HomeActivity, whose popup then offers menu_login.
        ContactFragment.setCancel(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportActionBar().getCustomView().findViewById(R.id.imgMenu).performClick();
        register = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnRegister);
        // menu_login starts SplashActivity and finishes HomeActivity.
        assertEquals(home.getString(R.string.menu_login), register.getText().toString());
        register.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
