/*
 * Plain data holder for one APN entry, filled in by callers and read field by field by ApnSetting
 * and ApnUpdateChecker. Every string field starts empty and every enum starts at its first or most
 * basic constant, so comparisons and ContentValues writes never see null unless a caller assigns
 * it. The enums are symbolic choices that ApnSetting maps to provider column values.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Apn {

  /* APN Auth Type */
  public enum AUTH_TYPE {
    NONE,
    PAP,
    CHAP,
    PAPorCHAP,
  }

  /* APN PROTOCOL */
  public enum PROTOCOL {
    IPv4,
    IPv6,
    IPv4_IPv6,
  }

  /* APN BEARER */
  public enum BEARER {
    LTE,
    HSPAP,
    HSPA,
    HSUPA,
    HSDPA,
    UMTS,
    EDGE,
    GPRS,
    eHRPD,
    EVDO_B,
    EVDO_A,
    EVDO_0,
    xRTT,
    IS95B,
    IS95A,
    NR,
  }

  /* APN MVNO TYPE */
  public enum MVNO_TYPE {
    NONE,
    SPN,
    IMSI,
    GID,
    ICCID,
  }

  /* APN_TYPE */
  private final String APN_TYPE_DEFAULT = "default,mms,supl,hipri,fota,cbs" ;
  private final String APN_TYPE_DEFAULT_SDK_R = "default,mms,supl,hipri,fota,cbs,xcap" ;

  public boolean isDefault = false;
  public String name = "";
  public String apn = "";
  public String proxy = "";
  public String port = "";
  public String userName = "";
  public String password = "";
  public String server = "";
  public String mmsc = "";
  public String mmsProxy = "";
  public String mmsPort = "";
  public String mcc = "";
  public String mnc = "";
  public AUTH_TYPE authType = AUTH_TYPE.NONE;
  public String apnType = APN_TYPE_DEFAULT;
  public PROTOCOL apnProtocol = PROTOCOL.IPv4;
  public PROTOCOL apnRoamingProtocol = PROTOCOL.IPv4;
  /**
   * Starts empty, which ApnSetting turns into a bearer bitmask of 0.
   */
  public List<BEARER> bearer = new ArrayList<BEARER>();
  public MVNO_TYPE mvnoType = MVNO_TYPE.NONE;
  public String mvnoValue = "";

  public Apn() {
    super();

    // SDK_INT above Q means Android R or later, where the default type list also carries xcap.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      this.apnType = APN_TYPE_DEFAULT_SDK_R;
    }
  }

  public void print () {
  }
}
