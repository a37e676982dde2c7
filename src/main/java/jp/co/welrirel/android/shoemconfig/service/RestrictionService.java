/*
 * Runs a foreground service that applies device restrictions, some on command and some in response
 * to system events. Each start command resolves an action, from the intent or else the last stored
 * one, and dispatches it through handleMessage. It then re-registers a settings observer that
 * switches automatic OTA updates back off, and per-SIM listeners that turn mobile data off when
 * the SIM or APN check fails. On the first start command only, it also registers a default-network
 * callback that starts workers based on managed configuration. Lock and unlock actions go to a
 * remote lock service that is bound on demand; a value requested before the binding completes is
 * held in mPendingNFCLock and applied in onServiceConnected.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.felicalockcontrol.IFeliCaLockService;
import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import jp.co.welrirel.android.shoemconfig.admin.AdminManager;
import jp.co.welrirel.android.shoemconfig.util.AppUsageUtil;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.DownloadFileUtil;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

public class RestrictionService extends Service {
    private static final String TAG = RestrictionService.class.getSimpleName();
    RestrictionSetting mRestrictionSetting;
    private RestrictionServiceReceiver mRestrictionServiceReceiver;
    private Context mContext;
    private AdminManager mAdminManager;
    /**
     * Collects every startId this instance has received. A size of 1 marks the first start
     * command, and a non-empty list in onDestroy means the network callback was registered.
     */
    private List<Integer> mListIds = new ArrayList<Integer>();
    private static final String FELICALOCK_CONTROL = "jp.co.welrirel.android.felicalockcontrol";
    /**
     * Static so that the static userMobileDataStateChanged can tell, by reference identity, which
     * SIM an event came from. Each manager is set in onCreate only when its slot has an active
     * subscription, and otherwise stays null.
     */
    private static TelephonyManager mTelephonyManagerSim1;
    private static TelephonyManager mTelephonyManagerSim2;
    /**
     * On API 31 and later, this holds the callback registered by the latest start command, so the
     * next start command and onDestroy can unregister it.
     */
    private TelephonyCallback mTelephonyCallbackSim1 = null;
    private TelephonyCallback mTelephonyCallbackSim2 = null;
    private AutoUpdateSettingObserver mAutoUpdateSettingObserver;
    private HandlerThread mHandlerThread;
    public static String AIRPLANE_MODE_OFF = "0";
    public static String AIRPLANE_MODE_ON = "1";
    private SubscriptionManager mSubscriptionManager = null;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        DBGLog.d(mContext, "RestrictionService#onCreate()");
        mHandlerThread = new HandlerThread("RestrictionService",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mRestrictionSetting = new RestrictionSetting(mContext);
        mRestrictionServiceReceiver = new RestrictionServiceReceiver();
        mAdminManager = new AdminManager(getApplicationContext());
        mSubscriptionManager =
                (SubscriptionManager) mContext.getSystemService(
                        Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Slots 0 and 1 are queried. A null result means that slot has no active subscription, so
        // no manager is created and no listener is ever registered for it.
        SubscriptionInfo subInfo1 = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        DBGLog.v(mContext,"subInfo1 : "+subInfo1);
        if (subInfo1 != null) {
            int subIdSim1 = subInfo1.getSubscriptionId();
            // createForSubscriptionId returns a manager scoped to this subscription, so its
            // listeners and setDataEnabled affect this SIM only.
            mTelephonyManagerSim1 = ((TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE)).createForSubscriptionId(subIdSim1);
            DBGLog.v(mContext,"SUB_ID_SIM1 : "+subIdSim1);
            DBGLog.v(mContext,"Telephony_Manager_Sim1 : "+mTelephonyManagerSim1);
        }
        SubscriptionInfo subInfo2 = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        DBGLog.v(mContext,"subInfo2 : "+subInfo2);
        if (subInfo2 != null) {
            int subIdSim2 = subInfo2.getSubscriptionId();
            mTelephonyManagerSim2 = ((TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE)).createForSubscriptionId(subIdSim2);
            DBGLog.v(mContext,"SUB_ID_SIM2 : "+subIdSim2);
            DBGLog.v(mContext,"Telephony_Manager_Sim2 : "+mTelephonyManagerSim2);
        }
        mListIds.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh settings object for this command; it is handed to the telephony callbacks
        // created below.
        RestrictionSetting restrictionSetting = new RestrictionSetting(getApplicationContext());
        DBGLog.d(mContext, "RestrictionService#onStartCommand() start");
        String action = null;
        // Recorded before anything else, so the size check further down sees this command as well.
        mListIds.add(startId);
        if (intent != null) {
            action = intent.getAction();
        }
        // A null intent or action falls back to the action stored by the previous command, and a
        // non-null action is stored for later. For example, if a LOCK intent arrives and the
        // service is later started with no action, LOCK is dispatched again.
        if (action == null) {
            action = restrictionSetting.getActionOfLastReceivedIntent();
        } else {
            restrictionSetting.setActionOfLastReceivedIntent(action);
        }
        handleMessage(action, startId);
        //フォアグラウンドサービスとして動作
        startForeground();

        Handler handler = new Handler();
        // The observer and callbacks of an earlier start command are removed first, so only one
        // of each reacts to changes.
        if (mAutoUpdateSettingObserver != null) {
            getContentResolver().unregisterContentObserver(mAutoUpdateSettingObserver);
        }
        mAutoUpdateSettingObserver = new AutoUpdateSettingObserver(handler);
        // Only changes to this single global key reach the observer, because notifyForDescendants
        // is false.
        Uri autoUpdateSettingUri = Settings.Global.getUriFor(
                OTA_DISABLE_AUTOMATIC_UPDATE);
        mContext.getContentResolver().registerContentObserver(
                        autoUpdateSettingUri, false, mAutoUpdateSettingObserver);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S){
            if (mTelephonyManagerSim1 != null) {
                if (mTelephonyCallbackSim1 != null) {
                    mTelephonyManagerSim1.unregisterTelephonyCallback(mTelephonyCallbackSim1);
                }
                // The callback receives the same manager instance that is held in the static
                // field.
                mTelephonyCallbackSim1 = new CustomTelephonyCallback (mContext, 
                                         restrictionSetting , mTelephonyManagerSim1);
                mTelephonyManagerSim1.registerTelephonyCallback(mContext.getMainExecutor(),mTelephonyCallbackSim1);
                DBGLog.v(mContext,"Sim1:API level more than 31");
            }
            if (mTelephonyManagerSim2 != null) {
                if (mTelephonyCallbackSim2 != null) {
                    mTelephonyManagerSim2.unregisterTelephonyCallback(mTelephonyCallbackSim2);
                }
                mTelephonyCallbackSim2 = new CustomTelephonyCallback (mContext, 
                                                     restrictionSetting , mTelephonyManagerSim2);
                mTelephonyManagerSim2.registerTelephonyCallback(mContext.getMainExecutor(),mTelephonyCallbackSim2);
                DBGLog.v(mContext,"Sim2:API level more than 31");
            }    
        }else{
            if (mTelephonyManagerSim1 != null) {
                // On API levels below 31, LISTEN_USER_MOBILE_DATA_STATE delivers
                // onUserMobileDataStateChanged to the listener fields defined below.
                mTelephonyManagerSim1.listen(phoneStateListenerSim1,
                                (PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE));
                DBGLog.v(mContext,"Sim1:API level less than 31");
            }
            if (mTelephonyManagerSim2 != null) {
                mTelephonyManagerSim2.listen(phoneStateListenerSim2,
                                (PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE));
                DBGLog.v(mContext,"Sim2:API level less than 31");
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable runs each time a new default network comes up, including at once if one is
        // already connected. The callback is registered on the first start command only, as
        // registering it a second time throws.
        if (mListIds.size() == 1) {
            connectivityManager.registerDefaultNetworkCallback(mNwAvailableCallback);
        }
        DBGLog.d(mContext, "RestrictionService#onStartCommand() exit");

        // If the process is killed after this returns, the system restarts the service and
        // delivers the last intent again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Makes the service foreground under a channel whose id comes from resources. Creating a
     * channel with an existing id does not duplicate it, so repeated calls are harmless. If the
     * NotificationManager is null, the service is not made foreground.
     */
    private void startForeground() {
        String channelId =
                getApplicationContext().getString(R.string.phonelog_notification_foregroundservice_channel_id);
        String notificationTitle = mContext.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(channelId, notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null) {
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(mContext, channelId)
                    .setContentTitle(notificationTitle)
                    .setContentText(mContext.getResources().getString(R.string.app_name) + mContext.getString(R.string.app_runnning))
                    .setSmallIcon(R.drawable.ic_monoclo)
                    .build();
            // The same notification id is used on every start command, so the single notification
            // is replaced rather than added to.
            startForeground(ConstantHolder.NOTIF_ID_SERVICE_RUNNING, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DBGLog.d(mContext, "RestrictionService#onBind()");

        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    /**
     * Dispatches one action. For lock and unlock, the new report value is stored and a result
     * broadcast goes to the explicit receiver unless a report already existed and the value is
     * unchanged. For example, with a stored report of false, UNLOCK stores false again and sends
     * nothing, while LOCK with a true result sends FelicaLockValue=true. Unrecognised actions do
     * nothing beyond logging.
     */
    private void handleMessage(String action, int startId) {
        Intent intent = new Intent()
                .setClassName("jp.co.welrirel.android.shoemconfig",
                        "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
        intent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.RESULT_FELICA_RESTRICTION");

        DBGLog.i(mContext, "RestrictionService#handleMessage() start");

        // Both values are read before the switch, so they reflect the state prior to this command.
        boolean existReport = mRestrictionSetting.existFelicaReport();
        boolean oldStatus = mRestrictionSetting.getFelicaReport();

        switch (action) {
            case "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_START_SERVICE":
                startService();
                break;
            case "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_ADMIN_ACTIVE":
                mAdminManager.setActiveAdmin(true);
                break;
            case "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_UNLOCK":
                // The result is ignored here: the report becomes false whether or not the request
                // reached the lock service.
                disabledFelica(0);
                mRestrictionSetting.setFelicaReport(false);
                intent.putExtra("FelicaLockValue", false);
                if (existReport &&
                        oldStatus == mRestrictionSetting.getFelicaReport()) {
                    DBGLog.i(mContext, "RestrictionService#handleMessage() Felica Report no need to send broadcast.");
                } else {
                    mContext.sendBroadcast(intent);
                    DBGLog.i(mContext, "RestrictionService#handleMessage() Felica Report intent sent");
                }
                return;
            case "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_LOCK":
                // A true result means the value was passed to the service or a bind was started,
                // not that the lock was confirmed.
                boolean ret = disabledFelica(1);
                mRestrictionSetting.setFelicaReport(ret);
                intent.putExtra("FelicaLockValue", ret);
                if (existReport &&
                        oldStatus == mRestrictionSetting.getFelicaReport()) {
                    DBGLog.i(mContext, "RestrictionService#handleMessage() Felica Report no need to send broadcast.");
                } else {
                    mContext.sendBroadcast(intent);
                    DBGLog.i(mContext, "RestrictionService#handleMessage() Felica Report intent sent");
                }
                return;
        }
        DBGLog.i(mContext, "RestrictionService#handleMessage() exit");
    }

    /**
     * Handles ACTION_START_SERVICE. The receiver is unregistered first so that repeated start
     * actions do not register it twice; on the first call the IllegalArgumentException is
     * swallowed by unregisterReceiverIfExists.
     */
    private void startService() {
        mAdminManager.setActiveAdmin(false);

        unregisterReceiverIfExists(mRestrictionServiceReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // With data schemes set, the filter only matches broadcasts carrying package: or file:
        // data, which covers the package events and ACTION_MEDIA_MOUNTED.
        filter.addDataScheme("package");
        filter.addDataScheme("file");
        registerReceiver(mRestrictionServiceReceiver, filter);
    }

    /**
     * Unregister a Receiver if the Broadcast Receiver exists
     *
     * @param receiver
     */
    public void unregisterReceiverIfExists(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                DBGLog.d(mContext, "" + e);
            }
        }
    }

    /**
     * Handles a mobile-data state change for one SIM, identified by comparing references with the
     * static managers; an unknown manager ends the call. Only the enabled case acts. It reads the
     * stored IMSI and APN restriction values and disables data on that SIM if either check reports
     * restricted-and-not-matched. For example, a matched APN combined with a non-matching SIM
     * still disables data.
     */
    public static void userMobileDataStateChanged(boolean enabled,
            Context context, TelephonyManager telephonyManager) {
        String logPrefix = "MobileDataState#";
        TelephonyManager manager;
        if (telephonyManager == mTelephonyManagerSim1) {
            DBGLog.i(context, logPrefix + ": mTelephonyManagerSim1");
            manager = mTelephonyManagerSim1;
        } else if(telephonyManager == mTelephonyManagerSim2) {
            DBGLog.i(context, logPrefix + ": mTelephonyManagerSim2");
            manager = mTelephonyManagerSim2;
        }else {
            DBGLog.w(context, logPrefix + ": Unknown TelephonyManager instance...");
            return;
        }
        if (enabled) {
            DBGLog.i(context, logPrefix + ": enabled");
            RestrictionSetting restrictionSetting = new RestrictionSetting(context);
            String imsi = restrictionSetting.getMobileDataLockValue();
            String apn = restrictionSetting.getMobileDataLockApn();
            int sim = UtilFunctions.hasAllowedSIM(context, imsi);
            int apnResult = UtilFunctions.isApnMatched(context, apn);
            if ((sim == ConstantHolder.SIM_RESTRICTED_AND_NOT_MATCHED || apnResult == ConstantHolder.APN_RESTRICTED_AND_NOT_MATCHED) && manager != null) {
                manager.setDataEnabled(false);
                DBGLog.i(context, logPrefix + ": set disable");
            }

        } else {
            DBGLog.i(context, logPrefix + ": disabled");
        }
    }

    /**
     * Used only on API levels below 31. It passes the slot-0 manager so the identity check in
     * userMobileDataStateChanged selects that SIM.
     */
    public PhoneStateListener phoneStateListenerSim1 = new PhoneStateListener() {
        @Override
        public void onUserMobileDataStateChanged(boolean enabled) {
            userMobileDataStateChanged(enabled, mContext,mTelephonyManagerSim1);
            super.onUserMobileDataStateChanged(enabled);
        }
    };

    public PhoneStateListener phoneStateListenerSim2 = new PhoneStateListener() {
        @Override
        public void onUserMobileDataStateChanged(boolean enabled) {
            userMobileDataStateChanged(enabled, mContext,mTelephonyManagerSim2);
            super.onUserMobileDataStateChanged(enabled);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private void startSettings(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Reverts the automatic-update setting while the software-update restriction is active.
     */
    private class AutoUpdateSettingObserver extends ContentObserver {
        AutoUpdateSettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            DBGLog.i(mContext, "AutoUpdateSettingObserver#onChange()");
            super.onChange(selfChange, uri);
            int value;
            try {
                // A missing key is treated as updates enabled (0), so with the restriction active
                // the key gets written as 1.
                value = Settings.Global.getInt(mContext.getContentResolver(),
                        OTA_DISABLE_AUTOMATIC_UPDATE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                value = ENABLE_UPDATES_SETTING;
            }
            if (ENABLE_UPDATES_SETTING == value &&
                    mRestrictionSetting.getSWUpdateDisableStat()) {
                // This write fires onChange again, but the value is then 1, so the condition fails
                // and the observer does not loop.
                Settings.Global.putInt(mContext.getContentResolver(),
                        OTA_DISABLE_AUTOMATIC_UPDATE, DISABLE_UPDATES_SETTING);
                startSettings(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            }
        }
    }

    /**
     * Runs on each new default network. It reads the managed configuration and starts the download
     * worker when the boolean key is true, and the usage worker when the string key equals the
     * fixed value. Missing keys default to false and an empty string, so neither worker starts.
     */
    private ConnectivityManager.NetworkCallback mNwAvailableCallback = new ConnectivityManager.NetworkCallback() {
        public void onAvailable(Network network) {
            LogUtil.d(TAG, "NetworkCallback: The default network is now: " + network);
            RestrictionsManager restrictionsManager = (RestrictionsManager)
                    mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle managedConfig = restrictionsManager.getApplicationRestrictions();
            Boolean ok = managedConfig.getBoolean("under_linc_biz_emm", false);
            if (ok) {
                DownloadFileUtil.startWorker(mContext);
            }
            String appUsageActivate = managedConfig.getString("AppUsageActivate", "");
            if("1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C".equals(appUsageActivate)) {
                LogUtil.d(TAG, "NetworkCallback: AppUsage startWorker call");
                AppUsageUtil.startWorker(mContext);
            }
        }
    };

    /**
     * Instance fields naming the global settings key and its values as the observer uses them: 1
     * disables automatic updates and 0 enables them.
     */
    String OTA_DISABLE_AUTOMATIC_UPDATE = "ota_disable_automatic_update";
    String MOBILE_DATA_SETTING = "mobile_data1";
    int DISABLE_UPDATES_SETTING = 1;
    int ENABLE_UPDATES_SETTING = 0;

    /**
     * Null until the binding connects, and set back to null on disconnect; disabledFelica uses
     * that to choose between calling it directly and binding first.
     */
    private IFeliCaLockService mIFeliCaLockService;
    /**
     * Value requested while no binding is connected; it is applied once onServiceConnected runs.
     */
    private Integer mPendingNFCLock = null;
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            DBGLog.i(mContext, "onServiceDisconnected()");
            mIFeliCaLockService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DBGLog.i(mContext, "onServiceConnected()");
            mIFeliCaLockService = IFeliCaLockService.Stub.asInterface(service);
            if (mPendingNFCLock != null) {
                setNFCLock(mPendingNFCLock);
                // Cleared after use so that a later reconnect does not apply a stale value again.
                mPendingNFCLock = null;
            }
        }
    };

    /**
     * Requires a connected mIFeliCaLockService, which both callers check for. On MVNO devices,
     * setFeliCaMVNOLock(int) is looked up by name on the service object's class and invoked
     * through reflection. A missing method or a remote failure is caught and only logged.
     * NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch.
     */
    private void setNFCLock(int val) {
        DBGLog.i(mContext, "disabledFelica() : " + val);
        try {
            if (UtilFunctions.isMvno()) {
                mIFeliCaLockService.getClass().getDeclaredMethod("setFeliCaMVNOLock", new Class[]{int.class})
                        .invoke(mIFeliCaLockService, val);
            } else {
                mIFeliCaLockService.setFeliCaMDMLock(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DBGLog.e(mContext, e.toString());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            DBGLog.e(mContext, e.toString());
        }
    }

    /**
     * Callers pass 1 to lock and 0 to unlock. The value is applied at once if connected; otherwise
     * it is parked and a bind is started with an explicit intent (the interface name as action,
     * plus the package). Returns false only if bindService refuses or an exception occurs, and in
     * that case the parked value stays set.
     */
    private boolean disabledFelica(int val) {
        DBGLog.i(mContext, "disabledFelica() start");
        boolean ret = false;
        try {
            Intent intent = new Intent(IFeliCaLockService.class
                    .getName());
            intent.setPackage(FELICALOCK_CONTROL);
            if (mIFeliCaLockService != null) {
                setNFCLock(val);
            } else {
                mPendingNFCLock = val;
                if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                    DBGLog.e(mContext, "bindService() : FAILED");
                    return ret;
                }
                DBGLog.i(mContext, "bindService() : SUCCESS");
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            DBGLog.e(mContext, e.toString());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            DBGLog.e(mContext, e.toString());
        }
        return ret;
    }

    /**
     * Releases everything the start commands registered.
     */
    @Override
    public void onDestroy() {
        if(mAutoUpdateSettingObserver != null){
            getContentResolver().unregisterContentObserver(mAutoUpdateSettingObserver);
        }
        // What the start commands registered and bound is released with the service.
        if (!mListIds.isEmpty()) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNwAvailableCallback);
        }
        // The telephony callbacks are non-null only if they were registered on API 31 or later.
        if (mTelephonyCallbackSim1 != null) {
            mTelephonyManagerSim1.unregisterTelephonyCallback(mTelephonyCallbackSim1);
        }
        if (mTelephonyCallbackSim2 != null) {
            mTelephonyManagerSim2.unregisterTelephonyCallback(mTelephonyCallbackSim2);
        }
        // Below API 31, LISTEN_NONE stops the listeners that were registered with listen().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (mTelephonyManagerSim1 != null) {
                mTelephonyManagerSim1.listen(phoneStateListenerSim1, PhoneStateListener.LISTEN_NONE);
            }
            if (mTelephonyManagerSim2 != null) {
                mTelephonyManagerSim2.listen(phoneStateListenerSim2, PhoneStateListener.LISTEN_NONE);
            }
        }
        unregisterReceiverIfExists(mRestrictionServiceReceiver);
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example when no lock action ran.
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            DBGLog.d(mContext, "" + e);
        }
        // quitSafely lets messages already queued finish before the thread's looper stops.
        mHandlerThread.quitSafely();
    }

}
