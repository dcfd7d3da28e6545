/*
 * Checks the floating memory ball. FloatActivity's switch starts or stops FloatingService, which
 * adds FloatWindowSmallView or FloatWindowBigView through the process-wide FloatWindowManager. In
 * desk mode the ball shows only while the home launcher is the top task. Windows are read from the
 * shadow WindowManager, overlay permission is set with ShadowSettings, and memory and running
 * tasks are set on the shadow ActivityManager. Services are built by hand from the intents the
 * screens start and destroyed within the test, before the @After hook removes any windows left.
 */
package com.tw.alterel.my

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.qingmang.alterel.R
import com.tw.alterel.DeviceTest
import com.tw.alterel.common.utils.FloatWindowManager
import com.tw.alterel.my.view.FloatWindowBigView
import com.tw.alterel.my.view.FloatWindowSmallView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest : DeviceTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val activityManager = app.getSystemService(ActivityManager::class.java)

    @After // FloatWindowManager is process-wide: leave no window to the next test
    fun removeWindows() = FloatWindowManager.run { removeSmallWindow(app); removeBigWindow(app) }

    private fun windows(): List<View> =
        (shadowOf(app.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views

    /**
     * Null when there is no window of type T, and also when there is more than one.
     */
    private inline fun <reified T : View> window(): T? = windows().filterIsInstance<T>().singleOrNull()

    /**
     * Each pair is an action and a coordinate used for both x and y, dispatched straight to the
     * view with meta state 0.
     */
    private fun touch(view: View, vararg events: Pair<Int, Float>) = events.forEach { (action, x) ->
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, x, 0))
    }

    private fun FloatActivity.switch() = findViewById<ImageView>(R.id.open_float_window)

    /**
     * The resource id the switch image was created from tells icon_on from icon_off.
     */
    private fun FloatActivity.switchIcon() = shadowOf(switch().drawable).createdFromResId

    /**
     * Makes pkg the only running task, with its Main activity on top.
     */
    private fun top(pkg: String) = shadowOf(activityManager).setTasks(listOf(
        ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(pkg, "$pkg.Main") }))

    @Test
    fun switchStartsTheBallATapOpensTheBigWindowSwitchingOffRemovesThem() {
        ShadowSettings.setCanDrawOverlays(true)
        // Used memory is (1000 - 270) / 1000 = 73%, which the ball shows as "73".
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1000; availMem = 270 })
        val settings = Robolectric.buildActivity(SystemSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.floatWindow).performClick()
        // The settings row starts FloatActivity, and that intent is used to build it.
        val screen = Robolectric.buildActivity(FloatActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()

        screen.switch().performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatingService::class.java.name, started.component!!.className)
        // startCommand with start id 1 runs the service, which adds the ball.
        val service = Robolectric.buildService(FloatingService::class.java, started).create().startCommand(0, 1)
        val ball = window<FloatWindowSmallView>()!!
        assertEquals("73", ball.findViewById<TextView>(R.id.percent).text.toString())

        // Moving from 10 to 110 is a drag: the window's x moves by 100 and no big window opens.
        touch(ball, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 110f, MotionEvent.ACTION_UP to 110f)
        assertEquals(100, (ball.layoutParams as WindowManager.LayoutParams).x) // a drag moves it, opens nothing
        assertNull(window<FloatWindowBigView>())
        // A down and an up at the same point make a tap, which swaps the ball for the big window
        // showing the same 73%.
        touch(ball, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_UP to 10f)
        assertNull(window<FloatWindowSmallView>())
        assertEquals("内存已用 73%", window<FloatWindowBigView>()!!.findViewById<TextView>(R.id.big_percent).text.toString())
        // Clicking the big window swaps it back for the ball.
        window<FloatWindowBigView>()!!.performClick()
        assertTrue(window<FloatWindowBigView>() == null && window<FloatWindowSmallView>() != null)

        // a new screen shows the stored switch state, and switching off from there works
        val again = Robolectric.buildActivity(FloatActivity::class.java).setup().get()
        // The switch state is stored, so a new FloatActivity shows the on icon.
        assertEquals(R.drawable.icon_on, again.switchIcon())
        again.switch().performClick()
        // Switching off stops the service and leaves neither kind of window.
        assertEquals(FloatingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(windows().none { it is FloatWindowSmallView || it is FloatWindowBigView })
        service.destroy()
    }

    @Test
    fun withoutOverlayTheSwitchAsksForItAndStaysOffWhenRefused() {
        // Without overlay permission, the switch opens this package's overlay settings page
        // instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false)
        val screen = Robolectric.buildActivity(FloatActivity::class.java).setup().get()
        screen.switch().performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:" + app.packageName), listOf(ask.action, ask.dataString))
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null)
        // The request is cancelled with the permission still missing, so no service starts.
        assertNull(shadowOf(app).nextStartedService)

        val again = Robolectric.buildActivity(FloatActivity::class.java).setup().get()
        assertEquals(listOf(R.drawable.icon_off, R.drawable.icon_off), listOf(screen.switchIcon(), again.switchIcon()))
        screen.switch().performClick() // granted this time
        // The permission is granted before the result arrives while the code stays
        // RESULT_CANCELED, so the start follows the permission check, not the result code.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(FloatingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun deskModeShowsTheBallOnlyOverTheLauncher() {
        ShadowSettings.setCanDrawOverlays(true)
        // Registers home.app as the resolver for MAIN with CATEGORY_HOME, the launcher desk mode
        // checks for.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "home.app"; name = "home.app.Main" } })
        top("other.app")
        val service = Robolectric.buildService(FloatingService::class.java,
            Intent(app, FloatingService::class.java)).create().startCommand(0, 1)
        // Desk mode is still off, so the ball shows over another app.
        assertTrue(window<FloatWindowSmallView>() != null)

        // the desk switch tells the running service through its broadcast
        val screen = Robolectric.buildActivity(FloatActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.show_on_desk).performClick()
        // Idles the main looper so the switch's broadcast reaches the service before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(window<FloatWindowSmallView>())

        top("home.app")
        // The service picks up the top-task change on its own, so the test polls with idleUntil.
        idleUntil { window<FloatWindowSmallView>() != null }
        top("other.app")
        idleUntil { window<FloatWindowSmallView>() == null }
        service.destroy()

        // Restarted by the system with no intent, the service keeps the stored desk mode.
        val restarted = Robolectric.buildService(FloatingService::class.java).create()
        (restarted.get() as Service).onStartCommand(null, Service.START_FLAG_RETRY, 1)
        assertNull(window<FloatWindowSmallView>())
        restarted.destroy()
    }
}
