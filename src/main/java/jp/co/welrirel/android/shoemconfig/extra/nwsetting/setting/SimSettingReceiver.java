/*
 * Receives broadcasts for this component and only logs them. It logs the action when one is set;
 * otherwise it logs a note and calls printExtras, which logs nothing.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;

public class SimSettingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DbgLog.enter();

		// A null intent produces only the enter and exit log lines.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				DbgLog.d("action=" + action);
			} else {
				DbgLog.d("rcv intent");
				printExtras(intent);
			}
		}
		DbgLog.exit();
	}

	// Extras are not logged
	private void printExtras(Intent intent) {
	}

}
