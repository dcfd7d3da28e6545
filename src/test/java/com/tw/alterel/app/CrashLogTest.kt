/*
 * Checks that the default uncaught-exception handler is a CrashHandler, which writes a crash log
 * under the app's external cache folder before trying to end the process. NoExit turns that exit
 * into a SecurityException on the crashing thread, so the test keeps running. The test then checks
 * the log's first two lines for the exception message and the frame that threw.
 */
package com.tw.alterel.app

import com.tw.alterel.DeviceTest
import com.tw.alterel.common.helper.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class CrashLogTest : DeviceTest() {

    /** CrashHandler ends the process after writing its log; this turns that exit into an exception. */
    private class NoExit : SecurityManager() {
        /**
         * Every permission other than exit is allowed, so only the exit is refused.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    @Test
    fun uncaughtExceptionLeavesCrashLog() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        val dir = File(RuntimeEnvironment.getApplication().externalCacheDir, "clearmasterlog")
        try {
            // The manager is installed only around the crashing thread and removed in finally, so
            // it never outlasts the crash.
            System.setSecurityManager(NoExit())
            try {
                val crashing = Thread { throw IllegalStateException("scan failed") }
                crashing.start()
                crashing.join()
            } finally {
                System.setSecurityManager(null)
            }
            // Exactly one file named clearmaster, then digits, then .txt must exist, because
            // single throws otherwise.
            val log = dir.listFiles()!!.single { it.name.matches(Regex("clearmaster\\d+\\.txt")) }.readLines()
            assertEquals("scan failed", log[0])
            // The throwing frame is the lambda in this test, so its class name starts with
            // CrashLogTest.
            assertTrue(log[1], log[1].matches(Regex("file:CrashLogTest.kt class:com.tw.alterel.app.CrashLogTest.* method:.* line:\\d+")))
        } finally {
            dir.deleteRecursively()
            dir.parentFile!!.delete() // the app's external cache folder, if nothing else is in it
        }
    }
}
