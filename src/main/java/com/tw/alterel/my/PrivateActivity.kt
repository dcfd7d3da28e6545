/*
 * Shows a three-row list of permission states (notification listener access, drawing over other
 * apps and usage-stats access) and sends the user to the matching system settings screen when a
 * row is tapped. initRecycleView builds the rows from the three check methods. onResume re-runs
 * the same checks and refreshes the adapter, so a state changed in Settings shows when the user
 * comes back. Row taps go through the adapter's click listener into toOpenPermission,
 * openFloatPermission or showDialog, which on some paths also show a guide dialog over the
 * settings screen.
 */
package com.tw.alterel.my

import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.PrivateBean
import com.tw.alterel.common.view.GuideDialog
import com.tw.alterel.common.view.OrdinaryGuideDialog
import com.tw.alterel.my.adapter.PrivateAdapter

import java.lang.reflect.Method

/**
 * 权限管理
 */

class PrivateActivity : BaseActivity() {

    /**
     * Assigned in initRecycleView; every later use goes through ?. so a null adapter is skipped
     * rather than crashing.
     */
    private var privateAdapter: PrivateAdapter? = null
    /**
     * Rows are addressed by fixed index (0 notification, 1 float window, 2 usage stats); onResume
     * and the click handler both rely on this order and on all three rows being present.
     */
    private var privateBeans = arrayListOf<PrivateBean>()
    /**
     * Set when row 0 is tapped with overlay permission granted, and cleared when it is tapped
     * without. toOpenPermission shows the system-alert guide only while it is true.
     */
    private var isFloatPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privilege_activity)
        findViewById<TextView>(R.id.layout_top_title).text = resources.getString(R.string.setting_permission_manager)
        initRecycleView()
        // Must follow initRecycleView: initListener registers the click listener through
        // privateAdapter?., which would silently do nothing if the adapter were still null.
        initListener()
    }

    private fun initRecycleView() {
        // Each row's isOpen starts from a live check here and is refreshed again in onResume.
        privateBeans.add(PrivateBean(getString(R.string.auth_notification), getString(R.string.auth_notification_desc), checkNotifyPermission()))
        privateBeans.add(PrivateBean(getString(R.string.auth_float_window), getString(R.string.auth_float_window_desc), checkFloatPermission(this)))
        privateBeans.add(PrivateBean(getString(R.string.auth_usage_stats), getString(R.string.auth_usage_stats_desc), checkUsagePermission(this)))
        privateAdapter = PrivateAdapter(privateBeans)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = privateAdapter
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            // Starts MainActivity without calling finish on this activity.
            startActivity(Intent(this, MainActivity::class.java))
        }
        privateAdapter?.setOnItemClickListener(object : PrivateAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions match the privateBeans order; any other position falls through the
                // when and is ignored.
                when (position) {
                    0 -> {
                        // When overlay permission is granted on O or later, only the guide dialog
                        // tagged "ClearNoticeActivity" appears. Before O, or when permission is
                        // missing, toOpenPermission opens notification-access settings, and its
                        // guide overlay follows only when the permission was granted.
                        if (checkFloatPermission(this@PrivateActivity)) {
                            isFloatPermission = true
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                OrdinaryGuideDialog(this@PrivateActivity, "ClearNoticeActivity").show()
                            } else {
                                toOpenPermission()
                            }
                        } else {
                            isFloatPermission = false
                            toOpenPermission()
                        }
                    }
                    1 -> {
                        openFloatPermission()
                    }
                    2 -> {
                        showDialog()
                    }
                }

            }
        })
    }

    /**
     * Opens the notification-listener settings screen. If that action has no handler, the
     * ActivityNotFoundException branch names the settings component directly and adds a
     * show-fragment extra. In both paths the guide dialog is shown as a system-alert window after
     * the settings activity starts, and only while isFloatPermission is true.
     */
    private fun toOpenPermission() {
        try {
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            if (isFloatPermission) {
                val dialog = GuideDialog(this@PrivateActivity)
                // TYPE_SYSTEM_ALERT lets the dialog draw above the settings activity that was just
                // started; this line is reached only when the overlay check passed.
                dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                dialog.show()
            }
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val cn = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$NotificationAccessSettingsActivity"
                )
                intent.component = cn
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings")
                startActivity(intent)
                if (isFloatPermission) {
                    val dialog = GuideDialog(this@PrivateActivity)
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    dialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Shown only when the fallback screen could not open either.
                Toast.makeText(this, "对不起，您的手机暂不支持", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Reads the colon-separated list of enabled listener components from secure settings and
     * returns true as soon as one belongs to this package. A null or empty setting, or entries
     * that fail to parse, give false. Example: "a.b/.X:pkg/.Y" with packageName pkg returns true
     * on the second entry.
     */
    private fun checkNotifyPermission(): Boolean {
        val pkgName = packageName
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * With overlay permission on O or later, only the guide dialog tagged "InstallActivity" shows.
     * Before O, the system-alert guide shows first and then usage-access settings open. Without
     * overlay permission, usage-access settings open directly with no guide.
     */
    private fun showDialog() {
        if (checkFloatPermission(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OrdinaryGuideDialog(this, "InstallActivity").show()
            } else {
                val dialog = GuideDialog(this)
                dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                dialog.show()
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        } else {
            startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        }
    }


    // 获取悬浮窗权限
    private fun checkFloatPermission(context: Context): Boolean {
        var result = false
        // From M on, Settings.canDrawOverlays is looked up and invoked reflectively as a static
        // call (null receiver); any failure is printed and leaves the result false. Earlier
        // releases fall back to getAppOps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var method: Method? = null
            try {
                method = Settings::class.java.getDeclaredMethod(
                    "canDrawOverlays",
                    *arrayOf<Class<*>>(Context::class.java)
                )
                result = method.invoke(null, context) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            result = getAppOps(context)
        }
        return result
    }


    // 通过反射调用AppOpsManager.checkOp，操作码24为悬浮窗
    private fun getAppOps(context: Context): Boolean {
        // Looks up checkOp(int, int, String) on the app-ops service by reflection and returns true
        // only for MODE_ALLOWED. Any exception ends in false, including a null service, which
        // throws on the non-null Any assignment.
        try {
            val mgr: Any = context.getSystemService(Context.APP_OPS_SERVICE)
            val method = mgr.javaClass.getMethod(
                "checkOp", *arrayOf<Class<*>>(
                    Int::class.java, Int::class.java,
                    String::class.java
                )
            )
            if (method != null) {
                // Binder.getCallingUid outside an incoming binder call returns this process's own
                // uid, so the op is checked for this app.
                val result = method.invoke(
                    mgr, 24,
                    Binder.getCallingUid(), context.packageName
                ) as Int
                return result == AppOpsManager.MODE_ALLOWED
            }
        } catch (e: Exception) {
        }

        return false
    }


    //打开权限设置界面
    private fun openFloatPermission() {
        // From M on, the generic overlay-permission screen opens with no package data, and the
        // early return skips the pre-M path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
            return
        }

        val intent = Intent()
        // Before M there is no overlay settings screen, so the app details page opens instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The package: URI scopes the details page to this app.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }


    /**
     * Resolves this app's uid from its ApplicationInfo and asks AppOpsManager about the
     * usage-stats op. Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED give false, as
     * does any exception.
     */
    private fun checkUsagePermission(context: Context): Boolean {
        var isGranted = false
        try {
            val packageManager = context.packageManager
            val applicationInfo =
                packageManager.getApplicationInfo(context.packageName, 0)
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName
            )
            isGranted =
                if (mode == AppOpsManager.MODE_ALLOWED) true else false

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return isGranted
    }


    /**
     * Re-checks all three permissions each time the screen resumes, for example after the user
     * toggles one in Settings, and redraws every row. It indexes 0 to 2 directly, which relies on
     * initRecycleView having added all three rows in onCreate.
     */
    override fun onResume() {
        super.onResume()
        privateBeans.let {
            it[0].isOpen = checkNotifyPermission()
            it[1].isOpen = checkFloatPermission(this)
            it[2].isOpen = checkUsagePermission(this)
        }
        privateAdapter?.notifyDataSetChanged()
    }
}
