// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

public class BasicPage extends WelcomePage {
    public BasicPage(int drawableResId, String title, String description) {
        super(drawableResId, title, description);
    }
}
