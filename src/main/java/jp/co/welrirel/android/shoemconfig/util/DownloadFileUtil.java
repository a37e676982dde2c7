/*
 * Turns the managed app restrictions pushed by a management server into typed settings, reading
 * two nested bundles, "GoogleCloudStorage" and "Files". From them it yields storage credentials
 * and bucket, the list of files to fetch, a save directory under Downloads, the allowed network
 * path and a daily download window. Other helpers gate a run on network and free space, enqueue
 * one unique DownloadFileWorker, and keep files up to date through MediaStore: copying from the
 * previously used directory (remembered by DownloadFileSharedpreference) into the current one,
 * deleting, and checking existence. Every settings getter rereads the restrictions on each call.
 * Directory strings are relative to the external storage root, end with "/" and are joined to file
 * names by plain concatenation.
 */
package jp.co.welrirel.android.shoemconfig.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.RestrictionsManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.welrirel.android.shoemconfig.worker.DownloadFileWorker;

/**
 * ダウンロードするためのユーティリティークラス
 *
 */
public class DownloadFileUtil {
    private static final String TAG = DownloadFileUtil.class.getSimpleName();
    /**
     * Fixed to true; if it were false, deleteFileIfLeftFromPrevDir would return at once without
     * deleting anything.
     */
    private static final Boolean ENABLE_DELETE_FILE_IF_LEFT_FROM_PREV_DIR = true;
    /**
     * Fixed to true; if it were false, checkEnoughFreespace would report true without measuring.
     */
    private static final Boolean ENABLE_CHECK_ENOUGH_FREESPACE = true;

    /**
     * 管理サーバから送られてきた設定を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return receivedGcsValue 管理サーバから送られた設定 for GCS
     */
    private static Bundle getReceivedGcsValue(Context context) {
        // Any exception is logged and turned into null, the same result as an absent
        // "GoogleCloudStorage" bundle, so the public getters fall back to their defaults.
        try {
            RestrictionsManager restrictionsManager =
                    (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle receivedGcsValue =
                    restrictionsManager.getApplicationRestrictions()
                            .getBundle("GoogleCloudStorage");
            Log.d(TAG, "getReceivedGcsValue: DownloadFileUtil - receivedGcsValue " +
                    ((receivedGcsValue != null) ? "NON NULL" : "NULL"));
            return receivedGcsValue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 管理サーバから送られてきた設定を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return receivedFileValue 管理サーバから送られた設定 for Files
     */
    public static Bundle getReceivedFileValue(Context context) {
        // Same lookup as getReceivedGcsValue for the "Files" bundle; a failure yields null, which
        // every caller treats as "no settings".
        try {
            RestrictionsManager restrictionsManager =
                    (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle receivedFileValue =
                    restrictionsManager.getApplicationRestrictions()
                            .getBundle("Files");

            Log.d(TAG, "getReceivedFileValue: DownloadFileUtil - receivedFileValue " +
                    ((receivedFileValue != null) ? "NON NULL" : "NULL"));
            return receivedFileValue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GCSプロジェクトIDを取得する
     *
     * @param context 取得するためのコンテキスト
     * @return GCSプロジェクトID
     */
    public static String getGcsProjectId(Context context) {
        // An empty string stands for both a missing bundle and a missing key, so callers cannot
        // tell the two apart.
        Bundle receivedGcsValue = getReceivedGcsValue(context);
        if (receivedGcsValue == null) {
            return "";
        }

        return receivedGcsValue.getString(
                "project_id", "");
    }

    /**
     * サービスアカウントキーを取得する
     *
     * @param context 取得するためのコンテキスト
     * @return サービスアカウントキー
     */
    public static String getGcsServiceAccountKey(Context context) {
        Bundle receivedGcsValue = getReceivedGcsValue(context);
        if (receivedGcsValue == null) {
            return "";
        }

        return receivedGcsValue.getString(
                "service_account_key", "");
    }

    /**
     * GCSバケット名を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return GCSバケット名
     */
    public static String getGcsBucketName(Context context) {
        Bundle receivedGcsValue = getReceivedGcsValue(context);
        if (receivedGcsValue == null) {
            return "";
        }

        return receivedGcsValue.getString(
                "bucket_name", "");
    }

    /**
     * ダウンロード対象ファイルの一覧を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return ダウンロード対象ファイルの一覧
     */
    public static ArrayList<DownloadFileName> getGcsFilesList(Context context) {
        // The list is always non-null; it stays empty when settings are absent or "files" is
        // missing or empty.
        ArrayList<DownloadFileName> fileNameArrayList = new ArrayList<>();
        Bundle receivedFileValue = getReceivedFileValue(context);
        if (receivedFileValue == null) {
            return fileNameArrayList;
        }
        Bundle[] fileBundleArray;
        LogUtil.d(TAG, "getGcsFilesList :  parse the bundle data");
        // An exception partway through the loop, such as an element that is not a Bundle, ends
        // parsing; entries added before it are still returned because the list lives outside the
        // try.
        try {
            Parcelable[] parcelableArray = receivedFileValue.getParcelableArray(
                    "files");
            if (parcelableArray != null && parcelableArray.length > 0) {
                fileBundleArray = new Bundle[parcelableArray.length];
                for (int i = 0; i < parcelableArray.length; i++) {
                    fileBundleArray[i] = (Bundle) parcelableArray[i];
                    String devFileName = fileBundleArray[i].getString(
                            "dev_file_name");
                    String gcsFileName = fileBundleArray[i].getString(
                            "gcs_file_name");

                    // Get file size, handling different data types (String or Integer)
                    long fileSize = 0;
                    // Only String and Integer values are read: "2048" and Integer 2048 both give
                    // 2048, "2KB" logs an error and gives 0, and a Long or a missing key leaves 0.
                    Object fileSizeObj = fileBundleArray[i].get("file_size");

                    if (fileSizeObj instanceof String) {
                        try {
                            fileSize = Long.parseLong((String) fileSizeObj);
                        } catch (NumberFormatException e) {
                            LogUtil.e(TAG, "Invalid file size format for index " + i + ": " + fileSizeObj);
                            fileSize = 0;
                        }
                    } else if (fileSizeObj instanceof Integer) {
                        fileSize = ((Integer) fileSizeObj).longValue();
                    }
                    // Entries lacking either name are dropped silently, so the logged index i can
                    // run ahead of the list position.
                    if (!TextUtils.isEmpty(devFileName) && !TextUtils.isEmpty(gcsFileName)) {
                        // All file names exist, add up the list.
                        DownloadFileName downloadFileName = new DownloadFileName(
                                gcsFileName, devFileName, fileSize);
                        fileNameArrayList.add(downloadFileName);
                        LogUtil.d(TAG, "getGcsFilesList :  FileName-" + i + " GCS " +
                                downloadFileName.getGcsFileName() +
                                " DEV " + downloadFileName.getDevFileName() +
                                " Size: " + downloadFileName.getFileSize());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNameArrayList;
    }

    /**
     * ファイル保存先フォルダ
     *
     * @param context 取得するためのコンテキスト
     * @return ファイル保存先フォルダ構成
     */
    public static String getSaveDir(Context context) {
        // The result is relative to the external storage root and always ends with "/";
        // "Download/" is the fallback for every unusable case.
        String saveDir = Environment.DIRECTORY_DOWNLOADS + "/";
        Bundle receivedFileValue = getReceivedFileValue(context);
        if (receivedFileValue == null) {
            return saveDir;
        }
        // A Files bundle without save_dir falls back to "/sdcard/download/", which becomes the
        // same plain "Download/" returned when the bundle itself is absent.
        String valueStr = receivedFileValue.getString("save_dir",
                "/sdcard/download/");

        // Check if the saveDir starts with "/sdcard/download" in an case-insensitive manner
        if (!valueStr.toLowerCase().startsWith(
                "/sdcard/download".toLowerCase())) {
            // A path outside the download prefix, such as "/sdcard/Music", is not honored; files
            // stay in plain "Download/".
            return saveDir;
        }
        // Extract saveDir from the position right after "/sdcard/download"
        String cutStr = valueStr.substring("/sdcard/download".length());

        // Check if the saveDir starts with '/'
        if (!cutStr.startsWith("/")) {
            // Covers prefix-only values: "/sdcard/download" gives cutStr "" which becomes "/", and
            // "/sdcard/downloadfoo" gives "foo" which becomes "/foo", so the result is "Download/"
            // or "Download/foo/".
            cutStr = "/" + cutStr;
        }

        saveDir = Environment.DIRECTORY_DOWNLOADS + cutStr;
        // Check if the saveDir doesn't end with '/'
        if (!saveDir.endsWith("/")) {
            saveDir = saveDir + "/";
        }
        LogUtil.d(TAG, "getSaveDir():  " + saveDir);
        return saveDir;
    }

    /**
     * ファイルダウンロード時のデータ通信経路
     *
     * @param context 取得するためのコンテキスト
     * @return データ通信経路
     */
    private static String getComPath(Context context) {

        // Only the exact lower-case value "wifi" restricts checkNetworkPath to Wi-Fi; any other
        // value, including "WiFi", also allows other transports with internet capability.
        Bundle receivedFileValue = getReceivedFileValue(context);
        if (receivedFileValue == null) {
            Log.d(TAG, "getComPath - receivedFileValue : null");
            return "wifi";
        }
        String valueStr = receivedFileValue.getString(
                "com_path", "wifi");

        LogUtil.d(TAG, "getComPath() :  " + valueStr);
        return valueStr;
    }

    /**
     * 実行開始時刻 設定を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return Local DateTime　又は, null
     */
    public static Calendar getDlStartTime(Context context) {
        // Builds today's date at the configured hour in the default time zone, with minutes and
        // finer fields zeroed.
        Bundle receivedFileValue = getReceivedFileValue(context);

        if (receivedFileValue == null) {
            return null;
        }
        // A missing dl_start_hour defaults to 0 here, giving midnight, while getDlTimeDurationMins
        // defaults it to -1 and returns 0 for the same bundle.
        int startTimeHour = receivedFileValue.getInt("dl_start_hour",0);
        if (startTimeHour < 0
                || startTimeHour > 24) {
            return null;
        }

        Calendar cal = Calendar.getInstance();

        // Hour 24 becomes 00:00 of the same calendar day, not the next one.
        cal.set(Calendar.HOUR_OF_DAY, ((startTimeHour == 24) ? 0 : startTimeHour));
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        LogUtil.d(TAG, "getDlStartTime() : " + cal.getTime() );
        return cal;
    }

    /**
     * 実行終了時刻 設定を取得する
     *
     * @param context 取得するためのコンテキスト
     * @return 実行時間 in mins, 又は, 0
     */
    public static int getDlTimeDurationMins(Context context) {
        Bundle receivedFileValue = getReceivedFileValue(context);
        if (receivedFileValue == null) {
            return 0;
        }

        // The defaults -1 and 25 both lie outside 0..24, so a missing start or end hour returns 0
        // minutes.
        int dlStartHour = receivedFileValue.getInt("dl_start_hour", -1);
        if (dlStartHour < 0
                || dlStartHour > 24) {
            return 0;
        }

        int dlEndHour = receivedFileValue.getInt("dl_end_hour", 25);
        if (dlEndHour < 0
                || dlEndHour > 24) {
            return 0;
        }
        // A window crossing midnight gets 24 hours added: start 22, end 3 gives -19 + 24 = 5
        // hours, returned as 300 minutes; start 0, end 24 gives 1440; equal hours give 0, the same
        // as an invalid setting.
        int durationHours = dlEndHour - dlStartHour;
        if (durationHours < 0) {
            durationHours += TimeUnit.DAYS.toHours(1);
        }

        return (int) TimeUnit.HOURS.toMinutes(durationHours);
    }

    /**
     * download WorkRequest をEnqueue する
     *
     * @param context 実行するためのコンテキスト
     */
    public static void startWorker(Context context) {
        // The request has no constraints of its own; network and space checks are separate helpers
        // in this class.
        OneTimeWorkRequest downloadWorkRequest =
                new OneTimeWorkRequest.Builder(DownloadFileWorker.class)
                        .build();
        // With a unique name and KEEP, a call while a request under "DownloadFileWorkerRequest" is
        // still pending or running leaves that request in place and drops the new one.
        WorkManager.getInstance(context).enqueueUniqueWork("DownloadFileWorkerRequest",
                ExistingWorkPolicy.KEEP, downloadWorkRequest);
        LogUtil.d(TAG, "startWorker: finished");
    }

    /**
     * 利用可能なデータ通信経路を特定する
     *
     * @param context 確認するためのコンテキスト
     */
    public static Boolean checkNetworkPath(Context context) {
        // Missing capabilities for the active network count as no usable connection.
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return false;
        }

        // These two checks only log; the decision is made below.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))  {
            LogUtil.d(TAG, "NetworkCallback: Data comm available.");
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))  {
            LogUtil.d(TAG, "NetworkCallback: WIFI available.");
        }
        // Wi-Fi transport passes whatever com_path says; any other transport passes only when
        // com_path is not "wifi" and it has internet capability. Example: a cellular network with
        // com_path "mobile" gives true, with the default "wifi" gives false.
        Boolean envWifiOnly = TextUtils.equals("wifi", getComPath(context));

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            LogUtil.d(TAG, "NetworkCallback: WIFI available.");
        } else if (!envWifiOnly &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            LogUtil.d(TAG, "NetworkCallback: CELLULAR available.");
        } else {
            return false;
        }
        return true;
    }

    /**
     * There should be enough freespace. (> 100MB)
     *
     * @param context : Context
     * @return Boolean
     */
    public static Boolean checkEnoughFreespace(Context context) {
        if (!ENABLE_CHECK_ENOUGH_FREESPACE) {
            return true;
        }
        // Usable space is measured on the volume holding the app's external files directory; the
        // threshold is 100 * 1024 * 1024 = 104,857,600 bytes and must be strictly exceeded.
        long freeSpace = context.getExternalFilesDir(null).getUsableSpace();
        LogUtil.d(TAG, "checkEnoughFreespace: " + freeSpace);
        return freeSpace > 100 * 1024 * 1024;
    }

    /**
     * Move the previously downloaded file from the previous
     * directory to the current directory.
     *
     * @param context : Context
     * @param fileName : File name to move
     * @return Boolean for success/failure of file move
     */
    public static Boolean moveFileFromPrevDir(Context context, String fileName) {
        // Returns false without touching anything when the name is empty, either directory is
        // unknown, or both directories are equal.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String prevDir = DownloadFileSharedpreference.Companion.getSaveDir(context);
        String curDir = getSaveDir(context);
        if (TextUtils.isEmpty(prevDir) || TextUtils.isEmpty(curDir)
                || TextUtils.equals(curDir, prevDir)) {
            return false;
        }

        // curDir already ends with "/", so dirPath + fileName forms the target path; the directory
        // is created first because the pre-Q branch inserts a row whose DATA path lies inside it.
        String dirPath = Environment.getExternalStorageDirectory().toString()
                + "/" + curDir;
        createDirectoryIfNeeded(dirPath);
        String fullpath = Environment.getExternalStorageDirectory().toString()
                + "/" + prevDir + fileName;

        // A file missing on disk means nothing to move; false is returned and nothing is deleted.
        File mediaFile = new File(fullpath);
        if (!mediaFile.exists()) {
            return false;
        }

        ContentResolver cresolver;
        Cursor cursor;
        try {
            cresolver = context.getContentResolver();
            // The old file's MediaStore row is found by its absolute path; the copy runs through
            // content URIs rather than File streams.
            cursor = getCursor(context, fullpath);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                // Get ID
                long id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

                // Get MediaUri
                Uri mediaUri = ContentUris.appendId(MediaStore.Files.getContentUri("external")
                        .buildUpon(), id)
                        .build();
                // The new row reuses the MIME type of the old entry.
                String fmime = cresolver.getType(mediaUri);
                InputStream is = cresolver.openInputStream(mediaUri);
                byte[] bytes = new byte[1024*1024];

                // Insert into MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, fmime);
                // TITLE is set for every non-audio type, and for audio only up to Q.
                if (!fmime.toLowerCase().startsWith("audio/")
                        || Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Files.FileColumns.TITLE, fileName);
                }

                // From Q, RELATIVE_PATH places the row under curDir, e.g. "Download/app/", and
                // IS_PENDING 1 hides it from other apps until the copy finishes; before Q the
                // absolute DATA path places it instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, curDir);
                    values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

                } else {
                    values.put(MediaStore.Files.FileColumns.DATA, dirPath + fileName);
                }

                Uri dataUri;
                // Q and later insert into the "external_primary" volume; older versions into
                // "external".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    dataUri = cresolver.insert(MediaStore.Files.getContentUri("external_primary"), values);
                } else {
                    dataUri = cresolver.insert(MediaStore.Files.getContentUri("external"), values);
                }
                OutputStream out = cresolver.openOutputStream(dataUri,"w");
                int size = 0;

                // Copies in 1 MiB chunks until read returns no more bytes.
                while ((size = is.read(bytes)) > 0) {
                    LogUtil.d(TAG, "moveFileFromPrevDir: " + "size " + size);
                    out.write(bytes, 0, size);
                }
                out.flush();
                out.close();
                is.close();
                // The values are cleared so the final update writes only IS_PENDING 0 on Q and
                // later, publishing the entry; before Q the update carries no values.
                values.clear();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
                }
                cresolver.update(dataUri, values, null, null);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // A failed copy keeps the file in the previous directory and reports the failure.
            return false;
        } finally {
            cursor.close();
        }

        // The file in the previous directory is removed, even if copying was skipped
        deleteFileInPrevDir(context, fileName);
        return true;
    }

    /**
     * Create directory if the directory doesn't exist yet.
     *
     * @param dirPath : String for the directory to create
     */
    public static void createDirectoryIfNeeded(String dirPath) {
        LogUtil.d(TAG, "createDirectoryIfNeeded()");
        // mkdirs also creates missing parents; its result is not checked.
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Delete previously downloaded files left in the previous
     * directory if the target directory is changed.
     *
     * @param context : Context
     * @param fileNameArrayList : files to delete from the previous directory
     */
    public static void deleteFileIfLeftFromPrevDir(Context context, ArrayList<DownloadFileName> fileNameArrayList) {
        LogUtil.d(TAG, "deleteFileIfLeftFromPrevDir start.");
        if (!ENABLE_DELETE_FILE_IF_LEFT_FROM_PREV_DIR) {
            return;
        }

        // The guards match moveFileFromPrevDir, so deletion only happens after the save directory
        // has actually changed.
        String prevDir = DownloadFileSharedpreference.Companion.getSaveDir(context);
        String curDir = getSaveDir(context);

        if (CollectionUtils.isEmpty(fileNameArrayList) ||
                TextUtils.isEmpty(prevDir) || TextUtils.isEmpty(curDir) ||
                TextUtils.equals(curDir, prevDir)) {
            return;
        }
        LogUtil.d(TAG, "deleteFileIfLeftFromPrevDir: " + "Current save dir" + curDir);
        LogUtil.d(TAG, "deleteFileIfLeftFromPrevDir: " + "Previous save dir" + prevDir);
        // Only the listed device file names are removed from the previous directory; each deletion
        // stands alone and its result is ignored.
        fileNameArrayList.forEach((fileIt) -> {
            deleteFileInPrevDir(context, fileIt.getDevFileName());
        });
    }

    /**
     * Deletes from the directory stored in DownloadFileSharedpreference and discards the result.
     */
    public static void deleteFileInPrevDir(Context context, String fileName) {
        deleteFile(context, fileName, DownloadFileSharedpreference.Companion.getSaveDir(context));
    }

    /**
     * Deletes from the directory currently configured by the server and returns deleteFile's
     * result.
     */
    public static Boolean deleteFileInCurrentDir(Context context, String fileName) {
        return deleteFile(context, fileName, getSaveDir(context));
    }

    /**
     * Returns true when MediaStore has no row for the path or when deletion succeeds, and false
     * for an empty name, a null cursor or any exception.
     */
    private static Boolean deleteFile(Context context, String fileName, String saveDir) {
        LogUtil.d(TAG, "deleteFile: " + saveDir);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String fullpath = Environment.getExternalStorageDirectory().toString()
                + "/" + saveDir + fileName;
        LogUtil.d(TAG, "deleteFile : " + fullpath);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = getCursor(context, fullpath);
            if (cursor == null) {
                return false;
            }
            try {
                // A path unknown to MediaStore counts as already deleted, so callers see success.
                if (!cursor.moveToFirst()) {
                    return true;
                }
                LogUtil.d(TAG,"deleteFile: count = " + cursor.getCount());
                if (cursor.getCount() == 0) {
                    return true;
                }

                // Delete file via ID
                long id = cursor.getLong(
                        cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri mediaUri = ContentUris.appendId(
                        MediaStore.Files.getContentUri("external").buildUpon(), id).build();
                // Removes the MediaStore row; forceDeleteFile then also removes the file on disk
                // only before Q.
                contentResolver.delete(mediaUri, null, null);
                cursor.close();
                if (!forceDeleteFile(fullpath)) {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                return false;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Check if the file exists in the current directory specified by the server.
     *
     * @param context : Context
     * @param fileName : String for the file name to check
     * @return Boolean whether the file with fileName exists.
     */
    public static Boolean fileExistsInCurrentDir(Context context, String fileName) {
        // Lists the current save directory on disk directly rather than querying MediaStore.
        File dir = new File(
                Environment.getExternalStorageDirectory().toString() + "/" + getSaveDir(context));
        File[] filesArray = dir.listFiles();
        if (filesArray != null) {
            // Matches the exact name or the name followed by an extension: "intro" matches "intro"
            // and "intro.mp4" (and "intro.v2.mp4") but not "intro2.mp4".
            return Arrays.stream(filesArray).anyMatch(
                    i -> i.getName().equals(fileName)
                            || i.getName().startsWith(fileName + "."));
        } else {
            // A missing or unreadable directory yields no listing and counts as "not present".
            return false;
        }
    }

    /**
     * Queries only _ID for rows whose DATA column equals the absolute path; the caller must close
     * the returned cursor and handle a null result.
     */
    public static Cursor getCursor(Context context, String fullpath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?",
                new String[]{fullpath},
                null);
        return cursor;
    }

    private static Boolean forceDeleteFile(String fullpath) {
        // From Q on, the MediaStore delete above already removes the file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        try {
            File file = new File(fullpath);
            // A file already gone counts as success, and delete's own result is ignored, so only
            // an exception returns false.
            if (file.exists()) {
                file.delete();
                LogUtil.d(TAG, "forceDeleteFile: " + fullpath);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }
}
