/*
 * Keeps Download Utility state in the private downloadutil preference file: a JSON array of
 * DownloadFileName records and the chosen save directory. Every list change loads the whole array
 * with getStoredFilesNameList, edits it in memory and writes it all back with
 * putStoredFilesNameList. getStoredFilesStatusList compares the stored list with a new download
 * list and tags each record with the action it needs (keep, move, update, add, remove) without
 * saving anything.
 */
package jp.co.welrirel.android.shoemconfig.util

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.google.gson.Gson
import java.util.function.Predicate
import org.json.JSONArray

/**
 * Download Utilityのステータス保持用プリファレンス(downloadutil)
 */
class DownloadFileSharedpreference {
    companion object {
        private const val TAG = "DownloadFileSharedpreference"
        /**
         * プリファレンスファイル名
         */
        private const val PREF_FILE_NAME = "downloadutil"
        /**
         * 保存したファイル名を格納するキー名
         */
        private const val KEY_STORED_FILE_NAME = "key_stored_file_name"
        /**
         * 保存先ディレクトリを格納するキー名
         */
        private const val KEY_SAVE_DIR = "key_save_dir"

        /**
         * ```
         * GCSバケット名からDLしたファイルのステータスを取得
         * ```
         *
         * @param context
         * @param downloadFilesNameList ダウンロード対象の情報リスト
         * @param curSaveDir 現在の保存フォルダ
         * @return ステータスを設定したファイル名リスト
         */
        fun getStoredFilesStatusList(
            context: Context,
            downloadFilesNameList: ArrayList<DownloadFileName>,
            curSaveDir: String
        ): ArrayList<DownloadFileName> {
            LogUtil.d(TAG, "getStoredFilesStatusList: Start")

            // ローカルのDLデータを取得、FileStatus = 3 とする
            val result = getStoredFilesNameList(context, DownloadFileName.STORED_FILE_STATUS_REMOVE)

            LogUtil.d(TAG, "getStoredFilesStatusList: size ${downloadFilesNameList.size}")

            // Each new record is matched by devFileName against the stored list, and only the
            // first match is used. Example: stored a→v1 and b→v1 against new a→v2 and c→v1 gives a
            // UPDATE with gcsFileName v2, b left at REMOVE, and c appended as ADD.
            newFiles@ for (newFile in downloadFilesNameList) {
                LogUtil.d(TAG, "getStoredFilesStatusList - outer loop start : ${newFile.devFileName}, ${newFile.gcsFileName}, ${newFile.fileStatus}")

                // New records with either name empty are skipped, so they are never added and
                // never move a stored record out of REMOVE.
                if(TextUtils.isEmpty(newFile.gcsFileName) || TextUtils.isEmpty(newFile.devFileName)) {
                    continue@newFiles;
                }

                storedFiles@ for (storedFile in result) {
                    // ローカルのDLデータ名が不正な場合はスキップ
                    if(TextUtils.isEmpty(storedFile.gcsFileName) || TextUtils.isEmpty(storedFile.devFileName)) {
                        continue@storedFiles;
                    }
                    // ローカルのデバイスファイル名が対象のデバイスファイル名と同一であれば、ローカルのデータと比較する
                    if(TextUtils.equals(storedFile.devFileName, newFile.devFileName)) {
                        if(TextUtils.equals(storedFile.gcsFileName, newFile.gcsFileName)) {
                            // ローカルのデータと同じファイルがあるとき
                            if (!TextUtils.equals(getSaveDir(context), curSaveDir)) {
                                storedFile.fileStatus = DownloadFileName.STORED_FILE_STATUS_MOVE
                            } else {
                                storedFile.fileStatus = DownloadFileName.STORED_FILE_STATUS_KEEP
                            }
                            LogUtil.d(TAG, "getStoredFilesStatusList - KEEP : ${storedFile.devFileName}, ${storedFile.gcsFileName}, ${storedFile.fileStatus}")

                        } else {
                            // ローカルのファイルが古い場合は更新する
                            storedFile.gcsFileName = newFile.gcsFileName
                            storedFile.fileSize = newFile.fileSize
                            storedFile.fileStatus = DownloadFileName.STORED_FILE_STATUS_UPDATE
                            LogUtil.d(TAG, "getStoredFilesStatusList - UPDATE : ${storedFile.devFileName}, ${storedFile.gcsFileName}, ${storedFile.fileStatus}")
                        }
                        // Leaving for the next new record here means later stored records with the
                        // same devFileName stay REMOVE.
                        continue@newFiles;
                    }
                }

                // ローカルにデータがない場合は追加する
                result.add(newFile)
                // 新規追加なのでstatusを変更
                result[result.size-1].fileStatus = DownloadFileName.STORED_FILE_STATUS_ADD
                // The caller's own object is appended and its status changed; a later input with
                // the same devFileName then matches this entry and can overwrite ADD.
                LogUtil.d(TAG, "getStoredFilesStatusList - ADD : ${result[result.size-1].devFileName}, " +
                        "${result[result.size-1].gcsFileName}, ${result[result.size-1].fileStatus}")
            }
            // The result is not written to preferences here.
            return result
        }

        /**
         * ダウンロードファイルリスト取得
         */
        @JvmOverloads
        fun getStoredFilesNameList(context: Context, fileStatus: Int = DownloadFileName.STORED_FILE_STATUS_DEFAULT): ArrayList<DownloadFileName> {
            val gson = Gson()
            val fileNameList = ArrayList<DownloadFileName>()

            val stringList = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_STORED_FILE_NAME, "")

            LogUtil.d(TAG, "getStoredFilesNameList: stringList $stringList")

            // A missing preference yields an empty string, which JSONArray rejects, so the catch
            // returns an empty list; a parse failure partway through returns the records read so
            // far.
            try {
                val array = JSONArray(stringList)
                LogUtil.d(TAG, "getStoredFilesNameList: array length ${array.length()}")
                // optString turns each element back into JSON text for Gson, and a non-default
                // fileStatus overrides the stored status of every record, as
                // getStoredFilesStatusList does with REMOVE.
                for (i in 0..array.length() -1) {
                    val json = array.optString(i)
                    fileNameList.add(gson.fromJson(json, DownloadFileName::class.java))
                    if (fileStatus != DownloadFileName.STORED_FILE_STATUS_DEFAULT) {
                        fileNameList[fileNameList.size-1].fileStatus = fileStatus;
                    }
                    // fileNameList[i] is the record just added, since exactly one record is
                    // appended per index.
                    LogUtil.d(TAG, "getStoredFileName: $i - ${fileNameList[i].gcsFileName}, ${fileNameList[i].devFileName}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return fileNameList
        }

        /**
         * ダウンロードファイルリスト設定
         * @param context Context
         * @param storedFilesNameList DownloadFileNameのArrayList
         */
        fun putStoredFilesNameList(context: Context, storedFilesNameList: ArrayList<DownloadFileName>) {
            val gson = Gson()
            val stringList: String = gson.toJson(storedFilesNameList)
            val array = JSONArray(stringList)
            // The whole stored list is replaced, and apply() commits the write asynchronously.
            context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STORED_FILE_NAME, array.toString())
                .apply()
        }

        /**
         * ダウンロードファイルを削除。(指定されたデバイスファイル名と一緒の名前を持つDLファイルを削除する）
         */
        fun removeStoredFileName(context: Context, targetDevFileName: String) {
            val result: ArrayList<DownloadFileName> = getStoredFilesNameList(context)
            // An empty target changes and writes nothing; otherwise every record with that
            // devFileName is removed, not just the first.
            if(!targetDevFileName.isNullOrEmpty()) {
                result.removeIf(Predicate {
                    it -> it.devFileName == targetDevFileName
                })
                putStoredFilesNameList(context, result)
            }
        }

        /**
         * ダウンロードファイルを追加。
         * @param context Context
         * @param targetFileName 追加するDownloadFileName
         */
        fun addStoredFileName(context: Context, targetFileName: DownloadFileName) {
            val storedFiles: ArrayList<DownloadFileName> = getStoredFilesNameList(context)
            // There is no duplicate check: a record whose devFileName is already stored is
            // appended as a second entry.
            storedFiles.add(targetFileName)
            putStoredFilesNameList(context, storedFiles)
        }

        /**
         * ダウンロードファイルを更新 複数同時に更新非対応。
         * @param context Context
         * @param targetFileName 更新対象のDownloadFileName
         */
        fun updateStoredFileName(context: Context, targetFileName: DownloadFileName) {
            val storedFiles: ArrayList<DownloadFileName> = getStoredFilesNameList(context)
            var targetName: DownloadFileName? = null
            // Only the first record with the same devFileName is updated, and only gcsFileName and
            // fileSize are copied; fileStatus stays as stored.
            for(f in storedFiles) {
                if(TextUtils.equals(f.devFileName, targetFileName.devFileName)) {
                    targetName = f
                    break
                }
            }
            if(null != targetName) {
                targetName.gcsFileName = targetFileName.gcsFileName
                targetName.fileSize = targetFileName.fileSize
            }
            // The list is written back even when no record matched, leaving it unchanged.
            putStoredFilesNameList(context, storedFiles)
        }

        /**
         * プリファレンスに保存された保存先ディレクトリ取得
         * @param context Context
         * @return 保存先ディレクトリ（未設定時はDownloadディレクトリ）
         */
        fun getSaveDir(context: Context): String {
            // Defaults to the public Download directory name plus a slash, and a stored empty
            // string also falls back to it.
            var result: String = Environment.DIRECTORY_DOWNLOADS + "/"
            val sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            try {
                val s: String? = sp.getString(KEY_SAVE_DIR, result)
                if (null != s && !TextUtils.isEmpty(s)) {
                    result = s
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * プリファレンスへの保存先ディレクトリ保存
         * @param context Context
         * @param saveDir 保存先ディレクトリ
         */
        fun putSaveDir(context: Context, saveDir: String) {
            // Empty values are ignored, so the stored directory cannot be cleared through this
            // method.
            if (TextUtils.isEmpty(saveDir)) {
                return
            }
            context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_SAVE_DIR, saveDir)
                .apply()
        }

    }
}
