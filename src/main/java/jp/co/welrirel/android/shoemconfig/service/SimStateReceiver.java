/*
 * Listens for SIM state changes and, when the state extra reports the card absent or loaded, sends
 * an explicit broadcast asking the app's result receiver for a forced SIM information report;
 * every other action or state is ignored.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.util.LogUtil;

/**
 * SIM状態変化を受信し、SIM情報レポートを要求するレシーバ.
 * 
 */
public class SimStateReceiver extends BroadcastReceiver {

    /** ログフィルタ */
    private final String TAG = "SimStateReceiver";

    private final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * The state is read from this extra key; a missing extra gives null, which matches neither
     * state.
     */
    private final String EXTRA_SIM_STATE = "ss";
    private final String ABSENT = "ABSENT";
    private final String LOADED = "LOADED";

    /**
     * コンストラクタ.
     */
    public SimStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive: action=" + action);

        if(ACTION_SIM_STATE_CHANGED.equals(action)) {
            String simState = intent.getStringExtra(EXTRA_SIM_STATE);
            LogUtil.i(TAG, "onReceive: SIM State=" + simState);
            
            if(ABSENT.equals(simState) || LOADED.equals(simState)) {
                // SIMカード関連情報更新要求
                Intent reportIntent = new Intent();
                // An explicit package and class, so only that receiver gets the request.
                reportIntent.setClassName("jp.co.welrirel.android.shoemconfig",
                        "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver");
                reportIntent.setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT");
                // ForceUpdate is always true for requests sent from here.
                reportIntent.putExtra("ForceUpdate", true);
                context.sendBroadcast(reportIntent);
            }
        }
    }
}
