/*
 * On each broadcast it receives, logs one line and hands the work straight to
 * DownloadFileUtil.startWorker, so onReceive returns quickly and keeps no state of its own.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.util.DownloadFileUtil;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

public class DownloadFileAlarmReceiver extends BroadcastReceiver {

    private final String TAG = "DownloadFileAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive: Alarm fired.");
        DownloadFileUtil.startWorker(context);
    }
}
