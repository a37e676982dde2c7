/*
 * Reads the device's managed-configuration Bundle and turns it into three settings objects: band
 * lock, APN and SIM switching. Each constructor takes the Bundle, from RestrictionsManager or from
 * the caller, and parses it at once through getRestrictionBundles. Parsing happens only when the
 * activation key holds the expected value; otherwise every settings field stays null. The parsers
 * each fill their own field and never read one another's, so their order does not change the
 * result. The getters only hand out what the constructor stored, and with isNullable false they
 * give a default object in place of null.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.restriction;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.common.Utils;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.Apn;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.ApnData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.BandLockData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.SimData;

/**
 * Holds no setter and never parses again, so an instance reflects the Bundle as it was at
 * construction; create a new instance to pick up a changed configuration.
 */
public class NwSettingRestriction {

    /** Context */
    private Context mContext;
    /** RestrictionBundle */
    private Bundle mRestrictions = null;
    /** BandLockData*/
    private BandLockData mBandLockData = null;
    /** SimSettingData */
    private SimData mSimData = null;
    /** ApnData */
    private ApnData mApnData = null;

    /**
     * public function
     * コンストラクタ
     *
     * @param context
     */
    public NwSettingRestriction(final Context context) {
        // Any exception here, such as a null context, is logged and swallowed, leaving the
        // instance with null fields rather than failing the caller.
        try {
            mContext = context.getApplicationContext();
            //レストリクションBundle取得
            RestrictionsManager restrictionsManager =
                    (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
            // getApplicationRestrictions gives the restrictions the device administrator set for
            // this app, or an empty Bundle when there are none; an empty Bundle leaves every
            // settings field null.
            mRestrictions = restrictionsManager.getApplicationRestrictions();
            // Must run after mRestrictions is assigned, because print() later lists the same
            // Bundle that was parsed here.
            getRestrictionBundles(mRestrictions);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * public function
     * コンストラクタ
     *
     * @param context
     * @param restrictionsBundle
     */
    public NwSettingRestriction(final Context context, Bundle restrictionsBundle) {
        try {
            mContext = context.getApplicationContext();
            // The caller's Bundle is kept by reference, so changes the caller makes to it later
            // show in getRestrictions() and print() but not in the parsed data.
            mRestrictions = restrictionsBundle;
            getRestrictionBundles(mRestrictions);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }
    /**
     * レストリクションBundle取得
     *
     * @return mRestrictions
     */
    public Bundle getRestrictions() {
        return mRestrictions;
    }
    /**
     * BandLock取得
     *
     * @return mBandLockData
     */
    public BandLockData getBandLock() {
        return getBandLock(true);
    }

    /**
     * BandLock取得
     *
     * @param isNullable
     * @return mBandLockData
     */
    public BandLockData getBandLock(boolean isNullable) {
        // With isNullable false and no band lock configured, a fresh BandLockData is built on
        // every call and is not stored, so two calls return different objects.
        return (!isNullable && null == mBandLockData) ? new BandLockData() : mBandLockData;
    }

    /**
     * SimSetting取得
     *
     * @return mSimData
     */
    public SimData getSimSetting() {
        return getSimSetting(true);
    }

    /**
     * SimSetting取得
     *
     * @param isNullable
     * @return mSimData
     */
    public SimData getSimSetting(boolean isNullable) {
        SimData resultSimData = mSimData;
        // When no SIM keys were present, the fallback object has all three DoSet flags true, so a
        // consumer applies every setting using SimData's own default values; parsed data instead
        // sets only the flags whose keys were present.
        if (!isNullable && null == mSimData) {
            resultSimData = new SimData();
            resultSimData.DoSetAutoSwitchDataSim = true;
            resultSimData.DoSetShowCorporationMenu = true;
            resultSimData.DoSetSwitchDataSimSecInOutRange = true;
        }
        return resultSimData;
    }

    /**
     * ApnData取得
     *
     * @return mApnData
     */
    public ApnData getApnData() {
        return getApnData(true);
    }

    /**
     * ApnData取得
     *
     * @param isNullable
     * @return mApnData
     */
    public ApnData getApnData(boolean isNullable) {
        // As with getBandLock, the fallback ApnData is new on each call and is not kept in
        // mApnData.
        return (!isNullable && null == mApnData) ? new ApnData() : mApnData;
    }

    /**
     * private function
     * MDM Restrictionを取得する
     * @param restrictions
     */
    private void getRestrictionBundles(Bundle restrictions) {
        // A null Bundle is skipped without logging, while a Bundle without the exact activation
        // value logs "activation failure"; in both cases all three settings fields stay null.
        if (null != restrictions) {
            // XGP開通状態の取得
            if (restrictions.containsKey(NwSettingKeys.sXGP_KITTING_ACTIVATE)
                    && restrictions.getString(NwSettingKeys.sXGP_KITTING_ACTIVATE, "").equals(NwSettingKeys.sXGP_KITTING_ACTIVATE_VALUE)) {
                //BandLock
                getRestrictionBandLock(restrictions);
                //APN
                getRestrictionApn(restrictions);
                //SimSetting
                getRestrictionSimSetting(restrictions);
            } else {
                // Reached when the activation key is missing or its string differs in any
                // character, including case.
                DbgLog.e("activation failure");
            }
        }
    }

    /**
     * private function
     * バンドロックの設定をMDM Restrictionから取得する
     * @param restrictions
     */
    private void getRestrictionBandLock(Bundle restrictions) {
        //バンドロック値
        if (restrictions.containsKey(NwSettingKeys.SIM1_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_LTE_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_LTE_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_NR_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_NR_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_LTE_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_LTE_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_NR_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_NR_BAND_LOCK_LOW_DWORD)) {
            //新バンドロック使用時
            mBandLockData = new BandLockData();
            // The first branch needs all twelve keys; if even one LTE or NR key is missing,
            // parsing falls to the branch below and uses only the four Sim1/Sim2 keys.
            mBandLockData.isNewBandlockPolicy = true;
            // Each setting is a pair of ints, high and low, passed to Utils.buildQuadWord in that
            // order; swapping the keys would swap the halves.
            mBandLockData.Sim1 = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM1_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM1_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim2 = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM2_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM2_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim1Lte = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM1_LTE_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM1_LTE_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim1Nr = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM1_NR_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM1_NR_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim2Lte = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM2_LTE_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM2_LTE_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim2Nr = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM2_NR_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM2_NR_BAND_LOCK_LOW_DWORD));
            DbgLog.i("bandlock sim1 :" + mBandLockData.Sim1 + " sim2:"
                    + mBandLockData.Sim2 + " sim1 (LTE):" + mBandLockData.Sim1Lte
                    + " sim1 (NR):" + mBandLockData.Sim1Nr + " sim2 (LTE):"
                    + mBandLockData.Sim2Lte + " sim2 (NR):" +mBandLockData.Sim2Nr);
        } else if (restrictions.containsKey(NwSettingKeys.SIM1_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM1_BAND_LOCK_LOW_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_BAND_LOCK_HIGH_DWORD)
                && restrictions.containsKey(NwSettingKeys.SIM2_BAND_LOCK_LOW_DWORD)) {
            //新バンドロック不使用時
            mBandLockData = new BandLockData();
            // Only the four base keys are required here, so the Lte and Nr fields of this
            // BandLockData are never assigned by this method; with fewer than those four keys
            // mBandLockData stays null.
            mBandLockData.isNewBandlockPolicy = false;
            mBandLockData.Sim1 = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM1_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM1_BAND_LOCK_LOW_DWORD));
            mBandLockData.Sim2 = Utils.buildQuadWord(restrictions.getInt(
                    NwSettingKeys.SIM2_BAND_LOCK_HIGH_DWORD),
                    restrictions.getInt(NwSettingKeys.SIM2_BAND_LOCK_LOW_DWORD));
            DbgLog.i("bandlock sim1:" + mBandLockData.Sim1 + " sim2:"
                    + mBandLockData.Sim2);
        }
    }

    /**
     * private function
     * SIM設定をMDM Restrictionから取得する
     * @param restrictions
     */
    private void getRestrictionSimSetting(Bundle restrictions) {
        //SIM設定
        if (restrictions.containsKey(NwSettingKeys.SIM_SETTING_AUTO_SWITCH)
                || restrictions.containsKey(NwSettingKeys.SIM_SETTING_AUTO_SWITCH_SLOT_NO)
                || restrictions.containsKey(NwSettingKeys.SET_SHOW_CORPORATION_MENU)
                || restrictions.containsKey(NwSettingKeys.SET_SWITCH_DATA_SIM_WITH_IN_RANGE)
                || restrictions.containsKey(NwSettingKeys.SET_SWITCH_DATA_SIM_OUT_OF_RANGE)) {
            // A SimData is created when at least one of the five keys is present, and any key that
            // is missing takes its SimData default value.
            mSimData = new SimData();
            mSimData.IsSwitchDataStream = restrictions.getBoolean(
                    NwSettingKeys.SIM_SETTING_AUTO_SWITCH, SimData.SWITCH_DATA_STREAM_DEFAULT);
            mSimData.PrioritySlotNo = restrictions.getInt(
                    NwSettingKeys.SIM_SETTING_AUTO_SWITCH_SLOT_NO, SimData.PRIORITY_SLOT_NO_DEFAULT);
            mSimData.IsShowCorporationMenu = restrictions.getBoolean(
                    NwSettingKeys.SET_SHOW_CORPORATION_MENU, SimData.SHOW_CORPORATION_MENU_DEFAULT);
            mSimData.SwitchDataSimSecWithInRange = restrictions.getInt(
                    NwSettingKeys.SET_SWITCH_DATA_SIM_WITH_IN_RANGE, SimData.SWITCH_DATA_SIM_SEC_DEFAULT);
            mSimData.SwitchDataSimSecOutOfRange = restrictions.getInt(
                    NwSettingKeys.SET_SWITCH_DATA_SIM_OUT_OF_RANGE, SimData.SWITCH_DATA_SIM_SEC_DEFAULT);
            // The DoSet flags record which groups the MDM actually sent; for example, a Bundle
            // holding only SetShowCorporationMenu gives DoSetShowCorporationMenu true and the
            // other two false.
            mSimData.DoSetAutoSwitchDataSim = restrictions.containsKey(NwSettingKeys.SIM_SETTING_AUTO_SWITCH)
                    || restrictions.containsKey(NwSettingKeys.SIM_SETTING_AUTO_SWITCH_SLOT_NO);
            mSimData.DoSetShowCorporationMenu = restrictions.containsKey(
                    NwSettingKeys.SET_SHOW_CORPORATION_MENU);
            mSimData.DoSetSwitchDataSimSecInOutRange = restrictions.containsKey(
                    NwSettingKeys.SET_SWITCH_DATA_SIM_WITH_IN_RANGE)
                    || restrictions.containsKey(NwSettingKeys.SET_SWITCH_DATA_SIM_OUT_OF_RANGE);
            DbgLog.i("sim setting autoSwitch:" + mSimData.IsSwitchDataStream +
                    " priority sim:" + mSimData.PrioritySlotNo + " menu:"
                    + mSimData.IsShowCorporationMenu + " withIn:"
                    + mSimData.SwitchDataSimSecWithInRange + " outOf:"
                    + mSimData.SwitchDataSimSecOutOfRange);
            DbgLog.v("SwitchData:" + mSimData.DoSetAutoSwitchDataSim
                    + " Menu:" + mSimData.DoSetShowCorporationMenu + " SecRange:"
                    + mSimData.DoSetSwitchDataSimSecInOutRange);
        }
    }

    /**
     * private function
     * APNの設定をMDM Restrictionから取得する
     * @param restrictions
     */
    private void getRestrictionApn(Bundle restrictions) {
        //APN
        ApnData tmpApnData = new ApnData();
        // getBundle returns null when the key holds something other than a Bundle; getBundleApn
        // then throws inside its try, so that slot ends up null.
        if (restrictions.containsKey(NwSettingKeys.APN_SIM1)) {
            Bundle apnBundle = restrictions.getBundle(NwSettingKeys.APN_SIM1);
            tmpApnData.apn1 = getBundleApn(apnBundle, NwSettingKeys.APN_SIM1);
        }
        if (restrictions.containsKey(NwSettingKeys.APN_SIM2)) {
            Bundle apnBundle = restrictions.getBundle(NwSettingKeys.APN_SIM2);
            tmpApnData.apn2 = getBundleApn(apnBundle, NwSettingKeys.APN_SIM2);
        }
        // mApnData is set only when at least one SIM's APN passes validation; if both are missing
        // or invalid it stays null, which getApnData(false) turns into an empty ApnData.
        if (tmpApnData.apn1 != null || tmpApnData.apn2 != null) {
            mApnData = tmpApnData;
        }
    }

    /**
     * private function
     * APNの設定をMDM Restrictionから取得する共通関数
     * @param apnBundle
     * @param apnName
     */
    private Apn getBundleApn(Bundle apnBundle, String apnName) {
        // Gives "2" for ApnBundle2 and "" for ApnBundle1, so for SIM2 every key read below gets a
        // 2 appended, e.g. "Apn" becomes "Apn2" and the bearer flag "BearerLte" becomes
        // "BearerLte2".
        String nameAppend = NwSettingKeys.getApnKeySuffix(apnName);
        try {
            Apn resultApn = new Apn();
            // Each string field defaults to "" rather than null, so the length checks at the end
            // cannot fail on a missing key.
            resultApn.isDefault = apnBundle.getBoolean(NwSettingKeys.APN_SET_DEFAULT + nameAppend, false);
            resultApn.name = apnBundle.getString(NwSettingKeys.APN_NAME + nameAppend, "");
            resultApn.apn = apnBundle.getString(NwSettingKeys.APN_APN + nameAppend, "");
            resultApn.proxy = apnBundle.getString(NwSettingKeys.APN_PROXY + nameAppend, "");
            resultApn.port = apnBundle.getString(NwSettingKeys.APN_PORT + nameAppend, "");
            resultApn.userName = apnBundle.getString(NwSettingKeys.APN_USER + nameAppend, "");
            resultApn.password = apnBundle.getString(NwSettingKeys.APN_PASSWORD + nameAppend, "");
            resultApn.server = apnBundle.getString(NwSettingKeys.APN_SERVER + nameAppend, "");
            resultApn.mmsc = apnBundle.getString(NwSettingKeys.APN_MMSC + nameAppend, "");
            resultApn.mmsProxy = apnBundle.getString(NwSettingKeys.APN_MMS_PROXY + nameAppend, "");
            resultApn.mmsPort = apnBundle.getString(NwSettingKeys.APN_MMS_PORT + nameAppend, "");
            //3桁固定
            resultApn.mcc = apnBundle.getString(NwSettingKeys.APN_MCC + nameAppend, "");
            //2or3桁
            resultApn.mnc = apnBundle.getString(NwSettingKeys.APN_MNC + nameAppend, "");

            //auth none:	0, PAP:	1, CHAP:	2, PAP or CHAP: 3
            if (apnBundle.containsKey(NwSettingKeys.APN_AUTH_TYPE + nameAppend)) {
                // Value 0 and any number outside 1 to 3 match no branch and leave authType as new
                // Apn() set it.
                int authType = apnBundle.getInt(
                        NwSettingKeys.APN_AUTH_TYPE + nameAppend, NwSettingKeys.APN_AUTH_TYPE_NONE);
                if (NwSettingKeys.APN_AUTH_TYPE_PAP == authType) {
                    resultApn.authType = Apn.AUTH_TYPE.PAP;
                } else if (NwSettingKeys.APN_AUTH_TYPE_CHAP == authType) {
                    resultApn.authType = Apn.AUTH_TYPE.CHAP;
                } else if (NwSettingKeys.APN_AUTH_TYPE_PAP_OR_CHAP == authType) {
                    resultApn.authType = Apn.AUTH_TYPE.PAPorCHAP;
                }
            }
            // The type is taken only when it is a non-empty string; a non-String value makes
            // getString return null, and the NullPointerException it throws is caught below,
            // discarding the whole APN.
            if (apnBundle.containsKey(NwSettingKeys.APN_APN_TYPE + nameAppend)
                    && apnBundle.getString(NwSettingKeys.APN_APN_TYPE + nameAppend).length() > 0) {
                resultApn.apnType = apnBundle.getString(NwSettingKeys.APN_APN_TYPE + nameAppend, "");
            }
            //IPv4:0,IPv6:1,IPv4_IPv6:2
            if (apnBundle.containsKey(NwSettingKeys.APN_APN_PROTOCOL + nameAppend)) {
                // Only 1 and 2 change the field; 0 (IPv4) and unknown numbers leave the value new
                // Apn() gave it, and the roaming protocol below follows the same rule.
                int type = apnBundle.getInt(
                        NwSettingKeys.APN_APN_PROTOCOL + nameAppend, NwSettingKeys.APN_PROTOCOL_IPV4);
                if (NwSettingKeys.APN_PROTOCOL_IPV6 == type) {
                    resultApn.apnProtocol = Apn.PROTOCOL.IPv6;
                } else if (NwSettingKeys.APN_PROTOCOL_IPV4IPV6 == type) {
                    resultApn.apnProtocol = Apn.PROTOCOL.IPv4_IPv6;
                }
            }
            //IPv4:0,IPv6:1,IPv4_IPv6:2
            if (apnBundle.containsKey(NwSettingKeys.APN_ROAMING_PROTOCOL + nameAppend)) {
                int type = apnBundle.getInt(
                        NwSettingKeys.APN_ROAMING_PROTOCOL + nameAppend, NwSettingKeys.APN_PROTOCOL_IPV4);
                if (NwSettingKeys.APN_PROTOCOL_IPV6 == type) {
                    resultApn.apnRoamingProtocol = Apn.PROTOCOL.IPv6;
                } else if (NwSettingKeys.APN_PROTOCOL_IPV4IPV6 == type) {
                    resultApn.apnRoamingProtocol = Apn.PROTOCOL.IPv4_IPv6;
                }
            }
            //複数選択可能
            Bundle bearerSettingsBundle =
                    apnBundle.getBundle(NwSettingKeys.APN_BEARER + nameAppend);
            // The bearer flags arrive as a nested Bundle, and each true flag appends one entry, so
            // several bearers can be chosen at once; a missing sub-bundle leaves the bearer list
            // untouched.
            if (null != bearerSettingsBundle) {
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_LTE + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.LTE);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_HSPAP + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.HSPAP);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_HSPA + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.HSPA);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_HSUPA + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.HSUPA);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_HSDPA + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.HSDPA);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_UMTS + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.UMTS);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_EDGE + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.EDGE);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_GPRS + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.GPRS);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_eHRPD + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.eHRPD);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_EVDO_B + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.EVDO_B);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_EVDO_A + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.EVDO_A);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_EVDO_0 + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.EVDO_0);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_1xRTT + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.xRTT);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_Is95B + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.IS95B);
                }
                if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_Is95A + nameAppend, false)) {
                    resultApn.bearer.add(Apn.BEARER.IS95A);
                }
                // Q is API level 29, so the NR bearer flag is read only on API 30 or later; on
                // older releases it is ignored even when true.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (bearerSettingsBundle.getBoolean(NwSettingKeys.APN_BEARER_NR + nameAppend, false)) {
                        resultApn.bearer.add(Apn.BEARER.NR);
                    }
                }
            }
            //None:	0, SPN:	1, IMSI:	2, GID:	3, ICCID: 4
            if (apnBundle.containsKey(NwSettingKeys.APN_MVNO_TYPE + nameAppend)) {
                // Only 1 to 4 map to an MVNO type; 0 and unknown values leave mvnoType as new
                // Apn() set it, while mvnoValue is read in every case.
                int type = apnBundle.getInt(NwSettingKeys.APN_MVNO_TYPE + nameAppend, NwSettingKeys.APN_MVNO_TYPE_NONE);
                if (NwSettingKeys.APN_MVNO_TYPE_SPN == type) {
                    resultApn.mvnoType = Apn.MVNO_TYPE.SPN;
                } else if (NwSettingKeys.APN_MVNO_TYPE_IMSI == type) {
                    resultApn.mvnoType = Apn.MVNO_TYPE.IMSI;
                } else if (NwSettingKeys.APN_MVNO_TYPE_GID == type) {
                    resultApn.mvnoType = Apn.MVNO_TYPE.GID;
                } else if (NwSettingKeys.APN_MVNO_TYPE_ICCID == type) {
                    resultApn.mvnoType = Apn.MVNO_TYPE.ICCID;
                }
            }
            // The checks below require a non-empty name and APN, an MCC of exactly 3 characters
            // and an MNC of 2 or 3; for example MCC "440" with MNC "10" passes, while MNC "1" or
            // "1000" rejects the APN.
            resultApn.mvnoValue = apnBundle.getString(NwSettingKeys.APN_MVNO_VALUE + nameAppend, "");
            //規定値以下はNG
            if (resultApn.name.length() <= 0
                    || resultApn.apn.length() <= 0
                    || 3 != resultApn.mcc.length()
                    || 2 > resultApn.mnc.length()
                    || 3 < resultApn.mnc.length()) {
                DbgLog.e("apn invalid value name.length():" + resultApn.name.length()
                        + " apn.length():" + resultApn.apn.length()
                        + " mcc.length():" + resultApn.mcc.length()
                        + " mnc.length():" + resultApn.mnc.length());
                // Returning null rather than a partly filled Apn lets getRestrictionApn tell a
                // rejected entry from a valid one.
                resultApn = null;
            }

            return resultApn;
        } catch (Exception e) {
            // Any failure while reading, such as a null apnBundle, yields null for this SIM only;
            // the other SIM's APN is still parsed.
            DbgLog.e(e.getMessage());
            return null;
        }
    }


    /**
     * private function
     * MDM Restrictionを表示
     * @param restrictions
     */
    private void print(Bundle restrictions) {
        for (String key : restrictions.keySet()) {
            // Uses contains, not equals, so every key containing the activation key's text is left
            // out of the log, not only the key itself.
            if (!key.contains(NwSettingKeys.sXGP_KITTING_ACTIVATE)) {
                if (key.equals(NwSettingKeys.APN_SIM1) || key.equals(NwSettingKeys.APN_SIM2)) {
                    DbgLog.d(key + ":");
                    Bundle apnBundle = restrictions.getBundle(key);
                    // The same suffix rule as in getBundleApn, so the bearer sub-bundle is found
                    // as "Bearer" for SIM1 and "Bearer2" for SIM2.
                    String apnAppendStr = NwSettingKeys.getApnKeySuffix(key);
                    for (String subKey : apnBundle.keySet()) {
                        // The bearer sub-bundle is expanded one level so that each flag shows on
                        // its own line, not as one Bundle string.
                        if (subKey.equals(NwSettingKeys.APN_BEARER + apnAppendStr)) {
                            DbgLog.d(subKey + ":");
                            Bundle bearerBundle = apnBundle.getBundle(subKey);
                            for (String bearerKey : bearerBundle.keySet()) {
                                DbgLog.d(bearerKey + ":"
                                        + bearerBundle.get(bearerKey).toString());
                            }
                            continue;
                        }
                        // toString is called on each value, so a null value throws; the public
                        // print() catches it, logs it and ends the listing at that key.
                        DbgLog.d(subKey + ":" + apnBundle.get(subKey).toString());
                    }
                    continue;
                }
                DbgLog.d(key + ":" + restrictions.get(key).toString());
            }
        }
    }

    /**
     * MDM Restrictionを表示
     */
    public void print() {
        // The private overload dereferences its argument at once, so when mRestrictions is null
        // this catch logs the exception instead of letting it reach the caller.
        try {
            print(mRestrictions);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

}
