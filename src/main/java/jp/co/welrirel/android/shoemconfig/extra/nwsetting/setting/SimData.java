/*
 * Plain holder for the SIM settings that SimSetting broadcasts. Each Do flag selects whether the
 * matching request is sent, and the remaining fields carry its values, starting from the defaults
 * below.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

public class SimData {

	public static final int SIM_SLOT_NO_ERROR = -1;
	public static final int SIM_SLOT_NO_1 = 0;
	public static final int SIM_SLOT_NO_2 = 1;

	/**
	 * SimSetting.setSimData checks each Do flag before sending the matching broadcast. All three
	 * start false, so nothing is sent until a caller sets one.
	 */
	public boolean DoSetAutoSwitchDataSim = false;
	public boolean DoSetShowCorporationMenu = false;
	public boolean DoSetSwitchDataSimSecInOutRange = false;

	public static final boolean SWITCH_DATA_STREAM_DEFAULT = false;
	public static final int PRIORITY_SLOT_NO_DEFAULT = SIM_SLOT_NO_1;
	public static final boolean SHOW_CORPORATION_MENU_DEFAULT = true;
	public static final int SWITCH_DATA_SIM_SEC_DEFAULT = 0;

	public boolean IsSwitchDataStream = SWITCH_DATA_STREAM_DEFAULT;
	public int PrioritySlotNo = PRIORITY_SLOT_NO_DEFAULT;
	public boolean IsShowCorporationMenu = SHOW_CORPORATION_MENU_DEFAULT;
	/**
	 * Both seconds values go out together in one broadcast, gated by
	 * DoSetSwitchDataSimSecInOutRange.
	 */
	public int SwitchDataSimSecWithInRange = SWITCH_DATA_SIM_SEC_DEFAULT;
	public int SwitchDataSimSecOutOfRange = SWITCH_DATA_SIM_SEC_DEFAULT;
}
