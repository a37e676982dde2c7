package jp.co.welrirel.android.emm.phonelog.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import jp.co.welrirel.android.emm.phonelog.util.CalllogUtil
import jp.co.welrirel.android.shoemconfig.R

/**
 * Keeps the phone-log process in the foreground so the call-state listening goes on.
 */
class PhoneLogForegroundService : Service() {

    override fun onCreate() {
        super.onCreate()
        val channelId = getString(R.string.phonelog_notification_foregroundservice_channel_id)
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(channelId, getString(R.string.phonelog_fragment_home_label), NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(
            NOTIFICATION_ID, Notification.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_monoclo)
                .setContentTitle(getString(R.string.phonelog_fragment_home_label))
                .setContentText(getString(R.string.app_runnning))
                .build()
        )
        CalllogUtil.registerTelephonyState(applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        CalllogUtil.unregisterTelephonyState()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val NOTIFICATION_ID = 106
    }
}
