/*
 * Receives a broadcast and builds a text from its action and the intent's URI in intent-scheme
 * form, keeping it only in local variables.
 */
package music.famouseApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String val = "";
        val += "Action: " + intent.getAction() + "\n";
        val += "URI: " + intent.toUri(Intent.URI_INTENT_SCHEME).toString() + "\n";

        String log = val;


    }
}
