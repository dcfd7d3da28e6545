/*
 * Holds process-wide state in top-level properties: the Application stored by init, which must run
 * before isApkInDebug reads it, and a flag recording whether the main activity runs in the
 * background.
 */
package com.tw.alterel.common.helper

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

lateinit var appContext: Application

var mainActivityBackRun = false

object ApplicationHelper {

    fun init(application: Application) {
        appContext = application
    }

    fun setMainActivityBackRun(isRun: Boolean) {
        mainActivityBackRun = isRun;
    }

    fun isApkInDebug(): Boolean {
        return try {
            val info = appContext.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }

    }

    fun setBackstage(context: Context) {

    }

}
