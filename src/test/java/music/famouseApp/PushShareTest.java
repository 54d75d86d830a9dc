/*
 * Robolectric tests of the paths that send the user out of the app or bring them in. These cover
 * an opened push notification, sharing selected songs, the drawer and toolbar links, the app
 * promotion dialog driven by the served config, and counting of interstitial requests. Each test
 * starts the local music server and closes the app host afterwards. started() drains the
 * activities the app has launched so far. A test calls it once to discard earlier launches and
 * again to read only the intents caused by the next action. uris() flattens those intents into one
 * string that a single assert can compare.
 */
package music.famouseApp;

import FenbeNex.DbHelper;

import MyClasses.Globals;
import MyClasses.Song;

import MyFragments.searchFragment;

import MyUtils.UPref;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushShareTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    // the activities the app asked for since the last call, newest first
    static List<Intent> started() {
        // Each getNextStartedActivity call removes the intent it returns, so draining here also
        // empties the queue for the next call.
        List<Intent> l = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(AppHost.app()).getNextStartedActivity()) != null)
            l.add(i);
        return l;
    }

    /**
     * Joins one entry per intent, each followed by ";". The entry is the data URI, or the action
     * when there is none. For example, a text share gives "android.intent.action.SEND;".
     */
    static String uris(List<Intent> intents) {
        StringBuilder s = new StringBuilder();
        for (Intent i : intents)
            s.append(i.getDataString() != null ? i.getDataString() : i.getAction()).append(";");
        return s.toString();
    }

    // a push service hands the opened notification to the handler the app gave the push SDK
    static void pushOpened(String data) throws Exception {
        // Builds the result a notification open would carry: an Opened action and a payload whose
        // additionalData is the given JSON. It is passed straight to the handler the app
        // registered in OneSignal.notificationOpenedHandler.
        OSNotificationOpenResult r = new OSNotificationOpenResult();
        r.action = new OSNotificationAction();
        r.action.type = OSNotificationAction.ActionType.Opened;
        r.notification = new OSNotification();
        r.notification.payload = new OSNotificationPayload();
        r.notification.payload.additionalData = new JSONObject(data);
        OneSignal.notificationOpenedHandler.notificationOpened(r);
    }

    @Test
    public void pushOpenedSearchesOpensTheIntentOrTheBrowser() throws Exception {
        // A "search" key leads to the splash screen. Started from that intent, the main screen
        // switches to page 2 and shows the 2 matches for the query.
        pushOpened("{\"search\":\"rain\"}");
        Intent splash = started().get(0);
        assertEquals(SplachScreenActivity.class.getName(), splash.getComponent().getClassName());
        MainActivity main = AppHost.start(splash);
        AppHost.run(1500);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView results = AppHost.fragment(main, searchFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(AppHost.runUntil(() -> results.getAdapter().getItemCount() == 2, 5000));
        // the search reached the analytics stand-in
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("&ea=rain"));
        // Closing here makes the next notification open start the app anew instead of reusing this
        // main screen.
        AppHost.close();

        // With customIntent set, the intents the launch recorded must include the webUrl opened as
        // a browser link.
        pushOpened("{\"customIntent\":\"1\",\"package\":\"com.example.other\",\"urlData\":\"other://song/1\",\"webUrl\":\"http://example.org/song/1\"}");
        AppHost.start(started().get(0));
        assertTrue(uris(AppHost.started).contains("http://example.org/song/1;"));
        AppHost.close();

        pushOpened("{\"lanchUrl\":\"example.org/news\"}");
        assertTrue(uris(started()).startsWith("http://example.org/news;"));
    }

    @Test
    public void sharingSendsTheFilesOrOffersTheAppLink() throws Exception {
        MainActivity main = AppHost.start();
        // An empty selection only shows the no-song-selected toast.
        Globals.shareSongsFilter(main, new ArrayList<Song>());
        assertEquals(main.getString(R.string.no_song_selected), ShadowToast.getTextOfLatestToast());

        Song online = AppHost.song(1001, "Morning Light", "Anna Berg", 214000);
        // Drains the launches made while starting the app, so that only the share intent is read
        // next.
        started();
        Globals.shareSongsFilter(main, Arrays.asList(online));
        // Confirming the dialog for a selection of online songs only sends a text with the store
        // link instead of files.
        AppHost.confirm();
        Intent text = started().get(0);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=music.famouseApp", text.getStringExtra(Intent.EXTRA_TEXT));

        // a downloaded song and an online one: the songs on the device are shared
        Song downloaded = AppHost.song(1002, "Night Drive", "The Lanterns", 187000);
        DbHelper db = DbHelper.getInstance(main);
        // Adding the song to the download playlist and creating its file on disk is what makes it
        // count as a song on the device.
        Globals.getDownloadPlaylist(db).addSong(downloaded, true, db, true, true);
        new File(downloaded.getFilePath()).getParentFile().mkdirs();
        new File(downloaded.getFilePath()).createNewFile();
        Globals.shareSongsFilter(main, Arrays.asList(online, downloaded));
        // The cancel button of this dialog is the choice that shares the files. The toast then
        // reports 1, the one song with a file.
        AppHost.dialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals("Songs shared (the others are online only): 1", ShadowToast.getTextOfLatestToast());
        Intent files = started().get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        // EXTRA_STREAM holds one file URI, that of the downloaded song. The online song
        // contributes nothing.
        assertEquals("[" + android.net.Uri.fromFile(new File(downloaded.getFilePath())) + "]", files.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void drawerAndMenuOpenTheirLinks() {
        MainActivity main = AppHost.start();
        started();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Five drawer items and then two toolbar items are triggered in order. started() returns
        // them newest first, so the expected string runs from the page link and rate-us back to
        // the folder, privacy, more-apps, rate and share intents.
        for (int id : new int[]{R.id.nav_share, R.id.nav_rate, R.id.nav_moreapps, R.id.nav_privacypolicy, R.id.nav_open_folder})
            main.onNavigationItemSelected(nav.getMenu().findItem(id));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_rate_us));
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_facebook_page));
        assertEquals("https://www.facebook.com/000000000000000/;market://details?id=music.famouseApp;"
                + android.net.Uri.parse(Config.Config_2.getDownloadFolderPath()) + ";" + Globals.privacyLink + ";"
                + "market://dev?id=ExampleDeveloper;market://details?id=music.famouseApp;" + Intent.ACTION_SEND + ";", uris(started()));
    }

    @Test
    public void theConfigsAppPromotionShowsAtMostMaxShowTimes() throws Exception {
        // Starts from a config with status 0 and adds a type 1 promotion that may show 2 times.
        JSONObject config = new JSONObject(StartTest.config("status", 0));
        config.put("promoteApp", new JSONObject("{\"type\":1,\"id\":\"p1\",\"title\":\"Other App\",\"Description\":\"Try it\",\"icon\":\"\","
                + "\"cover\":\"\",\"downloads\":\"1000\",\"url\":\"http://example.org/app\",\"btnText\":\"\",\"maxShow\":2}"));
        server.MusicServer srv = AppHost.server(AppHost.dataWith("config.json", config.toString()));
        // The dialog captured before any launch serves later to show that the type 2 launch opened
        // a dialog of its own.
        Dialog none = AppHost.dialog();
        AppHost.start();
        Dialog d = AppHost.dialog();
        assertEquals("Other App", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it", ((TextView) d.findViewById(R.id.description)).getText().toString());
        // btnText is empty, so the button shows the default "Install".
        assertEquals("Install", ((Button) d.findViewById(R.id.actionButton)).getText().toString());
        started();
        d.findViewById(R.id.actionButton).performClick();
        assertEquals("http://example.org/app;", uris(started()));
        // The button click opens the promotion url and is reported to the server as PromoteBtn,
        // along with PromoteAppType1. The report arrives asynchronously, hence the wait.
        assertTrue(AppHost.runUntil(() -> srv.actions.contains("PromoteBtn"), 3000));
        assertTrue(srv.actions.contains("PromoteAppType1"));
        AppHost.close();

        AppHost.start();
        // The second launch shows a new dialog, the second of the two allowed showings.
        assertNotEquals(d, AppHost.dialog());
        d = AppHost.dialog();
        AppHost.close();
        AppHost.start();
        // On the third launch no dialog appears, so the latest dialog is still the one from the
        // second launch.
        assertEquals(d, AppHost.dialog());

        // type 2: the cover and the button
        config.put("promoteApp", new JSONObject("{\"type\":2,\"id\":\"p2\",\"cover\":\"\",\"url\":\"http://example.org/app2\",\"btnText\":\"Get\",\"maxShow\":1}"));
        AppHost.server(AppHost.dataWith("config.json", config.toString()));
        AppHost.close();
        AppHost.start();
        d = AppHost.dialog();
        assertEquals("Get", ((Button) d.findViewById(R.id.actionButton)).getText().toString());
        // The type 2 layout has no description view, so the lookup returns null.
        assertEquals(null, d.findViewById(R.id.description));
        assertNotEquals(none, d);
    }

    @Test
    public void interstitialRequestsAreCountedAgainstTheConfigsRate() {
        MainActivity main = AppHost.start();
        // The preference that holds the interstitial request count.
        UPref requests = new UPref("interRequests");
        for (int i = 0; i < 5; i++)
            Globals.getGlobalEvent().myCallback(null, Globals.requestInterstitial);
        // Lets the posted requests run before the count is read.
        AppHost.run(100);
        // interRate 3: counted up to it; the ad stand-in never loads, so none is shown and the count stays
        assertEquals(3, requests.getIntValue(main));
    }
}
