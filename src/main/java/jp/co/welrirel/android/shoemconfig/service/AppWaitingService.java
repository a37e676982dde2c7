/*
 * Foreground service that polls once a second and opens AppWaitingActivity once its conditions
 * hold. onStartCommand reads activation strings from the start intent, or from app restrictions
 * when the intent is null. It turns each string into a need flag by comparing it with a fixed
 * identifier, then starts a Timer that calls callAppWaitingActivity. Each tick requires that the
 * original app is not activated, the device is provisioned, shoemconfig2 is installed, and every
 * needed location or phonebook app is installed. Launching does not stop the timer; only a new
 * start command or onDestroy cancels it.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.emm.phonelog.PhoneLogApplication;
import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class AppWaitingService extends Service {
    private Timer timer;
    private HandlerThread handlerThread;
    private Context mContext;
    /**
     * These installed flags are refreshed on every tick by package checks.
     */
    private boolean AQUOSConfig2Installed = false;
    private boolean SXGPInstalled = false;
    private boolean LocationInstalled = false;
    private boolean phonebookInstalled = false;
    /**
     * Need flags are assigned only when their string is non-null, so a null extra leaves the
     * previous value in place (false initially).
     */
    private boolean SXGPNeed;
    private boolean locationNeed;
    private boolean phonebookProviderNeed;
    private String sXGPAppActivate;
    private String locationAppActivate;
    private String phoneBookProviderActivate;
    /**
     * phoneLogNeed and SXGPNeed are forwarded to the activity as extras but never gate the launch.
     */
    private boolean phoneLogNeed = false;
    private String phoneLogActivate;
    private String phoneLogUrl;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        handlerThread = new HandlerThread("AppWaitingService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setupAppWaitingActivity(getApplicationContext(), intent);
        startForeground();
        // If the process is killed, START_REDELIVER_INTENT makes the system restart the service
        // with the last intent, so the intent-based branch of setupAppWaitingActivity runs again.
        return START_REDELIVER_INTENT;
    }

    private void startForeground() {
        String channelId = getApplicationContext().getString(R.string.phonelog_notification_foregroundservice_channel_id);
        String channelName = mContext.getString(R.string.original_app_installing_notice_title);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from the phonelog string resource, and the channel name is reused
        // as the notification title.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        // If the NotificationManager is null, no channel is created and the service never enters
        // the foreground.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(mContext, channelId)
                    .setContentTitle(channelName)
                    .setContentText(mContext.getString(R.string.original_app_installing_notice_desc))
                    .setSmallIcon(R.drawable.ic_monoclo)
                    .build();
            startForeground(ConstantHolder.NOTIF_ID_SERVICE_RUNNING, notification);
        }
    }

    private void setupAppWaitingActivity(Context context, Intent intent) {
        final RestrictionSetting restrictionSetting = new RestrictionSetting(context);
        final RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        final Bundle restrictions = manager.getApplicationRestrictions();
        // When a start intent is present, its extras are used even when absent, giving null.
        // Restriction values, defaulting to "", apply only for a null intent.
        locationAppActivate = (intent != null) ? intent.getStringExtra("LocationActivate") : restrictions.getString("LocationActivate", "");
        sXGPAppActivate = (intent != null) ? intent.getStringExtra("sXGPKittingActivate") : restrictions.getString("sXGPKittingActivate", "");
        phoneBookProviderActivate = (intent != null) ? intent.getStringExtra("phoneBookProviderActivate") : restrictions.getString("phoneBookProviderActivate", "");
        phoneLogActivate = (intent != null) ? intent.getStringExtra("PhoneLogActivate") : restrictions.getString("PhoneLogActivate", "");
        phoneLogUrl = (intent != null) ? intent.getStringExtra("PhoneLogUrl") : restrictions.getString("PhoneLogUrl", "");
        if (sXGPAppActivate != null) {
            // Example: an extra exactly equal to this identifier sets SXGPNeed true. Any other
            // string, including "", sets it false.
            SXGPNeed = sXGPAppActivate.equals("AF663427-2930-4B39-BC01-24F931BFF453");
        }
        if (locationAppActivate != null) {
            locationNeed = locationAppActivate.equals("3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F");
        }
        if (phoneBookProviderActivate != null) {
            phonebookProviderNeed = phoneBookProviderActivate.equals("02946F3E-4020-41D0-8BE9-5B27CC924934");
        }
        if (phoneLogActivate != null) {
            phoneLogNeed = phoneLogActivate.equals("7D560DA2-F44B-49B5-A3E8-94BF08C013A6");
        }
        // Non-daemon timer: the first run is immediate, then it repeats every 1000 ms. A timer
        // from an earlier start command is cancelled so that only one keeps running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(false);
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task captures this call's context, intent and RestrictionSetting, so every
                // tick uses the same inputs until the next start command.
                callAppWaitingActivity(context, intent, restrictionSetting);
            }
        };
        DBGLog.i(context, "AppWaitingService# callAppWaitingActivity");
        timer.schedule(timerTask, 0, 1000);
    }

    private void callAppWaitingActivity(Context context, Intent intent, RestrictionSetting restrictionSetting) {
        String provisioned = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED);
        DBGLog.i(context, "AppWaitingService# provisioned : " + provisioned);
        // Installation is re-checked on each tick, so an app installed while waiting is picked up
        // one second later at most.
        AQUOSConfig2Installed = UtilFunctions.isApplicationExist(context, "jp.co.welrirel.android.shoemconfig2", false);
        LocationInstalled = UtilFunctions.isApplicationExist(context, "jp.co.welrirel.android.emm.locationaware", false);
        phonebookInstalled = UtilFunctions.isApplicationExist(context, "jp.co.welrirel.android.emm.phonebookprovider", false);
        if (!restrictionSetting.getOriginalAppActivated()) {
            DBGLog.i(context, "Original App not Activated.");
            if (provisioned.equals("1")) {
                // A needed app blocks the launch only while it is missing. Example: locationNeed
                // true with LocationInstalled false blocks; with locationNeed false, the location
                // app's state is ignored.
                if (AQUOSConfig2Installed && !(!LocationInstalled && locationNeed) && !(!phonebookInstalled && phonebookProviderNeed)) {
                    DBGLog.i(context, "All App installed.");
                    Intent activityIntent = new Intent().setClassName(context, "jp.co.welrirel.android.shoemconfig.AppWaitingActivity");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("LocationNeed", locationNeed)
                            .putExtra("SXGPNeed", SXGPNeed)
                            .putExtra("PhoneBookNeed", phonebookProviderNeed)
                            .putExtra("PhoneLogNeed", phoneLogNeed)
                            .putExtra("PhoneLogUrl", phoneLogUrl);
                    // On API 31 and later, the application's own flag decides whether the approval
                    // activity is already showing. Older releases inspect the running task
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (!PhoneLogApplication.isUserApprovalActivityOnTop()) {
                            DBGLog.i(context, "not on top. call AppWaitingActivity. ");
                            context.startActivity(activityIntent);
                        } else {
                            DBGLog.i(context, "on Top. no call AppWaitingActivity. ");
                        }
                    } else {
                        activateApproveActivity(context, activityIntent);
                    }
                } else {
                    DBGLog.i(context, "All App Not Installed. No call AppWaitingActivity. ");// 要インストールアプリがあるのにまだインストールされていない
                }
            } else {
                DBGLog.i(context, "Not finish Provisioned. No call AppWaitingActivity. ");
            }
        } else {
            DBGLog.i(context, "Original App Already Activated. No call AppWaitingActivity. ");
        }
    }

    private void activateApproveActivity(final Context context, final Intent intent) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task. An empty list skips the launch for this
        // tick.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            // The check matches the class name inside the top activity's ComponentName string,
            // which prevents relaunching on every tick.
            if (!runningTaskInfo.topActivity.toString().contains("jp.co.welrirel.android.shoemconfig.AppWaitingActivity")) {
                DBGLog.i(context, "not on top. call AppWaitingActivity. ");
                // setFlags replaces the NEW_TASK flag set earlier with CLEAR_TOP plus NEW_TASK.
                // The extras already added stay on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                DBGLog.i(context, "on top. no call AppWaitingActivity. ");
            }

        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // quitSafely lets messages already due on the thread finish before it stops.
        handlerThread.quitSafely();
    }
}
