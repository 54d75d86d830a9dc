/*
 * Robolectric tests of the settings screen, the feedback dialog and the rating prompt, each run
 * against a real MainActivity. setUp calls AppHost.server() and then AppHost.start(), and tearDown
 * calls AppHost.close(); a test that needs another config closes and starts again itself. Each
 * test acts through the views a user would touch, such as switches, spinners, drawer items and
 * dialog buttons. It then checks the saved UPref values, Config_2 fields, the latest toast, the
 * dialog AppHost reports or the reviews the server recorded.
 */
package music.famouseApp;

import Config.Config_2;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyFragments.searchFragment;

import MyUtils.UPref;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The activity under test; reassigned when a test restarts the app with another config.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // The server comes first because the app asks it for its config while starting; without it
        // the start takes the error path that StartTest checks.
        AppHost.server();
        main = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Opens settings the way the drawer does, by handing the nav_settings menu item to
     * onNavigationItemSelected, then takes the SettingsActivity that started from AppHost.follow,
     * with 1000 as its wait limit.
     */
    SettingsActivity openSettings() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        return AppHost.follow(SettingsActivity.class, 1000);
    }

    /**
     * The cast throws if the view with this id is not a Switch.
     */
    static boolean on(SettingsActivity s, int id) {
        return ((Switch) s.findViewById(id)).isChecked();
    }

    /**
     * The first checks are the defaults of a fresh install: both notification switches and headset
     * control on, the circle cover off, and search count at spinner position 1, which the server's
     * SEARCH_SIZES reads as 10 songs.
     */
    @Test
    public void settingsShowTheSavedPrefsAndTheJobsFollowTheirChanges() {
        SettingsActivity s = openSettings();
        assertTrue(on(s, R.id.notification));
        assertTrue(on(s, R.id.dnldNotification));
        assertTrue(on(s, R.id.headsetSwitch));
        assertFalse(on(s, R.id.coverCircle));
        assertEquals(1, ((Spinner) s.findViewById(R.id.search_count_spinner)).getSelectedItemPosition());

        ((Switch) s.findViewById(R.id.coverCircle)).setChecked(true);
        // The circle switch changes Config_2.headerPlayerStyle at once, yet the toast tells the
        // user that the change applies later.
        assertEquals(1, Config_2.headerPlayerStyle);
        assertEquals(s.getString(R.string.changes_aply_later), ShadowToast.getTextOfLatestToast());
        ((Switch) s.findViewById(R.id.headsetSwitch)).setChecked(false);
        // Turning headset control off saves 0 right away. Turning it back on is expected to show a
        // dialog with a close view; what that saves is not checked.
        assertEquals(0, new UPref(Preferences.headsetControl).getIntValue(s));
        ((Switch) s.findViewById(R.id.headsetSwitch)).setChecked(true);
        assertTrue(AppHost.dialog().isShowing());
        assertTrue(AppHost.dialog().findViewById(R.id.close) != null);
        ((Spinner) s.findViewById(R.id.search_count_spinner)).setSelection(2);
        // The run(100) lets the spinner's new selection be handled before searchCountPref is read
        // back as 2.
        AppHost.run(100);
        assertEquals(2, new UPref(Preferences.searchCountPref).getIntValue(s));

        // song click action: 0 asks play or download, 1 plays at once
        Globals.getGlobalEvent().myCallback("night", Globals.searchPosted);
        // The search for "night" is posted through the global event, and the search fragment's
        // list must then hold exactly one result within the 5000 wait limit.
        RecyclerView results = AppHost.fragment(main, searchFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(AppHost.runUntil(() -> results.getAdapter().getItemCount() == 1, 5000));
        // The extra run gives the list time to lay out its rows; getChildAt(0) gives null until a
        // row exists.
        AppHost.run(300);
        // With click action 0, the default, the click opens the play-or-download dialog that has a
        // dontShowAgain option; it is dismissed before the action is switched.
        results.getChildAt(0).performClick();
        Dialog action = AppHost.dialog();
        assertTrue(action.findViewById(R.id.dontShowAgain) != null);
        action.dismiss();
        ((Spinner) s.findViewById(R.id.song_click_action_spinner)).setSelection(1);
        AppHost.run(100);
        // With action 1 the same click plays "Night Drive" at once. AppHost.dialog() still gives
        // the dismissed dialog, which shows that no new dialog opened.
        results.getChildAt(0).performClick();
        assertEquals("Night Drive", Globals.currentSong.title);
        assertEquals(action, AppHost.dialog());
    }

    /**
     * The app restarts with the served config changed only in status, set to 1, which
     * configStatusSetsBlockedOrListenOnly shows means listen-only; in that mode the download
     * notification switch is GONE.
     */
    @Test
    public void listenOnlyHidesTheDownloadNotificationSwitch() throws Exception {
        AppHost.close();
        AppHost.server(AppHost.dataWith("config.json", StartTest.config("status", 1)));
        main = AppHost.start();
        assertEquals(View.GONE, openSettings().findViewById(R.id.dnldNotification).getVisibility());
    }

    /**
     * Sending with nothing filled in is refused with a toast and leaves the dialog open. Once a
     * star, an email and a text are filled in, sending closes it.
     */
    @Test
    public void feedbackIsPostedWithItsStarsAndAnEmptyOneIsRefused() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_report));
        Dialog d = AppHost.dialog();
        d.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // start4 is the fourth star, which the review's s value must carry as "4".
        d.findViewById(R.id.start4).performClick();
        ((EditText) d.findViewById(R.id.email)).setText("me@example.org");
        ((EditText) d.findViewById(R.id.feedback)).setText("Great player");
        d.findViewById(R.id.send).performClick();
        assertFalse(d.isShowing());
        // The review reaches the server only later, so the test polls its reviews list instead of
        // reading it at once. Keys f, e, s and p carry the text, the email, the stars and the
        // package name.
        assertTrue(AppHost.runUntil(() -> AppHost.server().reviews.size() == 1, 5000));
        Map<String, String> review = AppHost.server().reviews.get(0);
        assertEquals("Great player", review.get("f"));
        assertEquals("me@example.org", review.get("e"));
        assertEquals("4", review.get("s"));
        assertEquals("music.famouseApp", review.get("p"));
        // The confirmation is a SweetAlert dialog whose title is R.string.sent.
        assertEquals(main.getString(R.string.sent), ((android.widget.TextView) AppHost.dialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    /**
     * showRating is expected to prompt only on every fourth call: three calls leave the latest
     * dialog unchanged and the fourth opens a new one. Confirming it starts the store intent for
     * this package. After that, eight more calls, which are two full rounds of four, open no
     * dialog and start no activity.
     */
    @Test
    public void theRatingPromptComesEveryFourthTimeUntilRateUsWasPressed() {
        Dialog before = AppHost.dialog();
        for (int i = 0; i < 3; i++)
            Globals.showRating(main);
        assertEquals(before, AppHost.dialog());
        Globals.showRating(main);
        assertTrue(AppHost.dialog() != before);
        AppHost.confirm();
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("market://details?id=music.famouseApp", store.getDataString());

        Dialog rated = AppHost.dialog();
        // Clears the queue of started activities so that the final assertNull sees only what the
        // eight later calls start.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        for (int i = 0; i < 8; i++)
            Globals.showRating(main);
        assertEquals(rated, AppHost.dialog());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
