/*
 * Loads the video list through ImageFileUtils.getVideoList on a background thread and passes it to
 * the listener on the main thread. removeListener nulls the listener, so a result that finishes
 * later reaches no one.
 */
package com.tw.alterel.file

import android.content.Context
import android.os.AsyncTask
import com.tw.alterel.common.bean.VideoFileBean
import com.tw.alterel.common.utils.ImageFileUtils
import com.tw.alterel.home.RemoveListener

/**
 * Reads the videos of the media store off the main thread and hands them to the listener.
 */
class LoadVideoTask(private var mContext: Context) : AsyncTask<Void, Void, List<VideoFileBean>>(), RemoveListener {
    private var loadVideoListener: LoadVideoListener? = null

    override fun doInBackground(vararg params: Void?): List<VideoFileBean> {
        // Returned as is; unlike the music task, no mutable copy is made.
        return ImageFileUtils.getVideoList(mContext)
    }

    override fun onPostExecute(result: List<VideoFileBean>) {
        super.onPostExecute(result)
        // Skipped when removeListener ran before the task finished.
        loadVideoListener?.onAsyncTaskFinished(result)
    }

    fun setLoadVideoListener(loadVideoListener: LoadVideoListener) {
        this.loadVideoListener = loadVideoListener
    }

    override fun removeListener() {
        loadVideoListener = null
    }

    interface LoadVideoListener {
        fun onAsyncTaskFinished(list: List<VideoFileBean>)
    }
}
