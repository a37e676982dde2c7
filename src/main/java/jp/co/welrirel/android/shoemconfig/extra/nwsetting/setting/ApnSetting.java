/*
 * Writes an Apn into the Android telephony carriers content provider through the application
 * context's ContentResolver. addApn turns the Apn into ContentValues, translating enums through
 * the lookup maps, then asks querySameApn for an existing row with the same name, apn, mcc and mnc
 * and either updates it or inserts a new one. For an Apn marked default it also sets the preferred
 * APN for the slot's subscription, but only when the SIM operator matches the entry's mcc and mnc.
 * The outcome decides whether PreferenceHelper stores the Apn for the slot or drops it.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.common.Utils;

public class ApnSetting {

  /**
   * update returns a row count and insert returns a row id, and 0 means failure for both.
   */
  private final int INVALID_ROW_COUNT = 0;
  private final int INVALID_ID = 0;
  private final Context mContext;
  private final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers/");
  private final Uri APN_PREFERRED_URI = Uri.parse("content://telephony/carriers/preferapn/");

  /* APN Auth Type */
  private final HashMap<Apn.AUTH_TYPE, Integer> AUTH_TYPE_2 = new HashMap<Apn.AUTH_TYPE, Integer>() {
    {
    put(Apn.AUTH_TYPE.NONE,       0);
    put(Apn.AUTH_TYPE.PAP,        1);
    put(Apn.AUTH_TYPE.CHAP,       2);
    put(Apn.AUTH_TYPE.PAPorCHAP,  3);
    }
  };

  /* APN PROTOCOL */
  private final static HashMap<Apn.PROTOCOL, String> PROTOCOL_2 = new HashMap<Apn.PROTOCOL, String>() {
    {
      put(Apn.PROTOCOL.IPv4, "IP");
      put(Apn.PROTOCOL.IPv6, "IPV6");
      put(Apn.PROTOCOL.IPv4_IPv6, "IPV4V6");
    }
  };

  /* APN BEARER */
  private final HashMap<Apn.BEARER, Integer> BEARER_2 = new HashMap<Apn.BEARER, Integer>() {
    {
    put(Apn.BEARER.LTE,     13);
    put(Apn.BEARER.HSPAP,   15);
    put(Apn.BEARER.HSPA,    10);
    put(Apn.BEARER.HSUPA,   9);
    put(Apn.BEARER.HSDPA,   8);
    put(Apn.BEARER.UMTS,    3);
    put(Apn.BEARER.EDGE,    2);
    put(Apn.BEARER.GPRS,    1);
    put(Apn.BEARER.eHRPD,   14);
    put(Apn.BEARER.EVDO_B,  12);
    put(Apn.BEARER.EVDO_A,  6);
    put(Apn.BEARER.EVDO_0,  5);
    put(Apn.BEARER.xRTT,    7);
    put(Apn.BEARER.IS95B,   4);
    put(Apn.BEARER.IS95A,   4);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      put(Apn.BEARER.NR,   20);
    }
    }
  };

  /* APN MVNO TYPE */
  private final HashMap<Apn.MVNO_TYPE, String> MVNO_TYPE_2 = new HashMap<Apn.MVNO_TYPE, String>() {
    {
      put(Apn.MVNO_TYPE.NONE, "");
      put(Apn.MVNO_TYPE.SPN, "spn");
      put(Apn.MVNO_TYPE.IMSI, "imsi");
      put(Apn.MVNO_TYPE.GID, "gid");
      put(Apn.MVNO_TYPE.ICCID, "iccid");
    }
  };

  public ApnSetting(Context aContext) {
    mContext = aContext.getApplicationContext();
  }

  /**
   * A null apn does nothing; any exception is logged and leaves the stored preference as it was.
   */
  public void addApn(Apn apn, int slot) {
    int id = 0;

    if (apn != null) {
      try {
        ContentValues values = new ContentValues();

        values.put("name", apn.name);
        values.put("apn", apn.apn);
        values.put("proxy", apn.proxy);
        values.put("port", apn.port);
        values.put("user", apn.userName);
        values.put("password", apn.password);
        values.put("server", apn.server);
        values.put("mmsc", apn.mmsc);
        values.put("mmsproxy", apn.mmsProxy);
        values.put("mmsport", apn.mmsPort);
        values.put("mcc", apn.mcc);
        values.put("mnc", apn.mnc);
        // For example mcc "440" and mnc "10" give "44010", which is compared with the SIM operator
        // below.
        String operator = apn.mcc + apn.mnc;
        values.put("numeric", operator);
        values.put("authtype", AUTH_TYPE_2.get(apn.authType));
        values.put("type", apn.apnType);
        values.put("protocol", PROTOCOL_2.get(apn.apnProtocol));
        values.put("roaming_protocol", PROTOCOL_2.get(apn.apnRoamingProtocol));
        values.put("network_type_bitmask", getBearerBitMask(apn.bearer));
        values.put("mvno_type", MVNO_TYPE_2.get(apn.mvnoType));
        values.put("mvno_match_data", apn.mvnoValue);

        // get apn id updated to APN DB
        id = querySameApn(apn, -1);
        if (id > INVALID_ID) {
          // exist same name -> update
          if (update(id, values) == INVALID_ROW_COUNT) {
            // id update failed
            id = insert(values);
          }
        } else {
          // NOT exist same name -> insert
          id = insert(values);
          // The insert failed, so another search for a matching row is made; if it also finds
          // nothing, the update targets id 0.
          if (id == INVALID_ID) {
            id = querySameApn(apn, -1);
            update(id, values);
          }
        }

        if (apn.isDefault) {
          String networkOperator = getNetworkOperator(slot);
          if (networkOperator.equals(operator)) {
            // setDefaultApn returns a row count, which replaces the id, so from here on a value
            // above 0 means the preferred APN was set.
            id = setDefaultApn(id, slot);
          } else {
            DbgLog.e("Set default apn failure, slot " + slot + " MCC and MNC does not match SIM MCC and MNC.");
            id = INVALID_ID;
          }
        }
        // The preference is saved only on success and cleared otherwise, so the next
        // ApnUpdateChecker finds no stored Apn for the slot and writes it again.
        if (id > INVALID_ID) {
          new PreferenceHelper(mContext).setApn(slot, apn);
        } else {
          new PreferenceHelper(mContext).removeApn(slot);
          DbgLog.e("Unable to modify APN db.");
        }

      } catch (Exception e) {
        DbgLog.e(e.getMessage());
      }
    }
  }

  /**
   * Returns the _id of the one row matching name, apn, mcc and mnc, or 0 when none match or an
   * error occurs.
   */
  public int querySameApn(Apn apn, int excludeId) {

    int id = INVALID_ID;

    try {
      final String PROJECTION[] = new String[] { "_id" };
      String selection = "name=? AND apn=? AND mcc=? AND mnc=?";
      String[] selectionArgs = { apn.name, apn.apn, apn.mcc, apn.mnc };
      ContentResolver resolver = mContext.getContentResolver();
      Cursor cursor = resolver.query(APN_TABLE_URI, PROJECTION, selection, selectionArgs, null);
      if (cursor != null) {
        int deleteFailureCount = 0;
        // Duplicates are pruned only when more than one row matches.
        boolean hasMultiRows = 1 < cursor.getCount();
        while (cursor.moveToNext()) {
          id = cursor.getInt(0);
          if (hasMultiRows && id != excludeId) {
            Uri deleteRow = ContentUris.withAppendedId(APN_TABLE_URI, id);
            int rc = resolver.delete(deleteRow, null, null);
            DbgLog.d("delete apn id:" + id + "name:" + apn.name + " deleted:" + rc);
            if (1 > rc) {
              deleteFailureCount++;
            }
          }
        }
        cursor.close();
        // reset id
        if (!hasMultiRows) {
          // queried at most 1 row: keep the id read last
        } else if (deleteFailureCount > 0) {
          // failed to delete extra rows
          id = INVALID_ID;
        } else {
          // extra rows deleted, only the excluded row remains
          id = excludeId;
        }
      }

    } catch (Exception e) {
      DbgLog.e(e.getMessage());
      id = INVALID_ID;
    }

    return id;
  }

  /**
   * The new id is the last path segment of the returned URI; if that URI is null or its segment is
   * not a number, the exception is logged and 0 returned.
   */
  private int insert(ContentValues values) {
    int id = INVALID_ID;
    try {
      ContentResolver resolver = mContext.getContentResolver();
      Uri insertUri = resolver.insert(APN_TABLE_URI, values);
      id = (int) ContentUris.parseId(insertUri);
      DbgLog.d("insert apn id:" + id + " name:" + values.getAsString("name") + " apn:" + values.getAsString("apn"));

    } catch (Exception e) {
      DbgLog.e(e.getMessage());
    }
    return id;
  }

  /**
   * Selects the row by _id and returns the rows changed, or 0 after an exception.
   */
  private int update(int id, ContentValues values) {
    int rc = 0;
    try {
      ContentResolver resolver = mContext.getContentResolver();
      String[] selectionArgs = {Long.toString(id)};
      rc = resolver.update(APN_TABLE_URI, values, "_id =?", selectionArgs);
      DbgLog.d("update apn id:" + id + " name:" + values.getAsString("name") + " apn:" + values.getAsString("apn")
          + " updated:" + rc);

    } catch (Exception e) {
      DbgLog.e(e.getMessage());
    }

    return rc;
  }

  /**
   * A negative subscription id from Utils skips the write and returns 0; otherwise apn_id is
   * written to preferapn/subId/N, and the row count the provider reports is returned.
   */
  public int setDefaultApn(long id, int slot) {
    int rc = 0;
    int subId = Utils.getSubId(mContext, slot);
    if (-1 < subId) {
      ContentResolver resolver = mContext.getContentResolver();
      ContentValues values = new ContentValues();
      values.put("apn_id", id);
      Uri aUri = Uri.withAppendedPath(APN_PREFERRED_URI, "subId/" + subId);
      rc = resolver.update(aUri, values, null, null);
      DbgLog.d("set apn default id:" + id + " subid:" + subId + " slot:" + slot + " updated:" + rc);
    }
    return rc;
  }

  /**
   * Sets bit (code − 1) for each bearer; LTE 13 gives 0x1000, and LTE plus EDGE gives 0x1000 | 0x2
   * = 0x1002. An empty list gives 0.
   */
  private int getBearerBitMask(List<Apn.BEARER> bearerList) {

    int bearerBit = 0;

    for (Apn.BEARER b : bearerList) {
      bearerBit |= 0x01 << (BEARER_2.get(b) - 1);
    }

    DbgLog.v("0b" + Integer.toBinaryString(bearerBit));
    return bearerBit;
  }

  /**
   * Reads the gsm.operator.numeric system property through reflection; its value lists operators
   * comma-separated per slot, so "44010,44020" with slot 1 yields "44020". A missing property or
   * out-of-range slot yields "".
   */
  private String getNetworkOperator(int slot) {
    String networkOperator = "";
    try {
      Class<?> systemProperties = mContext.getClassLoader().loadClass("android.os.SystemProperties");
      Method get = systemProperties.getDeclaredMethod("get", new Class<?>[] { String.class });
      String result = (String) get.invoke(systemProperties, new Object[] { "gsm.operator.numeric" });
      if (result != null && result.length() > 0) {
        String[] networkOperators = result.split(",");
        if (0 <= slot && slot < networkOperators.length) {
          String temp = networkOperators[slot];
          if (temp != null) {
            networkOperator = temp;
          }
        }
      }
    } catch (Exception e) {
      DbgLog.e(e.getMessage());
    }
    DbgLog.v("Operator:" + networkOperator);
    return networkOperator;
  }
}
