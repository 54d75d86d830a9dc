/*
 * Keeps the app's song and playlist tables in a local SQLite database and turns their rows into
 * Song and Playlist objects. Songs are stored one row per playlist membership: each row has its
 * own autoincrement Id, the catalogue SongId and the PlaylistId it belongs to, so one SongId can
 * appear once in each playlist. Playlist rows 1 and 2 are treated as favorites and downloads,
 * which relies on initPlaylists inserting them first into an empty table. Reads and writes share
 * two lazily opened handles cached in RmyDb and WmyDb, and destroy closes them when getInstance
 * replaces the static instance. Adding and deleting songs is reported through the global event
 * callback.
 */
package FenbeNex;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.famouseApp.R;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Most recent instance created by getInstance; destroy closes its handles and clears it.
     */
    static DbHelper db ;
/**
 * Handle cached by getReadableDb; it stays open until destroy closes it.
 */
public SQLiteDatabase RmyDb;
  /**
   * Handle cached by getWritableDb; it stays open until destroy closes it.
   */
  public SQLiteDatabase WmyDb;
public static final String dbName = "music.DB";
     /**
      * Version 1 is passed to the base class; raising it makes onUpgrade run on databases that
      * already exist.
      */
     DbHelper(Context context) {
        super(context, dbName,null, 1);
    }
    /**
     * Closes whichever cached handles are still open, then clears them and the static instance;
     * does nothing when no instance exists.
     */
    public static void destroy()
    {
        if (db != null)
        {if (db.RmyDb  != null)
        {
            if (db.RmyDb.isOpen())db.RmyDb.close();
        }
            if (db.WmyDb  != null)
            {
                if (db.WmyDb.isOpen())db.WmyDb.close();
            }
            db.WmyDb = null;
            db.RmyDb = null;
            db = null;
        }

    }
/**
 * Loads the downloads playlist (Id 2) together with its songs and checks each song's file through
 * Song.fileExist using the given context.
 */
public void start (Context ctx)
{
    // Drop entries of the downloads playlist whose files no longer exist
    Playlist downloads = getPlaylistById(2,true);
    // getPlaylistById returns null when row 2 is absent, for example before initPlaylists has run.
    if (downloads != null && downloads.songs != null)
    {
        // The loop walks the list that was loaded before it started; each removal is a single-row
        // delete by that song's row Id.
        for (int I = 0; I < downloads.songs.size() ; I++)
        {
            if (!downloads.songs.get(I).fileExist(ctx))
                deleteSong(downloads.songs.get(I));
        }
    }

}
/**
 * Closes the previous instance's handles before building a new helper, so every call returns a
 * fresh object held in the static slot.
 */
public static DbHelper   getInstance (Context ctx)
  {
      destroy();
       db =  new DbHelper(ctx);
       return db;
  }
  /**
   * Reads the Status column of the row whose Id is song.id; returns 0 when no row matches, which
   * is the same value setSongStateToNormal writes, so a missing row reads as normal.
   */
  public  int  getSongStatue (Song song)
    {
        int result = 0;
        SQLiteDatabase db = getReadableDb();
        String  query = "SELECT * FROM song WHERE Id = " + song.id ;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {
            result = data.getInt(data.getColumnIndex("Status"));
            if (!data.isClosed())
                data.close();
        }
        else
        {
            if (!data.isClosed())
                data.close();
        }

       return result;
    }
 /**
  * True only when the download playlist has a row with this SongId and a file exists at
  * song.getFilePath(); the file check is skipped when there is no such row.
  */
 public boolean isDownloaded (Song song)
    {
        boolean result = false;
        boolean containSong = checkIfPlaylistHasSong (song,Globals.getDownloadPlaylist(this) );
        if (containSong)
        {
            File file = new File (song.getFilePath());
            result = file.exists();
        }

        return result;
    }
    public void setSongToDownloaded (Song song)
    {

      // Assumes playlist 2 exists: getPlaylistById returns null otherwise and the addSong call
      // would throw. The flag arguments go to Playlist.addSong unchanged.
      Playlist  downloadPlaylist = getPlaylistById(2);
            downloadPlaylist.addSong(song,true,this,true,true);
    }
    public void     setSongStateToFaild (Song song)
    {

        SQLiteDatabase db = getWritableDb();
        // Writes Status 1 to the row whose Id is song.id; nothing changes if no row has that id.
        db.execSQL("UPDATE song set Status = '1' WHERE Id =" + song.id );

    }
    public void     setSongStateToPaused (Song song)
    {

        SQLiteDatabase db = getWritableDb();
        // Writes Status 2 to the row whose Id is song.id.
        db.execSQL("UPDATE song set Status = '2' WHERE Id =" + song.id );

    }
    public void setSongStateToNormal(Song song)
    {
        SQLiteDatabase db = getWritableDb();
        // Writes Status 0, which is also the value addSongToPlaylist gives new rows.
        db.execSQL("UPDATE song set Status = '0' WHERE Id =" + song.id );
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Song rows hold the catalogue SongId and the owning PlaylistId; Id is the per-row key.
        // isLoaclSong holds 0 or 1.
        String createTableQuery = "create table song (Id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Genre TEXT,Artist TEXT,ArtistImg TEXT,Image TEXT,Stream TEXT,SongId INTEGER,Size INTEGER,Duration INTEGER,PlaylistId INTEGER,Status INTEGER,isLoaclSong INTEGER,AlbumId LONG)";
String createPlaylistTableQuery =  "create table playlist (Id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Genre TEXT ,Cover TEXT,BackgroundColor TEXT)";
       db.execSQL(createTableQuery);
        db.execSQL(createPlaylistTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      String dropStatement = "DROP TABLE IF EXISTS song";
        String dropPlaylistStatement = "DROP TABLE IF EXISTS playlist";
        // A version change drops both tables, discarding all stored songs and playlists.
        db.execSQL(dropStatement);
        db.execSQL(dropPlaylistStatement);
    }
     /**
      * Opens the handle on first use and caches it; later calls return the cached handle until
      * destroy clears it.
      */
     SQLiteDatabase  getWritableDb()
    {
        if (WmyDb == null)
        WmyDb = getReadableDatabase();
        return WmyDb;
    }
    /**
     * Opens the handle on first use and caches it, like getWritableDb.
     */
    SQLiteDatabase  getReadableDb()
    {

       if (RmyDb == null)
           RmyDb = getReadableDatabase();
        return RmyDb;
    }
    /**
     * Inserts title, genre, cover and background colour but not playlist.id, so SQLite assigns the
     * Id. The returned row id (-1 if the insert fails) is cast to int and written back into
     * playlist.id.
     */
    public  int        addPlaylist (Playlist playlist)
    {
        SQLiteDatabase db = getWritableDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Title",playlist.title);
        contentValues.put("Genre",playlist.genre);
        contentValues.put("Cover",playlist.cover);
        contentValues.put("BackgroundColor",playlist.backgroundColor);
      long res = db.insert("playlist",null,contentValues);

     playlist.id = (int)res;

      return (int)res;
    }
    public  boolean      checkIfPlaylistHasSong (Song song,Playlist playlist)
    {
        SQLiteDatabase db = getReadableDb();
        boolean result = false;
        // Matches on playlist.id and song.SongId rather than song.id, so any row for the same
        // catalogue song in that playlist counts.
        String query = "SELECT * FROM song WHERE PlaylistId = " + playlist.id + " AND SongId = " + song.SongId;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {
            result = true;
            if (!data.isClosed())data.close();
        }else if (!data.isClosed())data.close();

        return  result;
    }
    /**
     * Returns -1 without writing when the playlist already holds this SongId. Otherwise it inserts
     * a row with Status 0, stores the new row id in song.id and returns it; when callback is set,
     * SongAddedEventTag is fired after the insert.
     */
    public  int     addSongToPlaylist(Song song,Playlist playlist,boolean callback)
    {
        int result = -1;
        if (checkIfPlaylistHasSong(song,playlist))
            Log.e("song ","already exist on playlist");
            else
        {
            SQLiteDatabase db = getWritableDb();
            ContentValues contentValues = new ContentValues();
            contentValues.put ("Title",song.title);
            contentValues.put("Genre",song.genre);
            contentValues.put("Image",song.image);
            contentValues.put ("Artist",song.artist);
            contentValues.put ("ArtistImg",song.artistImg);
            contentValues.put ("SongId",song.SongId);
            contentValues.put("Size",song.size);
            contentValues.put("Duration",song.duration);
            contentValues.put("Stream",song.getStream());
            contentValues.put("PlaylistId",playlist.id);
            contentValues.put("Status",0);
            contentValues.put("AlbumId",song.AlbumId);
            // The boolean is stored as the text '1' or '0'; readers compare the integer value
            // against 0.
            contentValues.put("isLoaclSong", song.isLocalMusic ? "1" : "0" );
            long res = db.insert("song ",null,contentValues);
        song.id =  (int)res;
            if (callback)
         Globals.getGlobalEvent().myCallback(song,Globals.SongAddedEventTag);

            result =  (int)res;

        }
        return result;
    }

    /**
     * Deletes every song row of the playlist first, then the playlist row if asked; the returned
     * flag comes from the last delete performed.
     */
    public boolean deleteSongsForPlaylist(Playlist playlist,boolean deletePlaylist)
    {
        SQLiteDatabase db = getWritableDb ();
   long res = db.delete("song", "PlaylistId = " + playlist.id,null);
        if (deletePlaylist)
          res =  db.delete ("playlist","Id = " + playlist.id,null);

        return res != -1;
    }
    /**
     * Empties the song table and removes playlists with Id above 2, keeping favorites (1) and
     * downloads (2); playlist 3 and the default playlists are removed as well. Always returns
     * true.
     */
    public    boolean   deleteAllSongs ()
    {
        SQLiteDatabase db = getWritableDb ();
        db.execSQL("DELETE FROM song");
        db.execSQL("DELETE FROM playlist where Id > 2");

        return true;
    }
    public    boolean    deleteSong(Song song)
    {
        boolean result = true;
        SQLiteDatabase db = getWritableDb ();
        // Deletes by row Id, so only this one membership goes and other rows with the same SongId
        // stay. When no row matched it returns false and fires no event.
        long res = db.delete("song","Id = '" + song.id + "'", null);
            if (res < 1)
                result = false;
            else
            Globals.getGlobalEvent().myCallback(song,Globals.SongRemovedEventTag);
        return result;
    }
    /**
     * Looks up one row by its row Id and builds a Song from it; returns null when no row matches.
     */
    public    Song   getSong(int id)
    {
        Song result = null;

        SQLiteDatabase db = getReadableDb ();
        String query = "SELECT * FROM song WHERE Id = " + id;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {
            result = new Song (data.getString(data.getColumnIndex("Title")),"", data.getString(data.getColumnIndex("Genre")), data.getString(data.getColumnIndex("Artist")), data.getString(data.getColumnIndex("ArtistImg")),data.getString(data.getColumnIndex("Image")), data.getString(data.getColumnIndex("Stream")), data.getInt(data.getColumnIndex("Size")), data.getInt(data.getColumnIndex("Id")), data.getInt(data.getColumnIndex("Duration")), data.getInt(data.getColumnIndex("SongId")), data.getLong(data.getColumnIndex("AlbumId")));
            // Any nonzero isLoaclSong value counts as a local song.
            result.isLocalMusic = data.getInt(data.getColumnIndex("isLoaclSong")) == 0 ? false : true;
            if (!data.isClosed())data.close();
        }else if (!data.isClosed())data.close();


        return result;
    }
    /**
     * A SongId can occur in several playlists; this returns whichever matching row the cursor
     * yields first, so the result's id depends on that row.
     */
    public    Song   getSongBySongId(int SongId)
    {
        Song result = null;

        SQLiteDatabase db = getReadableDb ();
        String query = "SELECT * FROM song WHERE SongId = " + SongId;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {
            result = new Song (data.getString(data.getColumnIndex("Title")),"", data.getString(data.getColumnIndex("Genre")), data.getString(data.getColumnIndex("Artist")), data.getString(data.getColumnIndex("ArtistImg")), data.getString(data.getColumnIndex("Image")), data.getString(data.getColumnIndex("Stream")), data.getInt(data.getColumnIndex("Size")), data.getInt(data.getColumnIndex("Id")), data.getInt(data.getColumnIndex("Duration")), data.getInt(data.getColumnIndex("SongId")), data.getLong(data.getColumnIndex("AlbumId")));
            result.isLocalMusic = data.getInt(data.getColumnIndex("isLoaclSong")) == 0 ? false : true;
            if (!data.isClosed())data.close();
        }else if (!data.isClosed())data.close();


        return result;
    }

    /**
     * Returns an empty list, not null, when the playlist has no songs or does not exist.
     */
    public   List<Song> getSongsForPlaylist(int id)
    {
        SQLiteDatabase db = getReadableDb ();
        String query = "SELECT * FROM song WHERE PlaylistId = " + id;
        Cursor data = db.rawQuery(query,null);
        List<Song> songs = new ArrayList<Song>();
        while (data.moveToNext())
        {
           Song s = new Song (data.getString(data.getColumnIndex("Title")),"", data.getString(data.getColumnIndex("Genre")), data.getString(data.getColumnIndex("Artist")), data.getString(data.getColumnIndex("ArtistImg")), data.getString(data.getColumnIndex("Image")), data.getString(data.getColumnIndex("Stream")), data.getInt(data.getColumnIndex("Size")), data.getInt(data.getColumnIndex("Id")), data.getInt(data.getColumnIndex("Duration")), data.getInt(data.getColumnIndex("SongId")), data.getLong(data.getColumnIndex("AlbumId")));
            s.isLocalMusic = data.getInt(data.getColumnIndex("isLoaclSong")) == 0 ? false : true;
            songs.add(s);
        }
        if (!data.isClosed())data.close();

        return  songs;
    }
   /**
    * Builds an in-memory playlist (id 0, never stored) from every song row except those of
    * playlist 3; a song that is in several playlists appears once for each row.
    */
   public      Playlist    getAllSongsInPlaylist()
    {
        SQLiteDatabase db = getReadableDb();
        String query = "SELECT * FROM song where PlaylistId != 3";
        Cursor data = db.rawQuery(query,null);
        List<Song> songs = new ArrayList<Song>();
        while (data.moveToNext())
        {
            Song s = new Song (data.getString(data.getColumnIndex("Title")),"" , data.getString(data.getColumnIndex("Genre")), data.getString(data.getColumnIndex("Artist")), data.getString(data.getColumnIndex("ArtistImg")), data.getString(data.getColumnIndex("Image")), data.getString(data.getColumnIndex("Stream")), data.getInt(data.getColumnIndex("Size")), data.getInt(data.getColumnIndex("Id")), data.getInt(data.getColumnIndex("Duration")), data.getInt(data.getColumnIndex("SongId")), data.getLong(data.getColumnIndex("AlbumId")));
            s.isLocalMusic = data.getInt(data.getColumnIndex("isLoaclSong")) == 0 ? false : true;
            songs.add(s);
        }

        Playlist p = new Playlist("All Songs","Mixed","",0,"#a8463b54");
        p.createdByUser = true;
        p.icon = R.drawable.all_aongs_icon2;
        p.songs = songs;
        p.isGeneralPlaylist = true;

        if (!data.isClosed())
        data.close();

        return p;
    }
    /**
     * Loads playlist metadata only and leaves songs unset. Ids 1 and 2 get the favorite and
     * download icons and type flags; returns null when no row matches.
     */
    public    Playlist   getPlaylistById(int id)
    {
        Playlist result = null;
        SQLiteDatabase db =  getReadableDb();
        String query = "SELECT * FROM playlist WHERE Id = " + id ;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {

            result = new Playlist (data.getString(data.getColumnIndex("Title")),data.getString(data.getColumnIndex("Genre")),data.getString(data.getColumnIndex("Cover")),data.getInt(data.getColumnIndex("Id")),data.getString(data.getColumnIndex("BackgroundColor")));
            result.createdByUser = true;

            if (id == 1)
            {

                result.icon = R.drawable.ic_playlist_favorite;
                result.isFavoritePlaylistType = true;
            }
            else if (id == 2)
            {
                result .icon = R.drawable.ic_ic_playlist_downloaded;
                result.isDownloadPlaylistType = true;
            }

            if (!data.isClosed())data.close();
        }else if (!data.isClosed())data.close();

        return result;
    }
    public    Playlist   getPlaylistById(int id,boolean loadSongs)
    {
        Playlist result = null;
        SQLiteDatabase db =  getReadableDb();
        String query = "SELECT * FROM playlist WHERE Id = " + id ;
        Cursor data = db.rawQuery(query,null);
        if (data.moveToNext())
        {
            result = new Playlist (data.getString(data.getColumnIndex("Title")),data.getString(data.getColumnIndex("Genre")),data.getString(data.getColumnIndex("Cover")),data.getInt(data.getColumnIndex("Id")),data.getString(data.getColumnIndex("BackgroundColor")));
                // Fills songs with this playlist's rows through getSongsForPlaylist.
                result.songs = getSongsForPlaylist(result.id);
            result.createdByUser = true;

            if (id == 1)
            {

                result.icon = R.drawable.ic_playlist_favorite;
                result.isFavoritePlaylistType = true;
            }
            else if (id == 2)
            {
                result .icon = R.drawable.ic_ic_playlist_downloaded;
                result.isDownloadPlaylistType = true;
            }

            if (!data.isClosed())data.close();
        }else if (!data.isClosed())data.close();

        return result;
    }
    public List<Playlist> getPlaylists(boolean loadSongs)
    {
        SQLiteDatabase db = getReadableDb ();
        // Ordering by Id makes the first two entries favorites (1) and downloads (2) on a table
        // filled by initPlaylists.
        String query = "SELECT * FROM playlist ORDER BY Id ASC";
        Cursor data = db.rawQuery(query,null);
        List<Playlist> list = new ArrayList<Playlist>();
        while (data.moveToNext())
        {
            Playlist p = new Playlist (data.getString(data.getColumnIndex("Title")),data.getString(data.getColumnIndex("Genre")),data.getString(data.getColumnIndex("Cover")),data.getInt(data.getColumnIndex("Id")),data.getString(data.getColumnIndex("BackgroundColor")));

            if (loadSongs)
            p.songs = getSongsForPlaylist(p.id);
            p.createdByUser = true;
            list.add(p);
        }

        // Requires at least two playlist rows; with fewer, list.get throws
        // IndexOutOfBoundsException.
        list.get(0).icon = R.drawable.ic_playlist_favorite;
        list.get(0).isFavoritePlaylistType = true;
        list.get(1).icon = R.drawable.ic_ic_playlist_downloaded;
        list.get(1).isDownloadPlaylistType = true;

        // Every entry from index 2 on, including playlist 3, gets the normal icon.
        for (int  I  =  2; I < list.size() ; I++)
        {
            list.get(I).icon = R.drawable.ic_playlist_normal;
        }

        if (!data.isClosed())data.close();
        return  list;
    }
/**
 * Inserts six playlists in order. addPlaylist replaces the ids given to the constructors with the
 * assigned row ids; on an empty table these run 1 to 6 and so match the fixed ids used elsewhere,
 * but on a non-empty table the new rows get later ids and the fixed ids no longer line up.
 */
public void initPlaylists (Context ctx)
{
 List<Playlist> list = new ArrayList<Playlist>();

    list.add (new Playlist (ctx.getString(R.string.Favorite),"Mixed","",1,"#a8463b54"));
    list.add (new Playlist (ctx.getString(R.string.downloaded),"Mixed","",2,"#a8463b54"));
    list.add (new Playlist (ctx.getString(R.string.downloading),"Mixed","",3,"#a8463b54"));

    list.add (new Playlist ("Playlist 1","Mixed","",4,"#a8463b54"));
    list.add (new Playlist ("Playlist 2","Mixed","",5,"#a8463b54"));
    list.add (new Playlist ("Playlist 3","Mixed","",6,"#a8463b54"));


    for (int s = 0 ; s < list.size();s++){
        addPlaylist(list.get(s));
    }
}
}
