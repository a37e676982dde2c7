package jp.co.welrirel.android.emm.phonelog.model.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The phone-log database: the phonelog, smslog and networkdata tables. Room's generated class
 * (PhoneLogDatabase_Impl) is checked in, as the DAO implementations are.
 */
@Database(entities = [CallLog::class, SMSLog::class, NetworkData::class], version = 1, exportSchema = false)
abstract class PhoneLogDatabase : RoomDatabase() {
    abstract fun callLogDao(): CallLogDao
    abstract fun smsLogDao(): SMSLogDao
    abstract fun networkDataDao(): NetworkDataDao

    companion object {
        const val DATABASE_NAME = "phonelog.db"

        @Volatile
        private var instance: PhoneLogDatabase? = null

        fun getInstance(context: Context): PhoneLogDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, PhoneLogDatabase::class.java, DATABASE_NAME)
                    .build().also { instance = it }
            }
    }
}
