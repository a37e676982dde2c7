package jp.co.welrirel.android.emm.phonelog.model.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SMSLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(smsLogs: List<SMSLog>)

    @Query("DELETE FROM smslog")
    fun deleteAll()

    @Query("SELECT * FROM smslog ORDER BY time DESC")
    fun load(): List<SMSLog>

    @Query("SELECT * FROM smslog WHERE subid = :subid ORDER BY time DESC")
    fun load(subid: String?): List<SMSLog>

    @Query("SELECT COUNT(subid) FROM smslog WHERE call_direction = :direction ORDER BY time DESC")
    fun count(direction: Boolean): Long

    @Query("SELECT COUNT(subid) FROM smslog WHERE subid = :subid AND call_direction = :direction ORDER BY time DESC")
    fun count(subid: String?, direction: Boolean): Long
}
