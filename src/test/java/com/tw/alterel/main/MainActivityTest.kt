/*
 * Starts MainActivity on a phone-sized screen and checks, in one pass, the home grid titles, the
 * two tabs and their fragments, and the news tab's WebView. For the WebView it checks the page
 * loaded, the error panel when no network is active, and how back presses are handled. The back
 * helper sends presses through dispatchKeyEvent as full down/up pairs.
 */
package com.tw.alterel.main

import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.qingmang.alterel.R
import com.tw.alterel.DeviceTest
import com.tw.alterel.MainActivity
import com.tw.alterel.home.view.HomeFragment
import com.tw.alterel.fragment.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone screen, so both grid rows are laid out
class MainActivityTest : DeviceTest() {

    @Test
    fun startShowsHomeItemsTabsAndNewsTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The grid is read only after the scanning label is gone.
        idleUntil { activity.findViewById<View>(R.id.tv_scanning).visibility == View.GONE }
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val titles = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.home_item_title).text }
        assertEquals(listOf("手机加速", "微信清理", "短视频清理", "通知清理", "QQ清理", "软件管理"), titles)

        val tabs = activity.findViewById<TabLayout>(R.id.main_tab)
        assertEquals(2, tabs.tabCount)
        // Destructures the first two fragments in the manager: home, then news.
        val (home, news) = activity.supportFragmentManager.fragments
        assertTrue(home is HomeFragment && news is NotificationsFragment)
        tabs.getTabAt(1)!!.select()
        idleUntil { home.isHidden }
        assertFalse(news.isHidden)

        val web = news.requireView().findViewById<WebView>(R.id.vWebView)
        assertEquals("https://h5.yladm.com/Brawn/infoflow.html?access_key=YOUR_ACCESS_KEY&cp=1&fd=1&ad=1",
            shadowOf(web).lastLoadedUrl)
        // No network: the next page start swaps the WebView for the error panel.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Calls the installed WebViewClient directly with the last loaded URL to simulate a page
        // start.
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        assertEquals(View.VISIBLE, news.requireView().findViewById<View>(R.id.vClError).visibility)
        assertEquals(View.GONE, web.visibility)

        // Back leaves fullscreen video first, then walks the web history.
        var videoHidden = false
        val video = View(activity)
        shadowOf(web).webChromeClient.onShowCustomView(video) { videoHidden = true }
        back(activity)
        // The first back runs the custom view's hide callback and takes the video's holder off the
        // window, so the holder's parent becomes null.
        assertEquals(listOf(true, null), listOf(videoHidden, (video.parent as View).parent)) // holder off the decor
        shadowOf(web).setCanGoBack(true)
        back(activity)
        // With history available, the second back calls goBack once and does not finish the
        // activity.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    /**
     * A full back press, ACTION_DOWN then ACTION_UP.
     */
    private fun back(activity: MainActivity) =
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
}
