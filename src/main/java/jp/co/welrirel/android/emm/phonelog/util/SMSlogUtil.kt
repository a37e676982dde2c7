package jp.co.welrirel.android.emm.phonelog.util

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLog
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLogSent
import jp.co.welrirel.android.emm.phonelog.service.PhoneLogService

/**
 * Reads the chosen SIM's SMS from the SMS provider and uploads them.
 */
class SMSlogUtil {
    companion object {
        const val WORKTAG = "SMSLogWorker"
        private const val TAG = "SMSlogUtil"
        val SMS_URI: Uri = Uri.parse("content://sms")
        /** The provider's type of a sent message (Telephony.Sms.MESSAGE_TYPE_SENT) */
        const val MESSAGE_TYPE_SENT = 2

        fun startWorker(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORKTAG, ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(SMSLogWorker::class.java).addTag(WORKTAG).build()
            )
        }

        /** One line a message for HomeFragment's list */
        fun getCategoryList(list: List<SMSLog>?): List<String> =
            list?.map {
                "${PhoneLogUtil.formatDateTime(it.time)} ${if (it.call_direction) "送信" else "受信"} ${it.partner_phone}"
            } ?: listOf()

        /** Number of sent (true) or received (false) messages */
        fun getCount(list: List<SMSLog>, sent: Boolean): Long =
            list.count { it.call_direction == sent }.toLong()

        /** The chosen SIM's messages since the part was initialised, as rows not yet sent */
        fun readSms(context: Context): List<SMSLog> {
            val item = PhoneLogItem(context)
            val subId = item.phonelog_upload_subcription_id
            val manager = PhoneLogUtil.telephonyManager(context, subId)
            val ownNumber = try { manager.line1Number ?: "" } catch (e: Exception) { "" }
            val result = mutableListOf<SMSLog>()
            context.contentResolver.query(
                SMS_URI, arrayOf("_id", "address", "date", "type"),
                "sub_id = ? AND date >= ?", arrayOf(subId.toString(), item.phonelog_initialize_time.toString()), "date ASC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(SMSLog(
                        ssaid = item.phonelog_id,
                        iccid = item.phonelog_upload_iccid,
                        subid = subId.toString(),
                        own_phone_number = ownNumber,
                        country = manager.networkCountryIso ?: "",
                        partner_phone = cursor.getString(1) ?: "",
                        call_direction = cursor.getInt(3) == MESSAGE_TYPE_SENT,
                        time = cursor.getLong(2),
                        _id = cursor.getLong(0)
                    ))
                }
            }
            return result
        }
    }

    /** Stores the new messages, then uploads those not yet sent and marks them sent. */
    class SMSLogWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result {
            val dao = PhoneLogDatabase.getInstance(applicationContext).smsLogDao()
            val subId = PhoneLogItem(applicationContext).phonelog_upload_subcription_id.toString()
            val known = dao.load(subId).map { it._id }.toSet()
            dao.insert(readSms(applicationContext).filter { it._id !in known })
            val rows = dao.load(subId).filter { !it.sent }
            if (rows.isEmpty()) return Result.success()
            val body = rows.map {
                SMSLogSent(it.ssaid, it.iccid, it.own_phone_number, it.country, it.partner_phone, it.call_direction, it.time)
            }
            if (!PhoneLogService.send(PhoneLogItem(applicationContext).phonelog_smslog_url, body)) {
                Log.w(TAG, "SMS log upload failed; ${rows.size} rows stay unsent")
                return Result.failure()
            }
            dao.insert(rows.map { it.copy(sent = true) })
            return Result.success()
        }
    }
}
