/*
 * Gathers static helpers that probe device features, reach hidden platform services by reflection,
 * switch charging features, look up SIM subscriptions, turn JSON into a Bundle and write a setting
 * to a content provider. Most methods catch and log their own exceptions, then return a fallback
 * such as false, null, -1 or an empty Bundle, or simply stop; getServiceAsInterface instead
 * rethrows any failure as UnsupportedOperationException. getServiceAsInterface builds on
 * getServiceBinder and jsonStringToBundle on jsonToBundle. The only state kept across calls is the
 * backup value setIntelligentCharge stores in shared preferences between an enabling and a
 * disabling call.
 */
package jp.co.welrirel.android.shoemconfig.extra.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import jp.co.welrirel.android.emm.phonelog.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vendor.sharp.hardware.charger.ICharger;

public class Utils {

    // combine two ints into one long (high word, low word)
    public static long buildQuadWord(final int high, final int low) {
        // Masking low with 0xffffffffL stops a negative low from sign-extending over the high
        // word; for example high 1 and low -1 give 0x00000001FFFFFFFF, whereas without the mask
        // the OR would give -1.
        return (((long) high << 32) | (low & 0xffffffffL));
    }

    /**
     * judge bit of original is 0
     * @param original original value
     * @param comparison check bit
     * @return true: 0 / false: not 0
     */
    public static boolean isBitZero(final long original,
                                    final long comparison) {
        // With several bits in comparison the result is true only when all of them are clear in
        // original; for example original 0b1010 with comparison 0b0101 gives true, and with 0b0110
        // gives false.
        return (0 == (original & comparison));
    }

    public static boolean isSupportedLteBandLock(final Context context) {
        boolean support = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Support is judged only by whether the runtime TelephonyManager class itself declares
            // getLteBandLock(int); getDeclaredMethod ignores inherited methods, and the method is
            // never called here.
            telephonyManager.getClass().getDeclaredMethod("getLteBandLock", int.class);
            support = true;
        } catch (NoSuchMethodException e) {
            DbgLog.e("Lte BandLock not support");
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return support;
    }

    public static boolean isSupportedSimSetting(final Context context) {
        boolean support = false;
        try {
            if (context.getPackageManager().hasSystemFeature("jp.co.welrirel.android.software.sxgp_api")) {
                support = true;
            } else {
                DbgLog.e("sxgp_api not support");
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return support;
    }

    public static boolean isSupportedApnSetting(final Context context) {
        boolean support = false;
        try {
            // Support here means this app holds WRITE_APN_SETTINGS at call time, not that the
            // device offers an APN feature.
            if(context.checkSelfPermission("android.permission.WRITE_APN_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
                support = true;
            } else {
                DbgLog.e("Manifest.permission.WRITE_APN_SETTINGS is PERMISSION_DENIED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return support;
    }

    public static Object getServiceBinder(String service) {
        Object ibinder = null;
        try {
            // ServiceManager is a hidden platform class, so it is reached by name; invoke gets the
            // class as receiver, which is ignored for a static method. Any reflection failure is
            // printed and leaves the result null.
            Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
            final Method getServiceMethod = serviceManagerClz.getMethod(
                    "getService", new Class[]{String.class});
            ibinder = getServiceMethod.invoke(
                    serviceManagerClz, new Object[]{service});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ibinder;
    }

    public static Object getServiceAsInterface(String service, String clazz) {
        Object iservice = null;
        try {
            // Resolves clazz by name and calls its static asInterface(IBinder) with the binder
            // from getServiceBinder; unlike the other helpers, every failure is rethrown as
            // UnsupportedOperationException, so callers must handle it.
            Class<?> serviceInterface = Class.forName(clazz);
            final Method asInterfaceMethod = serviceInterface.getMethod(
                    "asInterface", new Class[]{android.os.IBinder.class});
            iservice = asInterfaceMethod.invoke(
                    serviceInterface, new Object[]{getServiceBinder(service)});
        } catch (Exception e) {
            // NPE or reflection err
            throw new UnsupportedOperationException(
                    "getServiceAsInterface err " + service + ": " + e.getMessage());
        }
        return iservice;
    }

    public static void setOffStart(boolean isEnable) {
        try {
            DbgLog.i("setOffStart isEnable = " + isEnable);

            // The nested Stub class of the interface named by ICharger.DESCRIPTOR supplies
            // asInterface, and the same descriptor plus "/default" names the service instance
            // looked up below.
            Class<?> proxyClz = Class.forName(ICharger.DESCRIPTOR + "$Stub");
            Method asInterface = proxyClz.getMethod("asInterface", new Class[]{android.os.IBinder.class});
            Method waitForDeclaredService = Class.forName("android.os.ServiceManager")
                    .getMethod("waitForDeclaredService", String.class);
            Object ibinder = waitForDeclaredService.invoke(null, ICharger.DESCRIPTOR + "/default");
            Object chargerService = asInterface.invoke(proxyClz, ibinder );
            // setEnable is found on the proxy's runtime class with a primitive boolean parameter,
            // matching Boolean.TYPE.
            Method setEnable = chargerService.getClass().getMethod("setEnable", Boolean.TYPE);

            setEnable.invoke(chargerService, isEnable);
        } catch (Exception e) {
            // Any failure along the binder path falls back to writing the persisted system
            // property as "true" or "false"; if that also fails the call ends with only a log
            // line.
            try {
                DbgLog.i("setOffStart to system property");
                SystemProperties.set("persist.sharp.charger.enabled", Boolean.toString(isEnable));
            } catch (Exception e2) {
                DbgLog.e("Skip setOffStart.");
            }
        }
    }

    public static void setIntelligentCharge(Context context, boolean isEnable) {
        try {
            DbgLog.i("setIntelligentCharge isEnable = " + isEnable);

            // A null "directcharge" manager only logs and leaves the controller and the package
            // unchanged.
            Object directchargeManager = context.getSystemService("directcharge");
            if (directchargeManager != null) {
                Class<?> managerClz = directchargeManager.getClass();
                Method isControllerEnabled = managerClz.getMethod("isControllerEnabled", int.class);
                // Enabling: if the controller, queried with argument 0, is off, it is switched on
                // and its prior state, always false in this branch, is saved; if it was already on
                // nothing is saved. The companion package is disabled either way.
                if (isEnable) {
                    boolean currentStatus = (boolean) isControllerEnabled.invoke(directchargeManager, 0);
                    DbgLog.i("setIntelligentCharge currentStatus = " + currentStatus);
                    if (!currentStatus) {
                        Method enableController = managerClz.getMethod("enableController", int.class);
                        enableController.invoke(directchargeManager, 0);
                        // The disable branch below reads this backup from the "IntelligentCharge"
                        // preferences under "IntelligentChargeStatus", so the file name and key
                        // here must match it.
                        PreferenceUtil.Companion.setSharedPreferencesBoolean(context, "IntelligentCharge", "IntelligentChargeStatus", currentStatus);
                    }
                    context.getPackageManager().setApplicationEnabledSetting("jp.co.welrirel.android.icharge", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else {
                    // Disabling restores what the enable step saved: a stored false means the
                    // controller was switched on by this code, so it is switched off again; with
                    // no backup it is left as it is. The backup is then removed and the package
                    // re-enabled.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("IntelligentCharge", Context.MODE_PRIVATE);
                    boolean existsBackupStatus = sharedPreferences.contains("IntelligentChargeStatus");
                    DbgLog.i("setIntelligentCharge existsBackupStatus = " + existsBackupStatus);
                    if (existsBackupStatus) {
                        boolean backupStatus = sharedPreferences.getBoolean("IntelligentChargeStatus", false);
                        DbgLog.i("setIntelligentCharge backupStatus = " + backupStatus);
                        if (!backupStatus) {
                            Method disableController = managerClz.getMethod("disableController", int.class);
                            disableController.invoke(directchargeManager, 0);
                        }
                        sharedPreferences.edit().remove("IntelligentChargeStatus").commit();
                    }
                    context.getPackageManager().setApplicationEnabledSetting("jp.co.welrirel.android.icharge", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } else {
                DbgLog.e("RestrictionChangeReceiver#onReceive(): " + "Failed intelligent charge. directchargeManager is null");
            }
        } catch (Exception e) {
            // Any failure, such as a missing method on the manager, is logged and ends the call;
            // steps that already ran are not undone.
            DbgLog.e("RestrictionChangeReceiver#onReceive(): " + "Failed intelligent charge. message: " + e.getMessage());
            return;
        }
    }

    public static int getSubId(final Context context, int slotId) {
        // Stays -1 when no active subscription sits in slotId or when the lookup fails.
        int subId = -1;
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Below Android 10 the no-argument getActiveSubscriptionInfoList is used; from Android
            // 10 on, the overload taking a boolean is called with true. Both are found among the
            // methods declared on the runtime class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Method getActiveSubscriptionInfoListMethod = subscriptionManager.getClass().getDeclaredMethod("getActiveSubscriptionInfoList");
                List<SubscriptionInfo> subscriptionInfoList = (List<SubscriptionInfo>) getActiveSubscriptionInfoListMethod.invoke(subscriptionManager);
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subInfo : subscriptionInfoList) {
                        // The first subscription whose slot index equals slotId wins; DbgLog.v
                        // does nothing, so the detail line is never output.
                        if (subInfo.getSimSlotIndex() == slotId) {
                            subId = subInfo.getSubscriptionId();
                            DbgLog.v("SIM id:" + subId + " slot:" + subInfo.getSimSlotIndex() + " name:" + subInfo.getDisplayName());
                            break;
                        }
                    }
                }
            } else {
                Method getActiveSubscriptionInfoListMethod = subscriptionManager.getClass().getDeclaredMethod("getActiveSubscriptionInfoList", boolean.class);
                List<SubscriptionInfo> subscriptionInfoList = (List<SubscriptionInfo>) getActiveSubscriptionInfoListMethod.invoke(subscriptionManager, true);
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subInfo : subscriptionInfoList) {
                        if (subInfo.getSimSlotIndex() == slotId) {
                            subId = subInfo.getSubscriptionId();
                            DbgLog.v("SIM id:" + subId + " slot:" + subInfo.getSimSlotIndex() + " name:" + subInfo.getDisplayName());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
        return subId;
    }

    public static void printSubscriptionInfoList(Context context) {
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // A null list throws on iteration and lands in the catch, which logs only the message.
            Method getAllSubscriptionInfoListMethod = subscriptionManager.getClass().getDeclaredMethod("getAllSubscriptionInfoList");
            List<SubscriptionInfo> subscriptionInfoList = (List<SubscriptionInfo>) getAllSubscriptionInfoListMethod.invoke(subscriptionManager);
            for (SubscriptionInfo subInfo : subscriptionInfoList) {
                if (subInfo != null) {
                    // getMccString, getMncString, isEmbedded and getSubscriptionType are used only
                    // from Android 10 on; older releases log the integer getMcc and getMnc
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DbgLog.d("SIM id:" + subInfo.getSubscriptionId()
                                + " slot:" + subInfo.getSimSlotIndex()
                                + " name:" + subInfo.getDisplayName()
                                + " mcc:" + subInfo.getMccString()
                                + " mnc:" + subInfo.getMncString()
                                + " eUICC:" + subInfo.isEmbedded()
                                + " type:" + subInfo.getSubscriptionType()
                        );
                    } else {
                        DbgLog.d("SIM id:" + subInfo.getSubscriptionId()
                                + " slot:" + subInfo.getSimSlotIndex()
                                + " name:" + subInfo.getDisplayName()
                                + " mcc:" + subInfo.getMcc()
                                + " mnc:" + subInfo.getMnc()
                        );
                    }
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }

    // JSON string to Bundle
    public static Bundle jsonStringToBundle(final String jsonString) {
        // An unparsable string is logged and yields an empty Bundle rather than an exception.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            bundle = jsonToBundle(jsonObject);
        } catch (JSONException e) {
            DbgLog.e(e.getMessage());
        }

        return bundle;
    }

    // JSON to Bundle
    public static Bundle jsonToBundle(final JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            // A nested object is re-serialised with getString, parsed again and converted
            // recursively into a child Bundle. Booleans, strings and ints are copied; values of
            // any other type, such as arrays, doubles or longs, are left out without notice.
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle(new JSONObject(jsonObject.getString(key))));
            } else if(value instanceof Boolean) {
                bundle.putBoolean(key, jsonObject.getBoolean(key));
            } else if (value instanceof String) {
                bundle.putString(key, jsonObject.getString(key));
            } else if (value instanceof Integer) {
                bundle.putInt(key, jsonObject.getInt(key));
            }
        }
        return bundle;
    }

    // setting external display rotation
    public static void setExternalDisplayRotation(final Context context, String setValue) {
        // Nothing is written when the device lacks the externaldisplayrotation feature; the skip
        // is only logged.
        try {
            // settings_ex support check
            if (!context.getPackageManager().hasSystemFeature(
                    "jp.co.welrirel.android.software.externaldisplayrotation")) {
                // externaldisplayrotation_api is not supported.
                DbgLog.i("externaldisplayrotation_api not support");
            } else {
                Uri contentSettingsEx = Uri.parse("content://jp.co.welrirel.android.provider.settings_ex/system");

                // init cv
                ContentValues cv = new ContentValues();
                cv.put("name", "external_display_rotation_function");
                cv.put("value", setValue);

                int rowsAffected;
                boolean isExist = false;
                // query if exist or not.
                String query = "name = ?";
                String selectionArgs[] = new String[] { "external_display_rotation_function" };
                // A query for the row named external_display_rotation_function decides between
                // update and insert, and try-with-resources closes the cursor before the write. A
                // null cursor or an empty result leads to insert.
                try (Cursor c = context.getContentResolver().query(
                        contentSettingsEx,
                        null,
                        query,
                        selectionArgs,
                        null)) {
                    if ((c != null) && c.moveToFirst()) {
                        isExist = true;
                    }
                }

                if (isExist) {
                    // record does exist
                    rowsAffected = context.getContentResolver().update(
                            contentSettingsEx,
                            cv,
                            query,
                            selectionArgs);
                    DbgLog.i("Rows affected: " + rowsAffected);
                } else {
                    // record does not exist
                    Uri insertedUri = context.getContentResolver().insert(contentSettingsEx, cv);
                    DbgLog.i("Inserted URI: " + insertedUri);
                }
            }
        } catch (Exception e) {
            DbgLog.e(e.getMessage());
        }
    }
}
