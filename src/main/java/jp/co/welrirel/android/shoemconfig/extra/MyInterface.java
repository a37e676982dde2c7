package jp.co.welrirel.android.shoemconfig.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;

/**
 * How the app's screens and receivers reach RestrictionManagerService.
 */
public class MyInterface {

    public static final String INTENT_ACTION_SET_NW_SETTING = "jp.co.welrirel.android.shoemconfig.intent.action.SET_NW_SETTING";
    public static final String EXTRA_IS_INIT_RESTRICTION = "isInitRestriction";

    /**
     * Starts the service in the same package that UtilFunctions#setupNWSetting picks.
     */
    public static void startRestrictionManagerService(Context context, String action, Bundle restrictions, boolean isInitRestriction) {
        String packageName = UtilFunctions.getSignatureMatched(context, context.getPackageManager(), true)
                ? ConstantHolder.PACKAGENAME_SHOEMCONFIG1 : ConstantHolder.PACKAGENAME_SHOEMCONFIG2;
        context.startForegroundService(new Intent().setClassName(packageName, RestrictionManagerService.class.getName())
                .setAction(action)
                .putExtra(ConstantHolder.EXTRA_BUNDLE_RESTRICTIONS, restrictions)
                .putExtra(EXTRA_IS_INIT_RESTRICTION, isInitRestriction));
    }
}
