package jp.co.welrirel.android.emm.phonelog.util

import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.concurrent.TimeUnit
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkData
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase
import jp.co.welrirel.android.emm.phonelog.service.PhoneLogService
import jp.co.welrirel.android.phonelog.model.room.NetworkDataSent

/**
 * Reads the chosen SIM's mobile data usage per day and uploads it.
 */
class NetworkDataUtil {
    companion object {
        const val WORKTAG = "NetworkDataWorker"
        const val ONETIMEWORKTAG = "NetworkDataOneTimeWorker"
        private const val TAG = "NetworkDataUtil"

        /** Registers the periodic work and runs it once now. */
        fun registerAndStartWorker(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.enqueueUniquePeriodicWork(
                WORKTAG, ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(NetworkDataWorker::class.java, 1, TimeUnit.HOURS).addTag(WORKTAG).build()
            )
            workManager.enqueueUniqueWork(
                ONETIMEWORKTAG, ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(NetworkDataWorker::class.java).addTag(ONETIMEWORKTAG).build()
            )
        }

        /** One line a day for HomeFragment's list */
        fun getCategoryList(list: List<NetworkData>?): List<String> =
            list?.map { "${PhoneLogUtil.formatDate(it.date)} ${dataUsageFormat(it.data_usage)}" } ?: listOf()

        /** Bytes in the largest unit that keeps the number at 1 or more */
        fun dataUsageFormat(bytes: Long): String {
            val units = arrayOf("B", "KB", "MB", "GB")
            var value = bytes.toDouble()
            var unit = 0
            while (value >= 1024 && unit < units.size - 1) {
                value /= 1024
                unit++
            }
            return if (unit == 0) "$bytes B" else String.format("%.2f %s", value, units[unit])
        }

        /** The start of the day that holds time */
        fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        /**
         * The mobile usage of each day from the last stored day (or the part's initialise time)
         * up to now. The last stored day is read again, since its usage still grows.
         */
        fun readUsage(context: Context, now: Long): List<NetworkData> {
            val item = PhoneLogItem(context)
            val imsi = item.phonelog_upload_imsi
            val lastDay = PhoneLogDatabase.getInstance(context).networkDataDao().loadLastTime(imsi)
            var day = startOfDay(if (lastDay > 0) lastDay else item.phonelog_initialize_time)
            val statsManager = context.getSystemService(NetworkStatsManager::class.java)
            val result = mutableListOf<NetworkData>()
            while (day <= now) {
                val next = Calendar.getInstance().apply { timeInMillis = day; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
                val end = minOf(next, now)
                val bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, imsi, day, end)
                result.add(NetworkData(item.phonelog_id, item.phonelog_upload_iccid, imsi, day, end, bucket.rxBytes + bucket.txBytes))
                day = next
            }
            return result
        }
    }

    /** Stores the usage per day, then uploads the days not yet sent and marks them sent. */
    class NetworkDataWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result {
            val dao = PhoneLogDatabase.getInstance(applicationContext).networkDataDao()
            val item = PhoneLogItem(applicationContext)
            try {
                dao.insert(readUsage(applicationContext, System.currentTimeMillis()))
            } catch (e: Exception) {
                Log.e(TAG, "cannot read data usage: ${e.message}")
            }
            val rows = dao.loadUnSent(item.phonelog_upload_imsi, false)
            if (rows.isEmpty()) return Result.success()
            val body = rows.map { NetworkDataSent(it.ssaid, it.date, it.data_usage) }
            if (!PhoneLogService.send(item.phonelog_datausage_url, body)) {
                Log.w(TAG, "data usage upload failed; ${rows.size} rows stay unsent")
                return Result.failure()
            }
            dao.insert(rows.map { it.copy(sent = true) })
            return Result.success()
        }
    }
}
