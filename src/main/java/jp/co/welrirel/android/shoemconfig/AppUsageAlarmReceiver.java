/*
 * Handles a fired alarm broadcast by logging it and handing the receiving context to
 * AppUsageUtil.startWorker; nothing is kept between broadcasts.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.util.AppUsageUtil;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

/**
 * アラーム発火を受信し、ワーカーを開始するレシーバ。
 */
public class AppUsageAlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AppUsageAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive: Alarm fired.");
        AppUsageUtil.startWorker(context);
    }
}
