package jp.co.welrirel.android.emm.phonelog.model.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NetworkDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(network: List<NetworkData>)

    @Query("DELETE FROM networkdata")
    fun deleteAll()

    @Query("SELECT * FROM networkdata ORDER BY date DESC")
    fun load(): List<NetworkData>

    @Query("SELECT * FROM networkdata WHERE imsi = :imsi ORDER BY date DESC")
    fun load(imsi: String?): List<NetworkData>

    @Query("SELECT SUM(data_usage) FROM networkdata")
    fun count(): Long

    @Query("SELECT * FROM networkdata WHERE sent = :sent ORDER BY date DESC")
    fun loadUnSent(sent: Boolean): List<NetworkData>

    @Query("SELECT * FROM networkdata WHERE sent = :sent AND imsi = :imsi ORDER BY date DESC")
    fun loadUnSent(imsi: String?, sent: Boolean): List<NetworkData>

    @Query("SELECT end_time FROM networkdata ORDER BY end_time DESC LIMIT 1")
    fun loadLastTime(): Long

    @Query("SELECT date FROM networkdata WHERE imsi = :imsi ORDER BY date DESC LIMIT 1")
    fun loadLastTime(imsi: String?): Long
}
