/*
 * File or directory entry built on FileBean, adding folder, selection and deletion flags plus a
 * child count. The File constructor measures the entry on disk through FileUtils. The string
 * constructors only copy values the caller already has and do no disk access.
 */
package com.tw.alterel.common.bean

import com.tw.alterel.common.utils.FileUtils
import java.io.File

class FolderBean : FileBean {
    var isDelete: Boolean = false

    var isFolder: Boolean = false

    var isSelect: Boolean = false

    var fileCounts: Long = 0

    constructor(file: File) {
        name = file.name
        path = file.path
        isFolder = file.isDirectory
        // Directories take their size from FileUtils.getDirLength and their entry count from
        // listFilesInDir; plain files keep fileCounts at 0.
        if (file.isDirectory) {
            fileSize = FileUtils.getDirLength(file)
            fileCounts = FileUtils.listFilesInDir(file).size.toLong()
        } else {
            fileSize = FileUtils.getFileLength(file)
        }
    }


    /**
     * @param pathStr 文件路径
     * @param nameStr 文件名
     * @param fileLength 文件大小
     */
    constructor(
        pathStr: String,
        nameStr: String,
        fileLength: Long
    ) {
        // isFolder stays false here even if pathStr names a directory, and fileCounts stays 0.
        path = pathStr
        name = nameStr
        fileSize = fileLength
    }

    /**
     * @param pathStr 文件路径
     * @param nameStr 文件名
     * @param fileLength 文件大小
     * @param lastModified 文件时间
     */
    constructor(
        pathStr: String,
        nameStr: String,
        fileLength: Long,
        lastModified: Long
    ) {
        path = pathStr
        name = nameStr
        fileSize = fileLength
        // Only this form fills lastTime; the other constructors leave it at FileBean's default.
        lastTime = lastModified
    }
}
