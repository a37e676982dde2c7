/*
 * Handles system and app broadcasts, and its main job is battery reporting. Each battery broadcast
 * becomes a ten-step level grade, a charging-state label and a health label. These are compared
 * with the values last stored in RestrictionSetting, and a report is broadcast when any of them
 * differs. A change in charging status is not sent at once: a snapshot is held for one minute on a
 * main-thread Handler, then checked against a fresh battery intent, and sent only if it still
 * matches. Other actions restart StateService, re-arm polling after a package update, or show and
 * hide launcher icons, always after a package or signature check.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import jp.co.welrirel.android.emm.phonelog.service.PhoneLogForegroundService;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.StartLocationUtil;

/**
 * The unprefixed fields hold the values computed from the latest battery broadcast.
 * mPendingReportRunnable is non-null only while a delayed charging-state check is waiting, so each
 * receiver instance has at most one pending check.
 */
public class StateReceiver extends BroadcastReceiver {
	int batteryLevelGrade;
	String batteryState;
	String health;
	int realBatteryLevel;
	int charging;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mPendingReportRunnable;

	@Override
	public void onReceive(Context context, Intent intent) {
		final RestrictionSetting restrictionSetting =
				new RestrictionSetting(context);

		Bundle appRestrictions = ((RestrictionsManager) context.getSystemService(
				Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
		String action = intent.getAction();

		if (action == null) {
			return;
		}

		// When the isSHARP() check passes, work continues only if getSignatureMatched accepts the
		// package. Otherwise the running package name must equal the expected one. Any mismatch
		// returns before any action is handled.
		if (UtilFunctions.isSHARP()) {
			final PackageManager pm = context.getPackageManager();
			if (!UtilFunctions.getSignatureMatched(context, pm, true)) {
				return;
			}
		} else {
			if (!context.getPackageName().equals("jp.co.welrirel.android.shoemconfig")){
				return;
			}
		}

		// Battery broadcasts arrive often, so they are left out of the action log.
		if(!action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			DBGLog.i(context, "StateReceiver#onReceive() received action : " + action);
		}

		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// startLocationService is called with argument 1 on every battery broadcast, before
			// any change test.
			StartLocationUtil.startLocationService(context , 1);

			boolean gradeChange = false;
			boolean stateChange = false;

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Float math scales the level to a percentage, then truncates it. For example, level
			// 57 of scale 200 gives 28.5, stored as 28.
			realBatteryLevel = (int) (level * 100.0f / scale);

			int usbPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			health = getBatteryHealth(context);

			batteryState = getBatteryState(charging);

			// Example: 57 gives grade 5, 9 gives 0, 100 gives 10.
			batteryLevelGrade = realBatteryLevel / 10;
			// The raw EXTRA_STATUS code is compared with the stored code, not the label. A missing
			// extra reads as -1.
			if (restrictionSetting.getBatteryState() != charging) {
				stateChange = true;
			}

			// Any difference in grade, status or health label makes a report due; abs(...) > 0 is
			// plain inequality. For example, stored grade 6 with current grade 5 triggers a
			// report.
			if (Math.abs(restrictionSetting.getBatteryGrade() -
					batteryLevelGrade) > 0 || stateChange || (restrictionSetting.getBatteryHealth().equals(health) == false)) {
				gradeChange = true;
			}

			if(gradeChange == true) {
				if (stateChange == true) {
					// While a check is pending, further status changes are ignored rather than
					// rescheduled, so the first snapshot is the one verified.
					if (mPendingReportRunnable == null) {
						// The values are copied into finals because later broadcasts overwrite the
						// fields before the runnable runs.
						final int pendingBatteryLevelGrade = batteryLevelGrade;
						final int pendingCharging = charging;
						final String pendingHealth = health;
						final String pendingBatteryState = batteryState;
						mPendingReportRunnable = new Runnable() {
							@Override
							public void run() {
								// registerReceiver with a null receiver returns the current sticky
								// battery intent without registering anything.
								Intent nowIntent = context.registerReceiver(null,
										new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
								if (nowIntent == null) return;
								final int pluggedState = nowIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
								final String nowState = getBatteryState(pluggedState);
								// Uses the same percent-then-divide-by-ten rule as onReceive so
								// the grades compare directly; for example, 73 of 100 gives 7.
								final int nowGrade =
										(int) (100.0f * nowIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) /
												nowIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)) / 10;
								final String nowHealth = getBatteryHealth(context);

								// Sends only if the snapshot still holds after the delay, which
								// drops short status flickers. If anything differs, nothing is
								// sent and the stored values stay unchanged, so the next broadcast
								// sees the difference again.
								if (nowState.equals(pendingBatteryState)
										&& nowGrade == pendingBatteryLevelGrade
										&& nowHealth.equals(pendingHealth)) {
									sendBatteryReport(context, pendingBatteryLevelGrade
											, pendingBatteryState
											, pendingHealth
											, pendingCharging
											, restrictionSetting);
								}

								// Clearing the field lets the next status change schedule a new
								// check.
								if (mPendingReportRunnable != null) {
									mHandler.removeCallbacks(mPendingReportRunnable);
									mPendingReportRunnable = null;
								}
							}
						};
						mHandler.postDelayed(mPendingReportRunnable, 60 * 1000L);
						DBGLog.i(context,
								"StateReceiver#onReceive()" +
										" :pending ACTION_BATTERY_CHANGED: 残量" +
										(batteryLevelGrade * 10) + "%" +
										" 充電状態: " + batteryState +
										" 健康度:" + health);
					}
				} else {
					// A grade or health change without a status change is sent at once. Any
					// pending status check is cancelled because this report replaces the stored
					// baseline.
					sendBatteryReport(context, batteryLevelGrade, batteryState, health, charging, restrictionSetting);
					if (mPendingReportRunnable != null) {
						mHandler.removeCallbacks(mPendingReportRunnable);
						mPendingReportRunnable = null;
					}
				}
			}
		} else if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
			// 何もしない
		}
		else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			UtilFunctions.startService(context , "jp.co.welrirel.android.shoemconfig.service.StateService");
			// Polling is armed only when getOriginalAppActivated is true, with argument 1000 where
			// StateService passes 100.
			if(restrictionSetting.getOriginalAppActivated()) {
				UtilFunctions.setPolling(context, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver", "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_CHANGED", new Intent(), 1000, getClass().toString());
			}
		}
		else if(action.equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_START_SERVICE")) {
			UtilFunctions.startService(context , "jp.co.welrirel.android.shoemconfig.service.StateService");
		}
		else if(action.equals("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_DISPLAY_ICON")) {
			// Each icon extra is read separately and defaults to false, so one broadcast can show
			// none, one or both icons.
			if(intent.getBooleanExtra("icon_display_sxgp", false)) {
				UtilFunctions.displayIcon(context, context.getPackageName(), "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity");
			}
			if(intent.getBooleanExtra("icon_display_phonelog", false)) {
				UtilFunctions.displayIcon(context, context.getPackageName(), "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity");
			}
		}
		else if(action.equals("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_REMOVE_ICON")) {
			// Removing the phonelog icon also stops PhoneLogForegroundService.
			if(intent.getBooleanExtra("icon_remove_phonelog", false)) {
				UtilFunctions.removeIcon(context, context.getPackageName(), "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity");
				context.stopService(new Intent(context, PhoneLogForegroundService.class));
			}
		}
	}

	/**
	 * Broadcasts the report explicitly to RestrictionResultReceiver, then stores the grade, the
	 * raw status code and the health label in RestrictionSetting. These stored values become the
	 * baseline for the next comparison in onReceive.
	 */
	private void sendBatteryReport(Context context, int batteryLevelGrade, String batteryState
			, String health, int charging, RestrictionSetting restrictionSetting){
		Intent intent = (new Intent()).setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
		intent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_BATTERY_REPORT");
		// 送信前に段階を%へ変換
		int realBatteryLevelGrade = batteryLevelGrade * 10;
		intent.putExtra("BatteryLevelReport", realBatteryLevelGrade);
		intent.putExtra("BatteryStateReport", batteryState);
		intent.putExtra("BatteryHealthReport", health);
		context.sendBroadcast(intent);
		restrictionSetting.setBatteryGrade(batteryLevelGrade);
		restrictionSetting.setBatteryState(charging);
		restrictionSetting.setBatteryHealth(health);
		DBGLog.i(context,
				"StateReceiver#onReceive()" +
						" :send ACTION_BATTERY_CHANGED: 残量" +
						realBatteryLevelGrade + "%" +
						" 充電状態: " + batteryState +
						" 健康度:" + health);
	}

	/**
	 * 電池の健康状態取得処理(SHARP端末かつAPI28以上のみ、それ以外は空文字で返却)
	 *
	 * @return EXCELLENT: 良好, DETERIORATED: 劣化, FINE: その他
	 */
	private String getBatteryHealth(Context context){
		// Starts as "EXCELLENT", so if the file cannot be opened or read, the catch returns this
		// value rather than the empty string.
		String batteryHealth = "EXCELLENT";
		
		if (UtilFunctions.isSHARP() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				FileInputStream inputStream = new FileInputStream("/durable/shpwr/shbatt");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line;
				String fileStr = "";
				// Lines are joined without separators and the whole content is matched, so extra
				// lines or trailing text fall to "FINE".
				while ((line = bufferedReader.readLine()) != null) {
					fileStr = fileStr + line;
				}

				switch (fileStr) {
					case "0":
						// 0 : 良好
						batteryHealth = "EXCELLENT";
						break;
					case "1":
						// 1 : 劣化
						batteryHealth = "DETERIORATED";
						break;
					default: batteryHealth = "FINE";
						break;
				}
			} catch (Exception ex) {
				return batteryHealth;
			}
		}
		else{
			// SHARP端末以外またはAPI28未満は空で返却
			return "";
		}
		return batteryHealth;
	}

	/**
	 * Maps BatteryManager status codes to labels; -1 or any unlisted code gives "UNKNOWN".
	 */
	private String getBatteryState(int state) {
		if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
			return "CHARGING";
		}
		else if (state == BatteryManager.BATTERY_STATUS_DISCHARGING) {

			return "DISCHARGING";
		}
		else if (state == BatteryManager.BATTERY_STATUS_FULL) {
			return "FULL";
		}
		else if (state == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
			return "NOT_CHARGING";
		}
		else {
			return "UNKNOWN";
		}

	}
}
