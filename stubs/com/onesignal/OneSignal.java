// Stand-in for the push service's OneSignal (its SDK needs Google Play services, which are not
// served). It keeps the handler that the app registers; with no push server nothing arrives, so a
// tapped notification is delivered through handleNotificationOpened.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static NotificationOpenedHandler notificationOpenedHandler;

    /**
     * Both levels are ignored here, whereas the SDK sets its logcat and on-screen alert levels
     * from them.
     */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    /** Starts setting up push for the app. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * A tapped notification: payload holds "additionalData" (the sender's key-value data) and,
     * when a button of the notification was pressed, that button's "actionId".
     */
    public static void handleNotificationOpened(JSONObject payload) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenResult(payload));
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Whether to unsubscribe while the user has notifications turned off. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** Ends the set-up: from now on opened notifications reach the handler. */
        public void init() {
            // Only stores the handler, whereas the SDK also registers the device with the push
            // server.
            notificationOpenedHandler = handler;
        }
    }
}
