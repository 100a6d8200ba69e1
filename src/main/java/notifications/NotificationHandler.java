/*
 * Turns one HistoryEntry into a system notification. It makes sure the channel exists, derives an
 * int id from the title, and wraps a launch intent in a PendingIntent keyed by that id. The
 * subtitle becomes the title line, and url becomes the body text, expanded by BigTextStyle.
 */
package notifications;

import app.form.HistoryEntry;
import app.resources.ResourceHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.rennevan.BaseActivity;

/**
 * Posts a message as a notification on the brand's channel. A tap opens the app and calls the
 * message's onclick function (note) for its database id (kind). The entry's title is its id:
 * a second message with the same id replaces the first.
 */
public class NotificationHandler {

	public static String brandKey = "fieldly";

	private Context context;

	public NotificationHandler(Context context) {
		this.context = context;
	}

	public void process(HistoryEntry entry) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// brandKey is both the channel id and its visible name. Creating a channel that already
		// exists does not reset the user's settings for it.
		manager.createNotificationChannel(new NotificationChannel(brandKey, brandKey, NotificationManager.IMPORTANCE_HIGH));

		// String.valueOf turns a null title into "null", so all untitled entries share one id.
		int id = String.valueOf(entry.title).hashCode();

		Intent intent = BaseActivity.createLaunchIntent(context, entry.note, entry.kind);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The same id is the request code, so entries with different titles get separate
		// PendingIntents. UPDATE_CURRENT lets a repeated title swap in the new extras, and
		// IMMUTABLE is required from Android 12 on.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, brandKey)
				.setSmallIcon(ResourceHelper.serviceNotificationIcon)
				.setContentTitle(entry.subtitle)
				.setContentText(entry.url)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(entry.url))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		// Server messages carry their date; those from the scripts are stamped now.
		if (entry.timestamp > 0)
			builder.setWhen(entry.timestamp);

		manager.notify(id, builder.build());
	}
}
