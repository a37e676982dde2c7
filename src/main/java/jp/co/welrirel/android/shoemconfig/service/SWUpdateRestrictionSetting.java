/*
 * Turns software update components on or off through the package manager and mirrors the choice
 * into a global automatic-update setting, returning a code built from the package manager results.
 * setSwUpdateDisabled and resetSwUpdateDisabled both go through disableApplication, for one whole
 * package or for two components of another, and then through disableAutomaticUpdate, which reads
 * the stored state from RestrictionSetting. getStatus separately turns a restrictions Bundle into
 * 1 for locked or 0 for unlocked, letting the build-number-fix settings override the plain update
 * flag.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.LogUtil;

/**
 * Restriction指定項目SoftwareUpdateDisabled制限処理クラス.
 *
 */
public class SWUpdateRestrictionSetting {

	private static final String TAG = "SWUpdateRestrictionSetting";

	private Context mContext = null;	// コンテキスト

	// package manager
	private PackageManager mPackageManager = null;

	// mvno ota
	final String PACKAGE_NAME_SWUPDATE_MVNO = "com.google.android.gms";
	final String PACKAGE_NAME_SWUPDATE_COMPONENT = ".update.SystemUpdateActivity";
	final String PACKAGE_NAME_SWUPDATE_COMPONENT2 = ".update.phone.PopupDialog";
	
	/**
	 * Fully qualified component names, formed by prefixing the package name to the relative class
	 * names above.
	 */
	String componentName = PACKAGE_NAME_SWUPDATE_MVNO + PACKAGE_NAME_SWUPDATE_COMPONENT;
	String componentName2 = PACKAGE_NAME_SWUPDATE_MVNO + PACKAGE_NAME_SWUPDATE_COMPONENT2;

	// docomo ota
	final String PACKAGE_NAME_SWUPDATE_DOCOMO = "com.nttdocomo.android.osv";

	// disableAutomaticUpdate
	String OTA_DISABLE_AUTOMATIC_UPDATE = "ota_disable_automatic_update";
	/**
	 * Values written to the global automatic-update key: 1 when disabling, 0 when re-enabling.
	 */
	int DISABLE_UPDATES_SETTING = 1;
	int ENABLE_UPDATES_SETTING = 0;


	/**
	 * コンストラクタ.
	 * コンテキストを保持します。
	 *
	 * @param context コンテキスト
	 */
	public SWUpdateRestrictionSetting(Context context) {

		this.mContext = context;
		this.mPackageManager = context.getPackageManager();
	}

	/**
	 * 保存済みのSW更新制限状態を再適用します。
	 *
	 * @param enableClassName 対象パッケージ名
	 */
	public void resetSwUpdateDisabled(String enableClassName) {

		// Reapplies the stored state rather than a new one; enableClassName must not be null
		// because equals is called on it, and any value other than the single-package name targets
		// the two components.
		boolean oldSetting = new RestrictionSetting(this.mContext).getSWUpdateDisableStat();
		if (enableClassName.equals(PACKAGE_NAME_SWUPDATE_DOCOMO)) {
			// docomo ota
			this.disableApplication(PACKAGE_NAME_SWUPDATE_DOCOMO, null, oldSetting);
		} else {
			// mvno ota
			this.disableApplication(PACKAGE_NAME_SWUPDATE_MVNO, componentName, oldSetting);
			this.disableApplication(PACKAGE_NAME_SWUPDATE_MVNO, componentName2, oldSetting);
		}
		// The automatic-update setting is reapplied in both cases.
		this.disableAutomaticUpdate(mContext, oldSetting);
	}
	
	/**
	 * SW更新制限適用.
	 *
	 *
	 * @param disable
	 *            boolean type.
	 *            true:禁止 (stop)
	 *            false:解除 (start)
	 * @return int 結果 1:禁止成功 0:解除成功 4:失敗.
	 */
	public int setSwUpdateDisabled(boolean disable) {

		int result = 0;
		int result2 = 0;
		int result3 = 0;
		
		DBGLog.d(this.mContext, "RestrictionSetting#setSwUpdate(" + disable + ")");
		
		// docomo ota
		result = this.disableApplication(PACKAGE_NAME_SWUPDATE_DOCOMO, null, disable);

		// mvno ota
		result2 = this.disableApplication(PACKAGE_NAME_SWUPDATE_MVNO,
				PACKAGE_NAME_SWUPDATE_MVNO + PACKAGE_NAME_SWUPDATE_COMPONENT, disable);
		// The first component name, built inline above, equals componentName, so both components
		// are covered.
		result3 = this.disableApplication(PACKAGE_NAME_SWUPDATE_MVNO, componentName2, disable);
		
		// disableAutomaticUpdate
		this.disableAutomaticUpdate(mContext, disable);

		// One success among the three calls is enough: if the whole-package call throws but one
		// component is switched, disabling still returns SWUPDATE_DISABLE; SWUPDATE_FAIL is
		// returned only when all three fail.
		if (disable) {
			if (result == ConstantHolder.SWUPDATE_DISABLE
					|| result2 == ConstantHolder.SWUPDATE_DISABLE
					|| result3 == ConstantHolder.SWUPDATE_DISABLE) return ConstantHolder.SWUPDATE_DISABLE;
			else return ConstantHolder.SWUPDATE_FAIL;

		} else {
			if (result == ConstantHolder.SWUPDATE_ENABLE
					|| result2 == ConstantHolder.SWUPDATE_ENABLE
					|| result3 == ConstantHolder.SWUPDATE_ENABLE) return ConstantHolder.SWUPDATE_ENABLE;
			else return ConstantHolder.SWUPDATE_FAIL;
		}
	}

	/**
	 * 設定変更.<br>
	 *
	 * @param packageName 変更対象パッケージ名
	 * @param className 変更対象クラス名
	 * @param disable true:disable / false:enable
	 * @return int 結果
	 * 			1:禁止成功 0:解除成功 2:禁止失敗 3:解除失敗
	 */
	private int disableApplication(String packageName, String className, boolean disable) {

		int state = 0;
		int setting = disable ?
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

		// A null class name switches the whole package; otherwise only the named component is
		// switched. In both cases DONT_KILL_APP leaves a running process of the target alive.
		if (className == null) {

			DBGLog.i(this.mContext, "SWUpdateRestrictionSetting#disableApplication(" + packageName + ", " + disable + ")");
			try {
				this.mPackageManager.setApplicationEnabledSetting(
							packageName,
							setting,
							PackageManager.DONT_KILL_APP);
				if (disable) {
					state = ConstantHolder.SWUPDATE_DISABLE;
				} else {
					state = ConstantHolder.SWUPDATE_ENABLE;
				}
			} catch (Exception e) {
				if (disable) {
					// Any exception from the package manager maps to the failure code for the
					// requested direction instead of propagating.
					state = ConstantHolder.SWUPDATE_DISABLE_FAIL;
				} else {
					state = ConstantHolder.SWUPDATE_ENABLE_FAIL;
				}
				DBGLog.i(this.mContext, "RestrictionSetting#disableApplication() : " + e);
			}

		} else {

			DBGLog.i(this.mContext, "SWUpdateRestrictionSetting#disableApplication(" + packageName + ", " + className + ", " + disable + ")");
			try {
				ComponentName cn = new ComponentName(packageName, className);
				this.mPackageManager.setComponentEnabledSetting(
							cn,
							setting,
							PackageManager.DONT_KILL_APP);
				if (disable) {
					state = ConstantHolder.SWUPDATE_DISABLE;
				} else {
					state = ConstantHolder.SWUPDATE_ENABLE;
				}
			} catch (Exception e) {
				if (disable) {
					state = ConstantHolder.SWUPDATE_DISABLE_FAIL;
				} else {
					state = ConstantHolder.SWUPDATE_ENABLE_FAIL;
				}
				DBGLog.i(this.mContext, "SWUpdateRestrictionSetting#disableApplication() : " + e);
			}
		}

		return state;
	}
	
	/**
	 * 自動アップデートの無効化設定を反映します。<br>
	 *
	 * @param context コンテキスト
	 * @param isDisable true:無効化 / false:有効化
	 */
	public void disableAutomaticUpdate(Context context, boolean isDisable) {
		
		// The stored state is read on each call through the held context, while the write uses the
		// context argument.
		boolean oldSetting = new RestrictionSetting(this.mContext).getSWUpdateDisableStat();
		
        DBGLog.i(context, "SWUpdateRestrictionSetting#disableAutomaticUpdate(): oldSetting = " + oldSetting + ", isDisable = " + isDisable);
        // Disabling always writes 1; enabling writes 0 only when the stored state says updates
        // were disabled, and otherwise leaves the setting untouched.
        if (isDisable) {
            Settings.Global.putInt(context.getContentResolver(),
                    OTA_DISABLE_AUTOMATIC_UPDATE, DISABLE_UPDATES_SETTING);
        } else if (oldSetting) {
            Settings.Global.putInt(context.getContentResolver(),
                    OTA_DISABLE_AUTOMATIC_UPDATE, ENABLE_UPDATES_SETTING);
        }
    }
	
    /**
     * Exact, case-sensitive membership test against a fixed list of twelve strings; null yields
     * false.
     */
    private static Boolean passwordMatch(String pass) {
        return new ArrayList<String>(Arrays.asList(
                "PASSWORD_PLACEHOLDER_1", "PASSWORD_PLACEHOLDER_2", "PASSWORD_PLACEHOLDER_3", "PASSWORD_PLACEHOLDER_4", "PASSWORD_PLACEHOLDER_5",
                "PASSWORD_PLACEHOLDER_6", "PASSWORD_PLACEHOLDER_7", "PASSWORD_PLACEHOLDER_8",
                "PASSWORD_PLACEHOLDER_9", "PASSWORD_PLACEHOLDER_10", "PASSWORD_PLACEHOLDER_11", "PASSWORD_PLACEHOLDER_12"
        )).contains(pass);
    }

    private static Boolean versionMatchOrEmpty(String no) {
        // A null or empty number counts as a match, as does one equal to the running build's
        // display string.
        return TextUtils.equals(no, Build.DISPLAY) || TextUtils.isEmpty(no);
    }

    /**
     * swUpdateRestrictions must not be null; status starts at 0 and becomes 1 only in the branches
     * below.
     */
    public static int getStatus(Bundle swUpdateRestrictions) {
        int status = 0;
        Boolean swUpdateDisabled = swUpdateRestrictions.getBoolean("restriction_key_SoftwareUpdateDisabled", false);
        Bundle bnSettings = swUpdateRestrictions.getBundle("restriction_key_BuildNumberFix");
        // A missing build-number-fix bundle makes the flag false and both strings empty, so the
        // plain update flag decides.
        Boolean bnf = bnSettings != null ? bnSettings.getBoolean("restriction_key_BuildNumberFixSetting", false) : false;
        String bnfNo = bnSettings != null ? bnSettings.getString("restriction_key_BuildNumberFixNo", "") : "";
        String bnfPass = bnSettings != null ? bnSettings.getString("restriction_key_BuildNumberFixPass", "") : "";

        LogUtil.d(TAG, "getSWUpdateRestrictionStatus: BNF setting " + bnf + ", no " + bnfNo + ", pass " + bnfPass);

        //  BNF未适用时，使用swUpdateDisabled
        if (bnf) {
            // 要求的密码且与期望的字符串不一致于以外是锁定。
            if (!(passwordMatch(bnfPass) && !versionMatchOrEmpty(bnfNo))) {
                // Unlocked only when the password is in the list and the number is non-empty and
                // differs from Build.DISPLAY; for example, a listed password with number "A" on a
                // build showing "B" gives 0, while the same password with an empty number gives 1.
                status = 1;
                LogUtil.d(TAG, "getSWUpdateRestrictionStatus: other cases.");
            } else {
            	LogUtil.d(TAG, "getSWUpdateRestrictionStatus: password match and version unmatched.");
            }
        } else {
            status = swUpdateDisabled ? 1 : 0;
            LogUtil.d(TAG, "getSWUpdateRestrictionStatus: SW update is disabled " + status);
        }


        return status;
    }
	
}
