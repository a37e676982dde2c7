/*
 * Turns result and report broadcasts into keyed app-state entries and sends them to the keyed app
 * states reporter in one immediate call. onReceive reloads the localized keys and descriptions
 * from resources on every broadcast, then picks one branch by action. Each branch adds entries to
 * a new set through UtilFunctions.addStates, and some branches also save the outcome through
 * RestrictionSetting. Every action that reaches the end of the method also gets storage-capacity
 * entries and the device's ANDROID_ID. The ANDROID_ID is also inserted into OemConfigProvider
 * before the whole set is sent.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.Collection;
import java.util.HashSet;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class RestrictionResultReceiver extends BroadcastReceiver {

    /**
     * Resource-backed keys and descriptions. getStrings fills them at the start of each onReceive,
     * so they are null until the first broadcast arrives.
     */
    private String RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED;
    private String RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_ENABLED;
    private String RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_DISABLED;
    private String RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_FAILED;
    private String RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_ENABLE_FAILED;
    private String RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_DISABLE_FAILED;
    private String RESTRICTION_KEY_SD_ENCRYPT;
    private String RESTRICTION_DESCRIPTION_SD_ENCRYPT;
    private String RESTRICTION_DESCRIPTION_SD_NOT_ENCRYPT;
    private String RESTRICTION_DESCRIPTION_SD_FAILED;
    private String RESTRICTION_DESCRIPTION_SD_CANNOT;
    private String RESTRICTION_KEY_SSAID;
    private String RESTRICTION_DESCRIPTION_SSAID;
    private String RESTRICTION_DESCRIPTION_NOT_RESPONCE;

	/**
	 * These hold only the values of the latest feedback broadcast; they are written and read
	 * within the same onReceive call.
	 */
	private String feedbackKey;
	private String feedbackText;
	private String feedbackData;
	private int severityInfo;

	/**
	 * Assigned in onReceive just before getStrings, which reads every label through it.
	 */
	private Resources mRes;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final RestrictionSetting config = new RestrictionSetting(context);
        mRes = context.getResources();

        // Has to run after mRes is set, because getStrings dereferences mRes.
        getStrings();

        // A new set for each broadcast, so no entries carry over from one broadcast to the next.
        final Collection states = new HashSet<>();

        String action = intent.getAction();
        // A broadcast with no action reports nothing, not even storage or ANDROID_ID.
        if (action == null) {
            return;
        }
        DBGLog.i(context, "RestrictionResultReceiver#onReceive() received action : "
                + action);

        if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.RESULT_SET_RESTRICTION")) {

            // Missing extras fall back to defaults. A result with no software-update or SD extra
            // is reported as failed at severity 2, a missing mobile-data extra reads as unlocked,
            // and a missing data-stall extra reads as false.
            int swRestrictionResult = intent.getIntExtra(
                    "restriction_key_SoftwareUpdateDisabled",
                    ConstantHolder.SWUPDATE_FAIL);
            int sdRestrictionResult = intent.getIntExtra(
                    "restriction_key_SDCardEncryptionForce",
                    ConstantHolder.SD_FAIL);
            int mobileDataRestrictionResult = intent.getIntExtra(
                    "MobileDataLockActivate",
                    ConstantHolder.MOBILE_DATA_UNLOCKED);
            boolean dataStallRestrictionResult = intent.getBooleanExtra(
                    "DataStallDisable", false);

            // A known outcome gets severity 1 and is saved through setSWUpdateDisableStat. Any
            // other code becomes a severity 2 "failed" entry, and the stored flag is not touched.
            switch (swRestrictionResult) {
            case ConstantHolder.SWUPDATE_DISABLE:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED,
                        1,
                        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_DISABLED, "true");
                config.setSWUpdateDisableStat(true);
                break;

            case ConstantHolder.SWUPDATE_ENABLE:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED,
                        1,
                        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_ENABLED, "false");
                config.setSWUpdateDisableStat(false);
                break;

            default:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED,
                        2,
                        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_FAILED, "failed");
                break;
            }

            switch (sdRestrictionResult) {
            case ConstantHolder.SD_ENCRYPT:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SD_ENCRYPT,
                        1,
                        RESTRICTION_DESCRIPTION_SD_ENCRYPT, "true");
                config.setSDCardEncryptForceStat(true);
                break;

            // The stored value is always the inverse of the reported string: "true" for encrypted,
            // "false" for not encrypted.
            case ConstantHolder.SD_DECRYPT:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SD_ENCRYPT,
                        1,
                        RESTRICTION_DESCRIPTION_SD_NOT_ENCRYPT, "false");
                config.setSDCardEncryptForceStat(false);
                break;

            // This outcome is reported as "false" with the cannot-encrypt description at severity
            // 1, and setSDCardEncryptForceStat is not called.
            case ConstantHolder.SD_KDDI:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SD_ENCRYPT,
                        1,
                        RESTRICTION_DESCRIPTION_SD_CANNOT, "false");
                break;

            default:
                UtilFunctions.addStates(states,
                        RESTRICTION_KEY_SD_ENCRYPT,
                        2,
                        RESTRICTION_DESCRIPTION_SD_FAILED, "failed");
                break;
            }

            // Every value other than MOBILE_DATA_LOCKED, including the default, produces the same
            // unlocked entry. This state is only reported, never saved to config.
            switch (mobileDataRestrictionResult) {
            case ConstantHolder.MOBILE_DATA_LOCKED:
                UtilFunctions.addStates(states,
                        "MobileDataLockState",
                        1,
                        "モバイルデータロック中",
                        "true");
                break;

            case ConstantHolder.MOBILE_DATA_UNLOCKED:
                UtilFunctions.addStates(states,
                        "MobileDataLockState",
                        1,
                        "モバイルデータロック解除中",
                        "false");
                break;

            default:
                UtilFunctions.addStates(states,
                        "MobileDataLockState",
                        1,
                        "モバイルデータロック解除中",
                        "false");
                break;
            }

            // Data-stall is reported from the boolean extra alone, at severity 1 either way, and
            // nothing is saved.
            if (dataStallRestrictionResult) {
                UtilFunctions.addStates(states,
                        "DataStallDisable",
                        1,
                        "dataStall無効",
                        "true");
            } else {
                UtilFunctions.addStates(states,
                        "DataStallDisable",
                        1,
                        "dataStall有効",
                        "false");
            }

        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.RESULT_FELICA_RESTRICTION")) {

            // If the extra is absent it defaults to false, which gives the unlocked entry.
            boolean felicaRestrictionResult = intent.getBooleanExtra(
                    "FelicaLockValue",
                    false);

            if (felicaRestrictionResult) {
                UtilFunctions.addStates(states,
                        "FelicaLockState",
                        1,
                        "Felicaロック中",
                        "true");
            } else {
                UtilFunctions.addStates(states,
                        "FelicaLockState",
                        1,
                        "Felicaロック解除中",
                        "false");
            }

        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.RESULT_FAIL_RESTRICTION")) {
            // With no response, both the SD and software-update keys get severity 2 with the same
            // description, and config is not updated.
            UtilFunctions.addStates(states,
                    RESTRICTION_KEY_SD_ENCRYPT,
                    2,
                    RESTRICTION_DESCRIPTION_NOT_RESPONCE, "no responce");
            UtilFunctions.addStates(states,
                    RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED,
                    2,
                    RESTRICTION_DESCRIPTION_NOT_RESPONCE, "no responce");

        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_BATTERY_REPORT")) {
            // A missing level shows as "0%". Status and health can be null and are passed on
            // unchanged.
            int level = intent.getIntExtra("BatteryLevelReport", 0);
            String status = intent.getStringExtra("BatteryStateReport");
            String health = intent.getStringExtra("BatteryHealthReport");

            UtilFunctions.addStates(states,
                    "BatteryLevelReport",
                    1,
                    "電池残量", level + "%");
            UtilFunctions.addStates(states,
                    "BatteryStateReport",
                    1,
                    "充電状態", status);
            UtilFunctions.addStates(states,
                    "BatteryHealthReport",
                    1,
                    "電池健康度", health);

        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT")) {
            boolean forceUpdate =
            		intent.getBooleanExtra(
            				"ForceUpdate", false);
            // getSIMInfo decides which SIM entries to add, using config and forceUpdate.
            UtilFunctions.getSIMInfo(context,states,config,forceUpdate);
            
            // When no SIM entries were added, the method returns here and skips the storage,
            // ANDROID_ID, provider insert and report steps.
            if (states.isEmpty()){
            	DBGLog.i(context,"RestrictionResultReceiver#onReceive() Not change SIM info.");
            	return;
            }
        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FEEDBACK_REPORT")) {

			this.feedbackKey = intent.getStringExtra("feedbackKey");
			this.feedbackText = intent.getStringExtra("feedbackDescription");
			// Severity defaults to 1. Key, text and data come straight from the extras, so any of
			// them missing is passed as null.
			this.severityInfo = intent.getIntExtra("feedbackInfo", 1);
			this.feedbackData = intent.getStringExtra("feedbackData");

			UtilFunctions.addStates(states,
					feedbackKey,
					this.severityInfo,
					feedbackText,
					feedbackData);
        } else if (action
                .equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FCM_REPORT")) {
        	String fcmToken =
        			intent.getStringExtra("FcmToken");
            UtilFunctions.addStates(states,
            		"FcmToken",
                    1,
                    "FCM Token", fcmToken);
        } else {
        	// An unknown action is only logged here. It still falls through, so storage and
        	// ANDROID_ID are reported for it too.
        	DBGLog.e(context, "RestrictionResultReceiver#onReceive() Unknown action : "+action);
        }

        //ストレージ関連
        UtilFunctions.getStorageCapacity(context,states,config);

        // Ssaidを取得
        String ssaid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The ANDROID_ID is added for every action that gets this far, including one with an empty
        // SIM branch that did not return.
        UtilFunctions.addStates(states,
                RESTRICTION_KEY_SSAID,
                1,
                RESTRICTION_DESCRIPTION_SSAID, ssaid);

        // Ssaidをプロバイダに登録
        ContentValues val = new ContentValues();
        // A new row is inserted on each broadcast that gets this far; the shown code does not
        // check for an existing row first.
        val.put("aquosconfig_id", ssaid);
        context.getContentResolver().insert(OemConfigProvider.CONTENT_URI, val);

        // 収集した状態をKeyedAppStatesとして送信
        DBGLog.i(context, "states : " + states.toString());
        // The entries collected by this call are sent in one batch. The result goes to the shared
        // keyedAppStatesCallback.
        UtilFunctions.getKeyedAppStatesReporter(context)
                .setStatesImmediate(states, UtilFunctions.keyedAppStatesCallback);
        DBGLog.i(context, "RestrictionResultReceiver#setEMMFeedback : finish");

    }
    /**
     * Reads every label from mRes, except the no-response description, which is a fixed literal.
     * Two of the fields set here are never read in onReceive.
     */
    private void getStrings(){
        RESTRICTION_KEY_SOFTWARE_UPDATE_DISABLED = mRes.getString(R.string.restriction_key_SoftwareUpdateDisabled);
        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_DISABLED = mRes.getString(R.string.toast_text_sw_update_disabled);
        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_ENABLED = mRes.getString(R.string.toast_text_sw_update_enabled);
        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_FAILED = mRes.getString(R.string.toast_text_sw_update_failed);
        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_DISABLE_FAILED = mRes.getString(R.string.toast_text_sw_update_disable_failed);
        RESTRICTION_DESCRIPTION_SOFTWARE_UPDATE_ENABLE_FAILED = mRes.getString(R.string.toast_text_sw_update_enable_failed);
        RESTRICTION_KEY_SD_ENCRYPT = mRes.getString(R.string.restriction_key_SDCardEncryptionForce);
        RESTRICTION_DESCRIPTION_SD_ENCRYPT = mRes.getString(R.string.toast_text_sd_encrypt_forced);
        RESTRICTION_DESCRIPTION_SD_NOT_ENCRYPT = mRes.getString(R.string.toast_text_sd_encrypt_not_forced);
        RESTRICTION_DESCRIPTION_SD_FAILED = mRes.getString(R.string.toast_text_sd_encrypt_failed);
        RESTRICTION_DESCRIPTION_SD_CANNOT = mRes.getString(R.string.toast_text_sd_encrypt_cannot);
        RESTRICTION_KEY_SSAID = mRes.getString(R.string.restriction_key_Ssaid);
        RESTRICTION_DESCRIPTION_SSAID = mRes.getString(R.string.restriction_discription_Ssaid);
        RESTRICTION_DESCRIPTION_NOT_RESPONCE = "応答がありません";
    }

}
