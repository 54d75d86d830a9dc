// Stand-in for Google Analytics (an analytics service is not rebuilt here): builds the hits the app
// sends, logs them and sends nothing. See README.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // nothing is sent: the hit only goes to the log
    public void send(Map<String, String> hit) {
        Log.d("Analytics", screenName + " " + hit);
    }
}
