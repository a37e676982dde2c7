package jp.co.welrirel.android.emm.phonelog.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkData
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase

/**
 * Runs the data-usage queries off the main thread and posts each result into the LiveData given.
 */
class NetworkDataRepository(context: Context) {
    private val dao = PhoneLogDatabase.getInstance(context).networkDataDao()

    fun load(networkData: MutableLiveData<List<NetworkData>>) = networkData.postValue(dao.load())

    /** 通信量の合計 */
    fun count(dataUsage: MutableLiveData<Long>) = dataUsage.postValue(dao.count())
}
