// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): no ad ever loads; every
// load is answered with onAdFailedToLoad on the main thread. See README.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
