/*
 * Tests MusicService and the player panel of MainActivity under Robolectric, with
 * ShadowMediaPlayer in place of a real decoder. Songs reach the service as songSelectedToPlay
 * events carrying the song and its list, the same path song lists use. Tests then press player
 * views, send broadcasts or media button intents, or call service methods. They read back the
 * service's playerState, currentSong and media player, advancing time with AppHost.run. Shuffle
 * and repeat are kept as preferences and changed through Globals or the player's buttons.
 */
package music.famouseApp;

import FenbeNex.DbHelper;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.songData;

import MyUtils.UPref;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.triggertrap.seekarc.SeekArc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    MainActivity main;
    MusicService service;
    /**
     * Three songs of 214000, 187000 and 241000 ms, used by index throughout.
     */
    List<Song> songs;

    @Before
    public void setUp() {
        AppHost.server();
        main = AppHost.start();
        service = AppHost.service(MusicService.class);
        songs = new ArrayList<>(Arrays.asList(
                AppHost.song(1001, "Morning Light", "Anna Berg", 214000),
                AppHost.song(1002, "Night Drive", "The Lanterns", 187000),
                AppHost.song(1003, "Blue River", "Anna Berg", 241000)));
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    // a click on a song of a list, as every song list sends it
    void click(int i) {
        // The list sent is this same songs list, so next and previous move within these three.
        Globals.getGlobalEvent().myCallback(new songData(songs.get(i), null, songs), Globals.songSelectedToPlay);
    }

    // the player's views (the tabs' pages have views of the same ids)
    android.view.View find(int id) {
        // Searches under the parent of bg_blured, the player panel, so the player's view is found
        // and not a tab's view with the same id.
        return ((android.view.View) main.findViewById(R.id.bg_blured).getParent()).findViewById(id);
    }

    int icon(int id) {
        return drawable((ImageView) find(id));
    }

    static int drawable(ImageView v) {
        // The resource id the drawable was created from, which can be compared with R.drawable
        // constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    String current() {
        return service.currentSong.title;
    }

    // the media decoder reaches the end of the song
    void complete() {
        MediaPlayer mp = service.mediaPlayer;
        // Seeks to 10 ms before the end so the decoder completes. It then waits up to 2000 ms
        // until playback stops or a new song is near 0, plus 300 ms more.
        mp.seekTo(mp.getDuration() - 10);
        AppHost.runUntil(() -> service.playerState != PlayerState.playing || service.mediaPlayer.getCurrentPosition() < 1000, 2000);
        AppHost.run(300);
    }

    @Test
    public void aSongFromAListPlaysAndThePlayerFollows() {
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // No song has played yet, so the panel is hidden.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        click(0);
        assertEquals(PlayerState.preparing, service.playerState);
        // While the song prepares, the play button shows the loading icon.
        assertEquals(R.drawable.ic_loading1, icon(R.id.play));
        assertEquals(DataSource.toDataSource("http://music.example/musicApp/song.php?id=1001"), shadowOf(service.mediaPlayer).getDataSource());
        AppHost.frames(main, 500);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("Morning Light", text(R.id.title));
        assertEquals("Anna Berg", text(R.id.artist));
        // 214000 ms is shown as 03:34.
        assertEquals("03:34", text(R.id.durationText));

        AppHost.run(300);
        // After 300 ms, preparation has finished and playback has started.
        assertEquals(PlayerState.playing, service.playerState);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.play));

        // the same song again: pause, then play
        click(0);
        // Selecting the song that is already current toggles pause and play instead of restarting
        // it.
        assertEquals(PlayerState.pause, service.playerState);
        assertEquals(R.drawable.ic_play_centred, icon(R.id.play2));
        click(0);
        assertEquals(PlayerState.playing, service.playerState);
    }

    @Test
    public void aDownloadedSongPlaysFromItsFile() throws Exception {
        Song s = songs.get(1);
        DbHelper db = DbHelper.getInstance(main);
        Globals.getDownloadPlaylist(db).addSong(s, true, db, true, true);
        new File(s.getFilePath()).getParentFile().mkdirs();
        // An empty file at the song's path, with the song in the download playlist, makes the
        // source the file's uri instead of the stream.
        new File(s.getFilePath()).createNewFile();
        click(1);
        assertEquals(DataSource.toDataSource(main, android.net.Uri.parse(s.getFilePath())), shadowOf(service.mediaPlayer).getDataSource());
    }

    @Test
    public void buttonsPlayPauseSkipAndSeek() {
        click(0);
        AppHost.run(300);
        find(R.id.play).performClick();
        assertEquals(PlayerState.pause, service.playerState);
        find(R.id.play2).performClick();
        assertEquals(PlayerState.playing, service.playerState);

        find(R.id.next).performClick();
        assertEquals("Night Drive", current());
        find(R.id.previews).performClick();
        find(R.id.previews).performClick();
        // Next from the first song goes to the second. Previous twice goes back to the first, then
        // wraps to the last song, Blue River.
        assertEquals("Blue River", current());
        AppHost.run(300);

        // seek bar and arc: a percentage of the song
        SeekBar bar = (SeekBar) find(R.id.seekBar);
        bar.setProgress(50);
        // The stop-tracking callback is called by hand, as the end of a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppHost.run(0);
        // A bar position of 50 lands at 90000 ms, within 100 ms.
        assertEquals(90000, service.mediaPlayer.getCurrentPosition(), 100);
        SeekArc arc = (SeekArc) find(R.id.seekArc);
        arc.layout(0, 0, 200, 200);
        // A touch at the middle of the right edge of a 200 by 200 arc is a quarter turn. It gives
        // 45000 ms, half the bar's 50 percent position.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
        AppHost.run(0);
        assertEquals(45000, service.mediaPlayer.getCurrentPosition(), 100);

        // shuffle and repeat buttons cycle their settings and icons
        find(R.id.shuffle).performClick();
        assertEquals(1, Globals.getShufflePref().getIntValue(main));
        assertEquals(R.drawable.ic_shuffle_centred, icon(R.id.shuffle));
        int[] icons = {R.drawable.ic_repeat_to_the_end, R.drawable.ic_repeat1, R.drawable.ic_repeat_all};
        for (int i = 0; i < 3; i++) {
            find(R.id.repeat).performClick();
            // Each click stores (i + 1) % 3, giving 1, 2 and 0 in turn, with the icons for to the
            // end, repeat one and repeat all.
            assertEquals((i + 1) % 3, Globals.getRepeatPref().getIntValue(main));
            assertEquals(icons[i], icon(R.id.repeat));
        }
    }

    @Test
    public void completionGoesOnByTheRepeatSetting() {
        // Every source reports a length of 3000 ms and a 10 ms preparation, so complete ends songs
        // quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        // 0: all, the end goes back to the first
        click(2);
        AppHost.run(100);
        complete();
        // With repeat 0, the end of the last song goes back to the first and keeps playing.
        assertEquals("Morning Light", current());
        assertEquals(PlayerState.playing, service.playerState);
        // 1: to the end, then stops
        Globals.changeRepeatTo(1, main);
        complete();
        // With repeat 1, the end of the first song moves on to the second.
        assertEquals("Night Drive", current());
        click(2);
        AppHost.run(100);
        complete();
        assertEquals("Blue River", current());
        // At the end of the last song, playback stops in the complete state instead of wrapping.
        assertEquals(PlayerState.complete, service.playerState);
        // 2: the same song again; the next button still goes on
        Globals.changeRepeatTo(2, main);
        click(0);
        AppHost.run(100);
        complete();
        // With repeat 2, the end of a song plays the same song again.
        assertEquals("Morning Light", current());
        assertEquals(PlayerState.playing, service.playerState);
        find(R.id.next).performClick();
        // The next button ignores repeat one and still advances.
        assertEquals("Night Drive", current());
    }

    @Test
    public void shuffleSingleSongListsAndErrors() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        // shuffle: the next song is drawn at random from the list
        Globals.changeShuffleTo(1, main);
        click(0);
        StringBuilder order = new StringBuilder();
        // Twenty shuffled nexts, each recorded as the song's index. The order must not be the
        // plain 1, 2, 0 cycle, and each song must be in the list, since indexOf would give -1 and
        // put a minus sign in the string.
        for (int i = 0; i < 20; i++) {
            service.next(true);
            order.append(songs.indexOf(service.currentSong));
        }
        assertNotEquals("12012012012012012012", order.toString());
        assertFalse(order.toString().contains("-"));
        // Shuffle is switched off again so the rest of the test runs in order.
        Globals.changeShuffleTo(0, main);

        // a one-song list: next does nothing while it plays, the end plays it again
        service.playSong(new songData(songs.get(1), null, new ArrayList<>(songs.subList(1, 2))));
        AppHost.run(100);
        service.next(true);
        service.previews();
        // With a one-song list, next and previous keep the same song playing.
        assertEquals("Night Drive", current());
        assertEquals(PlayerState.playing, service.playerState);
        complete();
        // Its end plays it again, with the repeat setting left untouched.
        assertEquals("Night Drive", current());
        assertEquals(PlayerState.playing, service.playerState);

        // a decoder error: the error state and toast, and no next song at the end
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The error listener sets service.error, shows the error_try_again toast and puts the play
        // icon back.
        assertTrue(service.error);
        assertEquals(main.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_centred, icon(R.id.play));

        // a source the decoder can't open: the player can't be prepared, the failed state and toast
        ShadowToast.reset();
        // The decoder throws an IOException when given the third song's stream. EMULATE makes
        // calls on the unprepared player behave as on a device, so the service ends in the faild
        // state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(2).getStream()), new java.io.IOException("unreadable"));
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(2);
        assertEquals(PlayerState.faild, service.playerState);
        assertEquals(main.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongIdInTheStartIntentPlaysOnceThePlayerIsBound() {
        DbHelper db = DbHelper.getInstance(main);
        Globals.getFavoritePlaylist(db).addSong(songs.get(1), true, db, true, true);
        // The song's row id in Favorite, passed to the new activity as the string extra song.
        int row = db.getSongsForPlaylist(Globals.getFavoritePlaylist(db).id).get(0).id;
        AppHost.close();
        AppHost.provideServices();
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class).putExtra("song", "" + row));
        AppHost.run(300);
        // Fetched again because the earlier service belonged to the closed host.
        service = AppHost.service(MusicService.class);
        assertEquals("Night Drive", current());
        assertEquals(PlayerState.playing, service.playerState);
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsControlThePlayer() {
        click(0);
        AppHost.run(300);
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notification's remote views are inflated into a frame so their title and button icon
        // can be read.
        android.view.View v = n.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        assertEquals("Morning Light", ((TextView) v.findViewById(R.id.song_title)).getText().toString());
        assertEquals(R.drawable.ic_pause, drawable((ImageView) v.findViewById(R.id.play_pause)));

        // Broadcasts as the notification buttons send them: play and pause, next, previous.
        main.sendBroadcast(new Intent(Globals.intentPlayPause));
        AppHost.run(100);
        assertEquals(PlayerState.pause, service.playerState);
        n = shadowOf(service).getLastForegroundNotification();
        v = n.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        assertEquals(R.drawable.ic_play_centred, drawable((ImageView) v.findViewById(R.id.play_pause)));

        main.sendBroadcast(new Intent(Globals.intentNext));
        AppHost.run(100);
        assertEquals("Night Drive", current());
        main.sendBroadcast(new Intent(Globals.intentPreviews));
        AppHost.run(100);
        assertEquals("Morning Light", current());

        // close while the app is bound: pauses and leaves the foreground; unbound: the service stops
        AppHost.run(300);
        // While bound, close pauses and leaves the foreground. With binded set to false, the same
        // broadcast stops the service.
        main.sendBroadcast(new Intent(Globals.intentClose));
        AppHost.run(100);
        assertEquals(PlayerState.pause, service.playerState);
        assertTrue(shadowOf(service).isForegroundStopped());
        service.binded = false;
        main.sendBroadcast(new Intent(Globals.intentClose));
        AppHost.run(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    void headsetClicks(int n) {
        for (int i = 0; i < n; i++) {
            // Each press is a media button intent with a headset hook key-down, 100 ms apart in
            // real time. After the last press, 1000 ms pass before the result is read.
            service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), 0, 1);
            AppHost.runRealTime(100);
        }
        AppHost.runRealTime(1000);
    }

    @Test
    public void headsetClicksToggleSkipAndGoBackUnlessTheSettingIsOff() {
        click(1);
        AppHost.run(300);
        // One press toggles pause and play, two presses skip to the next song, and three go back
        // to the previous one.
        headsetClicks(1);
        assertEquals(PlayerState.pause, service.playerState);
        headsetClicks(1);
        assertEquals(PlayerState.playing, service.playerState);
        headsetClicks(2);
        assertEquals("Blue River", current());
        headsetClicks(3);
        assertEquals("Night Drive", current());

        // With headsetControl saved as 0, a press changes neither the state nor the song.
        new UPref(Preferences.headsetControl).save("0", main);
        AppHost.run(300);
        headsetClicks(1);
        assertEquals(PlayerState.playing, service.playerState);
        assertEquals("Night Drive", current());
    }

    @Test
    public void focusLossAndNoisyOutputPause() {
        click(0);
        AppHost.run(300);
        // Losing audio focus, through the listener of the last focus request, pauses playback.
        shadowOf(service.am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayerState.pause, service.playerState);

        find(R.id.play).performClick();
        assertEquals(PlayerState.playing, service.playerState);
        // The becoming-noisy broadcast pauses playback too.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.run(100);
        assertEquals(PlayerState.pause, service.playerState);
    }

    @Test
    public void progressFollowsThePlayingSong() {
        click(0);
        AppHost.run(300);
        AppHost.run(30000);
        // the views are brought up to date every 20 frames of the disk animation
        assertTrue(text(R.id.progressText).matches("00:3[0-2]"));
        // The seek bar and the arc both match the service's progress within 1.
        assertEquals(service.getProgress(), ((SeekBar) find(R.id.seekBar)).getProgress(), 1);
        assertEquals(service.getProgress(), ((SeekArc) find(R.id.seekArc)).getProgress(), 1);
    }
}
