/*
 * Stand-in for the device this app runs on and its other apps, which the host (Robolectric) does
 * not give: compiled with the tests, used by the start command (AppStart) and the tests.
 */
package jp.co.welrirel.android.shoemconfig;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import jp.co.welrirel.android.felicalockcontrol.IFeliCaLockService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and its other apps give this app, as plain stand-ins for runs (AppStart) and
 * tests: a shared storage volume and an ANDROID_ID, the vendor telephony and subscription calls,
 * the telephony, SMS and media providers, network statistics, a policy manager that keeps
 * certificates, and the FeliCa lock app's service.
 */
public final class HostDevice {

    private HostDevice() {
    }

    public static void installAll(Application app) {
        ShadowEnvironment.addExternalDir("emulated/0");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a7b51d04e86");
        // All-files access stays off until the user turns it on in the settings.
        setAllFilesAccess(app, AppOpsManager.MODE_ERRORED);
        setSystemService(app, Context.TELEPHONY_SERVICE, new BandLockTelephony(app));
        setSystemService(app, Context.NETWORK_STATS_SERVICE, new Stats(app));
        setSystemService(app, Context.DEVICE_POLICY_SERVICE, new Policy(app));
        Robolectric.setupContentProvider(ApnProvider.class, "telephony");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions("android.permission.WRITE_APN_SETTINGS");
        bindFeliCaLockApp(app, new FeliCaLockApp());
    }

    public static void setAllFilesAccess(Application app, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    public static void setSystemService(Application app, String name, Object service) {
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService(name, service);
    }

    public static void bindFeliCaLockApp(Application app, IFeliCaLockService.Stub service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IFeliCaLockService.class.getName()).setPackage("jp.co.welrirel.android.felicalockcontrol"),
                new ComponentName("jp.co.welrirel.android.felicalockcontrol", "FeliCaLockService"), service);
    }

    /** The FeliCa lock app's service: keeps the last lock value. */
    public static class FeliCaLockApp extends IFeliCaLockService.Stub {
        public int lock = -1;
        @Override public void setFeliCaMDMLock(int value) { lock = value; }
        @Override public void setFeliCaMVNOLock(int value) { lock = value; }
    }

    /** The device's telephony manager, which declares the band-lock calls the platform lacks. */
    public static class BandLockTelephony extends TelephonyManager {
        public final Map<Integer, Long> lteBandLock = new HashMap<>();
        public final Map<Integer, Integer> networkType = new HashMap<>();
        public BandLockTelephony(Context context) { super(context); }
        public void setLteBandLock(long band, int phoneId) { lteBandLock.put(phoneId, band); }
        public long getLteBandLock(int phoneId) { return lteBandLock.getOrDefault(phoneId, 0L); }
        public boolean setPreferredNetworkType(int subId, int type) { networkType.put(subId, type); return true; }
        public int getPreferredNetworkType(int subId) { return networkType.getOrDefault(subId, -1); }
        @Override public int getActiveModemCount() { return 2; }
    }

    /** The vendor's subscription list (the hidden overload): one SIM, in slot 0. */
    public static class Subscriptions extends SubscriptionManager {
        private final int subId;
        public Subscriptions(Context context, int subId) { super(context); this.subId = subId; }
        public List<SubscriptionInfo> getActiveSubscriptionInfoList(boolean userVisibleOnly) {
            return List.of(SubscriptionInfoBuilder.newBuilder().setId(subId).setSimSlotIndex(0).buildSubscriptionInfo());
        }
    }

    /** The telephony APN provider (content://telephony/carriers), over an in-memory table. */
    public static class ApnProvider extends ContentProvider {
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, name, apn, proxy, port, user, password, server, mmsc,"
                    + " mmsproxy, mmsport, mcc, mnc, numeric, authtype, type, protocol, roaming_protocol, network_type_bitmask,"
                    + " mvno_type, mvno_match_data)");
            db.execSQL("CREATE TABLE preferapn (sub_id INTEGER PRIMARY KEY, apn_id INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("carriers", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete("carriers", "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (uri.getPath().contains("preferapn")) {
                values.put("sub_id", Integer.parseInt(uri.getLastPathSegment()));
                return db.insertWithOnConflict("preferapn", null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0 ? 1 : 0;
            }
            return db.update("carriers", values, selection, args);
        }
    }

    /** The SMS provider (content://sms): its rows are (_id, address, date, type, sub_id). */
    public static class SmsProvider extends ContentProvider {
        public static final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "address", "date", "type", "sub_id"});
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor result = new MatrixCursor(projection);
            for (rows.moveToPosition(-1); rows.moveToNext(); ) {
                if (rows.getString(4).equals(args[0]) && rows.getLong(2) >= Long.parseLong(args[1])) {
                    result.addRow(new Object[]{rows.getLong(0), rows.getString(1), rows.getLong(2), rows.getInt(3)});
                }
            }
            return result;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The network statistics: 1000 bytes received and 24 sent in each period asked. */
    public static class Stats extends NetworkStatsManager {
        public Stats(Context context) { super(context, null); }
        @Override public NetworkStats.Bucket querySummaryForDevice(int type, String subscriberId, long start, long end) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            try {
                java.lang.reflect.Field rx = NetworkStats.Bucket.class.getDeclaredField("mRxBytes");
                rx.setAccessible(true);
                rx.setLong(bucket, 1000);
                java.lang.reflect.Field tx = NetworkStats.Bucket.class.getDeclaredField("mTxBytes");
                tx.setAccessible(true);
                tx.setLong(bucket, 24);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return bucket;
        }
    }

    /** The device's policy manager: keeps the certificates and key pairs it is asked to install. */
    public static class Policy extends DevicePolicyManager {
        public final List<byte[]> caCerts = new ArrayList<>();
        public final List<String> keyPairs = new ArrayList<>();
        public int installs;

        public Policy(Context context) {
            super(context, null);
        }

        @Override public boolean installCaCert(ComponentName admin, byte[] cert) {
            installs++;
            caCerts.add(cert);
            return true;
        }
        @Override public boolean hasCaCertInstalled(ComponentName admin, byte[] cert) {
            return caCerts.stream().anyMatch(c -> Arrays.equals(c, cert));
        }
        @Override public void uninstallCaCert(ComponentName admin, byte[] cert) {
            caCerts.removeIf(c -> Arrays.equals(c, cert));
        }
        @Override public List<byte[]> getInstalledCaCerts(ComponentName admin) {
            return new ArrayList<>(caCerts);
        }
        @Override public boolean installKeyPair(ComponentName admin, PrivateKey key, Certificate[] chain, String alias, boolean requestAccess) {
            installs++;
            keyPairs.remove(alias);
            keyPairs.add(alias);
            return true;
        }
        @Override public boolean removeKeyPair(ComponentName admin, String alias) {
            return keyPairs.remove(alias);
        }
    }

    /**
     * The media provider for files (content://media/external[_primary]/file): each row is a file
     * under the external storage, at its relative path and display name.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name, relative_path, _data, mime_type, title, is_pending)");
            return true;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("_data", Environment.getExternalStorageDirectory() + "/" + values.getAsString("relative_path")
                    + values.getAsString("_display_name"));
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("files", projection, selection, args, null, null, order);
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            File file = file(uri);
            if (file != null) file.delete();
            return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        @Override public String getType(Uri uri) {
            try (Cursor c = db.query("files", new String[]{"mime_type"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = file(uri);
            if (file == null) throw new FileNotFoundException(uri.toString());
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        private File file(Uri uri) {
            try (Cursor c = db.query("files", new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
                return c.moveToFirst() ? new File(c.getString(0)) : null;
            }
        }
    }
}
