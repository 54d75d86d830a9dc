// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the welcome activity the first time the app runs; prefs remember that it was shown.
 */
public class WelcomeHelper {
    static final String PREFS = "welcome_screen";
    final Activity activity;
    final Class<? extends WelcomeActivity> activityClass;

    public WelcomeHelper(Activity activity, Class<? extends WelcomeActivity> activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }

    public boolean show(Bundle savedInstanceState) {
        String key = activityClass.getName() + ".shown";
        if (savedInstanceState != null || activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false)) {
            return false;
        }
        // Stored at start here; the real library stores it once the tour completes.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
        activity.startActivity(new Intent(activity, activityClass));
        return true;
    }
}
