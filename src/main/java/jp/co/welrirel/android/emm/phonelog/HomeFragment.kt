package jp.co.welrirel.android.emm.phonelog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import jp.co.welrirel.android.emm.phonelog.model.room.CallLog
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkData
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLog
import jp.co.welrirel.android.emm.phonelog.util.CalllogUtil
import jp.co.welrirel.android.emm.phonelog.util.NetworkDataUtil
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogUtil
import jp.co.welrirel.android.emm.phonelog.util.SMSlogUtil
import jp.co.welrirel.android.emm.phonelog.viewmode.CallLogViewModel
import jp.co.welrirel.android.emm.phonelog.viewmode.NetworkDataViewModel
import jp.co.welrirel.android.emm.phonelog.viewmode.SMSLogViewModel
import jp.co.welrirel.android.shoemconfig.R

class HomeFragment : Fragment() {

    val TAG = javaClass.simpleName

    /**
     * Created straight from the factory rather than through a ViewModelProvider, so each fragment
     * instance gets its own new view models.
     */
    val callLogViewModel =
        CallLogViewModel.Factory().create(CallLogViewModel::class.java)
    val smsLogViewModel =
        SMSLogViewModel.Factory().create(SMSLogViewModel::class.java)
    val networkDataViewModel =
        NetworkDataViewModel.Factory().create(NetworkDataViewModel::class.java)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.phonelog_fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val applicationContext = view.context.applicationContext

        PhoneLogUtil.startPhoneLogService(applicationContext)

        // Posting defers this until the view's next UI loop pass, after the fragment's view has
        // been attached to the activity.
        view.post {
            activity?.findViewById<View>(R.id.phonelog_fab)?.visibility = View.VISIBLE
        }

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so
        // they never touch views that no longer exist.
        callLogViewModel.calllog.observe(viewLifecycleOwner, { callLogObserver(it) })
        callLogViewModel.outgoing.observe(viewLifecycleOwner, { callLogCountObserver()})
        callLogViewModel.incoming.observe(viewLifecycleOwner, { callLogCountObserver()})
        WorkManager.getInstance(applicationContext)
            .getWorkInfosByTagLiveData(CalllogUtil.WORKTAG)
            .observe(viewLifecycleOwner, {
                // Every work item under the tag is checked, so each SUCCEEDED entry in the list
                // triggers its own reload.
                for (workInfo in it) {
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Log.d(TAG, "update calllog worker db")
                        callLogViewModel.load(applicationContext)
                    }
                }
            })
        smsLogViewModel.smsLog.observe(viewLifecycleOwner, { smsLogObserver(it) })
        smsLogViewModel.outgoing.observe(viewLifecycleOwner, { smsLogCountObserver()})
        smsLogViewModel.incoming.observe(viewLifecycleOwner, { smsLogCountObserver()})
        WorkManager.getInstance(applicationContext)
            .getWorkInfosByTagLiveData(SMSlogUtil.WORKTAG)
            .observe(viewLifecycleOwner, {
                for (workInfo in it) {
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Log.d(TAG, "update SMS worker db")
                        smsLogViewModel.load(applicationContext)
                    }
                }
            })
        networkDataViewModel.networkData.observe(viewLifecycleOwner, { networkDataObserver(it) })
        networkDataViewModel.data_usage.observe(viewLifecycleOwner, { networkDataCountObserver()})
        WorkManager.getInstance(applicationContext)
            .getWorkInfosByTagLiveData(NetworkDataUtil.WORKTAG)
            .observe(viewLifecycleOwner, {
                for (workInfo in it) {
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Log.d(TAG, "update network worker db")
                        networkDataViewModel.load(applicationContext)
                    }
                }
            })
        WorkManager.getInstance(applicationContext)
            .getWorkInfosByTagLiveData(NetworkDataUtil.ONETIMEWORKTAG)
            .observe(viewLifecycleOwner, {
                for (workInfo in it) {
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        Log.d(TAG, "update onetime network worker db")
                        networkDataViewModel.load(applicationContext)
                    }
                }
            })

        // The tag observers above reload each view model whenever these workers succeed.
        CalllogUtil.startWorker(applicationContext)
        SMSlogUtil.startWorker(applicationContext)
        NetworkDataUtil.registerAndStartWorker(applicationContext)
    }

    override fun onResume() {
        super.onResume()

        // Counts taps on the hidden check button
        var counter = 0
        // Each onResume installs a new listener with its own counter, so the count starts again at
        // 0 on every resume.
        activity?.findViewById<View>(R.id.phonelog_nodisplay_check_button)?.setOnClickListener {
            counter++
        }

        // The host must be PhoneLogActivity or null; any other activity type throws
        // ClassCastException here.
        changeTitle(activity as PhoneLogActivity?)
        setConfiguration()
        setSpinner()

        // Reloading on every resume picks up changes made while the screen was away; the observers
        // above then refresh the views.
        callLogViewModel.load(requireContext())
        smsLogViewModel.load(requireContext())
        networkDataViewModel.load(requireContext())
    }

    fun changeTitle(activity: PhoneLogActivity?) {
        activity?.let {
            val title = requireContext().resources.getString(R.string.phonelog_fragment_home_label)
            it.changeTitle(title)
        }
    }
    fun setConfiguration() {
        val context = requireContext()
        val phoneLogItem = PhoneLogItem(context)

        // The upload flag picks the status text; when set, that text is also hidden below.
        val configurationText =
            if (phoneLogItem.phonelog_upload_flag) {
                "ACTIVATION completed"
            }
            else context.resources.getString(R.string.phonelog_fragment_home_activating)
        activity?.let { activity ->
            // 設定通知
            activity.findViewById<TextView>(R.id.phonelog_configuration)?.text = configurationText
            activity.findViewById<TextView>(R.id.phonelog_configuration)?.visibility =
                if (phoneLogItem.phonelog_upload_flag) View.GONE
                else View.VISIBLE

            // phonelog_home
            activity.findViewById<View>(R.id.phonelog_home)?.visibility =
                if (phoneLogItem.phonelog_upload_flag) View.GONE
                else View.GONE

            // phonelog_category
            activity.findViewById<View>(R.id.phonelog_category)?.visibility =
                if (phoneLogItem.phonelog_upload_flag) View.VISIBLE
                else View.VISIBLE

            // phonelog_listview
            activity.findViewById<ListView>(R.id.phonelog_listview)?.visibility =
                if (phoneLogItem.phonelog_upload_flag) View.VISIBLE
                else View.VISIBLE
        }
    }

    fun setSpinner() {
        // The spinner is looked up in the activity's views, so the activity layout must contain
        // it; requireActivity throws if the fragment is detached.
        val categorySpinner = requireActivity().findViewById<Spinner>(R.id.phonelog_category)
        // Label order fixes the positions used elsewhere: 0 call log, 1 SMS, 2 data usage.
        val categoryList = arrayOf("通話履歴","SMS履歴","データ通信量")
        categorySpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, categoryList)
        // The spinner also reports its initial selection once laid out, which fills the list for
        // position 0.
        categorySpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                setLogList(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    fun setLogList(category: Int) {
        Log.d(TAG , "category: $category")
        val phonelogListview = requireActivity().findViewById<ListView>(R.id.phonelog_listview)
        val categoryList = setMapList(category)
        phonelogListview.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1, categoryList
        )
    }

    /**
     * Any position other than 1 or 2 falls through to the call log.
     */
    fun setMapList(position: Int): List<String> {
        val categoryList: List<String>
        when (position) {
            1 -> {
                // Refreshes the detail text so it matches the category just chosen.
                smsLogCountObserver()
                // This may still be null before the first load finishes; it is passed on
                // unchanged.
                val smsLogs = smsLogViewModel.smsLog.value
                categoryList = SMSlogUtil.getCategoryList(smsLogs)
            }
            2 -> {
                networkDataCountObserver()
                val networkDataList = networkDataViewModel.networkData.value
                categoryList = NetworkDataUtil.getCategoryList(networkDataList)
            }
            else -> {
                callLogCountObserver()
                val callLogs = callLogViewModel.calllog.value
                categoryList = CalllogUtil.getCategoryList(callLogs)
            }
        }

        return categoryList
    }

    fun callLogObserver(list: List<CallLog>) {
        // Every call-log observer fires whatever the category, so this guard lets only the
        // selected category write to the shared list and detail views.
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 0) return
        val logView = requireActivity().findViewById<ListView>(R.id.phonelog_listview)
        logView.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1, CalllogUtil.getCategoryList(list)
        )
    }
    fun callLogCountObserver() {
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 0) return
        val detailView = requireActivity().findViewById<TextView>(R.id.phonelog_detail)
        // The detail text is cleared before the null checks, so another category's figures never
        // stay on screen while these counts are still loading.
        detailView.text = ""

        // Both counts must be loaded before anything is shown; if either is null the detail stays
        // empty.
        if(callLogViewModel.outgoing.value == null) return
        if(callLogViewModel.incoming.value == null) return

        val format = requireContext().getString(R.string.phonelog_fragment_home_calllog)
        var callTime = String.format(
            format,
            CalllogUtil.callLogFormat(callLogViewModel.outgoing.value!!),
            CalllogUtil.callLogFormat(callLogViewModel.incoming.value!!),
            CalllogUtil.callLogFormat(callLogViewModel.outgoing.value!! + callLogViewModel.incoming.value!!))

        detailView.text = callTime
    }

    fun smsLogObserver(list: List<SMSLog>) {
        // Only position 1 (SMS) may update the list.
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 1) return
        val smslogView = requireActivity().findViewById<ListView>(R.id.phonelog_listview)
        smslogView.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1, SMSlogUtil.getCategoryList(list)
        )
    }
    fun smsLogCountObserver() {
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 1) return
        val detailView = requireActivity().findViewById<TextView>(R.id.phonelog_detail)
        detailView.text = ""

        if(smsLogViewModel.outgoing.value == null) return
        if(smsLogViewModel.incoming.value == null) return
        // The SMS counts go into the format unchanged, unlike the call counts, which pass through
        // callLogFormat.
        val format = requireContext().getString(R.string.phonelog_fragment_home_smslog)
        val smsCount = String.format(
            format,
            smsLogViewModel.outgoing.value!!,
            smsLogViewModel.incoming.value!!,
            smsLogViewModel.outgoing.value!! + smsLogViewModel.incoming.value!!
        )

        detailView.text = smsCount
    }

    fun networkDataObserver(list: List<NetworkData>) {
        // Only position 2 (data usage) may update the list.
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 2) return
        val logView = requireActivity().findViewById<ListView>(R.id.phonelog_listview)

        logView.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1, NetworkDataUtil.getCategoryList(list)
        )
    }
    fun networkDataCountObserver() {
        if(requireActivity().findViewById<Spinner>(R.id.phonelog_category).selectedItemPosition != 2) return
        val detailView = requireActivity().findViewById<TextView>(R.id.phonelog_detail)
        detailView.text = ""

        // With no usage value loaded yet, the detail stays empty.
        if(networkDataViewModel.data_usage.value == null) return
        val format = requireContext().getString(R.string.phonelog_fragment_home_networkdata)
        val dataUsage = String.format(
            format,
            NetworkDataUtil.dataUsageFormat(networkDataViewModel.data_usage.value!!)
        )

        detailView.text = dataUsage
    }

    companion object {
        val COUNTER_THRESH = 20
    }
}
