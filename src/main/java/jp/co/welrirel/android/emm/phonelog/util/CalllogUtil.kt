package jp.co.welrirel.android.emm.phonelog.util

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.Executors
import jp.co.welrirel.android.emm.phonelog.model.room.CallLog
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLogSent
import jp.co.welrirel.android.emm.phonelog.service.PhoneLogService

/**
 * Records the chosen SIM's calls and uploads them.
 */
class CalllogUtil {
    companion object {
        const val WORKTAG = "CallLogWorker"
        private const val TAG = "CalllogUtil"

        /** call_direction of an outgoing call; any other value is incoming */
        const val DIRECTION_OUTGOING = 1
        const val DIRECTION_INCOMING = 2

        private var telephonyManager: TelephonyManager? = null
        private var listener: PhoneStateListener? = null
        private val executor = Executors.newSingleThreadExecutor()

        fun startWorker(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORKTAG, ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(CallLogWorker::class.java).addTag(WORKTAG).build()
            )
        }

        /**
         * Listens to the chosen SIM's call state. The state, direction, number and start time
         * are kept in PhoneLogItem, so a call survives a restart of the process; each finished
         * call becomes one CallLog row.
         */
        @Synchronized
        fun registerTelephonyState(context: Context) {
            unregisterTelephonyState()
            val item = PhoneLogItem(context)
            val subId = item.phonelog_upload_subcription_id
            if (!SubscriptionManager.isValidSubscriptionId(subId)) return
            val manager = PhoneLogUtil.telephonyManager(context, subId)
            val newListener = object : PhoneStateListener(executor) {
                @Deprecated("Deprecated in Java")
                override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                    // The database may not be touched on the main thread.
                    executor.execute { onCallState(context, state, phoneNumber ?: "") }
                }
            }
            @Suppress("DEPRECATION")
            manager.listen(newListener, PhoneStateListener.LISTEN_CALL_STATE)
            telephonyManager = manager
            listener = newListener
        }

        @Synchronized
        fun unregisterTelephonyState() {
            @Suppress("DEPRECATION")
            listener?.let { telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
            listener = null
            telephonyManager = null
        }

        private fun onCallState(context: Context, state: Int, number: String) {
            val item = PhoneLogItem(context)
            val previous = item.phonelog_state
            val now = System.currentTimeMillis()
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    item.phonelog_state_call_direction = DIRECTION_INCOMING
                    item.phonelog_state_number = number
                    item.phonelog_state_time = now
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    if (previous != TelephonyManager.CALL_STATE_RINGING) {
                        item.phonelog_state_call_direction = DIRECTION_OUTGOING
                        item.phonelog_state_number = number
                    }
                    item.phonelog_state_time = now
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (previous == TelephonyManager.CALL_STATE_OFFHOOK || previous == TelephonyManager.CALL_STATE_RINGING) {
                        val duration = if (previous == TelephonyManager.CALL_STATE_OFFHOOK) (now - item.phonelog_state_time) / 1000 else 0L
                        val subId = item.phonelog_upload_subcription_id
                        val manager = PhoneLogUtil.telephonyManager(context, subId)
                        val callLog = CallLog(
                            ssaid = item.phonelog_id,
                            iccid = item.phonelog_upload_iccid,
                            subid = subId.toString(),
                            own_phone_number = try { manager.line1Number ?: "" } catch (e: Exception) { "" },
                            country = manager.networkCountryIso ?: "",
                            partner_phone_number = item.phonelog_state_number,
                            call_direction = item.phonelog_state_call_direction,
                            start_time = item.phonelog_state_time,
                            call_duration = duration
                        )
                        PhoneLogDatabase.getInstance(context).callLogDao().insert(listOf(callLog))
                        Log.d(TAG, "call recorded: $callLog")
                        startWorker(context)
                    }
                }
            }
            item.phonelog_state = state
        }

        /** One line a call for HomeFragment's list */
        fun getCategoryList(list: List<CallLog>?): List<String> =
            list?.map {
                val direction = if (it.call_direction == DIRECTION_OUTGOING) "発信" else "着信"
                "${PhoneLogUtil.formatDateTime(it.start_time)} $direction ${it.partner_phone_number} ${callLogFormat(it.call_duration)}"
            } ?: listOf()

        /** Seconds as h:mm:ss */
        fun callLogFormat(seconds: Long): String =
            String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

        /** Total duration of the outgoing (true) or incoming (false) calls */
        fun getCount(list: List<CallLog>, outgoing: Boolean): Long =
            list.filter { (it.call_direction == DIRECTION_OUTGOING) == outgoing }.sumOf { it.call_duration }
    }

    /** Uploads the calls not yet sent and marks them sent when the server takes them. */
    class CallLogWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result {
            val dao = PhoneLogDatabase.getInstance(applicationContext).callLogDao()
            val rows = dao.uploadData()
            if (rows.isEmpty()) return Result.success()
            val body = rows.map {
                SMSLogSent(it.ssaid, it.iccid, it.own_phone_number, it.country, it.partner_phone_number,
                    it.call_direction == DIRECTION_OUTGOING, it.start_time)
            }
            if (!PhoneLogService.send(PhoneLogItem(applicationContext).phonelog_calllog_url, body)) {
                Log.w(TAG, "call log upload failed; ${rows.size} rows stay unsent")
                return Result.failure()
            }
            dao.insert(rows.map { it.copy(sent = true) })
            return Result.success()
        }
    }
}
