// Stand-in for the push service's OSNotification (its SDK is not served): its payload (d).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload d;

    OSNotification(OSNotificationPayload payload) {
        d = payload;
    }
}
