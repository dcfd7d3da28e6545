/*
 * A dialog that, when its start button is tapped, sends the user to a system screen chosen by the
 * fragment tag, then launches a follow-up activity on return and closes. Tags "1" and "2" open
 * usage-access settings, "8" and "9" go through fileUriUtils.startForRoot to pick a directory, and
 * any other tag opens notification-listener settings. onActivityResult matches the request code,
 * checks or persists the granted access, and starts ClearActivity, InstallActivity,
 * ClearNoticeActivity or DeepClearActivity. The tag must be set when the dialog is shown, because
 * both the click handler and the result handler read it.
 */
package com.tw.alterel.fragment

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.ToastUtils
import com.qingmang.alterel.R
import com.tw.alterel.common.utils.AppPermissionUtils
import com.tw.alterel.common.utils.fileUriUtils
import com.tw.alterel.file.DeepClearActivity
import com.tw.alterel.home.ClearActivity
import com.tw.alterel.home.ClearNoticeActivity
import com.tw.alterel.home.InstallActivity

class ImportantNoticeFragmentDialog: DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fragment_dialog_style)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_important_notice_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For tags "8" and "9" an extra line is appended to the layout's existing content text, so
        // the prompt is extended rather than replaced.
        if (tag == "9" || tag == "8"){
            requireView().findViewById<TextView>(R.id.tvContent).text = requireView().findViewById<TextView>(R.id.tvContent).text.toString() + "\n请点击'使用这个文件夹'!"
        }
        requireView().findViewById<TextView>(R.id.startTv).setOnClickListener {
            if(tag == "1" || tag == "2") {
                val intent= Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                // The fragment's own startActivityForResult is used, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_SYSTEM_USAGE_ACCESS_CODE)
            } else if (tag == "9" || tag == "8"){
                fileUriUtils.startForRoot(this, REQUEST_CODE_FOR_DIR)
            } else {
                toOpenPermission()
            }
        }
    }

    private fun toOpenPermission() {
        // If no activity handles this action, startActivityForResult throws and the explicit
        // settings component below is tried instead.
        var intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            startActivityForResult(intent, REQUEST_NOTIFICATION_LISTENER_CODE)

        } catch (e: Exception) {
            // Fall back to opening the notification access settings page directly
            try {
                intent = Intent();

                val settingsComponent: ComponentName;
                val androidSettings = "com.android.settings"

                settingsComponent = ComponentName(
                    androidSettings,
                    "$androidSettings.Settings\$NotificationAccessSettingsActivity"
                );

                intent.setComponent(settingsComponent);

                // This extra asks the settings app to open straight on the notification access
                // fragment.
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");


                startActivityForResult(intent, REQUEST_NOTIFICATION_LISTENER_CODE)

            } catch (e: Exception) {
                e.printStackTrace();
                // Both attempts failed, so only a toast is shown and the dialog stays open.
                ToastUtils.showLong("对不起，您的手机暂不支持")
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_SYSTEM_USAGE_ACCESS_CODE -> {
                // Proceeds only when usage access is now granted; otherwise nothing is started and
                // the dialog just dismisses.
                if (AppPermissionUtils.checkUsedPermission(requireContext())) {
                    if(tag == "1") {
                        startActivity(Intent(requireContext(), ClearActivity::class.java))
                    } else if (tag == "2"){
                        startActivity(Intent(requireContext(), InstallActivity::class.java))
                    }
                }
            }
            REQUEST_NOTIFICATION_LISTENER_CODE -> {
                // Starts ClearNoticeActivity for any result code, without checking whether
                // notification access was granted.
                val intent = Intent(context, ClearNoticeActivity::class.java)
                startActivity(intent)
            }
            REQUEST_CODE_FOR_DIR -> {
                // This return skips dismiss(), so a pick that comes back with no data leaves the
                // dialog showing.
                if (data == null) return
                val uri = data.data
                if (uri != null) {
                    // Keeps only the read and write grant bits present on the returned intent; for
                    // example, flags carrying just the read grant give a takeFlags of
                    // FLAG_GRANT_READ_URI_PERMISSION alone.
                    val takeFlags: Int = data.flags and
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    requireContext().contentResolver.takePersistableUriPermission(uri, takeFlags)

                    val intent = Intent(activity, DeepClearActivity::class.java)
                    // Tag "9" maps to type 4, and any other tag reaching here, such as "8", maps
                    // to 5.
                    intent.putExtra("type", if (tag == "9") 4 else 5)
                    startActivity(intent)
                }
            }
        }

        // Runs for every request code, unknown ones included, except after the null-data return
        // above.
        dismiss()
    }

    companion object {
        /**
         * These request codes tell the three flows apart in onActivityResult.
         */
        const val REQUEST_SYSTEM_USAGE_ACCESS_CODE = 1000
        const val REQUEST_NOTIFICATION_LISTENER_CODE = 1001
        const val REQUEST_CODE_FOR_DIR = 1002
    }
}
