/*
 * Handles system and app broadcasts that apply device restrictions, and reports the results back
 * to the configuration app. When its own package is replaced, the receiver prepares direct boot
 * and hides the launcher icon if a stored EMM flag is set. It then runs a signature check that
 * must pass before any further work. The restriction action applies software update, SD card
 * encryption, FeliCa, mobile data lock and data stall settings through RestrictionSetting, and
 * keeps each result as a stored report. A result intent is broadcast only when some report differs
 * from its stored predecessor and the request is not a poll.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver;
import jp.co.welrirel.android.shoemconfig.SettingsProvider;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import jp.co.welrirel.android.shoemconfig.extra.common.Utils;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

/**
 * Android creates a new instance for each broadcast it delivers to a manifest receiver, so
 * instance fields here do not carry state from one onReceive call to the next.
 */
public class RestrictionServiceReceiver extends BroadcastReceiver {
    /**
     * Settings.Global key that the data stall section writes; PACKET_COUNT_DEFAULT and
     * PACKET_COUNT_DATA_STALL are the two values written to it.
     */
    private String PACKET_COUNT = "pdp_watchdog_trigger_packet_count";
    private int PACKET_COUNT_DEFAULT = 10;
    /**
     * Written when the request disables data stall detection; PACKET_COUNT_DEFAULT is written when
     * detection is enabled and the key already exists.
     */
    private int PACKET_COUNT_DATA_STALL = 100000;

    /**
     * Built again on every onReceive call, so each broadcast reads the persisted restriction state
     * fresh.
     */
    private RestrictionSetting mRestrictionSetting;
    private static final String TAG = RestrictionServiceReceiver.class
            .getSimpleName();

    /**
     * Receivers stored here are registered on the application context, so they outlive this
     * onReceive call.
     */
    private RestrictionChangeReceiver mRestrictionChangeReceiver;
    private String oemPackageName = "jp.co.welrirel.android.shoemconfig";
    private String oemMainActivity = "MainActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created before the action null check, so even an intent with no action builds the
        // setting object.
        mRestrictionSetting = new RestrictionSetting(context);
        final String action = intent.getAction();
        // An intent with no action does nothing beyond building RestrictionSetting.
        if (action == null){
            return;
        }
        DBGLog.i(context, TAG + "#onReceive() received action : " + action);
        // This block runs before the signature check, so direct boot preparation and icon removal
        // happen even when that check later fails.
        if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            UtilFunctions.prepareDirectBoot(context);

            // OEMConfig アプリの EMM レストリクション設定に応じてアイコンを消す
            SharedPreferences prefs = context.getSharedPreferences("OEMConfig", Context.MODE_PRIVATE);
            // If the preference has never been written, it reads as false and the launcher icon is
            // left in place.
            boolean emm = prefs.getBoolean("emmValue", false);
            if (emm) {
                UtilFunctions.removeIcon(context, oemPackageName, oemPackageName + "." + oemMainActivity);
                DBGLog.d(context, TAG + "#onReceive() : AQUOS Config icon removed");
            } else {
                DBGLog.d(context, TAG + "#onReceive() : emm flag: false");
            }

            // Registers for ACTION_APPLICATION_RESTRICTIONS_CHANGED at runtime, and only while the
            // schema test switch is on.
            if (UtilFunctions.isRestrictionSchemaTestEnabled()) {
                // RestrictionChangeReceiver レジスト
                mRestrictionChangeReceiver = new RestrictionChangeReceiver();
                IntentFilter filter = new IntentFilter(
                        Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
                context.getApplicationContext().registerReceiver(
                        mRestrictionChangeReceiver, filter);
                LogUtil.d(TAG, TAG + "#onReceive() registerReceiver");
            }
        }

        // When UtilFunctions.getSignatureMatched returns false, every branch below is skipped,
        // including the restriction action.
        if (UtilFunctions.getSignatureMatched(context, context
                .getPackageManager(), false) == false) {
            return;
        }
        // After the signature check passes, a replacement of this app's own package also starts
        // RestrictionService.
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            // パッケージ再インストール
            UtilFunctions.startService(context,
                            RestrictionService.class.getCanonicalName());
            if (UtilFunctions.isRestrictionSchemaTestEnabled()) {
                // RestrictionChangeReceiver レジスト
                mRestrictionChangeReceiver = new RestrictionChangeReceiver();
                IntentFilter filter = new IntentFilter(
                        Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
                context.getApplicationContext().registerReceiver(
                        mRestrictionChangeReceiver, filter);
                LogUtil.d(TAG, TAG + "#onReceive() registerReceiver");
                DBGLog.i(context, TAG + "#onReceive() registerReceiver");
            }

        } else if (action.equals("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_START_SERVICE")) {

            // Explicit start request from inside the app; it starts the same service as a package
            // replacement.
            UtilFunctions.startService(context,
                            RestrictionService.class.getCanonicalName());
            if (UtilFunctions.isRestrictionSchemaTestEnabled()) {
                // RestrictionChangeReceiver レジスト
                mRestrictionChangeReceiver = new RestrictionChangeReceiver();
                IntentFilter filter = new IntentFilter(
                        Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
                context.getApplicationContext().registerReceiver(
                        mRestrictionChangeReceiver, filter);
                LogUtil.d(TAG, TAG + "#onReceive() registerReceiver");
                DBGLog.i(context, TAG + "#onReceive() registerReceiver");
            }

        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // パッケージ変更 / アップデート
            // アプリ名
            String name = null;
            // getData() can be null for a malformed broadcast; the catch turns that into a null
            // name, so no package state is reset.
            try {
                name = intent.getData().getSchemeSpecificPart();
            } catch (Exception e) {
                DBGLog.e(context, TAG + "#onReceive() : " + e);
                name = null;
            }
            if (name != null) {
                DBGLog.i(context, TAG + "#onReceive() name : " + name);
                // Clears the disabled state that RestrictionSetting keeps for the changed or
                // updated package, keyed by its package name.
                mRestrictionSetting.resetApplicaitonDisabled(name);
            }
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // SD カード接続イベント
            if (mRestrictionSetting.getSDCardEncryptForceReserve()) {
                // A reservation stored earlier is turned into a forced encryption once media is
                // mounted. The reservation is cleared only after it has been applied, so later
                // mounts do not apply it again.
                mRestrictionSetting.setSDCardEncryptForce(true, context);
                DBGLog.i(context, TAG + "#onReceive(): SD encrypt forced.");
                mRestrictionSetting.setSDCardEncryptForceReserve(false);
            } else {
                DBGLog.i(context, TAG + "#onReceive(): SD encrypt force : status not changed.");
            }

            // Runs on every mount, whether or not the reservation was applied, so the notification
            // matches the current encryption state.
            UtilFunctions.setupSDEncryptNotification(mRestrictionSetting,
                    context);
        } else if ("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_RESTRICTION".equals(action)) {
            // レストリクション設定、制限解除
            boolean isUnderLincBizEmm =
                    intent.getBooleanExtra("under_linc_biz_emm", false);
            // The EMM flag defaults to false; the FeliCa and extra parameters further down are
            // applied only when it is true.
            LogUtil.i(TAG, TAG + "#onReceive() :  isUnderLincBizEmm: " + isUnderLincBizEmm);
            // An absent extra counts as 0, which calls setSWUpdateDisabled(false) and so allows
            // software updates.
            int softwareUpdateDisabled = intent.getIntExtra(
                    "restriction_key_SoftwareUpdateDisabled", 0);
            // The mapping is the reverse of softwareUpdateDisabled: 0 forces encryption and 1
            // releases it. An absent extra counts as 1.
            int sdCardEncryptionForce = intent.getIntExtra(
                    "restriction_key_SDCardEncryptionForce", 1);
            // Null extras become empty strings, so the stored lock values and the SIM and APN
            // checks never receive null.
            String mobileDataLockValue = intent.getStringExtra("MobileDataLockValue");
            String mobileDataLockApn = intent.getStringExtra("MobileDataLockApn");
            if (mobileDataLockValue == null) {
                mobileDataLockValue = "";
            }
            if (mobileDataLockApn == null) {
                mobileDataLockApn = "";
            }
            boolean felicaLockValue = intent
                    .getBooleanExtra("FelicaLockValue", false);

            DBGLog.d(context, "intent send to : jp.co.welrirel.android.shoemconfig");
            // Explicit result intent to RestrictionResultReceiver. Each section below adds its own
            // extra, and the intent is sent only at the end if a report changed.
            Intent returnIntent = new Intent().setClassName(
                    "jp.co.welrirel.android.shoemconfig",
                    "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
            returnIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.RESULT_SET_RESTRICTION");

            /* update intent extra */

            boolean preSWUpdateExist = mRestrictionSetting.existSWUpdateDisableReport();
            // The previous report and status are read before any setter runs, so the comparisons
            // below see the state from before this request.
            int preSWUpdateDisableReport = mRestrictionSetting.getSWUpdateDisableReport();
            int swUpdateDisableReport;
            boolean preSWUpdateDisableStat = mRestrictionSetting.getSWUpdateDisableStat();
            boolean curSWUpdateDisableStat;
            boolean needSendReport = false;

            // SWUpdateDisabled
            switch (softwareUpdateDisabled) {
            // Only 0 and 1 call the setter. Any other value, for example 2, leaves the setting
            // unchanged and records ConstantHolder.SWUPDATE_FAIL.
            case 0:
                swUpdateDisableReport = mRestrictionSetting.setSWUpdateDisabled(false);
                break;
            case 1:
                swUpdateDisableReport = mRestrictionSetting.setSWUpdateDisabled(true);
                break;
            default:
                swUpdateDisableReport = ConstantHolder.SWUPDATE_FAIL;
                break;
            }
            // The stored report is read back right below for the change check, so it must be
            // written first.
            mRestrictionSetting.setSWUpdateDisableReport(swUpdateDisableReport);
            returnIntent.putExtra("restriction_key_SoftwareUpdateDisabled",
                    swUpdateDisableReport);

            // A report counts as changed when no earlier report was stored, or when the stored
            // code differs. For example, a stored SWUPDATE_DISABLE followed by another
            // SWUPDATE_DISABLE sends nothing for this section.
            if (preSWUpdateExist &&
                    preSWUpdateDisableReport == mRestrictionSetting.getSWUpdateDisableReport()) {
                // Same result. no need to send broadcast.
            } else {
                // Need to send broadcast for report.
                DBGLog.i(context, TAG + "#onReceive() need to send broadcast for SWUpdateDisableReport");
                needSendReport = true;
            }

            // SWUpdateDisableStat
            if (preSWUpdateDisableStat !=
                    (swUpdateDisableReport == ConstantHolder.SWUPDATE_DISABLE)) {
                // Entered when the old status flag differs from whether the new report is
                // SWUPDATE_DISABLE. The current status is then read from RestrictionSetting rather
                // than derived from the report.
                curSWUpdateDisableStat = mRestrictionSetting.getSWUpdateDisableStat();

                // disable status changed.
                // send fota status
                ContentValues cv = new ContentValues();
                cv.put("sw_update_disable", curSWUpdateDisableStat);
                // Publishes the new update-disabled status through this app's SettingsProvider
                // before notifying the update control package.
                context.getContentResolver().insert(SettingsProvider.CONTENT_URI, cv);

                Intent gotaIntent = new Intent("jp.co.welrirel.android.shoemconfig.GOTA_CHANGED");
                gotaIntent.setClassName("jp.co.welrirel.android.fotaemmcontrol",
                        "jp.co.welrirel.android.fotaemmcontrol.GotaChangedReceiver");
                gotaIntent.putExtra("sw_update_disable", curSWUpdateDisableStat);
                // Sent with a receiver permission, so only receivers holding that permission get
                // the broadcast.
                context.sendBroadcast(gotaIntent, "jp.co.welrirel.android.fotaemmcontrol.permission.CONTROL_UPDATE");
                DBGLog.i(context, "intent send to : sendChangeGotaIntent");
            }

            // sdCardEncryptionForce
            boolean preSDEncryptExist = mRestrictionSetting.existSDCardEncryptForceReport();
            int preSDEncryptForceReport = mRestrictionSetting.getSDCardEncryptForceReport();
            int sdCardEncryptForceReport;

            // Mirrors the software update switch: any value other than 0 or 1 records
            // ConstantHolder.SD_FAIL and does not call the setter.
            switch (sdCardEncryptionForce) {
            case 0:
                sdCardEncryptForceReport = mRestrictionSetting.setSDCardEncryptForce(true, context);
                break;
            case 1:
                sdCardEncryptForceReport =
                        mRestrictionSetting.setSDCardEncryptForce(false, context);
                break;
            default:
                sdCardEncryptForceReport = ConstantHolder.SD_FAIL;
                break;
            }
            mRestrictionSetting.setSDCardEncryptForceReport(sdCardEncryptForceReport);
            returnIntent.putExtra("restriction_key_SDCardEncryptionForce",
                    sdCardEncryptForceReport);

            // Same change test as for the software update report, applied to the SD encryption
            // report.
            if (preSDEncryptExist &&
                    preSDEncryptForceReport == mRestrictionSetting.getSDCardEncryptForceReport()) {
                // Same result. no need to send broadcast
            } else {
                // Need to send broadcast for report
                DBGLog.i(context, TAG + "#onReceive() need to send broadcast for SDCardEncryptForceReport");
                needSendReport = true;
            }

            // Activate Felica Restriction Service
            if (isUnderLincBizEmm) {
                // The lock or unlock action is chosen from FelicaLockValue; an absent extra counts
                // as false and sends the unlock action.
                Intent serviceIntent = new Intent(context, RestrictionService.class);
                if (felicaLockValue) {
                    serviceIntent.setAction(
                            "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_LOCK");
                } else {
                    serviceIntent.setAction(
                            "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_UNLOCK");
                }
                // A service started with startForegroundService must call startForeground soon
                // after it starts, or the platform stops the app.
                context.startForegroundService(serviceIntent);
                DBGLog.i(context, "#Felica restriction: " + felicaLockValue);
            }

            // Activate Mobile data Restriction
            mRestrictionSetting.setMobileDataLockValue(mobileDataLockValue);
            mRestrictionSetting.setMobileDataLockApn(mobileDataLockApn);
            // The checks use the values read back from RestrictionSetting, not the raw extras, so
            // they see whatever the setters stored.
            final String curMobileDataLockValue = mRestrictionSetting.getMobileDataLockValue();
            final String curMobileDataLockApn = mRestrictionSetting.getMobileDataLockApn();
            final int isAllowedSIM = UtilFunctions.hasAllowedSIM(context, curMobileDataLockValue);
            final int isApnMatched = UtilFunctions.isApnMatched(context, curMobileDataLockApn);

            boolean preMobileDataLockExist = mRestrictionSetting.existMobileDataLockReport();
            int preMobileDataLockReport = mRestrictionSetting.getMobileDataLockReport();
            int mobileDataLockReport;

            // A mismatch from either the SIM check or the APN check locks mobile data. The else
            // branch only records unlocked; it does not turn mobile data back on.
            if (isAllowedSIM == ConstantHolder.SIM_RESTRICTED_AND_NOT_MATCHED
                    || isApnMatched == ConstantHolder.APN_RESTRICTED_AND_NOT_MATCHED) {
                mobileDataLockReport = ConstantHolder.MOBILE_DATA_LOCKED;
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // When no TelephonyManager is available, data is not turned off, but the
                    // report is still MOBILE_DATA_LOCKED.
                    tm.setDataEnabled(false);
                }
                DBGLog.i(context, TAG + "#MobileDataLocked");
            } else {
                mobileDataLockReport = ConstantHolder.MOBILE_DATA_UNLOCKED;
                DBGLog.i(context, TAG + "#MobileDataUnLocked");
            }

            mRestrictionSetting.setMobileDataLockReport(mobileDataLockReport);
            returnIntent.putExtra("MobileDataLockActivate",
                    mobileDataLockReport);

            DBGLog.i(context, TAG + "#MobileDataLockValue: " + mobileDataLockValue);

            // Same change test, applied to the mobile data lock report.
            if (preMobileDataLockExist &&
                    preMobileDataLockReport == mRestrictionSetting.getMobileDataLockReport()) {
                // Same result. no need to send broadcast
            } else {
                // Need to send broadcast for report
                DBGLog.i(context, TAG + "#onReceive() need to send broadcast for MobileDataLockReport");
                needSendReport = true;
            }

            // DataStall Detection
            boolean preDataStallExist = mRestrictionSetting.existDataStallReport();
            // Previous data stall flag, read before setDataStallReport overwrites it below.
            boolean preDataStallDisable = mRestrictionSetting.getDataStallReport();
            boolean dataStallDisable = intent.getBooleanExtra("DataStallDisable", false);

            // update Settings.Global
            ContentResolver resolver = context.getContentResolver();
            // When detection is disabled, the key is always written as 100000, whether or not it
            // existed before.
            if (dataStallDisable) {
                Settings.Global.putInt(resolver, PACKET_COUNT, PACKET_COUNT_DATA_STALL);
                DBGLog.i(context, "disable DataStall");
            } else {
                // When detection is enabled, getInt throws SettingNotFoundException if the key is
                // absent, which leaves the key unset. The default of 10 is written only when a
                // value already exists.
                try {
                    String packetCountStr =
                            String.valueOf(Settings.Global.getInt(resolver, PACKET_COUNT));
                    DBGLog.i(context, PACKET_COUNT + " : " + packetCountStr);
                    if (packetCountStr.equals("")) {
                        DBGLog.i(context, "packet_count is null. not set.");
                    } else {
                        DBGLog.i(context, "packet_count is not null. set 10");
                        Settings.Global.putInt(resolver, PACKET_COUNT, PACKET_COUNT_DEFAULT);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    DBGLog.i(context, "packet_count is not found. not set.");
                }
            }

            // Stores the requested flag rather than the value actually found in Settings.Global,
            // so the report follows the request.
            mRestrictionSetting.setDataStallReport(dataStallDisable);
            returnIntent.putExtra("DataStallDisable", dataStallDisable);

            if (preDataStallExist &&
                    preDataStallDisable == mRestrictionSetting.getDataStallReport()) {
                // Same result. no need to send broadcast
            } else {
                // Need to send broadcast for report
                DBGLog.i(context, TAG + "#onReceive() need to send broadcast for DataStallReport");
                needSendReport = true;
            }

            /* from jp.co.welrirel.android.shoemconfig.extra */

            if (isUnderLincBizEmm) {
                // 以下の項目は、LINC biz からのパラメータを設定する
                boolean isOffStart = intent.getBooleanExtra("isOffStart", true);
                // isOffStart defaults to true when the extra is absent, unlike the other boolean
                // extras here, which default to false.
                Utils.setOffStart(isOffStart);
                boolean isIntelligentCharge = intent.getBooleanExtra("isIntelligentCharge", false);
                Utils.setIntelligentCharge(context, isIntelligentCharge);
                String rotation = intent.getStringExtra("restriction_key_ExternalDisplayRotation");
                // The rotation string is passed through unchecked and may be null when the extra
                // is absent.
                Utils.setExternalDisplayRotation(context, rotation);
            }

            // Polling still stores every new report above, so a later non-polling request that
            // matches these values will find no change and send nothing.
            boolean isPolling = intent.getBooleanExtra("isPolling", false);
            if (isPolling == true) {
                DBGLog.d(context, TAG + "#This is polling. no feedback.");
            } else {
                // needSendReport is true if any of the four reports (software update, SD
                // encryption, mobile data lock, data stall) changed or had no earlier value.
                if (needSendReport) {
                    // Need to send broadcast for report
                    context.sendBroadcast(returnIntent);
                    DBGLog.i(context, TAG + "#onReceive() intent sent to : jp.co.welrirel.android.shoemconfig"
                            + " / action :jp.co.welrirel.android.shoemconfig.intent.action.RESULT_SET_RESTRICTION");
                } else {
                    // Same result. no need to send broadcast
                    DBGLog.i(context, TAG + "#onReceive() no need to send broadcast.");
                }
            }
        } else {
            // Reached only for actions that passed the signature check and matched none of the
            // branches above.
            DBGLog.e(context, TAG + "#onReceive() Unknown action : " + action);
        }
    }

}
