// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

public class TitlePage extends WelcomePage {
    public TitlePage(int drawableResId, String title) {
        super(drawableResId, title, "");
    }
}
