/*
 * Holds call log entries and their outgoing and incoming counts as LiveData that observers read
 * through read-only views of private mutable holders. The values come either from
 * CallLogRepository through load, which is gated by an upload flag, or from a list passed to
 * update, which works out the counts itself. Both paths run on a Default-dispatcher coroutine.
 */
package jp.co.welrirel.android.emm.phonelog.viewmode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.welrirel.android.emm.phonelog.model.CallLogRepository
import jp.co.welrirel.android.emm.phonelog.model.room.CallLog
import jp.co.welrirel.android.emm.phonelog.util.CalllogUtil
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallLogViewModel: ViewModel() {

    private val _calllog: MutableLiveData<List<CallLog>> by lazy { MutableLiveData() }
    private val _all: MutableLiveData<Long> by lazy { MutableLiveData() }
    private val _incoming: MutableLiveData<Long> by lazy { MutableLiveData() }
    private val _outgoing: MutableLiveData<Long> by lazy { MutableLiveData() }

    val calllog: LiveData<List<CallLog>> = _calllog
    val all: LiveData<Long> = _all
    val incoming: LiveData<Long> = _incoming
    val outgoing: LiveData<Long> = _outgoing // 発信

    /**
     * Ignores modelClass and always returns a new CallLogViewModel, which is why the cast is
     * unchecked.
     */
    class Factory: ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            return CallLogViewModel() as T
        }
    }

    fun load(context : Context) {
        CoroutineScope(Dispatchers.Default).launch {
            // When phonelog_upload_flag is false, nothing is loaded and every LiveData keeps its
            // previous value.
            if (PhoneLogItem(context).phonelog_upload_flag) {
                val repository = CallLogRepository(context)
                // The private mutable holders are handed to the repository so it can write into
                // them: the list first, then the outgoing and incoming counts.
                repository.load(_calllog)
                repository.countOnGoing(_outgoing)
                repository.countInComing(_incoming)
            }
        }
    }

    fun update(calllog: List<CallLog>) {
        CoroutineScope(Dispatchers.Default).launch {
            // postValue is used rather than setValue because this coroutine runs on a Default
            // worker thread.
            _calllog.postValue(calllog)
            // The same list feeds both counts: getCount with true goes to outgoing and with false
            // to incoming.
            _outgoing.postValue(CalllogUtil.getCount(calllog,true))
            _incoming.postValue(CalllogUtil.getCount(calllog,false))
        }
    }
}
