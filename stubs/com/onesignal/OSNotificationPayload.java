// Stand-in for the push service's OSNotificationPayload (its SDK is not served): the sender's
// additional data (d), or null.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject d;

    OSNotificationPayload(JSONObject additionalData) {
        d = additionalData;
    }
}
