/*
 * Resolves caller-supplied paths against Android's public storage folders and serves either a JSON
 * listing of a directory tree or a file's raw bytes. Both public entry points go through
 * getFileObj, which rejects paths containing .. or //. For any path that is rejected, missing or
 * unreadable, they return an empty string or null.
 */
package jp.co.welrirel.android.shoemconfig.util

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.IOException

class FileUtil {
    companion object {
        private const val TAG = "FileUtil"
        /**
         * 512 MiB is 536,870,912 bytes, and a file of exactly this size is still read.
         */
        private const val MAX_FILE_SIZE = 512 * 1024 * 1024 // 512MB limit
    }
    /**
     * Keys are the first path segment a caller writes, and values are the Environment constants
     * passed to getExternalStoragePublicDirectory.
     */
    private val folderTypeMap = mapOf(
        "Download" to Environment.DIRECTORY_DOWNLOADS,
        "Pictures" to Environment.DIRECTORY_PICTURES,
        "Music" to Environment.DIRECTORY_MUSIC,
        "Movies" to Environment.DIRECTORY_MOVIES,
        "Documents" to Environment.DIRECTORY_DOCUMENTS,
        "DCIM" to Environment.DIRECTORY_DCIM
    )

    /**
     * Returns one JSON object per entry: files get name, size in bytes and lastModified in epoch
     * milliseconds, and directories get a dir array of their children. depth counts the remaining
     * levels: at 0 a directory is emitted with dir null, and a negative depth never reaches 0, so
     * the walk goes to every leaf. Example: depth 1 on Download holding a.txt and sub gives
     * {"name":"Download","dir":[{"name":"a.txt",...},{"name":"sub","dir":null}]}.
     */
    private fun getFileTreeJSON(file: File, depth: Int): String {
        return try {
            if (!file.exists()) {
                Log.w(TAG, "File does not exist: ${file.absolutePath}")
                return ""
            }

            if (file.isDirectory) {
                if (depth == 0) {
                    """{"name":"${file.name.replace("\"", "\\\"")}","dir":null}"""
                } else {
                    val children = mutableListOf<String>()
                    // Children that fail or no longer exist return an empty string and are
                    // dropped, and a null listFiles result yields an empty dir array.
                    file.listFiles()?.forEach { child ->
                        val childJson = getFileTreeJSON(child, depth - 1)
                        if (childJson.isNotEmpty()) {
                            children.add(childJson)
                        }
                    }
                    """{"name":"${file.name.replace("\"", "\\\"")}","dir":[${children.joinToString(",")}]}"""
                }
            } else {
                """{"name":"${file.name.replace("\"", "\\\"")}","size":${file.length()},"date":${file.lastModified()}}"""
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Access denied to file: ${file.absolutePath}")
            ""
        } catch (e: Exception) {
            Log.e(TAG, "Error processing file: ${file.absolutePath}", e)
            ""
        }
    }

    fun getFileObj(path: String): File? {
        return try {
            // Validate input path
            if (path.contains("..") || path.contains("//")) {
                Log.w(TAG, "Invalid path detected: $path")
                return null
            }

            // limit = 2 splits off only the first segment, so Pictures/trip/a.jpg becomes Pictures
            // plus trip/a.jpg, resolved under the public Pictures directory. Pictures alone gives
            // the directory itself, and an unmapped first segment uses the path as given.
            val folderParts = path.split("/", limit = 2)
            val folderType = folderTypeMap[folderParts[0]]
            if (folderType != null) {
                if (folderParts.size < 2) {
                    Environment.getExternalStoragePublicDirectory(folderType)
                } else {
                    File(Environment.getExternalStoragePublicDirectory(folderType), folderParts[1])
                }
            } else {
                File(path)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error creating file object for path: $path", e)
            null
        }
    }

    fun getFileTreeJSONInDirectory(path: String, depth: Int): String {
        val rootDirectory = getFileObj(path) ?: return ""
        if (!rootDirectory.exists()) {
            Log.i(TAG, "$path not found.")
            return ""
        }
        return getFileTreeJSON(rootDirectory, depth)
    }

    fun getFileBytes(fileName: String): ByteArray? {
        val targetFile = getFileObj(fileName) ?: return null
        
        if (!targetFile.exists()) {
            Log.i(TAG, "$fileName not found.")
            return null
        }

        if (!targetFile.canRead()) {
            Log.w(TAG, "Cannot read file: $fileName")
            return null
        }

        if (targetFile.length() > MAX_FILE_SIZE) {
            Log.w(TAG, "File too large: $fileName (${targetFile.length()} bytes)")
            return null
        }

        return try {
            targetFile.readBytes()
        } catch (e: SecurityException) {
            Log.e(TAG, "Access denied reading file: $fileName", e)
            null
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "Out of memory reading file: $fileName", e)
            null
        } catch (e: IOException) {
            Log.e(TAG, "IO error reading file: $fileName", e)
            null
        }
    }
}
