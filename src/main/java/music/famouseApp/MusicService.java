/*
 * Runs background music playback as a bound and started service that owns a MediaPlayer, a media
 * session and audio focus, and reports each state change to the app through a global event. Songs
 * enter through the playSong overloads, which store the list and playlist, point the player at a
 * local file or a stream and prepare it asynchronously; onPrepared then starts playback and shows
 * the notification. Completion, notification actions, headset clicks, session callbacks and focus
 * changes all lead into play, pause, next and previews, which work on the inherited songs,
 * currentSong and playerState fields. onCreate must build the player before the session and
 * receivers, and onDestroy tears them down again.
 */
package music.famouseApp;

import MyClasses.Globals;
import MyClasses.MediaStyleHelper;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.songData;

import FenbeNex.DbHelper;

import MyUtils.ImageUtils;
import MyUtils.UPref;

import Services.MusicBaseService;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends MusicBaseService
        implements MediaPlayer.OnPreparedListener
        , AudioManager.OnAudioFocusChangeListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnCompletionListener {


    /**
     * Handed to every binding client by onBind; its getService gives direct access to this
     * instance.
     */
    private final IBinder musicBind = new MusicBinder();
    /**
     * Audio manager fetched in initPlayer; initHeadsetButtonsClick, requestAudioFocuse,
     * abandonAudioFocuse and unregisterHeadsetComponant all rely on it, so initPlayer must run
     * first.
     */
    AudioManager am;
    /**
     * Set by onError and cleared when a new song is loaded or next runs; while it is true,
     * onCompletion does not advance to another song.
     */
    public boolean error = false;

    /**
     * Builds a new songData holding the current song, playlist and songs list, the same shape that
     * playSong accepts.
     */
    public songData getPlayingData() {
        return new songData(currentSong, playlist, songs);
    }


    /**
     * Returns the position as a whole percentage of the duration, e.g. 30000 ms into a 120000 ms
     * track gives 30000*100/120000 = 25.
     */
    public int getProgress() {
        int res = 0;
        try {
            // A zero duration would divide by zero, so it is skipped; any exception from the
            // player is swallowed.
            if (mediaPlayer.getDuration() != 0) {
                res = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
            }
        } catch (Exception err) {
        }
        // Never returns 0: an unknown duration, a failure or the very start all report 1.
        if (res == 0)
            res = 1;
        return res;
    }

    /**
     * Raw position in milliseconds, with no percentage and no error handling.
     */
    public int getProgressNative() {
        return mediaPlayer.getCurrentPosition();
    }

    public void setPlayerState(PlayerState p) {
        setPlayerState(p, null);
    }

    /**
     * Stores the state both here and in Globals so other screens can read it, then fires one
     * global event whose code matches the state.
     */
    public void setPlayerState(PlayerState p, songData s) {
        playerState = p;
        Globals.playerState = p;
        switch (playerState) {
            // The pause, faild, playing and complete events carry the service itself as payload.
            case pause:
                Globals.getGlobalEvent().myCallback(this, Globals.playerPause);
                break;
            case faild:
                Globals.getGlobalEvent().myCallback(this, Globals.playerFaild);
                break;
            case playing:
                Globals.getGlobalEvent().myCallback(this, Globals.playerPlay);

                break;
            case complete:
                Globals.getGlobalEvent().myCallback(this, Globals.playerComplete);

                break;

            // Preparing carries the songData passed in, which is null when the one-argument
            // overload is used.
            case preparing:
                Globals.getGlobalEvent().myCallback(s, Globals.playerPreparing);
                break;
            // Idle carries the current song, which is null before anything has been loaded.
            case idl:
                Globals.getGlobalEvent().myCallback(currentSong, Globals.playerIdl);

                break;


        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // initPlayer must come first because it creates mediaPlayer and am, which
        // initHeadsetButtonsClick and the callbacks use.
        initPlayer();
        initMediaSession();
        initNoisyReceiver();
        initNotificatinoClickReciever();
        initHeadsetButtonsClick();


    }










    /**
     * Listens for the four Globals actions handled by notificationClickReiever; onDestroy
     * unregisters it.
     */
    void initNotificatinoClickReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Globals.intentClose);
        filter.addAction(Globals.intentPlayPause);
        filter.addAction(Globals.intentNext);
        filter.addAction(Globals.intentPreviews);

        registerReceiver(notificationClickReiever, filter);
    }


    /**
     * True while a client is bound; decides in finish whether the service stops itself or only
     * leaves the foreground.
     */
    public boolean binded = false;
    /**
     * Preference read by manageHeadsetClick; a stored value of 0 turns headset click handling off.
     */
    UPref headsetControl = new UPref(Preferences.headsetControl);


    /**
     * Times in milliseconds of the three latest headset presses, newest first; manageHeadsetClick
     * shifts them on each press and waitAndCheckButtonClick compares their gaps.
     */
    public long firstTimeClick;
    public long secondTimeClick;
    public long therdTimeClick;


    /**
     * Registers MediaButtonReceiver for hardware media buttons through the audio manager;
     * unregisterHeadsetComponant undoes this in onDestroy.
     */
    void initHeadsetButtonsClick() {
        mReceiverComponent = new ComponentName(this, MediaButtonReceiver.class);
        am.registerMediaButtonEventReceiver(mReceiverComponent);
    }


    /**
     * Set by initHeadsetButtonsClick and needed again to unregister the same component.
     */
    ComponentName mReceiverComponent;

    void unregisterHeadsetComponant() {
        am.unregisterMediaButtonEventReceiver(mReceiverComponent);

    }


    /**
     * With no client bound the service removes its notification and stops itself; while bound it
     * pauses and only drops foreground status, so clients keep a running service.
     */
    public void finish() {
        if (!binded) {
            stopForeground(true);
            stopSelf();
        } else {
            pause();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                stopForeground(true);
            else
                stopForeground(true);
        }

    }

    /**
     * Creates the session that receives transport controls and media buttons, routes its callbacks
     * to mMediaSessionCallback, and publishes its token through setSessionToken.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Media button presses are delivered as broadcasts to MediaButtonReceiver through this
        // PendingIntent.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);

        setSessionToken(mMediaSessionCompat.getSessionToken());
    }





    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // Resumes only from pause or complete and only once audio focus is granted; the
            // session is activated and set to playing before play starts the player.
            if ((playerState == PlayerState.pause || playerState == PlayerState.complete) && successfullyRetrievedAudioFocus()) {
                mMediaSessionCompat.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                showPlayingNotification();
                play();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Acts only while the player is running, so a repeated pause does not rewrite the
            // session state or notification.
            if (mediaPlayer.isPlaying()) {
                pause();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                showPausedNotification();
            }

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            // Ignores the id and fills the session with fixed metadata.
            initMediaSessionMetadata();
        }
    };

    /**
     * Action codes passed to MediaButtonReceiver.buildMediaButtonPendingIntent by
     * showPlayingNotification2.
     */
    public int PauseAction = 1;
    public int PlayAction = 2;
    public int NextAction = 3;
    public int PreviewsAction = 4;


    private BroadcastReceiver notificationClickReiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Play/pause toggles between pause and playing; from idle it reloads the current song,
            // first wrapping it in a one-song list if there is no list.
            if (Globals.intentPlayPause.equals(intent.getAction())) {
                if (playerState == PlayerState.pause)
                    play();
                else if (playerState == PlayerState.playing)
                    pause();
                else if (playerState == PlayerState.idl) {
                    if (currentSong != null) {
                        if (songs == null) {
                            songs = new ArrayList<Song>();
                            songs.add(currentSong);
                        }

                        // setSong resets and prepares the player again, so playback starts from
                        // onPrepared.
                        setSong(currentSong, new songData(currentSong, playlist, songs));
                    }
                }
            } else if (Globals.intentNext.equals(intent.getAction())) {
                // Skips are ignored while a song is preparing, so a press does not reset the
                // player before onPrepared.
                if (playerState != PlayerState.preparing)
                    next(true);
            } else if (Globals.intentPreviews.equals(intent.getAction())) {
                if (playerState != PlayerState.preparing)
                    previews();
            } else if (Globals.intentClose.equals(intent.getAction())) {
                // Close goes through finish, so a bound service stays alive and only pauses.
                finish();
            }
        }
    };


    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, sent when output is about to move to the built-in
     * speaker, for example when headphones are unplugged, and pauses playback.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pause();
            }


        }
    };


    /**
     * Local binder returned from onBind; clients in the same process cast it and call getService.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private BroadcastReceiver mHeadsetButtonsClickReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * Registered here and unregistered in onDestroy.
     */
    private void initNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    /**
     * Uses the launcher icon for every artwork key, plus a fixed title, subtitle and track
     * numbers.
     */
    private void initMediaSessionMetadata() {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Title");
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Subtitle");
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

        mMediaSessionCompat.setMetadata(metadataBuilder.build());
    }

    /**
     * Creates the player and leaves the service idle with an empty list.
     */
    void initPlayer() {

        songs = new ArrayList<Song>();
        playerProgress = 0;
        mediaPlayer = new MediaPlayer();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off; setWakeMode needs
        // the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This service is the prepared, completion and error listener, so onPrepared, onCompletion
        // and onError drive the state changes.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        setPlayerState(PlayerState.idl);
    }


    /**
     * Replaces the songs only when sn is non-null, copying its items into the existing list; the
     * playlist is set whenever either argument is non-null. Example: (list, null) replaces the
     * songs and sets playlist to null; (null, null) changes nothing.
     */
    public void setSongsList(List<Song> sn, Playlist pl) {
        if (sn != null || pl != null) {
            if (sn != null) {
                songs.clear();
                songs.addAll(sn);
            }
            playlist = pl;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Marks the service bound so finish keeps it alive.
        binded = true;

        return musicBind;
    }

    /**
     * Unbinding while nothing is playing or preparing ends the service through finish; returning
     * false means onRebind is not called on a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        binded = false;

        if (playerState == PlayerState.idl || playerState == PlayerState.pause || playerState == PlayerState.complete) {
            finish();
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with an action is read as a media button delivery; only the key-down half is
        // counted, so one press counts once.
        if (intent != null && intent.getAction() != null) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                manageHeadsetClick();
            }
        }

        // Also hands the intent to the session, which dispatches the key event to
        // mMediaSessionCallback; START_STICKY asks the system to recreate the service if it is
        // killed.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        return START_STICKY;
    }

    /**
     * Records one press and starts the timed check unless one is already pending.
     */
    private void   manageHeadsetClick(){
        if (headsetControl.getIntValue(this) == 0) {
            return;
        }
        // After presses at 1000, 1200 and 1400 ms, third, second and first hold 1000, 1200 and
        // 1400.
        therdTimeClick = secondTimeClick;
        secondTimeClick = firstTimeClick;
        firstTimeClick = System.currentTimeMillis();
        if (buttonClickHandler == null)
            waitAndCheckButtonClick();

    }

    /**
     * Non-null while a click check is scheduled; cleared once a decision is made so the next press
     * starts a new check.
     */
    Handler buttonClickHandler;

    // single click toggles playback, double click skips forward, triple click goes back
    void waitAndCheckButtonClick() {
        // Handler() binds to the calling thread's looper, which for onStartCommand is the main
        // thread.
        buttonClickHandler = new Handler();
        buttonClickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decides only after 300 ms with no new press, otherwise checks again 400 ms
                // later. Example: presses at 0 and 200 ms; at 400 the check sees 200+300 not below
                // 400 and waits; at 800 the newest gap is 200 and the gap to the older press
                // exceeds 300, so next runs.
                long currenttime = System.currentTimeMillis();
                if ((firstTimeClick + 300) < currenttime) {
                    if ((firstTimeClick - secondTimeClick) > 300)
                        performNormalButtonClickAction();
                    else {
                        // Three presses at 0, 200 and 400 ms give gaps of 200 and 200 at the 800
                        // ms check, so previews runs.
                        if ((secondTimeClick - therdTimeClick) < 300)
                            previews();
                        else next(true);
                    }

                    buttonClickHandler = null;
                } else
                    waitAndCheckButtonClick();
            }
        }, 400);
    }


    /**
     * Single-press action: toggles pause and play, and from idle replays the current song through
     * playSong; other states do nothing.
     */
    void performNormalButtonClickAction() {
        if (playerState == PlayerState.playing)
            pause();
        else if (playerState == PlayerState.pause)
            play();
        else if (playerState == PlayerState.idl && currentSong != null)
            playSong(new songData(currentSong, playlist, songs));

    }


    @Override
    public void onDestroy() {
        // The player is released before anything else and cannot be used afterwards.
        mediaPlayer.stop();
        mediaPlayer.release();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        // Both receivers were registered in onCreate; unregistering one that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mNoisyReceiver);
        unregisterReceiver(notificationClickReiever);
        unregisterHeadsetComponant();

        // Removes the foreground notification; on older platforms it cancels id 1, the id
        // showPlayingNotification2 posts with. Each failure is swallowed so teardown continues.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception err) {
            }
        } else {
            try {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.cancel(1);
            } catch (Exception err) {
            }
        }

        try {
            stopForeground(true);
        } catch (Exception e) {
        }


        // The session is released last, after the steps that touch the player and receivers.
        mMediaSessionCompat.release();
        super.onDestroy();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, which sets the state to complete;
     * the error flag set here stops that call from advancing to another song.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        setPlayerState(PlayerState.faild);
        error = true;


        return false;
    }

    /**
     * prepareAsync returns at once and onPrepared fires later; if it throws, for example because
     * setSong left the player with no data source, the state becomes faild instead of preparing.
     */
    void startPreparing(songData s) {
        try {
            mediaPlayer.prepareAsync();
            setPlayerState(PlayerState.preparing, s);
        } catch (Exception err) {
            setPlayerState(PlayerState.faild);

        }
    }

    /**
     * Takes audio focus and publishes playing before starting the player, then shows the
     * notification.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        requestAudioFocuse();
        setPlayerState(PlayerState.playing);
        mediaPlayer.start();
        showPlayingNotification();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Marks completion and shows the paused notification, then advances with next(false) so
        // the repeat and end-of-list rules apply.
        setPlayerState(PlayerState.complete);
        showPausedNotification();
        if (!error) {
            next(false);
        }
    }


    /**
     * set generall data for play later
     * */
    void setPlayerData(songData data) {
        // Clearing error first lets the new song advance on completion again.
        error = false;
        playlist = data.playlist;
        songs = data.songs;
        setSong(data.song, data);
    }


    /**
     * Records the song here and in Globals, resets the player to idle so a new data source is
     * accepted, and uses the local file for downloaded songs or the stream otherwise.
     */
    public void setSong(Song song, songData sd) {
        currentSong = song;
        Globals.currentSong = currentSong;
        mediaPlayer.reset();
        try {
            if(song.isDownloaded(DbHelper.getInstance(this))){
                mediaPlayer.setDataSource(this, Uri.parse(currentSong.getFilePath()));

            }else {
                mediaPlayer.setDataSource(currentSong.getStream());
            }
        } catch (Exception e) {
            // A data source failure is only logged; startPreparing still runs and reports faild if
            // preparation throws.
            Log.e("exception", "while seting dataSource :" + e.getMessage());
            e.printStackTrace();
        }
        startPreparing(sd);
    }


    /**
     * Public Functions for tracking song
     */

    public void playSong(songData data) {
        setPlayerData(data);
    }

    /**
     * Plays a copy of the playlist's songs from the first; an empty playlist passes a null song.
     */
    public void playSong(Playlist pl) {
        Song s = null;
        List<Song> sns = new ArrayList<>();
        sns.clear();
        sns.addAll(pl.songs);
        if (sns.size() > 0)
            s = sns.get(0);
        playSong(new songData(s, pl, sns));
    }

    /**
     * Wraps one song in a one-item list with no playlist.
     */
    public void playSong(Song song) {
        List<Song> sns = new ArrayList<>();
        sns.add(song);
        playSong(new songData(song, null, sns));
    }

    /**
     * Plays a copy of the list from its first entry; an empty list only logs an error.
     */
    public void playSong(List<Song> pl) {
        List<Song> sns = new ArrayList<>();
        sns.addAll(pl);
        if (pl.size() > 0) {
            Song s = pl.get(0);
            playSong(new songData(s, null, sns));

        } else {
            Log.e("tag1", "playSong playinglistBtn , playinglistBtn is empty");
        }
    }


    public void play() {

        // Acts only when the player is not running; focus is requested before start, then playing
        // is published and the notification refreshed.
        if (!mediaPlayer.isPlaying()) {
            requestAudioFocuse();

            mediaPlayer.start();
            setPlayerState(PlayerState.playing);
            showPlayingNotification();

        }

    }

    public void pause() {
        // Acts only while playing; gives up audio focus before pausing, then publishes pause.
        if (mediaPlayer.isPlaying()) {
            abandonAudioFocuse();
            mediaPlayer.pause();
            setPlayerState(PlayerState.pause);
            showPausedNotification();
        }
    }

    /**
     * true is an explicit skip and wraps from the last song to the first; false is the automatic
     * advance from onCompletion and follows the repeat preference. Lists of one song or none go to
     * replay, which acts only after completion.
     */
    public void next(boolean next) {
        error = false;
        if (songs.size() <= 1) {
            replay();
            return;
        }
        int pos = -1;
        int repeat = Globals.getRepeatPref().getIntValue(this);
        // Repeat value 2 with an automatic advance replays the current song instead of moving on.
        if (repeat == 2 && !next)
            replay();
        else {
            // Without shuffle the current song is found by SongId; if it is not in the list, pos
            // stays -1 and nothing changes.
            if (Globals.getShufflePref().getIntValue(this) != 1) {

                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).SongId == currentSong.SongId) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {

                    if (next) {
                        if (pos >= songs.size() - 1)
                            pos = 0;
                        else
                            pos++;
                    } else {
                        // At the last song the automatic advance wraps to the first when repeat is
                        // 0, returns with no new song when repeat is 1, and replays for any other
                        // value. Example with 5 songs at index 4: repeat 0 gives index 0.
                        if (pos >= (songs.size() - 1)) {

                            if (repeat == 0)
                                pos = 0;
                            else {
                                if (repeat != 1)
                                    replay();
                                return;
                            }
                        } else {
                            pos++;
                        }
                    }
                }
            } else {
                // Shuffle picks a random index from 0 to size-1, which can be the current song
                // again.
                pos = (int) (Math.random() * songs.size());

            }
            if (pos != -1) {
                Song s = songs.get(pos);
                // Reloads the chosen song and keeps the same list and playlist.
                setSong(s, new songData(s, playlist, songs));
            }
        }
    }


    public void replay() {
        // Restarts the current song only after it completed; in any other state nothing happens.
        // playSong also clears error.
        if (playerState == PlayerState.complete) {

            playSong(new songData(currentSong, playlist, songs));

        }
    }

    /**
     * Moves back one song by SongId and wraps from the first to the last, e.g. index 0 of 5 songs
     * becomes 4; shuffle picks a random index instead, and lists of one song or none go to replay.
     */
    public void previews() {
        int pos = -1;
        if (songs.size() <= 1) {
            replay();
            return;
        }
        if (Globals.getShufflePref().getIntValue(this) != 1) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).SongId == currentSong.SongId) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                if (pos == 0)
                    pos = songs.size() - 1;
                else
                    pos--;

            }


        } else {
            pos = (int) (Math.random() * songs.size());
        }
        if (pos != -1) {
            Song s = songs.get(pos);
            setSong(s, new songData(s, playlist, songs));
        }

    }

    /**
     * pos is a percentage of the duration, e.g. 50 on a 200000 ms track seeks to 100000 ms;
     * ignored unless paused or playing.
     */
    public void seekTo(final int pos) {
        if (playerState == PlayerState.pause || playerState == PlayerState.playing) {
            try {
                int p = mediaPlayer.getDuration() * pos / 100;
                mediaPlayer.seekTo(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Used by onPlay, which resumes only when this reports AUDIOFOCUS_REQUEST_GRANTED.
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus starts the player directly and restores full volume; this does not
            // go through play, so playerState and the notification are not updated here.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback

                if (mediaPlayer.isPlaying()) {
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(0.3f, 0.3f);
                break;
        }
    }

    /**
     * Advertises pause while playing and play otherwise, with an unknown position and speed 0.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
        }
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Builds a media-style notification from MediaStyleHelper with pause, next and previous
     * actions, the first shown in compact view, and posts it with id 1; returns without posting if
     * the helper gives no builder.
     */
    private void showPlayingNotification2() {
        NotificationCompat.Builder builder = MediaStyleHelper.from(this, mMediaSessionCompat);
        if (builder == null) {
            return;
        }
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PauseAction)));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_next, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, NextAction)));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_previous, "Previews", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PreviewsAction)));
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setMediaSession(mMediaSessionCompat.getSessionToken()));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationManagerCompat.from(this).notify(1, builder.build());
    }


    /**
     * Pending cover load; at most one is kept, and it is cleared when it finishes or is replaced.
     */
    Future<Bitmap> coverFuture;

    private void showPausedNotification() {
        // Shows the notification without artwork at once, then replaces it when the cover load
        // finishes.
        setNotification(currentSong.title, currentSong.artist, null);
        startGeneratingNotificationWithBitmap();
    }

    void startGeneratingNotificationWithBitmap() {
        // Cancels any earlier load before starting a new one, so only one request is in flight.
        if (coverFuture != null) {
            coverFuture.cancel(true);
            coverFuture = null;
        }
        String image = currentSong.image;
        // Local music uses the artwork from ImageUtils.getArtwork; other songs load the song's
        // image string.
        if (currentSong.isLocalMusic) {
            image = ImageUtils.getArtwork(currentSong).toString();
        }
        coverFuture = Ion.with(MusicService.this).load(image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                // On failure or a null bitmap the notification is posted again without artwork;
                // title and artist are read from currentSong when the load finishes, not when it
                // started.
                if (e == null && result != null) {
                    setNotification(currentSong.title, currentSong.artist, result);
                } else {
                    setNotification(currentSong.title, currentSong.artist, null);
                }
                coverFuture = null;
            }
        });
    }

    private void showPlayingNotification() {
        setNotification(currentSong.title, currentSong.artist, null);
        startGeneratingNotificationWithBitmap();

    }

    /**
     * Requests focus for music playback and ignores the result, unlike
     * successfullyRetrievedAudioFocus.
     */
    public void requestAudioFocuse() {
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Gives up the focus held for this listener; pause calls it, pairing with requestAudioFocuse
     * in play.
     */
    public void abandonAudioFocuse() {
        am.abandonAudioFocus(this);
    }
}
