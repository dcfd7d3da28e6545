/*
 * Pairs an app name with its icon Drawable; both arrive non-null but are stored as nullable
 * properties.
 */
package com.tw.alterel.common.bean

import android.graphics.drawable.Drawable

class NoticeBean(appName:String,icon:Drawable) {
    var appName: String? = appName
    var icon: Drawable? = icon
}
