// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): no ad ever loads; every
// load is answered with onAdFailedToLoad on the main thread. See README.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
