package jp.co.welrirel.android.emm.phonelog

import android.app.Activity
import android.os.Bundle
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogUtil

/**
 * Started by UtilFunctions#activatePhoneLog: stores the device's SSAID and the three upload
 * URLs, starts the part's service and closes without showing anything.
 */
class PhoneLogSpringboadActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = PhoneLogItem(this)
        intent.getStringExtra(EXTRA_SSAID)?.let { item.phonelog_id = it }
        intent.getStringExtra(EXTRA_CALLLOG_URL)?.let { item.phonelog_calllog_url = it }
        intent.getStringExtra(EXTRA_SMSLOG_URL)?.let { item.phonelog_smslog_url = it }
        intent.getStringExtra(EXTRA_DATAUSAGE_URL)?.let { item.phonelog_datausage_url = it }
        PhoneLogUtil.startPhoneLogService(applicationContext)
        finish()
    }

    companion object {
        const val EXTRA_SSAID = "jp.co.welrirel.android.emm.phonelog.intent.extra.ssaid"
        const val EXTRA_CALLLOG_URL = "jp.co.welrirel.android.emm.phonelog.intent.extra.calllog_url"
        const val EXTRA_SMSLOG_URL = "jp.co.welrirel.android.emm.phonelog.intent.extra.smslog_url"
        const val EXTRA_DATAUSAGE_URL = "jp.co.welrirel.android.emm.phonelog.intent.extra.data-usage_url"
    }
}
