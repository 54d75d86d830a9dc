/*
 * Tests of the download queue against the local music server: setUp starts the app through AppHost
 * and keeps its dnService and database, and tearDown ends them. Songs are queued by firing the
 * global download event or through the options dialog. record logs event names so the order of a
 * song's start, progress and end can be compared as one string. Each test runs the main thread
 * until downloadingList is empty, then checks the file, the database playlists, the service's list
 * and the screens.
 */
package music.famouseApp;

import Config.Config_2;

import Events.Event1;

import FenbeNex.DbHelper;

import Interfaces.EventHandler_yo;

import MyClasses.DnInctance;
import MyClasses.Globals;
import MyClasses.Song;

import MyUtils.UPref;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    MainActivity main;
    dnService service;
    DbHelper db;
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts or reuses the server on the default data folder before start, so the app's
        // requests during launch are answered.
        AppHost.server();
        main = AppHost.start();
        service = AppHost.service(dnService.class);
        db = DbHelper.getInstance(main);
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Queues a song by firing the global download event directly, with no dialog.
     */
    void download(Song s) {
        Globals.getGlobalEvent().myCallback(s, Globals.songSelectedforDownload);
    }

    /**
     * Adds name only when it differs from the last entry, so a run of callbacks counts once:
     * start, progress, progress, finished gives [start, progress, finished].
     */
    void record(final String name, String tag) {
        Globals.getGlobalEvent().addEventListner(tag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if (events.isEmpty() || !events.get(events.size() - 1).equals(name))
                    events.add(name);
            }
        });
    }

    /**
     * downloadingList holds only running downloads; failed and paused entries can stay in list
     * while it is empty.
     */
    boolean done() {
        return service.downloadingList.isEmpty();
    }

    @Test
    public void aSongIsDownloadedIntoTheFolderAndMovesToDownloaded() throws Exception {
        Song s = AppHost.song(1003, "Blue River", "Anna Berg", 241000);
        record("start", s.getDownloadStartEventTag());
        record("progress", s.getDownloadProgressEventTag());
        record("finished", s.getDownloadFinishedEventTag());
        final List<Object> percents = new ArrayList<>();
        Globals.getGlobalEvent().addEventListner(s.getDownloadProgressEventTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                percents.add(event.obj);
            }
        });
        Globals.showSongOptionsDialog(main, s, null);
        AppHost.dialog().findViewById(R.id.download).performClick();
        // The dialog's button queues the song at once: playlist 3 holds queued songs and playlist
        // 2 finished ones, as the later checks show.
        assertEquals("Blue River;", AppHost.titles(db.getSongsForPlaylist(3)));
        assertEquals(1, service.list.size());
        // queued already, or a local song: not queued again
        download(s);
        Song local = AppHost.song(1, "Voice memo", "", 1000);
        local.isLocalMusic = true;
        download(local);
        assertEquals(1, service.list.size());

        assertTrue(AppHost.runUntil(this::done, 5000));
        // The file is named by title with .mp3 and must hold exactly the bytes the server has in
        // songs/tone-e.wav.
        File file = new File(Config_2.getDownloadFolderPath(), "Blue River.mp3");
        assertEquals(file.getPath(), s.getFilePath());
        assertArrayEquals(Files.readAllBytes(new File(AppHost.DATA, "songs/tone-e.wav").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals("", AppHost.titles(db.getSongsForPlaylist(3)));
        assertEquals("Blue River;", AppHost.titles(db.getSongsForPlaylist(2)));
        assertTrue(s.isDownloaded(db));
        assertEquals(0, service.list.size());
        assertEquals("[start, progress, finished]", events.toString());
        // the downloads screen's bar (max 100) is given the percentage
        assertEquals(100, percents.get(percents.size() - 1));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 shows the finished text and the song's title.
        assertEquals(main.getString(R.string.dn_complete), shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
        assertEquals("Download: Blue River", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());
        // the rating prompt counts the downloads
        assertEquals(3, new UPref("rateShowTime").getIntValue(main));
    }

    @Test
    public void aDownloadEndingBeforeMyLibraryIsBuiltIsThereWhenItOpens() throws Exception {
        // Restarts the app begun by setUp against a server whose config.json is
        // StartTest.libraryLast().
        AppHost.close();
        AppHost.server(AppHost.dataWith("config.json", StartTest.libraryLast()));
        main = AppHost.start();
        service = AppHost.service(dnService.class);
        download(AppHost.song(1003, "Blue River", "Anna Berg", 241000));
        assertTrue(AppHost.runUntil(this::done, 5000));
        // Lets the finish handlers queued on the main thread run before the library page is
        // opened.
        AppHost.run(300);

        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        View library = AppHost.fragmentView(main, MyFragments.userLibraryFragment.class);
        // 241000 ms is 241 s, shown as 04:01; the row proves the download reached a library built
        // after it ended.
        assertTrue(LibraryTest.rows((RecyclerView) library.findViewById(R.id.recyclerView)).contains("Downloaded (1  song  | 04:01 min);"));
    }

    @Test
    public void theQueueGoesOneAtATimeInOrderAndAFailureLetsTheNextOneStart() {
        Song a = AppHost.song(1001, "Morning Light", "Anna Berg", 214000);
        Song missing = AppHost.song(9999, "Lost Song", "Nobody", 1000);
        Song b = AppHost.song(1002, "Night Drive", "The Lanterns", 187000);
        record("a", a.getDownloadFinishedEventTag());
        record("missing failed", missing.getDownloadFaildEventTag());
        record("b", b.getDownloadFinishedEventTag());
        download(a);
        download(missing);
        download(b);
        // Only the first of three is running; the other two wait unstarted in list.
        assertEquals(1, service.downloadingList.size());
        assertTrue(service.list.get(0).started);
        assertFalse(service.list.get(1).started);
        assertFalse(service.list.get(2).started);

        // The download of id 9999 fails and b starts after it, so the three end events arrive in
        // queue order.
        assertTrue(AppHost.runUntil(() -> done() && events.size() == 3, 5000));
        assertEquals("[a, missing failed, b]", events.toString());
        // Finished entries left list, so the failed one is now first; its status 1 is kept in
        // memory and in the database, and it stays in playlist 3.
        DnInctance failed = service.list.get(0);
        assertEquals(1, failed.status);
        assertEquals(1, db.getSongStatue(failed.song));
        assertEquals("Lost Song;", AppHost.titles(db.getSongsForPlaylist(3)));
        assertEquals("Morning Light;Night Drive;", AppHost.titles(db.getSongsForPlaylist(2)));

        // the queue ran empty while the app is bound: out of the foreground, and in it again for the next song
        assertTrue(shadowOf(service).isForegroundStopped());
        download(AppHost.song(1003, "Blue River", "Anna Berg", 241000));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    /**
     * Lays the downloads list out in full so getChildAt finds each row.
     */
    RecyclerView downloading(dnActivityViewer viewer) {
        return AppHost.layout((RecyclerView) viewer.findViewById(R.id.recyclerView));
    }

    /**
     * The row's artist view carries its state text, such as Faild! or Paused.
     */
    String state(dnActivityViewer viewer, int row) {
        return ((TextView) downloading(viewer).getChildAt(row).findViewById(R.id.artist)).getText().toString();
    }

    void tap(dnActivityViewer viewer, int row) {
        downloading(viewer).getChildAt(row).findViewById(R.id.play).performClick();
    }

    @Test
    public void theDownloadsScreenRetriesPausesAndResumes() {
        // With the server stopped all three fail; waiting on the last one's status 1 means every
        // attempt has ended.
        AppHost.stopServer();
        download(AppHost.song(1004, "Summer Rain", "Mira Sol", 199000));
        download(AppHost.song(1005, "City Lights", "The Lanterns", 226000));
        download(AppHost.song(1006, "Golden Hour", "Mira Sol", 178000));
        assertTrue(AppHost.runUntil(() -> done() && service.list.get(2).status == 1, 5000));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's downloads item starts dnActivityViewer, which follow launches as the host
        // would.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_downloaded));
        dnActivityViewer viewer = AppHost.follow(dnActivityViewer.class, 1000);
        assertEquals("Faild!", state(viewer, 0));
        assertEquals("Faild!", state(viewer, 2));

        // tapped: a failed one is tried again; tapped while it runs, it is paused
        AppHost.server();
        tap(viewer, 2);
        assertTrue(service.list.get(2).started);
        tap(viewer, 2);
        // Status 2 is paused, and it is stored in the database too.
        assertEquals(2, service.list.get(2).status);
        assertEquals(2, db.getSongStatue(service.list.get(2).song));
        // Row 1, City Lights, is retried and finishes; it leaves list, so the remaining rows
        // become Summer Rain (failed) and Golden Hour (paused).
        tap(viewer, 1);
        assertTrue(AppHost.runUntil(() -> done() && service.list.size() == 2, 5000));
        assertEquals("City Lights;", AppHost.titles(db.getSongsForPlaylist(2)));
        assertEquals("Faild!", state(viewer, 0));
        assertEquals("Paused", state(viewer, 1));

        // Tapping a failed row retries it and tapping a paused one resumes it; once both finish,
        // list is empty.
        tap(viewer, 0);
        tap(viewer, 1);
        assertTrue(AppHost.runUntil(() -> service.list.isEmpty(), 5000));
        // Playlist 2 lists the songs in the order they finished.
        assertEquals("City Lights;Summer Rain;Golden Hour;", AppHost.titles(db.getSongsForPlaylist(2)));

        // the downloaded list: select mode, delete
        RecyclerView downloaded = AppHost.layout((RecyclerView) viewer.findViewById(R.id.downloadedRecyclerView));
        assertEquals(3, downloaded.getAdapter().getItemCount());
        // A long press enters select mode with the first row, City Lights, selected, so delete
        // removes it from playlist 2.
        downloaded.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.optionsHolder).getVisibility());
        viewer.findViewById(R.id.delete).performClick();
        assertEquals("Summer Rain;Golden Hour;", AppHost.titles(db.getSongsForPlaylist(2)));
    }

    @Test
    public void listenOnlyHidesEveryDownloadAction() throws Exception {
        // Restarts with config status 1, which sets listen-only mode.
        AppHost.close();
        AppHost.server(AppHost.dataWith("config.json", StartTest.config("status", 1)));
        main = AppHost.start();
        Song s = AppHost.song(1001, "Morning Light", "Anna Berg", 214000);
        Globals.showSongOptionsDialog(main, s, null);
        assertEquals(View.GONE, AppHost.dialog().findViewById(R.id.download).getVisibility());
        // Playlist 4 is taken from the database; its dialog hides download too.
        Globals.showPlaylistOptionsDialog(main, Globals.getPlaylistById(db, 4));
        assertEquals(View.GONE, AppHost.dialog().findViewById(R.id.download).getVisibility());
        // The downloads menu item is not in the toolbar menu at all.
        assertEquals(null, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_downloaded));
        // a click on an online song plays it at once, without the play-or-download dialog
        final List<Song> played = new ArrayList<>();
        // The handler runs during showSongAction, so played has one entry right after it returns.
        Globals.showSongAction(main, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                played.add(s);
            }
        }, null, null);
        assertEquals(1, played.size());
    }
}
