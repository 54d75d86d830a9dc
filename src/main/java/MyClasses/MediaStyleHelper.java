/*
 * Copies the session controller's current metadata description into a new
 * NotificationCompat.Builder. The title, subtitle and description become text, the icon bitmap
 * becomes the large icon, the session activity becomes the tap intent and a stop media-button
 * intent becomes the delete intent. No small icon, actions or style are set here, and Android
 * needs a small icon before the notification can be posted.
 */
package MyClasses;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * A notification builder filled from the media session's metadata; null while it has none.
 */
public class MediaStyleHelper {

    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        if (mediaMetadata == null)
            return null;
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        // Channel id "1": from Android 8 on, the notification shows only if a channel with that id
        // exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }
}
