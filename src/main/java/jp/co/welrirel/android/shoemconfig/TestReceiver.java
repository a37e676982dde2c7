/*
 * Handles command broadcasts that either change the signature logic stored in RestrictionSetting
 * or start the user-approval or app-waiting foreground service. Both services get a fixed set of
 * activation extras. An intent with no action is logged and then ignored.
 */
package jp.co.welrirel.android.shoemconfig;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class TestReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DBGLog.i(context, "TestReceiver / intent: " + intent);
		// Logs the signature_logic extra for every action, before the action is checked.
		DBGLog.i(context, "TestReceiver / extra: " + intent.getStringExtra("signature_logic"));
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		RestrictionSetting config = new RestrictionSetting(context);

		if (action
				.equals("jp.co.welrirel.android.shoemconfig.intent.action.SET_SIGNATURE_LOGIC")) {
			String logic = intent.getStringExtra("signature_logic");
			// Only the two recognized values change the setting. Any other value, or a missing
			// extra, leaves it as it was.
			if ("sh".equals(logic)) {
				DBGLog.i(context, "Change signature logic to SH model");
				config.setSignatureLogic("sh");
			} else if ("fih".equals(logic)) {
				DBGLog.i(context, "Change signature logic to FIH model");
				config.setSignatureLogic("fih");
			}

		} else if (action
				.equals("jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_TRUE")
				|| action
				.equals("jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_FALSE")) {
			// 何もしない

		} else if (action
				.equals("jp.co.welrirel.android.shoemconfig.intent.action.START_USER_APPROVAL_SERVICE")) {

			// If the extra is missing, the kind defaults to DONT_DISPLAY_APPROVAL.
			// isRequiredForSetup is always false from here, and the activation extras are fixed
			// literals.
			int approvalDisplayKind = intent.getIntExtra("approval_display_kind", ConstantHolder.DONT_DISPLAY_APPROVAL);
			Intent startIntent=new Intent()
					.putExtra(
						"approval_display_kind",
						approvalDisplayKind)
					.putExtra("isRequiredForSetup",
						false)
					.putExtra("LocationActivate",
						"3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F")
					.putExtra("phoneBookProviderActivate",
						"02946F3E-4020-41D0-8BE9-5B27CC924934")
					.putExtra("sXGPKittingActivate",
						"AF663427-2930-4B39-BC01-24F931BFF453")
					.putExtra("PhoneLogActivate",
						"7D560DA2-F44B-49B5-A3E8-94BF08C013A6")
					.putExtra("PhoneLogUrl",
						"test");

			// An explicit component, so the intent starts only the service in this package.
			startIntent.setClassName(
					"jp.co.welrirel.android.shoemconfig",
					"jp.co.welrirel.android.shoemconfig.service.UserApprovalService");
			// Under Android's foreground-service rules, a service started this way must call
			// startForeground soon after it starts.
			context.startForegroundService(startIntent);

			DBGLog.i(context,"UserApprovalService : run from TestReceiver.");


		} else if (action
				.equals("jp.co.welrirel.android.shoemconfig.intent.action.START_APP_WAITING_SERVICE")) {

			// The same fixed extras as the approval branch, without the approval kind or the setup
			// flag.
			Intent startIntent=new Intent()
					.putExtra("LocationActivate",
					"3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F")
					.putExtra("phoneBookProviderActivate",
							"02946F3E-4020-41D0-8BE9-5B27CC924934")
					.putExtra("sXGPKittingActivate",
							"AF663427-2930-4B39-BC01-24F931BFF453")
					.putExtra("PhoneLogActivate",
							"7D560DA2-F44B-49B5-A3E8-94BF08C013A6")
					.putExtra("PhoneLogUrl",
							"test");
			startIntent.setClassName(
					"jp.co.welrirel.android.shoemconfig",
					"jp.co.welrirel.android.shoemconfig.service.AppWaitingService");
			context.startForegroundService(startIntent);
			// After the service starts, a high-importance notice is posted using the
			// install-notice strings.
			UtilFunctions.makeNotify(
							context,
							context.getString(R.string.original_app_installing_notice_title),
							context.getString(R.string.original_app_installing_notice_desc),
							true,
							NotificationManager.IMPORTANCE_HIGH,
							null
					);

			DBGLog.i(context,"AppwaitingService : run from TestReceiver.");

		}

	}

}
