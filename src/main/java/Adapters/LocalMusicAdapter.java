/*
 * Keeps a process-wide cache of the device's music tracks, read from the Android MediaStore, and
 * can ask the media scanner to index a file. getSongsList fills the static songList through init
 * when it is null or empty. It also registers one global listener that drops a deleted local song
 * from the cache, then hands back a copy of the cache. finish unregisters that listener and drops
 * the cache, so the next getSongsList call queries MediaStore again and registers a new listener.
 */
package Adapters;

import Events.Event1;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;
import MyClasses.Song;

import MyUtils.ImageUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter {

    /**
     * Shared cache of scanned tracks; it is null after finish until the next init recreates it.
     */
    public static List<Song> songList = new ArrayList<>();
    /**
     * Holds the connection from the most recent scaneFile call only.
     */
    public static MediaScannerConnection mScanner = null;
    static Listner localSongDeleted;

    public static List<Song> getSongsList(Context ctx)
    {
        if(songList == null)init(ctx);
        else if(songList.size() ==0)init(ctx);


        // Registered at most once while this field is non-null; finish clears it, so a later call
        // registers again.
        if(localSongDeleted == null)
        {
            localSongDeleted =  Globals.getGlobalEvent().addEventListner(Globals.localSongDeleted, new EventHandler_yo() {
                @Override
                public void callback(Event1 event) {
                    Song s = (Song) event.obj;
                    if(s != null  && songList != null)
                        for (int i = 0; i < songList.size(); i++)
                        {
                            // Matches by stream value and removes only the first match, so a cache
                            // with two entries on the same stream keeps the second.
                            if(songList.get(i).getStream().equals(s.getStream()) || songList.get(i).getStream() == s.getStream())
                            {
                                songList.remove(i);
                                break;
                            }
                        }
                }
            });
        }

        // Returns a copy, so callers can change their list without touching the cache, and later
        // deletions from the cache do not reach lists already returned.
        List<Song> ls = new ArrayList<>();
        ls.addAll(songList);
        return ls;
    }
    public static void finish()
    {
        Globals.getGlobalEvent().removeEventListner(localSongDeleted);
        localSongDeleted = null;
        if(songList != null)
        {
            songList.clear();
            songList = null;
        }

    }
    public static void init(Context ctx)
    {

        // Queries MediaStore only when nothing is cached, so a call with a filled cache does
        // nothing.
        if(songList == null || songList.size() <= 0)
        {
            if(songList == null)songList = new ArrayList<Song>();
            ContentResolver musicResolver = ctx.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
            if(musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int titleColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.TITLE);
                int idColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media._ID);
                int artistColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.ARTIST);
                int duration = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.DURATION);

                int size = musicCursor.getColumnIndex
                        ("_size");
                int isSong = musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);

                //add songs to list
                do {
                    String IsSong = musicCursor.getString(isSong);
                    // Rows whose IS_MUSIC is "0" are skipped; continue in a do-while still
                    // evaluates moveToNext, so the loop goes on to the next row.
                    if(IsSong != null && (IsSong.equals("0") || IsSong == "0"))continue;//audio is not music
                    long thisId = musicCursor.getLong(idColumn);
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    // The images DATA constant names the same "_data" column that holds the file
                    // path for audio rows too.
                    int column_index = musicCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = musicCursor.getString(column_index);

                    long albumId = 0;
                    // When the album id can't be read it stays 0, and the album art lookup is then
                    // made with 0.
                    try {
                        albumId = musicCursor.getLong(musicCursor.getColumnIndex("album_id"));
                    } catch (Exception e) {

                    }
                    int sz = musicCursor.getInt(size);
                    int dur = musicCursor.getInt(duration);


                    String albumArt = ImageUtils.getImagePath(albumId);
                    Song s = new Song(
                          thisTitle,
                            "",
                            "",
                            thisArtist,
                            "",
                            albumArt,
                            path,
                            sz,
                            0,
                            dur,
                            (int)thisId,
                            albumId);

                    s.isLocalMusic = true;
                    songList.add(s);
                }
                while (musicCursor.moveToNext());
            }
            // Closed even when the query returned no rows, because a failed moveToFirst skips the
            // loop but leaves the cursor open.
            if(musicCursor != null)musicCursor.close();
        }

    }

    public static void scaneFile(Context context, final String name) {

        // each scan keeps its own connection: a later scan replaces mScanner before this one connects
        final MediaScannerConnection[] scanner = new MediaScannerConnection[1];
        scanner[0] = mScanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                // A null MIME type lets the scanner infer the type from the file extension.
                scanner[0].scanFile(name,null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The connection is dropped once the requested path reports back.
                if (path.equals(name)) {
                    scanner[0].disconnect();

                }
            }

        });
        scanner[0].connect();
    }
}
