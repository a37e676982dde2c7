package jp.co.welrirel.android.shoemconfig.extra.nwsetting.restriction;

/**
 * Keys of the managed-configuration Bundle read by NwSettingRestriction, plus the int codes for
 * its enumerated values. The string values must match what the MDM sends; the constant names do
 * not matter. For example, the BandLock constants are named DWORD while their keys end in "Byte",
 * and only the string is used. Inside ApnBundle2 every APN key carries the suffix "2" (see
 * getApnKeySuffix), including the keys of the Bearer sub-bundle. The int codes must match the
 * numbers the MDM sends for AuthType, ApnProtocol, RoamingProtocol and MvnoType. The reader
 * ignores a number that matches none of them.
 */
public class NwSettingKeys {

    //XGP開通
    /** 	sXGPKittingActivate */
    public static final String sXGP_KITTING_ACTIVATE = "sXGPKittingActivate";
    /** 	"AF663427-2930-4B39-BC01-24F931BFF453" */
    public static final String sXGP_KITTING_ACTIVATE_VALUE = "AF663427-2930-4B39-BC01-24F931BFF453";

    //SIM切替、PLMN切替時キャリア固有メニュー表示
    /** 	SimSettingAutoSwitch */
    public static final String SIM_SETTING_AUTO_SWITCH = "SimSettingAutoSwitch";
    /** 	SimSettingAutoSwitchSlotNo */
    public static final String SIM_SETTING_AUTO_SWITCH_SLOT_NO = "SimSettingAutoSwitchSlotNo";
    /** 	SetShowCorporationMenu */
    public static final String SET_SHOW_CORPORATION_MENU = "SetShowCorporationMenu";
    /** 	SetSwitchDataSimSecWithInRange */
    public static final String SET_SWITCH_DATA_SIM_WITH_IN_RANGE = "SetSwitchDataSimSecWithInRange";
    /** 	SetSwitchDataSimSecOutOfRange */
    public static final String SET_SWITCH_DATA_SIM_OUT_OF_RANGE = "SetSwitchDataSimSecOutOfRange";

    //BandLock
    /** 	Sim1BandLockHighByte */
    public static final String SIM1_BAND_LOCK_HIGH_DWORD = "Sim1BandLockHighByte";
    /** 	Sim1BandLockLowByte */
    public static final String SIM1_BAND_LOCK_LOW_DWORD = "Sim1BandLockLowByte";
    /** 	Sim2BandLockHighByte */
    public static final String SIM2_BAND_LOCK_HIGH_DWORD = "Sim2BandLockHighByte";
    /** 	Sim2BandLockLowByte */
    public static final String SIM2_BAND_LOCK_LOW_DWORD = "Sim2BandLockLowByte";
    /** 	Sim1LteBandLockHighByte */
    public static final String SIM1_LTE_BAND_LOCK_HIGH_DWORD = "Sim1LteBandLockHighByte";
    /** 	Sim1LteBandLockLowByte */
    public static final String SIM1_LTE_BAND_LOCK_LOW_DWORD = "Sim1LteBandLockLowByte";
    /** 	Sim1NrBandLockHighByte */
    public static final String SIM1_NR_BAND_LOCK_HIGH_DWORD = "Sim1NrBandLockHighByte";
    /** 	Sim1NrBandLockLowByte */
    public static final String SIM1_NR_BAND_LOCK_LOW_DWORD = "Sim1NrBandLockLowByte";
    /** 	Sim2LteBandLockHighByte */
    public static final String SIM2_LTE_BAND_LOCK_HIGH_DWORD = "Sim2LteBandLockHighByte";
    /** 	Sim2LteBandLockLowByte */
    public static final String SIM2_LTE_BAND_LOCK_LOW_DWORD = "Sim2LteBandLockLowByte";
    /** 	Sim2NrBandLockHighByte */
    public static final String SIM2_NR_BAND_LOCK_HIGH_DWORD = "Sim2NrBandLockHighByte";
    /** 	Sim2NrBandLockLowByte */
    public static final String SIM2_NR_BAND_LOCK_LOW_DWORD = "Sim2NrBandLockLowByte";

    //APN
    /** ApnBundle1 */
    public static final String APN_SIM1 = "ApnBundle1";
    /** ApnBundle2 */
    public static final String APN_SIM2 = "ApnBundle2";
    /** 	SetDefault */
    public static final String APN_SET_DEFAULT = "SetDefault";
    /** 	Name */
    public static final String APN_NAME = "Name";
    /** 	Apn */
    public static final String APN_APN = "Apn";
    /** 	Proxy */
    public static final String APN_PROXY = "Proxy";
    /** 	Port */
    public static final String APN_PORT = "Port";
    /** 	User */
    public static final String APN_USER = "User";
    /** 	Password */
    public static final String APN_PASSWORD = "Password";
    /** 	Server */
    public static final String APN_SERVER = "Server";
    /** 	Mmsc */
    public static final String APN_MMSC = "Mmsc";
    /** 	MmsProxy */
    public static final String APN_MMS_PROXY = "MmsProxy";
    /** 	MmsPort */
    public static final String APN_MMS_PORT = "MmsPort";
    /** 	Mcc */
    public static final String APN_MCC = "Mcc";
    /** 	Mnc */
    public static final String APN_MNC = "Mnc";
    /** 	AuthType none:	0, PAP:	1, CHAP:2, PAP or CHAP:3*/
    public static final String APN_AUTH_TYPE = "AuthType";
    /**  AuthType none */
    public static final int APN_AUTH_TYPE_NONE = 0;
    /**  AuthType PAP */
    public static final int APN_AUTH_TYPE_PAP = 1;
    /**  AuthType CHAP */
    public static final int APN_AUTH_TYPE_CHAP  = 2;
    /**  AuthType PAP or CHAP */
    public static final int APN_AUTH_TYPE_PAP_OR_CHAP  = 3;
    /** 	ApnType */
    public static final String APN_APN_TYPE = "ApnType";
    /** 	ApnProtocol IPv4:0,IPv6:1,IPv4_IPv6:2 */
    public static final String APN_APN_PROTOCOL = "ApnProtocol";
    /** 	RoamingProtocol IPv4:0,IPv6:1,IPv4_IPv6:2 */
    public static final String APN_ROAMING_PROTOCOL = "RoamingProtocol";
    /** 	ApnProtocol IPv4:0 */
    public static final int APN_PROTOCOL_IPV4 = 0;
    /** 	ApnProtocol IPv6:1 */
    public static final int APN_PROTOCOL_IPV6 = 1;
    /** 	ApnProtocol IPv4_IPv6:2 */
    public static final int APN_PROTOCOL_IPV4IPV6 = 2;
    /** 	Bearer */
    public static final String APN_BEARER = "Bearer";
    /** 	BearerLte */
    public static final String APN_BEARER_LTE = "BearerLte";
    /** 	BearerNr */
    public static final String APN_BEARER_NR = "BearerNr";
    /** 	BearerHspap */
    public static final String APN_BEARER_HSPAP = "BearerHspap";
    /** 	BearerHspa */
    public static final String APN_BEARER_HSPA = "BearerHspa";
    /** 	BearerHsupa */
    public static final String APN_BEARER_HSUPA = "BearerHsupa";
    /** 	BearerHsdpa */
    public static final String APN_BEARER_HSDPA = "BearerHsdpa";
    /** 	BearerUmts */
    public static final String APN_BEARER_UMTS = "BearerUmts";
    /** 	BearerEdge */
    public static final String APN_BEARER_EDGE = "BearerEdge";
    /** 	BearerGprs */
    public static final String APN_BEARER_GPRS = "BearerGprs";
    /** 	BearerEhrpd */
    public static final String APN_BEARER_eHRPD = "BearerEhrpd";
    /** 	BearerEvdoB */
    public static final String APN_BEARER_EVDO_B = "BearerEvdoB";
    /** 	BearerEvdoA */
    public static final String APN_BEARER_EVDO_A = "BearerEvdoA";
    /** 	BearerEvdo0 */
    public static final String APN_BEARER_EVDO_0 = "BearerEvdo0";
    /** 	Bearer1xrtt */
    public static final String APN_BEARER_1xRTT = "Bearer1xrtt";
    /** 	BearerIs95b */
    public static final String APN_BEARER_Is95B = "BearerIs95b";
    /** 	BearerIs95a */
    public static final String APN_BEARER_Is95A = "BearerIs95a";
    /** 	MvnoType */
    public static final String APN_MVNO_TYPE = "MvnoType";
    /** 	MvnoType none:0,SPN:1,IMSI:2,GID:3,ICCID:4 */
    public static final int APN_MVNO_TYPE_NONE = 0;
    /** 	MvnoType SPN:1 */
    public static final int APN_MVNO_TYPE_SPN = 1;
    /** 	MvnoType IMSI:2 */
    public static final int APN_MVNO_TYPE_IMSI = 2;
    /** 	MvnoType GID:3 */
    public static final int APN_MVNO_TYPE_GID = 3;
    /** 	MvnoType ICCID */
    public static final int APN_MVNO_TYPE_ICCID = 4;
    /** 	MvnoValue */
    public static final String APN_MVNO_VALUE = "MvnoValue";


    /**
     * Suffix for the keys inside an APN bundle. It is "2" only when apnName equals APN_SIM2
     * exactly, and "" for APN_SIM1 or any other name. Example: APN_MCC +
     * getApnKeySuffix("ApnBundle2") gives "Mcc2", while for "ApnBundle1" it stays "Mcc". apnName
     * must not be null, since equals is called on it.
     */
    public static String getApnKeySuffix(String apnName) {
        return (apnName.equals(APN_SIM2) ? "2" : "");
    }

}
