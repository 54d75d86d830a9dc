/*
 * Base class for a media playback service that holds shared player fields (current song, playlist,
 * song list, MediaPlayer, progress and state) and shows them in a foreground notification.
 * setNotification takes a title, artist and cover, reads playerState, and fills a compact and an
 * expanded custom layout. It wires the buttons in both layouts to broadcasts whose actions come
 * from Globals, then calls startForeground with the built notification. Callers must update
 * playerState before calling it, or the icons and the ongoing flag will show the previous state.
 */
package Services;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Song;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import music.famouseApp.R;
import music.famouseApp.SplachScreenActivity;

public class MusicBaseService extends MediaBrowserServiceCompat {


    protected MediaSessionCompat mMediaSessionCompat;

    public Song currentSong;
    public Playlist playlist;
    public List<Song> songs;
    public MediaPlayer mediaPlayer;

    public int playerProgress = 0;
    /**
     * Read by setNotification. With the default idl, the notification shows the pause button and
     * is not marked ongoing.
     */
    public PlayerState playerState = PlayerState.idl;

    Bitmap notificationBitmap;
    /**
     * Every startForeground call reuses this id, so calling setNotification again replaces the
     * existing notification instead of adding a second one.
     */
    int NOTIFY_ID = 15345;


    RemoteViews notificationView, notificationViewBig;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;
    Notification notification;

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A null root makes MediaBrowserServiceCompat refuse browser clients, so this service
        // offers nothing to browse.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every request is answered at once with null, so no media items are ever listed.
        result.sendResult(null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * Suppresses the lint warning for framework fields such as bigContentView, which are used on
     * the pre-Honeycomb path.
     */
    @SuppressLint("NewApi")
    public void setNotification(String songName, String artistName, Bitmap img) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Using RemoteViews to bind custom layouts into Notification
        notificationView = new RemoteViews(getPackageName(), R.layout.media_player_notification_layout3);
        // The same controls are set on both the compact and the expanded view; the artist text is
        // set only on the expanded one.
        notificationViewBig = new RemoteViews(getPackageName(), R.layout.media_player_notification_layout3_big);

        // Set the song title and artist texts
        notificationView.setTextViewText(R.id.song_title, songName);
        notificationViewBig.setTextViewText(R.id.song_title, songName);
        notificationViewBig.setTextViewText(R.id.artist, artistName);


        // Locate and set the Image into notificationView Image ImageView using its id
        boolean imageSet = false;
        // A recycled bitmap cannot be drawn, so null and recycled images both fall through to the
        // default cover below.
        if (img != null && !img.isRecycled()) {
            try {
                // Keeps a reference to the last cover that was shown.
                notificationBitmap = img;
                notificationView.setImageViewBitmap(R.id.cover, notificationBitmap);
                notificationViewBig.setImageViewBitmap(R.id.cover, notificationBitmap);

                imageSet = true;
            } catch (Exception e) {
                Log.e("exception", "while setting notificatino image " + e.getMessage());
            }
        }

        // Fall back to the default cover
        if (!imageSet) {
            // Decoded again on every call that has no usable image.
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.disk);
            notificationView.setImageViewBitmap(R.id.cover, bmp);
            notificationViewBig.setImageViewBitmap(R.id.cover, bmp);
        }

        // Open player on notification clicked
        Intent notificationIntent = new Intent(this, SplachScreenActivity.class);
        // SINGLE_TOP reuses the activity if it is already on top of its task instead of stacking a
        // new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Only pause shows the play icon. Every other state, including idl and preparing, shows
        // the pause icon.
        if (playerState == PlayerState.pause) {
            notificationView.setImageViewResource(R.id.play_pause,
                    R.drawable.ic_play_centred);

            notificationViewBig.setImageViewResource(R.id.play_pause,
                    R.drawable.ic_play_centred);

        } else {
            notificationView.setImageViewResource(R.id.play_pause,
                    R.drawable.ic_pause);

            notificationViewBig.setImageViewResource(R.id.play_pause,
                    R.drawable.ic_pause);
        }

        // Bind the custom play button
        Intent switchIntent = new Intent(Globals.intentPlayPause);
        // The play/pause, next, previous and close broadcasts all use request code 100. They stay
        // distinct PendingIntents because their actions differ.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this,
                100, switchIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.play_pause,
                pendingSwitchIntent);
        notificationViewBig.setOnClickPendingIntent(R.id.play_pause,
                pendingSwitchIntent);

        // Bind the custom next button
        switchIntent = new Intent(Globals.intentNext);
        pendingSwitchIntent = PendingIntent.getBroadcast(this, 100,
                switchIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.next, pendingSwitchIntent);
        notificationViewBig.setOnClickPendingIntent(R.id.next, pendingSwitchIntent);


        // Bind the custom previous button
        switchIntent = new Intent(Globals.intentPreviews);
        pendingSwitchIntent = PendingIntent.getBroadcast(this, 100,
                switchIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.previews, pendingSwitchIntent);
        notificationViewBig.setOnClickPendingIntent(R.id.previews, pendingSwitchIntent);

        // Bind the custom close button
        Intent switchIntent1 = new Intent(Globals.intentClose);
        PendingIntent pendingSwitchIntent1 = PendingIntent.getBroadcast(this, 100,
                switchIntent1, 0);
        notificationView.setOnClickPendingIntent(R.id.close, pendingSwitchIntent1);
        notificationViewBig.setOnClickPendingIntent(R.id.close, pendingSwitchIntent1);


        int apiVersion = Build.VERSION.SDK_INT;
        // below API 11 the RemoteViews are set on the Notification directly
        mBuilder = new NotificationCompat.Builder(this, "1"); //1 - channel id
        boolean ongoing = false;
        // Only playing or preparing makes the notification ongoing. That also picks the white
        // pause small icon; every other state gets the white play icon.
        if (playerState == PlayerState.playing || playerState == PlayerState.preparing) {
            ongoing = true;
        }
        // Pre-Honeycomb devices get a Notification whose views, click intent and flags are set
        // directly. FLAG_NO_CLEAR stops the user from swiping it away.
        if (apiVersion < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(ongoing ? R.drawable.ic_pause_white : R.drawable.ic_play_white, songName, System.currentTimeMillis());
            notification.contentView = notificationView;
            notification.bigContentView = notificationViewBig;
            notification.contentIntent = pendingNotificationIntent;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            startForeground(NOTIFY_ID, notification);

        } else if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {

            // from API 11 on the notification is built with NotificationCompat.Builder
            mBuilder
                    .setSmallIcon(ongoing ? R.drawable.ic_pause_white : R.drawable.ic_play_white)
                    .setAutoCancel(false)
                    .setOngoing(ongoing)
                    .setContentIntent(pendingNotificationIntent)
                    .setContent(notificationView)
                    .setCustomBigContentView(notificationViewBig)
                    .setTicker(songName);

            // Builds the notification and posts it as the foreground notification under NOTIFY_ID.
            // This keeps the service in the foreground and refreshes the shown state on each call.
            startForeground(NOTIFY_ID, mBuilder.build());
        }


    }

}
