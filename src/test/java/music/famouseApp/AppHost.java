package music.famouseApp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (what Android does for the app on a phone): creates the services the app binds,
 * starts the activities the app asks for, and lets the main thread run.
 */
public class AppHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the app's bound services, so that bindService hands their binders to the app. */
    public static void provideServices() {
        provideService(MusicService.class);
        provideService(dnService.class);
    }

    static <T extends Service> T provideService(Class<T> cls) {
        Intent intent = new Intent(app(), cls);
        T service = Robolectric.buildService(cls, intent).create().get();
        ShadowApplication shadowApp = shadowOf(app());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls), service.onBind(intent));
        return service;
    }

    /** Runs the main thread's due work, then advances its clock by ms, letting background threads finish in between. */
    public static void run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started of that class, started by the host; null when none was started within ms. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls, long ms) {
        for (long t = 0; t <= ms; t += 100) {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    ActivityController<T> c = Robolectric.buildActivity(cls, next);
                    return c.setup().get();
                }
            }
            run(100);
        }
        return null;
    }

    /** The app from its start: the launcher activity, followed until MainActivity is on screen. */
    public static MainActivity start() {
        provideServices();
        Robolectric.buildActivity(SplachScreenActivity.class).setup();
        MainActivity main = follow(MainActivity.class, 10000);
        run(500);
        return main;
    }
}
