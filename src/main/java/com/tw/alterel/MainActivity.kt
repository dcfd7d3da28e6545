/*
 * Hosts two fragments in one container and switches between them from a bottom TabLayout by
 * showing one and hiding the other. At start it asks for storage read and write access if either
 * is missing, and on a full grant it posts a READ_EXTERNAL_STORAGE GlobalEvent on EventBus for
 * subscribers to react to. Back on the News tab goes first through the fragment's video and
 * WebView history before the activity's default handling.
 */
package com.tw.alterel

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.google.android.material.tabs.TabLayout
import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.utils.AppPermissionUtils
import com.tw.alterel.common.utils.Bus
import com.tw.alterel.common.utils.GlobalEvent
import com.tw.alterel.fragment.NotificationsFragment
import com.tw.alterel.home.view.HomeFragment

import org.greenrobot.eventbus.EventBus

/**
 * Launcher screen: a bottom bar with two tabs, Home (HomeFragment) and News (NotificationsFragment).
 * Both fragments are added once; a tab only shows one and hides the other.
 */
class MainActivity : BaseActivity() {

    /**
     * Both fragments are built with the activity and kept as fields, so tab switches and Back
     * always reach the same instances.
     */
    private val homeFragment = HomeFragment()
    private val notificationsFragment = NotificationsFragment()
    private val storagePermissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // commitNow attaches both fragments at once, and hiding News leaves Home visible to match
        // tab 0, which TabLayout selects by default.
        supportFragmentManager.beginTransaction()
            .add(R.id.main_container, homeFragment)
            .add(R.id.main_container, notificationsFragment)
            .hide(notificationsFragment)
            .commitNow()
        findViewById<TabLayout>(R.id.main_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 means Home; any other position shows News.
                val show = if (tab.position == 0) homeFragment else notificationsFragment
                val hide = if (tab.position == 0) notificationsFragment else homeFragment
                // show and hide keep both fragments and their views alive, so the WebView's
                // history and Home's state survive tab switches.
                supportFragmentManager.beginTransaction().show(show).hide(hide).commit()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The scan needs storage access; once granted, HomeFragment rescans on READ_EXTERNAL_STORAGE.
        if (AppPermissionUtils.lacksPermissions(this, *storagePermissions)) {
            // The request code lets onRequestPermissionsResult pick out this request's answer.
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_STORAGE_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The isNotEmpty check matters because all() on an empty array returns true, and an
        // interrupted request comes back with no results.
        if (requestCode == REQUEST_STORAGE_CODE && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            EventBus.getDefault().post(GlobalEvent(Bus.READ_EXTERNAL_STORAGE))
        }
    }

    /**
     * On the News tab, Back first leaves fullscreen video, then walks the WebView history; only
     * then does it leave the app.
     */
    override fun onBackPressed() {
        // Tab index 1 is News.
        if (findViewById<TabLayout>(R.id.main_tab).selectedTabPosition == 1) {
            // A true return means Back was used up leaving fullscreen video.
            if (notificationsFragment.hiddenVideoView()) return
            if (notificationsFragment.webViewCanGoBack()) {
                notificationsFragment.webViewGoBack()
                return
            }
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * Request code for the storage permission request, matched when the result comes back.
         */
        const val REQUEST_STORAGE_CODE = 100
    }
}
