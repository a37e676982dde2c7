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
            val result = getStoredFilesNameList(context, 3)

            LogUtil.d(TAG, "getStoredFilesStatusList: size ${downloadFilesNameList.size}")

            loop1@ for (b in downloadFilesNameList) {
                LogUtil.d(TAG, "getStoredFilesStatusList - outer loop start : ${b.devFileName}, ${b.gcsFileName}, ${b.fileStatus}")

                if(TextUtils.isEmpty(b.gcsFileName) || TextUtils.isEmpty(b.devFileName)) {
                    continue@loop1;
                }

                loop2@ for (a in result) {
                    // ローカルのDLデータ名が不正な場合はスキップ
                    if(TextUtils.isEmpty(a.gcsFileName) || TextUtils.isEmpty(a.devFileName)) {
                        continue@loop2;
                    }
                    // ローカルのデバイスファイル名が対象のデバイスファイル名と同一であれば、ローカルのデータと比較する
                    if(TextUtils.equals(a.devFileName, b.devFileName)) {
                        if(TextUtils.equals(a.gcsFileName, b.gcsFileName)) {
                            // ローカルのデータと同じファイルがあるとき
                            if (!TextUtils.equals(getSaveDir(context), curSaveDir)) {
                                a.fileStatus = 4
                            } else {
                                a.fileStatus = 5
                            }
                            LogUtil.d(TAG, "getStoredFilesStatusList - KEEP : ${a.devFileName}, ${a.gcsFileName}, ${a.fileStatus}")

                        } else {
                            // ローカルのファイルが古い場合は更新する
                            a.gcsFileName = b.gcsFileName
                            a.fileSize = b.fileSize
                            a.fileStatus = 1
                            LogUtil.d(TAG, "getStoredFilesStatusList - UPDATE : ${a.devFileName}, ${a.gcsFileName}, ${a.fileStatus}")
                        }
                        continue@loop1;
                    }
                }

                // ローカルにデータがない場合は追加する
                result.add(b)
                // 新規追加なのでstatusを変更
                result[result.size-1].fileStatus = 2
                LogUtil.d(TAG, "getStoredFilesStatusList - ADD : ${result[result.size-1].devFileName}, " +
                        "${result[result.size-1].gcsFileName}, ${result[result.size-1].fileStatus}")
            }
            return result
        }

        /**
         * ダウンロードファイルリスト取得
         */
        @JvmOverloads
        fun getStoredFilesNameList(context: Context, fileStatus: Int = -1): ArrayList<DownloadFileName> {
            val gson = Gson()
            val fileNameList = ArrayList<DownloadFileName>()

            val stringList = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_STORED_FILE_NAME, "")

            LogUtil.d(TAG, "getStoredFilesNameList: stringList $stringList")

            try {
                val array = JSONArray(stringList)
                LogUtil.d(TAG, "getStoredFilesNameList: array length ${array.length()}")
                for (i in 0..array.length() -1) {
                    val json = array.optString(i)
                    fileNameList.add(gson.fromJson(json, DownloadFileName::class.java))
                    if (fileStatus != -1) {
                        fileNameList[fileNameList.size-1].fileStatus = fileStatus;
                    }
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
            putStoredFilesNameList(context, storedFiles)
        }

        /**
         * プリファレンスに保存された保存先ディレクトリ取得
         * @param context Context
         * @return 保存先ディレクトリ（未設定時はDownloadディレクトリ）
         */
        fun getSaveDir(context: Context): String {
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
