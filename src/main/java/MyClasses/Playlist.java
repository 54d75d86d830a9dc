/*
 * Keeps a playlist's fields and its in-memory songs list in step with DbHelper, and announces
 * changes on the global event object. Add, remove and update use tags built from the playlist's
 * id, while clearing, deleting and creating use the shared Globals tags. The general playlist
 * accepts duplicates and matches songs by row id, and the others reject duplicates and match with
 * Song.equals. Separate boolean arguments choose whether the database is written, whether DbHelper
 * announces the change and whether this playlist's own events fire.
 */
package MyClasses;

import FenbeNex.DbHelper;

import MyUtils.Utime;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    public String title;
    public String genre;
    public String cover;
    public int id;
    public String backgroundColor;
    public List<Song> songs = new ArrayList<>();
    public int icon;
    public boolean createdByUser = false;
    public boolean isFavoritePlaylistType = false;
    public boolean isDownloadPlaylistType = false;
    public boolean isGeneralPlaylist = false;

    public Playlist(String title, String genre, String cover, int id, String backgroundColor) {
        this.title = title;
        this.genre = genre;
        this.cover = cover;
        this.id = id;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Id 7 gives "pl7SongAdded"; the three tags differ only in their suffix, so playlists with
     * different ids never share a tag.
     */
    public String getSongAddedTag() {
        return "pl" + id + "SongAdded";
    }

    public String getSongDeletedTag() {
        return "pl" + id + "SongDeleted";
    }

    public String getDataUpdatedTag() {
        return "pl" + id + "DataUpdated";
    }

    /**
     * Adds the song, in the database too when toDb; callback tells the database to announce it
     * (Globals.SongAddedEventTag), fireEvents sends this playlist's own events.
     * False when the song is already in; All Songs holds every row, so it takes each one.
     */
    public boolean addSong(Song song, boolean toDb, DbHelper db, boolean callback, boolean fireEvents) {
        if (toDb && db != null) {
            if (db.checkIfPlaylistHasSong(song, this)) {
                return false;
            }
            // The clone, not the caller's object, is written to the database, then added to songs
            // and sent with the events.
            Song s = song.clone();
            db.addSongToPlaylist(s, this, callback);
            song = s;
        } else if (!isGeneralPlaylist && Globals.existInPlaylit(song, this)) {
            return false;
        }
        // On the toDb path this is the first in-memory check: a song already in songs is not added
        // again, yet true is still returned.
        if (isGeneralPlaylist || !Globals.existInPlaylit(song, this)) {
            songs.add(song);
        }
        if (fireEvents) {
            Globals.getGlobalEvent().myCallback(song, getSongAddedTag());
            Globals.getGlobalEvent().myCallback(song, getDataUpdatedTag());
        }
        return true;
    }

    /**
     * Removes the song (found by SongId, in All Songs by its row id), from the database too when toDb;
     * the database announces that (Globals.SongRemovedEventTag), which takes the row out of All Songs.
     */
    public void removeSong(Song song, boolean toDb, DbHelper db, boolean fireEvents) {
        if (toDb && db != null) {
            // The database rows are searched, not songs; only the first match is deleted, so one
            // call removes one copy of a duplicate.
            List<Song> rows = isGeneralPlaylist ? db.getAllSongsInPlaylist().songs : db.getSongsForPlaylist(id);
            for (int i = 0; i < rows.size(); i++) {
                if (isSame(rows.get(i), song)) {
                    db.deleteSong(rows.get(i));
                    break;
                }
            }
        }
        // This tests identity with Globals.generalPlatlist, not the isGeneralPlaylist flag, so
        // another playlist that has the flag set still removes the song from memory here.
        if (!(toDb && this == Globals.generalPlatlist)) {
            for (int i = 0; i < songs.size(); i++) {
                if (isSame(songs.get(i), song)) {
                    songs.remove(i);
                    break;
                }
            }
        }
        if (fireEvents) {
            Globals.getGlobalEvent().myCallback(song, getSongDeletedTag());
            Globals.getGlobalEvent().myCallback(song, getDataUpdatedTag());
        }
    }

    boolean isSame(Song a, Song b) {
        return isGeneralPlaylist ? a.id == b.id : a.equals(b);
    }

    public void clearSongs(DbHelper db, boolean callback) {
        // The rows are read before the delete so that each removed song can still be announced.
        List<Song> removed = db.getSongsForPlaylist(id);
        db.deleteSongsForPlaylist(this, false);
        songs.clear();
        if (callback) {
            for (int i = 0; i < removed.size(); i++) {
                Globals.getGlobalEvent().myCallback(removed.get(i), Globals.SongRemovedEventTag);
            }
        }
        // Sent even when callback is false, and with the playlist, not a song, as its object.
        Globals.getGlobalEvent().myCallback(this, getDataUpdatedTag());
    }

    public void Delete(DbHelper db, boolean callback) {
        // The in-memory songs list is left untouched.
        db.deleteSongsForPlaylist(this, true);
        if (callback) {
            Globals.getGlobalEvent().myCallback(this, Globals.PlaylistDeletedEventTag);
        }
    }

    public int postToDb(DbHelper db) {
        int res = db.addPlaylist(this);
        // The created event fires whatever addPlaylist returned.
        Globals.getGlobalEvent().myCallback(this, Globals.PlaylistCreatedEventTag);
        return res;
    }

    public int getSongsCount() {
        return songs == null ? 0 : songs.size();
    }

    public String getDurationAsString() {
        int d = 0;
        for (int i = 0; songs != null && i < songs.size(); i++) {
            d += songs.get(i).duration;
        }
        return Utime.getTimeAsSctringFromMs(d);
    }
}
