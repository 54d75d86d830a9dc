/*
 * Android service that downloads songs one at a time and reports their progress through
 * notifications and events. `list` holds every queued DnInctance and is rebuilt in onCreate from
 * the downloading playlist stored in the database; `downloadingList` holds the entry in flight.
 * addSong appends to both the queue and that playlist, then downloadNext picks the first queued
 * entry with status 0 and builds a Dner for it through getDownloader. Every finish, whether
 * success, failure or pause, goes through downloadFinish, which updates the database, fires events
 * on both the global bus and the service's own `event` object, and calls downloadNext again. The
 * service publishes itself in Globals.dService, enters the foreground while working, and stops
 * itself when idle and unbound.
 */
package music.famouseApp;

import Adapters.LocalMusicAdapter;

import Config.Config_2;

import Events.Event1;
import Events.MyEventObj;

import Interfaces.EventHandler_yo;

import MyClasses.DnInctance;
import MyClasses.Dner;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.twoDigists;

import FenbeNex.DbHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class dnService extends Service {

    /**
     * A single binder instance is returned to every client; its getService hands back this
     * service.
     */
    private final IBinder downloadBinder = new DownloadBinder();

    /**
     * Queue of downloads matched by SongId; an entry stays here after a failure, with a non-zero
     * status, and leaves only through removeSong or a successful finish.
     */
    public List<DnInctance> list;
    /**
     * Entries currently downloading; downloadNext keeps this at most one long.
     */
    public List<DnInctance> downloadingList;

    MyEventObj event = new MyEventObj();
    /**
     * Tracks whether startForeground has been called, so the foreground notification is created
     * once and stopped once.
     */
    boolean forgroundRuning = false;
    /**
     * Set in onBind and cleared in onUnbind; it decides whether an idle service stops itself or
     * only leaves the foreground.
     */
    boolean binded = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        binded = true;
        return downloadBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; this method
        // itself queues nothing.
        return START_STICKY;
    }

    /**
     * Binder that hands bound clients this service instance.
     */
    public class DownloadBinder extends Binder {
        public dnService getService() {
            return dnService.this;
        }
    }

    /**
     * Drops the first queue entry with the song's SongId; downloadingList and the database are
     * untouched, and an unknown song or a null list is ignored.
     */
    public void removeSong(Song song){
        if (list!=null){
            for (int i = 0; i<list.size(); i++){
                if (list.get(i).song.SongId == song.SongId){
                    list.remove(i);
                    return;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Clears the shared reference so that Globals does not keep pointing at a destroyed
        // service.
        Globals.dService = null;
        Log.e("tag1","dnService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.dService = this;

        Log.e("tag1","dnService mp onCreate");

        // Rebuilds the queue from the downloading playlist persisted in the database, and each
        // entry checks the database for a failed state through checkIfFaildFromDb; no download is
        // started here.
        list = new ArrayList<>();
        Playlist p = Globals.getDownloadingPlaylist(DbHelper.getInstance(this));
        if (p!=null && p.songs!=null){
            for (int i =0;i<p.songs.size(); i++){
                DnInctance d = new DnInctance(p.songs.get(i),null);
                d.checkIfFaildFromDb(DbHelper.getInstance(this));
                list.add(d);
            }
        }
        downloadingList = new ArrayList<>();
    }

    /**
     * Moves the service to the foreground with a notification on channel "1" and id 1336 that
     * opens MainActivity when tapped.
     */
    void initForground(){
        Intent notificationIntent = new Intent(this, MainActivity.class);

// Use a pending intent so we can fire it
// even when the application is closed.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 1,
                        notificationIntent, 0);

        Notification notification =
                new NotificationCompat.Builder(this, "1")
                        .setSmallIcon(R.mipmap.ic_launcher_round)

                        .setContentTitle("Music Downloader")
                        .setContentText("Downloading...")

                        .setContentIntent(pendingIntent)
                        .build();

        startForeground(1336, notification);

        forgroundRuning = true;
    }



    NotificationManager mNotifyManager;
    @Override
    public boolean onUnbind(Intent intent) {
        binded = false;
        // Stops only if nothing is in flight; an active download keeps the service alive until
        // downloadNext finds nothing left to start.
        if (downloadingList.size() == 0){
            finish();
        }


        // Returning false means onRebind is not called for later binds.
        return false;
    }

    public void finish() {
        stopSelf();
    }

    /**
     * Ignores null songs, local music and any song whose SongId is already queued. Otherwise it
     * queues a clone, saves that clone to the downloading playlist and resets its download state
     * before downloadNext may start it.
     */
    public void addSong(Song song){
        if (song == null || song.isLocalMusic){
            return;
        }
        boolean exist = existInList(list,song);
        if (!exist){


            Song song1 = song.clone();
            list.add( new DnInctance(song1,null));
            DbHelper db = DbHelper.getInstance(this);
            db.addSongToPlaylist(song1,Globals.getDownloadingPlaylist(db),false);


            song1.setDownloadStateNormal(db);

            downloadNext();

        }
    }

    /**
     * Ion-based path: ensures foreground mode and a notification manager, builds a per-song
     * notification, fires download-start events, then writes getStream() to getFilePath() and
     * returns the Ion future.
     */
    Future<File> getFuture(final DnInctance d){

        if (!forgroundRuning){
            initForground();
        }



        if (mNotifyManager == null){
            mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }






        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.download)+d.song.title)
                .setContentText(getString(R.string.dn_progress))
                .setSmallIcon(R.mipmap.ic_launcher_round);
        d.mBuilder = mBuilder;
        d.started = true;
        Globals.getGlobalEvent().myCallback(d.song,d.song.getDownloadStartEventTag());
        event.myCallback(d.song,d.song.getDownloadStartEventTag());

        createFolderIfNotxist();
        Future<File> future = Ion.with(this)
                .load(d.song.getStream())

                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // setNotificationProgress may return null, and then this progress tick is
                        // skipped for both the events and the notification.
                        NotificationCompat.Builder mb = d.setNotificationProgress(downloaded,total);
                        if (mb!= null){

                            // Display progress bar
                            Globals.getGlobalEvent().myCallback(downloaded,d.song.getDownloadProgressEventTag());
                            event.myCallback(downloaded,d.song.getDownloadProgressEventTag());

                            // The notification id is the song's SongId, so each song updates its
                            // own notification.
                            mNotifyManager.notify(d.song.SongId, mb.build());
                        }

                    }
                })
                .write(new File(d.song.getFilePath()))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // On success, setProgress(0,0,false) removes the bar from the completed
                        // notification before downloadFinish runs; any exception goes to
                        // downloadFinish as a failure.
                        if (e==null){

                            d.mBuilder.setContentText(getString(R.string.dn_complete)).setProgress(0,0,false);

                            mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                            downloadFinish(d, false);
                        }else {
                            e.printStackTrace();
                            downloadFinish(d,true);
                        }



                    }
                });
        return future;
    }
    /**
     * Same setup as getFuture, but it returns a Dner built from the stream and file path with
     * three handlers; downloadNext stores it on the entry as d.dner.
     */
    Dner getDownloader(final DnInctance d){

        if (!forgroundRuning){
            initForground();
        }



        if (mNotifyManager == null){
            mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }






        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.download)+d.song.title)
                .setContentText(getString(R.string.download_progress))
                .setSmallIcon(R.mipmap.ic_launcher_round);
        d.mBuilder = mBuilder;
        d.started = true;
        Globals.getGlobalEvent().myCallback(d.song,d.song.getDownloadStartEventTag());
        event.myCallback(d.song,d.song.getDownloadStartEventTag());

        createFolderIfNotxist();

        Dner dr = new Dner(d.song.getStream(), d.song.getFilePath(),
                true, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // First handler: its event is handled as a failure.
                downloadFinish(d,true);
            }
        }, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {

                // Second handler: the event carries a twoDigists whose v1 is the total and v2 the
                // downloaded amount; the progress events report d.currentDownloadProgress as read
                // after setNotificationProgressForDownoader has run, not these raw values.
                int total = ((twoDigists)event.obj).v1;
                int downloaded = ((twoDigists)event.obj).v2;

                NotificationCompat.Builder mb = d.setNotificationProgressForDownoader(downloaded,total);
                mNotifyManager.notify(d.song.SongId, mb.build());

                // Display progress bar
                Globals.getGlobalEvent().myCallback(d.currentDownloadProgress,d.song.getDownloadProgressEventTag());
                dnService.this.event.myCallback(d.currentDownloadProgress,d.song.getDownloadProgressEventTag());
            }
        }, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {

                // Third handler: completion; the finished notification opens SplachScreenActivity
                // with FLAG_ACTIVITY_SINGLE_TOP and switches to the song icon before
                // downloadFinish runs.
                d.mBuilder.setTicker(d.song.title);

                Intent notificationIntent = new Intent(dnService.this, SplachScreenActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pn = PendingIntent.getActivity(dnService.this, 0 , notificationIntent,0);
                d.mBuilder.setContentIntent(pn);
                d.mBuilder.setContentText(getString(R.string.dn_complete)).setProgress(0,0,false);
                d.mBuilder.setSmallIcon(R.drawable.ic_song);
                d.mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                downloadFinish(d,false);
            }
        });
        return dr;
    }
    /**
     * Starts at most one download: with an empty downloadingList it takes the next eligible entry,
     * adds it, builds its Dner and recurses, and the recursive call sees a size of 1 and returns.
     * With nothing eligible and nothing in flight, an unbound service stops itself, while a bound
     * one only leaves the foreground.
     */
    public void downloadNext(){
        if (downloadingList.size()<1){
            DnInctance d = getNextDownloadInstance();
            if (d != null){
                downloadingList.add(d);
                d.dner = getDownloader(d);
                downloadNext();
            }else {
                if (downloadingList.size() == 0 && !binded){
                    finish();
                }else if (downloadingList.size() == 0 && forgroundRuning){
                    stopForeground(true);
                    forgroundRuning = false;
                }
            }
        }
    }
    /**
     * Returns the first queue entry that is not in flight and has status 0, so entries marked
     * failed with a non-zero status are never picked from here.
     */
    DnInctance getNextDownloadInstance(){
        for (int i =0; i<list.size(); i++){
            if (!existInList(downloadingList,list.get(i)) && list.get(i).status == 0){
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Both overloads compare only SongId, so two Song objects with the same id count as the same
     * song.
     */
    boolean existInList(List<DnInctance> items,Song target){
        for (int i = 0; i<items.size(); i++){
            if (items.get(i).song.SongId == target.SongId){
                return true;
            }
        }
        return false;
    }

    boolean existInList(List<DnInctance> items,DnInctance target){
        for (int i = 0; i<items.size(); i++){
            if (items.get(i).song.SongId == target.song.SongId){
                return true;
            }
        }
        return false;
    }
    /**
     * Runs for success, failure and pause alike; it first frees the in-flight slot so that the
     * downloadNext call at the end can start another entry.
     */
    void downloadFinish(DnInctance d,boolean faild){
        d.started = false;
        Song song = d.song;
        for (int i = 0; i<downloadingList.size(); i++){
            if (song.SongId == downloadingList.get(i).song.SongId){
                downloadingList.remove(i);
                break;
            }
        }
        DbHelper db = DbHelper.getInstance(this);
        // On success, the entry leaves the queue and the downloading playlist, the song is marked
        // downloaded in the database, the media scanner is told of the file, and the data-updated
        // and finished tags are fired.
        if (!faild){
            for (int i =0;i<list.size(); i++){
                if (song.SongId == list.get(i).song.SongId){
                    list.remove(i);
                    break;
                }
            }
            Globals.getDownloadingPlaylist(db).removeSong(song,true,db,false);
            song.setDownloaded(db);
            song.setDownloadStateNormal(db);

            // Scan the file just created
            LocalMusicAdapter.scaneFile(this,song.getFilePath());

            // serve download compete
            Globals.getGlobalEvent().myCallback(song,Globals.getDownloadPlaylist(db).getDataUpdatedTag());
            Globals.getGlobalEvent().myCallback(song,song.getDownloadFinishedEventTag());
            event.myCallback(song,song.getDownloadFinishedEventTag());
            Globals.getGlobalEvent().myCallback(song,Globals.songDownloadFinishedEventTag);
        }else {
            // A first failure, with status 0, sets status 1 so the entry is skipped from then on,
            // stores the failure and fires failed events. An entry whose status is already
            // non-zero is shown as paused instead, with only paused events and no database change.
            if (d.status == 0){
                d.status = 1;
                d.mBuilder.setContentText(getString(R.string.dn_faild)).setProgress(0,0,false);
                mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                Globals.getGlobalEvent().myCallback(song,song.getDownloadFaildEventTag());
                event.myCallback(song,song.getDownloadFaildEventTag());
                Globals.getGlobalEvent().myCallback(song,Globals.songDownloadFaildEventTag);
                song.setDownloadFaild(db);
            }else {
                d.mBuilder.setContentText(getString(R.string.dn_paused)).setProgress(0,0,false);
                mNotifyManager.notify(d.song.SongId, d.mBuilder.build());
                event.myCallback(song,song.getDownloadPausedEventTag());
                Globals.getGlobalEvent().myCallback(song,song.getDownloadPausedEventTag());
            }
        }



        // Always advances the queue, whatever the outcome.
        downloadNext();
    }

    /**
     * File.mkdir creates only the last directory of the configured path, so its parent must
     * already exist; the result is only logged.
     */
    void createFolderIfNotxist(){
        File f = new File(Config_2.getDownloadFolderPath());
        if (!f.exists()){
            if (f.mkdir()) {Log.e("tag4","folder created"); }
            else {
                Log.e("tag4","folder cant be created, something wrong ");
            }
        }
    }
}
