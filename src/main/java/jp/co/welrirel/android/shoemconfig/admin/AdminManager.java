package jp.co.welrirel.android.shoemconfig.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import jp.co.welrirel.android.shoemconfig.util.DBGLog;

/**
 * Activates or removes AdminReceiver as a device administrator without asking the user, as a
 * platform-signed app may (DevicePolicyManager#setActiveAdmin is a hidden system call).
 */
public class AdminManager {

    private final Context mContext;
    private final DevicePolicyManager mDevicePolicyManager;
    private final ComponentName mAdminReceiver;

    public AdminManager(Context context) {
        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminReceiver = new ComponentName(context, AdminReceiver.class);
    }

    public void setActiveAdmin(boolean active) {
        boolean isActive = mDevicePolicyManager.isAdminActive(mAdminReceiver);
        DBGLog.i(mContext, "AdminManager#setActiveAdmin() : " + active + " / active now : " + isActive);
        if (active == isActive) {
            return;
        }
        try {
            if (active) {
                DevicePolicyManager.class.getMethod("setActiveAdmin", ComponentName.class, boolean.class)
                        .invoke(mDevicePolicyManager, mAdminReceiver, false);
            } else {
                mDevicePolicyManager.removeActiveAdmin(mAdminReceiver);
            }
        } catch (Exception e) {
            DBGLog.e(mContext, "AdminManager#setActiveAdmin() failed : " + e);
        }
    }
}
