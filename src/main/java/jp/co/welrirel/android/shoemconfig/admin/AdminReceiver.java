package jp.co.welrirel.android.shoemconfig.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * This app's device administrator, activated through AdminManager.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
