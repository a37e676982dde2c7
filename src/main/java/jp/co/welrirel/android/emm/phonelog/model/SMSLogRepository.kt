package jp.co.welrirel.android.emm.phonelog.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLog

/**
 * Runs the SMS-log queries off the main thread and posts each result into the LiveData given.
 */
class SMSLogRepository(context: Context) {
    private val dao = PhoneLogDatabase.getInstance(context).smsLogDao()

    fun load(smsLog: MutableLiveData<List<SMSLog>>) = smsLog.postValue(dao.load())

    /** direction true: 送信件数、false: 受信件数 */
    fun count(direction: Boolean, count: MutableLiveData<Long>) = count.postValue(dao.count(direction))
}
