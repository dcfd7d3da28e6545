/*
 * Loads the installed-app list off the main thread through ImageFileUtils.getInstallApp. It then
 * sorts the list by size, largest first, on the main thread and passes it to the registered
 * LoadInstallListener.
 */
package com.tw.alterel.home

import android.content.Context
import android.os.AsyncTask
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.utils.ImageFileUtils
import java.util.Collections
import java.util.Comparator

class LoadInstallTask(context: Context) : AsyncTask<Void, Void, List<AppInfoBean>>() {

    private var loadInstallListener: LoadInstallListener? = null

    private var mContext: Context = context


    override fun doInBackground(vararg params: Void?): List<AppInfoBean>? {
        // 加载在子线程中执行
        return ImageFileUtils.getInstallApp(mContext)
    }

    fun setLoadInstallListener(loadInstallListener: LoadInstallListener) {
        this.loadInstallListener = loadInstallListener
    }

    override fun onPostExecute(result: List<AppInfoBean>) {
        super.onPostExecute(result)

        // This sorts the result list in place, so it must be mutable.
        Collections.sort(result, object : Comparator<AppInfoBean> {
            override fun compare(o1: AppInfoBean?, o2: AppInfoBean?): Int {
                val diff = o1!!.size - o2!!.size
                // This returns only the sign instead of the Long difference cast to Int, which
                // avoids overflow. A smaller o1 gives 1, so sizes 5 and 9 produce diff -4 and the
                // order puts 9 first.
                return if (diff < 0) 1 else if (diff == 0L) 0 else -1
            }
        });

        if (loadInstallListener != null) {
            loadInstallListener?.onAsyncTaskFinished(result)
        }
    }

    interface LoadInstallListener {
        fun onAsyncTaskFinished(data: List<AppInfoBean>)
    }
}
