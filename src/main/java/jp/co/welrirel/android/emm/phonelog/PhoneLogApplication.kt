package jp.co.welrirel.android.emm.phonelog

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting

/**
 * The app's Application. Initialises WorkManager as the library's own initialiser would (library
 * manifests are not merged into this app's).
 */
class PhoneLogApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
    }

    companion object {
        private var application: PhoneLogApplication? = null

        /** Whether the consent or waiting screen is in front: they record it through RestrictionSetting#setIamTop. */
        @JvmStatic
        fun isUserApprovalActivityOnTop(): Boolean =
            application?.let { RestrictionSetting(it).iamTop } ?: false
    }
}
