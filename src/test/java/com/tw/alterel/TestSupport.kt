package com.tw.alterel

import android.os.Looper
import com.android.stubs.Device
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Base of the screen tests: installs the device stand-ins, lets background work finish, and removes
 * the files a test placed on the device's storage.
 */
abstract class DeviceTest {
    private val made = ArrayList<File>()

    @Before
    fun installDevice() = Device.install()

    @After
    fun removeFiles() = made.forEach { it.deleteRecursively() }

    /** A file of [size] bytes at [path] (relative to the external storage), removed after the test. */
    fun file(path: String, size: Int): File {
        val file = File(Device.storage, path)
        var top = file
        while (!top.parentFile!!.exists()) top = top.parentFile!!
        if (!top.exists()) made += top
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(size))
        return file
    }

    /** Runs the main looper (and real time, for background threads) until [done] holds. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
