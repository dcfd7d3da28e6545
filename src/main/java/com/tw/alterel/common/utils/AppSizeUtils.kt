package com.tw.alterel.common.utils

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager

/**
 * Reads an app's storage use from StorageStatsManager (Android 8 and later, with usage access for
 * other apps) and hands it to the one listener, on the calling thread, before inits returns.
 */
class AppSizeUtils private constructor() {
    private var onBackListener: OnBackListener? = null

    companion object {
        private val instance = AppSizeUtils()

        fun getInstance(): AppSizeUtils {
            return instance
        }
    }

    fun setOnBackListener(listener: OnBackListener) {
        onBackListener = listener
    }

    /**
     * An app that cannot be measured reports nothing.
     */
    fun inits(context: Context, packageName: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageName == null) return
        try {
            val manager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle())
            onBackListener?.backData(stats.cacheBytes, stats.dataBytes, stats.appBytes, packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnBackListener {
        /**
         * Bytes of the app's cache, its data (cache included) and its code.
         */
        fun backData(cacheSize: Long, dataSize: Long, appSize: Long, packageName: String?)
    }
}
