package jp.co.welrirel.android.shoemconfig.worker;

import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;

import stubserver.GcsServer;

/** The storage stand-in with a bucket folder, and a service-account key made here for it. */
class GcsHost {
    static final Path TLS = Paths.get("target/gcs-stub");
    final Path root;
    final GcsServer server;

    GcsHost() throws Exception {
        root = Files.createTempDirectory("gcs").toRealPath();
        Files.createDirectories(root.resolve("bucket"));
        server = new GcsServer(root, TLS.resolve("server.p12"), "changeit", 443, 0);
    }

    void put(String name, byte[] data) throws Exception {
        Files.write(root.resolve("bucket").resolve(name), data);
    }

    /** The managed configuration's GoogleCloudStorage bundle. */
    Bundle storageBundle() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\\n"
                + java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\\n-----END PRIVATE KEY-----\\n";
        String key = "{\"type\":\"service_account\",\"project_id\":\"stub-project\",\"private_key_id\":\"k1\","
                + "\"private_key\":\"" + pem + "\",\"client_email\":\"app@stub-project.iam.gserviceaccount.com\","
                + "\"client_id\":\"1\",\"token_uri\":\"" + server.tokenUri() + "\"}";
        Bundle gcs = new Bundle();
        gcs.putString("project_id", "stub-project");
        gcs.putString("service_account_key", Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        gcs.putString("bucket_name", "bucket");
        return gcs;
    }

    void stop() {
        server.stop();
    }
}
