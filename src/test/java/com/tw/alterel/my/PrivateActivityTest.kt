package com.tw.alterel.my

import android.app.AppOpsManager
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.DeviceTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PrivateActivityTest : DeviceTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val listener = "${app.packageName}/com.tw.alterel.home.ZYNotificationListenerService"

    private fun device(listeners: String, overlay: Boolean, usage: Int) {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listeners)
        ShadowSettings.setCanDrawOverlays(overlay)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, usage)
    }

    private fun buttons(activity: PrivateActivity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until 3).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.privilege_list_item_jump)
        }
    }

    @Test
    fun rowsShowTheThreeChecksAndAClosedOverlayRowOpensItsSettings() {
        device(listener, overlay = false, usage = AppOpsManager.MODE_ALLOWED)
        val activity = Robolectric.buildActivity(PrivateActivity::class.java).setup().get()

        assertEquals(listOf("已开启", "未开启", "已开启"), buttons(activity).map { it.text.toString() })
        buttons(activity)[1].performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun checksReadOnlyThisAppAndRefreshOnResume() {
        // another app's listener does not count; MODE_DEFAULT is not a grant
        device("other.app/.Listener", overlay = false, usage = AppOpsManager.MODE_DEFAULT)
        val controller = Robolectric.buildActivity(PrivateActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(listOf("未开启", "未开启", "未开启"), buttons(activity).map { it.text.toString() })
        buttons(activity)[0].performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        buttons(activity)[2].performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // back from the settings: ours is the second of two listeners
        device("other.app/.Listener:$listener", overlay = true, usage = AppOpsManager.MODE_ALLOWED)
        controller.pause().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("已开启", "已开启", "已开启"), buttons(activity).map { it.text.toString() })
        buttons(activity)[1].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
