package jp.co.welrirel.android.emm.phonelog.util

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welrirel.android.emm.phonelog.service.PhoneLogForegroundService

class PhoneLogUtil {
    companion object {
        private const val TAG = "PhoneLogUtil"

        fun startPhoneLogService(context: Context) {
            context.startForegroundService(Intent(context, PhoneLogForegroundService::class.java))
        }

        /** The subscription's ICCID, "" when it cannot be read (logged when log is true). */
        fun getIccIdWithSubId(context: Context, subId: Int, log: Boolean): String =
            read("ICCID", log) { telephonyManager(context, subId).simSerialNumber }

        /** The subscription's IMSI, "" when it cannot be read. */
        fun getIMSIWithSubId(context: Context, subId: Int): String =
            read("IMSI", true) { telephonyManager(context, subId).subscriberId }

        /** A time for the lists: yyyy/MM/dd HH:mm */
        fun formatDateTime(time: Long): String =
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(Date(time))

        /** A day for the lists: yyyy/MM/dd */
        fun formatDate(time: Long): String =
            SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(Date(time))

        fun telephonyManager(context: Context, subId: Int): TelephonyManager =
            context.getSystemService(TelephonyManager::class.java).createForSubscriptionId(subId)

        private fun read(name: String, log: Boolean, block: () -> String?): String =
            try {
                block() ?: ""
            } catch (e: Exception) {
                if (log) Log.e(TAG, "cannot read $name: ${e.message}")
                ""
            }
    }
}
