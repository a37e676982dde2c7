/*
 * Robolectric tests of MainActivity's first screen with and without the setup extra. With the
 * extra, it requests the first missing runtime permission and shows a dialog about the overlay
 * permission. Without it, it shows no dialog and keeps the finish button disabled.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HostTestBase {

    @Test
    public void setupAsksForTheFirstMissingPermission() {
        // An empty configuration, so no optional permission step is switched on by a restriction.
        setRestrictions(restrictions());
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.EXTRA_LAUNCHED_AS_SETUP_ACTION), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // Nothing is granted, so notification permission is the first permission requested.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Alongside the runtime request, a dialog appears whose message contains the overlay
        // permission wording.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("他のアプリの上に重ねて表示"));
    }

    @Test
    public void withoutTheSetupExtraShowsTheScreenWithFinishDisabled() {
        setRestrictions(restrictions());
        // Without the setup extra the activity goes straight to its screen, and the permission
        // chain does not start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Button finish = activity.findViewById(R.id.button_finish);
        assertFalse(finish.isEnabled());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
