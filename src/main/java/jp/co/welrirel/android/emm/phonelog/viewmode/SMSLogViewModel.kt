/*
 * Holds an SMS log list and its incoming and outgoing counts as LiveData for observers. It fills
 * them either from SMSLogRepository or from a list passed in. Both paths run on
 * Dispatchers.Default and write only through postValue, so observers receive the values on the
 * main thread.
 */
package jp.co.welrirel.android.emm.phonelog.viewmode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.welrirel.android.emm.phonelog.model.SMSLogRepository
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLog
import jp.co.welrirel.android.emm.phonelog.util.SMSlogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SMSLogViewModel : ViewModel() {

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and a new SMSLogViewModel is always returned through an
            // unchecked cast.
            return SMSLogViewModel() as T
        }
    }

    private val _smsLog : MutableLiveData<List<SMSLog>> by lazy { MutableLiveData<List<SMSLog>>() }
    private val _incoming: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    private val _outgoing: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    val smsLog : LiveData<List<SMSLog>> = _smsLog
    val incoming : LiveData<Long> = _incoming
    val outgoing : LiveData<Long> = _outgoing

    fun load(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            val repo = SMSLogRepository(context)

            repo.load(_smsLog)
            // The boolean selects the direction: true fills the outgoing count and false the
            // incoming one, the same as in update.
            repo.count(true, _outgoing)
            repo.count(false, _incoming)
        }
    }

    fun update(smsLog: List<SMSLog>) {
        CoroutineScope(Dispatchers.Default).launch {

            _smsLog.postValue(smsLog)
            _outgoing.postValue(SMSlogUtil.getCount(smsLog, true))
            _incoming.postValue(SMSlogUtil.getCount(smsLog, false))
        }
    }
}
