/*
 * Drives the home tool screens under Robolectric against a faked device: installed launcher apps,
 * usage stats, storage stats, active notifications and files made with the inherited file helper.
 * Each test builds one activity and waits with idleUntil for its list to fill. It then reads row
 * texts through the rows and tap helpers, clicks the screen's button and checks the effect on the
 * shadowed system services or on the files. Screens that play the clean animation get its result
 * back through finishAnimation, which must run after the button click has started
 * AnimationActivity.
 */
package com.tw.alterel.home

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.DeviceTest
import com.tw.alterel.MainActivity
import com.tw.alterel.fragment.ImportantNoticeFragmentDialog
import com.tw.alterel.home.view.HomeFragment
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.home.adapter.LoadInstallAdapter
import android.widget.FrameLayout
import com.tw.alterel.my.WhiteListDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** A tall screen, so that every row of the lists is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeToolsTest : DeviceTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** An installed user app with a launcher activity. */
    private fun installApp(pkg: String, label: String) {
        // Registers the package together with an activity whose filter matches MAIN plus LAUNCHER,
        // so that queries for launcher activities return this app.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun usedNow(pkg: String) {
        // Adds a daily usage bucket spanning the last hour (3,600,000 ms), last used one minute
        // ago (60,000 ms), so the app is reported as recently used.
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 3_600_000)
                .setLastTimeStamp(now).setLastTimeUsed(now - 60_000).build())
    }

    /** The text of view [text] in each row of list [list] (the clean screens' list by default). */
    private fun Activity.rows(text: Int, list: Int = R.id.clear_layout_recyclerview): List<String> =
        findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() } }

    /**
     * Clicks view [view] inside child [row] of the list. Child indexes count laid-out rows, so
     * they match item positions only while every row is on screen.
     */
    private fun Activity.tap(row: Int, view: Int, list: Int = R.id.clear_layout_recyclerview) =
        findViewById<RecyclerView>(list).getChildAt(row).findViewById<View>(view).performClick()

    private fun Activity.button(id: Int = R.id.clear_layout_btn) = findViewById<Button>(id)

    /** Runs the clean animation the screen started and hands its result back. */
    private fun finishAnimation(activity: Activity) {
        // Takes the next intent started for result, so each started animation is consumed once.
        // The assert fails here if the button started anything other than AnimationActivity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AnimationActivity::class.java.name, started.intent.component!!.className)
        // The animation runs as its own activity from the same intent. Once it is finishing, its
        // result code and data are delivered to the screen as if the system returned them.
        val animation = Robolectric.buildActivity(AnimationActivity::class.java, started.intent).setup().get()
        idleUntil { animation.isFinishing }
        shadowOf(activity).receiveResult(started.intent, shadowOf(animation).resultCode, shadowOf(animation).resultIntent)
    }

    @Test
    fun speedUpKillsRecentAppsOffTheWhitelist() {
        installApp("com.example.game", "Game")
        installApp("com.example.chat", "Chat")
        installApp("com.example.old", "Old")
        usedNow("com.example.game")
        usedNow("com.example.chat")
        // Chat is recently used but whitelisted, and Old is installed but never used, so Game is
        // the only row expected.
        WhiteListDao(app).add(AppInfoBean().apply { name = "Chat"; packageName = "com.example.chat" })

        val activity = Robolectric.buildActivity(ClearActivity::class.java).setup().get()
        // The list fills after setup, so the titles are read only once a first child exists.
        idleUntil { activity.findViewById<RecyclerView>(R.id.clear_layout_recyclerview).childCount > 0 }
        assertEquals(listOf("Game"), activity.rows(R.id.load_install_item_title))

        activity.button().performClick()
        // The shadow ActivityManager records the package last passed to killBackgroundProcesses,
        // which shows the click killed Game.
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager::class.java)).backgroundPackage)
        finishAnimation(activity)
        // With the animation result delivered, the screen shows its done tip and hides the clean
        // button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clear_layout_message_tips_ok).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clear_layout_btn).visibility)
    }

    @Test
    fun weChatRowsShowSizesAndCleanDeletesTheSelected() {
        val account = "Android/data/com.tencent.mm/MicroMsg/0123456789abcdef0123456789abcdef"
        // The two videos total 1024 + 2048 = 3072 bytes, which the first row shows as "3KB".
        val videos = listOf(file("$account/video/a.mp4", 1024), file("$account/video/b.mp4", 2048))
        val picture = file("$account/image2/3f/c.jpg", 512)
        // The .txt beside the picture is not counted: the second row reads "512B", not 612 bytes.
        file("$account/image2/3f/c.txt", 100)

        val activity = Robolectric.buildActivity(ClearWXActivity::class.java).setup().get()
        idleUntil { activity.rows(R.id.clear_item_size).firstOrNull() == "3KB" }
        assertEquals("512B", activity.rows(R.id.clear_item_size)[1])

        // Rows are cleaned in order, so once the selected second row is gone the first has had its turn.
        activity.tap(0, R.id.clear_item_select)
        activity.button().performClick()
        // The clean removes the picture, and the videos survive because their row was deselected
        // before the click.
        idleUntil { !picture.exists() }
        assertTrue(videos.all { it.exists() })
    }

    @Test
    fun shortVideoGroupsSelectAndCleanOnlyTheSelected() {
        // The first package's two cache files form one group of 1024 + 1024 = 2048 bytes ("2KB")
        // and the second package's file another of 512 bytes. The button totals both: 2560 bytes,
        // shown as 2.5KB.
        val aweme = listOf(file("Android/data/com.ss.android.ugc.aweme/cache/video/cache/v1", 1024),
            file("Android/data/com.ss.android.ugc.aweme/cache/video/cache/v2", 1024))
        val weishi = file("Android/data/com.tencent.weishi/cache/video_cache/local/w1", 512)

        val activity = Robolectric.buildActivity(LoadShortVideoActivity::class.java).setup().get()
        idleUntil { activity.rows(R.id.short_video_total_size).isNotEmpty() }
        assertEquals(listOf("2KB", "512B"), activity.rows(R.id.short_video_total_size))
        val button = activity.button()
        assertEquals("一键清理2.5KB", button.text.toString())

        // Deselecting the second group drops its 512 bytes from the button label, leaving 2048
        // bytes = 2KB.
        activity.tap(1, R.id.short_video_item_select)
        assertEquals("一键清理2KB", button.text.toString())
        button.performClick()
        // The files are checked right after the click with no idle, so the selected group is
        // deleted during the click itself while the deselected file is kept.
        assertTrue(aweme.none { it.exists() })
        assertTrue(weishi.exists())
    }

    @Test
    fun shortVideoWithoutFilesIsAlreadyClean() {
        // With no files laid down, the screen reports the best-state tip and hides the button
        // straight after setup.
        val activity = Robolectric.buildActivity(LoadShortVideoActivity::class.java).setup().get()
        assertEquals("已达到最佳状态", activity.findViewById<TextView>(R.id.clear_layout_message_tips).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clear_layout_btn).visibility)
    }

    @Test
    fun qqRowsShowSizesAndCleanDeletesTheFiles() {
        val qq = "Android/data/com.tencent.mobileqq/Tencent/MobileQQ"
        // 3072 bytes under ar_model fill the first row ("3KB") and 1024 under head fill the fifth
        // ("1KB"); no files are made for the rows between.
        val files = listOf(file("$qq/ar_model/m.bin", 3072), file("$qq/head/h.png", 1024))

        val activity = Robolectric.buildActivity(ClearQQActivity::class.java).setup().get()
        idleUntil { activity.rows(R.id.clear_item_size).firstOrNull() == "3KB" }
        assertEquals("1KB", activity.rows(R.id.clear_item_size)[4])

        // No row is tapped before the click, and both files are still expected to be deleted.
        activity.button().performClick()
        idleUntil { files.none { it.exists() } }
    }

    @Test
    fun notificationCleanListsAppsAndCancelsAll() {
        installApp("com.example.mail", "Mail")
        installApp("com.example.news", "News")
        // The listener service is created but not started. The screen reaches it through intents
        // it starts, which the test hands to startCommand itself with increasing start ids.
        val service = Robolectric.buildService(ZYNotificationListenerService::class.java).create()
        shadowOf(service.get()).addActiveNotification("com.example.mail", 1, Notification())
        shadowOf(service.get()).addActiveNotification("com.example.news", 2, Notification())
        // The third notification belongs to the system package, which has no launcher app
        // installed here, and it gets no row.
        shadowOf(service.get()).addActiveNotification("android", 3, Notification())

        val activity = Robolectric.buildActivity(ClearNoticeActivity::class.java).setup().get()
        service.withIntent(shadowOf(activity).nextStartedService).startCommand(0, 1)
        idleUntil { activity.findViewById<RecyclerView>(R.id.clear_layout_recyclerview).childCount > 0 }
        // The titles are sorted because the row order is not part of the check.
        assertEquals(listOf("Mail", "News"), activity.rows(R.id.notice_item_name).sorted())

        activity.button().performClick()
        // The clean click starts the service again, and delivering that intent leaves no active
        // notification.
        service.withIntent(shadowOf(activity).nextStartedService).startCommand(0, 2)
        assertEquals(0, service.get().activeNotifications.size)
        finishAnimation(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clear_layout_message_tips_ok).visibility)
    }

    @Test
    fun homeNotificationItemNeedsListenerAccess() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // A lambda, so each tap finds the grid's current fourth child (index 3), the notification
        // item.
        val item = { home.requireView().findViewById<RecyclerView>(R.id.recyclerview).getChildAt(3) }
        item().performClick()
        // Without listener access, the tap opens ImportantNoticeFragmentDialog under tag "3"
        // instead of the clean screen.
        idleUntil { home.childFragmentManager.findFragmentByTag("3") is ImportantNoticeFragmentDialog }

        // The secure setting lists enabled listeners as package/class. Naming this app's listener
        // grants access, so the next tap starts ClearNoticeActivity.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${ZYNotificationListenerService::class.java.name}")
        item().performClick()
        assertEquals(ClearNoticeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun softwareListsLargestFirstAndUninstallRemovesTheRow() {
        val stats = shadowOf(app.getSystemService(StorageStatsManager::class.java))
        // Code sizes are 1 MiB and 3 MiB (1L shl 20 and 3L shl 20), plus 4096 data bytes each. Big
        // is the larger and is listed first.
        for ((pkg, label, size) in listOf(Triple("com.example.small", "Small", 1L shl 20), Triple("com.example.big", "Big", 3L shl 20))) {
            installApp(pkg, label)
            stats.addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(),
                StorageStats().apply { codeBytes = size; dataBytes = 4096 })
        }

        val activity = Robolectric.buildActivity(InstallActivity::class.java).setup().get()
        val count = activity.findViewById<TextView>(R.id.layout_file_count)
        idleUntil { activity.rows(R.id.load_install_item_title, R.id.recyclerview).isNotEmpty() }
        // The counter reads selected/total: none of 2 selected.
        assertEquals("0/2", count.text.toString())
        assertEquals(listOf("Big", "Small"), activity.rows(R.id.load_install_item_title, R.id.recyclerview))

        activity.tap(0, R.id.load_install_item_select, R.id.recyclerview)
        assertEquals("1/2", count.text.toString())
        val button = activity.button(R.id.clear_button)
        assertTrue(button.isEnabled)
        button.performClick()
        // The uninstall goes through the system: an ACTION_DELETE intent whose data is the package
        // URI.
        val uninstall = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.example.big", uninstall.dataString)

        // The test stands in for the system, and the removed-package broadcast makes the screen
        // drop Big's row.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.big")))
        idleUntil { activity.rows(R.id.load_install_item_title, R.id.recyclerview) == listOf("Small") }
        // The row that moved up still selects its own app.
        activity.tap(0, R.id.load_install_item_select, R.id.recyclerview)
        assertEquals("1/2", count.text.toString())
    }

    @Test
    fun uninstallChainRunsAgainAfterAnEarlierRound() {
        "ABCDE".forEach { installApp("com.example.$it", "$it") }
        val activity = Robolectric.buildActivity(InstallActivity::class.java).setup().get()
        val rows = { activity.rows(R.id.load_install_item_title, R.id.recyclerview) }
        idleUntil { rows().size == 5 }
        // Each uninstall the screen starts is answered by the system's broadcast, which starts the next.
        fun uninstall(vararg picks: Int) {
            picks.forEach { activity.tap(it, R.id.load_install_item_select, R.id.recyclerview) }
            activity.button(R.id.clear_button).performClick()
            repeat(picks.size) {
                // Each answer waits for one fewer row before the next started delete is answered,
                // so starts and broadcasts stay paired.
                val left = rows().size - 1
                app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, shadowOf(activity).nextStartedActivity.data))
                idleUntil { rows().size == left }
            }
        }
        uninstall(1)
        uninstall(0, 3)
        assertEquals(listOf("C", "D"), rows())

        // A cancelled dialog sends no broadcast; its app stays selected and follows in the next round.
        activity.tap(1, R.id.load_install_item_select, R.id.recyclerview)
        activity.button(R.id.clear_button).performClick()
        // Pops D's delete intent without answering it, which stands for the cancelled dialog.
        shadowOf(activity).nextStartedActivity
        // uninstall(0) selects C as well. Its loop answers one started delete, and the extra
        // broadcast answers the other, so both rows go.
        uninstall(0)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, shadowOf(activity).nextStartedActivity.data))
        idleUntil { rows().isEmpty() }
    }

    @Test
    fun recycledAppRowShowsItsOwnUsageLabel() {
        // Row 0 has neither size nor occupy set, while row 1 has 1 MiB and 4096 bytes. Binding row
        // 1 into the holder that showed row 0 must swap the label for the install_app_size string.
        val adapter = LoadInstallAdapter(listOf(AppInfoBean(), AppInfoBean().apply { size = 1L shl 20; occupy = 4096 }))
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0) // an app with nothing in use: "not used recently"
        adapter.onBindViewHolder(holder, 1)
        assertEquals(app.getString(R.string.install_app_size), holder.load1.text.toString())
    }
}
