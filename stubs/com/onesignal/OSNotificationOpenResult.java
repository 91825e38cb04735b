// Stand-in for the push service's OSNotificationOpenResult (its SDK is not served): an opened
// notification and what the user did with it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;

    OSNotificationOpenResult(JSONObject payload) {
        notification = new OSNotification(new OSNotificationPayload(payload.optJSONObject("additionalData")));
        String actionId = payload.optString("actionId", null);
        action = new OSNotificationAction(actionId == null ? OSNotificationAction.ActionType.Opened
                : OSNotificationAction.ActionType.ActionTaken, actionId);
    }
}
