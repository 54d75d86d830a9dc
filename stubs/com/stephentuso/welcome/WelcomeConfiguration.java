// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WelcomeConfiguration {
    final List<WelcomePage> pages;
    final int defaultBackgroundColorResId;
    final boolean swipeToDismiss;

    WelcomeConfiguration(Builder builder) {
        pages = builder.pages;
        defaultBackgroundColorResId = builder.defaultBackgroundColorResId;
        swipeToDismiss = builder.swipeToDismiss;
    }

    public static class Builder {
        final List<WelcomePage> pages = new ArrayList<>();
        int defaultBackgroundColorResId = 0;
        boolean swipeToDismiss = false;

        /**
         * The context is ignored; the real builder reads its default colour from it.
         */
        public Builder(Context context) {
        }

        public Builder defaultBackgroundColor(int colorResId) {
            defaultBackgroundColorResId = colorResId;
            return this;
        }

        public Builder page(WelcomePage page) {
            pages.add(page);
            return this;
        }

        public Builder swipeToDismiss(boolean swipeToDismiss) {
            this.swipeToDismiss = swipeToDismiss;
            return this;
        }

        public WelcomeConfiguration build() {
            return new WelcomeConfiguration(this);
        }
    }
}
