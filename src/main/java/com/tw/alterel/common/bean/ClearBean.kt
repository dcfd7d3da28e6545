/*
 * Serializable description of one cleanable category: display text, an icon resource, a CleanType
 * tag, a selection flag, a size and optional file paths. Every secondary constructor delegates to
 * the empty primary one, so any field it does not set keeps its default: selected true, size 0,
 * and null text, type and paths.
 */
package com.tw.alterel.common.bean

import java.io.Serializable

class ClearBean() : Serializable {
    var title: String? = null
    var describe: String? = null
    var icon: Int = 0
    var clearType: CleanType? = null
    var isSelect: Boolean = true
    var size: Long = 0 //缓存大小
    var filePath: List<String>? = null

    enum class CleanType {
        type0, typeFile, typeHead, typeQQSpace, typeCache, typeShortVideo
    }

    constructor(title: String?, describe: String?, icon: Int, cleanType: CleanType?) : this() {
        this.title = title
        this.describe = describe
        this.icon = icon
        this.clearType = cleanType
    }

    /**
     * Same as the four-argument form, but lets the caller create the item unselected.
     */
    constructor(title: String?, describe: String?, icon: Int, cleanType: CleanType?, select: Boolean) : this() {
        this.title = title
        this.describe = describe
        this.icon = icon
        this.clearType = cleanType
        this.isSelect = select
    }


    /**
     * Used when the size is already known; isSelect stays true.
     */
    constructor(title: String?, describe: String?, icon: Int, cleanType: CleanType?, size: Long) : this() {
        this.title = title
        this.describe = describe
        this.icon = icon
        this.clearType = cleanType
        this.size = size
    }

    /**
     * Data-only form with no title, describe or icon, pairing a type with its size and paths.
     */
    constructor(cleanType: CleanType?, size: Long, filePath: List<String>?) : this() {
        this.clearType = cleanType
        this.size = size
        this.filePath = filePath
    }

}
