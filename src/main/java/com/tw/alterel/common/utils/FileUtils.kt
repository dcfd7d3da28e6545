package com.tw.alterel.common.utils

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.tw.alterel.app.BaseApplication
import java.io.File

/**
 * Plain-file work is handed on to blankj's FileUtils. The HighVersion calls reach files that
 * Android R and later only expose through the folder grant (see fileUriUtils).
 */
object FileUtils {

    fun delete(path: String?): Boolean = com.blankj.utilcode.util.FileUtils.delete(path)

    fun delete(file: File?): Boolean = com.blankj.utilcode.util.FileUtils.delete(file)

    /**
     * Total bytes under a directory; 0 for anything that is not a directory.
     */
    fun getDirLength(dir: File?): Long =
        if (dir != null && dir.isDirectory) com.blankj.utilcode.util.FileUtils.getLength(dir) else 0

    fun getDirLength(path: String?): Long = getDirLength(if (path == null) null else File(path))

    /**
     * Bytes of a file; -1 for anything that is not a file.
     */
    fun getFileLength(file: File): Long = com.blankj.utilcode.util.FileUtils.getFileLength(file.path)

    fun listFilesInDir(dir: File?): List<File> = com.blankj.utilcode.util.FileUtils.listFilesInDir(dir)

    fun listFilesInDir(path: String?): List<File> = com.blankj.utilcode.util.FileUtils.listFilesInDir(path)

    /**
     * Deletes the plain file when it can be seen and removed; otherwise deletes its document.
     * A path that exists in neither form counts as deleted.
     */
    fun deleteHighVersion(path: String?): Boolean {
        if (path == null) return false
        if (File(path).exists() && delete(path)) return true
        val document = getFileByPathHighVersion(path) ?: return false
        return !document.exists() || document.delete()
    }

    fun getFileByPathHighVersion(path: String): DocumentFile? {
        return DocumentFile.fromTreeUri(BaseApplication.get(), Uri.parse(fileUriUtils.changeToUri(path)))
    }
}
