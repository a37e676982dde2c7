/*
 * Builds and posts notifications on one channel that createNotificationChannel registers with the
 * system. The restriction-service method returns an unbuilt builder so the caller can add to it
 * before building, while the two SIM methods share a private helper that builds and posts at once.
 * The channel should exist before anything is posted to it, because on Android 8 and later a
 * notification aimed at an unregistered channel is not shown.
 */
package jp.co.welrirel.android.shoemconfig.extra.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import jp.co.welrirel.android.shoemconfig.R;

public class NotificationCenter {

    /**
     * Channel ID shared by the channel and by every builder below, so changing it here keeps them
     * in step.
     */
    private static final String NOTIFICATION_CHANNEL_EXTRA_FOREGROUND_SERVICE = "oemconfig.extra.foregroundService";

    public static final int ID_RESTRICTION_MANAGER_SERVICE = 100;

    /**
     * Each SIM notice has its own ID, so SIM1 and SIM2 notices can show side by side, and posting
     * the same one again replaces the earlier notice.
     */
    public static final int ID_SIM1_ENABLED = 101;

    public static final int ID_SIM2_ENABLED = 102;

    public static void createNotificationChannel(final Context context) {
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_EXTRA_FOREGROUND_SERVICE,
                context.getApplicationContext().getString(R.string.notification_channel_title_foregroundservice),
                NotificationManager.IMPORTANCE_DEFAULT);

        channel.setShowBadge(false);

        context.getApplicationContext()
                .getSystemService(NotificationManager.class)
                .createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder getNotificationForRestrictionManagerService(final Context context) {
        // Only alerts once, so later updates posted from this builder under the same ID do not
        // sound or vibrate again.
        return new NotificationCompat.Builder(
                context.getApplicationContext(),
                NOTIFICATION_CHANNEL_EXTRA_FOREGROUND_SERVICE)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_band_24dp)
                .setContentTitle(context.getString(R.string.app_name_nw_setting))
                .setContentText(context.getString(R.string.information_support));
    }

    public static void notifySim1Enabled(final Context context) {
        notifySimEnabledNotification(context, R.string.notification_title_sim1_enabled, ID_SIM1_ENABLED);
    }

    public static void notifySim2Enabled(final Context context) {
        notifySimEnabledNotification(context, R.string.notification_title_sim2_enabled, ID_SIM2_ENABLED);
    }

    private static void notifySimEnabledNotification(final Context context, final int notificationTitleRes,
                                                     final int notificationId) {
        try {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context.getApplicationContext(),
                    NOTIFICATION_CHANNEL_EXTRA_FOREGROUND_SERVICE)
                    .setSmallIcon(R.drawable.ic_band_24dp)
                    .setContentTitle(context.getString(notificationTitleRes))
                    .setContentText(context.getString(R.string.notification_description_sim_enabled))
                    .setAutoCancel(true);

            NotificationManagerCompat
                    .from(context.getApplicationContext())
                    .notify(notificationId, builder.build());
        } catch (Exception e) {
            // A failure is only logged, and DbgLog.e writes "unspecified" when the message is
            // null.
            DbgLog.e(e.getMessage());
        }
    }
}
