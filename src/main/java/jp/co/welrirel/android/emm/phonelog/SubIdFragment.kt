/*
 * Lets the user choose which active SIM subscription the phone log is tied to, then stores that
 * subscription id with its ICCID and IMSI through PhoneLogItem. When the view is created, the
 * stored subscription id decides the screen: if a SIM was already chosen, only a status text is
 * shown; otherwise radio buttons are filled from SubscriptionManager's active list and the ICCID
 * and IMSI fields are prefilled. viewStateChange must run before viewSimInfo, because it disables
 * every radio button and viewSimInfo re-enables only those that match a slot. The iccidEdit and
 * imsiEdit flags are shared between viewSimInfo and the checkbox listeners.
 */
package jp.co.welrirel.android.emm.phonelog

import android.content.Context
import android.os.Bundle
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import java.util.Comparator

import jp.co.welrirel.android.emm.phonelog.util.CalllogUtil
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogUtil
import jp.co.welrirel.android.emm.phonelog.viewmode.CallLogViewModel
import jp.co.welrirel.android.shoemconfig.R

//region Class
/**
 * Sim数を有効にするための画面
 */
class SubIdFragment : Fragment() {
    //region Field
    val TAG = javaClass.simpleName

    /**
     * RADIOBUTTON_LIST is indexed by simSlotIndex, so only slots 0 and 1 can get a button.
     */
    companion object {
        /** Subid画面に表示
         * ラジオボタンLIST
         * */
        val RADIOBUTTON_LIST = listOf(R.id.phonelog_sim1,R.id.phonelog_sim2)

        /** SIMの有効化状態に応じて表示/非表示となるViewのLIST */
        val ENABLED_SUBID_VISIBLE_LIST = listOf(
            R.id.phonelog_subid_no_sim_insert
        )
        /**
         * These views are the selection form: they are shown while no SIM is chosen and hidden
         * once one is.
         */
        val ENABLED_SUBID_GONE_LIST = listOf(
            R.id.phonelog_subid_title,
            R.id.phonelog_sim1,
            R.id.phonelog_sim2,
            R.id.phonelog_subid_iccid_title,
            R.id.phonelog_subid_iccid_checkbox,
            R.id.phonelog_subid_iccid,
            R.id.phonelog_subid_imsi_title,
            R.id.phonelog_subid_imsi_checkbox,
            R.id.phonelog_subid_imsi
        )
    }

    val calllogViewModel =
        ViewModelProvider.NewInstanceFactory().create(CallLogViewModel::class.java)

    /** 既にSubIdが取得されている
     * ので読み取り専用にする */
    var iccidEdit = false
    /**
     * Set to true when viewSimInfo fills the IMSI field from the SIM; the first tick of the IMSI
     * checkbox afterwards clears that value and resets this flag to false.
     */
    var imsiEdit = false
    //endregion


    //region Method
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.phonelog_fragment_subid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The application context is passed on, so the started service holds no reference to this
        // fragment's activity.
        val context = view.context.applicationContext
        // ログ管理サービス開始
        PhoneLogUtil.startPhoneLogService(context)
        // FABの表示/非表示
        val fab = requireActivity().findViewById<View>(R.id.phonelog_fab)
        fab.visibility = View.GONE

        // 選択されたSIMの有効化状態を確認
        val logItem = PhoneLogItem(requireContext())
        // A stored subscription id that differs from the default preference integer means a SIM
        // was already chosen on an earlier visit.
        val isSelectedSIM = (logItem.phonelog_upload_subcription_id != requireContext().resources.getInteger(R.integer.phonelog_default_preference_int))

        // View状態変更
        viewStateChange(isSelectedSIM)
        // SIM情報更新
        viewSimInfo(isSelectedSIM)

        //ラジオボタン動作
        val simRadioButton = requireActivity().findViewById<RadioGroup>(R.id.phonelog_sim_radio_group)
        // The listeners are attached only after viewSimInfo, so the radio checks and checkbox
        // changes made while filling the screen do not trigger them.
        simRadioButton.setOnCheckedChangeListener(onSelectedRadioButton)

        //戻るボタン
        val onBackButton = requireActivity().findViewById<Button>(R.id.phonelog_subid_back)
        onBackButton.setOnClickListener (onBack)

        //ICCID格納
        val onIccidButton = requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_iccid_checkbox)
        onIccidButton.setOnCheckedChangeListener (onCheckedICCID)

        //IMSI格納
        val onImsiButton = requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_imsi_checkbox)
        onImsiButton.setOnCheckedChangeListener (onCheckedIMSI)

    }

    /**
     * The title is set again on each resume, and only when the host activity is PhoneLogActivity.
     */
    override fun onResume() {
        super.onResume()

        // Activityのラベルを変更
        val activity = activity as? PhoneLogActivity
        if (activity != null) {
            val title = requireContext().resources.getString(R.string.phonelog_fragment_subid_label)
            activity.changeTitle(title)
        }
    }

    /**
     * 画面の表示状態変更
     *
     * @param isSelectedSIM 選択されたSIMの有効無効状態
     */
    fun viewStateChange(isSelectedSIM: Boolean) {
        // 画面の再構築
        val activity = requireActivity()

        // SIMが有効化されていれば表示、されていなければ非表示にする
        ENABLED_SUBID_VISIBLE_LIST.forEach{ viewId ->
           val subIdView = activity.findViewById<View>(viewId)
            subIdView.visibility = if (isSelectedSIM) View.VISIBLE else View.GONE
        }

        // SIMが有効化されていれば非表示、されていなければ表示にする
        ENABLED_SUBID_GONE_LIST.forEach{ viewId ->
            activity.findViewById<View>(viewId).visibility = if (isSelectedSIM) View.GONE else View.VISIBLE
        }
        // Every radio button is disabled here, whatever the state; viewSimInfo re-enables only the
        // ones that match an active slot and hides the rest.
        RADIOBUTTON_LIST.forEach{ viewId ->
            activity.findViewById<RadioButton>(viewId).isEnabled = false
        }
            // 有効化ボタンは無効にする
            activity.findViewById<View>(R.id.phonelog_subid_set).isEnabled = false
    }



    /**
     * SIM情報に応じて表示内容を変更する
     *
     * @param isSelectedSIM 選択されたSIMの有効無効状態
     */
    fun viewSimInfo(isSelectedSIM: Boolean) {
        val activity = requireActivity()
        val context = requireContext()
        val dataItem = PhoneLogItem(requireContext())

        // サブスクリプションサービス取得
        val subscriptionManager =  context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

        // When a SIM is already chosen, nothing is editable and the screen only reports the saved
        // values.
        if (isSelectedSIM) {
            // 既にSIMが有効化されていたら表示を変更する
            var numberStr = ""
            try {
                // getActiveSubscriptionInfo returns null for an id that is not active, so reading
                // number throws; the catch leaves numberStr empty and the text still shows the
                // saved values.
                numberStr = subscriptionManager.getActiveSubscriptionInfo(dataItem.phonelog_upload_subcription_id).number
            } catch (e: Exception) {
                Log.e(TAG, "not Active Subscription Id: ${e.message}")
            }
            // phonelog_upload_flag is set true by onSetSubscriptionId only when a non-empty ICCID
            // was saved.
            val isSelectedSIMText = if(dataItem.phonelog_upload_flag) "ACTIVATION completed" else "DETECTING ICCID"
            activity.findViewById<TextView>(R.id.phonelog_subid_no_sim_insert).text = isSelectedSIMText  +
                    "\n\nSIM ID: " + dataItem.phonelog_upload_subcription_id +
                    "\nICCID: " + dataItem.phonelog_upload_iccid +
                    "\nNUMBER: " + numberStr + // 電話番号
                    "\nIMSI: " + dataItem.phonelog_upload_imsi
        } else {
            // 登録されているサブスクリプションID情報（SIM情報）を取得する
            val subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList

            // On a null list no button is enabled, so every button is hidden later and the no-SIM
            // text is shown.
            subscriptionInfoList?.let { infoList ->
                if (infoList.size > 1) {
                    // スロットIDの降順にソートする
                    infoList.sortWith(object: Comparator<SubscriptionInfo> {
                        override fun compare(o1: SubscriptionInfo, o2: SubscriptionInfo): Int {
                            // Arguments are swapped to sort in descending order, so slots [0, 1]
                            // become [1, 0]. Slot 0 is then handled last, which makes it the last
                            // button checked and the source of the final ICCID and IMSI field
                            // values.
                            return compareValues(o2.simSlotIndex, o1.simSlotIndex)
                        }
                    })
                }
                // A subscription whose slot index is 2 or higher has no button and is skipped.
                infoList.forEach { info ->
                    if (RADIOBUTTON_LIST.size > info.simSlotIndex) {
                        // 画面に表示するSIM名を設定
                        activity.findViewById<RadioButton>(RADIOBUTTON_LIST[info.simSlotIndex]).apply {
                            isEnabled = true
                            isChecked=true
                            // The tag carries the subscription id; onSelectedRadioButton and
                            // onSetSubscriptionId read it back as an Int.
                            tag=info.subscriptionId
                            text = "SLOT[${info.simSlotIndex}] : ${info.number}"
                        }

                        // 有効化ボタンを有効にする
                        activity.findViewById<View>(R.id.phonelog_subid_set).isEnabled = true
                        //ICCID格納
                        val sequenceIccid = PhoneLogUtil.getIccIdWithSubId(context, info.subscriptionId ,true).replace("""[^0-9]""".toRegex(), "")
                        // Non-digits are stripped first. A found ICCID locks the field and unticks
                        // the checkbox, and iccidEdit is set, so that ticking the checkbox clears
                        // the value for manual entry.
                        if (sequenceIccid != "") {
                            requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_iccid).apply{
                                isEnabled = false
                                setText(sequenceIccid)
                            }
                            requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_iccid_checkbox).isChecked = false
                            iccidEdit = true
                        }


                        //IMSI格納
                        val sequenceImsi = PhoneLogUtil.getIMSIWithSubId(context, info.subscriptionId)
                        // Same handling as for the ICCID, but the IMSI text is used without
                        // stripping non-digits.
                        if (sequenceImsi != "") {
                            requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_imsi).apply{
                                isEnabled = false
                                setText(sequenceImsi)
                            }
                            requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_imsi_checkbox).isChecked = false
                            imsiEdit = true
                        }

                    }
                }
            }
            // Buttons still disabled had no matching active slot, so they are removed from the
            // layout.
            RADIOBUTTON_LIST.forEach{ viewId ->
                val radiobutton = activity.findViewById<RadioButton>(viewId);
                if(!radiobutton.isEnabled){
                    radiobutton.visibility = View.GONE
                }
            }
            //いずれかのラジオボタンが選択されているか
            val selected = RADIOBUTTON_LIST.map { viewId ->
                activity.findViewById<RadioButton>(viewId)
            }.any { button -> button.isChecked }
            // With no checked button, the no-SIM text is shown and the form is hidden. Otherwise
            // onSetSubscriptionId saves the checked slot at once, so the screen stores a selection
            // and leaves without any user action.
            if(!selected) {
                //SIMスロットが見つからなかった時
                activity.findViewById<TextView>(R.id.phonelog_subid_no_sim_insert).visibility = View.VISIBLE

                ENABLED_SUBID_GONE_LIST.forEach{ viewId ->
                    val goneView = activity.findViewById<View>(viewId);
                    goneView.visibility = View.GONE
                }
            } else {
               // SIMスロットが見つかった時
                onSetSubscriptionId()
            }
        }

    }

    /**
     * On a slot change, the ICCID and IMSI fields are refilled from that subscription, except
     * where the user has ticked a checkbox to type their own value. The ICCID is not stripped
     * here; onSetSubscriptionId strips it when saving.
     */
    val onSelectedRadioButton = object : RadioGroup.OnCheckedChangeListener{
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // -1 is the id RadioGroup reports when its selection is cleared, so nothing is
            // refilled in that case.
            if(checkedId != -1) {
                val button = group!!.findViewById<RadioButton>(checkedId)
                // The tag is the subscription id stored by viewSimInfo.
                val simID = button.tag as Int
                val context = button.getContext()
                //ICCID書き込み
                val sequenceIccid = PhoneLogUtil.getIccIdWithSubId(context, simID ,true)
                val canceledIccidCheckBox = requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_iccid_checkbox)
                //チェックが外れた時
                if(sequenceIccid != "" && !canceledIccidCheckBox.isChecked) {
                    requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_iccid).setText(sequenceIccid)
                }


                //IMSI書き込み
                val sequenceImsi = PhoneLogUtil.getIMSIWithSubId(context, simID)
                val canceledIMSICheckBox = requireActivity().findViewById<CheckBox>(R.id.phonelog_subid_imsi_checkbox)
                if(sequenceImsi != "" && !canceledIMSICheckBox.isChecked) {
                    requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_imsi).setText(sequenceImsi)
                }


            }
        }
    }
    //戻るボタン
    val onBack: View.OnClickListener = View.OnClickListener{
        //１つ前の画面に戻る
        val fragmentManager = requireActivity().supportFragmentManager

        // 前に遷移していたら、前に戻る
        if (fragmentManager.backStackEntryCount > 0){
            // Pops the previous fragment if there is one; with an empty back stack, the whole
            // activity is finished.
            fragmentManager.popBackStack()
        } else {
            // この画面をクローズする。
            requireActivity().finish()

        }
    }
    /**
     * Ticking the checkbox makes the ICCID field editable and unticking locks it again. Only the
     * first tick after a SIM-read value clears the field; later ticks keep whatever was typed.
     */
    val onCheckedICCID: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener{ buttonView, isChecked ->
        val overwrite = requireActivity().findViewById<TextView>(R.id.phonelog_subid_iccid)
        overwrite.isEnabled = isChecked

        //disable Sim取得済のICCID
        if(isChecked && iccidEdit) {
            overwrite.setText("")
            iccidEdit = false
        }
    }
    /**
     * Same rule as the ICCID listener, driven by imsiEdit.
     */
    val onCheckedIMSI: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener{ buttonView, isChecked ->
            val overwrite = requireActivity().findViewById<TextView>(R.id.phonelog_subid_imsi)
            overwrite.isEnabled = isChecked

        //disable Sim取得済のImsi
        if(isChecked && imsiEdit) {
            overwrite.setText("")
            imsiEdit = false
        }
    }

    /**
     * SubscriptionIdをセット
     */
    fun onSetSubscriptionId() {
        // ラジオ番号取得
        val radioGroup = requireActivity().findViewById<RadioGroup>(R.id.phonelog_sim_radio_group)
        // A checked button is required here; viewSimInfo calls this only after finding one
        // checked.
        val radioButtonId = radioGroup.checkedRadioButtonId
        val simID = radioGroup.findViewById<RadioButton>(radioButtonId).tag as Int
        val context = requireContext()
        val reg = """[^0-9]""".toRegex()
        // Non-digits are removed from both fields before saving, e.g. "12-34 5" is stored as
        // "12345"; an empty result is saved as an empty string.
        var sequenceIccid = requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_iccid).text.toString().replace(reg, "")
        val sequenceImsi = requireActivity().findViewById<android.widget.EditText>(R.id.phonelog_subid_imsi).text.toString().replace(reg, "")

        val logItem = PhoneLogItem(context)
        // 設定情報書き込み
        logItem.phonelog_upload_subcription_id = simID
        logItem.phonelog_upload_iccid = sequenceIccid
        logItem.phonelog_upload_imsi = sequenceImsi
        // An empty ICCID saves the flag as false, which viewSimInfo later shows as "DETECTING
        // ICCID".
        logItem.phonelog_upload_flag= sequenceIccid != ""

        // 初期化時刻が未設定なら現在時刻を設定
        if (logItem.phonelog_initialize_time == resources.getInteger(R.integer.phonelog_default_preference_int).toLong()) {
            // The first-selection time is written only while it still equals the default integer
            // widened to Long, so choosing a SIM again keeps the earlier time.
            logItem.phonelog_initialize_time = System.currentTimeMillis()
        }

        // The receiver is registered with the application context, so it is not tied to this
        // fragment's activity.
        val applicationContext = context.applicationContext
        // カレントレシーバの登録
        CalllogUtil.registerTelephonyState(applicationContext)

        // 前画面へ戻る
        val fragmentManager = requireActivity().supportFragmentManager
        // Returns to the previous fragment when one is on the back stack; otherwise it navigates
        // to the home screen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack()
        } else {
            // ホーム画面へ遷移
            findNavController().navigate(R.id.phonelog_action_SubIdFragment_to_HomeFragment)
        }


    }

    //endregion
}
//endregion
