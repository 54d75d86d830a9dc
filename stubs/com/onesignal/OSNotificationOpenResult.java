// Stand-in for the OneSignal push SDK (a push service is not rebuilt here): keeps the app's
// notification-opened handler and sends nothing. See README.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
