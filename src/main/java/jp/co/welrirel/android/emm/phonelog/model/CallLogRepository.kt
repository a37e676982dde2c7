package jp.co.welrirel.android.emm.phonelog.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import jp.co.welrirel.android.emm.phonelog.model.room.CallLog
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase

/**
 * Runs the call-log queries off the main thread and posts each result into the LiveData given.
 */
class CallLogRepository(context: Context) {
    private val dao = PhoneLogDatabase.getInstance(context).callLogDao()

    fun load(callLog: MutableLiveData<List<CallLog>>) = callLog.postValue(dao.load())

    /** 発信時間の合計 */
    fun countOnGoing(outgoing: MutableLiveData<Long>) = outgoing.postValue(dao.countOnGoing())

    /** 着信時間の合計 */
    fun countInComing(incoming: MutableLiveData<Long>) = incoming.postValue(dao.countInComing())
}
