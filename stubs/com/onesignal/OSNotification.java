// Stand-in for the push service's OSNotification (its SDK is not served): its payload.
package com.onesignal;

/**
 * Only payload is kept; the SDK's class has further fields such as isAppInFocus.
 */
public class OSNotification {
    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
