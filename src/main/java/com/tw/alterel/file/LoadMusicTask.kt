/*
 * Loads the music list through ImageFileUtils.getMusic on a background thread and passes it to the
 * listener on the main thread, if one is still set. removeListener nulls the listener so that a
 * late result is dropped.
 */
package com.tw.alterel.file

import android.content.Context
import android.os.AsyncTask
import com.tw.alterel.common.bean.MusicBean
import com.tw.alterel.common.utils.ImageFileUtils
import com.tw.alterel.home.RemoveListener

/**
 * Reads the music tracks of the media store off the main thread and hands them to the listener.
 */
class LoadMusicTask(private var mContext: Context) : AsyncTask<Void, Void, MutableList<MusicBean>>(), RemoveListener {
    private var loadMusicListener: LoadMusicListener? = null

    override fun doInBackground(vararg params: Void?): MutableList<MusicBean> {
        // toMutableList gives the MutableList that the task's result type declares.
        return ImageFileUtils.getMusic(mContext).toMutableList()
    }

    override fun onPostExecute(result: MutableList<MusicBean>) {
        super.onPostExecute(result)
        // A null listener, unset or removed, simply discards the list.
        loadMusicListener?.onAsyncTaskFinished(result)
    }

    fun setLoadMusicListener(loadMusicListener: LoadMusicListener) {
        this.loadMusicListener = loadMusicListener
    }

    override fun removeListener() {
        loadMusicListener = null
    }

    interface LoadMusicListener {
        fun onAsyncTaskFinished(result: MutableList<MusicBean>)
    }
}
