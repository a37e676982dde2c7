/*
 * Sends up to three SIM-setting requests as broadcasts on a background thread, one for each Do
 * flag set in the shared SimData. Each request is an Intent from getIntentForQualcomSimSettings,
 * tagged with an API name under the "API" extra plus that API's parameters. Every request also
 * carries returnToPkg and returnToCls extras. SimData fields are read when the thread runs, not
 * when setSimData is called.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;

public class SimSetting {

	private final String EXTRA_API = "API";

	private final Context mContext;
	private final SimData mSimData;

	public SimSetting(Context context, SimData simData) {
		// The application context is stored rather than the caller's context, so the instance does
		// not hold an Activity.
		mContext = context.getApplicationContext();
		mSimData = simData;
	}

	public void setSimData() {

		// Requests are sent off the caller's thread in a fixed order: auto switch, corporation
		// menu, then seconds. An exception stops the remaining sends and is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (mSimData.DoSetAutoSwitchDataSim) {
						sendSetAutoSwitchDataSim();
					}
					if (mSimData.DoSetShowCorporationMenu) {
						sendSetShowCorporationMenu();
					}
					if (mSimData.DoSetSwitchDataSimSecInOutRange) {
						sendSetSwitchDataSimSecInOutRange();
					}

				} catch (Exception ex) {
					DbgLog.e(ex.getMessage());
				}
			}
		}).start();

	}

	private void sendSetAutoSwitchDataSim() {
		Intent intent = getIntentForQualcomSimSettings();
		intent.putExtra(EXTRA_API, "setAutoSwitchDataSim");
		intent.putExtra("enable", mSimData.IsSwitchDataStream);
		intent.putExtra("slotNo", mSimData.PrioritySlotNo);
		DbgLog.v("send sim setting api:setAutoSwitchDataSim");
		mContext.sendBroadcast(intent);
	}

	private void sendSetShowCorporationMenu() {
		Intent intent = getIntentForQualcomSimSettings();
		intent.putExtra(EXTRA_API, "setShowCorporationMenu");
		intent.putExtra("show", mSimData.IsShowCorporationMenu);
		DbgLog.v("send sim setting api:setShowCorporationMenu");
		mContext.sendBroadcast(intent);
	}

	private void sendSetSwitchDataSimSecInOutRange() {
		Intent intent = getIntentForQualcomSimSettings();
		intent.putExtra(EXTRA_API, "setSwitchDataSimSecInOutRange");
		intent.putExtra("withinRangeSec", mSimData.SwitchDataSimSecWithInRange);
		intent.putExtra("outOfRangeSec", mSimData.SwitchDataSimSecOutOfRange);
		DbgLog.v("send sim setting api:setSwitchDataSimSecInOutRange");
		mContext.sendBroadcast(intent);
	}

	private Intent getIntentForQualcomSimSettings() {
		final String PKG_NAME = "com.qualcomm.qti.simsettings";
		final String CLS_NAME = "com.qualcomm.qti.simsettings.SimSettingsReceiver";

		Intent intent = new Intent();
		// On API 34 and later, the target receiver is found by querying system-only receivers for
		// the action. If none matches, no class name is set, and the intent is sent without a
		// component.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Resolve the system receiver that handles SIM setting changes
			Intent query = new Intent("jp.co.welrirel.android.simsettings.intent.CHANGE_SETTINGS");
			PackageManager pm = mContext.getPackageManager();
			int flags = PackageManager.MATCH_SYSTEM_ONLY | PackageManager.GET_RECEIVERS;
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(query, flags);
			if (receivers.size() > 0) {
				// Only the first resolved receiver is used when several match.
				ResolveInfo info = receivers.get(0);
				intent.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
			}
		} else {
			// Older releases address the fixed package and receiver class directly.
			intent.setClassName(PKG_NAME, CLS_NAME);
		}
		intent.putExtra("returnToPkg", "jp.co.welrirel.android.shoemconfig");
		intent.putExtra("returnToCls", "extra.nwsetting.setting.SimSettingReceiver");
		return intent;
	}

}
