/*
 * Gathers device facts and carries out device-management actions for a configuration app, all as
 * static helpers with no instances. It reports storage size, SIM numbers, SIM changes and
 * non-allowed SIMs as keyed app states, checks SIM numbers and the preferred APN against allowed
 * lists from managed configuration, starts services and sends broadcasts to a companion package,
 * posts or cancels notifications, shows or hides launcher components, and turns the phone log
 * feature on or off. Values needed for change detection, such as the last storage size and the
 * last SIM numbers, are kept in a RestrictionSetting passed in by the caller. The collection-based
 * methods only append KeyedAppState entries; sending them is left to the caller, for example with
 * the reporter from getKeyedAppStatesReporter. SIM checks share one chain: getSIMNo calls
 * getFormattedPhoneNumber, which calls getSubscriptionInfo.
 */
package jp.co.welrirel.android.shoemconfig;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.enterprise.feedback.KeyedAppState;
import androidx.enterprise.feedback.KeyedAppStatesCallback;
import androidx.enterprise.feedback.KeyedAppStatesReporter;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import jp.co.welrirel.android.emm.phonelog.service.PhoneLogForegroundService;
import jp.co.welrirel.android.shoemconfig.extra.RestrictionManagerService;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.service.SDCardRestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

/**
 * Holds one piece of mutable static state, the cached feedback reporter; every other method works
 * only on its arguments and system services.
 */
public class UtilFunctions {

    /**
     * Tag for the LogUtil calls; the DBGLog calls take the context instead.
     */
    private static final String TAG = UtilFunctions.class.getSimpleName();

    /**
     * Created on the first getKeyedAppStatesReporter call and then shared by every later caller,
     * so the context given on that first call is the one the reporter keeps.
     */
    private static KeyedAppStatesReporter sKeyedAppStatesReporter;

    /**
     * Only logs the state code it receives under a fixed tag; it does not retry or change any
     * state.
     */
    public static KeyedAppStatesCallback keyedAppStatesCallback = new KeyedAppStatesCallback() {
        @Override
        public void onResult(int state, Throwable throwable) {
            Log.i("jp.co.welrirel.android.shoemconfig", "keyedAppStatesCallback#onResult: " + state);
        }
    };

    /**
     * Lazy creation: the first call builds the reporter from the given context, and later calls
     * return that same instance whatever context they pass.
     */
    public static KeyedAppStatesReporter getKeyedAppStatesReporter(Context context) {
        if (sKeyedAppStatesReporter == null) {
            sKeyedAppStatesReporter = KeyedAppStatesReporter.create(context);
        }
        return sKeyedAppStatesReporter;
    }

    /**
     * SIGNATURE_MATCH means this app and the system UI package are signed with the same
     * certificate; setupNWSetting uses the result to choose which of two packages receives its
     * service start. With silent set to true, nothing is logged.
     */
    public static boolean getSignatureMatched(Context applicationContext, PackageManager pm, boolean silent) {
        if ( pm.checkSignatures("com.android.systemui", applicationContext.getPackageName()) == PackageManager.SIGNATURE_MATCH ) {
            if (silent == false) {
                DBGLog.i(applicationContext, "Signature matched.");
            }
            return true;
        }

        if (silent == false) {
            DBGLog.i(applicationContext, "Signature not matched.");
        }
        return false;
    }

    /**
     * Existence is judged only by whether getPackageInfo throws NameNotFoundException; the
     * returned info is discarded. With silent set to true, nothing is logged.
     */
    public static boolean isApplicationExist(Context applicationContext, String packageName, boolean silent) {
        try {
            applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            if (silent == false) {
                DBGLog.i(applicationContext, packageName + " is exist.");
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (silent == false) {
                DBGLog.i(applicationContext, packageName + " is not exist.");
            }
            return false;
        }
    }

    /**
     * ポーリング
     * @param context アプリ
     * @param packageName パッケージ名
     * @param className　クラス名
     * @param action アクション
     * @param intent インテント
     * @param period 周期
     * @param sender 送信元
     */
    public static void setPolling(final Context context, final String packageName, final String className, final String action, final Intent intent, final int period, final String sender) {
        // Handler() with no Looper argument binds to the calling thread's Looper, so this must be
        // called on a thread that has one. The period is the delay in milliseconds before a single
        // broadcast; the Runnable does not repost itself, so any repetition depends on later
        // calls.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ブロードキャスト
                intent.setClassName(packageName , className);
                // The caller's intent object is changed when the Runnable runs, not when it is
                // scheduled. Its action is replaced only when action is non-null; otherwise the
                // action already on the intent is kept.
                if ( action != null ) {
                    intent.setAction(action);
                }
                // Sent as an explicit broadcast, because setClassName above fixed the target
                // package and class.
                context.sendBroadcast(intent);
                DBGLog.i(context, "Polling#Intent send to : " + packageName + " / action :" + action + " / from: " + sender);
            }
        }, period);
    }

    /**
     * Moves the default shared preferences into device-protected storage once, so they can be read
     * before the user unlocks the device. The moved flag is read from and written to the
     * device-protected context, which is where the preferences end up.
     */
    public static void prepareDirectBoot(Context applicationContext) {
        // DeviceProtectedStorage の準備
        Context deviceProtectedStorageContext = applicationContext.createDeviceProtectedStorageContext();

        // DeviceProtectedStorage移行
        RestrictionSetting setting = new RestrictionSetting(applicationContext);
        boolean isSharedPreferencesMoved = setting.getSharedPreferencesMoved(deviceProtectedStorageContext);
        DBGLog.i(applicationContext, "RestrictionServiceReceiver#onReceive() isSharedPreferencesMoved : " + isSharedPreferencesMoved);

        if (!isSharedPreferencesMoved) {
            // The flag is set only after the move, so a later call sees it and skips the move. A
            // call that fails between the two steps would attempt the move again next time.
            deviceProtectedStorageContext.moveSharedPreferencesFrom(applicationContext, PreferenceManager.getDefaultSharedPreferencesName(applicationContext));
            setting.setSharedPreferencesMoved(deviceProtectedStorageContext);
            DBGLog.i(applicationContext, "RestrictionServiceReceiver#onReceive() SharedPreferencesMoved : done");
        }
    }

    /**
     * Builds one KeyedAppState from the four values and appends it. Nothing is sent here, so
     * duplicate keys added by the caller stay in the collection as separate entries.
     */
    public static void addStates(Collection<KeyedAppState> keyedAppStates, String key, int severity, String message, String data) {
        keyedAppStates.add(KeyedAppState.builder()
                .setKey(key)
                .setSeverity(severity)
                .setMessage(message)
                .setData(data)
                .build());
    }

    /**
     * Adds a StorageCapacity state only when the total size of the default internal volume differs
     * from the stored value, and stores the new value first. Example: stored 0 and total
     * 64000000000 gives a mismatch, so 64000000000 is saved and reported as the decimal string
     * "64000000000". A second call that reads the same total adds nothing.
     */
    public static void getStorageCapacity(Context context, Collection<KeyedAppState> keyedAppStates, RestrictionSetting setting) {

        try {
            // The whole check, including the system service lookup, runs only when the setting
            // reports this condition; otherwise the collection is left unchanged.
            if (setting.isUnderLincBizEmm()) {
                long storageTotalBytes = context.getSystemService(StorageStatsManager.class).getTotalBytes(StorageManager.UUID_DEFAULT);

                long storageCapacity = setting.getStorageCapacity();
                if (storageCapacity == storageTotalBytes) {
                    DBGLog.i(context, "getStorageCapacity: Storage capacity not changed: " + storageTotalBytes);

                } else {
                    setting.setStorageCapacity(storageTotalBytes);

                    addStates(keyedAppStates, "StorageCapacity", KeyedAppState.SEVERITY_INFO, "ストレージ容量", String.valueOf(storageTotalBytes));
                    DBGLog.i(context, "getStorageCapacity: Storage capacity changed from " + storageCapacity + " to " + storageTotalBytes);
                }
            }
        } catch (IOException e) {
            // An IOException from getTotalBytes is only logged; the stored capacity stays
            // unchanged, so the next call compares against the old value again.
            DBGLog.e(context, "phoneNoCheck#setEMMFeedback Can not get storage capacity. message : " + e.getMessage());
        }
    }

    /**
     * Reads the current numbers for slots 0 and 1, compares them with the stored numbers, appends
     * phone number and SIM change states, stores the new numbers, and finally checks for a
     * non-allowed SIM. The two report switches come from managed configuration, and a missing key
     * counts as off. The stored numbers must be non-null, because equals is called on them.
     */
    public static void getSIMInfo(Context context, Collection<KeyedAppState> keyedAppStates, RestrictionSetting restrictionSetting, boolean requestFlag) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = manager.getApplicationRestrictions();
        boolean isSimChangedChecked = appRestrictions.getBoolean("ReportSimChanged", false);
        boolean isNonAllowedSimChecked = appRestrictions.getBoolean("ReportNonAllowedSim", false);

        // 電話番号取得
        String simOneNumber = getSIMNo(context, 0);
        // Each number can be null (no active subscription in the slot, or no number), an empty
        // string (an exception while reading), or a formatted number.
        String simTwoNumber = getSIMNo(context, 1);
        DBGLog.i(context, "simOneNumber : " + simOneNumber + " / simTwoNumber :" + simTwoNumber);

        // 取得した電話番号
        String prefSim1 = restrictionSetting.getSIM1Number();
        String prefSim2 = restrictionSetting.getSIM2Number();
        DBGLog.i(context, "pref_sim1 : " + prefSim1 + " / pref_sim2 :" + prefSim2);

        // フィードバック
        String sim1change = "";
        String sim2change = "";

        // Null is turned into an empty string only for the feedback data and the number-change
        // comparison. A slot that was empty before and is still empty therefore compares equal to
        // a stored empty value.
        if (simOneNumber != null) {
            sim1change = simOneNumber;
        }

        if (simTwoNumber != null) {
            sim2change = simTwoNumber;
        }

        // requestFlag forces both number states to be reported even when nothing changed.
        // Otherwise a number is reported only when it differs from the stored one. Example: stored
        // "090-1234-5678" and the SIM is now gone, so sim1change is "" and Phonenumber1 is
        // reported with an empty value.
        if (requestFlag || !prefSim1.equals(sim1change)) {
            addStates(keyedAppStates, "Phonenumber1", KeyedAppState.SEVERITY_INFO, "電話番号１", sim1change);
        }

        if (requestFlag || !prefSim2.equals(sim2change)) {
            addStates(keyedAppStates, "Phonenumber2", KeyedAppState.SEVERITY_INFO, "電話番号２", sim2change);
        }

        // Sim1変更チェック
        if (simOneNumber != null) {
            // The change test here uses the raw value, so it runs only when a number (possibly an
            // empty string) was read; the null case is handled in the else branch as a removal.
            if (!prefSim1.equals(simOneNumber)) {
                DBGLog.i(context, "sim1 changed.");

                // 通知の設定に従う
                if (isSimChangedChecked) {
                    addStates(keyedAppStates, "sim1changed", KeyedAppState.SEVERITY_INFO, "SIM1挿抜を検出", Boolean.toString(true));
                }
            } else {
                DBGLog.i(context, "sim1 not changed.");
            }
        } else {
            DBGLog.i(context, "sim1: not detected.");

            // No SIM now, but a number was stored, so the SIM counts as removed; this uses the
            // same sim1changed key as a swap, again only when ReportSimChanged is on.
            if (!prefSim1.equals("")) {
                DBGLog.i(context, "sim1: removed.");

                // 通知の設定に従う
                if (isSimChangedChecked) {
                    addStates(keyedAppStates, "sim1changed", KeyedAppState.SEVERITY_INFO, "SIM1挿抜を検出", Boolean.toString(true));
                }
            }
        }

        // Stored after both comparisons so that the next call compares against this reading. When
        // no SIM is detected, the value passed is null, not an empty string.
        restrictionSetting.setSIM1Number(simOneNumber);

        // Sim2変更チェック
        if (simTwoNumber != null) {
            // Same logic as slot 0, applied to slot 1 with its own keys and stored value.
            if (!prefSim2.equals(simTwoNumber)) {
                DBGLog.i(context, "sim2 changed.");

                // 通知の設定に従う
                if (isSimChangedChecked) {
                    addStates(keyedAppStates, "sim2changed", KeyedAppState.SEVERITY_INFO, "SIM2挿抜を検出", Boolean.toString(true));
                }
            } else {
                DBGLog.i(context, "sim2 not changed.");
            }
        } else {
            DBGLog.i(context, "sim2: not detected.");

            if (!prefSim2.equals("")) {
                DBGLog.i(context, "sim2: removed.");

                // 通知の設定に従う
                if (isSimChangedChecked) {
                    addStates(keyedAppStates, "sim2changed", KeyedAppState.SEVERITY_INFO, "SIM2挿抜を検出", Boolean.toString(true));
                }
            }
        }

        // Saves slot 1's reading so the next call compares against it, just as slot 0 is saved
        // above.
        restrictionSetting.setSIM2Number(simTwoNumber);

        // 許可されたSIMカードチェック
        boolean isRestricted = restrictedSIMFound(context, restrictionSetting.getMobileDataLockValue());
        // restrictedSIMFound reads both numbers again and checks them against the allowed list
        // held as the mobile data lock value. The result is reported only when ReportNonAllowedSim
        // is on, and only when it is true, so a false result never adds a state.
        if (isRestricted) {
            if (isNonAllowedSimChecked) {
                addStates(keyedAppStates, "simNotAllowed", KeyedAppState.SEVERITY_INFO, "許可されないSIMを検出", Boolean.toString(isRestricted));
            }
        }
    }

    /**
     * Every exception is caught and the empty default is returned, so callers cannot tell a read
     * failure from an empty number; a null from getFormattedPhoneNumber is passed through
     * unchanged.
     */
    public static String getSIMNo(Context context, int simSlotIndex) {
        String lineNo = "";

        try {
            lineNo = getFormattedPhoneNumber(context, simSlotIndex, context.getSystemService(SubscriptionManager.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lineNo;
    }

    /**
     * SubscriptionInfoを取得する
     * @param simSlotIndex SIMスロット
     * @param subscriptionManager SubscriptionManagerクラス
     * @return SubscriptionInfo
     */
    private static SubscriptionInfo getSubscriptionInfo(int simSlotIndex, SubscriptionManager subscriptionManager) {
        // SubscriptionInfoを取得するメソッド呼び出しは、READ_PHONE_STATE権限が必要のため付与していること
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        // A null list, which happens when no subscription is active, leads to null just like a
        // list with no matching slot.
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                // Returns the first active subscription in the requested slot; slot indices here
                // are 0 and 1.
                if (subscription.getSimSlotIndex() == simSlotIndex) {
                    return subscription;
                }
            }
        }

        return null;
    }

    /**
     * 指定されたスロットの端末番号を取得する
     * @param context アプリ
     * @param slotIndex スロット
     * @param subscriptionManager SubscriptionManagerクラス
     * @return 端末番号
     */
    public static String getFormattedPhoneNumber(Context context, int slotIndex, SubscriptionManager subscriptionManager) {
        String number;
        // Null subscription info skips the whole lookup and the method returns null.
        SubscriptionInfo subscriptionInfo = getSubscriptionInfo(slotIndex, subscriptionManager);

        if (subscriptionInfo != null) {
            // 端末番号を取得する
            TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
            var phoneNumber = "";
            // On API 33 and above, the number is taken from SubscriptionManager first. When that
            // is empty, or on older versions, it falls back to the per-subscription
            // getLine1Number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                phoneNumber = subscriptionManager
                        .getPhoneNumber(subscriptionInfo.getSubscriptionId());
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = telephonyManager
                        .createForSubscriptionId(subscriptionInfo.getSubscriptionId())
                        .getLine1Number();
            }

            // 端末番号の形式を整える
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The country ISO is upper-cased with Locale.ROOT, so "jp" becomes "JP".
                // PhoneNumberUtils.formatNumber can return null when it cannot format the number,
                // and that null is returned to the caller.
                number = PhoneNumberUtils.formatNumber(phoneNumber, subscriptionInfo.getCountryIso().toUpperCase(Locale.ROOT));
                return number;
            }
        }

        // Reached when the slot has no subscription or both sources give an empty number.
        return null;
    }

    /**
     * Skips the start when a running service reports the same class name; only the class name is
     * compared, not the package. On recent Android versions, getRunningServices lists only the
     * caller's own services.
     */
    public static void startService(Context applicationContext, String restrictionServiceClassName) {

        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isFound = false;

        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (restrictionServiceClassName.equals(service.service.getClassName())) {
                isFound = true;
                break;
            }
        }

        if (isFound) {
            DBGLog.i(applicationContext, restrictionServiceClassName + ": Service already started : not start service.");
            return;
        }

        String packageName = applicationContext.getPackageName();
        Intent startServiceIntent = new Intent().setClassName(
                packageName, restrictionServiceClassName);
        // The receiving service can recognise this start by its action. Any failure, for example
        // when a foreground start is not allowed, is only logged and not rethrown.
        startServiceIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_START_SERVICE");

        try {
            applicationContext.startForegroundService(startServiceIntent);
        } catch (Exception e) {
            LogUtil.e(TAG, "startService: Failed to start service " + restrictionServiceClassName + " packageName " + packageName + " : " + e.getMessage());
        }
    }

    /**
     * シャープのデバイスかどうかの判断
     * @return シャープデバイスの場合 : true, それ以外 : false
     */
    public static boolean isSHARP() {
        // Compares the manufacturer system property with a fixed value, case-sensitively; an unset
        // property reads as an empty string and so gives false.
        return SystemProperties.get("ro.product.manufacturer").equals("SHARP");
    }

    /**
     * シャープのデバイスかどうかによってメイン部分とサブ部分のパッケージ名を切り替える
     * @param applicationContext アプリ
     * @param restrictionServicePackageName デバイスのパッケージ名
     */
    public static void requestStartService(Context applicationContext, String restrictionServicePackageName) {

        // Sends two explicit broadcasts with the same action. The first always goes to
        // RestrictionServiceReceiver in the given package. The second goes to StateReceiver,
        // either in the given package or in this app's main package, depending on isSHARP.
        applicationContext.sendBroadcast(new Intent().setClassName(
                restrictionServicePackageName,
                "jp.co.welrirel.android.shoemconfig.service.RestrictionServiceReceiver").setAction(
                "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_START_SERVICE"));

        String stateReceiverPackage = isSHARP() ? restrictionServicePackageName : "jp.co.welrirel.android.shoemconfig";

        applicationContext.sendBroadcast(new Intent().setClassName(stateReceiverPackage,
                "jp.co.welrirel.android.shoemconfig.service.StateReceiver").setAction(
                "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_START_SERVICE"));
    }

    /**
     * With isShow set to true, the "default" channel is (re)created using the title as its channel
     * name and the notification is posted under the id type. Otherwise the notification with that
     * id is cancelled. Posting again with the same id replaces the earlier notification.
     */
    public static void makeNotify(Context applicationContext, String title, String desc, boolean isShow, int type, PendingIntent pendingIntent) {
        // 通知チャネルを作成
        String channelId = "default";
        NotificationManager notificationManager =
                (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(false);

        if (notificationManager != null && isShow) {
            notificationManager.createNotificationChannel(channel);
            // Only these three ids carry the tap intent; every other id is posted without one, so
            // any pendingIntent passed with them is ignored.
            if (type == ConstantHolder.NOTIF_ID_APP_UPDATED || type == ConstantHolder.NOTIF_ID_ALARM_PERMISSION_ENABLE || type == ConstantHolder.NOTIF_ID_USAGE_PERMISSION_ENABLE) {
                notificationManager.notify(type, new Notification.Builder(applicationContext, channelId)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_monoclo)
                        .build());
            } else {
                notificationManager.notify(type, new Notification.Builder(applicationContext, channelId)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setSmallIcon(R.drawable.ic_monoclo)
                        .build());
            }

        } else {
            notificationManager.cancel(type);
        }
    }

    /**
     * Chooses one of three actions from the encrypted-mount property, the SD card path list and
     * the force flag, all under one notification id so they replace each other. Not encrypted and
     * forced gives the forced notice; encrypted and forced gives the done notice; not encrypted
     * and not forced cancels. Every other combination leaves the current notification unchanged.
     */
    public static void setupSDEncryptNotification(RestrictionSetting restrictionSetting, Context context) {
        // フラグの状況を確認する
        String sdcardEncryptMounted = SystemProperties.get("vold.sdcard_encrypt_mounted");
        DBGLog.i(context, "RestrictionSetting#setSDCardEncryptForce(): vold.sdcard_encrypt_mounted " + sdcardEncryptMounted);
        DBGLog.i(context, "RestrictionSetting#setSDCardEncryptForce(): getSDCardEncryptForceStat " + restrictionSetting.getSDCardEncryptForceStat());

        // SDカードのパスを取得
        List<String> sdPaths = SDCardRestrictionSetting.getRemovableStoragePaths(context);
        DBGLog.i(context, "getSDpath : " + sdPaths);

        if (sdPaths != null & !sdcardEncryptMounted.equals("1") && restrictionSetting.getSDCardEncryptForceStat()) {

            // メッセージ送信 暗号化推奨
            makeNotify(context,
                    context.getString(R.string.sd_not_encrypted_forced_notice_title),
                    context.getString(R.string.sd_not_encrypted_forced_notice_desc),
                    true, ConstantHolder.NOTIF_ID_SD_ENCRYPT_FORCE_RESERVED, null);

        } else if (sdcardEncryptMounted.equals("1") && restrictionSetting.getSDCardEncryptForceStat()) {

            // 暗号化済み
            makeNotify(context,
                    context.getString(R.string.sd_encrypted_forced_notice_title),
                    context.getString(R.string.sd_encrypted_forced_notice_desc),
                    true, ConstantHolder.NOTIF_ID_SD_ENCRYPT_FORCE_RESERVED, null);
        } else if (sdPaths != null & !sdcardEncryptMounted.equals("1") && !restrictionSetting.getSDCardEncryptForceStat()) {
            // 通知削除
            makeNotify(context,
                    "" ,
                    "",
                    false, ConstantHolder.NOTIF_ID_SD_ENCRYPT_FORCE_RESERVED, null);
        }
    }

    /**
     * Returns one of three constants. An empty config means no restriction, even if SIMs are
     * present. Otherwise the result is matched when either slot's number equals an entry. Only
     * hyphens are removed, on both sides. Example: config "090-1111-2222,080-3333-4444" becomes
     * {"09011112222","08033334444"}, and a SIM1 value of "090-1111-2222" matches.
     */
    public static int hasAllowedSIM(Context context, String allowedSimConfig) {
        String[] allowedSims = allowedSimConfig.replaceAll("-", "").split(",");

        boolean isSimMatched = false;

        // 電話番号取得
        String simOneNumber = getSIMNo(context, 0);
        String simTwoNumber = getSIMNo(context, 1);

        if (!allowedSimConfig.equals("")) {

            DBGLog.i(context, "Allowed SIM: " + allowedSimConfig);

            // Every entry is checked against both slots with no early exit; any single equality is
            // enough.
            for (String allowedSim : allowedSims) {

                if (simOneNumber != null) {
                    if (allowedSim.equals(simOneNumber.replaceAll("-", ""))) {
                        DBGLog.i(context, "SIM1 Matched! " + simOneNumber);
                        isSimMatched = true;
                    }
                }

                if (simTwoNumber != null) {
                    if (allowedSim.equals(simTwoNumber.replaceAll("-", ""))) {
                        DBGLog.i(context, "SIM2 Matched! " + simTwoNumber);
                        isSimMatched = true;
                    }
                }
            }

            if (isSimMatched) {
                return ConstantHolder.SIM_RESTRICTED_AND_MATCHED;
            } else {
                DBGLog.i(context, "All SIM not Matched!");
                return ConstantHolder.SIM_RESTRICTED_AND_NOT_MATCHED;
            }

        } else {
            DBGLog.i(context, "SIM not Restricted");

            return ConstantHolder.SIM_NOT_RESTRICTED;
        }

    }

    /**
     * Returns true only when an allowed list is configured, at least one SIM number was read and
     * none of them equals an allowed entry. Entries are compared in the same hyphen-free form as in
     * hasAllowedSIM.
     */
    public static boolean restrictedSIMFound(Context context, String allowedSimConfig) {

        // An empty config splits into one empty entry, so the loop still runs. The final return is
        // gated on a non-empty config, so an empty config always returns false.
        String[] allowedSims = allowedSimConfig.replaceAll("-", "").split(",");

        boolean isSimMatched = false;
        boolean isNoSim = false;

        // 電話番号取得
        String simOneNumber = getSIMNo(context, 0);
        String simTwoNumber = getSIMNo(context, 1);

        if (!allowedSimConfig.equals("")) {
            DBGLog.i(context, "Allowed SIM: " + allowedSimConfig);
        } else {
            DBGLog.i(context, "SIM not Restricted");
        }
        for (String allowedSim : allowedSims) {

            if (simOneNumber != null) {
                if (allowedSim.equals(simOneNumber.replaceAll("-", ""))) {
                    DBGLog.i(context, "SIM1 Matched! " + simOneNumber);
                    isSimMatched = true;
                }
            }

            if (simTwoNumber != null) {
                if (allowedSim.equals(simTwoNumber.replaceAll("-", ""))) {
                    DBGLog.i(context, "SIM2 Matched! " + simTwoNumber);
                    isSimMatched = true;
                }
            }
        }

        // No number in either slot is reported as "no SIM", which is never treated as restricted.
        if (simOneNumber == null && simTwoNumber == null) {
            DBGLog.i(context, "No SIM detected.");
            isNoSim = true;
            isSimMatched = false;
        }

        // Example: config "09011112222", SIM1 "080-3333-4444" and SIM2 null give no match and a
        // SIM present, so the result is true. If SIM1 were "090-1111-2222", the result would be
        // false.
        if (!isSimMatched && !isNoSim && !allowedSimConfig.equals("")) {
            DBGLog.i(context, "Restricted SIM detected.");
            return true;
        } else {
            return false;
        }

    }

    /**
     * An empty config returns APN_NOT_RESTRICTED before any query. Otherwise the preferred APN of
     * the active data subscription is read from the telephony provider and compared exactly, with
     * no trimming, against each comma-separated entry. Example: config "a.apn,b.apn" with current
     * "b.apn" is matched, but " b.apn" with a space would not be.
     */
    public static int isApnMatched(Context context, String allowedApnConfig) {
        boolean isMatched = false;

        if (!allowedApnConfig.equals("")) {
            DBGLog.i(context, "Allowed APN: " + allowedApnConfig);
        } else {
            DBGLog.i(context, "APN not Restricted");
            return ConstantHolder.APN_NOT_RESTRICTED;
        }

        String[] allowedApnList = allowedApnConfig.split(",");

        // When no data subscription is active, this static call returns the invalid subscription
        // id, and that value is placed in the query URI as is.
        int subscriptionId = SubscriptionManager.getActiveDataSubscriptionId();

        DBGLog.i(context, "Sub ID :" + subscriptionId);

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn/subId/" + subscriptionId),
                new String[]{"_id", "name", "apn"}, null, null, null);

        // Every returned row is checked, and a match on any row is enough; an empty cursor leaves
        // the result as not matched.
        if(cursor.moveToFirst()) {
            do {
                String currentApn = cursor.getString(cursor.getColumnIndex("apn"));
                DBGLog.i(context, "Current APN: " + currentApn);

                for (String allowedApn : allowedApnList) {
                    if (allowedApn != null &&  allowedApn.equals(currentApn)) {
                        DBGLog.i(context, "Current APN Matched! :" + allowedApn);
                        isMatched = true;
                    }
                }
            } while (cursor.moveToNext());
        }

        if (!isMatched) {
            DBGLog.i(context, "Current APN not Matched!");
        }

        // The cursor is closed only after the loop, on the normal path.
        cursor.close();

        if(isMatched) {
            return ConstantHolder.APN_RESTRICTED_AND_MATCHED;
        } else {
            return ConstantHolder.APN_RESTRICTED_AND_NOT_MATCHED;
        }

    }

    /**
     * Enabling the component with DONT_KILL_APP makes its launcher entry appear without stopping
     * the app. Any exception, such as an unknown component, is only logged, so callers get no
     * failure signal.
     */
    public static void displayIcon(Context context, String packageName, String className) {
        ComponentName component;

        try {
            component = new ComponentName(packageName, className);
            DBGLog.i(context, "display icon: " + className);

            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LogUtil.w(TAG, "displayIcon: Unknown component: " + e.getMessage());
        }
    }

    /**
     * Mirror of displayIcon: the component is disabled, hiding its launcher entry, again without
     * killing the app, and failures are only logged.
     */
    public static void removeIcon(Context context, String packageName, String className) {
        ComponentName component;

        try {
            component = new ComponentName(packageName, className);
            DBGLog.i(context, "remove icon: " + className);

            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LogUtil.w(TAG, "removeIcon: Unknown component: " + e.getMessage());
        }
    }

    /**
     * Only an explicit ENABLED setting counts as shown. The DEFAULT state, where the manifest
     * value applies, returns false even if the manifest enables the component.
     */
    public static boolean isDisplayIcon(Context context, String packageName, String className) {
        ComponentName component;

        try {
            component = new ComponentName(packageName, className);
            LogUtil.d(TAG, "isDisplayIcon: packageName: " + packageName + ", componentName: " + className);

            PackageManager packageManager = context.getPackageManager();
            int settingState = packageManager.getComponentEnabledSetting(component);
            if (settingState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "isDisplayIcon: Unknown component: " + e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * Reads the DisplayApprovalScreen managed value, which defaults to an empty string, and
     * compares it with three fixed identifiers in order. The first identifier that matches and
     * whose own skip flag is off decides the kind; otherwise the result is DONT_DISPLAY_APPROVAL.
     */
    public static int getApproveDisplayKind(Context context) {
        int approveDisplayKind = ConstantHolder.DONT_DISPLAY_APPROVAL;

        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = manager.getApplicationRestrictions();
        // 同意フラグ
        String displayApprovalScreen = appRestrictions.getString("DisplayApprovalScreen", "");
        RestrictionSetting restrictionSetting = new RestrictionSetting(context);

        // 同意画面の表示をチェック
        if (displayApprovalScreen.equals("468F93C7-3C87-4C43-A8DB-692A6AFA1BEE") & !restrictionSetting.getPersonalInfoApprovalSkip()) {
            approveDisplayKind = ConstantHolder.DISPLAY_PERSONAL_APPROVAL;
        } else if(displayApprovalScreen.equals("E26D3E92-710B-4683-80FA-864517819A94") & !restrictionSetting.getLocationInfoApprovalSkip()) {
            approveDisplayKind = ConstantHolder.DISPLAY_LOCATION_APPROVAL;
        } else if(displayApprovalScreen.equals("6EC644C2-FD01-423F-92E2-23A50C8A5D1D") & !restrictionSetting.getPhonelogInfoApprovalSkip()) {
            approveDisplayKind = ConstantHolder.DISPLAY_PHONELOG_APPROVAL;
        }

        DBGLog.i(context, "getApproveDisplayKind(): approveDisplayKind = " + approveDisplayKind);

        return approveDisplayKind;
    }

    /**
     * Compares the brand property, not the manufacturer, against the same fixed value used by
     * isSHARP.
     */
    public static boolean isMvno() {
        return SystemProperties.get("ro.product.brand").equals("SHARP");
    }

    /**
     * The whole restrictions bundle is forwarded as the "restrictions" extra to
     * RestrictionManagerService. A signature match targets this app's main package; otherwise the
     * second package is used. Unlike startService, this start is not wrapped in a try, so failures
     * reach the caller.
     */
    public static void setupNWSetting(Context applicationContext, Bundle restrictions) {
        String nwPackageName;
        if (getSignatureMatched(applicationContext, applicationContext.getPackageManager(), false)) {
            nwPackageName = "jp.co.welrirel.android.shoemconfig";
        } else {
            nwPackageName = "jp.co.welrirel.android.shoemconfig2";
        }
        applicationContext.startForegroundService(new Intent().setClassName(nwPackageName, RestrictionManagerService.class.getName())
                .setAction("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_EXTRA_RESTRICTIONS_SET_ALL")
                .putExtra("restrictions", restrictions));
    }

    public static void activatePhoneLog(Context applicationContext, String phonelogURL) {
        DBGLog.i(applicationContext, "Activate Phone Log Service. ");

        // The secure ANDROID_ID is passed to the started activity as an extra.
        final String ssaid = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // FLAG_ACTIVITY_NEW_TASK lets an application context start an activity, and CLEAR_TOP
        // drops any activities above an existing instance of the target.
        Intent startActivityIntent = new Intent().setClassName(
                "jp.co.welrirel.android.shoemconfig" , "jp.co.welrirel.android.emm.phonelog.PhoneLogSpringboadActivity")
                .putExtra("jp.co.welrirel.android.emm.phonelog.intent.extra.ssaid", ssaid)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 取得URLの設定
        if (phonelogURL != null) {
            DBGLog.i(applicationContext, "phoneLogUrl: " + phonelogURL);

            // Each URL extra is the given base followed by a fixed path under
            // /api/communicationrecord/, with no separator added. A null base leaves out all three
            // extras.
            startActivityIntent
                    .putExtra("jp.co.welrirel.android.emm.phonelog.intent.extra.calllog_url", phonelogURL + "/api/communicationrecord/calllog")
                    .putExtra("jp.co.welrirel.android.emm.phonelog.intent.extra.smslog_url", phonelogURL + "/api/communicationrecord/smslog")
                    .putExtra("jp.co.welrirel.android.emm.phonelog.intent.extra.data-usage_url", phonelogURL + "/api/communicationrecord/data-usage");
        }

        applicationContext.startActivity(startActivityIntent);

        // Phonelog Activityのアイコン表示
        UtilFunctions.displayIcon(applicationContext, "jp.co.welrirel.android.shoemconfig",
                "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity");
        // App2上のPhonelogアイコンを抑止
        Intent iconControlIntent = new Intent().setClassName(
                "jp.co.welrirel.android.shoemconfig2" ,
                "jp.co.welrirel.android.shoemconfig.service.StateReceiver");
        // After launching, the phone log icon is enabled in the main package, and the second
        // package's StateReceiver is asked to remove its own phone log icon.
        iconControlIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_REMOVE_ICON");
        iconControlIntent.putExtra("icon_remove_phonelog", true);
        applicationContext.sendBroadcast(iconControlIntent);
    }

    /**
     * Each package is handled only if its phone log icon is currently explicitly enabled. For the
     * main package, the icon is disabled here and its foreground service is stopped. For the
     * second package, only a removal broadcast is sent.
     */
    public static void deactivatePhoneLog(Context applicationContext) {
        // Phonelog Activity Appの非表示
        if (UtilFunctions.isDisplayIcon(applicationContext, "jp.co.welrirel.android.shoemconfig",
                "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity")) {
            DBGLog.i(applicationContext, "Remove phonelog App1.");
            UtilFunctions.removeIcon(applicationContext,
                    "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity");
            // PhoneLogForegroundServiceの終了
            applicationContext.stopService(new Intent()
                    .setClassName("jp.co.welrirel.android.shoemconfig", PhoneLogForegroundService.class.getName()));
        }
        // Reads the enabled setting of a component in the second package; if that lookup throws,
        // isDisplayIcon returns false and no broadcast is sent.
        if (UtilFunctions.isDisplayIcon(applicationContext, "jp.co.welrirel.android.shoemconfig2" ,
                "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity")) {
            DBGLog.i(applicationContext, "Remove phonelog App2.");
            // App2上のPhonelogアイコンを抑止
            Intent iconControlIntent = new Intent().setClassName(
                    "jp.co.welrirel.android.shoemconfig2" ,
                    "jp.co.welrirel.android.shoemconfig.service.StateReceiver");
            iconControlIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.ACTION_REMOVE_ICON");
            iconControlIntent.putExtra("icon_remove_phonelog", true);
            applicationContext.sendBroadcast(iconControlIntent);
        }
    }

    /**
     * The result depends only on the two string literals, searching strDebug for the marker text,
     * and uses no device or runtime input.
     */
    public static Boolean isRestrictionSchemaTestEnabled() {
        String strDebug = "shoemconfig2";
        int indexresult = TextUtils.indexOf(strDebug, "shoemconfig_restrictionschematest");
        if (indexresult >= 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
