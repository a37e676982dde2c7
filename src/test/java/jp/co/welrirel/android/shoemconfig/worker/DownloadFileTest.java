package jp.co.welrirel.android.shoemconfig.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import androidx.enterprise.feedback.KeyedAppState;
import androidx.enterprise.feedback.KeyedAppStatesReporter;
import androidx.work.WorkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.DownloadFileAlarmReceiver;
import jp.co.welrirel.android.shoemconfig.HostDevice;
import jp.co.welrirel.android.shoemconfig.HostTestBase;
import jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver;
import jp.co.welrirel.android.shoemconfig.util.DownloadFileSharedpreference;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest extends HostTestBase {

    private GcsHost gcs;
    private Bundle storage;

    @Before
    public void setUp() throws Exception {
        gcs = new GcsHost();
        storage = gcs.storageBundle();
        Robolectric.setupContentProvider(HostDevice.MediaStoreProvider.class, "media");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    @After
    public void tearDown() {
        gcs.stop();
    }

    private static Bundle file(String device, String bucket, int size) {
        Bundle file = new Bundle();
        file.putString("dev_file_name", device);
        file.putString("gcs_file_name", bucket);
        file.putInt("file_size", size);
        return file;
    }

    private void configure(Parcelable... files) {
        configure("/sdcard/download/manuals", files);
    }

    private void configure(String saveDir, Parcelable... files) {
        Bundle delivery = new Bundle();
        if (saveDir != null) delivery.putString("save_dir", saveDir);
        delivery.putInt("dl_start_hour", 0);
        delivery.putInt("dl_end_hour", 24);
        delivery.putParcelableArray("files", files);
        setRestrictions(restrictions("under_linc_biz_emm", true, "GoogleCloudStorage", storage, "Files", delivery));
    }

    private static File delivered(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Download/manuals/" + name);
    }

    private String reported() {
        StringBuilder all = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (KeyedAppStatesReporter.ACTION_KEYED_APP_STATES.equals(intent.getAction())) {
                all.append(intent.getStringArrayListExtra("states"));
            }
        }
        return all.toString();
    }

    @Test
    public void filesAreDeliveredReplacedRemovedAndHeldBackWhenRestricted() throws Exception {
        gcs.put("a-v1.pdf", "manual A, first".getBytes(StandardCharsets.UTF_8));
        gcs.put("a-v2.pdf", "manual A, second edition".getBytes(StandardCharsets.UTF_8));
        gcs.put("b.pdf", "manual B".getBytes(StandardCharsets.UTF_8));
        gcs.put("c.pdf", "manual C".getBytes(StandardCharsets.UTF_8));

        configure(file("a.pdf", "a-v1.pdf", 15), file("b.pdf", "b.pdf", 8));
        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("DownloadFileWorkerRequest"));
        assertArrayEquals("manual A, first".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(delivered("a.pdf").toPath()));
        assertArrayEquals("manual B".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(delivered("b.pdf").toPath()));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(reported(), reported().contains("b.pdf"));

        configure(file("a.pdf", "a-v2.pdf", 25));
        shadowOf(app).clearBroadcastIntents();
        new DownloadFileAlarmReceiver().onReceive(app, new Intent());
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("DownloadFileWorkerRequest"));
        assertArrayEquals("manual A, second edition".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(delivered("a.pdf").toPath()));
        assertFalse(delivered("b.pdf").exists());
        assertTrue(reported(), reported().contains("key=FileTrafficSize, severity=" + KeyedAppState.SEVERITY_INFO + ", message=25,"));
        assertEquals(25, DownloadFileSharedpreference.Companion.getStoredFilesNameList(app).get(0).getFileSize());

        gcs.put("delivery_restricted", new byte[0]);
        configure(file("a.pdf", "a-v2.pdf", 25), file("c.pdf", "c.pdf", 8));
        shadowOf(app).clearBroadcastIntents();
        new DownloadFileAlarmReceiver().onReceive(app, new Intent());
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("DownloadFileWorkerRequest"));
        assertFalse(delivered("c.pdf").exists());
        assertTrue(reported(), reported().contains("DeliveryRestrictedFiles"));
    }

    @Test
    public void withoutASaveDirFilesGoToTheDownloadFolder() throws Exception {
        gcs.put("b.pdf", "manual B".getBytes(StandardCharsets.UTF_8));
        configure((String) null, file("b.pdf", "b.pdf", 8));
        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("DownloadFileWorkerRequest"));
        assertArrayEquals("manual B".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/b.pdf").toPath()));
    }
}
