/*
 * Caches the screen width in pixels; width stays 0 until Init runs with a Context.
 */
package MyUtils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Uscreen {

    public static int width = 0;

    public static void Init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
    }
}
