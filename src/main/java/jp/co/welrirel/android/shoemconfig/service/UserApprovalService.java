/*
 * Runs a foreground service that keeps bringing UserApprovalActivity to the front until the
 * matching approval is marked skipped or the service is destroyed. Each start command copies the
 * intent extras into fields, replaces the one-second Timer and enters the foreground. Each tick
 * reads a skip flag from RestrictionSetting and, if it is not set, relaunches the activity with
 * the received intent. On API 31 and above the on-top test is
 * PhoneLogApplication.isUserApprovalActivityOnTop(); below that, the top running task is
 * inspected.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.emm.phonelog.PhoneLogApplication;
import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class UserApprovalService extends Service {

	private Context mContext;
	/**
	 * Chooses which skip flag the timer task reads. DONT_DISPLAY_APPROVAL counts as already
	 * skipped.
	 */
	private int mApproveDisplayKind;
	private String mLocationAppActivate;
	private String mSXGPAppActivate;
	private String mPhoneBookProviderActivate;
	private String mPhoneLogActivate;
	private String mPhoneLogUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		handlerThread = new HandlerThread("UserApprovalService", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
	}

	private Timer timer;
	private HandlerThread handlerThread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command overwrites these fields, so the running task reads the newest display
		// kind on its next tick.
		mLocationAppActivate = intent.getStringExtra("LocationActivate");
		mSXGPAppActivate = intent.getStringExtra("sXGPKittingActivate");
		mPhoneBookProviderActivate = intent.getStringExtra("phoneBookProviderActivate");
		mPhoneLogActivate = intent.getStringExtra("PhoneLogActivate");
		mPhoneLogUrl = intent.getStringExtra("PhoneLogUrl");
		mApproveDisplayKind = intent.getIntExtra("approval_display_kind", ConstantHolder.DONT_DISPLAY_APPROVAL);
		RestrictionSetting restrictionSetting = new RestrictionSetting(mContext);
		// The task captures this RestrictionSetting and reads it on every tick, so a skip set
		// later stops launches on the following tick.
		setupApprovalDisplay(mContext, restrictionSetting, intent);

		startForeground();

		return START_REDELIVER_INTENT;
	}

	private void startForeground() {
		Context appContext = getApplicationContext();
		String channelId = appContext.getString(R.string.phonelog_notification_foregroundservice_channel_id);
		String channelName = mContext.getString(R.string.original_app_installing_notice_title);

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

		final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(false);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
			startForeground(ConstantHolder.NOTIF_ID_SERVICE_RUNNING, (new Notification.Builder(mContext, channelId)
					.setContentTitle(channelName).setContentText(mContext.getString(R.string.app_name) + mContext.getString(R.string.app_runnning))
					.setSmallIcon(R.drawable.ic_monoclo)).build());
		}
	}

	private void setupApprovalDisplay(Context context, RestrictionSetting restrictionSetting, Intent intent) {

		// The task fires every second from time 0 until onDestroy. The launch is limited by the
		// on-top checks, not by the timer. A timer from an earlier start command is cancelled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A kind that matches no case keeps false and launches on every tick.
				boolean isAppWaitingDialogApprovalSkipped = mApproveDisplayKind == ConstantHolder.DONT_DISPLAY_APPROVAL;

				if (!isAppWaitingDialogApprovalSkipped) {
					// 1: 個人情報, 2: 位置情報, 3: 通話ログ
					switch (mApproveDisplayKind) {
						case ConstantHolder.DISPLAY_PERSONAL_APPROVAL:
							isAppWaitingDialogApprovalSkipped = restrictionSetting.getPersonalInfoApprovalSkip();
							break;

						case ConstantHolder.DISPLAY_LOCATION_APPROVAL:
							isAppWaitingDialogApprovalSkipped = restrictionSetting.getLocationInfoApprovalSkip();
							break;

						case ConstantHolder.DISPLAY_PHONELOG_APPROVAL:
							isAppWaitingDialogApprovalSkipped = restrictionSetting.getPhonelogInfoApprovalSkip();
							break;
					}
				}
				if (!isAppWaitingDialogApprovalSkipped) {
					String appName = context.getPackageName();
					// The Intent from onStartCommand is retargeted and reused, so its extras reach
					// the activity. NEW_TASK is needed because the start comes from a non-activity
					// context.
					intent.setClassName(appName, "jp.co.welrirel.android.shoemconfig.UserApprovalActivity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// A tick while the activity is on top starts nothing.
						if (!PhoneLogApplication.isUserApprovalActivityOnTop()) {
							DBGLog.i(context, "not on top. call AppWaitingActivity. ");
							context.startActivity(intent);
						} else {
							DBGLog.i(context, "on Top. no call AppWaitingActivity. ");
						}
					} else {
						activateApproveActivity(context, intent);
					}
					// Logged on every non-skipped tick, even when the on-top test prevented a
					// start.
					DBGLog.i(context, "UserApprovalService# activateApproveActivity");

				} else {
					DBGLog.i(context, "UserApprovalService# no activateApproveActivity");
				}

			}
		};
		timer.schedule(task, 0, 1000);

	}

	/**
	 * getRunningTasks(1) yields at most the top task, and the match is a substring test on the
	 * ComponentName string. This path adds CLEAR_TOP, which the API 31 path does not.
	 */
	private void activateApproveActivity(Context context, Intent intent) {
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskList = manager.getRunningTasks(1);
		// An empty task list starts nothing.
		if (runningTaskList.size() > 0) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskList.get(0);

			ComponentName topActivity = runningTaskInfo.topActivity;
			String appName = context.getPackageName();
			if (!topActivity.toString().contains("jp.co.welrirel.android.shoemconfig.UserApprovalActivity")) {
				intent.setClassName(appName, "jp.co.welrirel.android.shoemconfig.UserApprovalActivity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks; a tick already running may still finish.
		if (timer != null) {
			timer.cancel();
		}
		handlerThread.quitSafely();
	}
}
