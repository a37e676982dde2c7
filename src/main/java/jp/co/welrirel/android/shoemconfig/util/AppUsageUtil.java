package jp.co.welrirel.android.shoemconfig.util;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.welrirel.android.shoemconfig.worker.AppUsageWorker;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okio.Buffer;

public class AppUsageUtil {

    private static final String TAG = AppUsageUtil.class.getSimpleName();

    /**
     * Enqueues the app-usage work once: a request while one is pending or running is dropped.
     */
    public static void startWorker(Context context) {
        OneTimeWorkRequest appUsageWorkRequest =
                new OneTimeWorkRequest.Builder(AppUsageWorker.class)
                        .build();
        WorkManager.getInstance(context).enqueueUniqueWork("AppUsageWorkerRequest",
                ExistingWorkPolicy.KEEP, appUsageWorkRequest);
        LogUtil.d(TAG, "startWorker: finished");
    }

    /**
     * The scheme and host (and port) of an http(s) address with a trailing slash, as Retrofit
     * needs it. "https://a.example/api/usage" gives "https://a.example/". Null when the text is
     * not such an address.
     */
    public static String convertToBaseURL(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        return httpUrl.newBuilder().encodedPath("/").query(null).fragment(null).build().toString();
    }

    /** The body as UTF-8 text; null for no body or one that cannot be read. */
    public static String bodyToString(RequestBody body) {
        if (body == null) {
            return null;
        }
        try (Buffer buffer = new Buffer()) {
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            LogUtil.e(TAG, "bodyToString: " + e.getMessage());
            return null;
        }
    }

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String hashSHA256String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
