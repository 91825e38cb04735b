// Stand-in for the push service's OSNotificationAction (its SDK is not served): how the
// notification was opened and the id of the pressed button, or null.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;

    OSNotificationAction(ActionType type, String actionId) {
        this.type = type;
        actionID = actionId;
    }
}
