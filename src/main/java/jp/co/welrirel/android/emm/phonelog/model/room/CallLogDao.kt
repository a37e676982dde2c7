package jp.co.welrirel.android.emm.phonelog.model.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CallLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(callLogs: List<CallLog>)

    @Query("DELETE FROM phonelog")
    fun deleteAll()

    @Query("SELECT * FROM phonelog ORDER BY start_time DESC")
    fun load(): List<CallLog>

    @Query("SELECT * FROM phonelog WHERE iccid = :iccid ORDER BY start_time DESC")
    fun load(iccid: String?): List<CallLog>

    @Query("SELECT * FROM phonelog WHERE :start_range < start_time AND start_time < :end_range AND sent = :sent ORDER BY start_time DESC")
    fun load(start_range: Long, end_range: Long, sent: Boolean): List<CallLog>

    @Query("SELECT SUM(call_duration) FROM phonelog WHERE call_direction = 1")
    fun countOnGoing(): Long

    @Query("SELECT SUM(call_duration) FROM phonelog WHERE call_direction != 1")
    fun countInComing(): Long

    @Query("SELECT SUM(call_duration) FROM phonelog WHERE iccid = :iccid")
    fun count(iccid: String?): Long

    @Query("SELECT SUM(call_duration) FROM phonelog WHERE iccid = :iccid AND call_direction = :direction")
    fun count(iccid: String?, direction: Boolean): Long

    @Query("SELECT * FROM phonelog WHERE :start_time <= start_time ORDER BY start_time DESC")
    fun loadStartTime(start_time: Long): List<CallLog>

    @Query("SELECT * FROM phonelog WHERE sent = 0 ORDER BY start_time DESC")
    fun uploadData(): List<CallLog>
}
