/*
 * Application class that keeps the running instance reachable through get(), runs
 * ApplicationHelper setup, and installs CrashHandler as the process's default handler for uncaught
 * exceptions unless one is already in place.
 */
package com.tw.alterel.app

import android.app.Application
import com.tw.alterel.common.helper.ApplicationHelper
import com.tw.alterel.common.helper.CrashHandler

class BaseApplication : Application() {

    companion object {
        /**
         * Calling get() before onCreate has assigned this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun get(): BaseApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the helpers run, so get() already works while they set themselves up.
        instance = this
        ApplicationHelper.init(this)
        // 崩溃日志：CrashHandler 保存上一个默认处理器，再接管未捕获异常
        // (installed once per process, so it never keeps itself as the previous handler)
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashHandler) {
            val crashHandler = CrashHandler.getInstance()
            crashHandler.init(this)
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        }
    }
}
