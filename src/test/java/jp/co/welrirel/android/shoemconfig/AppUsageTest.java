package jp.co.welrirel.android.shoemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import androidx.work.WorkInfo;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import stubserver.UsageServer;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest extends HostTestBase {

    private UsageServer server;

    @Before
    public void setUp() throws Exception {
        server = new UsageServer(0, Files.createTempDirectory("usage"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void used(String packageName, long lastUsed) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(lastUsed - 1000)
                        .setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).setTotalTimeInForeground(60_000).build());
    }

    @Test
    public void usageIsSentSignedAndOnlyWhatIsNewOnTheNextAlarm() throws Exception {
        setRestrictions(restrictions("AppUsageActivate", ConstantHolder.APPUSAGE_ACTIVATE_CODE,
                "AppUsageUrl", "http://127.0.0.1:" + server.port() + "/api/appusage"));
        long now = System.currentTimeMillis();
        used("com.example.mail", now - 60_000);
        used("com.example.maps", now - 30_000);
        new jp.co.welrirel.android.shoemconfig.service.RestrictionSetting(app).setOriginalAppActivated(false);

        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("AppUsageWorkerRequest"));
        assertEquals(1, server.accepted().size());
        assertTrue(server.accepted().get(0).contains("com.example.mail"));
        assertTrue(server.accepted().get(0).contains("com.example.maps"));
        assertEquals(0, server.refused());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        Thread.sleep(10);
        used("com.example.camera", System.currentTimeMillis());
        new AppUsageAlarmReceiver().onReceive(app, new Intent());
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("AppUsageWorkerRequest"));
        assertEquals(2, server.accepted().size());
        assertTrue(server.accepted().get(1).contains("com.example.camera"));
        assertFalse(server.accepted().get(1).contains("com.example.mail"));
    }

    @Test
    public void anAddressThatCannotBeUsedSendsNothing() throws Exception {
        setRestrictions(restrictions("AppUsageActivate", ConstantHolder.APPUSAGE_ACTIVATE_CODE, "AppUsageUrl", "not a url"));
        used("com.example.mail", System.currentTimeMillis());
        new AppUsageAlarmReceiver().onReceive(app, new Intent());
        assertEquals(WorkInfo.State.FAILED, finishedWork("AppUsageWorkerRequest"));
        assertTrue(server.accepted().isEmpty());
        assertEquals(0, server.refused());
    }
}
