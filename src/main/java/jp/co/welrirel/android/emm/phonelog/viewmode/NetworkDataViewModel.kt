/*
 * Exposes network data entries and a data-usage total as LiveData, filled from
 * NetworkDataRepository on Default-dispatcher coroutines. load refreshes both values, count
 * refreshes only the total, and update replaces only the list.
 */
package jp.co.welrirel.android.emm.phonelog.viewmode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.welrirel.android.emm.phonelog.model.NetworkDataRepository
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetworkDataViewModel : ViewModel(){
    private val _networkData : MutableLiveData<List<NetworkData>> by lazy { MutableLiveData() }
    private val _data_usage : MutableLiveData<Long> by lazy { MutableLiveData() }
    val networkData : LiveData<List<NetworkData>> = _networkData
    val data_usage : LiveData<Long> = _data_usage

    /**
     * Ignores modelClass and always returns a new NetworkDataViewModel, which is why the cast is
     * unchecked.
     */
    class Factory: ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NetworkDataViewModel() as T
        }

    }

    fun load(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            // Each call builds a fresh repository from the context and passes it the mutable
            // holders to fill: the list first, then the usage total.
            val repository = NetworkDataRepository(context)
            repository.load(_networkData)
            repository.count(_data_usage)
        }
    }

    fun count(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            val repository = NetworkDataRepository(context)
            repository.count(_data_usage)
        }
    }

    fun update(networkData : List<NetworkData>) {
        CoroutineScope(Dispatchers.Default).launch {
            // The usage total is not recomputed here, so it can disagree with the posted list
            // until count or load runs.
            _networkData.postValue(networkData)
        }
    }
}
