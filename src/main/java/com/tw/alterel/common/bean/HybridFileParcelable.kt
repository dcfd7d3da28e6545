/*
 * Listing entry that always starts in OpenMode.FILE with the given path, and adds permission,
 * date, size and a directory flag.
 */
package com.tw.alterel.common.bean

import com.tw.alterel.common.utils.OpenMode

class HybridFileParcelable(
    var path: String?, var permission: String?, var date: Long, var size: Long,
    var isDirectory: Boolean
) : HybridFile(OpenMode.FILE, path) {
    private var name: String? = null

    /**
     * Replaces the inherited open mode after construction.
     */
    fun setMode(mode: OpenMode) {
        openMode = mode
    }

    /**
     * Does not derive the name from the path; it returns null until setName is called.
     */
    override fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

}
