package com.tw.alterel.common.bean

import android.graphics.drawable.Drawable

/**
 * Not Serializable; it holds a Drawable only for display.
 */
class NoticeBean(applyName:String,applyImage:Drawable) {
    var appName: String? = applyName
    var icon: Drawable? = applyImage
}
