// Stand-in for the push service's OSNotificationAction (its SDK is not served): how the
// notification was opened (a) and the id of the pressed button (b), or null.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType a;
    public String b;

    OSNotificationAction(ActionType type, String actionId) {
        a = type;
        b = actionId;
    }
}
