/*
 * Pairs one APN per SIM slot; the slot constants 0 and 1 are the indices passed to ApnSetting and
 * PreferenceHelper.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

public class ApnData {
	public static final String PREFERENCE_KEY_APN_SLOT_1 = "ApnSlot1";
	public static final String PREFERENCE_KEY_APN_SLOT_2 = "ApnSlot2";

	public static final int SIM_SLOT_1 = 0;
	public static final int SIM_SLOT_2 = 1;

	public Apn apn1 = null;
	public Apn apn2 = null;

}
