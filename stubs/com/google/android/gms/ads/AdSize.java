// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): no ad ever loads; every
// load is answered with onAdFailedToLoad on the main thread. See README.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
