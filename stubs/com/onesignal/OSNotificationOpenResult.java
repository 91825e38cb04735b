// Stand-in for the push service's OSNotificationOpenResult (its SDK is not served): an opened
// notification (a) and what the user did with it (b).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public OSNotification a;
    public OSNotificationAction b;

    OSNotificationOpenResult(JSONObject payload) {
        a = new OSNotification(new OSNotificationPayload(payload.optJSONObject("additionalData")));
        String actionId = payload.optString("actionId", null);
        b = new OSNotificationAction(actionId == null ? OSNotificationAction.ActionType.Opened
                : OSNotificationAction.ActionType.ActionTaken, actionId);
    }
}
