/*
 * Robolectric tests of the setup and approval flow across MainActivity, UserApprovalActivity,
 * UserApprovalService, AppWaitingService, AppWaitingActivity and BootReceiver. MainActivity asks
 * for each missing permission in turn through dialogs and settings results, then starts approval,
 * and finally disables its own component. The services use timer threads to show their screens,
 * and the conditions are read from RestrictionSetting flags and installed packages. Those flags
 * decide what the screens and BootReceiver do: which service starts at boot, and which feedback
 * and activations follow approval.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import jp.co.welrirel.android.shoemconfig.service.AppWaitingService;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.service.UserApprovalService;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest extends HostTestBase {

    /**
     * DisplayApprovalScreen value that leads to approval kind 1 in the first test.
     */
    private static final String PERSONAL = "468F93C7-3C87-4C43-A8DB-692A6AFA1BEE";

    @Test
    public void setupAsksEachPermissionThenApprovalThenHidesItsIcon() {
        HostDevice.installAll(app);
        // The FileAccessActivate value adds the all-files access step that follows overlay.
        setRestrictions(restrictions("DisplayApprovalScreen", PERSONAL, "FileAccessActivate", "DD41BB11-CA03-4EB1-8459-CD57D011CA0A"));
        // Notifications are granted up front, so the chain starts at the overlay dialog instead of
        // a runtime request.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Intent launch = new Intent(app, MainActivity.class).putExtra(app.getString(R.string.EXTRA_LAUNCHED_AS_SETUP_ACTION), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Overlay first: OK opens its settings screen; once granted the chain goes on.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the dialog's click handler start the settings screen for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered only after overlay is allowed, so MainActivity re-checks and
        // moves on to the next dialog rather than asking again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // Then all-files access, which the configuration asks for.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Marking all-files access allowed before the result arrives completes the last permission
        // step.
        HostDevice.setAllFilesAccess(app, android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // With every permission in place, MainActivity opens the approval screen for a result with
        // kind 1.
        Intent approval = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(1, approval.getIntExtra("approval_display_kind", -1));
        shadowOf(activity).receiveResult(approval, Activity.RESULT_OK, null);

        // After approval MainActivity returns RESULT_OK, finishes, and disables its own component
        // so its launcher entry disappears.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MainActivity.class)));
    }

    /**
     * Builds the approval screen for the given display kind, which the screen reads from the
     * approval_display_kind extra.
     */
    private UserApprovalActivity approvalScreen(int kind) {
        Intent intent = new Intent(app, UserApprovalActivity.class).putExtra("approval_display_kind", kind);
        return Robolectric.buildActivity(UserApprovalActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingStoresTheFlagsReportsAndStartsTheWaitingService() {
        setRestrictions(restrictions());
        // Activation is stored as false, so agreeing starts AppWaitingService afterwards.
        new RestrictionSetting(app).setOriginalAppActivated(false);
        // Agreeing on kind 3 sets the personal, location and phone-log skip flags together.
        approvalScreen(3).findViewById(R.id.button_positive).performClick();

        RestrictionSetting setting = new RestrictionSetting(app);
        assertTrue(setting.getPersonalInfoApprovalSkip());
        assertTrue(setting.getLocationInfoApprovalSkip());
        assertTrue(setting.getPhonelogInfoApprovalSkip());
        // Feedback is a string extra and reports "true" for agreement.
        Intent report = broadcast(ConstantHolder.REQUEST_FEEDBACK_REPORT);
        assertEquals("true", report.getStringExtra("feedbackData"));
        assertEquals(RestrictionResultReceiver.class.getName(), report.getComponent().getClassName());
        assertEquals(AppWaitingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disagreeingReportsFalseAndKeepsTheFlags() {
        setRestrictions(restrictions());
        // Disagreeing opens a confirmation dialog, and only its positive button sends the "false"
        // feedback.
        approvalScreen(2).findViewById(R.id.button_negative).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("false", broadcast(ConstantHolder.REQUEST_FEEDBACK_REPORT).getStringExtra("feedbackData"));
        // A refusal leaves the location skip flag false.
        assertFalse(new RestrictionSetting(app).getLocationInfoApprovalSkip());
    }

    @Test
    public void approvalServiceShowsTheScreenUntilAgreedAndNotWhileInFront() throws Exception {
        setRestrictions(restrictions());
        Intent start = new Intent(app, UserApprovalService.class).putExtra("approval_display_kind", 1);
        // Two start commands are given so the later check can show that neither one's timer keeps
        // running after destroy.
        ServiceController<UserApprovalService> service = Robolectric.buildService(UserApprovalService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        try {
            assertNotNull(awaitStartedActivity(UserApprovalActivity.class.getName()));

            // While the app reports itself in front, ticks must not launch the screen. The 1.2 s
            // sleep lets a tick run before the queue is cleared and polled for 5 s.
            new RestrictionSetting(app).setIamTop(true);
            Thread.sleep(1200);
            shadowOf(app).clearNextStartedActivities();
            assertNull(awaitStartedActivity(UserApprovalActivity.class.getName()));

            new RestrictionSetting(app).setIamTop(false);
            // A set personal skip flag also stops further launches.
            new RestrictionSetting(app).setPersonalInfoApprovalSkip(true);
            Thread.sleep(1200);
            shadowOf(app).clearNextStartedActivities();
            assertNull(awaitStartedActivity(UserApprovalActivity.class.getName()));
            // The flag is reset so the assertions after destroy test only the timers.
            new RestrictionSetting(app).setPersonalInfoApprovalSkip(false);
        } finally {
            // Destroying in finally stops the timers even when an assertion above fails.
            service.destroy();
        }
        assertNoTimerLeft();
    }

    /** Neither start command's timer fires once the service is destroyed. */
    private void assertNoTimerLeft() throws InterruptedException {
        // The 100 ms sleep lets a tick already running finish before the queue is cleared. Any
        // launch in the next 1.2 s would then come from a timer that survived destroy.
        Thread.sleep(100);
        shadowOf(app).clearNextStartedActivities();
        Thread.sleep(1200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void waitingScreenOpensWhenProvisionedAndInstalledAndOkActivatesTheParts() throws Exception {
        setRestrictions(restrictions("sXGPKittingActivate", "AF663427-2930-4B39-BC01-24F931BFF453"));
        new RestrictionSetting(app).setOriginalAppActivated(false);
        Intent start = new Intent(app, AppWaitingService.class)
                .putExtra("LocationActivate", "3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F")
                .putExtra("sXGPKittingActivate", "AF663427-2930-4B39-BC01-24F931BFF453")
                .putExtra("PhoneLogActivate", "7D560DA2-F44B-49B5-A3E8-94BF08C013A6")
                .putExtra("PhoneLogUrl", "http://127.0.0.1:1");
        // Two start commands again, so that no leftover timer from either is allowed after
        // destroy.
        ServiceController<AppWaitingService> service = Robolectric.buildService(AppWaitingService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        Intent waiting;
        try {
            // The companion package alone is not enough, so no waiting screen may open while the
            // location app is missing.
            installPackage(ConstantHolder.PACKAGENAME_SHOEMCONFIG2);
            Thread.sleep(1200);
            shadowOf(app).clearNextStartedActivities();
            assertNull("the location app is still missing", awaitStartedActivity(AppWaitingActivity.class.getName()));
            installPackage(ConstantHolder.PACKAGE_NAME_LOCATIONAPP);
            // Once the location app is also installed on the provisioned device, a timer tick
            // opens the waiting screen.
            waiting = awaitStartedActivity(AppWaitingActivity.class.getName());
        } finally {
            service.destroy();
        }
        // Checked after finally so the service is destroyed even when no screen was found.
        assertNotNull(waiting);
        assertNoTimerLeft();

        // The captured intent carries the service's activation extras into the activity.
        AppWaitingActivity activity = Robolectric.buildActivity(AppWaitingActivity.class, waiting).setup().get();
        activity.findViewById(R.id.button_ok).performClick();

        // OK stores activation, launches the location app's activity, enables the SXGP and
        // phone-log components, and closes the screen.
        assertTrue(new RestrictionSetting(app).getOriginalAppActivated());
        assertNotNull(awaitStartedActivity(ConstantHolder.ACTIVITY_NAME_LOCATIONAPP));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, ConstantHolder.COMPONENT_NAME_SXGPACTIVITY)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, ConstantHolder.COMPONENT_NAME_PHONELOGACTIVITY)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootStartsTheServiceTheStoredStateCallsFor() {
        setRestrictions(restrictions("sXGPKittingActivate", "AF663427-2930-4B39-BC01-24F931BFF453"));
        new RestrictionSetting(app).setOriginalAppActivated(false);
        // With activation stored as false, boot starts AppWaitingService. It also records that
        // preferences were moved into device-protected storage.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppWaitingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new RestrictionSetting(app).getSharedPreferencesMoved(app.createDeviceProtectedStorageContext()));

        new RestrictionSetting(app).setOriginalAppActivated(true);
        // With activation stored as true, boot starts the service that applies all restrictions.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent nwSetting = shadowOf(app).getNextStartedService();
        assertEquals(ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL, nwSetting.getAction());

        setRestrictions(restrictions("DisplayApprovalScreen", "E26D3E92-710B-4683-80FA-864517819A94"));
        new RestrictionSetting(app).setPersonalInfoApprovalSkip(true);
        // With this DisplayApprovalScreen value, boot starts UserApprovalService even though the
        // personal skip flag is set.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(UserApprovalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
