/*
 * Holds the music app's shared static state: cached playlists, the current and spotlighted song,
 * the download service, a process-wide event object and the string tags used to post and listen on
 * it. Playlist lookups read the in-memory cache when getPlaylists has filled it, and fall back to
 * DbHelper when it has not. init registers listeners that keep the general playlist and the cached
 * list in step with song, playlist and download events. destroy empties the caches and drops every
 * listener, so init must run again before those reactions resume. The dialog helpers build their
 * UI from layouts and mostly report user choices as events posted through getGlobalEvent; a few
 * write to the database or preferences, or start other apps through intents.
 */
package MyClasses;

import Adapters.Songs_SimpleRecyclerAdapter;

import Config.Config_2;

import Events.Event1;
import Events.MyEventObj;

import Interfaces.EventHandler_yo;

import FenbeNex.DbHelper;

import MyUtils.PrefLoader;
import MyUtils.UAnalitics;
import MyUtils.UPref;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.famouseApp.PlaylistSelector;
import music.famouseApp.R;
import music.famouseApp.dnService;

/**
 * Static-only holder, so every field is shared by all callers in the process and lives until
 * destroy or the process ends.
 */
public class Globals {




    /**
     * Song, playlist and service references shared across screens. songInSpot is overwritten each
     * time showSongOptionsDialog opens. dService must be assigned before getCurrentDownloadingData
     * is called; the delete handler in showSongOptionsDialog checks it for null first.
     */
    public static Song currentSong;
    public static Playlist playlistInSpot;
    public static Song songInSpot;
    public static dnService dService;
    /**
     * Filled once by getPlaylists. The favorite, download and downloading lookups read positions
     * 0, 1 and 2 of this list, so code that inserts or reorders entries must keep those three at
     * the front.
     */
    public static List<Playlist> allPlaylists ;
    public static List<Playlist> ExplorerPlaylist ;
    public static Playlist generalPlatlist ;
    public static Playlist forPlaylistViewer ;
    public static List<Song> searchPlaylist ;

    /**
     * Keys passed to myCallback and addEventListner on the shared event object. A post reaches
     * only listeners registered under the identical string, so each tag must stay distinct from
     * the others.
     */
    public static String SongAddedEventTag = "saet";
    public static String SongRemovedEventTag = "sret";
    public static String PlaylistCreatedEventTag = "pcet";
    public static String songSelectedToPlay = "songSelected";
    public static String PlaylistDeletedEventTag = "pdet";
    public static String playerPause = "pps";
    public static String playerPlay  ="ppy";
    public static String playerPreparing  ="ppr";
    public static String playerIdl  ="pi";
    public static String playerComplete  ="pc";
    public static String songSelectedforDownload  ="ssfd";
    public static String songDownloadFaildEventTag = "sdfet";
    public static String songDownloadFinishedEventTag = "sdfiet";
    public static String localSongDeleted = "lsr";
    public static String localSongAdded = "lsa";
    public static String shuffleChangedEventTag = "scevt";
    public static String repeatChangedEventTag = "rpcet";
    public static String privacyLink = "http://www.app-maker.example/privacy_policy.html";
    public static String devName = "ExampleDeveloper";
    public static String songClickActionPref = "songClickActionPref";
    public static String searchCountPref = "searchCountPref";
    public static String searchPosted = "sppsp5";
    public static String localSearchPosted = "lsppsp5";
    public static boolean searchInSelecMode = false;
    public static String searchResult = "srss";
    public static String selectedFragmentChanged = "sfc";
    public static String selectSearchInput = "ssi";
    public static String playerFaild = "playerFaild";
    public static String requestInterstitial = "ri";
    public static String sendAnalyticsEvent = "sndAnlRv";

    /**
     * Reach this through getGlobalEvent rather than the field: init sets it to null and
     * getGlobalEvent lazily builds a replacement.
     */
    static MyEventObj event = new MyEventObj();
    /**
     * Star rating from the feedback dialog: -1 means no star was picked, otherwise 1 to 5.
     * showFeedBackDialog resets it on each open and sends it with the review.
     */
    static int starsChoosed = -1;

    public static String intentPlayPause = "android.appmaker.pausePlay";
    public static String intentNext = "android.appmaker.next";
    public static String intentPreviews = "android.appmaker.previews";
    public static String intentClose = "android.appmaker.close";

    /**
     * Linear scan using Song.equals, so the match rule is whatever Song defines. A null song or a
     * null playlist gives false. Cost grows with the playlist: with 500 songs a miss makes 500
     * equals calls.
     */
    public static boolean existInPlaylit(Song s,Playlist playlist){
        if(playlist == null || s == null){
            return false;
        }
        for (int i = 0; i < playlist.songs.size(); i++) {
            if(s.equals(playlist.songs.get(i))){
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through getFavoritePlaylist, so the database is queried only when the playlist cache is
     * not loaded.
     */
    public static boolean existInFavorite(Song song,Context ctx){
       return existInPlaylit(song,getFavoritePlaylist(DbHelper.getInstance(ctx)));
    }

    public static List<Playlist> getExplorerPlaylist(){
        return ExplorerPlaylist;
    }

    /**
     * The cache and the database number these playlists differently: cached index 0 maps to DB id
     * 1, index 1 to id 2 and index 2 to id 3, and the next two methods use the same offset. When
     * the cache is loaded dbHelper is never touched, which lets callers in this class pass null
     * after checking allPlaylists.
     */
    public static Playlist getFavoritePlaylist(DbHelper dbHelper){
        return allPlaylists!=null?allPlaylists.get(0):dbHelper.getPlaylistById(1);
    }
    public static Playlist getDownloadPlaylist(DbHelper dbHelper){
        return allPlaylists!=null?allPlaylists.get(1):dbHelper.getPlaylistById(2);
    }

    public static Playlist getDownloadingPlaylist(DbHelper dbHelper){
        // Same index-to-id offset as above; only this lookup calls the two-argument DB overload,
        // passing true.
        return allPlaylists!=null?allPlaylists.get(2):dbHelper.getPlaylistById(3,true);
    }

    /**
     * Searches the cache by id, not by position. It falls back to the database when the cache is
     * null and also when no cached playlist has that id. If several cached entries share an id,
     * the first one wins.
     */
    public static Playlist getPlaylistById(DbHelper dbHelper,int id){
        if(allPlaylists != null) {
            for (int i = 0; i < allPlaylists.size(); i++) {
                if (allPlaylists.get(i).id == id) {
                    return allPlaylists.get(i);
                }
            }
        }
        return dbHelper.getPlaylistById(id);
    }


    /**
     * Must run before the listeners below take effect, and again after destroy. It discards the
     * old event object entirely, so calling init twice never leaves duplicate listeners. The first
     * getGlobalEvent call below then creates the new object that all four registrations attach to.
     */
    public static void init(){
        if(event != null){
            event.removeAllListners();
            event = null;
        }



        getGlobalEvent().addEventListner(SongAddedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // Skipped silently until getGeneralPlaylists has loaded the general playlist.
                // Otherwise the song is added and re-posted under that playlist's own added tag,
                // so views listening on it learn of the change.
                if(generalPlatlist != null){
                    generalPlatlist.addSong((Song)event.obj,false,null,false,false);
                    getGlobalEvent().myCallback(event.obj,Globals.generalPlatlist.getSongAddedTag());
                }
            }
        });

        getGlobalEvent().addEventListner(SongRemovedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // Counterpart of the add listener: removes the song from the general playlist and
                // re-posts it under that playlist's deleted tag. It does nothing until the general
                // playlist is loaded.
                if(generalPlatlist != null){
                    generalPlatlist.removeSong((Song)event.obj,false,null,false);
                    getGlobalEvent().myCallback(event.obj,Globals.generalPlatlist.getSongDeletedTag());
                }
            }
        });

        getGlobalEvent().addEventListner(PlaylistDeletedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // The whole handler runs only when the general playlist is loaded. Each song of
                // the deleted playlist is re-posted under SongRemovedEventTag, the tag the removal
                // listener above listens on. The playlist is then dropped from the cache by
                // matching id.
                if(generalPlatlist != null){
                    Playlist p = (Playlist)event.obj;
                    for (int i = 0; i < p.songs.size(); i++) {
                        getGlobalEvent().myCallback(p.songs.get(i),Globals.SongRemovedEventTag);
                    }
                    if(allPlaylists != null){
                        for (int i = 0; i < allPlaylists.size(); i++) {
                            if(allPlaylists.get(i).id == p.id){
                                allPlaylists.remove(i);
                            }
                        }
                    }
                }
            }
        });
        /*
        When a song finishes downloading add it to the download playlist
         */
        getGlobalEvent().addEventListner(songDownloadFinishedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
            // The allPlaylists check is what makes the null DbHelper workable: getDownloadPlaylist
            // then returns cached index 1 and never touches the database. With no cache loaded, a
            // finished download is not added here.
            Song s = (Song)event.obj;
                if(allPlaylists != null) Globals.getDownloadPlaylist(null).addSong(s,false,null,true,true);
            }
        });
    }


    /**
     * Clears and releases the cached lists and removes every listener, but keeps the event object
     * itself; the song, player and service fields are left unchanged. Afterwards playlist lookups
     * fall back to the database until getPlaylists reloads, and init must be called to restore the
     * listeners.
     */
    public static void destroy(){
        if(allPlaylists != null) {
            allPlaylists.clear();
            allPlaylists = null;
        }
        if(ExplorerPlaylist != null) {
            ExplorerPlaylist.clear();
            ExplorerPlaylist = null;
        }
        if(generalPlatlist != null) {
            generalPlatlist = null;
        }
        if(searchPlaylist != null) {
            searchPlaylist.clear();
            searchPlaylist = null;
        }
        getGlobalEvent().removeAllListners();
    }



    /**
     * Never returns null. After init nulls the field, the next call creates a fresh instance with
     * no listeners.
     */
    public static MyEventObj getGlobalEvent(){
        if(event == null) {
            event =  new MyEventObj();
        }
        return event;
    }




    /**
     * Loads from the database on first use and returns the same object afterwards; the db argument
     * is ignored until destroy clears the cache. In getPlaylists below, loadSongs likewise matters
     * only on the first load.
     */
    public static Playlist getGeneralPlaylists(DbHelper db){
        if(generalPlatlist == null){
            generalPlatlist = db.getAllSongsInPlaylist();
        }
        return generalPlatlist;
    }
    public static List<Playlist> getPlaylists(DbHelper db,boolean loadSongs){
        if(allPlaylists == null){
            allPlaylists = db.getPlaylists(loadSongs);
        }
        return allPlaylists;
    }
    /**
     * Returns the download service's own list rather than a copy, so changes made through it reach
     * the service; dService must be assigned first.
     */
    public static List<DnInctance> getCurrentDownloadingData(DbHelper db){
        return dService.list;
    }

    public static PlayerState playerState;



    /**
     * Adapter of the dialog opened by showCurrentList. Each open replaces it, and only cancelling
     * that dialog sets it back to null.
     */
    static Songs_SimpleRecyclerAdapter adapter;


    /**
     * Builds a title-less dialog with a vertical RecyclerView over the given list. The cancel
     * listener is attached after show, which is enough because cancelling needs a later user
     * action.
     */
    public static void showCurrentList(Context ctx ,List<Song> list){
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.current_list_layout);
        final RecyclerView recyclerView = (RecyclerView)dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        adapter = new Songs_SimpleRecyclerAdapter(list,null);
        recyclerView.setAdapter(adapter);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adapter = null;
            }
        });

    }

    /**
     * A new playlist gets id -1, a fixed color and icon, and is marked as user-created so the
     * options dialogs allow deleting it. It is appended to the cached allPlaylists before postToDb
     * writes it, so the cache must already be loaded. An empty title only shows a toast and leaves
     * the dialog open.
     */
    public static void showCreatePlaylistDialog( final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.create_playlist_layout);
        dialog.show();
        final EditText title = (EditText)dialog.findViewById(R.id.title);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String ttl = title.getText().toString();
                // Only zero-length input is rejected; a title made only of spaces passes.
                if(ttl.length() == 0){
                    Toast.makeText(context,R.string.title_empty,Toast.LENGTH_LONG).show();
                }else{
                    // Hex color in #AARRGGBB form stored with the playlist; getColorOrGetDefault
                    // can parse this format.
                    String c = "#a8463b54";
                    Playlist p = new Playlist(ttl,"Mixed","",-1,c);
                    p.icon = R.drawable.ic_playlist_normal2;
                    p.createdByUser = true;
                    Globals.allPlaylists.add(p);
                    p.postToDb(DbHelper.getInstance(context));
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * The visibility branches are exclusive, so only the first matching rule hides rows. A
     * download playlist keeps Clear; a playlist not created by the user keeps Download; the
     * favorite and general checks are reached only for user-created playlists. Download is hidden
     * again further down in blocked or listen-only mode.
     */
    public static void showPlaylistOptionsDialog(final Context context , final Playlist playlist) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.playlist_options_layout);
        dialog.show();
        RelativeLayout delete = (RelativeLayout)dialog.findViewById(R.id.remove);
        RelativeLayout clear = (RelativeLayout)dialog.findViewById(R.id.clear);
        RelativeLayout download = (RelativeLayout)dialog.findViewById(R.id.download);
        if( playlist.isDownloadPlaylistType ) {
            download.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }else if( ! playlist.createdByUser){
            clear.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }else if(playlist.isFavoritePlaylistType){
            delete.setVisibility(View.GONE);
        }else if(playlist.isGeneralPlaylist){
            clear.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback at the first song with the whole playlist as the queue; a null
                // or empty song list shows a toast instead. The dialog closes either way.
                if(playlist.songs != null && playlist.songs.size() > 0){
                    Globals.getGlobalEvent().myCallback(new songData(playlist.songs.get(0), playlist,playlist.songs),Globals.songSelectedToPlay);
                }else {
                    Toast.makeText(context,R.string.playlist_empty,Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the options dialog first and then asks for confirmation. Delete runs only
                // from the confirm callback; cancelling has no handler.
                dialog.dismiss();
                Globals.showConfirmDialog(context.getString(R.string.delete_playlist)+playlist.title,
                        context.getString(R.string.dele_playlist_msg),
                        "YES", "Cancel", context, new EventHandler_yo() {
                            @Override
                            public void callback(Event1 event) {
                                playlist.Delete(DbHelper.getInstance(context),true);
                                Globals.showDoneDialog(context.getString(R.string.done),
                                        context.getString(R.string.playlist_deleted),
                                        context.getString(R.string.ok),context);
                            }
                        }, null);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = context.getString(R.string.all_song_remove_msg);
                // Download playlists get their own warning text. The options dialog is dismissed
                // only after the confirmation is shown, and clearSongs runs only on confirm.
                if(playlist.isDownloadPlaylistType){
                    msg = context.getString(R.string.all_song_remove_msg2);
                }
                Globals.showConfirmDialog(context.getString(R.string.clear_playlist)+playlist.title,
                        msg,
                        context.getString(R.string.yes), context.getString(R.string.cancel), context,
                        new EventHandler_yo() {
                            @Override
                            public void callback(Event1 event) {
                                playlist.clearSongs(DbHelper.getInstance(context), true);
                                Globals.showDoneDialog(context.getString(R.string.done),
                                        context.getString(R.string.pl_cleared),
                                        context.getString(R.string.ok),context);
                            }
                        }, null);
                dialog.dismiss();
            }
        });
        // In blocked or listen-only mode the Download row is hidden and no click listener is
        // attached.
        if( Config_2.blocked || Config_2.listenOnly){
            download.setVisibility(View.GONE);
        }else{
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts one download request per song in playlist order, then a single
                    // interstitial request after the loop. An empty playlist still posts the
                    // interstitial.
                    for (int i = 0; i < playlist.songs.size(); i++) {
                        Globals.getGlobalEvent().myCallback(playlist.songs.get(i),songSelectedforDownload);
                    }
                    // Ask for an interstitial ad after queueing the downloads
                    Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * The feedback text is the only required field: email may be empty, and the star value is -1
     * when no star was tapped. The request is a fire-and-forget GET through Ion whose callback
     * ignores both the result and any error.
     */
    public static void showFeedBackDialog(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_layout);
        dialog.show();
        final ImageView start1 = (ImageView)dialog.findViewById(R.id.start1);
        final ImageView start2 = (ImageView)dialog.findViewById(R.id.start2);
        final ImageView start3 = (ImageView)dialog.findViewById(R.id.start3);
        final ImageView start4 = (ImageView)dialog.findViewById(R.id.start4);
        final ImageView start5 = (ImageView)dialog.findViewById(R.id.start5);
        Button cancel = (Button)dialog.findViewById(R.id.cancel);

        Button send = (Button)dialog.findViewById(R.id.send);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fd = ((EditText)dialog.findViewById(R.id.feedback)).getText().toString();
                final String email = ((EditText)dialog.findViewById(R.id.email)).getText().toString();
                if(fd.length() > 0) {
                    Ion.with(context)
                            .load("http://www.app-maker.example/UAnalytics/RegisterReview.php")
                            .addQuery("p", context.getPackageName())
                             .addQuery("e", email)
                             .addQuery("uid", "1")
                             .addQuery("f", fd)
                             .addQuery("s", "" + starsChoosed)

                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {

                                }
                            });
                    // The thanks alert appears right after the request is queued, whether or not
                    // the request later succeeds; changeAlertType after show switches it to the
                    // success style.
                    dialog.dismiss();
                    SweetAlertDialog pDialog = new SweetAlertDialog(context);
                    pDialog.setTitleText(context.getString(R.string.sent));
                    pDialog.setContentText(context.getString(R.string.thanks_feedback));
                    pDialog.show();
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }else{
                    Toast.makeText(context,R.string.feedback_empty,Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reset on every open so a rating from an earlier dialog is not sent again.
        starsChoosed = -1;
        // Each star handler fills stars 1 to n with ic_star and the rest with ic_star2, then
        // stores n. For example, tapping the third star lights stars 1 to 3 and sets starsChoosed
        // to 3.
        start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star2);
                start3.setImageResource(R.drawable.ic_star2);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 1;
            }
        });
        start2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star2);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 2;
            }
        });
        start3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star2);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 3;
            }
        });
        start4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star);
                start5.setImageResource(R.drawable.ic_star2);
                starsChoosed = 4;
            }
        });
        start5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start1.setImageResource(R.drawable.ic_star);
                start2.setImageResource(R.drawable.ic_star);
                start3.setImageResource(R.drawable.ic_star);
                start4.setImageResource(R.drawable.ic_star);
                start5.setImageResource(R.drawable.ic_star);
                starsChoosed = 5;
            }
        });
    }

    /**
     * Records the song in songInSpot, then shows only the actions that fit the song and playlist.
     * Without a playlist, a local song loses Download and an online song loses Delete. With a
     * playlist, later rules override earlier ones, and a local song always loses Download. Share
     * starts hidden and appears only for download playlists or downloaded songs, unless a later
     * rule hides it again.
     */
    public static void showSongOptionsDialog(final Context context , final Song song, final Playlist playlist) {
        songInSpot = song;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.song_options_layout);
        dialog.show();
        RelativeLayout delete = (RelativeLayout)dialog.findViewById(R.id.remove);
        RelativeLayout play = (RelativeLayout)dialog.findViewById(R.id.play);
        RelativeLayout download = (RelativeLayout)dialog.findViewById(R.id.download);
        RelativeLayout share = (RelativeLayout)dialog.findViewById(R.id.share);
        RelativeLayout favorite = (RelativeLayout)dialog.findViewById(R.id.favorite);
        RelativeLayout add = (RelativeLayout)dialog.findViewById(R.id.add);
        share.setVisibility(View.GONE);
        if(playlist == null ){
            if(song.isLocalMusic){
                download.setVisibility(View.GONE);
            }else{
                delete.setVisibility(View.GONE);
            }
        }else {
            if ( ! playlist.createdByUser) {
                delete.setVisibility(View.GONE);
            }
            if ( playlist.isDownloadPlaylistType || song.downloaded) {
                download.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }
            if ( playlist.isFavoritePlaylistType ) {
                favorite.setVisibility(View.GONE);
            }

            // Id 3 is the DB id that getDownloadingPlaylist falls back to. When the playlist has
            // that id and is not user-created, only Play and Delete stay visible, overriding the
            // rules above.
            if ( playlist != null && playlist.id == 3 && !playlist.createdByUser ) {
                download.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
            if(song.isLocalMusic){
                download.setVisibility(View.GONE);
            }
        }

        if( Config_2.blocked || Config_2.listenOnly){
            download.setVisibility(View.GONE);
        }else{
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.getGlobalEvent().myCallback(song,songSelectedforDownload);
                    Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
                    dialog.dismiss();
                }
            });
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts PlaylistSelector from the clicked view's context and passes the song
                // under the "song" extra key.
                Intent intent = new Intent(v.getContext(), PlaylistSelector.class);
                intent.putExtra("song",song);
                v.getContext().startActivity(intent);
                dialog.dismiss();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a playlist the queue is a new one-song list. With a playlist, its own
                // songs list is passed rather than a copy, so later edits to the playlist show up
                // in that queue.
                List<Song> songs;
                if(playlist == null ){
                    songs = new ArrayList<>();
                    songs.add(song);
                }else{
                    songs = playlist.songs;
                }
                Globals.getGlobalEvent().myCallback(new songData(song,playlist,songs),songSelectedToPlay);
                dialog.dismiss();
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the song to the favorite playlist through DbHelper so the change is stored.
                // If no favorite playlist is found, a restart hint is shown instead.
                Playlist p = Globals.getFavoritePlaylist(DbHelper.getInstance(context));
                if(p != null){
                    p.addSong(song,true,DbHelper.getInstance(context),true,true);
                }else{
                    Toast.makeText(context,R.string.erro_restart,Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showConfirmDialog(context.getString(R.string.delete_song),
                        context.getString(R.string.song)+song.title+context.getString(R.string.delete_song_msg),
                        context.getString(R.string.yes), context.getString(R.string.cancel), context,
                        new EventHandler_yo() {
                            @Override
                            public void callback(Event1 event) {
                                // A local file is removed through Song.remove, and
                                // localSongDeleted is posted only when that reports success. For
                                // an online song the playlist's removeSong runs first. Only id 3,
                                // which also drops the song from the download service when one is
                                // set, and user-created playlists then show the done dialog. With
                                // no playlist and an online song, confirming does nothing.
                                if(song.isLocalMusic) {
                                    if (song.remove(context)){
                                        Globals.showDoneDialog(context.getString(R.string.done),
                                                context.getString(R.string.song_deleted),
                                                context.getString(R.string.ok), context);
                                    Globals.getGlobalEvent().myCallback(song,Globals.localSongDeleted);
                                    }else{
                                        Toast.makeText(context,R.string.cant_delete_song,Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    if (playlist != null) {
                                        playlist.removeSong(song, true, DbHelper.getInstance(context),true);
                                        if (playlist.id == 3) {
                                            if (Globals.dService != null) {
                                                Globals.dService.removeSong(song);
                                            }
                                            Globals.showDoneDialog(context.getString(R.string.done),
                                                    context.getString(R.string.song_deleted),
                                                    context.getString(R.string.ok), context);
                                        } else if (playlist.createdByUser) {
                                            Globals.showDoneDialog(context.getString(R.string.done),
                                                    context.getString(R.string.song_deleted),
                                                    context.getString(R.string.ok), context);
                                        } else {
                                            Toast.makeText(context, R.string.cant_delete_song, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        },null);
                // Runs right after the confirmation is shown, so the confirm callback fires with
                // the options dialog already gone.
                dialog.dismiss();
            }
        });

    }

    /**
     * Plays from the first song with the whole list as the queue and no playlist attached; null or
     * empty input shows a toast.
     */
    public static void playBulkSongs( List<Song> songs ,Context ctx ){
        if( songs != null && songs.size() != 0 ){
            Globals.getGlobalEvent().myCallback(new songData(songs.get(0),null,songs),Globals.songSelectedToPlay);
        }else{
            Toast.makeText(ctx,R.string.list_empty,Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Parses color and falls back to defaultColor on any parse error; if the default also fails,
     * that exception reaches the caller. Example: "#FF0000" parses directly, while "#12" matches
     * neither #RRGGBB nor #AARRGGBB and yields the default.
     */
    public static int getColorOrGetDefault(String color,String defaultColor){
        int c = 0;
        try{
            c = Color.parseColor(color);
        }catch (Exception ex){
          c  =  Color.parseColor(defaultColor);
        }
        return c;
    }

    /**
     * Stores the mode as a decimal string (2 becomes "2") before posting the change event, so
     * listeners that read the preference on that event see the new value. changeRepeatTo below
     * follows the same save-then-notify order.
     */
    public static void changeShuffleTo(int v,Context context){
        getShufflePref().save(v+"",context);
        getGlobalEvent().myCallback(null,shuffleChangedEventTag);
    }

    public static void changeRepeatTo(int v,Context context){
        getRepeatPref().save(v+"",context);
        getGlobalEvent().myCallback(null,repeatChangedEventTag);
    }

    /**
     * Treats any active network as connected; it does not ask whether that network is actually
     * connected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;

    }

    /**
     * Builds a new UPref wrapper around the Preferences key on each call; no instance is kept.
     */
    public static UPref getRepeatPref(){
        return new UPref(Preferences.repeatPref);
    }
    public static UPref getShufflePref(){
        return new UPref(Preferences.shufflePref);
    }

    /**
     * Tries the store app's market: scheme first; if no activity can handle it, the
     * ActivityNotFoundException branch opens the store web page instead. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it. openDev below uses the same fallback for a developer
     * page.
     */
    public static void openAppFromStore(Context ctx,String packageName){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
    public static void openLink(Context ctx,String link){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(browserIntent);
    }

    public static void openDev(Context ctx,String name){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://dev?id="+name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id="+name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Unlike openLink this sets no FLAG_ACTIVITY_NEW_TASK, so ctx should be an Activity; the
     * platform refuses activity starts from other contexts without that flag.
     */
    public static void sharetext(Context ctx,String text){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,text);
        sendIntent.setType("text/plain");
        ctx.startActivity(sendIntent);
    }

    /**
     * Warning-style dialog in which either callback may be null. Each callback runs with a null
     * event after the dialog is dismissed. The cancel callback is wired through the
     * OnCancelListener, so it fires when the dialog is cancelled.
     */
    public static void showConfirmDialog(String title,String content,final  String confirmText,final String cancelText,Context context,final EventHandler_yo confirm,final EventHandler_yo cancel){
            final SweetAlertDialog s = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            s.setTitleText(title)
                    .setContentText(content)
                    .setCancelText(cancelText)
                    .setConfirmText(confirmText).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    s.dismiss();
                    if(cancel != null) {
                        cancel.callback(null);
                    }
                }
             });
            s.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        s.dismiss();
                        if(confirm != null) {
                            confirm.callback(null);
                        }
                    }
                });
                        s.show();
    }
    /**
     * Shows the rate prompt on every fourth call until the user taps Rate Us, which stores
     * rateClicked=1 and stops it for good. Trace: the counter goes 0 to 1, 2 and 3 with no dialog;
     * the fourth call saves 4, passes the >= 4 test, resets the counter to 0 and shows the prompt.
     * Later only dismisses and changes neither preference.
     */
    public static void showRating(final Context ctx){
        final UPref rateClicked = new UPref("rateClicked");
        if(rateClicked.getIntValue(ctx) == 0){
            UPref rateShowTime = new UPref("rateShowTime");
            rateShowTime.save((rateShowTime.getIntValue(ctx) + 1) + "", ctx);
            if (rateShowTime.getIntValue(ctx) >= 4) {
                rateShowTime.save("0", ctx);
                final SweetAlertDialog s = new SweetAlertDialog(ctx, SweetAlertDialog.SUCCESS_TYPE);
                s.setTitleText(ctx.getString(R.string.rate_us))
                        .setContentText("Developers spend lot of time developing this app, Nice rating and review will help us continue developing this app!")
                        .setCancelText("Later")
                        .setConfirmText("Rate Us").setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                s.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Globals.openAppFromStore(ctx, ctx.getPackageName());
                        rateClicked.save("1", ctx);
                        sweetAlertDialog.dismiss();
                    }
                });
                s.show();
            }
        }
    }

    /**
     * Informational success dialog with one confirm button; no callback is attached.
     */
    public static void showDoneDialog(String title,String content,String confirmText,Context context){
        SweetAlertDialog s = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        s.setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText).show();
    }

    /**
     * In blocked or listen-only mode no dialog is built and play runs at once, so play must be
     * non-null there. Otherwise play and download are optional, and the dialog closes after either
     * button. canceled fires only on a cancel, not after a button press, because dismiss does not
     * trigger the OnCancelListener.
     */
    public static void showSongAction(final Context context,final  EventHandler_yo play,final  EventHandler_yo download,final EventHandler_yo canceled){
        if( Config_2.blocked || Config_2.listenOnly){
            play.callback(null);
        }else{
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.song_action_layout);
            dialog.show();
            dialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(play != null){
                        play.callback(null);
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(download != null){
                        download.callback(null);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(canceled != null) {
                        canceled.callback(null);
                    }
                }
            });
            // When the stored choice is 1 the don't-show-again checkbox is hidden. Otherwise
            // toggling it writes "1" or "0" at once, before any button is pressed.
            int pref = PrefLoader.LoadPref(Preferences.songClickActionPref,context);
            if(pref == 1){
                dialog.findViewById(R.id.dontShowAgain).setVisibility(View.GONE);
            }else{
                CheckBox check = (CheckBox)dialog.findViewById(R.id.dontShowAgain);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PrefLoader.SavePref(Preferences.songClickActionPref,isChecked ? "1" : "0",context);
                    }
                });
            }
        }
    }

    /**
     * Does nothing in blocked or listen-only mode. Otherwise it asks the system to view the
     * download folder path with a generic application MIME type; startActivity throws
     * ActivityNotFoundException if no app handles it.
     */
    public static void openFolder(Context context) {
        if( Config_2.blocked || Config_2.listenOnly){

        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri mydir = Uri.parse(Config_2.getDownloadFolderPath());
            intent.setDataAndType(mydir, "application/*");
            context.startActivity(intent);
        }
    }

    public static void showHeadsetDialog(Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.headset_info);
        Window window = dialog.getWindow();
        // Sized after setContentView so the dialog spans the full width and wraps its content
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts showings per app id in a UPref keyed "promote" plus the id, and increments before
     * display. Example with maxShow 2: stored 0 shows and saves 1, stored 1 shows and saves 2,
     * stored 2 shows nothing. The layout depends on the app type, and each tap on the action
     * button, cover, icon or close posts its own analytics key.
     */
    public static void showAppPromotion(final Context context, final PrromoteApp app){
        UPref appPref = new UPref("promote"+app.id);
        int c = appPref.getIntValue(context);
        if(c < app.maxShow) {
            c++;
            appPref.save(""+c,context);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(app.isDetailledType()){
                dialog.setContentView(R.layout.promote_app_layout);
            }else if(app.isOneImageType()){
                dialog.setContentView(R.layout.promote_app_layout2);
            }

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
            UAnalitics.post("PromoteAppType"+app.type,"1",context);
            dialog.findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.openLink(context,app.url);
                    UAnalitics.post("PromoteBtn","1",context);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.openLink(context,app.url);
                    UAnalitics.post("PromoteCover","1",context);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UAnalitics.post("PromoteClose","1",context);
                    dialog.dismiss();
                }
            });

            ((Button)dialog.findViewById(R.id.actionButton)).setText(app.actionBtn);

            if(app.isDetailledType()){
                ((TextView)dialog.findViewById(R.id.title)).setText(app.title);
                ((TextView)dialog.findViewById(R.id.description)).setText(app.description);
                // Detailed layout: the cover and the icon load asynchronously straight into their
                // views, with no progress dialog.
                Ion.with(context)
                        .load(app.coverUrl)
                        .intoImageView(((ImageView)dialog.findViewById(R.id.cover)));

                Ion.with(context)
                        .load(app.icon)
                        .intoImageView(((ImageView)dialog.findViewById(R.id.icon)));

                dialog.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globals.openLink(context,app.url);
                        UAnalitics.post("Promoteicon","1",context);
                        dialog.dismiss();
                    }
                });
            }else{
                // The one-image layout loads its cover only when coverUrl is longer than 3
                // characters, behind a progress dialog. If loading fails the cover is hidden, and
                // the progress dialog is dismissed in both cases.
                if(app.coverUrl.length()>3){
                    final SweetAlertDialog s = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                    s.setTitleText(context.getString(R.string.loading));
                    s.show();
                    Ion.with(context)
                            .load(app.coverUrl)
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    if(e == null) {
                                        ((ImageView) dialog.findViewById(R.id.cover)).setImageBitmap(result);
                                    }else{
                                        ((ImageView) dialog.findViewById(R.id.cover)).setVisibility(View.GONE);
                                    }
                                       s.dismiss();
                                }
                            });
                }

            }


        }
    }

    /**
     * Counts each song as local (a local file, or downloaded according to the database) or online,
     * then takes one of three paths. Example: 3 local and 0 online shares the files; 0 local and 2
     * online offers to share the app's store link instead; 2 local and 1 online asks, with the
     * cancel button sharing the songs and the confirm button sharing the app link.
     */
    public static void shareSongsFilter(final Context context, final List<Song> songs){
        if(songs == null || songs.size() == 0){
            Toast.makeText(context,R.string.no_song_selected,Toast.LENGTH_LONG).show();
        }else{
            DbHelper db = DbHelper.getInstance(context);
            int local = 0;
            int online = 0;
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
               if(song.isLocalMusic || song.isDownloaded(db)){
                   local++;
               }else{
                   online++;
               }
            }
            if(local > 0 && online == 0){
                shareSongs(context,songs);
            }else if(online > 0 && local == 0){
                final SweetAlertDialog s = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                s.setTitleText(context.getString(R.string.share_app));
                s.setConfirmText(context.getString(R.string.share));
                s.setCancelText(context.getString(R.string.cancel)).setContentText(context.getString(R.string.song_available_online)).setCancelable(true);
                s.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        s.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        s.dismiss();
                        Globals.sharetext(context,"https://play.google.com/store/apps/details?id="+context.getPackageName());
                    }
                }).show();
            }else{
                final SweetAlertDialog s = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                s.setTitleText(context.getString(R.string.share_songs));
                s.setConfirmText(context.getString(R.string.share_app));
                s.setCancelText(context.getString(R.string.share_songs)).setContentText(context.getString(R.string.share_option)).setCancelable(true);
                s.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        s.dismiss();
                        shareSongs(context,songs);
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        s.dismiss();
                        Globals.sharetext(context,"https://play.google.com/store/apps/details?id="+context.getPackageName());
                    }
                }).show();
            }
        }
    }
    /**
     * Collects file URIs only for local or downloaded songs and sends them in one
     * ACTION_SEND_MULTIPLE intent; with no FLAG_ACTIVITY_NEW_TASK, context should be an Activity.
     * Example: 5 songs of which 3 are local shows a toast ending in the count 3 and shares those 3
     * files; with 0 local songs only a toast appears.
     */
    public static void shareSongs(Context context, List<Song> songs){
        if(songs == null || songs.size() == 0){
            Toast.makeText(context,R.string.no_song_selected2,Toast.LENGTH_LONG).show();
        }else{
            DbHelper db = DbHelper.getInstance(context);
            int shareCount = 0;
            ArrayList<Uri> files = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
               if(song.isLocalMusic || song.isDownloaded(db)){
                   shareCount++;
                   final File file = new File(song.getFilePath());
                   Uri uri = Uri.fromFile(file);
                   files.add(uri);
               }
            }
           if(shareCount == 0){
              Toast.makeText(context,R.string.share_msg2,Toast.LENGTH_LONG).show();
           }else{
               if(shareCount < songs.size()){
                   Toast.makeText(context,context.getString(R.string.share_only_local)+shareCount,Toast.LENGTH_LONG).show();
               }
               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_SEND_MULTIPLE);
               intent.putExtra(Intent.EXTRA_SUBJECT,"Share Music.");
               intent.setType("audio/*");
               intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

               context.startActivity(intent);

           }
        }
    }
}
