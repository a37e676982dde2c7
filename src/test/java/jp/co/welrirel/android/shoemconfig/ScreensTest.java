/*
 * Robolectric tests of the app's standalone screens and the test-only receiver. The permission
 * notice opens PermissionActivity, whose list rows open each settings page; the activity closes
 * itself and clears the notice once nothing is missing. Another test checks that
 * FindDeviceActivity plays a looping alert until stop. RemoteViewActivity closes on stop, and
 * TestReceiver actions store a value or start services with their extras.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import jp.co.welrirel.android.shoemconfig.service.AppWaitingService;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.service.UserApprovalService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends HostTestBase {

    @Test
    public void permissionNoticeOpensTheListWhoseButtonsOpenSettingsAndClosesWhenNothingIsMissing() {
        // The usage activation code adds usage access to what is required, so the list below has
        // three rows.
        setRestrictions(restrictions("AppUsageActivate", ConstantHolder.APPUSAGE_ACTIVATE_CODE));
        // With permissions missing, this posts the permission notification that the next line
        // looks up by id.
        PermissionUtility.startPermissionActivity(app, false);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notificationManager).getNotification(ConstantHolder.NOTIF_ID_ALARM_PERMISSION_ENABLE));

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.permission_list);
        assertEquals(3, list.getAdapter().getCount()); // overlay, exact alarm, usage access
        android.view.View overlay = list.getAdapter().getView(0, null, list);
        // Row 0 is overlay, and its button opens the overlay settings page while the list stays
        // open.
        overlay.findViewById(R.id.permission_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // Clearing the configuration removes the usage requirement, and allowing overlay removes
        // the other missing item checked here, so a new PermissionActivity finishes at once.
        setRestrictions(restrictions());
        ShadowSettings.setCanDrawOverlays(true);
        PermissionActivity done = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(done.isFinishing());
        // Closing with nothing missing also cancels the permission notification.
        assertNull(shadowOf(notificationManager).getNotification(ConstantHolder.NOTIF_ID_ALARM_PERMISSION_ENABLE));
    }

    @Test
    public void findDevicePlaysTheAlertLoopedUntilStop() {
        // The shadow player needs media info for any data source it is given, or preparing it
        // fails. Default info is enough here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the player the activity creates, since the activity exposes no reference to it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = mediaPlayer);
        FindDeviceActivity activity = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
        MediaPlayer player = created[0];
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player).getDataSource().toString().length() > 0);
        assertTrue(player.isLooping());

        activity.findViewById(R.id.stopButton).performClick();
        assertTrue(activity.isFinishing());
        // The END state means the player was released, not just paused, when stop was pressed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void remoteViewStopCloses() {
        RemoteViewActivity activity = Robolectric.buildActivity(RemoteViewActivity.class).setup().get();
        activity.findViewById(R.id.stopButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testReceiverActionsDoWhatTheirCodeSays() {
        TestReceiver receiver = new TestReceiver();
        // The signature_logic extra is stored as given and read back through RestrictionSetting.
        receiver.onReceive(app, new Intent(ConstantHolder.SET_SIGNATURE_LOGIC).putExtra("signature_logic", "fih"));
        assertEquals("fih", new RestrictionSetting(app).getSignatureLogic());

        // The approval kind extra is forwarded unchanged to the started UserApprovalService.
        receiver.onReceive(app, new Intent(ConstantHolder.START_USER_APPROVAL_SERVICE).putExtra("approval_display_kind", 2));
        Intent approval = shadowOf(app).getNextStartedService();
        assertEquals(UserApprovalService.class.getName(), approval.getComponent().getClassName());
        assertEquals(2, approval.getIntExtra("approval_display_kind", -1));

        receiver.onReceive(app, new Intent(ConstantHolder.START_APP_WAITING_SERVICE));
        Intent waiting = shadowOf(app).getNextStartedService();
        assertEquals(AppWaitingService.class.getName(), waiting.getComponent().getClassName());
        // The waiting service always receives this fixed LocationActivate value, even though the
        // receiving intent carried none.
        assertEquals("3A16B3F9-8DFF-4130-85F8-3B52B2FE8F0F", waiting.getStringExtra("LocationActivate"));
    }
}
