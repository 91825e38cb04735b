// Stand-in for the push service's OSNotificationPayload (its SDK is not served): the sender's
// additional data, or null.
package com.onesignal;

import org.json.JSONObject;

/**
 * Only additionalData is kept; the SDK's payload also carries title, body and notificationID.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;

    OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
