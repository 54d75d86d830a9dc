// Stand-in for Google Analytics (an analytics service is not rebuilt here): builds the hits the app
// sends and records nothing. See README.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
