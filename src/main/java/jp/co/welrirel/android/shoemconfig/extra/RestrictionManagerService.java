package jp.co.welrirel.android.shoemconfig.extra;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.common.NotificationCenter;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSetting;

/**
 * Foreground service that applies the network settings. One NwSetting lives as long as the
 * service, and every request runs on the service's own worker thread in arrival order.
 */
public class RestrictionManagerService extends Service {

    private NwSetting mNwSetting;
    private HandlerThread mThread;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCenter.createNotificationChannel(this);
        startForeground(NotificationCenter.ID_RESTRICTION_MANAGER_SERVICE,
                NotificationCenter.getNotificationForRestrictionManagerService(this).build());
        mNwSetting = new NwSetting(this);
        mThread = new HandlerThread("RestrictionManagerService");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        DbgLog.i("RestrictionManagerService action=" + action);
        if (ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL.equals(action)
                || MyInterface.INTENT_ACTION_SET_NW_SETTING.equals(action)) {
            final Bundle restrictions = intent.getBundleExtra(ConstantHolder.EXTRA_BUNDLE_RESTRICTIONS);
            // EXTRA_IS_INIT_RESTRICTION true asks to clear: the parts the bundle no longer holds
            // go back to their defaults, so NwSetting gets it as "not nullable". false (and the
            // set-all request, which sends none) applies only the configured parts.
            final boolean isInitRestriction = intent.getBooleanExtra(MyInterface.EXTRA_IS_INIT_RESTRICTION, false);
            mHandler.post(() -> mNwSetting.startRestriction(restrictions, !isInitRestriction));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
