/*
 * Runs MainActivity's home screen on a phone-sized configuration and checks the junk-scan header,
 * the clean flow through AnimationActivity, the detail screen and the permission dialogs. junk()
 * places two folders. start() opens MainActivity and waits until the scanning label is gone, and
 * rescan() repeats that wait through the scan button. Every screen opened with open() is kept in
 * started and torn down in reverse order after each test. Results of started activities are fed
 * back by hand with receiveResult, from intents captured on the shadow.
 */
package com.tw.alterel.home

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.android.stubs.Device
import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.DeviceTest
import com.tw.alterel.MainActivity
import com.tw.alterel.file.DeepClearActivity
import com.tw.alterel.fragment.ImportantNoticeFragmentDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

// A phone screen, so every grid and list row is laid out; HomeFragment instrumented so that its
// System.currentTimeMillis follows Robolectric's clock (the five-minute rule).
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = ["com.tw.alterel.home.view"])
class HomeFragmentTest : DeviceTest() {
    /**
     * One MiB, 1048576 bytes.
     */
    private val mb = 1024 * 1024
    private val started = ArrayList<ActivityController<*>>()
    private lateinit var main: MainActivity

    /**
     * The list is reversed, so screens opened later are destroyed before MainActivity.
     */
    @After
    fun closeActivities() = started.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    private fun start() = open(MainActivity::class.java).let { main = it; scanned() }

    private fun <T : View> view(id: Int, activity: Activity = main): T = activity.findViewById(id)

    private fun scanned() = idleUntil { view<View>(R.id.tv_scanning).visibility == View.GONE }

    /** Runs what the main looper holds first, so that only the rescan's own result ends the wait. */
    private fun rescan() {
        shadowOf(Looper.getMainLooper()).idle()
        view<View>(R.id.scanImage).performClick()
        scanned()
    }

    /** "done" for the finished state, else "value|unit|background colour". */
    private fun header() = if (view<View>(R.id.home_clear_top_complete).visibility == View.VISIBLE) "done" else
        "${view<TextView>(R.id.home_clear_top_size).text}|${view<TextView>(R.id.home_clear_top_size_unit).text}|" +
            "%06x".format((view<View>(R.id.home_clear_top).background as ColorDrawable).color and 0xffffff)

    private fun junk() {
        file("LOST.DIR/a", 3 * mb) // rule mode 0
        file("baidu/tempdata/b", mb / 2) // rule mode 4
    }

    private fun junkGone() = listOf("LOST.DIR", "baidu/tempdata").none { File(Device.storage, it).exists() }

    /**
     * getChildAt indexes laid-out children. It matches the adapter position here because the tall
     * screen lays out every row.
     */
    private fun clickItem(position: Int) = view<RecyclerView>(R.id.recyclerview).getChildAt(position).performClick()

    /** Taps the dialog's start button; gives the screen it opens for a result. */
    private fun accept(manager: FragmentManager, tag: String): Intent {
        // The dialog is looked up again on each call because it is shown asynchronously.
        val dialog = { manager.findFragmentByTag(tag) as ImportantNoticeFragmentDialog? }
        idleUntil { dialog()?.view != null }
        dialog()!!.requireView().findViewById<View>(R.id.startTv).performClick()
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    private fun Intent.screen() = component!!.className

    /**
     * This sets the usage-stats app op for this app's uid and package.
     */
    private fun usageAccess(mode: Int) = shadowOf(main.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.packageName, mode)

    @Test
    fun scanShowsSummedSizeAndStateAndRescans() {
        junk()
        start()
        // 3 MiB plus 0.5 MiB shows as 3.5 MB on the 0fdaa2 background.
        assertEquals("3.5|MB|0fdaa2", header())
        // Rescans with sums at the 1 MiB and 30 MiB thresholds (0.5 MiB stays under the other folder).
        val states = listOf(mb / 2 - 1 to "done", mb / 2 to "1|MB|0fdaa2", 59 * mb / 2 - 1 to "30|MB|0fdaa2", 59 * mb / 2 to "30|MB|ff9100")
        for ((size, shown) in states) {
            File(Device.storage, "LOST.DIR/a").writeBytes(ByteArray(size))
            rescan()
            assertEquals(shown, header())
        }

        // Storage permission granted: MainActivity posts READ_EXTERNAL_STORAGE and the header rescans.
        listOf("LOST.DIR", "baidu").forEach { File(Device.storage, it).deleteRecursively() }
        // The callback is called directly, as if the user had granted access. The scanning label
        // becoming visible shows it starts a scan.
        main.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE_CODE, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, view<View>(R.id.tv_scanning).visibility)
        scanned()
        assertEquals("done", header())
    }

    @Test
    fun cleanDeletesFoundFoldersRunsAnimationAndHoldsFiveMinutes() {
        junk()
        start()
        // The clean removes both folders before any animation result is delivered.
        view<View>(R.id.home_clear_top_btn).performClick()
        idleUntil { junkGone() }
        val request = shadowOf(main).nextStartedActivityForResult
        // The requested AnimationActivity is built by hand from the captured intent.
        val screen = open(AnimationActivity::class.java, request.intent)
        idleUntil { screen.isFinishing }
        val animation = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, animation.resultCode)
        assertTrue(animation.resultIntent.getBooleanExtra("isCleanFinish", false))
        // The animation's own result and intent are passed back to MainActivity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, animation.resultIntent)
        idleUntil { header() == "done" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the clean's own switch to finished

        // For five minutes after a clean, scans show the finished state; then the size counts again.
        junk()
        rescan()
        assertEquals("done", header())
        // Advancing the looper clock five minutes also moves System.currentTimeMillis for the
        // instrumented package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        rescan()
        assertEquals("3.5|MB|0fdaa2", header())

        // Leaving while the clean's switch to finished is pending drops the switch.
        view<View>(R.id.home_clear_top_btn).performClick()
        // MainActivity, the first controller, is destroyed and removed so closeActivities skips
        // it. The idle then runs past the two-second switch with no screen left.
        started.removeAt(0).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun detailsListModesTogglesSizeCleansAndReturnsFinish() {
        junk()
        start()
        view<View>(R.id.home_clear_top_details).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val detail = open(CacheDetailActivity::class.java, request.intent)
        val rows = view<RecyclerView>(R.id.clear_layout_recyclerview, detail)
        // Only two categories are found, one per junk folder.
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.short_video_title).text }
        assertEquals(listOf("未知文件", "卸载残留"), titles)
        val size = view<TextView>(R.id.clear_layout_message_size, detail)
        assertEquals("3.5MB", size.text)
        // Deselecting the second category drops its 0.5 MiB, so 3.5MB becomes 3MB.
        rows.getChildAt(1).findViewById<View>(R.id.short_video_item_select).performClick()
        assertEquals("3MB", size.text)

        // The deselected category's folder is kept.
        view<View>(R.id.clear_layout_btn, detail).performClick()
        // LOST.DIR is removed and the deselected tempdata folder is kept.
        assertEquals(listOf(false, true), listOf("LOST.DIR", "baidu/tempdata").map { File(Device.storage, it).exists() })
        val animation = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(AnimationActivity::class.java.name, animation.screen())
        shadowOf(detail).receiveResult(animation, Activity.RESULT_OK, Intent().putExtra("isCleanFinish", true))
        // A finished result hides the clean button.
        assertEquals(View.GONE, view<View>(R.id.clear_layout_btn, detail).visibility)

        // Back is sent as a down and up pair. The screen finishes with isCleanFinish true in its
        // result.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) detail.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        assertTrue(detail.isFinishing)
        val result = shadowOf(detail).resultIntent
        assertTrue(result.getBooleanExtra("isCleanFinish", false))
        shadowOf(main).receiveResult(request.intent, shadowOf(detail).resultCode, result)
        idleUntil { header() == "done" }
    }

    @Test
    fun permissionDialogGrantsThenOpensScreens() {
        start()
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Usage" } })
        usageAccess(AppOpsManager.MODE_DEFAULT) // as on a fresh device (Robolectric's default is allowed)
        clickItem(0)
        // Item 0 shows the dialog tagged 1 in the first fragment's child manager, and accepting it
        // asks for the usage-access settings.
        val settings = accept(main.supportFragmentManager.fragments[0].childFragmentManager, "1")
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)

        usageAccess(AppOpsManager.MODE_ALLOWED)
        // Even a cancelled result goes on to ClearActivity, because the app op now reads allowed.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(ClearActivity::class.java.name, shadowOf(main).nextStartedActivity.screen())
        clickItem(0)
        // With access allowed, item 0 opens ClearActivity straight away.
        assertEquals(ClearActivity::class.java.name, shadowOf(main).nextStartedActivity.screen())

        // Tags 8 and 9 ask for the Android/data folder, then open deep clean.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")
        // Tag 9 leads to deep-clean type 4 and tag 8 to type 5.
        for ((tag, type) in listOf("9" to 4, "8" to 5)) {
            ImportantNoticeFragmentDialog().show(main.supportFragmentManager, tag)
            val request = accept(main.supportFragmentManager, tag)
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)
            // Returning the tree with read and write grant flags lets the screen go on to
            // DeepClearActivity.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
            val deep = shadowOf(main).nextStartedActivity
            assertEquals(DeepClearActivity::class.java.name to type, deep.screen() to deep.getIntExtra("type", -1))
        }
    }
}
