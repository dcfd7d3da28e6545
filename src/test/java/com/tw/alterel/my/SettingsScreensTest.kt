/*
 * Checks the settings screens: PrivateActivity's three permission rows, the whitelist screen's two
 * sections, feedback input, and the about page's links. The device helper fakes permission state
 * by writing the enabled-listeners setting, the overlay flag and the usage-stats app op, and
 * PrivateActivity rereads them on resume. Whitelist choices persist through WhiteListDao across
 * freshly built screens, so each whitelist call sees what earlier taps stored.
 */
package com.tw.alterel.my

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.DeviceTest
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.view.GuideDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : DeviceTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listener entries are package/class; this one names this app's listener component.
     */
    private val listener = "${app.packageName}/com.tw.alterel.home.ZYNotificationListenerService"

    /**
     * usage is an AppOpsManager mode for OPSTR_GET_USAGE_STATS on this app's uid.
     */
    private fun device(listeners: String, overlay: Boolean, usage: Int) {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listeners)
        ShadowSettings.setCanDrawOverlays(overlay)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, usage)
    }

    /**
     * Every adapter position needs a laid-out holder, or the !! throws.
     */
    private fun rows(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /** The open/closed button of each permission row. */
    private fun PrivateActivity.buttons() =
        rows(findViewById(R.id.recyclerview)).map { it.findViewById<TextView>(R.id.privilege_list_item_jump) }

    private fun PrivateActivity.states() = buttons().map { it.text.toString() }

    @Test
    fun permissionRowsShowTheThreeChecksAndAClosedOverlayRowOpensItsSettings() {
        device(listener, overlay = false, usage = AppOpsManager.MODE_ALLOWED)
        val activity = Robolectric.buildActivity(PrivateActivity::class.java).setup().get()
        // Row order is listener, overlay, usage: listener and usage are granted, overlay is not.
        assertEquals(listOf("已开启", "未开启", "已开启"), activity.states())
        // Tapping the closed overlay row starts the overlay settings page.
        activity.buttons()[1].performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun permissionChecksReadOnlyThisAppAndRefreshOnResume() {
        // another app's listener does not count; MODE_DEFAULT is no grant
        device("other.app/.Listener", overlay = false, usage = AppOpsManager.MODE_DEFAULT)
        val controller = Robolectric.buildActivity(PrivateActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(listOf("未开启", "未开启", "未开启"), activity.states())
        // A guide shown while overlay was granted leaves no overlay guide once it is revoked.
        ShadowSettings.setCanDrawOverlays(true)
        activity.buttons()[0].performClick()
        ShadowSettings.setCanDrawOverlays(false)
        activity.buttons()[0].performClick()
        assertFalse(ShadowDialog.getLatestDialog() is GuideDialog)
        // The listener row's tap ends at the notification listener settings page.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.buttons()[2].performClick()
        // The closed usage row opens usage access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // back from the settings, ours the second of two listeners; open rows ignore taps
        device("other.app/.Listener:$listener", overlay = true, usage = AppOpsManager.MODE_ALLOWED)
        // The pause/resume triggers the recheck, and the idle lets it finish before the states are
        // read.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("已开启", "已开启", "已开启"), activity.states())
        // An open row's tap starts nothing.
        activity.buttons()[1].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Two launchable apps; a new whitelist screen's rows by header or app label, in order (this app left out). */
    private fun whitelist(): Map<String, View> {
        val pm = shadowOf(app.packageManager)
        for ((pkg, label) in listOf("a.alpha" to "Alpha", "b.beta" to "Beta")) {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter("android.intent.action.MAIN").apply {
                addCategory("android.intent.category.LAUNCHER")
            })
        }
        val list = Robolectric.buildActivity(WhiteListActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.white_list_recyclerview)
        // Waits until the list has items and the last one has a holder, so rows can read all of
        // them.
        idleUntil { list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
        // Keys each row by its header title or app label. associateBy keeps insertion order, so
        // the keys run top to bottom, and this app's own row is dropped.
        return rows(list).associateBy {
            (it.findViewById<TextView>(R.id.white_list_item_title) ?: it.findViewById(R.id.load_install_item_title)).text.toString()
        }.filterKeys { it != app.getString(R.string.app_name) }
    }

    @Test
    fun whitelistTapMovesAnAppBetweenTheSectionsAndTheStore() {
        val rows = whitelist()
        // Enabled header, then disabled header; both apps start in the disabled section.
        assertEquals(listOf("已开启", "未开启", "Alpha", "Beta"), rows.keys.toList())
        // Tapping Beta stores it, so a new screen lists it under the enabled header; tapping it
        // there moves it back.
        rows["Beta"]!!.performClick()
        val next = whitelist()
        assertEquals(listOf("已开启", "Beta", "未开启", "Alpha"), next.keys.toList())
        next["Beta"]!!.performClick()
        assertEquals(listOf("已开启", "未开启", "Alpha", "Beta"), whitelist().keys.toList())

        // A row stored twice still lists its app once.
        repeat(2) { WhiteListDao(app).add(AppInfoBean().apply { name = "Alpha"; packageName = "a.alpha" }) }
        // Alpha is stored, so it sits under the enabled header, and Beta stays under the disabled
        // one.
        assertEquals(listOf("已开启", "Alpha", "未开启", "Beta"), whitelist().keys.toList())
    }

    @Test
    fun feedbackNeedsTextCountsItAndFinishesOnSubmit() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val text = activity.findViewById<EditText>(R.id.feed_back_et)
        val commit = activity.findViewById<TextView>(R.id.feed_back_commit)
        // Empty and whitespace-only text both get the empty-content toast and leave the screen
        // open.
        for (blank in listOf("", "   ")) {
            text.setText(blank)
            commit.performClick()
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
        text.setText("很好用")
        // The counter shows characters typed over the 200 limit: three here.
        assertEquals("3/200", activity.findViewById<TextView>(R.id.feed_back_tv).text.toString())
        commit.performClick()
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheAgreementAndPrivacyPages() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("手机清理 V1.2.0", about.findViewById<TextView>(R.id.about_us_name).text.toString())
        // Each link starts an activity. Its class is loaded from the intent's component name and
        // built with that intent to read the URL its WebView loaded.
        val pages = listOf(R.id.agreement_privacy, R.id.agreement_private).map { link ->
            about.findViewById<View>(link).performClick()
            val intent = shadowOf(about).nextStartedActivity
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val page = Robolectric.buildActivity(screen, intent).setup().get()
            screen to shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        }
        assertEquals(listOf(
            ServiceAgreementActivity::class.java to "https://www.service-terms.example/agreement.html",
            PrivacyPolicyActivity::class.java to "http://app-docs.example/privacy.html"), pages)
    }
}
