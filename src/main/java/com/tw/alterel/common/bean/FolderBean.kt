package com.tw.alterel.common.bean

import com.tw.alterel.common.utils.FileUtils
import java.io.File

class FolderBean : FileBean {
    var isDelete: Boolean = false

    var isFolder: Boolean = false

    var isSelect: Boolean = false

    var fileCounts: Long = 0

    /**
     * Reads the disk. Directories get size and entry count from FileUtils, and plain files keep
     * fileCounts at 0.
     */
    constructor(file: File) {
        name = file.name
        path = file.path
        isFolder = file.isDirectory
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
     * @param sizeStr 文件大小
     */
    constructor(
        pathStr: String,
        nameStr: String,
        sizeStr: Long
    ) {
        // No disk access here, so isFolder stays false even when pathStr names a directory.
        path = pathStr
        name = nameStr
        fileSize = sizeStr
    }

    /**
     * @param pathStr 文件路径
     * @param nameStr 文件名
     * @param sizeStr 文件大小
     * @param timeStr 文件时间
     */
    constructor(
        pathStr: String,
        nameStr: String,
        sizeStr: Long,
        timeStr: Long
    ) {
        // Same as above, and also records lastTime.
        path = pathStr
        name = nameStr
        fileSize = sizeStr
        lastTime = timeStr
    }
}
