/*
 * Path paired with an open mode; the name is the last segment of the path.
 */
package com.tw.alterel.common.bean

import com.tw.alterel.common.utils.OpenMode
import java.io.File

open class HybridFile(var openMode: OpenMode?, var filePath: String?) {
    private val TAG = "HybridFile"
    open fun getName(): String? {
        // File(null) throws, so filePath must be set before getName is called.
        return File(filePath).name
    }
}
