package jp.co.welrirel.android.shoemconfig.util;

import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;

/**
 * Starts the location app's service. The reason tells it why: 0 configuration change,
 * 1 battery, 2 timer.
 */
public class StartLocationUtil {

    private static final String TAG = StartLocationUtil.class.getSimpleName();
    public static final String EXTRA_REASON = "reason";

    public static void startLocationService(Context context, int reason) {
        if (!UtilFunctions.isApplicationExist(context, ConstantHolder.PACKAGE_NAME_LOCATIONAPP, true)) {
            LogUtil.i(TAG, "startLocationService: location app is not installed");
            return;
        }
        Intent intent = new Intent(ConstantHolder.REQUEST_LOCATION_ACTIVATE)
                .setPackage(ConstantHolder.PACKAGE_NAME_LOCATIONAPP)
                .putExtra(EXTRA_REASON, reason);
        try {
            context.startForegroundService(intent);
            LogUtil.i(TAG, "startLocationService: reason " + reason);
        } catch (Exception e) {
            LogUtil.e(TAG, "startLocationService failed: " + e.getMessage());
        }
    }
}
