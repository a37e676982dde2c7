/*
 * Applies network settings from a managed-configuration Bundle: LTE/NR band lock, SIM data
 * switching and priority, and APN. startRestriction is the entry point. On API 28 and later it
 * wraps a non-empty Bundle in NwSettingRestriction, and setNwSetting then runs band lock, SIM
 * setting and APN in that order, each normally gated by a Utils support check. The BandLockSetting
 * instance is created once and reused across calls, while the SIM and APN helpers are built fresh
 * each time. Each step catches and logs its own exceptions, so a failure in one does not stop the
 * rest.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.common.Utils;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.restriction.NwSettingRestriction;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.ApnData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.ApnUpdateChecker;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.BandLockData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.BandLockSetting;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.SimData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.SimSetting;

public class NwSetting {

    private final Context mContext;
    private final BandLockSetting mBandLockSetting; // BandLock設定

    public NwSetting(Context context) {
        DbgLog.enter();

        // コンテキストを保持する
        mContext = context.getApplicationContext();

        // インスタンスを作成
        mBandLockSetting = new BandLockSetting(mContext);

        DbgLog.exit();
    }

    public void startRestriction (final Bundle restrictionData, boolean isInitRestriction) {
        DbgLog.enter();
        try {
            // Below API 28 nothing is applied and no error is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (restrictionData != null && restrictionData.size() > 0) {
                    NwSettingRestriction restriction = new NwSettingRestriction(mContext, restrictionData);
                    setNwSetting(restriction, isInitRestriction);
                } else {
                    DbgLog.e("NwSetting is no bundle data.");
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        DbgLog.exit();
    }

    /**
     * isInitRestriction is passed unchanged to each getter. A getter that returns null makes the
     * matching setter skip that setting.
     */
    private void setNwSetting(NwSettingRestriction nwSettingRestriction, boolean isInitRestriction) {
        if (Utils.isSupportedLteBandLock(mContext)) {
            setBandLock(nwSettingRestriction.getBandLock(isInitRestriction));
        }
        // Up to API 34 the SIM setting is applied only when Utils reports support for it. On later
        // releases that check is skipped and the setting is always attempted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // sXGP API チェックの実行
            DbgLog.d("execute sXGP API check");
            if (Utils.isSupportedSimSetting(mContext)) {
                setSimSetting(nwSettingRestriction.getSimSetting(isInitRestriction));
            }
        } else {
            DbgLog.d("skip sXGP API check");
            setSimSetting(nwSettingRestriction.getSimSetting(isInitRestriction));
        }
        if (Utils.isSupportedApnSetting(mContext)) {
            setApnSetting(nwSettingRestriction.getApnData(isInitRestriction));
        }
    }

    private void setBandLock(BandLockData data) {
        if (data != null) {
            try {
                DbgLog.d("execute bandlock");
                // BandLock設定
                mBandLockSetting.setBandLockData(data);
                mBandLockSetting.setBandLock();
            } catch (Exception e) {
                DbgLog.e(e.getMessage());
            }
        }
    }

    private void setSimSetting(SimData data) {
        if (data != null) {
            try {
                DbgLog.d("execute simsetting");
                // データ通信自動切替設定、データ通信優先SIM設定
                SimSetting simSetting = new SimSetting(mContext, data);
                simSetting.setSimData();
            } catch (Exception e) {
                DbgLog.e(e.getMessage());
            }
        }
    }

    private void setApnSetting(ApnData data) {
        if (data != null) {
            try {
                DbgLog.d("execute apnsetting");
                // APN設定
                new ApnUpdateChecker(mContext).update(data);
            } catch (Exception e) {
                DbgLog.e(e.getMessage());
            }
        }
    }
}
