/*
 * Base class that sets up device state for every test class. Its constructor runs before each test
 * and marks the device provisioned, sets an empty managed configuration, drops the database
 * singleton, and installs a WorkManager that runs work synchronously. Its helpers fake package
 * installs and signatures, set managed restrictions and read back recorded broadcasts. Other
 * helpers poll with fixed time limits for finished work and for activities that timer threads
 * start.
 */
package jp.co.welrirel.android.shoemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * The device state a host gives the app: provisioned, with a managed configuration.
 */
public abstract class HostTestBase {
    /**
     * A field initializer runs before the constructor body, so the constructor can already use
     * app.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected HostTestBase() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // An empty Bundle means a test that sets no restrictions still reads a configuration, just
        // one with no keys.
        setRestrictions(new Bundle());
        // The app keeps one database for the process; each test has a new application.
        try {
            // Sets the private static "instance" field to null so the next database access builds
            // a new database bound to this test's application. A renamed or missing field fails
            // every test through the AssertionError.
            java.lang.reflect.Field instance = jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With SynchronousExecutor, work enqueued during a test is executed on the enqueuing
        // thread rather than a background pool.
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new androidx.work.Configuration.Builder().setExecutor(new androidx.work.testing.SynchronousExecutor()).build());
    }

    /** Signs this app with the platform key, as the system UI package is signed. */
    protected void grantPlatformSignature() {
        // One Signature array is given to both packages, so any signature comparison between this
        // app and com.android.systemui matches.
        android.content.pm.Signature[] platform = {new android.content.pm.Signature("0102030405")};
        // The package has to be installed first, or getInternalMutablePackageInfo has no entry to
        // change for it.
        installPackage("com.android.systemui");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.systemui").signatures = platform;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = platform;
    }

    protected void setRestrictions(Bundle restrictions) {
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
    }

    /** Runs database work off the main thread, as the app does. */
    protected static <T> T offMainThread(java.util.concurrent.Callable<T> work) {
        try {
            // Each call creates a new single-thread executor and blocks on get(). Any failure,
            // including the work's own exception wrapped by the future, becomes an AssertionError.
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The end state of the unique work of this name, waiting for it up to 10 s. */
    protected androidx.work.WorkInfo.State finishedWork(String uniqueName) throws Exception {
        // Up to 500 polls with a 20 ms sleep each gives the 10 s limit. Only the first WorkInfo of
        // the unique name is checked, and its state is returned once it is finished.
        for (int i = 0; i < 500; i++) {
            java.util.List<androidx.work.WorkInfo> infos =
                    androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) return infos.get(0).getState();
            Thread.sleep(20);
        }
        throw new AssertionError(uniqueName + " did not end");
    }

    /** Installs another app, as the device would have it. */
    protected void installPackage(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The next activity the app started whose class is className, waiting for timer threads up to 5 s; null if none. */
    protected android.content.Intent awaitStartedActivity(String className) throws InterruptedException {
        // Each pass drains every queued started activity before sleeping 50 ms. Intents for other
        // classes are consumed and lost to later calls.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            android.content.Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The broadcast sent with this action, or null. */
    protected android.content.Intent broadcast(String action) {
        // Returns the first match in send order, so later broadcasts with the same action are not
        // seen.
        for (android.content.Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    /**
     * Arguments go in key, value pairs, and each value is stored by its type. For example,
     * restrictions("a", true, "b", "x") holds boolean a and string b. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and a value of any other type fails the String cast.
     */
    protected static Bundle restrictions(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) bundle.putBoolean((String) keysAndValues[i], (Boolean) value);
            else if (value instanceof Bundle) bundle.putBundle((String) keysAndValues[i], (Bundle) value);
            else bundle.putString((String) keysAndValues[i], (String) value);
        }
        return bundle;
    }
}
