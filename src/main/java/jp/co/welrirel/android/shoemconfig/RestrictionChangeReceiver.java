/*
 * Reacts to a broadcast by reading this app's managed-configuration restrictions and passing them
 * on to other components. It first checks the SDK level, the action, the package name and device
 * provisioning. It then handles the network-setting and phone-log options when the original app is
 * active, and copies selected restriction values into instance fields. Those values become extras
 * on one explicit broadcast to a receiver in a second package. Certificate downloads are then
 * queued through WorkManager, and when the under_linc_biz_emm flag is set, permissions, file,
 * location and Firebase-token work are started. The fields are only scratch state for one
 * onReceive call: they are overwritten on every call and read later in the same call.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import jp.co.welrirel.android.shoemconfig.extra.MyInterface;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.service.SWUpdateRestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.AppUsageUtil;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.DownloadFileUtil;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;
import jp.co.welrirel.android.shoemconfig.util.StartLocationUtil;
import jp.co.welrirel.android.shoemconfig.worker.DownloadCertificatesWorker;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestrictionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = RestrictionChangeReceiver.class.getSimpleName();
    // use when parsing the received data for GCP Download
    private Bundle receivedGcsValue;
    /**
     * Holds the "Certificates" bundle; a certificate download is queued only when both this and
     * receivedGcsValue are non-null.
     */
    private Bundle receivedCertValue;
    /**
     * Elements read from the "files" key; each is cast to Bundle and must carry "fileName" and may
     * carry "password".
     */
    private Parcelable[] receivedCertParcelFiles;
    private String gcsProjectId;
    private String gcsServiceAccountKey;
    private String gcsBucketName;
    /**
     * Filled by Bundle.getBoolean, which yields false when the key is absent, so it is never null
     * once assigned.
     */
    private Boolean gcsDeleteUserCerts;
    // Flag for under-LINC-bizEMM
    private boolean receivedUnderLincBizEmm;
    // Status for SW update
    private int receivedSwUpdateStatus;
    // SdEncryption
    private boolean receivedSdEncryption;
    // Mobile data lock
    private String mobileDataLockActivate;
    /**
     * Forwarded together with mobileDataLockApn only when mobileDataLockActivate equals the fixed
     * activation token.
     */
    private String mobileDataLockValue;
    private String mobileDataLockApn;
    // FeliCa
    private String felicalockActivate;
    /**
     * Forwarded only when felicalockActivate matches its token; otherwise the outgoing intent has
     * no FelicaLockValue extra.
     */
    private boolean felicalockValue;

    /**
     * Not forwarded as text; it is turned into a boolean DataStallDisable extra by comparing it
     * with a fixed token.
     */
    private String dataStall;
    private String displayApprovalScreen;

    /**
     * Read as a token and inverted when sent: isOffStart is true unless this equals the fixed
     * token.
     */
    private String offStart;
    private String appUsageActivate;
    private String fileAccessActivate;
    private String intelligentChargeActivate;

    /**
     * Defaults to the string "0" when the key is absent and is forwarded unchanged as a string
     * extra.
     */
    private String externalDisplayRotation;

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive: start");

        // Android O is API level 26, so any earlier device returns before restrictions are read or
        // anything is sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // SDK 25以前は何もせず終了
            DBGLog.i(context, "RestrictionChangeReceiver#onReceive(): SDK under 25. finish.");
            return;
        }

        String action = intent.getAction();
        // A null action must stop here, because action.equals is called later to detect the
        // polling action.
        if (action == null) {
            return;
        }

        // Processing continues only in the named package, or in another package when the
        // restriction-schema test flag is enabled.
        if (!context.getPackageName().equals("jp.co.welrirel.android.shoemconfig")
                && /** for debug, non-com app */!UtilFunctions.isRestrictionSchemaTestEnabled()) {
            return;
        }

        DBGLog.i(context, "RestrictionChangeReceiver#onReceive() received action : " + action);

        RestrictionsManager restrictionsManager = (RestrictionsManager) context
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle applicationRestrictionsBundle = restrictionsManager.getApplicationRestrictions();
        // device_provisioned:1 になってから処理を開始する。
        String provisioned = Settings.Global.getString(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED);
        LogUtil.d(TAG, "RestrictionChangeReceiver#onReceive() provisioned : " + provisioned);
        // DEVICE_PROVISIONED is "0" until device setup finishes; returning here sends nothing, so
        // a later broadcast has to trigger the work again.
        if (provisioned.equals("0")) {
            // プロビジョニング終わるまで動かさない。
            return;
        }

        // Gives access to persisted state used below: the original-app flag, the SD encryption
        // status and the stored Firebase token.
        RestrictionSetting setting = new RestrictionSetting(context);
        // オリジナルアプリが有効な場合の処理
        if (setting.getOriginalAppActivated()) {
            // フラグ判定
            String sXGPKittingActivate = applicationRestrictionsBundle.getString("sXGPKittingActivate", "");
            // On a token match the network settings are applied before the activity icon is shown.
            // Otherwise the icon is removed and a clearing request is sent, but only if the icon
            // is currently shown.
            if (sXGPKittingActivate.equals("AF663427-2930-4B39-BC01-24F931BFF453")) {
                // フラグON状態ならネットワーク設定後にアプリ表示指示
                DBGLog.i(context, "Activate sXGP App. ");

                UtilFunctions.setupNWSetting(context, applicationRestrictionsBundle);
                UtilFunctions.displayIcon(context, context.getPackageName(), "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity");
            } else {
                if (UtilFunctions.isDisplayIcon(context, context.getPackageName(), "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity")) {
                    // 表示してある場合、非表示にするとともにクリアするための指示を送信する
                    DBGLog.i(context, "Remove sXGP App. ");

                    UtilFunctions.removeIcon(context, context.getPackageName(), "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity");
                    MyInterface.startRestrictionManagerService(context, MyInterface.INTENT_ACTION_SET_NW_SETTING, applicationRestrictionsBundle, true);

                }
            }

            // PhoneLog
            if (applicationRestrictionsBundle.getString("PhoneLogActivate", "").equals("7D560DA2-F44B-49B5-A3E8-94BF08C013A6")) {
                // An absent URL is passed on as an empty string instead of null.
                String phoneLogUrl = applicationRestrictionsBundle.getString("PhoneLogUrl", "");
                UtilFunctions.activatePhoneLog(context, phoneLogUrl);
            } else {
                UtilFunctions.deactivatePhoneLog(context);
            }
        }

        // Every read supplies a default, so a missing key gives false, 0-based status from
        // SWUpdateRestrictionSetting, or an empty string, and the comparisons below never see null
        // from these calls.
        receivedUnderLincBizEmm = applicationRestrictionsBundle.getBoolean("under_linc_biz_emm", false);
        receivedSwUpdateStatus = SWUpdateRestrictionSetting.getStatus(applicationRestrictionsBundle);
        receivedSdEncryption = applicationRestrictionsBundle.getBoolean("restriction_key_SDCardEncryptionForce", false);
        mobileDataLockActivate = applicationRestrictionsBundle.getString("MobileDataLockActivate","");
        mobileDataLockValue = applicationRestrictionsBundle.getString("MobileDataLockValue","");
        mobileDataLockApn = applicationRestrictionsBundle.getString("MobileDataLockApn","");
        felicalockActivate = applicationRestrictionsBundle.getString("FelicaLockActivate","");
        felicalockValue = applicationRestrictionsBundle.getBoolean("FelicaLockValue",false);
        dataStall = applicationRestrictionsBundle.getString("DataStallDisable","");
        displayApprovalScreen = applicationRestrictionsBundle.getString("DisplayApprovalScreen","");
        offStart = applicationRestrictionsBundle.getString("OffStartActivate","");
        appUsageActivate = applicationRestrictionsBundle.getString("AppUsageActivate","");
        fileAccessActivate = applicationRestrictionsBundle.getString("FileAccessActivate","");
        intelligentChargeActivate = applicationRestrictionsBundle.getString("IntelligentChargeActivate","");
        externalDisplayRotation = applicationRestrictionsBundle.getString("restriction_key_ExternalDisplayRotation", "0");

        LogUtil.d(TAG, "onReceive: receivedSwUpdateStatus " + receivedSwUpdateStatus);
        LogUtil.d(TAG, "RestrictionChangeReceiver#onReceive() :  SdEncryption ... received: " + receivedSdEncryption + " / status: " + setting.getSDCardEncryptForceStat());

        // DisplayApprovalScreen が既知の値の場合、emmValue フラグを一度だけ立てる
        if(displayApprovalScreen.equals("468F93C7-3C87-4C43-A8DB-692A6AFA1BEE")
                || displayApprovalScreen.equals("E26D3E92-710B-4683-80FA-864517819A94")
                || displayApprovalScreen.equals("6EC644C2-FD01-423F-92E2-23A50C8A5D1D")) {
            // Preferences stored privately under "OEMConfig"; emmValue is only ever set to true
            // here and is never cleared in this method.
            SharedPreferences aquosConfig = context.getSharedPreferences("OEMConfig", Context.MODE_PRIVATE);
            // 既にフラグが立っている場合は何もしない
            boolean emmValue = aquosConfig.getBoolean("emmValue", false);
            if(emmValue){
                DBGLog.d(context, "RestrictionChangeReceiver#onReceive() : emm flag: " + emmValue);
            }else {
                SharedPreferences.Editor editor = aquosConfig.edit();
                editor.putBoolean("emmValue", true);
                // commit writes synchronously, so the flag is stored before the rest of onReceive
                // runs.
                editor.commit();
                DBGLog.d(context, "RestrictionChangeReceiver#onReceive() : emm flag: " + emmValue  + " -> " + true);
                DBGLog.d(context, "RestrictionChangeReceiver#onReceive() : AQUOS Config icon removed");
            }
        } else {
            DBGLog.d(context, "RestrictionChangeReceiver#onReceive() : emm flag: false");
        }

        // The returned value is not used; only the call's own side effects matter here.
        UtilFunctions.getSignatureMatched(context, context.getPackageManager(), false);

        // The following setPolling call asks for REQUEST_SIMINFO_REPORT to be delivered to
        // RestrictionResultReceiver every 180 * 1000 = 180000 ms, which is three minutes, tagged
        // with this class name.
        LogUtil.d(TAG, "RestrictionChangeReceiver#onReceive() :  RestrictionServicePackageName: " + "jp.co.welrirel.android.shoemconfig2");

        // Setting polling request
        UtilFunctions.setPolling(
                context,
                "jp.co.welrirel.android.shoemconfig",
                "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver",
                "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT",
                new Intent(),
                180 * 1000   /* 3分間隔 */,
                this.getClass().toString()
        );

        // Requests the service in the second package before broadcasting to it; the broadcast
        // below is made explicit by naming that package and class.
        UtilFunctions.requestStartService(context, "jp.co.welrirel.android.shoemconfig2");
        // パッケージ名は固定
        Intent serviceTransferIntent = new Intent();
        serviceTransferIntent.setClassName("jp.co.welrirel.android.shoemconfig2",
                "jp.co.welrirel.android.shoemconfig.service.RestrictionServiceReceiver");
        serviceTransferIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_RESTRICTION");
        serviceTransferIntent.putExtra("under_linc_biz_emm", receivedUnderLincBizEmm);
        LogUtil.i(TAG, "RestrictionChangeReceiver#onReceive() :  receivedUnderLincBizEmm: " + receivedUnderLincBizEmm);
        serviceTransferIntent.putExtra("restriction_key_SoftwareUpdateDisabled", receivedSwUpdateStatus);

        DBGLog.d(context, "SD encryption setting change to : " + receivedSdEncryption);
        // The boolean is inverted into an int: a received true is sent as 0 and false as 1.
        serviceTransferIntent.putExtra("restriction_key_SDCardEncryptionForce", !receivedSdEncryption ? 1 : 0);
        // When the token does not match, neither mobile-data extra is added, so the receiver sees
        // the keys as absent instead of empty.
        if(mobileDataLockActivate.equals("5EB5F883-4104-4ED2-A18A-DACAA6BEF581")) {
            serviceTransferIntent.putExtra("MobileDataLockValue", mobileDataLockValue);
            serviceTransferIntent.putExtra("MobileDataLockApn", mobileDataLockApn);
        }
        if(felicalockActivate.equals("A4237667-0C9B-4919-B7D3-CA20C64EE119")) {
            DBGLog.d(context, "RestrictionChangeReceiver#onReceive() :  felicalockActivate ... received: " + felicalockActivate);
            serviceTransferIntent.putExtra("FelicaLockValue", felicalockValue);
        }

        if (dataStall != null) {
            // Any value other than this exact token, including the empty default, sends
            // DataStallDisable=false.
            if(dataStall.equals("493A5F03-6312-4CF2-9FBB-6DD87910AC95")) {
                serviceTransferIntent.putExtra("DataStallDisable", true);
            }else{
                serviceTransferIntent.putExtra("DataStallDisable", false);
            }
        }

        // Only the polling action adds isPolling=true; for every other action the extra is left
        // out.
        if (action.equals("jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_POLLING"))
            serviceTransferIntent.putExtra("isPolling", true);

        // Calling equals on the constant handles a null offStart. Example: "" gives
        // isOffStart=true, and the token itself gives false.
        serviceTransferIntent.putExtra("isOffStart", !"AD63458F-A17D-4B53-AEE9-86DD9FF06621".equals(offStart));

        // True only for an exact token match; an empty or unknown value sends false.
        serviceTransferIntent.putExtra("isIntelligentCharge",
                "7678E647-B737-4821-8C08-C768A24B1084".equals(intelligentChargeActivate));

        serviceTransferIntent.putExtra("restriction_key_ExternalDisplayRotation", externalDisplayRotation);

        // sendBroadcast returns at once; delivery to the other package happens asynchronously.
        context.sendBroadcast(serviceTransferIntent);

        LogUtil.d(TAG, "RestrictionChangeReceiver#onReceive() :  Broadcast sent");

        // Retrieve Google Cloud Storage settings
        receivedGcsValue = applicationRestrictionsBundle.getBundle("GoogleCloudStorage");
        // Retrieve Certificates Download settings
        receivedCertValue = applicationRestrictionsBundle.getBundle("Certificates");

        // If either bundle is missing, the whole certificate-download step is skipped and no
        // earlier queued request is replaced.
        if (receivedGcsValue != null && receivedCertValue != null) {
            gcsProjectId = receivedGcsValue.getString("project_id", "");
            gcsServiceAccountKey = receivedGcsValue.getString("service_account_key", "");
            gcsBucketName = receivedGcsValue.getString("bucket_name", "");
            gcsDeleteUserCerts = receivedCertValue.getBoolean("deleteUserCaCerts");

            LogUtil.d("DownloadCertificatesWorker", "RestrictionChangeReceiver#onReceive() :  parse the bundle data");
            // Retrieve Cert files
            JSONObject gcsCertFiles = new JSONObject();
            try {
                // If the cast to Bundle or a JSON put throws, the exception is caught below.
                // "files" is put into gcsCertFiles only after the loop, so the worker then
                // receives "{}".
                receivedCertParcelFiles = receivedCertValue.getParcelableArray("files");
                if (receivedCertParcelFiles != null && receivedCertParcelFiles.length > 0) {
                    // parse the bundles and put them in json format
                    Bundle[] files = new Bundle[receivedCertParcelFiles.length];
                    JSONArray jsonfiles = new JSONArray();
                    for (int i = 0; i < receivedCertParcelFiles.length; i++) {
                        JSONObject jsonfile = new JSONObject();
                        files[i] = (Bundle) receivedCertParcelFiles[i];
                        // JSONObject.put with a null value removes the key, so a file bundle
                        // without "fileName" produces an entry without that key.
                        jsonfile.put("fileName", files[i].getString("fileName"));
                        // check password for p12 file
                        if (files[i].getString("password") != null) {
                            jsonfile.put("password", files[i].getString("password"));
                        } else {
                            jsonfile.put("password", "");
                        }
                        jsonfiles.put(jsonfile);
                    }
                    // parse the jsonfiles to gcsCertFiles
                    gcsCertFiles.put("files", jsonfiles);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the service account key and file passwords are not logged
            DBGLog.d(context, "RestrictionChangeReceiver#onReceive() :  receivedGcsValue ... " +
                    " gcsProjectId: " + gcsProjectId + " / gcsServiceAccountKey: ***" + " / gcsBucketName: " + gcsBucketName + " / gcsDeleteUserCerts: " + gcsDeleteUserCerts +
                    " / gcsCertFiles: ***");

            LogUtil.d("DownloadCertificatesWorker", "RestrictionChangeReceiver#onReceive() :  start DownloadCertificatesWorker for GCP Download_V1");

            // The file list travels as one JSON string. WorkManager limits serialized Data to
            // 10240 bytes, and build throws if the key, account data and file list exceed that
            // limit.
            Data inputData =
                    new Data.Builder()
                    .putString("project_id", gcsProjectId)
                    .putString("service_account_key", gcsServiceAccountKey)
                    .putString("bucket_name", gcsBucketName)
                    .putString("files", gcsCertFiles.toString())
                    .putBoolean("deleteUserCaCerts", gcsDeleteUserCerts)
                    .build();

            // Create OneTimeWorkRequest
            OneTimeWorkRequest oneTimeWorkRequest =
                    new OneTimeWorkRequest.Builder(DownloadCertificatesWorker.class)
                    .setInputData(inputData)
                    .build();

            // Enqueue work
            WorkManager workManager = WorkManager.getInstance(context);
            // REPLACE cancels any pending or running request with the same unique name, so only
            // the latest configuration is downloaded.
            workManager.enqueueUniqueWork(
                    "DownloadCertificatesWorkerRequest",
                    ExistingWorkPolicy.REPLACE,
                    oneTimeWorkRequest
            );
        }

            // Everything in this block depends on the flag; the AppUsage worker check after the
            // block runs whether or not the flag is set.
            if (receivedUnderLincBizEmm) {
                // リモート権限
                boolean hasFiles = applicationRestrictionsBundle.getBundle("Files") != null;
                // Uses the same token as the check after this block, so when the flag is set an
                // app-usage match drives both the permission decision and the worker start.
                boolean hasAppUsage = "1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C".equals(appUsageActivate);
                boolean hasFileAccess = "DD41BB11-CA03-4EB1-8459-CD57D011CA0A".equals(fileAccessActivate);
                // needShowActivity picks which permission screen to show from the same three
                // conditions that decided whether a request is needed.
                if(PermissionUtility.needRequestPermission(hasFiles, hasAppUsage, hasFileAccess, context)){
                    // 権限要求画面を表示する
                    PermissionUtility.startPermissionActivity(context, PermissionUtility.needShowActivity(hasFiles, hasAppUsage, context));
                }

                DownloadFileUtil.startWorker(context);

                // 位置情報取得サービスを起動
                StartLocationUtil.startLocationService(context, 0);

                // FirebaseApp未初期化の場合例外が発生する。
                // initializeAppでの初期化を試み、それでも例外が出る場合はあきらめる（Exception catch）
                try {
                     // On failure, FirebaseApp is initialized and the call is retried once; a
                     // second failure is only logged, and onReceive continues.
                     settingFirebase(setting, context);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Retry firebase set listener. : " + e.getMessage());
                    try {
                        FirebaseApp.initializeApp(context);
                        settingFirebase(setting, context);
                    } catch (Exception e2) {
                        LogUtil.e(TAG, "firebase initialize failed. : " + e2.getMessage());
                    }
                }
            }
            // Starts the app-usage worker whenever the exact token is configured, independent of
            // the flag checked above.
            if ("1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C".equals(appUsageActivate)) {
                LogUtil.d(TAG, "RestrictionChangeReceiver#onReceive(): AppUsage startWorker call");
                AppUsageUtil.startWorker(context);
            }
        }


    // for test
    private void setRestriction(String action) {
        // Fills the fields with fixed values for the TRUE and FALSE test actions; any other action
        // leaves them untouched. The FALSE branch does not change dataStall.
        if (action.equals("jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_TRUE")) {
            receivedSwUpdateStatus = 1;
            receivedSdEncryption = true;
            mobileDataLockActivate = "5EB5F883-4104-4ED2-A18A-DACAA6BEF581";
            mobileDataLockValue = "1111";
            mobileDataLockApn = "abc";
            felicalockActivate = "A4237667-0C9B-4919-B7D3-CA20C64EE119";
            felicalockValue = true;
            dataStall = "493A5F03-6312-4CF2-9FBB-6DD87910AC95";
        }
        else if (action.equals("jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_FALSE")) {
            receivedSwUpdateStatus = 0;
            receivedSdEncryption = false;
            mobileDataLockActivate = "5EB5F883-4104-4ED2-A18A-DACAA6BEF581";
            mobileDataLockValue = "";
            mobileDataLockApn = "";
            felicalockActivate = "A4237667-0C9B-4919-B7D3-CA20C64EE119";
            felicalockValue = false;
        }
    }

    /**
     * Fetches the Firebase instance ID token and, when it differs from the stored one, saves it
     * and reports it to RestrictionResultReceiver.
     */
    private void settingFirebase(RestrictionSetting setting, final Context context) {

        // The listener runs asynchronously after the task completes, so it may run after onReceive
        // has already returned.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        // Task failed
                        LogUtil.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    // Task ok.
                    String token = task.getResult().getToken();
                    String oldToken = setting.getToken();
                    LogUtil.d(TAG, "token = " + token + ", oldToken = " + oldToken);
                    // The new token is saved before the report is broadcast. If the token is
                    // unchanged, nothing is stored or sent.
                    if (!oldToken.equals(token)) {
                        setting.setToken(token);
                        LogUtil.d(TAG, "Set Token: " + token);
                        // notify RestrictionResultReceiver of the new token
                        Intent intent = new Intent();
                        intent.setClassName(
                                "jp.co.welrirel.android.shoemconfig",
                                "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
                        // The token is carried in the FcmToken extra of an explicit broadcast to
                        // this package's result receiver.
                        intent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FCM_REPORT");
                        intent.putExtra("FcmToken", token);
                        context.sendBroadcast(intent);
                    }
                });
    }

}
