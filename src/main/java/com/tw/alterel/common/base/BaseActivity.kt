/*
 * Base for the app's activities, adding a delete confirmation dialog that reports the user's
 * choice through a one-method listener.
 */
package com.tw.alterel.common.base

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.qingmang.alterel.R

open class BaseActivity : FragmentActivity() {

    /**
     * 删除确认框：确定回调 true，取消回调 false
     */
    fun isDelete(count: Int, isDeleteListener: IsDeleteListener?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_tips)
        // The message includes the count of selected files and warns that deletion cannot be
        // undone.
        builder.setMessage("您选择了" + count + " 个文件，删除后无法恢复，是否确认删除？")
        // With a null listener the dialog still shows, and either button just closes it.
        builder.setPositiveButton(R.string.sure) { _, _ -> isDeleteListener?.isDelete(true) }
        builder.setNegativeButton(R.string.cancel) { _, _ -> isDeleteListener?.isDelete(false) }
        builder.show()
    }

    fun interface IsDeleteListener {
        fun isDelete(isDelete: Boolean)
    }
}
