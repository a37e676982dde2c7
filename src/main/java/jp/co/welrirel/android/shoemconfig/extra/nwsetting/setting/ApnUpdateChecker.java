/*
 * Decides per SIM slot whether an APN needs writing. The constructor takes a snapshot of the Apn
 * last stored for each slot through PreferenceHelper. update compares each new Apn with that
 * snapshot and passes it to ApnSetting.addApn only if it differs or nothing was stored. The
 * snapshot is not refreshed after update, so a reused instance keeps comparing against the values
 * read at construction.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.Context;

import java.util.List;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;

public class ApnUpdateChecker {
	private final Context mContext;
	private Apn oldApn1 = null;
	private Apn oldApn2 = null;

	public ApnUpdateChecker(final Context context) {

		this.mContext = context.getApplicationContext();

		PreferenceHelper pref = new PreferenceHelper(mContext);
		oldApn1 = pref.getApn(ApnData.SIM_SLOT_1);
		oldApn2 = pref.getApn(ApnData.SIM_SLOT_2);
	}

	public void update(ApnData newApnData) {
		if (newApnData != null) {
			ApnSetting apnSetting = new ApnSetting(mContext);

			if (updateChecker(oldApn1, newApnData.apn1)) {
				apnSetting.addApn(newApnData.apn1, ApnData.SIM_SLOT_1);
			}
			if (updateChecker(oldApn2, newApnData.apn2)) {
				apnSetting.addApn(newApnData.apn2, ApnData.SIM_SLOT_2);
			}
		}
	}

	/**
	 * Returns true when newApn is non-null and either oldApn is null or any field differs; a null
	 * newApn or an exception gives false.
	 */
	private boolean updateChecker(Apn oldApn, Apn newApn) {
		boolean ret = false;

		try {
			if (newApn != null) {
				if (oldApn != null) {
					oldApn.print();
					newApn.print();

					if (		oldApn.name.equals(newApn.name)							&&
								oldApn.apn.equals(newApn.apn)							&&
								oldApn.mcc.equals(newApn.mcc)							&&
								oldApn.mnc.equals(newApn.mnc)							&&
								oldApn.proxy.equals(newApn.proxy)						&&
								oldApn.port.equals(newApn.port)							&&
								oldApn.userName.equals(newApn.userName)				&&
								oldApn.password.equals(newApn.password)				&&
								oldApn.server.equals(newApn.server)						&&
								oldApn.mmsc.equals(newApn.mmsc)							&&
								oldApn.mmsProxy.equals(newApn.mmsProxy)				&&
								oldApn.mmsPort.equals(newApn.mmsPort)					&&
								(oldApn.authType == newApn.authType)					&&
								oldApn.apnType.equals(newApn.apnType)					&&
								(oldApn.apnProtocol == newApn.apnProtocol)			&&
								(oldApn.apnRoamingProtocol == newApn.apnRoamingProtocol)	&&
								(oldApn.mvnoType == newApn.mvnoType)					&&
								oldApn.mvnoValue.equals(newApn.mvnoValue)				&&
								(oldApn.isDefault == newApn.isDefault)			&&
								bearerChecker(oldApn.bearer, newApn.bearer)) {
						DbgLog.d("oldApn and newApn are the same value");
					} else {
						ret = true;
					}
				} else {
					DbgLog.d("oldApn is null");
					ret = true;
				}
			} else {
				DbgLog.e("newApn is null");
			}
		} catch (Exception e) {
			DbgLog.e(e.getMessage());
		}
		return ret;
	}

	/**
	 * Order is ignored, so [LTE, EDGE] matches [EDGE, LTE]; only sizes and membership are checked,
	 * so [LTE, LTE] against [LTE, EDGE] also counts as equal.
	 */
	private boolean bearerChecker (List<Apn.BEARER> oldBearer, List<Apn.BEARER> newBearer) {
		boolean ret = true;
		int oldSize = oldBearer.size();
		int newSize = newBearer.size();

		if (oldSize == newSize) {
			for (Apn.BEARER bearer : oldBearer) {
				if(!newBearer.contains(bearer)) {
					ret = false;
					break;
				}
			}
		} else {
			ret= false;
		}
		return ret;
	}
}
