/*
 * Measures, off the main thread, the disk usage of fixed groups of QQ and TIM storage directories.
 * Each group yields one ClearBean holding its clean type, summed size and full path list, added in
 * call order: typeFile, typeHead, typeShortVideo, typeQQSpace, then typeCache. onPostExecute
 * passes the list to the LoadQQListener unless the result is null or removeListener has cleared
 * the listener.
 */
package com.tw.alterel.home

import android.os.AsyncTask
import com.tw.alterel.common.bean.ClearBean
import com.tw.alterel.common.utils.FileUtils
import java.io.File

open class LoadQQTask : AsyncTask<Void, Void, List<ClearBean>>(), RemoveListener {
    private var loadQQListener: LoadQQListener? = null


    override fun doInBackground(vararg params: Void?): List<ClearBean>? {
        // 加载在子线程中执行
        // 手机QQ
        val clearBeans = mutableListOf<ClearBean>()
        // 注意/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ
        val arModelPaths = arrayOf(
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/ar_model",
            "/sdcard/tencent/MobileQQ/ar_model",
            "/sdcard/tencent/Tim/ar_model"
        )
        find(arModelPaths, ClearBean.CleanType.typeFile, clearBeans)
        val doutuResPaths = arrayOf(
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/DoutuRes",
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/.apollo",
            "/sdcard/tencent/MobileQQ/DoutuRes", "/sdcard/tencent/MobileQQ/.apollo",
            "/sdcard/tencent/Tim/DoutuRes", "/sdcard/tencent/Tim/.apollo"
        )
        find(doutuResPaths, ClearBean.CleanType.typeHead, clearBeans)

        val shortVideoPaths = arrayOf(
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/head",
            "/sdcard/tencent/MobileQQ/head", "/sdcard/tencent/Tim/head"
        )
        find(shortVideoPaths, ClearBean.CleanType.typeShortVideo, clearBeans)

        val typeQQSpacePaths = arrayOf(
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/emoji",
            "/sdcard/tencent/MobileQQ/emoji", "/sdcard/tencent/Tim/emoji"
        )
        find(typeQQSpacePaths, ClearBean.CleanType.typeQQSpace, clearBeans)


        val cachePaths = arrayOf(
            "/storage/emulated/0/Android/data/com.tencent.mobileqq/cache/tencent_sdk_download",
            "/storage/emulated/0/Android/data/com.tencent.tim/cache/tencent_sdk_download"
        )
        find(cachePaths, ClearBean.CleanType.typeCache, clearBeans)


        return clearBeans
    }

    /**
     * Paths that do not exist add nothing to the size but still stay in filePath. A bean is added
     * even when its size is 0, so the result always has one bean per call. For example, existing
     * directories of 3 MB and 1 MB plus one missing path give a size of 4 MB with three paths.
     */
    private fun find(
        files: Array<String>,
        cleanType: ClearBean.CleanType,
        clearBeans: MutableList<ClearBean>
    ) {
        var length = 0L
        for (path in files) {
            val file = File(path)
            if (file.exists()) {
                // FileUtils.getDirLength is summed into a Long across all paths of the group.
                length += FileUtils.getDirLength(file)
            }
        }
        val bean = ClearBean()
        bean.clearType = cleanType
        bean.size = length
        bean.filePath = files.asList()

        clearBeans.add(bean)
    }

    override fun removeListener() {
        // After this runs, onPostExecute finds no listener and skips the callback.
        loadQQListener = null
    }

    override fun onPostExecute(result: List<ClearBean>?) {
        super.onPostExecute(result)
        // The callback is only made when both the listener and the result are non-null.
        if (loadQQListener != null && result != null) {
            loadQQListener?.onAsyncTaskFinished(result)
        }
    }


    fun setLoadQQListener(loadQQListener: LoadQQListener) {
        this.loadQQListener = loadQQListener
    }

    interface LoadQQListener {
        fun onAsyncTaskFinished(data: List<ClearBean>)
    }
}
