/*
 * Central helpers that all get their Context from BaseApplication.get(): shared-preference reads
 * and writes, toasts, package-info lookups, a connectivity check and tag-filtered logging. The
 * Any.* extensions ignore their receiver and forward to the same-named object functions, so code
 * that imports them can call these helpers from any object. Every preference call opens the named
 * file in private mode and logs through logd.
 */
package com.tw.alterel.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.tw.alterel.app.BaseApplication

object Candy {
    val TAG = "alteRel"

    /**
     * Extension forms only forward; their defaults match the object functions they call.
     */
    fun Any.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Candy.toast(message, duration)
    }

    fun Any.spReadBoolean(fileName: String, key: String, defaultValue: Boolean = false): Boolean {
        return Candy.spReadBoolean(fileName, key, defaultValue)
    }

    fun Any.spReadInt(fileName: String, key: String, defaultValue: Int = 0): Int {
        return Candy.spReadInt(fileName, key, defaultValue)
    }

    fun Any.spReadLong(fileName: String, key: String, defaultValue: Long = 0): Long {
        return Candy.spReadLong(fileName, key, defaultValue)
    }

    fun Any.spReadString(fileName: String, key: String, defaultValue: String = ""): String? {
        return Candy.spReadString(fileName, key, defaultValue)
    }

    fun Any.spWrite(fileName: String, key: String, value: Any) {
        Candy.spWrite(fileName, key, value)
    }

    /**
     * Chooses the putter by runtime type. A Double is stored as its string form, for example 1.5
     * becomes "1.5", so it must be read back with spReadString and parsed. Any other type throws
     * before apply, so nothing is written.
     */
    fun spWrite(fileName: String, key: String, value: Any) {
        val edit = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        when (value) {
            is String -> edit.putString(key, value)
            is Int -> edit.putInt(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is Float -> edit.putFloat(key, value)
            is Long -> edit.putLong(key, value)
            is Double -> edit.putString(key, value.toString())
            else -> throw IllegalArgumentException("spWrite unhandled class type $value")
        }
        logd("spWrite [$fileName] [$key] $value")
        // apply saves in the background, so the call returns before the value reaches disk.
        edit.apply()
    }

    fun spReadString(fileName: String, key: String, defaultValue: String = ""): String? {
        val value = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getString(key, defaultValue)
        logd("spReadString [$fileName] [$key] [$defaultValue] [$value]")
        return value
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning the default.
     */
    fun spReadInt(fileName: String, key: String, defaultValue: Int = 0): Int {
        val value = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getInt(key, defaultValue)
        logd("spReadInt [$fileName] [$key] [$defaultValue] [$value]")
        return value
    }

    fun spReadBoolean(fileName: String, key: String, defaultValue: Boolean = false): Boolean {
        val value = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
        logd("spReadBoolean [$fileName] [$key] [$defaultValue] [$value]")
        return value
    }

    fun spReadLong(fileName: String, key: String, defaultValue: Long = 0): Long {
        val value = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getLong(key, defaultValue)
        logd("spReadLong [$fileName] [$key] [$defaultValue] [$value]")
        return value
    }

    /**
     * Falls back to -1 when the package lookup throws.
     */
    val appVersionCode: Int
        get() = try {
            BaseApplication.get().packageManager.getPackageInfo(
                BaseApplication.get().packageName,
                0
            ).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

    /**
     * Falls back to an empty string when the lookup or label loading throws.
     */
    val appName: String
        get() = try {
            BaseApplication.get().packageManager.getPackageInfo(
                BaseApplication.get().packageName,
                0
            ).applicationInfo.loadLabel(BaseApplication.get().packageManager).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    fun hasNetwork(): Boolean {
        val manager = BaseApplication.get()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // Requires an active network that reports both isConnected and the CONNECTED state; no
        // active network gives false.
        return info != null && info.isConnected && info.state === NetworkInfo.State.CONNECTED
    }

    fun toast(message: String, duration: Int) {
        Toast.makeText(BaseApplication.get(), message, duration).show()
    }

    fun logd(text: String) {
        // Skips empty messages as well as all messages whenever DEBUG is false.
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.d(TAG, text)
        }
    }

    fun loge(text: String) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.e(TAG, text)
        }
    }

    /**
     * Getter always returns false, so logd and loge currently print nothing.
     */
    val DEBUG: Boolean
        get() {
            return false
        }
}
