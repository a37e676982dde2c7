package jp.co.welrirel.android.shoemconfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import jp.co.welrirel.android.shoemconfig.util.DBGLog;

/**
 * Static permission checks shared by the setup chain. A check returns true whenever the API level
 * has no such permission.
 */
public class PermissionUtility {
    /**
     * These codes must stay distinct, because MainActivity.onActivityResult dispatches on them.
     */
    public final static int REQUEST_CODE_OVERLAY_ACTIVITY = 0;
    public final static int REQUEST_CODE_APPROVAL_ACTIVITY = 1;
    public final static int REQUEST_CODE_NOTIFICATION_ACTIVITY = 2;
    public final static int REQUEST_CODE_ALARM_ACTIVITY = 3;
    public final static int REQUEST_CODE_USAGE_ACTIVITY = 4;
    public final static int REQUEST_CODE_FILEACCESS_ACTIVITY = 5;
    public final static String[] POST_NOTIFICATIONS = new String[]{"android.permission.POST_NOTIFICATIONS"};

    public static boolean checkOverlayPermission(Context context){
        boolean ret = true;
        // Below Q, overlay is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ! Settings.canDrawOverlays(context) ) {
            ret = false;
        }
        DBGLog.i(context,"checkOverlayPermission# return = "+ret);
        return  ret;
    }

    @SuppressLint("NewApi")
    public static boolean checkAlarmPermission(Context context){
        boolean ret = true;
        // Below S there is no exact-alarm permission, so this returns true. A null AlarmManager
        // also counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(am != null && !am.canScheduleExactAlarms()) {
                ret = false;
            }
        }
        DBGLog.i(context,"checkAlarmPermission# return = "+ret);
        return ret ;
    }

    public static boolean checkUsageStatsPermission(Context context){
        boolean ret = true;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = -1;
        // From Q on, unsafeCheckOpNoThrow is used; checkOpNoThrow is used below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mode = appOps.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    context.getPackageName());
        } else {
            mode = appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(),
                    context.getPackageName());
        }
        // Granted only when the mode is ALLOWED, or when it is DEFAULT and PACKAGE_USAGE_STATS is
        // granted. IGNORED, ERRORED or any other mode denies.
        if ((mode != AppOpsManager.MODE_ALLOWED)
                && (mode != AppOpsManager.MODE_DEFAULT
                    || context.checkPermission(Manifest.permission.PACKAGE_USAGE_STATS,
                            android.os.Process.myPid(),
                            android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)){
            ret = false;
        }
        DBGLog.i(context,"checkUsageStatsPermission# return = "+ret+", mode = "+ mode);
        return  ret;
    }

    public static boolean checkFileAccessPermission(Context context){
        boolean ret = true;
        // Below R, all-files access is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isExstage = Environment.isExternalStorageManager();
            DBGLog.i(context,"checkManageExternalStoragePermission# isExternalStorageManager = "+isExstage);
            if (!isExstage){
                ret = false;
            }
        }
        return ret;
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK starts the intent for a result
     * under requestCode. With a null intent, the dialog just closes.
     */
    public static AlertDialog.Builder createDialog(Activity activity, String title, String desc, final Intent intent, final int requestCode){
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton("OK", (dialog, which) -> {

                    if(intent != null){
                        activity.startActivityForResult(intent, requestCode);
                        DBGLog.i(activity,"showDialog# need permission requestCode = "+requestCode);
                    }
                })
                .setCancelable(false);
    }

    public static void startPermissionActivity(Context context, boolean shouldForceStart) {
        // Does nothing when canStart() is false. Otherwise the notification is posted even when
        // the activity is not force-started.
        if (PermissionActivity.Companion.canStart()) {
            final Intent permissionIntent = new Intent(context, PermissionActivity.class);
            // CLEAR_TASK with NEW_TASK replaces any existing task of this activity.
            permissionIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if (shouldForceStart) {
                context.startActivity(permissionIntent);
            }

            // With fixed request code 3 and notification id 103, repeat calls update one pending
            // intent and one notification.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3,
                    permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            UtilFunctions.makeNotify(context, context.getString(R.string.permission_enable_notice_title), context.getString(R.string.permission_enable_notice_desc), true, ConstantHolder.NOTIF_ID_ALARM_PERMISSION_ENABLE, contentIntent);
        }
    }

    /**
     * Uses the same conditions as MainActivity.checkPermission, including all-files access.
     */
    public static boolean needRequestPermission(boolean isFileDliveryEnabled, boolean appUsageActivate, boolean fileAccessActivate, Context context){
        boolean ret = false;

        boolean overlay = !(checkOverlayPermission(context));
        boolean alarm = ((isFileDliveryEnabled || appUsageActivate) && !(checkAlarmPermission(context)));
        boolean usageStats = (appUsageActivate && !(checkUsageStatsPermission(context)));
        boolean fileAccess = (fileAccessActivate && !(checkFileAccessPermission(context)));
        ret = overlay||alarm||usageStats||fileAccess;
        return ret;
    }

    /**
     * Same as needRequestPermission, but without the all-files access check.
     */
    public static boolean needShowActivity(boolean isFileDliveryEnabled, boolean appUsageActivate, Context context){
        boolean ret = false;

        boolean overlay = !checkOverlayPermission(context);
        boolean alarm = ((isFileDliveryEnabled || appUsageActivate) && !(checkAlarmPermission(context)));
        boolean stats = (appUsageActivate && !(checkUsageStatsPermission(context)));
        ret = overlay||alarm||stats;
        return ret;
    }
}
