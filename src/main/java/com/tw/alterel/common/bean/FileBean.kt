package com.tw.alterel.common.bean

import java.io.File

open class FileBean() {
    var name: String? = null
    var path: String? = null
    var fileSize: Long = 0
    var lastTime: Long = 0
    /**
     * The file this bean was built from; null for beans filled field by field.
     */
    var deleteFile: File? = null

    constructor(file: File, fileLength: Long) : this() {
        name = file.name
        path = file.path
        fileSize = fileLength
        lastTime = file.lastModified()
        deleteFile = file
    }
}
