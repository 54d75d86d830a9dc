/*
 * Opens social media pages, preferring the installed native app and falling back to a web URL when
 * the app's package is missing.
 */
package MyUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {

    public static void OpenFacebookPage(Context context) {
        try {
            // Used only as a presence check, because getPackageInfo throws NameNotFoundException
            // when the package is not installed.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(n);
        } catch (Exception e) {
            Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/000000000000000/"));
            n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(n);
        }
    }

    public static void openInstagramProfile(Context context, String instaName) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            if (info != null) {
                intent.setData(Uri.parse("http://instagram.com/_u/" + instaName));
                // Restricting the intent to the app's package keeps the chooser from offering
                // other handlers.
                intent.setPackage("com.instagram.android");
                context.startActivity(intent);
            }


        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse("https://www.instagram.com/" + instaName));
            context.startActivity(intent);
        }
    }

    public static void openIntentWithData(Context context, String packageName, String uri, String webUrl) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                intent.setData(Uri.parse(uri));
                intent.setPackage(packageName);
                context.startActivity(intent);
            }


        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws before setPackage runs, so the reused intent has no package
            // and any handler of webUrl can open it.
            intent.setData(Uri.parse(webUrl));
            context.startActivity(intent);
        }
    }
}
