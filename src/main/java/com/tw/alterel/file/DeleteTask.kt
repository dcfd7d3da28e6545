/*
 * Deletes the files in a list of DeleteBean on a background thread and reports progress back on
 * the main thread. For each item it deletes the path, also deletes a .jpg sibling when isVideo is
 * set, publishes item.index, and then asks the media scanner to refresh. onProgressUpdate forwards
 * each index to deleteListener.deleteIndex, and onPostExecute calls finish once the loop ends.
 * Call setDeleteListener before execute so no callback is missed; after removeListener, later
 * callbacks are dropped.
 */
package com.tw.alterel.file

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.utils.FileUtils
import com.tw.alterel.home.RemoveListener

class DeleteTask : AsyncTask<List<DeleteBean>?, Int, Void?>, RemoveListener {
    private var mContext: Context
    private var deleteListener: DeleteListener? = null
    private var isVideo = false

    constructor(context: Context) {
        this.mContext = context
    }
    constructor(context: Context, isVideo : Boolean) {
        this.mContext = context
        this.isVideo = isVideo
    }
    /**
     * Only the first vararg list is read; a null list deletes nothing, but finish is still
     * reported.
     */
    override fun doInBackground(vararg params: List<DeleteBean>?): Void? {
        val list = params[0]
        list?.let {
            for (item in list) {
                // On API 30 and above FileUtils.deleteHighVersion is used; on older versions
                // FileUtils.delete is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    FileUtils.deleteHighVersion(item.path)
                }else{
                    FileUtils.delete(item.path)
                }
                if (isVideo){
                    // Every ".mp4" is replaced, so "/a/clip.mp4" becomes "/a/clip.jpg". A path
                    // without ".mp4" is unchanged, so the same path goes to delete again. This
                    // call always uses FileUtils.delete, whatever the API level.
                    FileUtils.delete(item.path?.replace(".mp4",".jpg"))
                }
                // The index is published before the rescan for the same item is requested.
                publishProgress(item.index)
                updateFileFromDatabase(item.path)
            }
        }

        return null
    }

    private fun updateFileFromDatabase(path: String?) {
        // On API 19 and above, the external storage root and then the deleted path are each handed
        // to the scanner, and the completion callback does nothing. Older versions broadcast
        // ACTION_MEDIA_MOUNTED for the storage root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(
                mContext, arrayOf(
                    Environment.getExternalStorageDirectory().toString()
                ), null, null
            )

            MediaScannerConnection.scanFile(
                mContext,
                arrayOf(path), null
            ) { _, _ -> }
        } else {
            mContext.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())
                )
            )
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        // A null first value is ignored.
        values[0]?.let { deleteListener?.deleteIndex(it) }
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        deleteListener?.finish()

    }

    fun setDeleteListener(deleteListener: DeleteListener) {
        this.deleteListener = deleteListener
    }

    override fun removeListener() {
        this.deleteListener = null
    }

    interface DeleteListener {
        fun deleteIndex(index: Int)
        fun finish()
    }

}
