/*
 * Exercises the user's library: the All Songs header, the list of saved playlists, creating,
 * clearing, downloading and deleting playlists, adding songs through option dialogs and the
 * playlist selector, the viewer's select mode, and the like button. Each test starts the server
 * and MainActivity and takes the DbHelper singleton. It then changes data through the UI or
 * directly through Playlist.addSong and DbHelper, and checks both the database and the rows the
 * fragments show. As the queries show, playlist id 1 is Favorite and id 4 is Playlist 1. The
 * library lists Favorite, Downloaded and Playlists 1 to 3 before any user playlists, while the
 * selector leaves Downloaded out.
 */
package music.famouseApp;

import FenbeNex.DbHelper;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import MyFragments.searchFragment;
import MyFragments.userLibraryFragment;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    MainActivity main;
    /**
     * Taken from the running activity in setUp. Tests that close the host fetch it again or
     * restart main.
     */
    DbHelper db;

    @Before
    public void setUp() {
        AppHost.server();
        main = AppHost.start();
        db = DbHelper.getInstance(main);
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Fetched on every call rather than kept, so after main is restarted it returns the new
     * activity's library view.
     */
    View library() {
        return AppHost.fragment(main, userLibraryFragment.class).getView();
    }

    // the rows a list of playlists shows: title and info of each
    static String rows(RecyclerView r) {
        // Lays the list out first so its children exist. Only rows bound as child views are read,
        // which is not the adapter's full count.
        AppHost.layout(r);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++)
            s.append(AppHost.text(r.getChildAt(i), R.id.title)).append(" (").append(AppHost.text(r.getChildAt(i), R.id.songsCount)).append(");");
        return s.toString();
    }

    /**
     * Returns the first saved playlist whose title matches exactly, or null when none does, which
     * is how deletion is checked.
     */
    Playlist playlist(String title) {
        for (Playlist p : db.getPlaylists(true))
            if (p.title.equals(title))
                return p;
        return null;
    }

    @Test
    public void libraryShowsAllSongsAndThePlaylists() {
        View v = library();
        assertEquals("All Songs", AppHost.text(v, R.id.title));
        // With no saved song, count and duration are both zero, so play all only shows the
        // playlist_empty toast.
        assertEquals("0 song | 00:00 min", AppHost.text(v, R.id.songsCount));
        assertEquals("Favorite (0  song  | 00:00 min);Downloaded (0  song  | 00:00 min);Playlist 1 (0  song  | 00:00 min);"
                + "Playlist 2 (0  song  | 00:00 min);Playlist 3 (0  song  | 00:00 min);", rows((RecyclerView) v.findViewById(R.id.recyclerView)));
        v.findViewById(R.id.playall).performClick();
        assertEquals(main.getString(R.string.playlist_empty), ShadowToast.getTextOfLatestToast());

        // a song saved to a playlist counts in All Songs and in its playlist
        Globals.getFavoritePlaylist(db).addSong(AppHost.song(1001, "Morning Light", "Anna Berg", 214000), true, db, true, true);
        // The song lasts 214000 ms, which is 214 s or 03:34, and both the header and the Favorite
        // row show that without the tab being reopened.
        assertEquals("1 song | 03:34 min", AppHost.text(v, R.id.songsCount));
        assertTrue(rows((RecyclerView) v.findViewById(R.id.recyclerView)).startsWith("Favorite (1  song  | 03:34 min);"));
        v.findViewById(R.id.playall).performClick();
        // Play all now has a song to start.
        assertEquals("Morning Light", Globals.currentSong.title);
    }

    @Test
    public void createPlaylistRefusesAnEmptyTitleAndEveryListShowsTheNewOne() throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu item goes through the activity's navigation handler, as a drawer tap would, and
        // opens the create dialog.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_createPlaylist));
        Dialog d = AppHost.dialog();
        d.findViewById(R.id.create).performClick();
        assertEquals(main.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
        // An empty title is refused with a toast and the dialog stays open.
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.title)).setText("Road Trip");
        d.findViewById(R.id.create).performClick();
        // A real title closes the dialog and saves the playlist, which the library lists last.
        assertFalse(d.isShowing());
        assertNotNull(playlist("Road Trip"));
        assertTrue(rows((RecyclerView) library().findViewById(R.id.recyclerView)).endsWith("Road Trip (0  song  | 00:00 min);"));

        PlaylistSelector selector = AppHost.launch(PlaylistSelector.class, new android.content.Intent(main, PlaylistSelector.class));
        RecyclerView r = selector.findViewById(R.id.recyclerView);
        // Six playlists now exist: Favorite, Downloaded, Playlists 1 to 3 and Road Trip. The
        // selector shows five because it leaves Downloaded out.
        assertEquals(5, r.getAdapter().getItemCount());

        // listen-only: the list built again for a new playlist still hides Downloaded
        AppHost.close();
        // Restarts with status 1 in config.json, the mode the comment calls listen-only. This time
        // the playlist is made through Globals directly.
        AppHost.server(AppHost.dataWith("config.json", StartTest.config("status", 1)));
        main = AppHost.start();
        Globals.showCreatePlaylistDialog(main);
        ((EditText) AppHost.dialog().findViewById(R.id.title)).setText("Walks");
        AppHost.dialog().findViewById(R.id.create).performClick();
        String shown = rows((RecyclerView) library().findViewById(R.id.recyclerView));
        assertTrue(shown.endsWith("Walks (0  song  | 00:00 min);"));
        // The list rebuilt for the new playlist still has no Downloaded row in this mode.
        assertFalse(shown.contains("Downloaded"));
    }

    PlaylistSelector addFromSongOptions(Song song) {
        // No playlist is passed here, unlike the call that removes a song from playlist 4. The
        // method then taps add and waits up to 1000 ms for the selector it starts.
        Globals.showSongOptionsDialog(main, song, null);
        AppHost.dialog().findViewById(R.id.add).performClick();
        return AppHost.follow(PlaylistSelector.class, 1000);
    }

    @Test
    public void theSelectorOpenedBeforeMyLibraryKeepsOneListOfPlaylists() throws Exception {
        // The host is closed first so the song is written to the database before the next start,
        // as if from an earlier run.
        AppHost.close();
        // Favorite holds a song from an earlier run
        db = DbHelper.getInstance(AppHost.app());
        db.addSongToPlaylist(AppHost.song(1001, "Morning Light", "Anna Berg", 214000), db.getPlaylistById(1), false);
        // The config comes from StartTest.libraryLast, and the selector is used below before the
        // library tab is ever opened.
        AppHost.server(AppHost.dataWith("config.json", StartTest.libraryLast()));
        main = AppHost.start();

        PlaylistSelector selector = addFromSongOptions(AppHost.song(1002, "Night Drive", "The Lanterns", 187000));
        // The selector's holder row opens the create dialog, so Road Trip is made from inside the
        // selector.
        selector.findViewById(R.id.holder).performClick();
        ((EditText) AppHost.dialog().findViewById(R.id.title)).setText("Road Trip");
        AppHost.dialog().findViewById(R.id.create).performClick();
        // Index 4 in the selector is Road Trip: Favorite, Playlists 1 to 3, then the new one.
        AppHost.layout((RecyclerView) selector.findViewById(R.id.recyclerView)).getChildAt(4).performClick();
        selector = addFromSongOptions(AppHost.song(1003, "Blue River", "Anna Berg", 241000));
        // Index 0 is Favorite, which already holds the song from the earlier run.
        AppHost.layout((RecyclerView) selector.findViewById(R.id.recyclerView)).getChildAt(0).performClick();

        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppHost.run(300);
        String rows = rows((RecyclerView) library().findViewById(R.id.recyclerView));
        // Favorite holds 214000 plus 241000 ms, which is 455 s or 07:35. Road Trip holds only the
        // 187000 ms song, 03:07. Both rows are right only if the selector and the library share
        // one list of playlists.
        assertTrue(rows, rows.startsWith("Favorite (2  song  | 07:35 min);"));
        assertTrue(rows, rows.endsWith("Road Trip (1  song  | 03:07 min);"));
    }

    @Test
    public void playlistOptionsClearDownloadAllAndDelete() {
        // Id 4 is Playlist 1.
        Playlist p1 = Globals.getPlaylistById(db, 4);
        Song s1 = AppHost.song(1001, "Morning Light", "Anna Berg", 214000);
        Song s2 = AppHost.song(1002, "Night Drive", "The Lanterns", 187000);
        p1.addSong(s1, true, db, true, true);
        p1.addSong(s2, true, db, true, true);
        // 214000 plus 187000 ms is 401 s, shown as 06:41.
        assertEquals("2 song | 06:41 min", AppHost.text(library(), R.id.songsCount));

        Globals.showPlaylistOptionsDialog(main, p1);
        AppHost.dialog().findViewById(R.id.clear).performClick();
        assertEquals("Clear playlist: Playlist 1", AppHost.dialogText(cn.pedant.SweetAlert.R.id.title_text));
        // The playlist is emptied only after confirm accepts the alert.
        AppHost.confirm();
        assertEquals(0, db.getSongsForPlaylist(4).size());
        assertEquals("0 song | 00:00 min", AppHost.text(library(), R.id.songsCount));

        // Refilled so that download all has two songs to queue.
        p1.addSong(s1, true, db, true, true);
        p1.addSong(s2, true, db, true, true);
        Globals.showPlaylistOptionsDialog(main, p1);
        AppHost.dialog().findViewById(R.id.download).performClick();
        // Download all puts both songs in the download service's list.
        assertEquals(2, Globals.dService.list.size());

        Globals.showPlaylistOptionsDialog(main, p1);
        AppHost.dialog().findViewById(R.id.remove).performClick();
        assertEquals("Delete playlist: Playlist 1", AppHost.dialogText(cn.pedant.SweetAlert.R.id.title_text));
        AppHost.confirm();
        assertNull(playlist("Playlist 1"));
        // Deleting the playlist removes its song rows too.
        assertEquals(0, db.getSongsForPlaylist(4).size());
        assertFalse(rows((RecyclerView) library().findViewById(R.id.recyclerView)).contains("Playlist 1"));
    }

    @Test
    public void songOptionsAddToAPlaylistFavouriteAndDelete() {
        // Posts the search anna as the search box would. The served data answers with two songs.
        Globals.getGlobalEvent().myCallback("anna", Globals.searchPosted);
        View s = AppHost.fragment(main, searchFragment.class).getView();
        RecyclerView results = s.findViewById(R.id.recyclerView);
        assertTrue(AppHost.runUntil(() -> results.getAdapter().getItemCount() == 2, 5000));
        // Extra time so the result rows are laid out before their options button is tapped.
        AppHost.run(300);
        results.getChildAt(0).findViewById(R.id.options).performClick();

        AppHost.dialog().findViewById(R.id.add).performClick();
        PlaylistSelector selector = AppHost.follow(PlaylistSelector.class, 1000);
        RecyclerView r = AppHost.layout((RecyclerView) selector.findViewById(R.id.recyclerView));
        // Index 1 is Playlist 1, id 4. Picking it finishes the selector.
        r.getChildAt(1).performClick();
        assertTrue(selector.isFinishing());
        assertEquals("Morning Light;", AppHost.titles(db.getSongsForPlaylist(4)));

        // Globals.songInSpot now holds the song whose options were opened, as the Favorite assert
        // below shows.
        Globals.showSongOptionsDialog(main, Globals.songInSpot, null);
        AppHost.dialog().findViewById(R.id.favorite).performClick();
        assertEquals("Morning Light;", AppHost.titles(db.getSongsForPlaylist(1)));

        Globals.showSongOptionsDialog(main, Globals.songInSpot, Globals.getPlaylistById(db, 4));
        // With playlist 4 given, remove takes the song out of that playlist only, and Favorite
        // keeps it.
        AppHost.dialog().findViewById(R.id.remove).performClick();
        AppHost.confirm();
        assertEquals("", AppHost.titles(db.getSongsForPlaylist(4)));
        assertEquals("Morning Light;", AppHost.titles(db.getSongsForPlaylist(1)));
    }

    @Test
    public void playlistViewerShowsItsSongsAndSelectModeEditsThem() {
        Playlist p1 = Globals.getPlaylistById(db, 4);
        p1.addSong(AppHost.song(1003, "Blue River", "Anna Berg", 241000), true, db, true, true);
        p1.addSong(AppHost.song(1006, "Golden Hour", "Mira Sol", 178000), true, db, true, true);
        p1.addSong(AppHost.song(1008, "Slow Morning", "Kofi Mensah", 203000), true, db, true, true);
        RecyclerView lib = library().findViewById(R.id.recyclerView);
        rows(lib);
        // Child 2 is Playlist 1, after Favorite and Downloaded.
        lib.getChildAt(2).performClick();
        PlaylistViewerActivity viewer = AppHost.follow(PlaylistViewerActivity.class, 1000);
        assertEquals("Playlist 1", AppHost.text(viewer.getWindow().getDecorView(), R.id.title));
        assertEquals("Contains : 3 song", AppHost.text(viewer.getWindow().getDecorView(), R.id.songsCount));
        // 241 plus 178 plus 203 s is 622 s, shown as 10:22.
        assertEquals("Duration : 10:22 min", AppHost.text(viewer.getWindow().getDecorView(), R.id.duration));

        viewer.findViewById(R.id.playall).performClick();
        // Play all starts with the first saved song.
        assertEquals("Blue River", Globals.currentSong.title);

        // long press: select mode; delete the selected song
        RecyclerView songs = AppHost.layout((RecyclerView) viewer.findViewById(R.id.recyclerView));
        // A long press on row 1 enters select mode with that row selected and shows the options
        // bar.
        songs.getChildAt(1).performLongClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.optionsHolder).getVisibility());
        viewer.findViewById(R.id.delete).performClick();
        assertEquals("Contains : 2 song", AppHost.text(viewer.getWindow().getDecorView(), R.id.songsCount));
        // Row 1 is gone, the other two keep their order, and select mode ends.
        assertEquals("Blue River;Slow Morning;", AppHost.titles(db.getSongsForPlaylist(4)));
        assertEquals(View.GONE, viewer.findViewById(R.id.optionsHolder).getVisibility());

        // add the selected songs to another playlist: the selector returns its id
        AppHost.layout(songs).getChildAt(0).performLongClick();
        viewer.findViewById(R.id.add).performClick();
        PlaylistSelector selector = AppHost.follow(PlaylistSelector.class, 1000);
        AppHost.layout((RecyclerView) selector.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // AppHost.returnResult hands the selector's result back to the viewer. Index 0 is
        // Favorite, id 1, so the selected song lands there.
        AppHost.returnResult(viewer, selector);
        assertEquals("Blue River;", AppHost.titles(db.getSongsForPlaylist(1)));
    }

    @Test
    public void likeButtonAndCurrentListFollowThePlayingSongs() {
        Playlist p1 = Globals.getPlaylistById(db, 4);
        p1.addSong(AppHost.song(1003, "Blue River", "Anna Berg", 241000), true, db, true, true);
        p1.addSong(AppHost.song(1006, "Golden Hour", "Mira Sol", 178000), true, db, true, true);
        // Plays Playlist 1's two songs, so the like button acts on the first of them.
        Globals.playBulkSongs(p1.songs, main);

        // All Songs counts every saved row, as the database does
        main.findViewById(R.id.like).performClick();
        assertEquals("Blue River;", AppHost.titles(db.getSongsForPlaylist(1)));
        // Liking copies the playing song into Favorite, so All Songs counts three rows: 241 plus
        // 178 plus 241 s is 660 s, or 11:00, although one song appears twice.
        assertEquals("3 song | 11:00 min", AppHost.text(library(), R.id.songsCount));
        main.findViewById(R.id.like).performClick();
        // A second tap unlikes it. Favorite empties and the total falls back to 419 s, or 06:59.
        assertEquals("", AppHost.titles(db.getSongsForPlaylist(1)));
        assertEquals("2 song | 06:59 min", AppHost.text(library(), R.id.songsCount));

        main.findViewById(R.id.playlist).performClick();
        RecyclerView list = AppHost.dialog().findViewById(R.id.recyclerView);
        // The playlist button shows the current play list, two songs, in a dialog.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
