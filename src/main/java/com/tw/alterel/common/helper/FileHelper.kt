/*
 * Finds the external storage root and lists a directory's entries as FolderBean items; the public
 * getFiles always includes hidden entries.
 */
package com.tw.alterel.common.helper

import android.os.Environment
import com.tw.alterel.common.bean.FolderBean
import java.io.File
import java.util.ArrayList

object FileHelper {

    /**
     * 获得SD卡
     */
    fun getSDPath(): String {
        var sdDir: File? = null
        // Storage counts as available only when its state is exactly MEDIA_MOUNTED, so read-only
        // mounts are not used.
        val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory()
        }
        return sdDir.toString()
    }

    /**
     * 获得某路径下的所有文件
     */
    fun getFiles(path: String?): ArrayList<FolderBean> {
        return getFiles(path, true)
    }

    /**
     * Returns an empty list when the path is not an existing directory or listing throws. With
     * showHidden false, entries whose isHidden is true are skipped, and results keep listFiles
     * order.
     */
    private fun getFiles(path: String?, showHidden: Boolean): ArrayList<FolderBean> {
        val directory = File(path)
        val folderBeans = ArrayList<FolderBean>()
        try {
            if (directory.exists() && directory.isDirectory) {
                for (f in directory.listFiles()) {
                    val folderBean = FolderBean(f)
                    if (showHidden) {
                        folderBeans.add(folderBean)
                    } else {
                        if (!f.isHidden) {
                            folderBeans.add(folderBean)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return folderBeans
    }

}
