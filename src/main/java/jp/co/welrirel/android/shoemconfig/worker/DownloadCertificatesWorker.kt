/*
 * Runs as a background WorkManager job that keeps the device's certificates in step with a JSON
 * list of fileName/password entries passed in as input "files". doWork compares that text with the
 * list saved last time under "InstalledCertList" in private preferences. If the two match, it
 * clears user CA certs and reinstalls the files already kept under filesDir/cert. Otherwise it
 * uninstalls and deletes the saved files, clears user CA certs, downloads each listed object from
 * a Cloud Storage bucket, installs it and saves the new list. Most errors are logged and
 * swallowed, so the result is failure only when the input or the saved list is null.
 */
package jp.co.welrirel.android.shoemconfig.worker

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.Storage
import com.google.cloud.storage.StorageOptions
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import jp.co.welrirel.android.shoemconfig.util.CertificateUtil
import jp.co.welrirel.android.shoemconfig.util.LogUtil
import org.json.JSONArray
import org.json.JSONObject

private const val TAG: String = "DownloadCertificatesWorker"
/**
 * Means "no certificates". It is the default before anything has been saved, and it is what gets
 * stored when the input is invalid or empty.
 */
private const val EMPTY_JSON_STR = "{}"
/**
 * Preferences file whose "InstalledCertList" text is the only state carried from one run to the
 * next.
 */
private const val PREF_FILE_NAME = "pref_Certificates"

class DownloadCertificatesWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        LogUtil.i(TAG, "doWork --E--")
        val nullableJsonStrCertificates: String? = inputData.getString("files")
        if (nullableJsonStrCertificates == null) {
            LogUtil.e(TAG, "nullableJsonStrCertificates is NULL")
            return Result.failure()
        }
        LogUtil.d(TAG, "check jsonStrCertificates = $nullableJsonStrCertificates")
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            val sharedPref = applicationContext.getSharedPreferences(PREF_FILE_NAME, 0)
            // On a first run this yields "{}", which only equals the input if the input is exactly
            // "{}".
            val nullableInstalledCertList = sharedPref.getString("InstalledCertList", EMPTY_JSON_STR)
            if (nullableInstalledCertList == null) {
                LogUtil.e(TAG, "nullableInstalledCertList is NULL")
                return Result.failure()
            }
            LogUtil.d(TAG, "check installedCertList = $nullableInstalledCertList")
            // Plain text equality, not JSON equality. The saved text is rebuilt by
            // JSONObject.toString with only fileName and password, so input with extra keys or
            // different spacing never matches and takes case B on every run.
            if (nullableJsonStrCertificates == nullableInstalledCertList) {
                ////// Case.A. Download済みファイルから単にインストール
                LogUtil.d(TAG, "###DEBUG### step A-2")
                deleteUserCerts() // USER Installed Certificates Clean
                LogUtil.d(TAG, "###DEBUG### step A-3")
                installCertificates(applicationContext, nullableInstalledCertList)
            } else {
                LogUtil.d(TAG, "###DEBUG### jsonStrCertificates != installedCertList")
                //////// Case.B 「Download済みファイルのアンインストール」 および 証明書部分のDownload処理＋インストール
                /// [1] 証明書アンインストール（既存）
                LogUtil.d(TAG, "###DEBUG### step B-1")
                uninstallCertificates(applicationContext, nullableInstalledCertList)
                /// ユーザー入れた証明書、すべて削除
                LogUtil.d(TAG, "###DEBUG### step B-2")
                deleteUserCerts()
                /// [2] ＋証明書インストール
                LogUtil.d(TAG, "###DEBUG### step B-3")
                // Runs after the uninstall and user-cert cleanup, so certificates it installs are
                // not removed again in this run.
                installCertFromGCS(applicationContext, nullableJsonStrCertificates, sharedPref)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.i(TAG, "doWork --X-- Certificate Install/Uninstall Finished!!")
        return Result.success()
    }

    private fun deleteUserCerts() {
        LogUtil.d(TAG, "deleteUserCerts() UNINSTALL Installed by USER")
        // ユーザー入れた証明書をすべて削除する動作を実施するかの条件を判断
        if (!inputData.getBoolean("deleteUserCaCerts", true)) {
            return
        }
        try {
            // The catch wraps the whole loop, so one failed uninstall stops the removal of the
            // remaining certs.
            val devicePolicyManager: DevicePolicyManager = applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            // admin パラメータに null を設定した場合、呼び出し元は委任された証明書インストーラとみなされる。
            devicePolicyManager.getInstalledCaCerts(null).forEach { byteArray ->
                LogUtil.d(TAG, "UNINSTALL certByte = ${String(byteArray)}")
                devicePolicyManager.uninstallCaCert(null, byteArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun installCertificates(context: Context, valueInstalledCertList: String) {
        LogUtil.d(TAG, "installCertificates()")

        val certificateUtil = CertificateUtil(context)

        try {
            val jsonObjectInstalledCertList = JSONObject(valueInstalledCertList)
            // The "{}" saved on a first run or after invalid input ends here and installs nothing.
            if (!jsonObjectInstalledCertList.has("files")) {
                LogUtil.w(TAG, "\"files\" key not found in installedCertList")
                return
            }
            val jsonArrayInstalledCertList = jsonObjectInstalledCertList.getJSONArray("files")
            // This is the directory installCertFromGCS downloads into, so case A depends on files
            // left by an earlier case B run.
            val appFilesPath = context.filesDir.path + "/cert/"
            LogUtil.d(TAG, "###DEBUG### check appFilesPath = $appFilesPath")
            for (i in 0 until jsonArrayInstalledCertList.length()) {
                val eachCert = jsonArrayInstalledCertList.getJSONObject(i)
                val installedCertFileName = eachCert.get("fileName")
                val installedCertPass = eachCert.get("password")
                val installedCertFilePath = appFilesPath + installedCertFileName
                // A password that is not a String throws ClassCastException, and the catch below
                // then skips the remaining entries. The install result is only logged.
                val results = certificateUtil.installCert(installedCertFilePath, installedCertPass as String)
                LogUtil.d(TAG, "INSTALL by EMM InstalledList cert[${i}] = ${installedCertFileName}, result = ${results}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uninstallCertificates(context: Context, valueInstalledCertList: String) {
        LogUtil.d(TAG, "uninstallCertificates()")

        // Invalid saved JSON and the literal "{}" both come back as "{}", so neither attempts an
        // uninstall.
        val jsonObjectInstalledCertListWrote = checkJsonObjectOrEmpty(valueInstalledCertList)
        if (jsonObjectInstalledCertListWrote == EMPTY_JSON_STR) {
            LogUtil.i(TAG, "installedCertList is EMPTY")
            return
        }

        try {
            val certificateUtil = CertificateUtil(context)
            // Only IOException is caught below. A JSONException (for example, a missing "files"
            // key) or a ClassCastException propagates to doWork, which then skips the user-cert
            // cleanup and the download.
            val jsonArrayInstalledCertListWrote = JSONObject(valueInstalledCertList).getJSONArray("files")
            val appFilesPath = context.filesDir.path + "/cert/"
            for (i in 0 until jsonArrayInstalledCertListWrote.length()) {
                val eachCert = jsonArrayInstalledCertListWrote.getJSONObject(i)
                val installedCertFileName = eachCert.get("fileName")
                val installedCertPass = eachCert.get("password")
                val installedCertFilePath = appFilesPath + installedCertFileName
                val results = certificateUtil.uninstallCert(installedCertFilePath, installedCertPass as String)
                LogUtil.d(TAG, "UNINSTALL Installed by EMM cert[${i}] = ${installedCertFileName} , result = ${results}")
                LogUtil.i(TAG, "DELETE cert[${i}] = ${installedCertFileName}, result = ${results}")
                try {
                    // The file is deleted whatever the uninstall result was, so only a later
                    // download can bring it back.
                    Files.deleteIfExists(Paths.get(appFilesPath, installedCertFileName as String))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // GCS=GoogleCloudStorage
    private fun installCertFromGCS(context: Context, jsonStrCertificates: String, pref: SharedPreferences) {
        LogUtil.d(TAG, "installCertFromGCS()")
        val certificateUtil = CertificateUtil(context)
        // The key is expected as Base64 text that decodes to service-account JSON, which
        // fromStream reads. Missing inputs surface as exceptions that are caught at the end of
        // this method.
        val projectId = inputData.getString("project_id")
        val privateKey = inputData.getString("service_account_key")
        val bucketName = inputData.getString("bucket_name")
        val storage: Storage
        try {
            LogUtil.d(TAG, "start DL.")
            storage = StorageOptions.newBuilder()
                .setProjectId(projectId)
                .setCredentials(
                    ServiceAccountCredentials.fromStream(
                        ByteArrayInputStream(Base64.decode(privateKey, Base64.DEFAULT))
                    )
                )
                .build().service
            LogUtil.d(TAG, "storage = $storage")
            // Invalid input or "{}" clears the saved list without contacting the bucket.
            val jsonObject = checkJsonObjectOrEmpty(jsonStrCertificates)
            /////// 書き込み(Put)Aパターン
            if (jsonObject == EMPTY_JSON_STR) {
                // 生成するインストール済証明書リスト
                LogUtil.i(TAG, "putString $EMPTY_JSON_STR")
                val editor = pref.edit()
                editor.putString("InstalledCertList", EMPTY_JSON_STR)
                @Suppress("ApplySharedPref")
                editor.commit()
            } else {
                // ダウンロードする証明書リスト
                val jsonObjectCertifications = JSONObject(jsonStrCertificates)
                val jsonArrayFiles = jsonObjectCertifications.getJSONArray("files")
                LogUtil.d(TAG, "Download start as receivedCertificates = $jsonObjectCertifications")
                // Download凖備
                val suppliedPath = context.filesDir.path + "/cert/"
                createDirectoryIfNeeded(suppliedPath)
                // インストール済証明書リスト凖備（Downloadできたもののみ追記する）
                val installedCertList = JSONObject()
                val jsonArrayFilesWrote = JSONArray()
                fun downLoadFromGCS(index: Int, objectName: String, objectPassword: Any) {
                    val objectId = BlobId.of(bucketName, objectName)
                    // For a missing object, Storage.get returns null, and the next call throws and
                    // ends the loop.
                    val blob = storage.get(objectId)
                    // The object name is used as a relative path under cert/. Names containing
                    // slashes would need subdirectories, which createDirectoryIfNeeded does not
                    // create.
                    val objectPath = Paths.get(suppliedPath + objectName)
                    blob.downloadTo(objectPath)
                    LogUtil.d(TAG, "Download finish.")
                    LogUtil.d(TAG, "download cert and install ...  joFiles[${index}] filename = $objectName")
                    // Install
                    val installResultCode = certificateUtil.installCert(suppliedPath + objectName, objectPassword as String)
                    LogUtil.d(TAG, "Cert Install finished : $installResultCode")
                    // InstalledListに追記
                    val jsonFileWrote = JSONObject()
                    jsonFileWrote.put("fileName", objectName)
                    jsonFileWrote.put("password", objectPassword)
                    jsonArrayFilesWrote.put(jsonFileWrote)
                }
                // If any entry throws, the loop stops before the commit below, so the old list
                // text stays saved even though its files were uninstalled and deleted.
                for (i in 0 until jsonArrayFiles.length()) {
                    val eachCert = jsonArrayFiles.getJSONObject(i)
                    val objectName = eachCert.get("fileName")
                    val objectPassword = eachCert.get("password")
                    downLoadFromGCS(i, objectName as String, objectPassword)
                }
            // 生成(setJSONArray)Bパターン
            installedCertList.put("files", jsonArrayFilesWrote)
            // 生成したインストール済証明書リスト出力
            LogUtil.d(TAG, "###DEBUG### putString : $installedCertList")

            // commit writes synchronously, so the list is stored before doWork returns success.
            // Its boolean result is ignored.
            @Suppress("ApplySharedPref")
            pref.edit().putString("InstalledCertList", installedCertList.toString()).commit()
            LogUtil.d(TAG, "###DEBUG### sharedPref.commit() finished!!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the input unchanged when it parses as a JSON object, otherwise "{}". For example,
     * "[1]" or "" becomes "{}", while "{"files":[]}" is returned as is.
     */
    private fun checkJsonObjectOrEmpty(jsonStr: String): String {
        LogUtil.d(TAG, "checkJsonObjectOrEmpty()")
        var checkedJson = jsonStr
        // JSONObjectの検証
        try {
            JSONObject(checkedJson) // 生成したJSONObject自体は使わない。
        } catch (e: Exception) {
            e.printStackTrace()
            checkedJson = EMPTY_JSON_STR
        }
        return checkedJson
    }

    private fun createDirectoryIfNeeded(checkPath: String) {
        LogUtil.d(TAG, "createDirectoryIfNeeded()")
        // createDirectory makes a single level. This works because filesDir already exists and
        // only cert/ beneath it is needed.
        if (Files.notExists(Paths.get(checkPath))) {
            LogUtil.d(TAG, "createDirectory() $checkPath")
            Files.createDirectory(Paths.get(checkPath))
        }
    }
}
