/*
 * Stores settings in the application's default SharedPreferences: per-slot APN objects as Gson
 * JSON strings, and BandLockData as six separate long values. Slot ApnData.SIM_SLOT_1 maps to its
 * own key, and any other slot value maps to the slot 2 key. Each method other than the constructor
 * catches and logs exceptions, so failures show up as null returns or skipped writes. Writes use
 * apply(), so they are queued rather than finished when the call returns.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;

public class PreferenceHelper {

    private final String KEY_APN_SLOT_1 = "ApnSlot1";
    private final String KEY_APN_SLOT_2 = "ApnSlot2";
    private final String KEY_BANDLOCK_SIM_1 = "BandLockSim1";
    private final String KEY_BANDLOCK_SIM_1_LTE = "BandLockSim1Lte";
    private final String KEY_BANDLOCK_SIM_1_NR = "BandLockSim1Nr";
    private final String KEY_BANDLOCK_SIM_2 = "BandLockSim2";
    private final String KEY_BANDLOCK_SIM_2_LTE = "BandLockSim2Lte";
    private final String KEY_BANDLOCK_SIM_2_NR = "BandLockSim2Nr";
    /**
     * This is the default store of the application context, so every PreferenceHelper instance
     * reads and writes the same data.
     */
    private final SharedPreferences mSharedPreferences;

    public PreferenceHelper(final Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void setApn(int slot, final Apn apn) {
        try {
            String key = (slot == ApnData.SIM_SLOT_1) ? KEY_APN_SLOT_1 : KEY_APN_SLOT_2;
            Gson gson = new Gson();
            String json = gson.toJson(apn);
            mSharedPreferences.edit().putString(key, json).apply();
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }

    }

    /**
     * Returns null when the key is absent, when the stored JSON fails to parse, or on any other
     * exception.
     */
    public Apn getApn(int slot) {
        Apn apn = null;
        try {
            String key = (slot == ApnData.SIM_SLOT_1) ? KEY_APN_SLOT_1 : KEY_APN_SLOT_2;
            String json = mSharedPreferences.getString(key, "");
            Gson gson = new Gson();
            if (!json.equals("")) {
                apn = gson.fromJson(json, Apn.class);
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return apn;
    }

    public void removeApn(int slot) {
        try {
            String key = (slot == ApnData.SIM_SLOT_1) ? KEY_APN_SLOT_1 : KEY_APN_SLOT_2;
            mSharedPreferences.edit().remove(key).apply();
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }

    }

    /**
     * Only the six Sim fields are stored; isNewBandlockPolicy is not, so getBandLock returns it as
     * a new BandLockData sets it. A null argument throws, is caught and logged, and nothing is
     * written.
     */
    public void setBandLock(final BandLockData bandlock) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(KEY_BANDLOCK_SIM_1, bandlock.Sim1);
            editor.putLong(KEY_BANDLOCK_SIM_1_LTE, bandlock.Sim1Lte);
            editor.putLong(KEY_BANDLOCK_SIM_1_NR, bandlock.Sim1Nr);
            editor.putLong(KEY_BANDLOCK_SIM_2, bandlock.Sim2);
            editor.putLong(KEY_BANDLOCK_SIM_2_LTE, bandlock.Sim2Lte);
            editor.putLong(KEY_BANDLOCK_SIM_2_NR, bandlock.Sim2Nr);
            editor.apply();
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    /**
     * Missing keys fall back to BandLockData.BAND_LOCK_NONE, so on first use every field reads
     * that value. Returns null only when reading fails, for example when a key holds a non-long
     * value; BandLockSetting.setBandLock then returns false.
     */
    public BandLockData getBandLock() {
        BandLockData bandlock = null;
        try {
            bandlock = new BandLockData();
            bandlock.Sim1 = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_1, BandLockData.BAND_LOCK_NONE);
            bandlock.Sim1Lte = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_1_LTE, BandLockData.BAND_LOCK_NONE);
            bandlock.Sim1Nr = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_1_NR, BandLockData.BAND_LOCK_NONE);
            bandlock.Sim2 = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_2, BandLockData.BAND_LOCK_NONE);
            bandlock.Sim2Lte = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_2_LTE, BandLockData.BAND_LOCK_NONE);
            bandlock.Sim2Nr = mSharedPreferences.getLong(KEY_BANDLOCK_SIM_2_NR, BandLockData.BAND_LOCK_NONE);
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
            bandlock = null;
        }
        return bandlock;
    }
}
