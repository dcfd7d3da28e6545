/*
 * Reports progress for clearing the files listed in an AllClearBean, as a remaining byte count
 * that falls toward zero, and forwards the AsyncTask callbacks to an optional ClearTaskListener on
 * the main thread. removeListener drops the listener so later callbacks do nothing.
 */
package com.tw.alterel.home

import android.os.AsyncTask
import com.tw.alterel.common.bean.AllClearBean
import java.math.BigDecimal

class ClearTask : AsyncTask<AllClearBean, Long, Void>(), RemoveListener {
    override fun doInBackground(vararg params: AllClearBean?): Void? {
        val bean = params[0]
        for (i in 0 until bean?.filePath!!.size) {
            val size = bean.size
            // Fraction done is (i + 1) / path count, rounded half up to two decimals, so the last
            // step is exactly 1.00 and publishes 0. For example, with 3 paths and size 900, the
            // steps publish 603, 297 and 0.
            val fractionDone: Double = (BigDecimal((i + 1)).divide(
                (BigDecimal(bean.filePath.size)), 2, BigDecimal.ROUND_HALF_UP)
                ).toDouble()
            val remaining = (size.toDouble() - fractionDone * bean.size).toLong()
            publishProgress(remaining)
        }
        return null
    }

    private var clearTaskListener: ClearTaskListener? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (clearTaskListener != null) {
            clearTaskListener?.onPreExecute()
        }
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        if (clearTaskListener != null) {
            clearTaskListener?.onPostExecute()
        }
    }

    override fun onProgressUpdate(vararg values: Long?) {
        super.onProgressUpdate(*values)
        if (clearTaskListener != null) {
            // A null progress value is reported as 0.
            clearTaskListener?.onProgressUpdate(values[0] ?: 0L)
        }
    }

    fun setClearTaskListener(clearTaskListener: ClearTaskListener) {
        this.clearTaskListener = clearTaskListener
    }

    interface ClearTaskListener {
        fun onPreExecute()
        fun onPostExecute()
        fun onProgressUpdate(remainingSize: Long)
    }

    override fun removeListener() {
        clearTaskListener = null
    }
}
