/*
 * Builds HybridFileParcelable records in FILE mode from either a java.io.File or a DocumentFile.
 * Each record carries a permission string made of r, w and x letters, and hidden entries are
 * optionally filtered out as null.
 */
package com.tw.alterel.common.helper

import androidx.documentfile.provider.DocumentFile
import com.tw.alterel.common.bean.HybridFileParcelable
import com.tw.alterel.common.utils.OpenMode
import java.io.File

object RootHelper {

    fun generateBaseFile(file: File, showHidden: Boolean): HybridFileParcelable? {

        val fileData = HybridFileParcelable(file.path, parseFilePermission(file), file.lastModified(), if ((!file.isDirectory)) file.length() else 0, file.isDirectory)
        fileData.setName(file.name)
        fileData.setMode(OpenMode.FILE)
        if ((!showHidden && file.isHidden)) {
            return null
        }
        return fileData
    }

    /**
     * Letters appear in a fixed order; e.g. a readable, non-writable, executable file gives "rx",
     * and a file with none of these gives an empty string.
     */
    private fun parseFilePermission(file: File): String {
        var per = ""
        if (file.canRead()) {
            per += "r"
        }
        if (file.canWrite()) {
            per += "w"
        }
        if (file.canExecute()) {
            per += "x"
        }
        return per
    }


    fun generateBaseFileHighVersion(file: DocumentFile?, path: String, showHidden: Boolean): HybridFileParcelable? {
        if (file != null) {
            val fileData = HybridFileParcelable(path, parseFilePermissionHighVersion(file), file.lastModified(), if ((file.isFile)) file.length() else 0, file.isDirectory)
            fileData.setName(file.name)
            fileData.setMode(OpenMode.FILE)
            // DocumentFile has no hidden flag, so a leading dot in the name marks a hidden entry;
            // a null name is never treated as hidden.
            if ((!showHidden && file.name?.startsWith(".") == true)) {
                return null
            }
            return fileData
        } else {
            return null
        }

    }

    private fun parseFilePermissionHighVersion(file: DocumentFile): String {
        var per = ""
        if (file.canRead()) {
            per += "r"
        }
        if (file.canWrite()) {
            per += "w"
        }
        // Execute is inferred from the name: x is added for names ending in .apk or when the name
        // is null.
        if (file.name == null || file.name?.endsWith(".apk") == true) {
            per += "x"
        }
        return per
    }

}
