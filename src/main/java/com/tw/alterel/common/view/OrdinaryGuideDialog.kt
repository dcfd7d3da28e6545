/*
 * A dialog that guides the user to a system settings screen for a permission. The type given at
 * construction picks the screen when the confirm button is tapped: usage access for the install
 * and clear screens, and notification listener access for the notice screen. The dialog is
 * dismissed afterwards in every case, and an unknown type opens nothing.
 */
package com.tw.alterel.common.view

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.qingmang.alterel.R
import com.tw.alterel.file.view.BaseDialog

class OrdinaryGuideDialog(context: Context,type:String) : BaseDialog( context, R.style.dialog_from_center_dim) {
    private var permissionType: String = type
    private var intent: Intent =Intent()

    override fun getLayoutId(): Int {
        return R.layout.dialog_ordinary_guide_layout
    }

    override fun gravity(): Int {
        return Gravity.NO_GRAVITY
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_yes).setOnClickListener{
            when(permissionType){
                "InstallActivity","ClearActivity" -> mContext.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                "ClearNoticeActivity" -> toOpenNoticePermission()
            }
            dismiss()
        }
    }

    /**
     * Tries the public notification-listener settings action first. Only an
     * ActivityNotFoundException leads to the fallback, which opens the Settings app's notification
     * access activity by explicit component and passes a fragment extra. Any other exception from
     * the first start is not caught here.
     */
    private fun toOpenNoticePermission() {
        try {
            intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val cn = ComponentName("com.android.settings", "com.android.settings.Settings\$NotificationAccessSettingsActivity")
                intent.component = cn
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings")
                mContext.startActivity(intent)
            } catch (e2: Exception) {
                e2.printStackTrace()
                // Shown only when the fallback could not start either.
                Toast.makeText(mContext, "对不起，您的手机暂不支持", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
