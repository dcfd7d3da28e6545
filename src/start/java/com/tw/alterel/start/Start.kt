/*
 * Opens one screen of the app in Robolectric from a command line and reports what it shows. main
 * passes the arguments through a system property and runs StartScreen under JUnit. start parses
 * the arguments into an activity name, extras and an output path, builds and resumes the activity,
 * and advances the main looper so that background work can post its results. It then prints the
 * visible texts of the activity and any showing dialog, and saves a PNG of the topmost window.
 */
package com.tw.alterel.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.android.stubs.Device
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts one screen of the app under Robolectric, as `am start` would on a device:
 * `Start [activity class] [--es key value] [--ei key value] [--out file.png]`. The default screen is
 * MainActivity. Prints the texts the screen shows and saves a screenshot.
 */
fun main(args: Array<String>) {
    // Must be set before JUnitCore loads the Robolectric runner, or the setting has no effect.
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // The screen runs in Robolectric's own class loader, so the arguments travel as a property.
    System.setProperty("start.args", args.joinToString("\n"))
    // Runs the single test and waits for it to finish.
    val result = JUnitCore.runClasses(StartScreen::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    // Exits with 0 on success and 1 on any failure, so scripts can check the result.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * A fixed SDK and screen qualifiers make every run render the same way; NATIVE graphics makes draw
 * produce real pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {

    @Test
    fun start() {
        // Called before the activity is built, so the screen starts on the prepared device.
        Device.install()
        var name = "com.tw.alterel.MainActivity"
        var out = File("target/screen.png")
        val intent = Intent()
        // Filtering out empty strings makes an empty property give no arguments and keep the
        // defaults.
        val iterator = System.getProperty("start.args", "").split("\n").filter { it.isNotEmpty() }.iterator()
        while (iterator.hasNext()) {
            // For example, ".home.ClearActivity --ei count 3" gives
            // com.tw.alterel.home.ClearActivity with an int extra count = 3. A flag without its
            // values throws NoSuchElementException.
            when (val arg = iterator.next()) {
                "--es" -> intent.putExtra(iterator.next(), iterator.next())
                "--ei" -> intent.putExtra(iterator.next(), iterator.next().toInt())
                "--out" -> out = File(iterator.next())
                else -> name = if (arg.startsWith(".")) "com.tw.alterel$arg" else arg
            }
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Activity>
        intent.setClass(RuntimeEnvironment.getApplication(), type)
        // setup drives the activity through create, start, postCreate and resume, so its views are
        // laid out before the looper is advanced.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Let background scans finish and their results reach the screen.
        repeat(30) {
            Thread.sleep(100)
            // Thirty rounds of real 100 ms sleeps plus 100 ms of looper time give about 3 s in
            // each clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The latest dialog is used only if it is still showing, so one that was dismissed falls
        // back to the activity window.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("Screen: $name")
        printTexts(activity.window.decorView)
        if (dialog != null) {
            println("Dialog:")
            printTexts(dialog.window!!.decorView)
        }
        // Sizes are held at 1 or more because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates the folders for the output path, such as target for the default.
        out.absoluteFile.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace("\n", " "))
        // Depth-first, so texts print in layout order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
