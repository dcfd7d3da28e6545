package com.tw.alterel.common.bean

import android.graphics.drawable.Drawable

/**
 * One listed file: title is its name, desc its path, size the formatted size and longSize the
 * bytes. The icon is set by the lister after construction.
 */
class LayoutElementParcelable(
    name: String?, path: String?, var permission: String?, sizeString: String,
    var isDirectory: Boolean, var date: Long, var longSize: Long
) {
    var title: String? = name
    var desc: String? = path
    var size: String = sizeString
    var icon: Drawable? = null
}
