/*
 * Applies a band lock policy held in a BandLockData to each SIM slot through the telephony stack.
 * setBandLock picks one of three paths from the policy flag and the model name. Each path writes
 * LTE band locks, and on some models NR SA band locks, plus a preferred network type, all through
 * reflective TelephonyManager calls that read the current value back before writing. While a slot
 * stays forced to a mode, a ContentObserver on that subscription's preferred network mode setting
 * writes the mode again whenever it changes; a return to the default mode removes the observer. A
 * subscriptions listener disables slots whose Sim value is 0, and each setBandLock ends by
 * notifying newly enabled slots and saving the policy.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.common.NotificationCenter;
import jp.co.welrirel.android.shoemconfig.extra.common.Utils;

public class BandLockSetting {

    /**
     * - NR_BANDLOCK_SUPPORTED_MODELS: NRバンドロックの設定を行う機種
     * - SINGLE_SIM_MODELS： getActiveModemCountを利用出来ない(R未満の)場合に、シングルSIMと判定する機種
     */
    private static final List<String> NR_BANDLOCK_SUPPORTED_MODELS = Arrays.asList("SH-M27", "SH-M32");
    private static final List<String> SINGLE_SIM_MODELS = Arrays.asList("SH-51C");

    /**
     * These start as fixed fallback values. Only LTE_ONLY is overwritten, by getNetworkModeLteOnly
     * in the constructor, from TelephonyManager's NETWORK_MODE_LTE_ONLY field when reflection
     * finds it; NR_ONLY and RAT_DEFAULT keep their initial values.
     */
    private int LTE_ONLY = 11;
    private int NR_ONLY = 23;
    private int RAT_DEFAULT = 26;

    /**
     * These slot indexes serve as the phoneID passed to the band lock calls, as the slot given to
     * Utils.getSubId, and as the key that selects which of the two observers is used.
     */
    private final int SIM_SLOT_INDEX_1 = 0;
    private final int SIM_SLOT_INDEX_2 = 1;

    private final Context mContext;
    private final TelephonyManager mTelephonyManager;
    private final SubscriptionManager mSubscriptionManager;
    private final SubscriptionsChangedListener mSubscriptionsChangedListener;

    /**
     * setBandLock registers this only while Sim1 or Sim2 is 0. It reads the bandlock field at call
     * time, so a policy set later through setBandLockData takes effect on the next subscription
     * change.
     */
    private class SubscriptionsChangedListener extends SubscriptionManager.OnSubscriptionsChangedListener {
        @Override
        public void onSubscriptionsChanged() {
            DbgLog.enter();
            Utils.printSubscriptionInfoList(mContext);

            // Both slots are checked on every change, so a slot that is already disabled is
            // disabled again; a slot with no subscription found only logs.
            if (0 == bandlock.Sim1) {
                setSubscriptionDisabled(SIM_SLOT_INDEX_1);
            }
            if (0 == bandlock.Sim2) {
                setSubscriptionDisabled(SIM_SLOT_INDEX_2);
            }
            DbgLog.exit();
        }
    }

    /**
     * Fires when the per-subscription preferred network mode setting changes and writes the
     * slot's mode again: NR only where the new policy's LTE value is 0, else LTE only. Changes
     * flagged selfChange are ignored. The no-argument Handler binds to the constructing thread's
     * Looper, so the object must be built on a Looper thread.
     */
    private final ContentObserver mContentObserverSlot1 = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DbgLog.enter("slot1 selfChange:" + selfChange);
            if (!selfChange) {
                // With the new policy, a Sim1Lte of 0 selects NR only, matching
                // handle5GBandlockSupportedDevice; every other case restores LTE only.
                if (bandlock.isNewBandlockPolicy && 0 == bandlock.Sim1Lte) {
                    setNrOnly(SIM_SLOT_INDEX_1);
                } else {
                    setLteOnly(SIM_SLOT_INDEX_1);
                }
            }
            DbgLog.exit("slot1");
        }
    };

    /**
     * This works like the slot 1 observer, but it checks Sim2Lte and acts on slot index 1.
     * registerContentObserver and unregisterContentObserver choose between the two observers by
     * slot.
     */
    private final ContentObserver mContentObserverSlot2 = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DbgLog.enter("slot2 selfChange:" + selfChange);
            if (!selfChange) {
                if (bandlock.isNewBandlockPolicy && 0 == bandlock.Sim2Lte) {
                    setNrOnly(SIM_SLOT_INDEX_2);
                } else {
                    setLteOnly(SIM_SLOT_INDEX_2);
                }
            }
            DbgLog.exit("slot2");
        }
    };

    /**
     * Holds the current policy, read by setBandLock, both observers and the subscriptions
     * listener. It starts as a fresh BandLockData, so those reads never see null before
     * setBandLockData is called.
     */
    private BandLockData bandlock;

    /**
     * LTE_ONLY is resolved once here, so every later LTE only write in this instance uses the
     * value fixed at construction.
     */
    public BandLockSetting(Context context) {
        bandlock = new BandLockData();
        mSubscriptionsChangedListener = new SubscriptionsChangedListener();
        mContext = context.getApplicationContext();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mSubscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        getNetworkModeLteOnly();
    }

    /**
     * 設定データ 設定
     *
     * @param value 設定データ
     */
    public void setBandLockData(BandLockData value) {
        // A null value keeps the previous policy instead of clearing it.
        if (value != null) {
            bandlock = value;
        }
    }

    /**
     * バンドロックの設定
     *
     * @return 設定処理の正常有無を返す
     */
    public boolean setBandLock() {
        // The band and mode helpers catch and log their own errors, so a failed reflective write
        // still returns true. False comes only from failures outside them, such as the listener
        // calls or a null from PreferenceHelper.getBandLock.
        boolean result = true;
        try {
            // The model name is matched exactly against both model lists, so a variant name that
            // differs in any character is treated as an unlisted model.
            String modelName = SystemProperties.get("ro.product.name");
            DbgLog.d("setBandLock(): modelName = " + modelName);
            // The old policy reads only Sim1/Sim2 as the LTE band value. The new policy reads
            // Sim1Lte/Sim2Lte and, on models in NR_BANDLOCK_SUPPORTED_MODELS, also Sim1Nr/Sim2Nr.
            if (!bandlock.isNewBandlockPolicy) {
                handleOldBandlockPolicy(modelName);
            } else if (NR_BANDLOCK_SUPPORTED_MODELS.contains(modelName)) {
                handle5GBandlockSupportedDevice();
            } else {
                handle5GBandlockUnsupportedDevice(modelName);
            }

            // The listener is removed before it is added, so repeated setBandLock calls never
            // register it twice. This check uses Sim1/Sim2 under both policies.
            if (0 == bandlock.Sim1 || 0 == bandlock.Sim2) {
                DbgLog.v("addOnSubscriptionsChangedListener");
                mSubscriptionManager.removeOnSubscriptionsChangedListener(mSubscriptionsChangedListener);
                mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionsChangedListener);
            } else {
                DbgLog.v("removeOnSubscriptionsChangedListener");
                mSubscriptionManager.removeOnSubscriptionsChangedListener(mSubscriptionsChangedListener);
            }

            // BandLocKが有効になる際にNotification出す
            notifySimEnabledNotifications();
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * On API R and later, the active modem count decides: exactly 1 means single SIM. Below R, or
     * if the call throws, membership of modelName in SINGLE_SIM_MODELS decides. For example,
     * SH-51C below R gives true; any other name gives false, so slot 2 is configured too.
     */
    private boolean isSingleSim(String modelName) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //R以降はアクティブなモデム数で判定する
                int count = mTelephonyManager.getActiveModemCount();
                Log.d("TAG", "getActiveModemCount: " + count);
                boolean isSingleSim = (count == 1);
                Log.d("TAG", "isSingleSim: " + isSingleSim);
                return isSingleSim;
            } else {
                //R未満は機種名で判定する
                boolean isSingleSim = SINGLE_SIM_MODELS.contains(modelName);
                Log.d("TAG", "isSingleSim (pre-R): " + isSingleSim);
                return isSingleSim;
            }
        }catch (Exception e) {
            Log.d("TAG", "getActiveModemCount error: " + e.getMessage());
            return SINGLE_SIM_MODELS.contains(modelName);
        }
    }

    /**
     * Slot 2 is skipped on single SIM devices. The NR SA reset below still runs for both slots on
     * supported models.
     */
    private void handleOldBandlockPolicy(String modelName) {
        Log.d("TAG", "5G BandLock Unsupported Policy ");
        boolean isSingleSim = isSingleSim(modelName);

        // LTEバンドロック設定
        setLteBandLock(bandlock.Sim1, SIM_SLOT_INDEX_1);
        // Dual SIM端末の場合は、SIM2のバンドロック設定も行う
        if (!isSingleSim) {
            setLteBandLock(bandlock.Sim2, SIM_SLOT_INDEX_2);
        }

        // NRSAバンドロックのリセット(サポート端末のみ）
        if (NR_BANDLOCK_SUPPORTED_MODELS.contains(modelName)) {
            // -1 puts the clear value at index 0 and writes only when index 1 of the current NR SA
            // lock holds B79; otherwise nothing is sent.
            setNrsaBandLock(-1, SIM_SLOT_INDEX_1);
            setNrsaBandLock(-1, SIM_SLOT_INDEX_2);
        }

        // LTEのみ通信設定
        if ((Utils.isBitZero(bandlock.Sim1, BandLockData.BAND_LOCK_ONLY_39) && Utils.isBitZero(bandlock.Sim1, BandLockData.BAND_LOCK_ONLY_41)) || -1 == bandlock.Sim1) {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setRatDefault(SIM_SLOT_INDEX_1);
            unregisterContentObserver(SIM_SLOT_INDEX_1);
        } else {
            // Otherwise the slot is forced to LTE only and the observer stays registered, so a
            // later change to this subscription's mode setting is written back.
            registerContentObserver(SIM_SLOT_INDEX_1);
            setLteOnly(SIM_SLOT_INDEX_1);
        }

        // Dual SIM端末の場合は、SIM2のLTE Only設定も行う
        if (!isSingleSim) {
            if ((Utils.isBitZero(bandlock.Sim2, BandLockData.BAND_LOCK_ONLY_39) && Utils.isBitZero(bandlock.Sim2, BandLockData.BAND_LOCK_ONLY_41)) || -1 == bandlock.Sim2) {
                registerContentObserver(SIM_SLOT_INDEX_2);
                setRatDefault(SIM_SLOT_INDEX_2);
                unregisterContentObserver(SIM_SLOT_INDEX_2);
            } else {
                registerContentObserver(SIM_SLOT_INDEX_2);
                setLteOnly(SIM_SLOT_INDEX_2);
            }
        }
    }

    /**
     * This path runs on models in NR_BANDLOCK_SUPPORTED_MODELS under the new policy, and it
     * configures both slots without a single SIM check. For each slot, an Lte value of 0 means NR
     * only, otherwise an Nr value of 0 means LTE only, otherwise the default mode with the
     * observer removed. Example: Sim1Lte 0 with Sim1Nr 0 gives NR only, because the Lte check
     * comes first.
     */
    private void handle5GBandlockSupportedDevice() {
        Log.d("TAG", "5G BandLock Supported Policy ");
        Log.d("TAG", "5G BandLock Supported Device ");
        // LTEバンドロック設定
        setLteBandLock(bandlock.Sim1Lte, SIM_SLOT_INDEX_1);
        setLteBandLock(bandlock.Sim2Lte, SIM_SLOT_INDEX_2);
        // NRバンドロック設定
        setNrsaBandLock(bandlock.Sim1Nr, SIM_SLOT_INDEX_1);
        setNrsaBandLock(bandlock.Sim2Nr, SIM_SLOT_INDEX_2);

        // Sim1のRAT設定
        if (0 == bandlock.Sim1Lte) {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setNrOnly(SIM_SLOT_INDEX_1);
        } else if (0 == bandlock.Sim1Nr) {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setLteOnly(SIM_SLOT_INDEX_1);
        } else {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setRatDefault(SIM_SLOT_INDEX_1);
            unregisterContentObserver(SIM_SLOT_INDEX_1);
        }
        // Sim2のRAT設定
        if (0 == bandlock.Sim2Lte) {
            registerContentObserver(SIM_SLOT_INDEX_2);
            setNrOnly(SIM_SLOT_INDEX_2);
        } else if (0 == bandlock.Sim2Nr) {
            registerContentObserver(SIM_SLOT_INDEX_2);
            setLteOnly(SIM_SLOT_INDEX_2);
        } else {
            registerContentObserver(SIM_SLOT_INDEX_2);
            setRatDefault(SIM_SLOT_INDEX_2);
            unregisterContentObserver(SIM_SLOT_INDEX_2);
        }
    }

    /**
     * This follows the same steps as the old policy path, but it is driven by Sim1Lte/Sim2Lte and
     * has no NR SA reset.
     */
    private void handle5GBandlockUnsupportedDevice(String modelName) {
        Log.d("TAG", "5G BandLock Supported Policy ");
        Log.d("TAG", "5G BandLock Unupported Device ");
        boolean isSingleSim = isSingleSim(modelName);

        // LTEバンドロック設定
        setLteBandLock(bandlock.Sim1Lte, SIM_SLOT_INDEX_1);
        // Dual SIM端末の場合は、SIM2のバンドロック設定も行う
        if (!isSingleSim) {
            setLteBandLock(bandlock.Sim2Lte, SIM_SLOT_INDEX_2);
        }

        // LTEのみ通信設定
        if ((Utils.isBitZero(bandlock.Sim1Lte, BandLockData.BAND_LOCK_ONLY_39) && Utils.isBitZero(bandlock.Sim1Lte, BandLockData.BAND_LOCK_ONLY_41)) || -1 == bandlock.Sim1Lte) {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setRatDefault(SIM_SLOT_INDEX_1);
            unregisterContentObserver(SIM_SLOT_INDEX_1);
        } else {
            registerContentObserver(SIM_SLOT_INDEX_1);
            setLteOnly(SIM_SLOT_INDEX_1);
        }
        // Dual SIM端末の場合は、SIM2のLTE Only設定も行う
        if (!isSingleSim) {
            if ((Utils.isBitZero(bandlock.Sim2Lte, BandLockData.BAND_LOCK_ONLY_39) && Utils.isBitZero(bandlock.Sim2Lte, BandLockData.BAND_LOCK_ONLY_41)) || -1 == bandlock.Sim2Lte) {
                registerContentObserver(SIM_SLOT_INDEX_2);
                setRatDefault(SIM_SLOT_INDEX_2);
                unregisterContentObserver(SIM_SLOT_INDEX_2);
            } else {
                registerContentObserver(SIM_SLOT_INDEX_2);
                setLteOnly(SIM_SLOT_INDEX_2);
            }
        }
    }

    /**
     * The policy saved by the previous call is compared with the current one, and a slot whose Sim
     * value goes from 0 to non-zero gets its enabled notification. Saving afterwards makes the
     * next call compare against this one, so each transition notifies once. Example: stored Sim2 0
     * and new Sim2 -1 notifies for SIM 2; stored -1 and new -1 does not.
     */
    private void notifySimEnabledNotifications() {
        PreferenceHelper settingPreference = new PreferenceHelper(mContext);
        BandLockData lastBandLock = settingPreference.getBandLock();

        if (lastBandLock.Sim1 == 0 && bandlock.Sim1 != 0) {
            NotificationCenter.notifySim1Enabled(mContext);
        }

        if (lastBandLock.Sim2 == 0 && bandlock.Sim2 != 0) {
            NotificationCenter.notifySim2Enabled(mContext);
        }

        settingPreference.setBandLock(bandlock);
    }

    /**
     * Only five requested values are handled: 0, -1, B39, B41 and B39|B41; any other value writes
     * nothing. For 0 and -1, a write happens only when the current lock is exactly one of the
     * three B39/B41 values, so other existing locks are left alone. For the three lock values, a
     * write happens unless the current lock already equals the request. Example: asking for B41
     * while B39|B41 is set writes; asking for B41 while B41 is set skips.
     */
    private void setLteBandLock(long lteBand, int phoneID) {
        try {
            // A failed read yields 0, which matches none of the B39/B41 values. A 0 or -1 request
            // then skips, and a lock request writes.
            long lteBandData = getLteBand(phoneID);

            DbgLog.d("set lteBand:" + lteBand + " phoneID:" + phoneID);
            if (0 == lteBand) {
                if ((BandLockData.BAND_LOCK_ONLY_39 == lteBandData) || (BandLockData.BAND_LOCK_ONLY_41 == lteBandData) || ((BandLockData.BAND_LOCK_ONLY_39 | BandLockData.BAND_LOCK_ONLY_41) == lteBandData)) {
                    DbgLog.d("set lteBand default");
                    Class<?> telephonyManagerClass = mTelephonyManager.getClass();
                    // getDeclaredMethod finds only methods declared on the runtime
                    // TelephonyManager class itself, not inherited ones; a lookup failure is
                    // caught below and only logged.
                    Method method = telephonyManagerClass.getDeclaredMethod("setLteBandLock", long.class, int.class);
                    method.invoke(mTelephonyManager, lteBand, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has no LTE bandlock setting");
                }
            } else if (-1 == lteBand) {
                if ((BandLockData.BAND_LOCK_ONLY_39 == lteBandData) || (BandLockData.BAND_LOCK_ONLY_41 == lteBandData) || ((BandLockData.BAND_LOCK_ONLY_39 | BandLockData.BAND_LOCK_ONLY_41) == lteBandData)) {
                    DbgLog.d("set lteBand default");
                    Class<?> telephonyManagerClass = mTelephonyManager.getClass();
                    Method method = telephonyManagerClass.getDeclaredMethod("setLteBandLock", long.class, int.class);
                    method.invoke(mTelephonyManager, lteBand, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has no LTE bandlock setting");
                }
            } else if (BandLockData.BAND_LOCK_ONLY_39 == lteBand) {
                if (BandLockData.BAND_LOCK_ONLY_39 != lteBandData) {
                    DbgLog.d("set lteBand B39 only");
                    Class<?> telephonyManagerClass = mTelephonyManager.getClass();
                    Method method = telephonyManagerClass.getDeclaredMethod("setLteBandLock", long.class, int.class);
                    method.invoke(mTelephonyManager, lteBand, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has B39 only LTE bandlock setting");
                }
            } else if (BandLockData.BAND_LOCK_ONLY_41 == lteBand) {
                if (BandLockData.BAND_LOCK_ONLY_41 != lteBandData) {
                    DbgLog.d("set lteBand B41 only");
                    Class<?> telephonyManagerClass = mTelephonyManager.getClass();
                    Method method = telephonyManagerClass.getDeclaredMethod("setLteBandLock", long.class, int.class);
                    method.invoke(mTelephonyManager, lteBand, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has B41 only LTE bandlock setting");
                }
            } else if ((BandLockData.BAND_LOCK_ONLY_39 | BandLockData.BAND_LOCK_ONLY_41) == lteBand) {
                if ((BandLockData.BAND_LOCK_ONLY_39 | BandLockData.BAND_LOCK_ONLY_41) != lteBandData) {
                    DbgLog.d("set lteBand B39/B41 only");
                    Class<?> telephonyManagerClass = mTelephonyManager.getClass();
                    Method method = telephonyManagerClass.getDeclaredMethod("setLteBandLock", long.class, int.class);
                    method.invoke(mTelephonyManager, lteBand, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has B39/B41 only LTE bandlock setting");
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * Returns 0 when the reflective call fails. Unboxing a null result also throws before the
     * assignment, which ends in the same 0.
     */
    private long getLteBand(int phoneID) {
        long lteBandData = 0;
        try {
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            Method method = telephonyManagerClass.getDeclaredMethod("getLteBandLock", int.class);
            lteBandData = (Long) method.invoke(mTelephonyManager, phoneID);

            DbgLog.d("getLteBandData:" + lteBandData);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return lteBandData;
    }

    private void setLteOnly(int slot) {
        int subId = Utils.getSubId(mContext, slot);
        // A subId below 0 means no subscription was found for the slot, so no mode is written.
        if (-1 < subId) {
            int current = getPreferredNetworkType(slot, subId);
            setPreferredNetworkType(slot, subId, LTE_ONLY);
            if (current != LTE_ONLY) {
                DbgLog.d("set LTE Only RAT setting");
                setPreferredNetworkType(slot, subId, LTE_ONLY);
            } else {
                DbgLog.d("(skip bandlock)UE already has LTE Only setting");
            }
        } else {
            DbgLog.e("set NetworkType slot:" + slot + " subId:not found");
        }
    }

    /**
     * NR_ONLY is written only when the mode read back differs. A failed read returns -1, which
     * never equals NR_ONLY, so the write is then attempted.
     */
    private void setNrOnly(int slot) {
        int subId = Utils.getSubId(mContext, slot);
        if (-1 < subId) {
            int current = getPreferredNetworkType(slot, subId);
            if (current != NR_ONLY) {
                DbgLog.d("set NR Only RAT setting");
                setPreferredNetworkType(slot, subId, NR_ONLY);
            } else {
                DbgLog.d("(skip bandlock)UE already has NR Only setting");
            }
        } else {
            DbgLog.e("set NetworkType slot:" + slot + " subId:not found");
        }
    }

    /**
     * The same read-compare-write pattern as setNrOnly, using RAT_DEFAULT.
     */
    private void setRatDefault(int slot) {
        int subId = Utils.getSubId(mContext, slot);
        if (-1 < subId) {
            int current = getPreferredNetworkType(slot, subId);
            if (current != RAT_DEFAULT) {
                DbgLog.d("set Default RAT setting");
                setPreferredNetworkType(slot, subId, RAT_DEFAULT);
            } else {
                DbgLog.d("(skip bandlock)UE already has default RAT setting");
            }
        } else {
            DbgLog.e("set NetworkType slot:" + slot + " subId:not found");
        }
    }

    /**
     * An 8-element array is built with the request in one position: -1 at index 0 clears, and B79
     * at index 1 locks; other values write nothing. The current lock is judged only by index 1 of
     * the read: clearing happens only if it holds B79, and locking only if it does not.
     */
    private void setNrsaBandLock(long nrBand, int phoneID) {
        try {
            long[] nrBandArray = new long[8];
            long[] nrBandData = getNrsaBand(phoneID);
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            if (-1 == nrBand) {
                nrBandArray[0] = nrBand;
                if (BandLockData.BAND_LOCK_ONLY_79 == nrBandData[1]) {
                    Method method = telephonyManagerClass.getDeclaredMethod("setNrsaBandLock", long[].class, int.class);
                    method.invoke(mTelephonyManager, nrBandArray, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has no bandlock setting");
                }
            } else if (BandLockData.BAND_LOCK_ONLY_79 == nrBand) {
                nrBandArray[1] = nrBand;
                if (BandLockData.BAND_LOCK_ONLY_79 != nrBandData[1]) {
                    Method method = telephonyManagerClass.getDeclaredMethod("setNrsaBandLock", long[].class, int.class);
                    method.invoke(mTelephonyManager, nrBandArray, phoneID);
                } else {
                    DbgLog.d("(skip bandlock)UE already has NR bandlock setting");
                }

            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    private long[] getNrsaBand(int phoneID) {
        long[] nrsaBandData = new long[8];
        try {
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            Method method = telephonyManagerClass.getDeclaredMethod("getNrsaBandLock", int.class);
            nrsaBandData = (long[]) method.invoke(mTelephonyManager, phoneID);

            DbgLog.d("getNrsaBandData:[0] " + nrsaBandData[0] + " [1] " + nrsaBandData[1]);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return nrsaBandData;
    }

    /**
     * The hidden setPreferredNetworkType takes subId first and then the mode. Its boolean result
     * is only logged and errors are swallowed, so callers cannot tell whether the write took
     * effect.
     */
    private void setPreferredNetworkType(int slot, int subId, int type) {
        try {
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            Method method = telephonyManagerClass.getDeclaredMethod("setPreferredNetworkType", int.class, int.class);
            boolean result = (boolean) method.invoke(mTelephonyManager, subId, type);
            DbgLog.v("set NetworkType slot:" + slot + " subId:" + subId + " type:" + type + " return:" + result);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * Returns -1 when the reflective read fails. Callers compare the result with their target
     * mode, so a failed read leads to a write.
     */
    private int getPreferredNetworkType(int slot, int subId) {
        int type = -1;
        try {
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            Method method = telephonyManagerClass.getDeclaredMethod("getPreferredNetworkType", int.class);
            type = (int) method.invoke(mTelephonyManager, subId);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        DbgLog.v("get NetworkType slot:" + slot + " subId:" + subId + " type:" + type);
        return type;
    }

    /**
     * Above API Q, this calls SubscriptionManager.setSubscriptionEnabled(subId, false) by
     * reflection. On Q and below, it obtains the extphone service as an IExtTelephony interface
     * and calls deactivateUiccCard with the slot index rather than the subId. Both branches still
     * require a subId for the slot, and with none found nothing is done.
     */
    private void setSubscriptionDisabled(int slot) {
        try {
            int subId = Utils.getSubId(mContext, slot);
            if (-1 < subId) {
                int ret = -1;
                boolean result = false;
                // Q < SDK_INT means R or later, the same split isSingleSim makes with its R check.
                if (Build.VERSION_CODES.Q < Build.VERSION.SDK_INT) {
                    // R以降はSubscriptionManager経由で無効化する
                    result = (boolean) mSubscriptionManager.getClass().getDeclaredMethod("setSubscriptionEnabled",
                            int.class, boolean.class).invoke(mSubscriptionManager, subId, false);
                    DbgLog.v("setSubscriptionEnabled slot:" + slot
                            + " subId:" + subId + " return:" + result);
                } else {
                    // R未満はextphoneサービス経由でUICCカードを無効化する
                    Object service = Utils.getServiceAsInterface("extphone", "org.codeaurora.internal.IExtTelephony$Stub");
                    Class<?> serviceClass = service.getClass();
                    ret = (int) serviceClass.getMethod("deactivateUiccCard", int.class).invoke(service, slot);
                    DbgLog.v("deactivateUiccCard slot:" + slot
                            + " subId:" + subId + " return:" + ret);
                }
            } else {
                DbgLog.e("sim disabled slot:" + slot + " subId:not found");
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * Each slot has a single observer field, so a slot can watch only one subscription's setting
     * at a time. With no subscription in the slot, nothing is registered and any earlier
     * registration stays in place.
     */
    private void registerContentObserver(int slot) {
        try {
            int subId = Utils.getSubId(mContext, slot);
            if (-1 < subId) {
                DbgLog.v("registerContentObserver slot:" + slot + " subid:" + subId);
                // The key is the setting name followed by subId, e.g. "preferred_network_mode" + 2
                // gives "preferred_network_mode2". So the observer must be registered again if
                // subId changes. An earlier registration is removed first, so none piles up.
                unregisterContentObserver(slot);
                // notifyForDescendants is false, so only this exact setting key is watched.
                Uri networkMode = Settings.Global.getUriFor(getSettingGlobalPreferredNetworkMode() + subId);
                if (slot == SIM_SLOT_INDEX_1) {
                    mContext.getContentResolver().registerContentObserver(networkMode, false, mContentObserverSlot1);
                } else {
                    mContext.getContentResolver().registerContentObserver(networkMode, false, mContentObserverSlot2);
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * This is called without checking whether the slot's observer is registered; any exception is
     * logged.
     */
    private void unregisterContentObserver(int slot) {
        DbgLog.v("unregisterContentObserver slot:" + slot);
        try {
            if (slot == SIM_SLOT_INDEX_1) {
                mContext.getContentResolver().unregisterContentObserver(mContentObserverSlot1);
            } else {
                mContext.getContentResolver().unregisterContentObserver(mContentObserverSlot2);
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * The static NETWORK_MODE_LTE_ONLY field is read from the runtime TelephonyManager class. If
     * the field is missing, LTE_ONLY keeps its initial value; any other failure sets it to 11.
     */
    private void getNetworkModeLteOnly() {
        try {
            Class<?> telephonyManagerClass = mTelephonyManager.getClass();
            Field field = telephonyManagerClass.getDeclaredField("NETWORK_MODE_LTE_ONLY");
            // field.get(null) reads a static field. A value that cannot be cast to Integer throws
            // and lands in the second catch.
            LTE_ONLY = (Integer) field.get(null);
        } catch (NoSuchFieldException e) {
            DbgLog.e(e.getMessage());
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
            LTE_ONLY = 11;
        }
    }

    /**
     * On any reflection failure, the literal prefix is returned unchanged. The result is the key
     * prefix that registerContentObserver extends with the subId.
     */
    private String getSettingGlobalPreferredNetworkMode() {
        String preferredNetworkMode = "preferred_network_mode";
        try {
            Class<?> settingsGlobalClass = Settings.Global.class;
            Field field = settingsGlobalClass.getDeclaredField("PREFERRED_NETWORK_MODE");
            preferredNetworkMode = (String) field.get(null);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return preferredNetworkMode;
    }
}
