/*
 * Builds, on a background thread, a list of LayoutElementParcelable paired with an OpenMode, and
 * hands it to the listener in onPostExecute. deepClearType selects the source: 9 lists all images,
 * 5 and 4 read the QQ or Wx cache filtered by fileType, and any other value lists apks. For 5 and
 * 4, ImageFileHighVersionUtils is used on API 30 and above and ImageFileUtils below that. Only the
 * four-argument constructor sets deepClearType and fileType. The listFileTraverse overloads walk a
 * directory and add files whose extension is in a given list.
 */
package com.tw.alterel.file

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.utils.ImageFileHighVersionUtils
import com.tw.alterel.common.utils.ImageFileUtils
import com.tw.alterel.common.utils.OnAsyncTaskFinished
import com.tw.alterel.common.utils.OpenMode
import com.tw.alterel.home.RemoveListener
import java.io.File

class LoadFilesListTask : AsyncTask<Void, Void, Pair<OpenMode, ArrayList<LayoutElementParcelable>>>, RemoveListener {
    var mContext: Context
    private var listener: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>>? = null
    private var fileType: String? = null
    /**
     * Defaults to 0, so a task built with the two-argument constructor always falls into the else
     * branch and lists apks.
     */
    private var deepClearType = 0 //代表查看的类型

    constructor(context: Context,
        onAsyncTaskFinished: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>>
    ){
        this.mContext = context
        this.listener = onAsyncTaskFinished
    }

    constructor(context: Context, onAsyncTaskFinished: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>>,
                deepClearType: Int,fileType : String
    ){
        this.mContext = context
        this.listener = onAsyncTaskFinished
        this.deepClearType = deepClearType
        this.fileType = fileType
    }


    override fun doInBackground(vararg params: Void?): Pair<OpenMode, ArrayList<LayoutElementParcelable>>? {
        var result : Pair<OpenMode, ArrayList<LayoutElementParcelable>>? = null
        when (deepClearType) {
            // This case uses neither fileType nor the API level.
            9 -> result = Pair(OpenMode.FILE, ImageFileUtils.listAllImage(mContext))

            // When fileType is null, the let block is skipped and result stays null for this case;
            // the same holds for case 4.
            5 ->
                fileType?.let {
                    result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        ImageFileHighVersionUtils.getQQCache(mContext, fileType!!)
                    else ImageFileUtils.getQQCache(mContext, fileType!!)
                }


            4 ->
                fileType?.let {
                    result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        ImageFileHighVersionUtils.getWxCache(mContext, fileType!!)
                    else ImageFileUtils.getWxCache(mContext, fileType!!)
                }

            else -> result = Pair(OpenMode.FILE, ImageFileUtils.listApks(mContext))

        }

        return result
    }

    override fun removeListener() {
        this.listener = null
    }

    /**
     * Shorthand overload with recursion turned on.
     */
    private fun listFileTraverse(path: String, holderType: List<String>?, result: java.util.ArrayList<LayoutElementParcelable>) {
        listFileTraverse(path, holderType, result, true)
    }

    private fun listFileTraverse(path: String, holderType: List<String>?, result: java.util.ArrayList<LayoutElementParcelable>, recursive: Boolean) {
        val file = File(path)
        if (file.exists() && file.isDirectory) {
            // A directory whose listFiles returns null, for example one that cannot be read, adds
            // nothing.
            if (file.listFiles() != null) {
                for (childFile in file.listFiles()!!) {
                    if (childFile.isDirectory && recursive) {
                        // Nested directories recurse through the two-argument overload, so
                        // recursion stays on at every depth.
                        listFileTraverse(childFile.path, holderType, result)
                    } else if (holderType == null || holderType.isEmpty()) {
                        ImageFileUtils.addLayoutElementParcelable(mContext, result, childFile)
                    } else {
                        val name = childFile.name
                        // Names without a dot are skipped even when holderType is non-empty.
                        if (name.indexOf(".") !=-1) {
                            // The extension runs from the last dot and keeps the dot, so "a.b.jpg"
                            // yields ".jpg". holderType entries must include the leading dot, and
                            // matching is case-sensitive.
                            val extension = name.substring(name.lastIndexOf("."))
                            if (holderType.contains(extension)) {
                                ImageFileUtils.addLayoutElementParcelable(mContext, result, childFile)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPostExecute(result: Pair<OpenMode, ArrayList<LayoutElementParcelable>>) {
        super.onPostExecute(result)
        // Nothing is delivered if removeListener ran before the task finished.
        listener?.onAsyncTaskFinished(result)
    }

}
