/*
 * Sets up app-wide services when the process starts: OneSignal push handling with this class as
 * the tap handler, and one shared Google Analytics instance from which a single tracker is lazily
 * built for all activities. When a notification is tapped, its additional data decides whether the
 * splash activity opens with search or custom-intent extras, whether a web page opens in a
 * browser, or both.
 */
package music.famouseApp;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyApp extends Application implements OneSignal.NotificationOpenedHandler
{
    /**
     * These are static, so every caller shares one analytics instance and one tracker. sAnalytics
     * is set in onCreate and must exist before getDefaultTracker is first called.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Notifications that arrive while the app is in the foreground still show as system
        // notifications, and taps go to notificationOpened below.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(this)
                .init();

        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker()
    {
        // The tracker is built on the first call only, and the method is synchronized so two
        // threads can't each create one.
        if (sTracker == null)
        {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }


    @Override
    public void notificationOpened(OSNotificationOpenResult result)
    {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if (data != null)
        {
            String search = data.optString("search", null);
            String lanchUrl = data.optString("lanchUrl", null);
            String customIntent = data.optString("customIntent", null);
            Intent intent = new Intent(getApplicationContext(), SplachScreenActivity.class);
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity; REORDER_TO_FRONT brings an existing splash instance forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (search != null)
            {
                intent.putExtra("search", search);
                // When a custom intent is also present, the launch below already carries the
                // search extra, so the splash screen starts once, not twice.
                if (customIntent == null)
                    getApplicationContext().startActivity(intent);
            }
            if (customIntent != null)
            {
                String packageName = data.optString("package", null);
                String urlData = data.optString("urlData", null);
                String weburl = data.optString("webUrl", null);
                intent.putExtra("customIntent", customIntent);
                intent.putExtra("package", packageName);
                intent.putExtra("urlData", urlData);
                intent.putExtra("webUrl", weburl);

                getApplicationContext().startActivity(intent);
            }
            if (lanchUrl != null)
            {
                if (!lanchUrl.startsWith("http://") && !lanchUrl.startsWith("https://"))
                    lanchUrl = "http://" + lanchUrl;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lanchUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        }
    }


}
