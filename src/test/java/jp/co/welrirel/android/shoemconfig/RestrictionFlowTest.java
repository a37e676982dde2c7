/*
 * Robolectric tests of how a managed configuration flows through the app.
 * RestrictionChangeReceiver turns the stored configuration into a transfer broadcast for
 * RestrictionServiceReceiver in the companion package, and it also starts services, enables
 * components and enqueues work. RestrictionServiceReceiver applies the received values and answers
 * with a result broadcast. RestrictionService removes the device admin, locks and unlocks FeliCa
 * through a bound app, and releases its registrations on destroy. RestrictionResultReceiver turns
 * results into keyed app states and stores the SSAID.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.enterprise.feedback.KeyedAppStatesReporter;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import jp.co.welrirel.android.shoemconfig.admin.AdminReceiver;
import jp.co.welrirel.android.shoemconfig.service.RestrictionService;
import jp.co.welrirel.android.shoemconfig.service.RestrictionServiceReceiver;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;

@RunWith(RobolectricTestRunner.class)
public class RestrictionFlowTest extends HostTestBase {

    @Test
    public void changeReceiverHandsEachPartOn() throws Exception {
        // Nested bundles go through the putBundle branch of restrictions(). They should lead to
        // the certificate and file download work checked at the end.
        Bundle gcs = restrictions("project_id", "p", "service_account_key", "", "bucket_name", "b");
        Bundle certificates = restrictions("deleteUserCaCerts", false);
        setRestrictions(restrictions(
                "sXGPKittingActivate", ConstantHolder.SXGP_APP_ACTIVATE_CODE,
                "PhoneLogActivate", ConstantHolder.PHONELOG_ACTIVATE_CODE, "PhoneLogUrl", "http://127.0.0.1:1",
                "under_linc_biz_emm", true,
                "restriction_key_SoftwareUpdateDisabled", true,
                "FelicaLockActivate", ConstantHolder.KEY_FELICA_CODE, "FelicaLockValue", true,
                "MobileDataLockActivate", ConstantHolder.KEY_MOBILE_DATA_LOCK_CODE, "MobileDataLockValue", "090-1234-5678",
                "GoogleCloudStorage", gcs, "Certificates", certificates));
        // The stored activation flag is true, so the reset handles the configuration directly
        // instead of waiting for activation.
        new RestrictionSetting(app).setOriginalAppActivated(true);

        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));

        // The transfer targets RestrictionServiceReceiver in the companion package. Its boolean
        // SoftwareUpdateDisabled setting arrives as the int 1, while FeliCa and EMM values stay
        // boolean and the lock number stays a string.
        Intent transfer = broadcast(ConstantHolder.ACTION_SET_RESTRICTION);
        assertEquals(new ComponentName(ConstantHolder.PACKAGENAME_SHOEMCONFIG2, RestrictionServiceReceiver.class.getName()), transfer.getComponent());
        assertEquals(1, transfer.getIntExtra("restriction_key_SoftwareUpdateDisabled", -1));
        assertTrue(transfer.getBooleanExtra("FelicaLockValue", false));
        assertEquals("090-1234-5678", transfer.getStringExtra("MobileDataLockValue"));
        assertTrue(transfer.getBooleanExtra("under_linc_biz_emm", false));

        List<String> started = new ArrayList<>();
        // Drains every started service and records its action, using "null" for intents without
        // one, so the set-all action can be found among them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(String.valueOf(i.getAction()));
        assertTrue(started.contains(ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, ConstantHolder.COMPONENT_NAME_SXGPACTIVITY)));
        // The phone-log springboard activity is expected to start on a timer thread, so the helper
        // polls for it for up to 5 s.
        assertNotNull(awaitStartedActivity("jp.co.welrirel.android.emm.phonelog.PhoneLogSpringboadActivity"));
        WorkManager workManager = WorkManager.getInstance(app);
        // A non-empty list only shows that the unique work was enqueued. Its state is not checked.
        assertFalse(workManager.getWorkInfosForUniqueWork("DownloadCertificatesWorkerRequest").get().isEmpty());
        assertFalse(workManager.getWorkInfosForUniqueWork("DownloadFileWorkerRequest").get().isEmpty());
    }

    @Test
    public void serviceReceiverAppliesTheRestrictionsAndReportsThem() {
        // The platform signature plus an installed package lets the receiver disable that
        // package's application-enabled setting when SoftwareUpdateDisabled is 1.
        grantPlatformSignature();
        installPackage("com.nttdocomo.android.osv");
        Intent set = new Intent(ConstantHolder.ACTION_SET_RESTRICTION)
                .putExtra("under_linc_biz_emm", true)
                .putExtra("restriction_key_SoftwareUpdateDisabled", 1)
                .putExtra("FelicaLockValue", true)
                .putExtra("DataStallDisable", true);
        // This intent mirrors the transfer format, with SoftwareUpdateDisabled as an int and the
        // other values as booleans.
        new RestrictionServiceReceiver().onReceive(app, set);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.nttdocomo.android.osv"));
        // The result goes back to RestrictionResultReceiver and echoes the applied
        // SoftwareUpdateDisabled value.
        Intent result = broadcast(ConstantHolder.RESULT_SET_RESTRICTION);
        assertEquals(RestrictionResultReceiver.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("restriction_key_SoftwareUpdateDisabled", -1));
        // FelicaLockValue true makes the receiver start a service with the FeliCa lock action.
        assertEquals(ConstantHolder.ACTION_FELICA_RESTRICTION_LOCK, shadowOf(app).getNextStartedService().getAction());
        // The settings provider exposes the applied value in its sw_update_disable column, and the
        // first row holds 1.
        try (Cursor cursor = app.getContentResolver().query(SettingsProvider.CONTENT_URI, new String[]{"sw_update_disable"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void restrictionServiceRemovesTheAdminLocksFeliCaAndReleasesWhatItHoldsOnDestroy() {
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The admin is active before the service starts, so the assertion after the start command
        // shows the service removed it.
        shadowOf(dpm).setActiveAdmin(admin);
        HostDevice.FeliCaLockApp feliCaApp = new HostDevice.FeliCaLockApp();
        HostDevice.bindFeliCaLockApp(app, feliCaApp);

        ServiceController<RestrictionService> service = Robolectric.buildService(RestrictionService.class,
                new Intent(ConstantHolder.ACTION_START_SERVICE)).create().startCommand(0, 1);
        assertFalse(dpm.isAdminActive(admin));

        service.withIntent(new Intent(ConstantHolder.ACTION_FELICA_RESTRICTION_LOCK)).startCommand(0, 2);
        // The lock result arrives through the main looper, so it must run before lock and the
        // result broadcast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, feliCaApp.lock);
        Intent report = broadcast(ConstantHolder.RESULT_FELICA_RESTRICTION);
        assertTrue(report.getBooleanExtra("FelicaLockValue", false));

        service.withIntent(new Intent(ConstantHolder.ACTION_FELICA_RESTRICTION_UNLOCK)).startCommand(0, 3);
        // Unlocking resets lock to 0 and clears the stored FeliCa report flag without needing a
        // looper idle.
        assertEquals(0, feliCaApp.lock);
        assertFalse(new RestrictionSetting(app).getFelicaReport());

        // Three start commands leave one observer, and destroying the service releases it all.
        Uri updates = Settings.Global.getUriFor("ota_disable_automatic_update");
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(updates).size());
        service.destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(updates).isEmpty());
        // Destroying the service also removes every network callback it registered.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        // Exactly one RestrictionServiceReceiver registration is left after destroy.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof RestrictionServiceReceiver).count());
        // One unbound connection shows that the binding made for the FeliCa app was released on
        // destroy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void resultReceiverReportsKeyedAppStatesAndStoresTheSsaid() {
        // Setting ANDROID_ID gives the receiver a known SSAID to report and store.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ssaid-1");
        new RestrictionResultReceiver().onReceive(app, new Intent(ConstantHolder.RESULT_SET_RESTRICTION)
                .putExtra("restriction_key_SoftwareUpdateDisabled", 1));

        Intent states = broadcast(KeyedAppStatesReporter.ACTION_KEYED_APP_STATES);
        String all = String.valueOf(states.getStringArrayListExtra("states"));
        // The reported key is the string resource for SoftwareUpdateDisabled, and the SSAID
        // travels in the data field.
        assertTrue(all, all.contains("key=" + app.getString(R.string.restriction_key_SoftwareUpdateDisabled)));
        assertTrue(all, all.contains("data=ssaid-1"));
        // The provider's single queried column must hold the same SSAID as the keyed state.
        try (Cursor cursor = app.getContentResolver().query(OemConfigProvider.CONTENT_URI, new String[]{"aquosconfig_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ssaid-1", cursor.getString(0));
        }
    }
}
