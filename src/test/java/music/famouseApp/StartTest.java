/*
 * Robolectric tests of the app's start. They check how the config fetched from the local server,
 * or on failure a stored profile or the built-in defaults, decides the tabs, the blocked and
 * listen-only flags, the options menu and the ad ids. They also cover the welcome tour on first
 * run and the double back press. setUp only starts the server, and each test calls AppHost.start()
 * itself, some after serving another config.json through AppHost.dataWith or after stopping the
 * server; tearDown closes whatever runs. Tab order and selection are compared as the text that
 * tabs() builds.
 */
package music.famouseApp;

import Config.Config_2;

import MyUtils.UPref;

import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Lists the pager's titles in order, each followed by ';', with '*' after the current one. For
     * example, "My Library;Explore*;Search;My Music;" means Explore, at index 1, is shown.
     */
    static String tabs(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            s.append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "*" : "").append(";");
        return s.toString();
    }

    /**
     * Joins the component of each intent in AppHost.started with ';', so a test can look for an
     * activity's class name in the text.
     */
    static String startedActivities() {
        StringBuilder s = new StringBuilder();
        for (android.content.Intent i : AppHost.started)
            s.append(i.getComponent()).append(";");
        return s.toString();
    }

    /**
     * findItem on this menu gives null for a missing item, which is how the listen-only menu is
     * told apart from the full one.
     */
    static Menu menu(MainActivity main) {
        return ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Reads config.json from AppHost.DATA as UTF-8, puts one key and returns the whole config as
     * text. The file is left as it is, so every call starts from the same base, and a key that is
     * already there is overwritten.
     */
    static String config(String key, Object value) throws Exception {
        JSONObject c = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(AppHost.DATA, "config.json").toPath()), "UTF-8"));
        return c.put(key, value).toString();
    }

    // Explore 0, Search 1, My Music 2, My Library 3, opening on Explore: My Library is built only when it is opened
    static String libraryLast() throws Exception {
        return new JSONObject(config("MyLib", 3)).put("Explorer", 0).put("Search", 1).put("LocalMusic", 2).put("selectedTab", 0).toString();
    }

    @Test
    public void startAppliesTheServersConfigAndOpensMainActivityWithItsTabs() {
        MainActivity main = AppHost.start();
        assertNotNull(main);
        // My Library comes first in the pager, but Explore is the selected tab.
        assertEquals("My Library;Explore*;Search;My Music;", tabs(main));
        assertFalse(Config_2.blocked);
        assertFalse(Config_2.listenOnly);
        // the config came over HTTPS (the server answers it on no other)
        assertTrue(new UPref("profil").getStringValue(main).contains("tabsCount"));
        // full mode: the options menu with the downloads
        assertNotNull(menu(main).findItem(R.id.action_downloaded));
        // first run: the welcome tour, the install action registered
        assertTrue(startedActivities().contains(MyWelcomeActivity.class.getName()));
        assertTrue(AppHost.server().actions.contains("Downloads"));
        AppHost.close();
        // the ad ids of the config are used from the next start on
        AppHost.start();
        assertEquals("ca-app-pub-0000000000000000/0000000003", new UPref("interstitial").getStringValue(main));
        assertFalse(startedActivities().contains(MyWelcomeActivity.class.getName()));
    }

    @Test
    public void backClosesTheDrawerThenTheAppOnTheSecondPress() {
        MainActivity main = AppHost.start();
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation. The first back press only closes it, and
        // frames(main, 500) lets that closing run before the check.
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        main.onBackPressed();
        AppHost.frames(main, 500);
        assertFalse(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));
        // With the drawer shut, the second press only shows the back_close toast and keeps the
        // activity, and the third press finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_close), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverDownUsesTheStoredProfileElseTheDefaultsWithTheErrorToast() throws Exception {
        // With the server stopped and no stored profile, the start shows the error toast and falls
        // back to three tabs with My Library selected, listen-only on and no downloads item.
        AppHost.stopServer();
        MainActivity main = AppHost.start();
        assertEquals(AppHost.app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals("My Library*;Search;My Music;", tabs(main));
        assertTrue(Config_2.listenOnly);
        assertNull(menu(main).findItem(R.id.action_downloaded));
        AppHost.close();

        // Clears the earlier error toast so that getLatestToast() can show that the next start
        // made none.
        ShadowToast.reset();
        // The stored profile is the served config with selectedTab 2, so the next start follows
        // it: four tabs, Search (index 2) selected, and full mode.
        new UPref("profil").save(config("selectedTab", 2), AppHost.app());
        main = AppHost.start();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("My Library;Explore;Search*;My Music;", tabs(main));
        assertFalse(Config_2.listenOnly);
    }

    @Test
    public void configStatusSetsBlockedOrListenOnly() throws Exception {
        // Each row is {status, blocked expected, listenOnly expected}: status 0 sets neither flag,
        // 1 only listenOnly and 2 only blocked.
        int[][] cases = {{0, 0, 0}, {1, 0, 1}, {2, 1, 0}};
        for (int[] c : cases) {
            // Each round serves a config.json that differs from the data file only in status, then
            // starts, checks and closes before the next round.
            AppHost.server(AppHost.dataWith("config.json", config("status", c[0])));
            AppHost.start();
            assertEquals("status " + c[0], c[1] == 1, Config_2.blocked);
            assertEquals("status " + c[0], c[2] == 1, Config_2.listenOnly);
            AppHost.close();
        }
    }

    @Test
    public void unreadableConfigFallsBackToTheDefaults() {
        // A config holding only status is not usable. The start shows the error toast,
        // Config_2.tabsSize is 3 and the "profil" pref stays empty, so nothing of that config was
        // stored.
        AppHost.server(AppHost.dataWith("config.json", "{\"status\":0}"));
        MainActivity main = AppHost.start();
        assertEquals(AppHost.app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Config_2.tabsSize);
        assertEquals("", new UPref("profil").getStringValue(main));
    }
}
