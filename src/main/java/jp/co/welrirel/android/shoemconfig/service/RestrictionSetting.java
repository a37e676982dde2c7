/*
 * Keeps this app's device and restriction state as key/value pairs in the default
 * SharedPreferences, and wraps two helper objects that apply software-update and SD-card
 * encryption restrictions and record their outcomes. Apart from the move flag's own accessors,
 * each preference getter and setter first reads the isSharedPreferencesMoved flag from the
 * device-protected storage context, then uses either that context or the ordinary one. That flag
 * therefore decides, on every call, which of the two preference files is read or written.
 * setSWUpdateDisabled and setSDCardEncryptForce call their helper and then store a status flag
 * based on the returned code. setSDCardEncryptForce can instead record a pending request when no
 * removable storage path is found. The managed application restrictions bundle is fetched once in
 * the constructor and is read later only by isUnderLincBizEmm.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

/**
 * 端末情報、設定値を保存
 *
 */
public class RestrictionSetting {
    /**
     * Context given to the constructor. It is passed to both helpers, used for the restrictions
     * service and logging, and holds the preferences until the move flag is set.
     */
    private Context mContext;

    /**
     * Helper that disables or re-enables software updates; setSWUpdateDisabled maps its int result
     * codes onto the stored sw_update_disable flag.
     */
    private final SWUpdateRestrictionSetting swUpdateRestrictionSetting;
    /**
     * Helper that applies SD-card encryption enforcement; setSDCardEncryptForce calls it except
     * when a request is only recorded as pending.
     */
    private final SDCardRestrictionSetting sdCardRestrictionSetting;
    /**
     * Device-protected storage context derived from the constructor's context. The move flag is
     * always read from here, and once that flag is true every other preference value is read and
     * written here too.
     */
    private final Context mDirectBootContext;
    /**
     * Restrictions service looked up in the constructor; after that it is not used again, because
     * the bundle it returns is kept.
     */
    private final RestrictionsManager myRestrictionsMgr;
    /**
     * Managed restrictions bundle fetched once at construction; isUnderLincBizEmm reads this
     * object instead of querying the manager again.
     */
    private final Bundle appRestrictions;

    /**
     * FCMトークンのキー.
     */
    private static final String KEY_FCM_TOKEN = "fcm_token";
    /**
     * FCMトークン(デフォルト値).
     */
    private static final String DEF_FCM_TOKEN = "";

    /**
     * コンストラクタ.
     *
     * @param context
     *            　設定のContext
     */
    public RestrictionSetting(Context context) {
        // mContext must be assigned before the next two lines, because both helper constructors
        // receive it.
        mContext = context;
        swUpdateRestrictionSetting = new SWUpdateRestrictionSetting(mContext);
        sdCardRestrictionSetting = new SDCardRestrictionSetting(mContext);
        // createDeviceProtectedStorageContext returns a context whose files live in
        // device-protected storage, which the platform makes available before the user first
        // unlocks after boot.
        mDirectBootContext = context.createDeviceProtectedStorageContext();
        myRestrictionsMgr = (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        // Read only here; if no restrictions are set, the bundle has no keys and isUnderLincBizEmm
        // falls back to false.
        appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
    }

    /**
     * アプリ無効化の再設定
     *
     * @param packageId アプリ
     */
    public void resetApplicaitonDisabled(String packageId) {
        DBGLog.d(mContext, "RestrictionSetting#resetApplicaitonDisabled()");

        // Only these three exact strings are passed on to the helper; any other id is silently
        // ignored. A null packageId throws NullPointerException at the first equals.
        if (packageId.equals("com.google.android.gms") || packageId.equals(".update.SystemUpdateActivity")
                || packageId.equals("com.nttdocomo.android.osv")) {

            DBGLog.d(mContext, "RestrictionSetting#resetApplicaitonDisabled()");
            // Delegates the reset for this single package; nothing is written to preferences on
            // this path.
            swUpdateRestrictionSetting.resetSwUpdateDisabled(packageId);
        }
    }

    /**
     * Google Play System Update サービス & アクティビティ、Docomo SW
     * Update の無効化を行う。
     *
     * @param swUpdateEnable
     *            Google サービスを無効化する場合は、True（制限設定）、 有効にする場合は、
     *            False（制限解除する）
     * @return 設定処理の結果
     */
    public int setSWUpdateDisabled(boolean swUpdateEnable) {
        DBGLog.d(mContext, "RestrictionSetting#setSWUpdateDisabled() :" + swUpdateEnable);
        // The helper returns a status code. Only SWUPDATE_ENABLE and SWUPDATE_DISABLE update the
        // stored flag, so any other code leaves the previous flag in place and is simply returned
        // to the caller.
        int resp = swUpdateRestrictionSetting.setSwUpdateDisabled(swUpdateEnable);
        switch (resp) {
            case ConstantHolder.SWUPDATE_ENABLE:
                setSWUpdateDisableStat(false);
                break;
            case ConstantHolder.SWUPDATE_DISABLE:
                // Example: calling with true and getting SWUPDATE_DISABLE back stores
                // sw_update_disable=true, which getSWUpdateDisableStat then returns.
                setSWUpdateDisableStat(true);
                break;
        }
        // The raw helper code is returned unchanged, so callers can tell a failure code apart from
        // the two mapped states.
        return resp;
    }

    /**
     * SDカード暗号化(強制)の設定を行う。
     *
     * @param encryptForce
     *            SDカード暗号化強制する場合は、True（制限設定）、 強制しない場合は、 False（制限解除する）
     * @return 設定処理の結果
     */
    public int setSDCardEncryptForce(boolean encryptForce, Context context) {
        int result;
        DBGLog.d(mContext, "RestrictionSetting#setSDCardEncryptForce() :" + encryptForce);
        // An empty path list counts as no card inserted. The non-short-circuit & in the check
        // below evaluates all three operands, so the stored stat is read on every call. The
        // request is deferred only when there is no card, enforcement is not yet recorded, and
        // enforcement is being turned on.
        List sdPath = SDCardRestrictionSetting.getRemovableStoragePaths(mContext);
        DBGLog.i(mContext, "getSDpath : " + sdPath);
        /** SDカード未挿入の状態で暗号化強制を設定する場合は設定を保留 */
        if (sdPath.isEmpty() & !getSDCardEncryptForceStat() & encryptForce) {
            DBGLog.i(mContext, "RestrictionSetting#setSDCardEncryptForce(): SD not mounted & not encrypt forced... SD encrypt force reserved.");
            // The pending branch skips the helper and uses SD_ENCRYPT as the result, so the switch
            // below also stores the stat as true. Example: no card, stat false, encryptForce true
            // gives reserve=true, stat=true and a return of SD_ENCRYPT. A second identical call
            // then reaches the helper, because the stat is now true.
            result = ConstantHolder.SD_ENCRYPT;
            setSDCardEncryptForceReserve(true);
        } else {
            // Every other combination reaches the helper, including turning enforcement off with
            // no card and requesting it again once the stat is already true.
            result = sdCardRestrictionSetting.setSDCardEncryptForce(encryptForce);
        }

        // Only SD_ENCRYPT and SD_DECRYPT change stored state; any other code leaves both the stat
        // and the reservation as they were.
        switch (result) {
            case ConstantHolder.SD_ENCRYPT:
                // A successful helper SD_ENCRYPT sets the stat but leaves the reservation flag
                // untouched.
                setSDCardEncryptForceStat(true);
                break;

            case ConstantHolder.SD_DECRYPT:
                DBGLog.i(mContext, "RestrictionSetting#setSDCardEncryptForce(): SD encrypt force reserve canceled");
                // Turning enforcement off clears both flags, so a request recorded earlier while
                // no card was present is dropped here.
                setSDCardEncryptForceReserve(false);
                setSDCardEncryptForceStat(false);
                break;
        }

        return result;
    }

    /**
     * OSアップデートの制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setSWUpdateDisableStat(boolean inputStat) {
        // The move flag is checked on each write, so the value goes to whichever file is current
        // at call time. apply updates the in-memory map at once and writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("sw_update_disable", inputStat).apply();
    }

    /**
     * OSアップデートの制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public boolean getSWUpdateDisableStat() {
        // Reads check the same flag. Once it is true, a value written only to the ordinary file
        // before the move is not found, and this returns the false default.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("sw_update_disable", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("sw_update_disable", false);
    }

    /**
     * OSアップデートの制限状態をセットする.
     *
     * @param report
     *            レポート状態
     */
    public void setSWUpdateDisableReport(int report) {
        // The report is an int under its own key, separate from the boolean sw_update_disable
        // stat.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putInt("sw_update_disable_report", report).apply();
    }

    /**
     * OSアップデートの制限状態を取得する.
     *
     * @return レポート状態
     */
    public int getSWUpdateDisableReport() {
        // Returns 0 when the key is absent; use existSWUpdateDisableReport to tell a stored 0 from
        // no value at all.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getInt("sw_update_disable_report", 0)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getInt("sw_update_disable_report", 0);
    }

    /**
     * OSアップデートの制限状態の存在チェック.
     *
     * @return レポート状態の存在チェック
     */
    public boolean existSWUpdateDisableReport() {
        // contains checks only whether the key is present, so a stored 0 still counts as present.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).contains("sw_update_disable_report")
            : PreferenceManager.getDefaultSharedPreferences(mContext).contains("sw_update_disable_report");
    }

    /**
     * モバイルデータロックの制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setMobileDataLockValue(String inputStat) {
        // Per the SharedPreferences contract, putString with null removes the key, so the getter
        // then returns its empty-string default.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putString("mobile_data_lock_value", inputStat).apply();
    }

    /**
     * モバイルデータロックの制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public String getMobileDataLockValue() {
        // Returns an empty string both when nothing was stored and after a null was written.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).
                    getString("mobile_data_lock_value", "")
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getString("mobile_data_lock_value", "");
    }

    /**
     * モバイルデータロックの保存値をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setMobileDataLockApn(String inputStat) {
        // Stored under a key separate from mobile_data_lock_value; neither string is validated
        // here.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putString("mobile_data_lock_apn", inputStat).apply();
    }

    /**
     * モバイルデータロックの保存値状態を取得する
     *
     * @return 制限状態を返す
     */
    public String getMobileDataLockApn() {
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).
                    getString("mobile_data_lock_apn", "")
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getString("mobile_data_lock_apn", "");
    }

    /**
     * モバイルデータロックの制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setMobileDataLockReport(int inputStat) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putInt("mobile_data_lock_report", inputStat).apply();
    }

    /**
     * モバイルデータロックの制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public int getMobileDataLockReport() {
        // Returns 0 when absent; existMobileDataLockReport tells this apart from a stored 0.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).
                    getInt("mobile_data_lock_report", 0)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getInt("mobile_data_lock_report", 0);
    }

    /**
     * モバイルデータロックの制限状態の存在チェック.
     *
     * @return 存在チェックを返す
     */
    public boolean existMobileDataLockReport() {
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).contains("mobile_data_lock_report")
            : PreferenceManager.getDefaultSharedPreferences(mContext).contains("mobile_data_lock_report");
    }

    /**
     * データスタルレポートの制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setDataStallReport(boolean inputStat) {
        // Stored as a boolean; existDataStallReport distinguishes never-set from an explicit
        // false.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("data_stall_report", inputStat).apply();
    }

    /**
     * データスタルレポートの制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public boolean getDataStallReport() {
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).
                    getBoolean("data_stall_report", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getBoolean("data_stall_report", false);
    }

    /**
     * データスタルレポートの制限状態の存在チェック
     *
     * @return 存在チェックを返す
     */
    public boolean existDataStallReport() {
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).contains("data_stall_report")
            : PreferenceManager.getDefaultSharedPreferences(mContext).contains("data_stall_report");
    }

    /**
     * SDカード暗号化(強制)の制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setSDCardEncryptForceStat(boolean inputStat) {
        // Written both here by direct callers and by setSDCardEncryptForce, where its value
        // decides whether a no-card request is deferred.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("sd_card_restriction_force", inputStat).apply();
    }

    /**
     * SDカード暗号化(強制)の制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public boolean getSDCardEncryptForceStat() {
        // The false default means the first enforcement request made without a card is deferred
        // rather than sent to the helper.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("sd_card_restriction_force", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("sd_card_restriction_force", false);
    }

    /**
     * SDカード暗号化(強制)の制限状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setSDCardEncryptForceReport(int inputStat) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putInt("sd_card_restriction_force_report", inputStat).apply();
    }

    /**
     * SDカード暗号化(強制)の制限状態を取得する
     *
     * @return 制限状態を返す
     */
    public int getSDCardEncryptForceReport() {
        // Returns 0 when absent; pair with existSDCardEncryptForceReport to detect a missing
        // value.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getInt("sd_card_restriction_force_report", 0)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getInt("sd_card_restriction_force_report", 0);
    }

    /**
     * SDカード暗号化(強制)の存在チェック
     *
     * @return 制限状態存在チェックを返す
     */
    public boolean existSDCardEncryptForceReport() {
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).contains("sd_card_restriction_force_report")
            : PreferenceManager.getDefaultSharedPreferences(mContext).contains("sd_card_restriction_force_report");
    }

    /**
     * SDカード暗号化強制の設定保留状態をセットする.
     *
     * @param inputStat
     *            状態入力
     */
    public void setSDCardEncryptForceReserve(boolean inputStat) {
        // Set to true only by the no-card branch of setSDCardEncryptForce and cleared by its
        // SD_DECRYPT case, besides any direct calls.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("sd_card_encrypt_force_reserve", inputStat).apply();
    }

    /**
     * SDカード暗号化強制の設定保留状態を取得する
     *
     * @return 制限状態を返す
     */
    public boolean getSDCardEncryptForceReserve() {
        // False when absent, so with no pending request recorded this reports none.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("sd_card_encrypt_force_reserve", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("sd_card_encrypt_force_reserve", false);
    }

    /**
     * FelicaReportの状態を設定する.
     *
     * @param report
     *            報告状態
     */
    public void setFelicaReport(boolean report) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("felica_report", report).apply();
    }

    /**
     * FelicaReportの状態を取得する.
     *
     * @return　報告状態
     */
    public boolean getFelicaReport() {
        // Both branches read the same key with a false default; only the file they read differs.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("felica_report", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getBoolean("felica_report", false);
    }

    /**
     * FelicaReportの状態の存在チェック
     *
     * @return 存在チェックを返す.
     */
    public boolean existFelicaReport() {
        // Presence check only; a stored false still returns true here.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext).contains("felica_report")
            : PreferenceManager.getDefaultSharedPreferences(mContext).contains("felica_report");
    }

    /**
     * 最後に受け取ったイベントのアクションを取得するための関数
     *
     * @return　最後に受け取ったアクション
     */
    public String getActionOfLastReceivedIntent() {
        // Returned when the key is absent, so callers get this action string instead of null on
        // first use.
        String defaultAction = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_START_SERVICE";
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                        .getString("start_service_last_received_action", defaultAction)
                : PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString("start_service_last_received_action", defaultAction);
    }

    /**
     * 最後に受け取ったイベントのアクションを保存するための関数
     *
     * @param lastReceivedAction アクション
     */
    public void setActionOfLastReceivedIntent(String lastReceivedAction) {
        // A null argument removes the key, after which the getter falls back to the default action
        // above.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putString("start_service_last_received_action", lastReceivedAction).apply();
    }

    /**
     * 個人情報取扱同意画面をスキップするかどうかのフラグを取得
     * @return true → skip, false → not skip
     */
    public boolean getPersonalInfoApprovalSkip() {
        // False when absent, so the approval screen is treated as not skipped until a value is
        // stored.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("personal_info_approval_skip", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getBoolean("personal_info_approval_skip", false);
    }

    /**
     * 個人情報取扱同意画面をスキップするかどうかのフラグを保存
     * @param f true → skip, false → not skip
     */
    public void setPersonalInfoApprovalSkip(boolean f) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("personal_info_approval_skip", f).apply();
    }

    /**
     * 個人情報取扱同意画面モーダルで「本日は表示しない」ボタンを押したかどうかのフラグを取得
     * @return true → 押した, false → 押していない
     */
    public boolean getSkipThisTime() {
        // A plain boolean with no timestamp of its own; the tap time is kept separately under
        // personal_info_approval_tap_time.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("personal_info_approval_skip_this_time", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("personal_info_approval_skip_this_time", false);
    }

    /**
     * 個人情報取扱同意画面モーダルで「本日は表示しない」ボタンを押したかどうかのフラグを保存
     * @param f true → 押した, false → 押していない
     */
    public void setSkipThisTime(boolean f) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("personal_info_approval_skip_this_time", f).apply();
    }

    /**
     * 個人情報取扱同意画面モーダルの画面のタップ時間を取得
     * @return 取得した時間
     */
    public Long getScreenTapTime() {
        // getLong returns a primitive, boxed into the Long result; 0 means no tap time was stored.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getLong("personal_info_approval_tap_time", 0)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getLong("personal_info_approval_tap_time", 0);
    }

    /**
     * 個人情報取扱同意画面モーダルの画面のタップ時間を保存
     * @param l 保存する時間
     */
    public void setScreenTapTime(Long l) {
        // putLong takes a primitive, so l is unboxed and a null argument throws
        // NullPointerException before anything is written.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putLong("personal_info_approval_tap_time", l).apply();
    }

    /**
     * setOriginalAppActivated.
     *
     * @param activated
     *            The activate state.
     */
    public void setOriginalAppActivated(boolean activated) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("original_app_activated", activated).apply();
    }

    /**
     * getOriginalAppActivated.
     *
     * @return boolean
     *            The activate state.
     */
    public boolean getOriginalAppActivated() {
        // Unlike the other boolean flags here, this defaults to true, so an absent key reads as
        // activated.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("original_app_activated", true)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("original_app_activated", true);
    }

    /**
     * 位置情報取得同意画面をスキップするかどうかのフラグを取得
     * @return true → skip, false → not skip
     */
    public boolean getLocationInfoApprovalSkip() {
        // False when absent, so the location approval screen is not skipped by default.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("location_info_approval_skip", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getBoolean("location_info_approval_skip", false);
    }

    /**
     * 位置情報取得同意画面をスキップするかどうかのフラグを保存
     * @param f true → skip, false → not skip
     */
    public void setLocationInfoApprovalSkip(boolean f) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("location_info_approval_skip", f).apply();
    }

    /**
     * 電話発着信ログ取得同意画面をスキップするかどうかのフラグを取得
     * @return true → skip, false → not skip
     */
    public boolean getPhonelogInfoApprovalSkip() {
        // False when absent; stored independently of the personal and location skip flags.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("phonelog_info_approval_skip", false)
            : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("phonelog_info_approval_skip", false);
    }

    /**
     * 電話発着信ログ取得同意画面をスキップするかどうかのフラグを保存
     * @param f true → skip, false → not skip
     */
    public void setPhonelogInfoApprovalSkip(boolean f) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext).edit().putBoolean("phonelog_info_approval_skip", f).apply();
    }

    /**
     * SharedPreferencesの移動が済んでいるかのフラグを取得
     * @return true → 移動済み, false → 未移動
     */
    public boolean getSharedPreferencesMoved(Context directBootContext) {
        // Reads from whatever context is passed; every caller in this class passes
        // mDirectBootContext. The flag has to live there because it is the one value read before
        // knowing which file to use.
        return PreferenceManager.getDefaultSharedPreferences(directBootContext)
                    .getBoolean("isSharedPreferencesMoved", false);
   }
    /**
     * SharedPreferencesの移動が済んだことのフラグを保存
     */
    public void setSharedPreferencesMoved(Context directBootContext) {
        // Only ever writes true; nothing in this class resets it, so once it is set every accessor
        // stays on the device-protected file.
        PreferenceManager.getDefaultSharedPreferences(directBootContext)
                        .edit().putBoolean("isSharedPreferencesMoved", true).apply();
    }

    /**
     * Get Battery Grade
     * @return Battery grade
     */
    public int getBatteryGrade() {
        // Stored under battery_level; -1 is returned when nothing has been stored.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getInt("battery_level", -1)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getInt("battery_level", -1);
    }

    /**
     * Set Battery grade
     * @param batteryLevel Battery level
     */
    public void setBatteryGrade(int batteryLevel) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putInt("battery_level", batteryLevel).apply();
   }

    /**
     * Get Battery State
     * @return Battery State
     */
    public int getBatteryState() {
        // -1 is returned when no state has been stored.
        return getSharedPreferencesMoved(mDirectBootContext)
            ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getInt("battery_state", -1)
            : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getInt("battery_state", -1);
    }

    /**
     * Set Battery state
     * @param batteryState charge / discharge
     */
    public void setBatteryState(int batteryState) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putInt("battery_state", batteryState).apply();
    }

    /**
     * Get Battery Health
     * @return Battery Health char
     */
    public String getBatteryHealth() {
        // Empty string when absent or after a null was stored.
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getString("battery_health", "")
                : PreferenceManager.getDefaultSharedPreferences(mContext).
                    getString("battery_health", "");
    }

    /**
     * Set Battery Health
     * @param batteryHealth Battery health char
     */
    public void setBatteryHealth(String batteryHealth) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putString("battery_health", batteryHealth).apply();
    }

    /**
     * Get SIM1 phone number
     * @return SIM1 phone number
     */
    public String getSIM1Number() {
        // The context is chosen once and reused for both the read and the log call, so both use
        // the same file.
        Context context = getSharedPreferencesMoved(mDirectBootContext) ? mDirectBootContext : mContext;
        String previousNumber = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "sim1_number", "");
        DBGLog.i(context, "previous SIM1 number = " + previousNumber);

        return previousNumber;
    }

    /**
     * Set SIM1 phone number
     * @param sim1Number SIM1 phone number
     */
    public void setSIM1Number(String sim1Number) {
        // A null argument removes the key, so getSIM1Number then returns an empty string.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putString("sim1_number", sim1Number).apply();
    }

    /**
     * Get SIM2 phone number
     * @return SIM2 phone number
     */
    public String getSIM2Number() {
        Context context = getSharedPreferencesMoved(mDirectBootContext) ? mDirectBootContext : mContext;
        String previousNumber = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "sim2_number", "");
        DBGLog.i(context, "previous SIM2 number = " + previousNumber);

        return previousNumber;
    }

    /**
     * Set SIM2 phone number
     * @param sim2Number SIM2 phone number
     */
    public void setSIM2Number(String sim2Number) {
        // The context is chosen before logging so the log call and the write use the same one.
        Context context = getSharedPreferencesMoved(mDirectBootContext) ? mDirectBootContext : mContext;
        // A null number is not logged but is still passed to putString, which removes the key;
        // getSIM2Number then returns an empty string.
        if (sim2Number != null) {
            DBGLog.i(context, sim2Number);
        }
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putString("sim2_number", sim2Number).apply();
    }

    /**
     * Stores the string exactly as given under signature_logic; no check is made on its value.
     */
    public void setSignatureLogic(String signatureLogic) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putString("signature_logic", signatureLogic).apply();
    }
    public String getSignatureLogic() {
        // When the key is absent, the literal default shown here is returned rather than null.
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getString("signature_logic", "sh")
                : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("signature_logic", "sh");
    }

    /**
     * Boolean flag under i_am_top, written to the file chosen by the move flag.
     */
    public void setIamTop(boolean top) {
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putBoolean("i_am_top", top).apply();
    }
    /**
     * False when the flag has never been stored.
     */
    public boolean getIamTop() {
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getBoolean("i_am_top", false)
                : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("i_am_top", false);
    }
    /** Token格納のSetter */
    public void setToken(String token) {
        // Uses the shared key constant so that setter and getter cannot drift apart.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /** Token取得のGetter */
    public String getToken() {
        // Returns DEF_FCM_TOKEN when no token has been stored or a null token removed the key.
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                    .getString(KEY_FCM_TOKEN, DEF_FCM_TOKEN)
                : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString(KEY_FCM_TOKEN, DEF_FCM_TOKEN);
    }

    /** ストレージ総容量を保存 */
    public void setStorageCapacity(final Long storageCapacity) {
        // putLong takes a primitive, so a null storageCapacity throws NullPointerException during
        // unboxing.
        PreferenceManager.getDefaultSharedPreferences(getSharedPreferencesMoved(mDirectBootContext)
                ? mDirectBootContext : mContext)
                .edit().putLong("storage_capacity", storageCapacity).apply();
    }

    /** ストレージ総容量を取得 */
    public Long getStorageCapacity() {
        // Boxed result of getLong; 0 when no capacity has been stored.
        return getSharedPreferencesMoved(mDirectBootContext)
                ? PreferenceManager.getDefaultSharedPreferences(mDirectBootContext)
                        .getLong("storage_capacity", 0)
                : PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getLong("storage_capacity", 0);
    }

    public boolean isUnderLincBizEmm() {
        // Bundle.getBoolean returns the false default when the key is missing or holds a
        // non-boolean value.
        return appRestrictions
                .getBoolean("under_linc_biz_emm", false);
    }
}
