/*
 * Handles Firebase push messaging. Tokens, whether fetched on demand or delivered by the library,
 * are stored and registered with sync. Incoming data messages become stored notifications, a
 * controller call for the current page, or direct script calls. The appSource field, set by
 * branding, tags every stored notification.
 */
package com.rennevan;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.account.AppController;
import app.form.HistoryEntry;
import app.sync.SyncManager;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import auth.AccountStore;
import notifications.NotificationHandler;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Service for Firebase cloud messaging.
 */
public class FcmListenerService extends FirebaseMessagingService {

	public static String appSource = "fieldly";

	/**
	 * Fetches the current FCM token and registers it.
	 */
	public static void fetchFcmToken() {

        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onComplete(Task task) {

				    // A failed fetch registers nothing.
				    if (!task.isSuccessful()) {
                        task.getException();
                        return;
                    }

                    String token = (String) task.getResult();

					// Empty or missing tokens are never stored.
					if (token != null && !token.isEmpty()) {
                        AccountStore.setNotifToken(token);
                        SyncManager.initGcmId();
                    }
				}
			});
	}

	@Override
	public void onNewToken(String token) {

        if (token != null && !token.isEmpty()) {
            AccountStore.setNotifToken(token);
            SyncManager.initGcmId();
        }
    }

    /**
     * A message with a title is shown as a notification, or refreshes the current page.
     * A message with only an onclick function calls that function.
     */
	@Override
	public void onMessageReceived(RemoteMessage message) {

		Map<String, String> map = message.getData();
		String func = map.get("onclick");
		String databaseId = map.get("databaseid");
		String title = map.get("title");
		String subject = map.get("body");

        String timeStr = map.get("date");

		// A title makes the message a notification; without one, the message is run as a script
		// call if it names a function.
		if (title != null && !title.isEmpty()) {

		    // When the message's function matches the current page, no notification is stored and
		    // the controller's runWhenReady is called instead.
		    if (AppController.getInstance().isSameAsCurrent(func)) {
                AppController.getInstance().runWhenReady(true, null);

            } else {
                // Message fields map onto the entry as follows: title to subtitle, body to url,
                // function to note, database id to kind, and a generated id to title.
                HistoryEntry newNotification = new HistoryEntry();
                newNotification.subtitle = title;
                newNotification.url = subject;
                newNotification.note = func;
                newNotification.kind = databaseId;
                newNotification.title = DeviceUtils.generateId();
                newNotification.category = appSource;
                newNotification.timestamp = NumberUtils.parseLong(timeStr);

                NotificationHandler storage = new NotificationHandler(this);
                storage.process(newNotification);
            }

        } else if (func != null && !func.isEmpty()) {

            // Takes the same short wake lock as alarm calls so the script call can start while the
            // device is idle.
            AlarmReceiver.acquireWakeLock();

			AppController.getInstance().callScriptFunction(func, true);
        }

        String type = map.get("type");

        // If the server requests an alarm sound
        if ("alarm".equals(type)) {
            // The alarm sound plays for any message of this type, whichever branch ran above.
            DeviceUtils.playSound("alarm");
        }
	}

}
