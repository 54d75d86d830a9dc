/*
 * Robolectric tests of the playlist rules kept by DbHelper and Playlist, and of the event object
 * those rules report through. Before each test the static Globals state is rebuilt and the default
 * playlists are seeded, so ids 1 to 4 exist and the next new playlist gets id 7. Tests register
 * tags with record(), which appends each tag to fired as its event arrives. They then compare the
 * order of fired tags, the rows in the database, and the in-memory lists, including the general
 * All Songs list.
 */
package music.famouseApp;

import Events.Event1;
import Events.MyEventObj;

import FenbeNex.DbHelper;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    /**
     * Helper used by every test. It is reset per test because JUnit 4 creates a new instance of
     * the class for each test method.
     */
    DbHelper db;
    /**
     * Tags in the order their handlers ran. Comparing its toString() checks both which events
     * fired and their order.
     */
    List<String> fired = new ArrayList<>();

    @Before
    public void setUp() {
        // Globals is static, so without destroy followed by init the listeners and playlist lists
        // of an earlier test would still be present and would add entries to fired.
        Globals.destroy();
        Globals.init();
        db = DbHelper.getInstance(AppHost.app());
        db.initPlaylists(AppHost.app());
    }

    void record(String tag) {
        // Each call adds one more handler to the global event object. It ignores the event data
        // and records only that the tag fired.
        Globals.getGlobalEvent().addEventListner(tag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                fired.add(tag);
            }
        });
    }

    @Test
    public void addSongRefusesADuplicateAndTellsTheScreens() {
        Playlist p1 = db.getPlaylistById(4, true);
        Song song = AppHost.song(1001, "Morning Light", "Anna Berg", 214000);
        record(p1.getSongAddedTag());
        record(p1.getDataUpdatedTag());
        record(Globals.SongAddedEventTag);

        // The first add succeeds. The identical second add returns false and, judging by fired
        // holding three entries, raises no further events.
        assertTrue(p1.addSong(song, true, db, true, true));
        assertFalse(p1.addSong(song, true, db, true, true));
        assertEquals(1, db.getSongsForPlaylist(4).size());
        assertEquals(1, p1.getSongsCount());
        // The global song-added tag fires first, then the playlist's own song-added and
        // data-updated tags, whose names carry the playlist id 4.
        assertEquals("[saet, pl4SongAdded, pl4DataUpdated]", fired.toString());

        // in memory only (toDb false): a duplicate is refused too
        Playlist fav = db.getPlaylistById(1, true);
        // With toDb false and a null helper, the duplicate check still works from the in-memory
        // song list, and playlist 1 gets no database row.
        assertTrue(fav.addSong(song, false, null, false, false));
        assertFalse(fav.addSong(song, false, null, false, false));
        assertEquals(0, db.getSongsForPlaylist(1).size());
    }

    @Test
    public void removeSongTakesTheRowOfThatPlaylistOnlyAndAllSongsKeepsEveryRow() {
        Song song = AppHost.song(1003, "Blue River", "Anna Berg", 241000);
        // Loads Globals.generalPlatlist, the All Songs list whose count the following asserts
        // read.
        Globals.getGeneralPlaylists(db);
        db.getPlaylistById(1, true).addSong(song, true, db, true, true);
        db.getPlaylistById(4, true).addSong(song, true, db, true, true);
        db.getPlaylistById(3).addSong(song, true, db, false, false);
        // Playlists 1 and 4 each hold a row for the same song, giving 2. The row in playlist 3 is
        // not counted, so All Songs counts rows and not distinct songs.
        assertEquals(2, Globals.generalPlatlist.getSongsCount());

        // the Downloading row is not in All Songs: its removal leaves All Songs as it is
        db.getPlaylistById(3).removeSong(song, true, db, false);
        assertEquals(2, Globals.generalPlatlist.getSongsCount());

        // a fresh copy of the playlist, without its songs in memory, finds the row in the database
        db.getPlaylistById(1).removeSong(song, true, db, true);
        assertEquals(0, db.getSongsForPlaylist(1).size());
        assertEquals(1, db.getSongsForPlaylist(4).size());
        // The one entry left in All Songs is the row of playlist 4. That shows removal from
        // playlist 1 matched the row of playlist 1 only.
        assertEquals(db.getSongsForPlaylist(4).get(0).id, Globals.generalPlatlist.songs.get(0).id);

        // from All Songs: that row goes, whichever playlist held it
        Globals.generalPlatlist.removeSong(Globals.generalPlatlist.songs.get(0), true, db, true);
        assertEquals(0, db.getSongsForPlaylist(4).size());
        assertEquals(0, Globals.generalPlatlist.getSongsCount());
    }

    @Test
    public void createClearAndDeleteAPlaylistTellEveryList() {
        record(Globals.PlaylistCreatedEventTag);
        record(Globals.PlaylistDeletedEventTag);
        // Id -1 marks the playlist as not yet stored. postToDb gives it the next free id, 7.
        Playlist p = new Playlist("Road Trip", "Mixed", "", -1, "#a8463b54");
        p.createdByUser = true;
        Globals.getPlaylists(db, true).add(p);
        p.postToDb(db);
        assertEquals(7, p.id);
        assertEquals("Road Trip", db.getPlaylistById(7).title);

        Globals.getGeneralPlaylists(db);
        p.addSong(AppHost.song(1001, "Morning Light", "Anna Berg", 214000), true, db, true, true);
        p.addSong(AppHost.song(1002, "Night Drive", "The Lanterns", 187000), true, db, true, true);
        assertEquals(2, Globals.generalPlatlist.getSongsCount());
        // Clearing deletes the two rows of playlist 7 and also drops them from All Songs, which
        // goes from 2 to 0.
        p.clearSongs(db, true);
        assertEquals(0, db.getSongsForPlaylist(7).size());
        assertEquals(0, Globals.generalPlatlist.getSongsCount());

        p.Delete(db, true);
        assertEquals(null, db.getPlaylistById(7));
        assertEquals(6, Globals.allPlaylists.size());
        // Only the create and delete tags were recorded, so adding songs and clearing them raise
        // neither of them.
        assertEquals("[pcet, pdet]", fired.toString());
    }

    @Test
    public void databaseQueriesKeepDownloadingApartAndKeepTheDownloadState() {
        Song song = AppHost.song(1005, "City Lights", "The Lanterns", 226000);
        db.getPlaylistById(3).addSong(song, true, db, false, false);
        // Playlist 3 holds the row, but getAllSongsInPlaylist leaves that playlist out, so the
        // count is 0.
        assertEquals(0, db.getAllSongsInPlaylist().getSongsCount());
        Song row = db.getSongsForPlaylist(3).get(0);
        // The stored download state starts at 0. setDownloadFaild makes it 1 and setDownloadPaused
        // makes it 2.
        assertEquals(0, db.getSongStatue(row));
        row.setDownloadFaild(db);
        assertEquals(1, db.getSongStatue(row));
        row.setDownloadPaused(db);
        assertEquals(2, db.getSongStatue(row));

        // downloaded: in the Downloaded playlist and its file on disk
        db.getPlaylistById(2).addSong(song, true, db, true, true);
        assertEquals(1, db.getAllSongsInPlaylist().getSongsCount());
        // The song is now in playlist 2, yet no file was created for it, so isDownloaded reports
        // false.
        assertFalse(song.isDownloaded(db));
    }

    @Test
    public void eventsReachEveryHandlerOfTheTagWhileHandlersComeAndGo() {
        final MyEventObj events = new MyEventObj();
        final List<String> calls = new ArrayList<>();
        // A one-element array lets the first handler reach the second listener, which is only
        // assigned after the first handler is built.
        final Listner[] second = new Listner[1];
        events.addEventListner("t", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                calls.add("first " + event.obj);
                // a handler removes another and adds one while it is called
                events.removeEventListner(second[0]);
                events.addEventListner("t", new EventHandler_yo() {
                    @Override
                    public void callback(Event1 event) {
                        calls.add("added " + event.obj);
                    }
                });
            }
        });
        second[0] = events.addEventListner("t", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                calls.add("second " + event.obj);
            }
        });
        events.addEventListner("other", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                calls.add("other");
            }
        });
        // Removing null must not throw or change the registered handlers.
        events.removeEventListner(null);
        events.myCallback(1, "t");
        events.myCallback(2, "t");
        // Call 1 runs first, which removes second before it is reached and adds a new handler that
        // does not run in that same call. Call 2 runs first again, then the handler added in call
        // 1 prints "added 2". The handler added in call 2 stays unrun, and "other" never matches
        // tag "t".
        assertEquals("[first 1, first 2, added 2]", calls.toString());
        events.removeAllListners();
        events.myCallback(3, "t");
        // After removeAllListners, call 3 reaches no handler, so the list keeps its 3 entries.
        assertEquals(3, calls.size());
    }
}
