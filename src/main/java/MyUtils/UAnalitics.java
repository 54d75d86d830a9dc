/*
 * Sends a fire-and-forget analytics GET request tagged with the app's package name, an action and
 * an identifier.
 */
package MyUtils;

import android.content.Context;

import com.koushikdutta.ion.Ion;

public class UAnalitics {

    public static void post(String act, String nameofFile, Context context) {

        // enviar los datos
        Ion.with(context)
                .load("http://analytics.example/UAnalytics/RegisterAction.php")
                // aqui se agregan los datos
                .addQuery("p", context.getPackageName())
                .addQuery("a", act)
                .addQuery("UID", nameofFile)
                .asString();

    }

}
