/*
 * Gathers the fixed strings and ints the app shares: package and component names of companion
 * apps, intent action names, restriction and preference keys, notification and dialog IDs, and
 * small int codes that label states and results. Nothing here runs; other code reads these fields,
 * so a value's meaning depends on how callers compare it. Every field is static final except
 * REQUEST_POLLING_DISPLAY_TIMER, which is the only mutable shared state in the class and can be
 * reassigned process-wide. Values match by exact, case-sensitive text or by int equality, so
 * changing a value breaks any copy that still holds the old one.
 */
package jp.co.welrirel.android.shoemconfig;

/**
 * 定数クラス
 * 
 */
public class ConstantHolder {

    /**
     * ACTIVITY_NAME_SXGP_APP is a class inside PACKAGE_NAME_SXGP_APP; an explicit Android
     * component needs both the package and the class name, so the two must change together.
     */
    public static final String ACTIVITY_NAME_SXGP_APP = "jp.co.welrirel.android.bandlockapplication.MainActivity";
    /**
     * This class name lies under this app's own package (extra.nwsetting), not under
     * PACKAGE_NAME_SXGP_APP, so a component built from it uses PACKAGENAME_SHOEMCONFIG1 as its
     * package.
     */
    public static final String COMPONENT_NAME_SXGPACTIVITY = "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity";
    /**
     * This class name and the next two each lie inside a package declared below
     * (PACKAGE_NAME_PHONELOG, PACKAGE_NAME_LOCATIONAPP, PACKAGENAME_FOTAEMMCONTROLE); keep each
     * class and package pair in step.
     */
    public static final String COMPONENT_NAME_PHONELOGACTIVITY = "jp.co.welrirel.android.emm.phonelog.PhoneLogActivity";
    public static final String ACTIVITY_NAME_LOCATIONAPP = "jp.co.welrirel.android.emm.locationaware.MainActivity";
    public static final String CLASSNAME_FOTAEMMCONTROLE = "jp.co.welrirel.android.fotaemmcontrol.GotaChangedReceiver";
    /**
     * This value equals the Java package these files are declared in; as a static final String
     * with a literal value it is copied into each reading class at compile time, so a new value
     * only reaches readers once they are recompiled.
     */
    public static final String PACKAGENAME_SHOEMCONFIG1 = "jp.co.welrirel.android.shoemconfig";
    /**
     * This differs from PACKAGENAME_SHOEMCONFIG1 only by the trailing 2, so a prefix test on the
     * first name also matches this one.
     */
    public static final String PACKAGENAME_SHOEMCONFIG2 = "jp.co.welrirel.android.shoemconfig2";
    public static final String PACKAGENAME_FOTAEMMCONTROLE = "jp.co.welrirel.android.fotaemmcontrol";
    public static final String PACKAGE_NAME_SXGP_APP = "jp.co.welrirel.android.bandlockapplication";
    public static final String PACKAGE_NAME_PHONELOG = "jp.co.welrirel.android.emm.phonelog";
    public static final String PACKAGE_NAME_LOCATIONAPP = "jp.co.welrirel.android.emm.locationaware";
    public static final String PACKAGE_NAME_PHONEBOOK_PROVIDER = "jp.co.welrirel.android.emm.phonebookprovider";

    //sXGPアプリ利用許可の通知ダイアログの表示起動時間(ミリ秒)
    public static int REQUEST_POLLING_DISPLAY_TIMER = 1500;
    // サービス実行中の通知ID
    public static final int NOTIF_ID_SERVICE_RUNNING = 12345;

    /**
     * Intent関連
     */
    public static final String BATTERY_EXCELLENT = "EXCELLENT";
    /**
     * No two of these three battery labels and the five POWER_ labels below are equal, so one
     * string field could hold a value from either group without ambiguity.
     */
    public static final String BATTERY_FINE = "FINE";
    public static final String BATTERY_DETERIORATED = "DETERIORATED";

    public static final String POWER_CHARGING = "CHARGING";
    public static final String POWER_DISCHARGING = "DISCHARGING";
    public static final String POWER_NOT_CHARGING = "NOT_CHARGING";
    public static final String POWER_FULL = "FULL";
    public static final String POWER_UNKNOWN = "UNKNOWN";

    /**
     * The two icon actions differ only in DISPLAY versus REMOVE; the ICON_ values below are short
     * lowercase words rather than action names, with both a display and a remove value for the
     * phone log but only a display value for sXGP.
     */
    public static final String ACTION_DISPLAY_ICON = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_DISPLAY_ICON";
    public static final String ACTION_REMOVE_ICON = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_REMOVE_ICON";
    public static final String ICON_DISPLAY_PHONELOG = "icon_display_phonelog";
    public static final String ICON_DISPLAY_SXGP = "icon_display_sxgp";
    public static final String ICON_REMOVE_PHONELOG = "icon_remove_phonelog";

    /**
     * This action sits in this app's namespace, so it is a different string from the platform's
     * android.intent.action.BOOT_COMPLETED, and a filter for one never matches the other.
     */
    public static final String ACTION_BOOT_COMPLETED = "jp.co.welrirel.android.shoemconfig.intent.action.BOOT_COMPLETED";
    public static final String ACTION_START_SERVICE = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_START_SERVICE";

    /**
     * These two actions lack the .intent.action segment the other app actions carry, so joining a
     * shared prefix with a suffix would not rebuild them.
     */
    public static final String ACTION_SEND_GOTA_CHANGED = "jp.co.welrirel.android.shoemconfig.GOTA_CHANGED";
    public static final String ACTION_SEND_INSTALLED = "jp.co.welrirel.android.shoemconfig.INSTALLED";
    public static final String ACTION_EXTRA_RESTRICTIONS_SET_ALL = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_EXTRA_RESTRICTIONS_SET_ALL";
    /**
     * This ends with APPLICATION_RESTRICTIONS_CHANGED but lies in this app's namespace, so it is
     * not equal to the com.android.vending action declared below under that name; a filter for one
     * does not catch the other.
     */
    public static final String ACTION_RESET_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_CHANGED";
    /**
     * The polling action is a separate string from the changed action above, so the two can be
     * told apart by exact match.
     */
    public static final String ACTION_POLLING_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_POLLING";
    public static final String ACTION_SET_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_RESTRICTION";
    public static final String ACTION_SET_APPROVE = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_APPROVE";
    public static final String ACTION_FELICA_RESTRICTION_UNLOCK = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_UNLOCK";
    public static final String ACTION_FELICA_RESTRICTION_LOCK = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_FELICA_RESTRICTION_LOCK";
    public static final String ACTION_SET_ADMIN_ACTIVE = "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_ADMIN_ACTIVE";
    /**
     * Four activation requests follow, one each for the app, sXGP, the phone book and location.
     */
    public static final String REQUEST_APP_ACTIVATE = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_APP_ACTIVATE";
    public static final String REQUEST_SXGP_ACTIVATE = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SXGP_ACTIVATE";
    public static final String REQUEST_PHONEBOOK_ACTIVATE = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_PHONEBOOK_ACTIVATE";
    public static final String REQUEST_LOCATION_ACTIVATE = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_LOCATION_ACTIVATE";
    /**
     * Each REQUEST_..._REPORT action names a different report; the PO and DO report actions are
     * declared further down, apart from this block.
     */
    public static final String REQUEST_BATTERY_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_BATTERY_REPORT";
    public static final String REQUEST_STORAGE_CAPACITY_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_STORAGE_CAPACITY_REPORT";
    public static final String REQUEST_SIMINFO_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT";
    public static final String REQUEST_FCM_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FCM_REPORT";
    public static final String REQUEST_PERSONAL_APPROVAL_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_PERSONAL_APPROVAL_REPORT";
    public static final String REQUEST_LOCATION_APPROVAL_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_LOCATION_APPROVAL_REPORT";
    public static final String REQUEST_PHONELOG_APPROVAL_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_PHONELOG_APPROVAL_REPORT";
    public static final String REQUEST_FEEDBACK_REPORT = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FEEDBACK_REPORT";
    public static final String REQUEST_START_SERVICE = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_START_SERVICE";
    public static final String REQUEST_POLLING_DISPLAY_APPROVAL = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_POLLING_DISPLAY_APPROVAL";
    public static final String RESULT_SET_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.RESULT_SET_RESTRICTION";
    public static final String RESULT_FELICA_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.RESULT_FELICA_RESTRICTION";
    public static final String RESULT_FAIL_RESTRICTION = "jp.co.welrirel.android.shoemconfig.intent.action.RESULT_FAIL_RESTRICTION";
    public static final String SET_SIGNATURE_LOGIC = "jp.co.welrirel.android.shoemconfig.intent.action.SET_SIGNATURE_LOGIC";
    /**
     * These two actions differ only in their final word, FALSE or TRUE, so the action name alone
     * carries the boolean.
     */
    public static final String SET_RESTRICTION_FALSE = "jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_FALSE";
    public static final String SET_RESTRICTION_TRUE = "jp.co.welrirel.android.shoemconfig.intent.action.SET_RESTRICTION_TRUE";
    public static final String START_APP_WAITING_SERVICE = "jp.co.welrirel.android.shoemconfig.intent.action.START_APP_WAITING_SERVICE";
    public static final String START_USER_APPROVAL_SERVICE = "jp.co.welrirel.android.shoemconfig.intent.action.START_USER_APPROVAL_SERVICE";
    /**
     * These four receiver names are full class names in this package, written as text, so the
     * compiler does not check them: moving or renaming a receiver class leaves its string naming a
     * class that is not there.
     */
    public static final String RESTRICTION_RESULT_RECEIVER = "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver";
    public static final String APP_ACTIVATE_RECEIVER = "jp.co.welrirel.android.shoemconfig.AppActivateReceiver";
    public static final String USER_APPROVAL_RECEIVER = "jp.co.welrirel.android.shoemconfig.UserApprovalReceiver";
    public static final String RESTRICTION_CHANGE_RECEIVER = "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver";
    /**
     * This is the only action in the class outside the app's own jp.co.welrirel namespace.
     */
    public static final String APPLICATION_RESTRICTIONS_CHANGED = "com.android.vending.APPLICATION_RESTRICTIONS_CHANGED";
    /**
     * DO_ALLCLEAR holds a code, while KEY_DO_ALLCLEAR below holds a separate key name, DoAllClear;
     * the two are different strings.
     */
    public static final String DO_ALLCLEAR = "003729D9-7A91-404B-A306-59166EFF5922";
    public static final String KEY_CODE = "code";
    /**
     * A package name of another app, outside this app's namespace; like the other package names it
     * must match exactly.
     */
    public static final String CLOUD_DPC = "com.google.android.apps.work.clouddpc";
    /**
     * The PO and DO variants differ only in their last two letters.
     */
    public static final String REQUEST_NOT_APPROVAL_REPORT_PO = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_NOT_APPROVAL_REPORT_PO";
    public static final String REQUEST_NOT_APPROVAL_REPORT_DO = "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_NOT_APPROVAL_REPORT_DO";

    /******************************************
     * 通知 ID
     ******************************************/
    /** 端末の状態異常を通知する場合のにID */
    public static final int NOTIF_ID_EXTRA_SERVICE_RUNNING = 100;
    /**
     * All notification IDs in this class are different (12345, 100 to 105, 2, 3, 4);
     * NotificationManager replaces an earlier notification posted under the same ID and tag, so a
     * new ID should avoid these values.
     */
    public static final int NOTIF_ID_EXTRA_SIM1_ENABLED = 101;
    public static final int NOTIF_ID_EXTRA_SIM2_ENABLED = 102;

    /** SDカード暗号化強制通知ID */
    public static final int NOTIF_ID_SD_ENCRYPT_FORCE_RESERVED = 2;

    /** アプリ更新際の更新通知ID **/
    public static final int NOTIF_ID_APP_UPDATED = 3;

    /** 標準アプリインストール中の通知ID **/
    public static final int NOTIF_ID_ORIGINAL_APP_INSTALLING = 4;

    /******************************************
     * 禁止機能対策 関連
     ******************************************/
    public static final String EXTRA_STOP_SERVICE = "stop_service";

    public static final String EXTRA_BUNDLE_RESTRICTIONS = "restrictions";
    /**
     * IDs 103 to 105 continue the 100 to 102 notification run, and dialog IDs start at 200 (200
     * and 201 here, 202 below), so the two sets share no value.
     */
    public static final int NOTIF_ID_ALARM_PERMISSION_ENABLE = 103;
    public static final int DIALOG_ID_ALARM_PERMISSION = 200;
    public static final int NOTIF_ID_USAGE_PERMISSION_ENABLE = 104;
    public static final int DIALOG_ID_USAGE_PERMISSION = 201;
    public static final int NOTIF_ID_SOCKET_IO_SERVICE_RUNNING = 105;

    /******************************************
     * プリファレンス関連
     ******************************************/
    public static final String KEY_FELICA_ACTIVATE = "FelicaLockActivate";
    /**
     * The code that goes with these FeliCa keys is KEY_FELICA_CODE, near the end of the class.
     */
    public static final String KEY_FELICA_VALUE = "FelicaLockValue";

    public static final String KEY_FCM_TOKEN = "FcmToken";
    public static final String KEY_ENTERPRISE_ID = "EnterpriseId";
    public static final String KEY_IS_SEND_INSTALLED = "isSendInstalled";

    public static final String KEY_DO_ALLCLEAR = "DoAllClear";

    /**
     * Unlike the next three, which are readable key names, this holds a fixed code string.
     */
    public static final String KEY_MOBILE_DATA_LOCK_CODE = "5EB5F883-4104-4ED2-A18A-DACAA6BEF581";
    public static final String KEY_MOBILE_DATA_LOCK_VALUE = "MobileDataLockValue";
    public static final String KEY_MOBILE_DATA_LOCK_KEY = "MobileDataLockActivate";
    public static final String KEY_MOBILE_DATA_LOCK_APN = "MobileDataLockApn";
    public static final String KEY_APPUSAGE_URL = "AppUsageUrl";
    /**
     * Locked is 0 and unlocked is 1, so an int field left at Java's default of 0 reads as locked.
     */
    public final static int MOBILE_DATA_LOCKED = 0;
    public final static int MOBILE_DATA_UNLOCKED = 1;

    /**
     * Each ..._ACTIVATE key below is followed by its matching ..._ACTIVATE_CODE, and the code
     * strings all differ from one another.
     */
    public static final int DIALOG_ID_FILEACCESS_PERMISSION = 202;
    public static final String KEY_FILEACCESS_ACTIVATE = "FileAccessActivate";
    public static final String FILEACCESS_ACTIVATE_CODE = "DD41BB11-CA03-4EB1-8459-CD57D011CA0A";
    public static final String KEY_APPUSAGE_ACTIVATE = "AppUsageActivate";
    public static final String APPUSAGE_ACTIVATE_CODE = "1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C";

    public static final String KEY_FOTA = "fota";
    public static final String KEY_PHONELOG_ACTIVATE = "PhoneLogActivate";
    public static final String KEY_PHONELOG_URL      = "PhoneLogUrl";
    public static final String KEY_APPROVAL_DISPLAY_KIND = "approval_display_kind";
    /**
     * The kinds are -1, 1, 2 and 3, with no 0, so an int left at its default 0 matches none of
     * them and is not the same as DONT_DISPLAY_APPROVAL.
     */
    public static final int DONT_DISPLAY_APPROVAL    = -1;
    public static final int DISPLAY_PERSONAL_APPROVAL  = 1;
    public static final int DISPLAY_LOCATION_APPROVAL = 2;
    public static final int DISPLAY_PHONELOG_APPROVAL = 3;
    public static final String KEY_REPORT_SIM_CHANGED                   = "ReportSimChanged";
    public static final String KEY_REPORT_SIM_NOT_ALLOWED               = "ReportNonAllowedSim";

    public static final String KEY_BATTERY_LEVEL_REPORT                 = "BatteryLevelReport";
    public static final String KEY_BATTERY_STATE_REPORT                 = "BatteryStateReport";
    public static final String KEY_BATTERY_HEALTH_REPORT                = "BatteryHealthReport";

    /**
     * Only these seven keys carry the restriction_key_ prefix; the other restriction keys in this
     * class have no shared prefix, so a prefix test finds just these.
     */
    public static final String KEY_SD_ENCRYPT_RESTRICTION               = "restriction_key_SDCardEncryptionForce";
    public static final String KEY_SW_UPDATE_RESTRICTION                = "restriction_key_SoftwareUpdateDisabled";
    public static final String KEY_BUILD_NUMBER_FIX                     = "restriction_key_BuildNumberFix";
    public static final String KEY_BUILD_NUMBER_FIX_NO_RESTRICTION      = "restriction_key_BuildNumberFixNo";
    public static final String KEY_BUILD_NUMBER_FIX_PASS_RESTRICTION    = "restriction_key_BuildNumberFixPass";
    public static final String KEY_BUILD_NUMBER_FIX_SETTING_RESTRICTION = "restriction_key_BuildNumberFixSetting";
    public static final String KEY_EXTERNAL_DISPLAY_ROTATION            = "restriction_key_ExternalDisplayRotation";

    /**
     * The APN_ and SIM_ codes reuse the same values 0, 1 and 2 in the same order, so a bare int
     * does not say which check produced it; for example, 2 is both APN_RESTRICTED_AND_NOT_MATCHED
     * and SIM_RESTRICTED_AND_NOT_MATCHED.
     */
    public static final int APN_NOT_RESTRICTED = 0;
    public static final int APN_RESTRICTED_AND_MATCHED = 1;
    public static final int APN_RESTRICTED_AND_NOT_MATCHED = 2;

    public static final int SIM_NOT_RESTRICTED = 0;
    public static final int SIM_RESTRICTED_AND_MATCHED = 1;
    public static final int SIM_RESTRICTED_AND_NOT_MATCHED = 2;

    /**
     * Success is 0 for enable and 1 for disable, but the failures run the other way: 2 is a failed
     * disable, 3 a failed enable and 4 anything else. A value of 2 or more always means failure,
     * but parity does not give the direction, since 0 and 2 are both even.
     */
    public static final int SWUPDATE_ENABLE = 0;                 //ソフトウェア更新有効の成功
    public static final int SWUPDATE_DISABLE = 1;                //ソフトウェア更新無効の成功
    public static final int SWUPDATE_DISABLE_FAIL = 2;           //ソフトウェア更新無効の失敗
    public static final int SWUPDATE_ENABLE_FAIL = 3;            //ソフトウェア更新有効の失敗
    public static final int SWUPDATE_FAIL = 4;                   //上記4種類以外(失敗として)

    /**
     * SD_FAIL (2) is not the largest code; SD_KDDI is 3 and means following the user's setting, so
     * a test such as value >= SD_FAIL would also catch 3, which is not a failure code.
     */
    public static final int SD_ENCRYPT = 0;                      //強制暗号化
    public static final int SD_DECRYPT = 1;                      //強制暗号化しない
    public static final int SD_FAIL = 2;                         //上記2種類以外(失敗として)
    public static final int SD_KDDI = 3;                         //ユーザーの設定に従う


    public static final String DEFAULT_SIM_NUMBER = "xxxxxxxxxxxx";
    public static final String KEY_APPROVE_KIND = "ApproveKindValue";
    public static final String KEY_APPROVE_ISBOOT = "ApproveIsBoot";
    public static final String KEY_DISPLAY_APPROVAL_SCREEN = "DisplayApprovalScreen";
    /**
     * The value locationActivate differs from KEY_LOCATION_APP_ACTIVATE (LocationActivate) only in
     * the case of its first letter; string keys compare case-sensitively, so these are two
     * separate keys.
     */
    public static final String KEY_APPROVE_LOCATION_ACTIVATE = "locationActivate";
    /**
     * sxgpActivate is a different key from KEY_SXGP_APP_ACTIVATE, whose text is
     * sXGPKittingActivate.
     */
    public static final String KEY_APPROVE_SXGP_ACTIVATE     = "sxgpActivate";

    public static final String LOCATION_NEED              = "LocationNeed";
    public static final String SXGP_NEED                  = "SXGPNeed";
    public static final String PHONELOG_NEED              = "PhoneLogNeed";
    // PhoneBookProvider利用有無
    public static final String PHONEBOOK_NEED              = "PhoneBookNeed";
    // PhoneBookProvider利用有無のキー
    public static final String KEY_PHONEBOOK_PROVIDER_ACTIVATE = "phoneBookProviderActivate";
    public static final String PHONEBOOK_PROVIDER_ACTIVATE_CODE = "02946F3E-4020-41D0-8BE9-5B27CC924934";
    public static final String IS_POLLING                 = "isPolling";
    public static final String IS_OFF_START               = "isOffStart";
    public static final String IS_INTELLIGENT_CHARGE      = "isIntelligentCharge";
    public static final String IS_DEBUG_TEST              = "isDebugTest";
    public static final String IS_REQUIRED_FOR_SETUP      = "isRequiredForSetup";

    //位置情報許可時のアプリ起動コード
    public static final String LOCATION_APP_ACTIVATE_CODE = "3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F";
    public static final String LOCATION_INFO_APPROVAL_CODE = "E26D3E92-710B-4683-80FA-864517819A94";
    public static final String PERSONAL_INFO_APPROVAL_CODE = "468F93C7-3C87-4C43-A8DB-692A6AFA1BEE";

    public static final String SXGP_APP_ACTIVATE_CODE      = "AF663427-2930-4B39-BC01-24F931BFF453";
    public static final String PHONELOG_ACTIVATE_CODE      = "7D560DA2-F44B-49B5-A3E8-94BF08C013A6";
    public static final String PHONELOG_INFO_APPROVAL_CODE = "6EC644C2-FD01-423F-92E2-23A50C8A5D1D";
    /**
     * The value is spelled KillApplovalActivity, unlike the field name, and any match must use the
     * value exactly as written.
     */
    public static final String KILL_USER_APPROVAL_ACTIVITY = "KillApplovalActivity";

    public static final String KEY_UPDATE_EXCEPTION = "SWUpdateException";
    public static final String KEY_FORCE_UPDATE = "ForceUpdate";
    public static final String KEY_UPDATE_RESTRICT_VERSION = "SWUpdateRestrictVersion";

    public static final String UPDATE_EXCEPTION_CODE = "940D7F6F-41A8-4E38-A03E-07C05C10068D";
    
    // Off起動禁止利用有無
    public static final String OFF_START_ACTIVATE_CODE = "AD63458F-A17D-4B53-AEE9-86DD9FF06621";
    // インテリジェントチャージ
    public static final String INTELLIGENT_CHARGE_ACTIVATE_CODE = "7678E647-B737-4821-8C08-C768A24B1084";

    // Off起動利用有無キー
    public static final String KEY_OFF_START_ACTIVATE = "OffStartActivate";
    // インテリジェントチャージ利用有無キー
    public static final String KEY_INTELLIGENT_CHARGE_ACTIVATE = "IntelligentChargeActivate";
    // インテリジェントチャージステータスキー
    public static final String KEY_INTELLIGENT_CHARGE_STATUS = "IntelligentChargeStatus";
    // インテリジェントチャージキー
    public static final String KEY_INTELLIGENT_CHARGE = "IntelligentCharge";

    public static final String KEY_LOCATION_APP_ACTIVATE = "LocationActivate";
    public static final String KEY_SXGP_APP_ACTIVATE     = "sXGPKittingActivate";

    //データ通信停止検知
    public static final String KEY_DATA_STALL = "DataStallDisable";
    public static final String KEY_DATA_STALL_CODE = "493A5F03-6312-4CF2-9FBB-6DD87910AC95";

    /**
     * Each RESTRICTION_KEY_ below has a DESCRIPTION_KEY_ with the same suffix holding its Japanese
     * label, so add or rename them in pairs.
     */
    public static final String RESTRICTION_KEY_SIM1_CHANGED             = "sim1changed";
    public static final String RESTRICTION_KEY_SIM2_CHANGED             = "sim2changed";
    public static final String RESTRICTION_KEY_PHONE_NUMBER1            = "Phonenumber1";
    public static final String RESTRICTION_KEY_PHONE_NUMBER2            = "Phonenumber2";
    public static final String RESTRICTION_KEY_SIM_NOT_ALLOW            = "simNotAllowed";
    public static final String RESTRICTION_KEY_STORAGE_FULL             = "StorageFull";

    public static final String DESCRIPTION_KEY_SIM1_CHANGED             = "SIM1挿抜を検出";
    public static final String DESCRIPTION_KEY_SIM2_CHANGED             = "SIM2挿抜を検出";
    public static final String DESCRIPTION_KEY_PHONE_NUMBER1            = "電話番号１";
    public static final String DESCRIPTION_KEY_PHONE_NUMBER2            = "電話番号２";
    public static final String DESCRIPTION_KEY_SIM_NOT_ALLOW            = "許可されないSIMを検出";
    public static final String DESCRIPTION_KEY_STORAGE_FULL             = "ストレージ容量不足を検出";

    /**
     * KEY_STORAGE_FULL (storage_full) is a different string from RESTRICTION_KEY_STORAGE_FULL
     * (StorageFull), and the next key's stored text is storage_full_capacity even though its field
     * name says send time.
     */
    public static final String KEY_STORAGE_FULL = "storage_full";
    public static final String KEY_STORAGE_FULL_SEND_TIME = "storage_full_capacity";

    public static final String KEY_FELICA_CODE = "A4237667-0C9B-4919-B7D3-CA20C64EE119";
    /**
     * Files here differs only in case from KEY_FILES_FILES (files) below, so the two are separate
     * keys.
     */
    public static final String KEY_FILES_VALUE = "Files";
    public static final String KEY_GCS_VALUE = "GoogleCloudStorage";

    /**
     * The file download settings use lowercase snake_case keys, unlike the CamelCase preference
     * keys above.
     */
    public static final String KEY_FILES_DLSTARTHOUR = "dl_start_hour";
    public static final String KEY_FILES_DLENDHOUR = "dl_end_hour";
    public static final String KEY_FILES_FILES = "files";
    public static final String KEY_FILES_SAVEDIR = "save_dir";
    public static final String KEY_FILES_COMPATH = "com_path";
    public static final String KEY_FILES_DEVFILENAME = "dev_file_name";
    public static final String KEY_FILES_GCSFILENAME = "gcs_file_name";
    public static final String KEY_FILES_FILESIZE = "file_size";
    public static final String KEY_GCS_PROJECT_ID = "project_id";
    public static final String KEY_GCS_SERVICE_ACCOUNT_KEY = "service_account_key";
    public static final String KEY_GCS_BUCKET_NAME = "bucket_name";

    public static final String KEY_FEEDBACK_KEY = "feedbackKey";
    public static final String KEY_FEEDBACK_DESCRIPTION = "feedbackDescription";
    public static final String KEY_FEEDBACK_DATA = "feedbackData";
    public static final String KEY_FEEDBACK_INFO = "feedbackInfo";
    public static final String KEY_UNDER_LINC_BIZ_EMM = "under_linc_biz_emm";

    //Google Cloud Storageから証明書をダウンロードするためのパラメータ
    public static final String KEY_CERTIFICATES_VALUE = "Certificates";
    /**
     * KEY_CERTIFICATES_FILES has the same text, files, as KEY_FILES_FILES, so the two name the
     * same key wherever both are read from one bundle or map.
     */
    public static final String KEY_CERTIFICATES_DELETE = "deleteUserCaCerts";
    public static final String KEY_CERTIFICATES_FILES = "files";
    public static final String KEY_CERTIFICATES_FILE_NAME = "fileName";
    public static final String KEY_CERTIFICATES_FILE_PASS = "password";
    public static final String KEY_PREF_CERTIFICATES_LIST = "InstalledCertList";
}
