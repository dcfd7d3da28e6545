/*
 * Checks permission state through platform services: usage-stats access through AppOpsManager,
 * notification-listener access through a secure setting, and runtime permissions through
 * ContextCompat. Storage access is checked through AndPermission only before Android 10. Failures
 * while querying are caught and count as not granted or as no settings screen.
 */
package com.tw.alterel.common.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

object AppPermissionUtils {

    /**
     * Returns true when usage access is allowed or when no activity handles the usage-access
     * settings intent; false only when such a screen exists but access is not allowed.
     */
    fun checkUsedPermission(context: Context): Boolean {
        return if (isStatAccessPermissionSet(context)) {
            true
        }else{
            !isNoOption(context)
        }

    }

    private fun isStatAccessPermissionSet(context: Context): Boolean {

        try {
            val ai: ApplicationInfo
            val packageManager = context.packageManager
            ai = packageManager.getApplicationInfo(context.packageName, 0)
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    ai.uid, ai.packageName)
            // Only MODE_ALLOWED counts; default, ignored or errored modes all yield false.
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    private fun isNoOption(context: Context): Boolean {
        //该方法用于判断当前手机是否有打开“有权查看使用权限的应用”选项
        val packageManager = context.packageManager
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // Starting with an empty list means a failed query reports no screen.
        var list: List<*> = ArrayList<Any>()
        try {
            list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list.size > 0
    }


    fun isNotificationListenersEnabled(context: Context): Boolean {
        //"enabled_notification_listeners"用于判断是否有通知权限
        val pkgName = context.packageName
        val flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners")
        // Matches the package name as a substring of the stored listener list.
        return if (flat?.contains(pkgName) == true) true else false
    }

    /**
     * 检查应用是否缺少权限
     */
    fun lacksPermissions(context: Context, vararg permissions: String): Boolean {
        // Before Android 6 permissions are granted at install time, so nothing is reported
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // Returns true at the first denied permission; an empty vararg returns false.
        for (permission in permissions) {
            if (lacksPermission(context, permission)) {
                return true
            }
        }
        return false
    }

    private fun lacksPermission(context: Context?, permission: String?): Boolean {
        return ContextCompat.checkSelfPermission(context!!, permission!!) == PackageManager.PERMISSION_DENIED
    }

    /**
     *不需要查询安卓10版本
     */
    fun justV10HasPermissions(context: Context, block: (Boolean) -> Long): Long {
        // From Android 10 the block always gets true without a storage check. Below it, the block
        // receives whether the storage group is granted, and the block's Long result is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
                block(true)
            } else {
                block(false)
            }
        } else {
            return block(true)
        }
    }

}
