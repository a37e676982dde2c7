package jp.co.welrirel.android.shoemconfig.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.work.WorkInfo;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.HostDevice;
import jp.co.welrirel.android.shoemconfig.HostTestBase;
import jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver;

@RunWith(RobolectricTestRunner.class)
public class DownloadCertificatesTest extends HostTestBase {

    private GcsHost gcs;
    private HostDevice.Policy policy;

    @Before
    public void setUp() throws Exception {
        gcs = new GcsHost();
        gcs.put("ca.crt", Files.readAllBytes(GcsHost.TLS.resolve("server.crt")));
        gcs.put("user.p12", Files.readAllBytes(GcsHost.TLS.resolve("server.p12")));
        policy = new HostDevice.Policy(app);
        HostDevice.setSystemService(app, Context.DEVICE_POLICY_SERVICE, policy);
    }

    @After
    public void tearDown() {
        gcs.stop();
    }

    private static Bundle file(String name, String password) {
        Bundle file = new Bundle();
        file.putString("fileName", name);
        if (password != null) file.putString("password", password);
        return file;
    }

    private WorkInfo.State deliver(Parcelable... files) throws Exception {
        Bundle certificates = new Bundle();
        certificates.putBoolean("deleteUserCaCerts", false);
        certificates.putParcelableArray("files", files);
        setRestrictions(restrictions("GoogleCloudStorage", gcs.storageBundle(), "Certificates", certificates));
        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        return finishedWork("DownloadCertificatesWorkerRequest");
    }

    @Test
    public void certificatesFromTheBucketAreInstalledStoredReinstalledAndRemovedWhenTheListChanges() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, deliver(file("ca.crt", null), file("user.p12", "changeit")));
        assertEquals(1, policy.caCerts.size());
        assertEquals(1, policy.keyPairs.size());
        String stored = app.getSharedPreferences("pref_Certificates", 0).getAll().toString();
        assertTrue(stored, stored.contains("user.p12"));
        assertTrue(new java.io.File(app.getFilesDir(), "cert/ca.crt").exists());

        assertEquals(WorkInfo.State.SUCCEEDED, deliver(file("ca.crt", null), file("user.p12", "changeit")));
        // Reinstalled from the stored files: the key pair again; the CA certificate is still there.
        assertEquals(3, policy.installs);
        assertEquals(1, policy.caCerts.size());

        assertEquals(WorkInfo.State.SUCCEEDED, deliver(file("ca.crt", null)));
        assertEquals(1, policy.caCerts.size());
        assertTrue(policy.keyPairs.isEmpty());
    }
}
