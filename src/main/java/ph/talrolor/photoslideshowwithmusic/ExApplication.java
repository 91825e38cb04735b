/*
 * Runs once when the process starts. It sets up OneSignal push messaging: OneSignal's own logging
 * goes to logcat at DEBUG and to on-screen alerts at WARN, and a handler is registered for opened
 * notifications. The device is unsubscribed when the user turns notifications off.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Application;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class ExApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN);

        // OneSignal Initialization
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    /**
     * Only logs. It reads the optional customkey value from the payload's additional data and,
     * when an action button was tapped, that button's id.
     */
    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            if (data != null) {
                // The null fallback means a missing key leaves customKey null, so nothing is
                // logged.
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("Noti", "customkey set with value: " + customKey);
            }

            // ActionTaken marks a tap on one of the notification's action buttons, as opposed to a
            // tap on the notification itself.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("Noti", "Button pressed with id: " + result.action.actionID);
        }
    }
}
