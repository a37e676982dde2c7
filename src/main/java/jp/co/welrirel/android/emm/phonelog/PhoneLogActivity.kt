package jp.co.welrirel.android.emm.phonelog

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem
import jp.co.welrirel.android.shoemconfig.R

/**
 * Hosts SubIdFragment (choose the SIM) and HomeFragment (the logs). With a SIM already chosen it
 * opens on HomeFragment; the button phonelog_fab goes back to the SIM choice.
 */
class PhoneLogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phonelog_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))

        val navController = (supportFragmentManager.findFragmentById(R.id.phonelog_nav_host) as NavHostFragment).navController
        if (savedInstanceState == null && PhoneLogItem(this).phonelog_upload_subcription_id !=
            resources.getInteger(R.integer.phonelog_default_preference_int)) {
            navController.navigate(R.id.phonelog_action_SubIdFragment_to_HomeFragment)
        }
        findViewById<View>(R.id.phonelog_fab).setOnClickListener {
            navController.navigate(R.id.phonelog_SubIdFragment)
        }
    }

    fun changeTitle(title: String) {
        supportActionBar?.title = title
    }
}
