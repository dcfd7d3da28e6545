/*
 * Searches the media store for five document groups on a background thread and hands the result
 * map to a listener on the main thread. doInBackground builds the map, and onPostExecute passes it
 * to whatever listener is set at that moment. removeListener clears the listener, so a result that
 * arrives after the caller has let go is dropped instead of delivered. The listener must be set
 * before onPostExecute runs, or the result is lost.
 */
package com.tw.alterel.file

import android.content.Context
import android.os.AsyncTask
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.common.utils.ImageFileUtils
import com.tw.alterel.home.RemoveListener
import java.util.LinkedHashMap

/**
 * Searches the media store for each document type off the main thread. The results are keyed by
 * the tab titles DOC, PDF, PPT, XLS and TXT, with the same patterns as searchTypeFileSize.
 */
class LoadDocumentTask(private var mContext: Context) :
    AsyncTask<Void, Void, LinkedHashMap<String, MutableList<FolderBean>>>(), RemoveListener {
    /**
     * Null until setLoadDocumentListener is called and again after removeListener. The safe call
     * in onPostExecute turns a null listener into a silent discard.
     */
    private var loadDocumentListener: LoadDocumentListener? = null

    override fun doInBackground(vararg params: Void?): LinkedHashMap<String, MutableList<FolderBean>> {
        // The LinkedHashMap keeps insertion order, so a consumer that iterates it sees DOC, PDF,
        // PPT, XLS, TXT in that order.
        val results = LinkedHashMap<String, MutableList<FolderBean>>()
        // Each selection has one ? per pattern, filled in order from the array. A path ending in
        // docx fails the first pattern and matches the second.
        results["DOC"] = ImageFileUtils.searchType(mContext, "_data like ? OR _data like ?", arrayOf("%doc", "%docx")).toMutableList()
        results["PDF"] = ImageFileUtils.searchType(mContext, "_data like ?", arrayOf("%pdf")).toMutableList()
        results["PPT"] = ImageFileUtils.searchType(mContext, "_data like ? OR _data like ?", arrayOf("%ppt", "%pptx")).toMutableList()
        results["XLS"] = ImageFileUtils.searchType(mContext, "_data like ? OR _data like ?", arrayOf("%.xls", "%.xlsx")).toMutableList()
        results["TXT"] = ImageFileUtils.searchType(mContext, "_data like ?", arrayOf("%.txt")).toMutableList()
        return results
    }

    override fun onPostExecute(result: LinkedHashMap<String, MutableList<FolderBean>>) {
        super.onPostExecute(result)
        // Runs on the main thread, so the listener can touch views directly.
        loadDocumentListener?.onAsyncTaskFinished(result)
    }

    fun setLoadDocumentListener(loadDocumentListener: LoadDocumentListener) {
        this.loadDocumentListener = loadDocumentListener
    }

    override fun removeListener() {
        loadDocumentListener = null
    }

    interface LoadDocumentListener {
        fun onAsyncTaskFinished(results: LinkedHashMap<String, MutableList<FolderBean>>)
    }
}
