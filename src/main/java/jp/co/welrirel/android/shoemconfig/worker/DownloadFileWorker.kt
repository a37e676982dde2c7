/*
 * Runs as a WorkManager coroutine worker that, inside a configured daily time window, syncs files
 * from a Google Cloud Storage bucket into shared storage and reports the outcome as keyed app
 * states. Each run first arms an exact wake-up alarm for a random moment in the next window. It
 * then checks network and free space, and walks the per-file statuses from
 * DownloadFileSharedpreference, downloading, moving or deleting each file. Failures call
 * setDownloadRetry, which replaces that alarm with one 30 minutes ahead when that still falls in
 * the window. A "delivery_restricted" object in the bucket blocks new downloads, while moves from
 * the previous directory and removals still proceed.
 */
package jp.co.welrirel.android.shoemconfig.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.enterprise.feedback.KeyedAppState
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.StorageOptions
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.Calendar
import java.util.concurrent.TimeUnit
import jp.co.welrirel.android.emm.phonelog.util.PreferenceUtil
import jp.co.welrirel.android.shoemconfig.DownloadFileAlarmReceiver
import jp.co.welrirel.android.shoemconfig.R
import jp.co.welrirel.android.shoemconfig.UtilFunctions
import jp.co.welrirel.android.shoemconfig.util.DownloadFileName
import jp.co.welrirel.android.shoemconfig.util.DownloadFileSharedpreference
import jp.co.welrirel.android.shoemconfig.util.DownloadFileUtil
import jp.co.welrirel.android.shoemconfig.util.LogUtil
import org.json.JSONArray

/**
 * Its only field is the log tag, so nothing carries over between runs except SharedPreferences,
 * the armed alarm and the files themselves.
 */
class DownloadFileWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val TAG = this.javaClass.simpleName

    override suspend fun doWork(): Result {
        LogUtil.i(TAG, "doWork --E--")
        // Arms the regular next-window alarm before any check, so every early return below still
        // leaves a future run scheduled; setDownloadRetry later in this run replaces it.
        setNextExactAlarm()
        // Outside the window nothing is downloaded and the run still returns success.
        if (withinDownloadPeriod()) {
            if (!DownloadFileUtil.checkNetworkPath(applicationContext)) {
                setDownloadRetry()
                LogUtil.e(TAG, "Network is disconnected.")
                // Result.failure ends this work without a WorkManager retry; the next attempt
                // comes only from the alarm that setDownloadRetry just armed.
                return Result.failure()
            }
            if (!DownloadFileUtil.checkEnoughFreespace(applicationContext)) {
                setDownloadRetry()
                // StorageFull is reported at most once a day. Its message is the usable bytes of
                // the app's external files directory, or the text "null" when that directory is
                // unavailable, because toString on a null Long gives that text.
                if (needSendStorageFull()) {
                    val stateList = HashSet<KeyedAppState>()
                    UtilFunctions.addStates(
                        stateList,
                        "StorageFull",
                        KeyedAppState.SEVERITY_ERROR,
                        "ストレージ容量不足を検出",
                        applicationContext.getExternalFilesDir(null)?.usableSpace.toString()
                    )
                    UtilFunctions.getKeyedAppStatesReporter(applicationContext).setStatesImmediate(stateList, UtilFunctions.keyedAppStatesCallback)
                    LogUtil.e(TAG, "Storage is full.")
                }
                return Result.failure()
            }
            downloadFile()
        }
        LogUtil.i(TAG, "doWork --X-- File download Finished!!")
        return Result.success()
    }

    private fun needSendStorageFull(): Boolean {
        val convertedPreferenceValue = PreferenceUtil.getSharedPreferencesLong(this.applicationContext,"storage_full","storage_full_capacity")
        val now = System.currentTimeMillis()
        // The resource default means no report has been stored yet, so the first full-storage
        // detection always reports.
        val isDefaultValue = convertedPreferenceValue == this.applicationContext.resources.getInteger(R.integer.phonelog_default_preference_long).toLong()
        // INTERVAL_DAY is 86,400,000 ms: a report stored at 10:00 blocks another until 10:00 the
        // next day, so a check at 09:59 returns false.
        val is24HoursAgo = (now - convertedPreferenceValue) >= AlarmManager.INTERVAL_DAY
        val needSend = isDefaultValue || is24HoursAgo
        // The timestamp is written before the state is sent. If the write throws, the failure is
        // only logged and needSend is still returned, so the old timestamp stays and the next
        // check sends again.
        try {
            if (needSend) {
                PreferenceUtil.setSharedPreferencesLong(this.applicationContext,"storage_full","storage_full_capacity", now)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "needSendStorageFull: setSharedPreferencesLong - Failed.")
        }
        return needSend
    }

    private fun downloadFile() {
        LogUtil.d(TAG, "downloadFile start")
        val gcsFileNameList = DownloadFileUtil.getGcsFilesList(applicationContext)
        val saveDir = DownloadFileUtil.getSaveDir(applicationContext)
        // Each entry pairs a bucket object name with a device file name and a status that picks
        // the branch below.
        val storedFileNameList = DownloadFileSharedpreference.getStoredFilesStatusList(
            applicationContext, gcsFileNameList, saveDir
        )
        var needSendFileDeliveryInfo = false
        // Sums item.fileSize only for files downloaded in this run; moved or kept files that are
        // already present add nothing. For example, an add of 100 and a missing keep file of 40
        // give 140.
        var fileSize = 0L

        // Read before the loop changes the stored names, so the cleanup after the loop sees the
        // set as it was when the run began.
        var fromSaveDir = DownloadFileSharedpreference.getStoredFilesNameList(applicationContext)

        val deliveryRestrictedFiles = ArrayList<String>()
        // Checked once per run; when true, each branch that would download records the device name
        // instead, for reporting.
        val deliveryRestricted = isDeliveryRestrictedFileExists(applicationContext)
        LogUtil.i(TAG, "deliveryRestricted = $deliveryRestricted")

        for (item in storedFileNameList) {
            // Entries missing either name are neither downloaded nor counted, and they do not set
            // the delivery flag.
            if (TextUtils.isEmpty(item.devFileName) || TextUtils.isEmpty(item.gcsFileName)) {
                continue
            }
            when (item.fileStatus) {
                DownloadFileName.STORED_FILE_STATUS_ADD -> {
                    if(deliveryRestricted) {
                        LogUtil.i(TAG, "Delivery is restricted. Skip download for ${item.devFileName}")
                        deliveryRestrictedFiles.add(item.devFileName)
                        continue
                    }
                    // The old copy is deleted first. If that deletion or the download fails, the
                    // stored record is left as it was.
                    val result = DownloadFileUtil.deleteFileInCurrentDir(
                        applicationContext, item.devFileName
                    )
                    if (!result || !downloadFileFromGCS(item)) {
                        LogUtil.d(TAG, "downloadFile: add - failed")
                        continue
                    }
                    // The stored name is recorded only after the file has been written.
                    DownloadFileSharedpreference.addStoredFileName(
                        applicationContext, item
                    )
                    fileSize += item.fileSize
                    LogUtil.d(TAG, "downloadFile: add - succeeded")
                }
                DownloadFileName.STORED_FILE_STATUS_UPDATE -> {
                    if(deliveryRestricted) {
                        LogUtil.i(TAG, "Delivery is restricted. Skip download for ${item.devFileName}")
                        deliveryRestrictedFiles.add(item.devFileName)
                        continue
                    }
                    // Same steps as add, but the existing stored record is rewritten instead of
                    // added.
                    val result = DownloadFileUtil.deleteFileInCurrentDir(
                        applicationContext, item.devFileName
                    )
                    if (!result || !downloadFileFromGCS(item)) {
                        LogUtil.d(TAG, "downloadFile: update - failed")
                        continue
                    }
                    DownloadFileSharedpreference.updateStoredFileName(
                        applicationContext, item
                    )
                    fileSize += item.fileSize
                    LogUtil.d(TAG, "downloadFile: update - succeeded")
                }
                DownloadFileName.STORED_FILE_STATUS_KEEP -> {
                    // A kept file is fetched again only when it is missing from the current
                    // directory; its stored record is never changed. Because this branch ends in
                    // continue, the flag is set inside it.
                    val exists = DownloadFileUtil.fileExistsInCurrentDir(applicationContext, item.devFileName)
                    if (!exists) {
                        if(deliveryRestricted) {
                            LogUtil.i(TAG, "Delivery is restricted. Skip download for ${item.devFileName}")
                            deliveryRestrictedFiles.add(item.devFileName)
                            continue
                        }
                        if (!downloadFileFromGCS(item)) {
                            continue
                        }
                        fileSize += item.fileSize
                        LogUtil.d(TAG, "downloadFile: keep - file not exists.")
                        needSendFileDeliveryInfo = true
                    }
                    LogUtil.d(TAG, "downloadFile: keep")
                    continue
                }
                DownloadFileName.STORED_FILE_STATUS_MOVE -> {
                    // Any current copy is cleared before the move. A download is attempted only
                    // when the move from the previous directory fails, and stored names are not
                    // changed here.
                    DownloadFileUtil.deleteFileInCurrentDir(
                        applicationContext, item.devFileName
                    )
                    val result = DownloadFileUtil.moveFileFromPrevDir(
                        applicationContext, item.devFileName
                    )
                    if (!result) {
                        if(deliveryRestricted) {
                            LogUtil.i(TAG, "Delivery is restricted. Skip download for ${item.devFileName}")
                            deliveryRestrictedFiles.add(item.devFileName)
                            continue
                        }
                        if (!downloadFileFromGCS(item)) {
                            continue
                        }
                        fileSize += item.fileSize
                    }
                    LogUtil.d(TAG, "downloadFile: move")
                }
                DownloadFileName.STORED_FILE_STATUS_REMOVE -> {
                    val result = DownloadFileUtil.deleteFileInCurrentDir(
                        applicationContext, item.devFileName
                    )
                    // A failed deletion keeps the stored name, so the file stays listed.
                    if (!result) {
                        LogUtil.d(TAG, "downloadFile: remove - failed")
                        continue
                    }
                    DownloadFileSharedpreference.removeStoredFileName(
                        applicationContext, item.devFileName
                    )
                    LogUtil.d(TAG, "downloadFile: remove - succeeded")
                }
                else -> {
                    // Statuses other than the five handled ones are skipped without changing
                    // anything.
                    LogUtil.d(TAG, "downloadFile: else")
                    continue
                }
            }
            // Reached only by add or update that succeeded, by a move whose file arrived, and by
            // remove that succeeded.
            needSendFileDeliveryInfo = true
        }

        // Remove files left behind in the previous save directory.
        DownloadFileUtil.deleteFileIfLeftFromPrevDir(applicationContext, fromSaveDir)

        // Stores the save directory in effect at the end of this run.
        val newSaveDir = DownloadFileUtil.getSaveDir(applicationContext)
        DownloadFileSharedpreference.putSaveDir(applicationContext, newSaveDir)
        LogUtil.d(TAG, "needSendFileDeliveryInfo = $needSendFileDeliveryInfo")
        LogUtil.d(TAG, "downloadFile: fileSize = $fileSize")
        // For example, a run that only removes files sets the flag with fileSize 0, so only
        // FileDeliveryTime is sent and any restricted names are dropped. The restricted list is
        // reported on its own only when nothing else changed.
        if (needSendFileDeliveryInfo) {
            sendFileDeliveryInfo(gcsFileNameList, fileSize, deliveryRestrictedFiles)
        } else if(deliveryRestrictedFiles.isNotEmpty()) {
            sendRestrictedFiles(deliveryRestrictedFiles)
        }
    }

    /**
     * The parameter shadows the worker's own applicationContext. Missing credentials, project or
     * bucket count as no restriction. Storage.get returns null for an absent object, so only the
     * object's existence matters, never its content.
     */
    private fun isDeliveryRestrictedFileExists(applicationContext: Context): Boolean {
        val decodedKey = DownloadFileUtil.getGcsServiceAccountKey(applicationContext)
        val projectId = DownloadFileUtil.getGcsProjectId(applicationContext)
        val bucketName = DownloadFileUtil.getGcsBucketName(applicationContext)
        if (TextUtils.isEmpty(decodedKey) || TextUtils.isEmpty(projectId) || TextUtils.isEmpty(bucketName)) {
            return false
        }
        val storage = StorageOptions.newBuilder()
            .setProjectId(projectId)
            .setCredentials(
                ServiceAccountCredentials.fromStream(
                    ByteArrayInputStream(
                        Base64.decode(
                            decodedKey,
                            android.util.Base64.DEFAULT
                        )
                    )
                )
            )
            .build()
            .service
        val blob = storage.get(BlobId.of(bucketName, "delivery_restricted"))
        return (blob != null)
    }

    /**
     * The message lists the device names of every bucket entry, not only the ones changed in this
     * run, cut to at most getMaxMessageLength characters.
     */
    private fun sendFileDeliveryInfo(fileList: ArrayList<DownloadFileName>, fileSize: Long, deliveryRestrictedFiles: List<String>) {
        val deliveryFileList = ArrayList<String>()
        fileList.forEach { downloadFileName ->
            deliveryFileList.add(downloadFileName.devFileName)
        }
        val jsonArray = JSONArray(deliveryFileList)
        val jsonStr = jsonArray.toString()
        val message = jsonStr.take(KeyedAppState.getMaxMessageLength())
        val stateList = HashSet<KeyedAppState>()
        stateList.add(KeyedAppState.builder().setKey("FileDeliveryTime").setSeverity(KeyedAppState.SEVERITY_INFO).setMessage(message).build())
        // The traffic size, and with it the restricted list, is attached only when this run
        // downloaded at least one byte.
        if (fileSize > 0) {
            stateList.add(KeyedAppState.builder().setKey("FileTrafficSize").setSeverity(KeyedAppState.SEVERITY_INFO).setMessage(fileSize.toString()).build())
            if(deliveryRestrictedFiles.isNotEmpty()) {
                val jsonArray = JSONArray(deliveryRestrictedFiles)
                val message = jsonArray.toString().take(KeyedAppState.getMaxMessageLength())
                stateList.add(KeyedAppState.builder().setKey("DeliveryRestrictedFiles").setSeverity(KeyedAppState.SEVERITY_INFO).setMessage(message).build())
            }
        }
        UtilFunctions.getKeyedAppStatesReporter(applicationContext).setStatesImmediate(stateList, UtilFunctions.keyedAppStatesCallback)
        // This logs the outer message (the delivery list), since the inner message exists only
        // inside the if block.
        LogUtil.d(TAG, "FileDeliveryInfo message = $message")
    }

    /**
     * Used only when no file changed but some downloads were held back by the restriction.
     */
    private fun sendRestrictedFiles(deliveryRestrictedFiles: List<String>) {
        val jsonArray = JSONArray(deliveryRestrictedFiles)
        val message = jsonArray.toString().take(KeyedAppState.getMaxMessageLength())
        val stateList = HashSet<KeyedAppState>()
        stateList.add(KeyedAppState.builder().setKey("DeliveryRestrictedFiles").setSeverity(KeyedAppState.SEVERITY_INFO).setMessage(message).build())
        UtilFunctions.getKeyedAppStatesReporter(applicationContext).setStatesImmediate(stateList, UtilFunctions.keyedAppStatesCallback)
        LogUtil.d(TAG, "DeliveryRestrictedFiles message = $message")
    }

    /**
     * download file
     */
    private fun downloadFileFromGCS(targetDownloadFileName: DownloadFileName) : Boolean {
        LogUtil.d(TAG, "downloadFileFromGCS()")

        // Same guards as the loop and the restriction check, so a direct call with missing data
        // returns false without touching the network.
        if (TextUtils.isEmpty(targetDownloadFileName.devFileName) ||
            TextUtils.isEmpty(targetDownloadFileName.gcsFileName)) {
            return false
        }
        val decodedKey = DownloadFileUtil.getGcsServiceAccountKey(applicationContext)
        val projectId = DownloadFileUtil.getGcsProjectId(applicationContext)
        val bucketName = DownloadFileUtil.getGcsBucketName(applicationContext)
        if (TextUtils.isEmpty(decodedKey) || TextUtils.isEmpty(projectId) || TextUtils.isEmpty(bucketName)) {
            return false
        }

        try {
            LogUtil.d(TAG, "start DL.")
            // A new client is built for each file from the Base64-decoded service-account JSON
            // key.
            val storage = StorageOptions.newBuilder()
                .setProjectId(projectId)
                .setCredentials(
                    ServiceAccountCredentials.fromStream(
                        ByteArrayInputStream(
                            Base64.decode(
                                decodedKey,
                                android.util.Base64.DEFAULT
                            )
                        )
                    )
                )
                .build()
                .service
            LogUtil.d(TAG, "storage = " + storage)
            // Same path as saveDirPath in writeContent, created ahead so pre-Q writes have a
            // target directory.
            val path = Environment.getExternalStorageDirectory().toString() + "/" +
                DownloadFileUtil.getSaveDir(applicationContext)
            DownloadFileUtil.createDirectoryIfNeeded(path)

            LogUtil.d(TAG, "downloadFileFromGCS: gcsFileName " + targetDownloadFileName.gcsFileName)
            // For an absent object get returns null. Passing it to writeContent's non-null
            // parameter throws, and the catch below turns that into false.
            val blob = storage.get(BlobId.of(bucketName, targetDownloadFileName.gcsFileName))
            writeContent(blob, targetDownloadFileName.devFileName)
            LogUtil.d(TAG, "Download finish.")
            LogUtil.d(TAG, "###DEBUG### sharedPref.commit() finished!!")
        } catch (e: Exception) {
            // Any failure here, including the one rethrown by writeContent, arms the retry alarm
            // and returns false, so the caller leaves the stored names unchanged.
            setDownloadRetry()
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Writes the blob's bytes into a new MediaStore entry in the save directory. On Q and later
     * the entry stays pending until the copy ends.
     */
    private fun writeContent(blob: Blob, filename: String) {
        LogUtil.d(TAG, "writeContent start.")
        LogUtil.d(TAG, "writeContent - API LEVEL: ${Build.VERSION.SDK_INT}, P: ${Build.VERSION_CODES.P}")

        if (TextUtils.isEmpty(filename)) {
            return
        }

        // The blob's content type is only logged; the stored MIME type comes from the file
        // extension.
        val contentType = blob.contentType
        val saveDirPath = Environment.getExternalStorageDirectory().toString() + "/" +
                DownloadFileUtil.getSaveDir(applicationContext)

        val resolver: ContentResolver = applicationContext.contentResolver
        var fileUri: Uri? = null
        try {
            // For example, "report.PDF" gives "pdf" and application/pdf; a name with no dot gives
            // "" and falls back to application/octet-stream.
            val extension = filename.substringAfterLast('.', "")
            val mimeType: String = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.toLowerCase()
            ) ?: "application/octet-stream"
            LogUtil.d(TAG, "writeContent : contentType $contentType, mimeType $mimeType")
            val fileDetails = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // TITLE is set for every type up to Q; above Q it is left out for audio types
                // only.
                if (!mimeType.startsWith("audio/", true) ||
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.TITLE, filename)
                }
                // Q and later place the file by RELATIVE_PATH and hide it with IS_PENDING until
                // the copy ends. Older versions need the absolute DATA path and an existing
                // directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, DownloadFileUtil.getSaveDir(applicationContext))
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                } else {
                    // No separator is added between saveDirPath and filename, so the joined path
                    // depends on how getSaveDir ends.
                    put(MediaStore.MediaColumns.DATA, "$saveDirPath$filename")
                    LogUtil.d(TAG, "writeContent: else $saveDirPath")
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                DownloadFileUtil.createDirectoryIfNeeded(saveDirPath)
            }

            fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver.insert(
                    MediaStore.Files.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    fileDetails
                )
            } else {
                resolver.insert(MediaStore.Files.getContentUri("external"), fileDetails)

            }

            if (fileUri != null) {
                val outputStream = resolver.openOutputStream(fileUri, "w")

                // 1,048,576 bytes per read; a 3.5 MiB object takes four reads that return data
                // before the end-of-stream read.
                val allocateSize = 1 * 1024 * 1024
                val byteBuffer = ByteBuffer.allocate(allocateSize)
                val reader = blob.reader()

                // read returns -1 at end of stream, and the loop stops at any value of 0 or less.
                var readSize = reader.read(byteBuffer)
                LogUtil.d(TAG, "readsize = $readSize")

                val channel = Channels.newChannel(outputStream)
                while (readSize > 0) {
                    // flip limits the buffer to the bytes just read and rewinds it, so write sends
                    // only those; clear readies it for the next read.
                    byteBuffer.flip()
                    LogUtil.d(TAG, "readsize = $readSize")
                    channel.write(byteBuffer)
                    byteBuffer.clear()
                    readSize = reader.read(byteBuffer)
                }
                outputStream?.flush()
                outputStream?.close()
                reader.close()
            }
            LogUtil.d(TAG, "writeContent - OutputSream closed.")
            // Clearing IS_PENDING makes the finished entry visible to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fileDetails.clear()
                fileDetails.put(MediaStore.MediaColumns.IS_PENDING, 0)
                if (fileUri != null) {
                    resolver.update(fileUri, fileDetails, null, null)
                }
            }
        } catch (e: Exception) {
            // The retry alarm is armed before the error goes up to downloadFileFromGCS, which arms
            // it again.
            setDownloadRetry()
            LogUtil.e(TAG, e.message.toString())
            // A partly written entry is removed, and the caller sees the download fail.
            fileUri?.let { resolver.delete(it, null, null) }
            throw e
        }

        LogUtil.d(TAG, "writeContent - Finished")
    }

    /**
     * currentTime defaults to now; getImmediateDownloadTime passes now plus 30 minutes to test the
     * retry moment.
     */
    private fun withinDownloadPeriod(currentTime: Calendar = Calendar.getInstance()): Boolean {
        val startTime = DownloadFileUtil.getDlStartTime(applicationContext)
        if (startTime == null) {
            LogUtil.d(TAG, "checkWithinDownloadPeriod: getDlStartTime - Failed." )
            return false
        }
        val durationMins = DownloadFileUtil.getDlTimeDurationMins(applicationContext)
        if (durationMins <= 0) {
            LogUtil.d(TAG, "checkWithinDownloadPeriod: getDlTimeDurationMins - Failed." )
            return false
        }
        val endTime = startTime.clone() as Calendar
        endTime.add(Calendar.MINUTE, durationMins)

        // Both comparisons are strict, so the exact start or end instant counts as outside.
        if (startTime.get(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH)) {
            if (startTime.before(currentTime) && endTime.after(currentTime)) {
                return true
            }
        } else {
            // For a window crossing midnight, such as 23:00 for 120 minutes, end becomes 01:00 on
            // the start's date. 23:30 then passes the start test and 00:30 passes the end test,
            // while 12:00 passes neither.
            endTime.add(Calendar.DAY_OF_MONTH, -1)
            if (startTime.before(currentTime) || endTime.after(currentTime)) {
                return true
            }
        }
        LogUtil.d(TAG, "checkWithinDownloadPeriod: out of period" )
        return false
    }

    /**
     * Returns a random moment near the start of the next window, or null when start time or
     * duration is not configured.
     */
    private fun getNextDownloadTime(): Calendar? {
        val now = Calendar.getInstance()
        LogUtil.d(TAG, "getNextDownloadTime: Now: " + now.time)

        val startTime = DownloadFileUtil.getDlStartTime(applicationContext)
        if (startTime == null) {
            LogUtil.d(TAG, "getNextDownloadTime: getDlStartTime - Failed." )
            return null
        }
        LogUtil.d(TAG, "getNextDownloadTime: Start hour: " + startTime.time)
        val durationMins = DownloadFileUtil.getDlTimeDurationMins(applicationContext)
        if (durationMins <= 0) {
            LogUtil.d(TAG, "getNextDownloadTime: getDlEndTime - Failed." )
            return null
        }
        val endTime = startTime.clone() as Calendar
        endTime.add(Calendar.MINUTE, durationMins)

        // With a 02:00 start and now at 08:00, both ends move to tomorrow, which keeps the window
        // length. A start still ahead today is used as is.
        if (startTime.before(now)) {
            startTime.add(Calendar.DAY_OF_MONTH, 1)
            endTime.add(Calendar.DAY_OF_MONTH, 1)
            LogUtil.d(TAG, "getNextDownloadTime: startTime - endTime " + startTime.time + endTime.time)
        } else {
            LogUtil.d(TAG, "getNextDownloadTime: startTime - endTime (else)" + startTime.time + endTime.time)
        }

        val minTime = startTime.timeInMillis
        // The file is picked at a random moment so devices do not all start together. For a 02:00
        // start and 180 minutes, the difference is 170 min, which is above 70 min, so the time
        // falls between 02:00 and 03:00. For 40 minutes the difference is 30 min, so the latest
        // pick is 02:30, ten minutes before the end. For 20 minutes or less it falls in the first
        // minute.
        val resultTimeDiff = endTime.timeInMillis - minTime - TimeUnit.MINUTES.toMillis(10)
        val maxTime = if (resultTimeDiff > (TimeUnit.HOURS.toMillis(1) + TimeUnit.MINUTES.toMillis(10))) {
            minTime + TimeUnit.HOURS.toMillis(1)  //call between startTime and +60min
        } else if (resultTimeDiff > TimeUnit.MINUTES.toMillis(10)) {
            endTime.timeInMillis - TimeUnit.MINUTES.toMillis(10)
        } else {
            minTime + TimeUnit.MINUTES.toMillis(1)
        }
        // The range includes both ends, and the pick is uniform over its milliseconds.
        val nextTime: Long = (minTime .. maxTime).random()
        startTime.timeInMillis = nextTime
        LogUtil.d(TAG, "getNextDownloadTime: nextTime " + startTime.time)

        return startTime
    }

    /**
     * The default uses the next regular window; false is the retry path through
     * getImmediateDownloadTime. A null time leaves the current alarm as it is.
     */
    private fun setNextExactAlarm(isForceUpdate: Boolean = true) {
        val nextTime =
            if (isForceUpdate) {
                getNextDownloadTime() ?: return
            } else {
                getImmediateDownloadTime() ?: return
            }
        LogUtil.d(TAG, "setNextExactAlarm: startTime " + nextTime.time)
        val triggerTime = nextTime.timeInMillis

        // The same target and request code each time give a matching PendingIntent, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        val downloadFileAlarmIntent = Intent(applicationContext, DownloadFileAlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext, WORKER_REQ_CODE, downloadFileAlarmIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Fires at the exact wall-clock time, waking the device and firing even in idle mode.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerTime,
            pendingIntent
        )
    }

    /**
     * For a 02:00–05:00 window, a failure at 02:10 retries at 02:40. A failure at 04:45 tests
     * 05:15, which is outside the window, so it falls back to a random time in the next window.
     */
    private fun getImmediateDownloadTime(): Calendar? {
        val now = Calendar.getInstance()
        // + 30 min
        now.add(Calendar.MINUTE, 30)
        val isWithin =  withinDownloadPeriod(now)
        if (!isWithin) {
            return getNextDownloadTime() ?: return null
        } else {
            return now
        }
    }

    /**
     * Called on each failed check or download, so several calls in one run just rearm the same
     * alarm.
     */
    private fun setDownloadRetry() {
        LogUtil.d(TAG, "setDownloadRetry")
        setNextExactAlarm(isForceUpdate = false)
    }

    companion object {
        /**
         * Request code of the alarm's broadcast PendingIntent. Every alarm in this class uses it,
         * which makes each new alarm replace the previous one.
         */
        val WORKER_REQ_CODE: Int = 1001
    }
}
