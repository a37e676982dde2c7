/*
 * Runs a foreground service that keeps StateReceiver registered for battery and user-unlock
 * broadcasts while it is alive. Each start command sends a one-time installed notice guarded by a
 * shared-preference flag, re-registers the receiver and enters the foreground. It also arms the
 * location timer once, and sets polling when the isSHARP() check fails. onDestroy releases the
 * Timer, the receiver and the HandlerThread. updateChecker asks the Play Core AppUpdateManager
 * whether an update exists and posts or clears a notification to match.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.emm.phonelog.util.PreferenceUtil;
import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.StartLocationUtil;

/**
 * mContext is the application context set in onCreate; the timer tasks use it from the Timer
 * thread.
 */
public class StateService extends Service {

	private Context mContext;

	private Timer mTimer;

	private StateReceiver mStateReceiver;
	private HandlerThread mHandlerThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		DBGLog.d(mContext, "StateService#onCreate()");
		// The thread is started here and quit in onDestroy.
		mHandlerThread = new HandlerThread("StateService", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();

		mStateReceiver = new StateReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//fota連携用（常駐系アプリがインストールされたことをfotaへ一度だけsendBroadcastする）
		if(!PreferenceUtil.Companion.getSharedPreferencesBoolean(this, "fota", "isSendInstalled")) {
			PreferenceUtil.Companion.setSharedPreferencesBoolean(this, "fota", "isSendInstalled", true);

			Intent sendInstalledAppsIntent = new Intent("jp.co.welrirel.android.shoemconfig.INSTALLED");
			sendInstalledAppsIntent.setClassName("jp.co.welrirel.android.fotaemmcontrol", "jp.co.welrirel.android.fotaemmcontrol.GotaChangedReceiver");
			sendInstalledAppsIntent.putExtra("application_id", "jp.co.welrirel.android.shoemconfig2");

			sendBroadcast(sendInstalledAppsIntent, "jp.co.welrirel.android.fotaemmcontrol.permission.CONTROL_UPDATE");
			DBGLog.i(this, "intent send to : sendInstalledAppsIntent");
		}

		// Unregistering first stops repeated start commands from registering the same receiver
		// twice. On the first start the receiver is not yet registered, and the helper only logs
		// the resulting error.
		unregisterReceiverIfExists(mStateReceiver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_USER_UNLOCKED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent to
		// onReceive right away.
		registerReceiver(mStateReceiver, intentFilter);

		startForeground();

		// 位置情報更新サービスの定期起動
		startLocationService();

		if(!UtilFunctions.isSHARP()) {
			UtilFunctions.setPolling(mContext, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver", "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_CHANGED", new Intent(), 100, getClass().toString());
		}

		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Creates the channel and posts the ongoing notification under NOTIF_ID_SERVICE_RUNNING. If
	 * the NotificationManager is null, the service does not enter the foreground.
	 */
	private void startForeground() {
		Context appContext = getApplicationContext();
		String channelId = appContext.getString(R.string.phonelog_notification_foregroundservice_channel_id);
		String channelName = appContext.getString(R.string.app_name);

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);

		final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(false);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
			startForeground(ConstantHolder.NOTIF_ID_SERVICE_RUNNING, (new Notification.Builder(appContext, channelId)
					.setContentTitle(channelName).setContentText(appContext.getResources().getString(R.string.app_name) + "が起動しています")
					.setSmallIcon(R.drawable.ic_monoclo)).build());
		}
	}

	/**
	 * レシーバーを安全に登録解除する
	 */
	public void unregisterReceiverIfExists(BroadcastReceiver receiver) {
		// A null receiver does nothing; an IllegalArgumentException for a receiver that is not
		// registered is only logged.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// もし既に登録されていなかった場合、ここで例外処理
				DBGLog.d(mContext, e + "");
			}
		}
	}

	/**
	 * Runs one check at once, then schedules repeats on a non-daemon Timer: the first after a
	 * random delay under 240 minutes, then every 240 minutes.
	 */
	private void startUpdateCheck() {
		updateChecker();
		Timer timer = new Timer(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				updateChecker();
			}
		};
		int timeInMs = 240 * 60 * 1000; // every 240 minite
		// nextInt returns 0 to 14,399,999 ms; for example, 7,200,000 logs "start in 120 minite".
		int startTime = new Random().nextInt(timeInMs);
		DBGLog.i(mContext, "StateService#startUpdateCheck()" +
				" start in " + startTime / 60 / 1000 + " minite , every 240 minite.");
		timer.schedule(task, startTime, timeInMs);
	}

	private void startLocationService() {
		// The timer is created once per service instance, so repeated start commands do not stack
		// tasks; onDestroy clears it.
		if(mTimer != null) {
			return;
		}

		mTimer = new Timer(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// SIM情報取得のための更新通知を位置情報サービス起動より前に送信する
				Intent reportIntent = new Intent();
				// The broadcast names its target class explicitly and forces an update through the
				// ForceUpdate extra.
				reportIntent.setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
				reportIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT");
				reportIntent.putExtra("ForceUpdate", true);
				mContext.sendBroadcast(reportIntent);
				StartLocationUtil.startLocationService(mContext, 2);
				DBGLog.i(mContext, "startLocationService: finish");
			}
		};
		int timeInMs = 180 * 60 * 1000; // every 180 minite
		// The first run falls within 240 minutes even though the period is 180. For example, a
		// first run at 200 minutes repeats at 380, 560 and so on.
		int startTime = new Random().nextInt(240 * 60 * 1000);
		DBGLog.i(mContext, "StateService#startLocationService()" +
				" start in " + startTime / 60 / 1000 + " minite , every 180 minite.");
		mTimer.schedule(task, startTime, timeInMs);
	}

	private void updateChecker(){
		// The listeners below run asynchronously when the task completes.
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(mContext);

		// アプリの更新可否の情報を返す
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
			if (appUpdateInfo.updateAvailability()
					== UpdateAvailability.UPDATE_AVAILABLE) {
				DBGLog.i(mContext, "StateService#updateChecker: UPDATE_AVAILABLE");
				String title = mContext.getString(R.string.app_update_available_notice_title);
				String desc = mContext.getString(R.string.app_update_available_notice_desc);
				Intent googlePlayIntent =
						new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/apps"))
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// FLAG_ONE_SHOT lets the intent fire once, FLAG_UPDATE_CURRENT replaces an
				// existing one with the same request code, and FLAG_IMMUTABLE blocks later
				// changes.
				int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
				PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, googlePlayIntent, flag);

				// 通知を生成
				UtilFunctions.makeNotify(mContext, title, desc, true, ConstantHolder.NOTIF_ID_APP_UPDATED, pendingIntent);
			} else {
				// Any availability other than UPDATE_AVAILABLE clears the notification.
				DBGLog.i(mContext, "StateService#updateChecker: UPDATE_NOT_AVAILABLE");
				// 通知を解除
				UtilFunctions.makeNotify(mContext, "", "", false, ConstantHolder.NOTIF_ID_APP_UPDATED, null);
			}
		});
		appUpdateInfoTask.addOnFailureListener(e -> {
			DBGLog.e(mContext, e.toString());
		});
	}

	@Override
	public void onDestroy() {
		DBGLog.i(mContext, "StateService#onDestroy()");

		// Cancelling and clearing the timer stops further location ticks before the receiver is
		// unregistered.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		unregisterReceiverIfExists(mStateReceiver);
		mHandlerThread.quitSafely();
		super.onDestroy();
	}
}
