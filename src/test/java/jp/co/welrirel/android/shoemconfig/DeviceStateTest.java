/*
 * Robolectric tests that drive device-state inputs and check their effects. Battery broadcasts,
 * icon requests and SIM state changes go through StateService, StateReceiver, SimStateReceiver and
 * RestrictionResultReceiver. Each test then reads what the shadows recorded: broadcasts, stopped
 * services, receiver registrations and component enabled settings. Battery and SIM changes should
 * produce report-request broadcasts aimed at RestrictionResultReceiver, and icon requests should
 * enable or disable activity components.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import androidx.enterprise.feedback.KeyedAppStatesReporter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import jp.co.welrirel.android.emm.phonelog.service.PhoneLogForegroundService;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.service.SimStateReceiver;
import jp.co.welrirel.android.shoemconfig.service.StateReceiver;
import jp.co.welrirel.android.shoemconfig.service.StateService;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest extends HostTestBase {

    /**
     * Scale is always 100, so the level reads directly as a percentage: battery(57, CHARGING)
     * describes 57 of 100 while charging.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryIsReportedAfterAStatusChangeHoldsAMinuteAndAtOnceOnAGradeChange() {
        // The service is created and given a start command before the sticky broadcast goes out,
        // so its own receiver is registered to get it.
        ServiceController<StateService> service = Robolectric.buildService(StateService.class, new Intent()).create().startCommand(0, 1);
        Intent charging = battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(charging);
        // Running only the pending main-looper messages delivers the broadcast but none of the
        // delayed ones, so no report exists yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a status change waits", broadcast(ConstantHolder.REQUEST_BATTERY_REPORT));
        // Advancing the main-looper clock by 61 s passes the one-minute hold, which lets the
        // delayed battery report go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent report = broadcast(ConstantHolder.REQUEST_BATTERY_REPORT);
        assertEquals(RestrictionResultReceiver.class.getName(), report.getComponent().getClassName());

        // Clearing the recorded broadcasts makes the next lookup see only what the direct receiver
        // call sends.
        shadowOf(app).clearBroadcastIntents();
        // A drop from 57 to 35 is expected to change the grade, so the receiver sends the report
        // immediately, with no looper time passing.
        new StateReceiver().onReceive(app, battery(35, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(broadcast(ConstantHolder.REQUEST_BATTERY_REPORT) != null);
        shadowOf(app).clearBroadcastIntents();
        // A rise from 35 to 38 stays in the same grade, so no report is sent even though the level
        // changed.
        new StateReceiver().onReceive(app, battery(38, BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull("same grade", broadcast(ConstantHolder.REQUEST_BATTERY_REPORT));

        // Only the manifest's receiver stays once the service is gone.
        service.destroy();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof StateReceiver).count());
    }

    @Test
    public void iconsAreShownAndRemovedOnRequest() {
        PackageManager pm = app.getPackageManager();
        ComponentName phoneLog = new ComponentName(app, ConstantHolder.COMPONENT_NAME_PHONELOGACTIVITY);
        // Both display flags are true, so both the phone-log and SXGP activity components should
        // end up enabled.
        new StateReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_DISPLAY_ICON)
                .putExtra(ConstantHolder.ICON_DISPLAY_SXGP, true).putExtra(ConstantHolder.ICON_DISPLAY_PHONELOG, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(phoneLog));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, ConstantHolder.COMPONENT_NAME_SXGPACTIVITY)));

        // Only the phone-log remove flag is set. The phone-log component is disabled and
        // PhoneLogForegroundService is stopped. The SXGP component is left unchecked.
        new StateReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_REMOVE_ICON).putExtra(ConstantHolder.ICON_REMOVE_PHONELOG, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(phoneLog));
        assertEquals(PhoneLogForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Joins the "states" extras of every keyed-app-states broadcast recorded so far.
     * Contains-checks therefore see states from all earlier receiver calls, and the result is an
     * empty string when there were none.
     */
    private String reportedStates() {
        StringBuilder all = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (KeyedAppStatesReporter.ACTION_KEYED_APP_STATES.equals(intent.getAction())) all.append(intent.getStringArrayListExtra("states"));
        }
        return all.toString();
    }

    @Test
    public void simChangeRequestsASimReportThatFlagsASimOnlyAgainstAnAllowedList() {
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        // A single active subscription with id 11 in slot 0. The phone number below is attached to
        // the same id 11, so the SIM report can find it.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).setCountryIso("jp").buildSubscriptionInfo());
        shadowOf(subscriptions).setPhoneNumber(11, "09011112222");
        setRestrictions(restrictions("ReportNonAllowedSim", true));
        // A "LOADED" SIM state should make the receiver request a SIM report, with ForceUpdate set
        // to true.
        new SimStateReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        Intent report = broadcast(ConstantHolder.REQUEST_SIMINFO_REPORT);
        assertTrue(report.getBooleanExtra("ForceUpdate", false));
        // The request is fed straight back into RestrictionResultReceiver to produce the keyed
        // states. No allowed list is stored at this point, so the SIM must not be flagged.
        new RestrictionResultReceiver().onReceive(app, report);
        assertTrue(reportedStates(), reportedStates().contains("Phonenumber1"));
        assertFalse("no allowed list", reportedStates().contains("simNotAllowed"));
        // Storing a lock number that differs from the SIM's number gives the second pass a list
        // that the SIM is not on.
        new RestrictionSetting(app).setMobileDataLockValue("080-0000-0000");
        new RestrictionResultReceiver().onReceive(app, report);
        // The joined states include both passes, so this check passes on the second pass's
        // simNotAllowed entry.
        assertTrue(reportedStates(), reportedStates().contains("simNotAllowed"));
        shadowOf(app).clearBroadcastIntents();
        // A "NOT_READY" state must not request a SIM report, and recorded broadcasts were cleared
        // first so old ones can't satisfy the check.
        new SimStateReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "NOT_READY"));
        assertNull(broadcast(ConstantHolder.REQUEST_SIMINFO_REPORT));
    }
}
