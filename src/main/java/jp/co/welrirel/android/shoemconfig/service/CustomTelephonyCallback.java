/*
 * TelephonyCallback that forwards each change to the user's mobile data on/off setting to the
 * static RestrictionService.userMobileDataStateChanged. It passes along the context and
 * TelephonyManager it was built with.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

/**
 * Implementing UserMobileDataStateListener is what makes the framework deliver data-state changes
 * to this callback once it is registered with a TelephonyManager.
 */
class CustomTelephonyCallback extends TelephonyCallback implements TelephonyCallback.UserMobileDataStateListener {
    private final Context mContext;
    private final RestrictionSetting mRestrictionSetting;
    private final TelephonyManager mTelephonyManager;

    /**
     * コンストラクター
     *
     * @param context            コンテキスト
     * @param restrictionSetting RestrictionSettingクラスのインスタンス
     * @param telephonyManager   TelephonyManagerクラスのインスタンス
     */
    public CustomTelephonyCallback(Context context, RestrictionSetting restrictionSetting, TelephonyManager telephonyManager) {
        mContext = context;
        mRestrictionSetting = restrictionSetting;
        mTelephonyManager = telephonyManager;
    }

    /**
     * Runs on the executor given when the callback was registered. enabled is the new value of the
     * user's mobile data setting.
     */
    @Override
    public void onUserMobileDataStateChanged(boolean enabled) {
        RestrictionService.userMobileDataStateChanged(enabled, mContext, mTelephonyManager);
    }
}
