/*
 * Shows the permissions this app needs as a list, built from the managed app restrictions. The
 * overlay entry is always shown, while the alarm, usage-access and all-files-access entries appear
 * only when the matching restriction is set. Tapping an entry opens that permission's system
 * settings screen. The list is rebuilt in onResume, so returning from settings shows the current
 * grant state, and once nothing is required the activity cancels its notification and finishes.
 * The companion's canStart limits launches to one per five seconds.
 */
package jp.co.welrirel.android.shoemconfig

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jp.co.welrirel.android.shoemconfig.util.LogUtil
import kotlin.math.max

/**
 * パーミッション要求画面
 */
class PermissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))

        // Edge to Edge 対応
        // window inset を受け取るルートビュー: これの padding をリスナーで設定
        val rootView = findViewById<View>(R.id.activity_permission)
        // システムバー（ステータスバ ー、ナビゲーションバー）と重なるビュー1: これの padding をリスナーで設定
        val appBarLayout = findViewById<View>(R.id.app_bar_layout)

        // Each side's padding is the largest of the status bar, navigation bar and cutout insets
        // on that side; for example, a status top of 24, a navigation top of 0 and a cutout top of
        // 32 give 32. The top padding goes to the app bar and the other sides go to the root view.
        ViewCompat.setOnApplyWindowInsetsListener(
            rootView,
        ) { v, windowInsets ->

            // すべてのケースで安全な領域を表すよう、3 つの inset を受け取る
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars =
                windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val displayCutout =
                windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

            val leftPadding = max(systemBars.left, max(navigationBars.left, displayCutout.left))
            val topPadding = max(systemBars.top, max(navigationBars.top, displayCutout.top))
            val rightPadding = max(systemBars.right, max(navigationBars.right, displayCutout.right))
            val bottomPadding = max(systemBars.bottom, max(navigationBars.bottom, displayCutout.bottom))

            // inset を padding として適用する（上端はアプリバー側で受け持つ）
            v.setPadding(leftPadding, 0, rightPadding, bottomPadding)
            appBarLayout.setPadding(0, topPadding, 0, 0)

            // 次のリスナーにも伝播する
            windowInsets
        }
        // Asks for insets to be dispatched again, so the listener runs even though it was
        // registered after the first pass.
        ViewCompat.requestApplyInsets(rootView)

        // The list is built here and again in onResume, so on first launch it is built twice.
        createPermissionList()
        showDialog(ConstantHolder.DIALOG_ID_ALARM_PERMISSION)
    }

    /**
     * パーミッションリストの表示を作る.
     */
    private fun createPermissionList() {
        val restrictionsManager =
            applicationContext.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val bundle = restrictionsManager.applicationRestrictions
        // File delivery counts as active as soon as a Files bundle is present; its contents are
        // not read.
        val filesBundle = bundle.getBundle("Files")
        val activateAppUsageString =
            bundle.getString("AppUsageActivate", "")
        val fileAccessActivateString =
            bundle.getString("FileAccessActivate", "")
        val isFileDelivery = filesBundle != null
        // A feature counts as activated only when its restriction string exactly equals the fixed
        // value; a missing key yields the empty default and so false.
        val isActivateAppUsage =
            "1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C" == activateAppUsageString
        val isFileAccessActivated =
            "DD41BB11-CA03-4EB1-8459-CD57D011CA0A" == fileAccessActivateString
        // finish() does not return, so the list below is still built and attached after the
        // notification is cancelled.
        if (!PermissionUtility.needRequestPermission(
                isFileDelivery,
                isActivateAppUsage,
                isFileAccessActivated,
                applicationContext)
        ) {
            val notificationManager =
                this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(ConstantHolder.NOTIF_ID_ALARM_PERMISSION_ENABLE)
            finish()
        }

        val permissionList: MutableList<PermissionItem> = mutableListOf()
        // Each item carries its current granted state and the settings action that the adapter's
        // click callback passes to requirePermission.
        permissionList.add(
            PermissionItem(
                getString(R.string.get_overlay_permission_label),
                getString(R.string.get_permission_label),
                PermissionUtility.checkOverlayPermission(this),
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            )
        )

        // Exact-alarm permission is needed for either file delivery or app usage, the same
        // condition that checkPermission tests.
        if (isFileDelivery || isActivateAppUsage) {
            permissionList.add(
                PermissionItem(
                    getString(R.string.get_alarm_permission_label),
                    getString(R.string.get_permission_label),
                    PermissionUtility.checkAlarmPermission(this),
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                )
            )
        }
        if (isActivateAppUsage) {
            permissionList.add(
                PermissionItem(
                    getString(R.string.get_usage_permission_label),
                    getString(R.string.get_permission_label),
                    PermissionUtility.checkUsageStatsPermission(this),
                    Settings.ACTION_USAGE_ACCESS_SETTINGS
                )
            )
        }
        if (isFileAccessActivated){
            permissionList.add(
                PermissionItem(
                    getString(R.string.get_fileaccess_permission_label),
                    getString(R.string.get_permission_label),
                    PermissionUtility.checkFileAccessPermission(this),
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                )
            )
        }

        val listView = findViewById<ListView>(R.id.permission_list)
        listView.adapter = PermissionAdapter(
            this,
            permissionList
        ) {
            requirePermission(it.settings)
        }
    }

    /**
     * Returns false if any permission required by the given flags is not granted; the overlay
     * permission is not part of this check.
     */
    private fun checkPermission(
        isFileDelivery: Boolean,
        isActivateAppUsage: Boolean,
        isFileAccessActivated: Boolean
    ): Boolean {
        var isGrantedPermission = true
        if (isFileDelivery || isActivateAppUsage) {
            if (!PermissionUtility.checkAlarmPermission(this)) {
                isGrantedPermission = false
            }
        }
        if (isActivateAppUsage && !PermissionUtility.checkUsageStatsPermission(this)) {
            isGrantedPermission = false
        }
        if (isFileAccessActivated && !PermissionUtility.checkFileAccessPermission(this)) {
            isGrantedPermission = false
        }
        return isGrantedPermission
    }

    /**
     * パーミッション画面に遷移する
     */
    private fun requirePermission(settings: String) {
        try {
            val intent = Intent(settings)
            // Targets this app's own settings page through a package: URI; if startActivity
            // throws, the catch retries with the bare action, without the URI.
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        } catch (throwable: Exception) {
            startActivity(Intent(settings))
        }
    }

    /**
     * The dialog content does not depend on the id, so every id shows the same permission notice.
     */
    override fun onCreateDialog(id: Int): Dialog {
        return createDialog(id)
    }

    /**
     * ダイアログを作成する.
     */
    private fun createDialog(id: Int): Dialog {
        // タイトルと説明文を取得する
        val title = this.getString(R.string.permission_enable_notice_title)
        val desc = this.getString(R.string.permission_enable_notice_desc)

        // アラートを作成する.
        return PermissionUtility.createDialog(
            this,
            title,
            desc,
            null,
            0
        ).create()
    }

    /**
     * Rebuilding here refreshes each item's granted state after the user returns from a settings
     * screen.
     */
    override fun onResume() {
        super.onResume()
        createPermissionList()
    }

    companion object {
        /** 最後の起動時間。連打によって起動しないようにする。  */
        private var lastStartTime: Long = 0

        /** Log 出力用のTAG  */
        private val TAG: String = PermissionActivity::class.java.simpleName

        /**
         * 起動して良ければtrue、悪ければfalse
         */
        fun canStart(): Boolean {
            val currentTime = System.currentTimeMillis()
            var ret: Boolean
            // A start is allowed only when more than 5000 ms have passed since the last allowed
            // start, and only an allowed start updates the timestamp. For example, after a start
            // at t=10000, a call at t=14000 is refused, and one at t=15001 is allowed.
            if ((currentTime - lastStartTime) > 5000L) {
                lastStartTime = currentTime
                ret = true
                LogUtil.i(TAG, "Request permission")
            } else {
                ret = false
                LogUtil.i(TAG, "Skip request permission")
            }
            return ret
        }
    }
}
