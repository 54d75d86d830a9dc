// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

/**
 * One page of the tour: a picture, a title, a description and a background colour (resource ids).
 */
public abstract class WelcomePage {
    int drawableResId;
    String title;
    String description;
    int backgroundColorResId = 0;

    WelcomePage(int drawableResId, String title, String description) {
        this.drawableResId = drawableResId;
        this.title = title;
        this.description = description;
    }

    public WelcomePage background(int colorResId) {
        backgroundColorResId = colorResId;
        return this;
    }
}
