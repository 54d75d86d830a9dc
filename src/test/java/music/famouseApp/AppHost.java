package music.famouseApp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.MusicServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (what Android does for the app on a phone): creates the services the app binds,
 * starts the activities the app asks for, lets the main thread run, and ends them all as the end of
 * the app's process does. It also runs the stand-in of the app's servers (stubs/server).
 */
public class AppHost {
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    static final File DATA = new File("stubs/server/data");
    static MusicServer server;
    static File serverData;
    static final List<ActivityController<?>> activities = new ArrayList<>();
    static final List<ServiceController<?>> services = new ArrayList<>();
    /** Every activity intent the app started, in order. */
    public static final List<Intent> started = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server (on this machine, port 80) answering from the data folder; the one running is stopped first. */
    public static MusicServer server(File data) {
        stopServer();
        server = new MusicServer(data);
        serverData = data;
        try {
            // A failure to bind the ports ends the test with a RuntimeException.
            server.start(80, 443);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Captured so the hook stops this server even after a later call replaces the field. Every
        // call adds one more hook.
        final MusicServer s = server;
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                s.stop();
            }
        }));
        return server;
    }

    public static MusicServer server() {
        // A running server is kept only when it answers from DATA; one started on a dataWith copy
        // is replaced.
        return server != null && DATA.equals(serverData) ? server : server(DATA);
    }

    /** A copy of the server's data folder with one file written anew. */
    public static File dataWith(String file, String content) {
        try {
            // Every call makes a new temporary folder, so tests never share a modified copy.
            File dir = java.nio.file.Files.createTempDirectory("server-data").toFile();
            copy(DATA, dir);
            // Overwrites the copied file of that name. A file in a subfolder needs that folder to
            // exist in DATA.
            java.nio.file.Files.write(new File(dir, file).toPath(), content.getBytes("UTF-8"));
            return dir;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void copy(File from, File to) throws java.io.IOException {
        to.mkdirs();
        // from must be an existing directory; listFiles gives null otherwise.
        for (File f : from.listFiles()) {
            if (f.isDirectory())
                copy(f, new File(to, f.getName()));
            else
                java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    public static void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** The running service of that class (the one the host created for the app). */
    public static <T extends Service> T service(Class<T> cls) {
        // The first match in creation order. null when provideServices has not run.
        for (ServiceController<?> c : services)
            if (cls.isInstance(c.get()))
                return cls.cast(c.get());
        return null;
    }

    /** Creates the app's bound services, so that bindService hands their binders to the app. */
    public static void provideServices() {
        provideService(MusicService.class);
        provideService(dnService.class);
    }

    static <T extends Service> T provideService(Class<T> cls) {
        Intent intent = new Intent(app(), cls);
        ServiceController<T> c = Robolectric.buildService(cls, intent).create();
        services.add(c);
        // bindService for this intent now hands over the binder of this one instance, whose onBind
        // runs once, here.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls), c.get().onBind(intent));
        return c.get();
    }

    /** Runs the main thread for ms of its clock, letting background threads (Ion, tasks) go on in between. */
    public static void run(long ms) {
        // There are ms / 50 + 1 steps, so run(100) moves the main clock 150 ms. The 5 ms of sleep
        // per step is the time background threads get.
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main thread for ms as a clock on the wall would: System.currentTimeMillis() goes on with it. */
    public static void runRealTime(long ms) {
        // Each step moves the main clock and the wall clock by 20 ms, so runRealTime(1000) takes
        // 50 steps and about a second.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the screen draw frames for ms (animations and sliding panels move on frames). */
    public static void frames(Activity a, long ms) {
        android.view.View root = a.getWindow().getDecorView();
        // A 480 x 800 screen; each 16 ms step is about one frame at 60 per second.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Runs the main thread until the condition holds, at most ms of wall time (the main thread's clock goes twice as fast). */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                // Exceptions count as "not yet", so a condition may touch views that do not exist
                // yet. It is always checked at least once, even for ms 0.
                if (condition.call())
                    return true;
            } catch (Exception e) {
                // not yet
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** A finger held on the view past the long-press time, then lifted (as the screen reports it). */
    public static void longPress(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The extra 200 ms makes sure the pending long-press callback has run before the finger is
        // lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        // The same down time as ACTION_DOWN marks both events as one gesture.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        run(100);
    }

    /** Starts an activity from an intent, as the host does. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        // setup takes the activity through create, start and resume, as on a phone.
        return c.setup().get();
    }

    /** The next activity of that class that the app started, started by the host; null when none was within ms. */
    public static <T extends Activity> T follow(Class<T> cls, long ms) {
        // Checks up to ms / 100 + 1 times. Every started intent is recorded in started, but only
        // the first of class cls is launched.
        for (long t = 0; t <= ms; t += 100) {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                started.add(next);
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
                    return launch(cls, next);
            }
            run(100);
        }
        return null;
    }

    /** The app from its start: the launcher activity, followed until MainActivity is on screen. */
    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** The app from the launcher activity started with that intent (a launcher's, a notification's). */
    public static MainActivity start(Intent intent) {
        // the device's media decoder: every data source the app sets is a song of 3 minutes
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 100));
        provideServices();
        launch(SplachScreenActivity.class, intent);
        // 10 s of the main thread's clock, counted in run(100) steps.
        MainActivity main = follow(MainActivity.class, 10000);
        run(500);
        return main;
    }

    /** The fragment of that class that the activity shows. */
    public static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f))
                return cls.cast(f);
        }
        return null;
    }

    /** The dialog the app showed last. */
    public static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Presses the confirm button of the confirmation (SweetAlert) dialog the app showed last. */
    public static void confirm() {
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        run(100);
    }

    /** The text of a view of the dialog the app showed last. */
    public static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /** Hands the result a finished activity set to the activity that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        // Takes the last started intent as the request, so it must be the one that opened
        // finished. An empty list throws.
        Intent request = started.get(started.size() - 1);
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        run(100);
    }

    /** The text of a TextView. */
    public static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of the songs, in order. */
    public static String titles(List<MyClasses.Song> songs) {
        StringBuilder s = new StringBuilder();
        for (MyClasses.Song song : songs)
            s.append(song.title).append(";");
        return s.toString();
    }

    /** Lays a list out whole, so that each item has its view. */
    public static android.support.v7.widget.RecyclerView layout(android.support.v7.widget.RecyclerView r) {
        r.measure(0, 0);
        // A height of 4000 leaves room for every item to get its view.
        r.layout(0, 0, 480, 4000);
        return r;
    }

    /** A song as the server's catalogue gives it. */
    public static MyClasses.Song song(int id, String title, String artist, int duration) {
        return new MyClasses.Song(title, "", "Pop", artist, "", "", "", 4044, -1, duration, id, 0);
    }

    /** The view of the fragment of that class, once the activity shows it (at most 3 s). */
    public static android.view.View fragmentView(android.support.v4.app.FragmentActivity a, Class<? extends Fragment> cls) {
        // If the view is still missing after 3 s, the second lookup throws, or returns null.
        runUntil(() -> fragment(a, cls).getView() != null, 3000);
        return fragment(a, cls).getView();
    }

    /** Ends the app's activities and services, as the end of its process does. */
    public static void close() {
        // the process ends: the player's animation frames still queued never run
        for (ActivityController<?> c : activities) {
            // loadingAnimationHandler is assumed to exist whenever diskAnimationHandler does.
            if (c.get() instanceof MainActivity && ((MainActivity) c.get()).diskAnimationHandler != null) {
                ((MainActivity) c.get()).diskAnimationHandler.removeCallbacksAndMessages(null);
                ((MainActivity) c.get()).loadingAnimationHandler.removeCallbacksAndMessages(null);
            }
        }
        try {
            // Newest first, the reverse of launch order.
            for (int i = activities.size() - 1; i >= 0; i--)
                activities.get(i).close();
            for (ServiceController<?> s : services)
                s.destroy();
        } finally {
            // Cleared even when a close throws, so the next test never sees these controllers.
            activities.clear();
            services.clear();
            started.clear();
        }
        // Lets the work that the destroy calls posted run before the globals are reset.
        run(100);
        // a new process starts without the player's and the config's state
        MyClasses.Globals.currentSong = null;
        MyClasses.Globals.playerState = null;
        Config.Config_2.promoteApp = null;
    }
}
