package com.tw.alterel.common.utils

import android.content.Context
import android.content.pm.PackageManager

object AppIsInstalledUtils {
    /**
     * True when QQ or TIM is installed; both keep their caches in the folders the QQ scan reads.
     */
    fun isQQClientAvailable(context: Context): Boolean {
        return arrayOf("com.tencent.mobileqq", "com.tencent.tim").any {
            try {
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
