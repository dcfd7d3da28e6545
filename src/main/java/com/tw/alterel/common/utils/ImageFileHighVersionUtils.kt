/*
 * Collects file entries from hard-coded app cache folders through the Storage Access Framework,
 * sums their sizes, and lists launchable user apps with their sizes. Each path string is turned
 * into a tree URI by fileUriUtils.changeToUri and opened as a DocumentFile. listFile scans one
 * level of several roots, and listFileTree walks one root, optionally recursively. Both hand each
 * accepted child to addElementParcelableHighVersion, which builds a LayoutElementParcelable
 * through RootHelper and createListParcelables and attaches an icon. getQQCache and getWxCache
 * pick roots and suffix filters per category string from resources, and getInstallApp shares its
 * result list with an AppSizeUtils callback that writes sizes under this object's monitor.
 */
package com.tw.alterel.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log

import androidx.documentfile.provider.DocumentFile

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.bean.HybridFileParcelable
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.helper.RootHelper

import java.io.File

object ImageFileHighVersionUtils {


    /*
    列出文件
     */
    fun listFile(mContext: Context, listPath: List<String>, listFilter: List<String>?): java.util.ArrayList<LayoutElementParcelable> {
        // Results from every root are appended to one list in root order, then in each root's
        // listing order; nothing is sorted or deduplicated.
        val arrayList = java.util.ArrayList<LayoutElementParcelable>()
        for (path in listPath) {
            // A root whose URI yields no DocumentFile, or one that does not exist, is skipped
            // silently, so a missing folder just contributes nothing.
            val documentTree = DocumentFile.fromTreeUri(mContext, Uri.parse(fileUriUtils.changeToUri(path))) ?: continue
            if (!documentTree.exists()) {
                    continue
            }
            // Only direct children are read; subfolders are not entered, and with no filter a
            // subfolder is added as an entry itself.
            val listFiles = documentTree.listFiles()
            for (document in listFiles) {
                val childPath = path + "/" + document.name
                // A null or empty filter accepts every child, directories included.
                if ((listFilter == null) || listFilter.isEmpty()) {
                    //不用过滤
                    addElementParcelableHighVersion(mContext, arrayList, childPath)
                } else {
                    val name = document.name
                    // Only names containing a dot can match; a null name leaves the suffix null
                    // and is dropped at the contains check.
                    if (name == null || name.indexOf(".") != -1) {
                        var suffix: String? = null
                        if ((name != null)) {
                            val index = name.lastIndexOf(".")
                            // The suffix runs from the last dot and keeps the dot, so "a.b.amr"
                            // gives ".amr". Matching is exact and case-sensitive, so ".AMR" does
                            // not match a ".amr" filter.
                            suffix = name.substring(index)
                        }
                        if (suffix != null && listFilter.contains(suffix)) {
                            addElementParcelableHighVersion(mContext, arrayList, childPath)
                        }
                    }
                }
            }
        }
        return arrayList
    }


    fun createListParcelables(mContext: Context, hybridFileParcelable: HybridFileParcelable): LayoutElementParcelable {
        // Size defaults to 0 and its text to empty, which is what the caller gets when the source
        // reports -1.
        var size = java.lang.Long.valueOf(0L)
        var sizeString = ""
        // -1 is treated as an unknown size: the entry keeps size 0 and an empty size string.
        if (!hybridFileParcelable.size.equals(-1L)) {
            try {
                size = hybridFileParcelable.size
            } catch (e: NumberFormatException) {
                return LayoutElementParcelable(
                        hybridFileParcelable.getName(),
                        hybridFileParcelable.path, hybridFileParcelable.permission,
                        "", hybridFileParcelable.isDirectory,
                        hybridFileParcelable.date, size
                )
            }

            try {
                // The readable text comes from Formatter.formatFileSize, whose units and digits
                // follow the context's locale.
                sizeString = Formatter.formatFileSize(mContext, size)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return LayoutElementParcelable(
                        hybridFileParcelable.getName(),
                        hybridFileParcelable.path, hybridFileParcelable.permission,
                        "", hybridFileParcelable.isDirectory,
                        hybridFileParcelable.date, size
                )
            }

        }
        return LayoutElementParcelable(
                hybridFileParcelable.getName(),
                hybridFileParcelable.path, hybridFileParcelable.permission,
                sizeString, hybridFileParcelable.isDirectory,
                hybridFileParcelable.date, size
        )
    }


    /*
    获取QQ 占用的空间大小
     */
    fun getQQCacheFileSize(mContext: Context): Long {
        // Each key runs a full getQQCache scan, so this walks every category's folders. A key that
        // matches no category resource string yields an empty list and adds 0.
        var totalSize = 0L
        //key为:视频 图片 语音 表情 文件
        for (key in arrayOf("视频", "图片", "语音", "表情", "文件")) {
            for (element in getQQCache(mContext, key).second) {
                totalSize += element.longSize
            }
        }
        return totalSize

    }


    fun getApkIconHighVersion(mContext: Context, filePath: String): Drawable? {
        val pm = mContext.packageManager
        // Returns null when there is no PackageManager or the archive cannot be parsed.
        val info = pm?.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES) ?: return null

        val appInfo = info.applicationInfo
        // Pointing both source paths at the archive lets loadIcon read the icon from the APK's own
        // resources rather than from an installed package.
        appInfo.sourceDir = filePath;
        appInfo.publicSourceDir = filePath
        try {
            // An OutOfMemoryError while decoding the icon is logged and turned into a null result.
            return appInfo.loadIcon(pm)
        } catch (e: OutOfMemoryError) {
            Log.e("ApkIconLoader", e.toString())
        }


        return null
    }

    fun getFileIconHighVersion(mContext: Context, path: String): Drawable? {

        // Checks run top to bottom and test only the end of the path, case-sensitively.
        // "report.docx" gets the Word icon and "A.PDF" falls through to the text icon, while a
        // path ending in "pdf" with no dot still matches the PDF branch.
        return if (TextUtils.isEmpty(path)) {
            mContext.getDrawable(R.drawable.icon_text)
        } else if (path.endsWith(".doc") || path.endsWith("docx")) {
            mContext.getDrawable(R.drawable.icon_word)
        } else if (path.endsWith("xls") || path.endsWith("xlsx")) {
            mContext.getDrawable(R.drawable.icon_xls)
        } else if (path.endsWith("pdf")) {
            mContext.getDrawable(R.drawable.icon_pdf)
        } else if (path.endsWith("amr") || path.endsWith("mp3") || path.endsWith("slk")) {
            mContext.getDrawable(R.drawable.icon_music_item)
        } else if (path.endsWith(".mp4")) {
            mContext.getDrawable(R.drawable.icon_short_video)
        } else if (path.endsWith(".apk")) {
            //加载apk
            getApkIconHighVersion(mContext, path)
        } else {
            mContext.getDrawable(R.drawable.icon_text)
        }

    }


    /*
    添加到集合中
     */
    fun addElementParcelableHighVersion(mContext: Context, arrayList: java.util.ArrayList<LayoutElementParcelable>, path: String) {
        // The path is converted back into a tree URI and opened as a DocumentFile, and
        // RootHelper.generateBaseFileHighVersion turns it into the HybridFileParcelable that
        // createListParcelables needs.
        val file = DocumentFile.fromTreeUri(mContext, Uri.parse(fileUriUtils.changeToUri(path)))
        val baseFile = RootHelper.generateBaseFileHighVersion(file, path, false)
        // When no base file can be built, the path is dropped and no entry is added.
        if (baseFile != null) {
            val newLayoutElement = createListParcelables(mContext, baseFile)
            // APK paths get their icon from the archive, which can be null; every other path gets
            // a type icon from getFileIconHighVersion.
            if (path.endsWith(".apk")) {
                newLayoutElement.icon = getApkIconHighVersion(mContext, path)
            } else {
                newLayoutElement.icon = getFileIconHighVersion(mContext, path)
            }
            arrayList.add(newLayoutElement)
        }
    }


    /**
     * 遍历文件夹
     */
    private fun listFileTree(mContext: Context, path: String, listFilter: List<String>?, arrayList: java.util.ArrayList<LayoutElementParcelable>, deep: Boolean) {
        // Returns without adding anything when the path cannot be opened, is not a directory or
        // does not exist.
        val documentTree = DocumentFile.fromTreeUri(mContext, Uri.parse(fileUriUtils.changeToUri(path))) ?: return
        if (!documentTree.isDirectory || !documentTree.exists()) {
            return
        }
        val listFiles = documentTree.listFiles() ?: return

        for (document in listFiles) {
            // Child paths are joined with "/" so that the recursive call and
            // addElementParcelableHighVersion can convert them back into URIs.
            val childPath = path + "/" + document.name
            // With deep false, subfolders are not entered and are handled like files below, so
            // with no filter they are added as entries.
            if (document.isDirectory && deep) {
                listFileTree(mContext, childPath, listFilter, arrayList, true)
            } else {
                if ((listFilter == null) || listFilter.isEmpty()) {
                    addElementParcelableHighVersion(mContext, arrayList, childPath)
                } else {
                    val name = document.name
                    // Only names whose suffix (from the last dot, dot included) is in the filter.
                    if (name == null || name.indexOf(".") == -1 || !listFilter.contains(name.substring(name.lastIndexOf(".")))) {
                        continue
                    }
                    // Only .mp4 names get the extra length check; other matching suffixes are
                    // added directly. The length is compared as text, so only that exact byte
                    // count is excluded.
                    if (name.endsWith(".mp4")) {
                        val size = document.length().toString()
                        if (size != "655360") {
                            // 跳过大小恰为 655360 字节的视频文件
                            addElementParcelableHighVersion(mContext, arrayList, childPath)
                        }
                    } else {
                        addElementParcelableHighVersion(mContext, arrayList, childPath)
                    }
                }

            }
        }
    }


    /*
    获取某个类型的QQ空间
     */
    fun getQQCache(mContext: Context, fileTypes: String): Pair<OpenMode, java.util.ArrayList<LayoutElementParcelable>> {

        //如果未安装 返回空列表
        if (!AppIsInstalledUtils.isQQClientAvailable(mContext)) {
            // Without the client installed, no folder is scanned and every category returns
            // OpenMode.FILE with an empty list.
            return Pair(OpenMode.FILE, java.util.ArrayList<LayoutElementParcelable>())
        }
        // The category is compared against localized resource strings, so callers must pass the
        // same text those resources hold; the first matching branch wins.
        when (fileTypes) {
            mContext.getString(R.string.deep_file) -> {
                //文件 只需要扫描 /storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv
                val arrayList = java.util.ArrayList<LayoutElementParcelable>()
                val pathList = java.util.ArrayList<String>()
                pathList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
                for (volumePath in pathList) {
                    // One-level scan with no filter: direct children, subfolders included, are
                    // listed as entries.
                    listFileTree(mContext, volumePath, null, arrayList, false)
                }
                return Pair(OpenMode.FILE, arrayList)

            }
            mContext.getString(R.string.deep_expression) -> {
                // 或者/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorit
                val arrayList = java.util.ArrayList<LayoutElementParcelable>()
                val pathList = java.util.ArrayList<String>()
                pathList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorite")
                pathList.add("/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorit")
                for (volumePath in pathList) {
                    // Both roots feed the same list, and a root that does not exist adds nothing.
                    listFileTree(mContext, volumePath, null, arrayList, false)
                }
                return Pair(OpenMode.FILE, arrayList)
            }
            else -> {

                // These three roots are tried for every remaining category; missing ones are
                // skipped inside the scanners.
                val cacheList = java.util.ArrayList<String>()
                cacheList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ")
                cacheList.add("/sdcard/MobileQQ")
                cacheList.add("/sdcard/Tim") //TIM的缓存不在data目录下

                val listFilter = java.util.ArrayList<String>()
                if (mContext.getString(R.string.deep_voice) == fileTypes) {
                    val voicePaths = java.util.ArrayList<String>()
                    listFilter.add(".amr")
                    listFilter.add(".slk")
                    //遍历上述目录下的所有文件夹，如果文件夹名符合QQ号的格式，就把它放进List里
                    for ((index, cachePath) in cacheList.withIndex()) {
                        // Each root is listed once to find account folders, and a root that cannot
                        // be opened or listed is skipped. The collected ptt folders are then
                        // scanned one level deep by listFile with the .amr and .slk filter.
                        val cacheDir = DocumentFile.fromTreeUri(mContext, Uri.parse(fileUriUtils.changeToUri(cachePath)))
                        if (cacheDir != null && cacheDir.exists() && cacheDir.listFiles() != null) {
                            for (accountDir in cacheDir.listFiles()) {
                                if (accountDir.isDirectory && StringUtils.isQQAccount(accountDir.name)) {
                                    // Builds "<root>/<account folder>/ptt" for each directory
                                    // whose name passes StringUtils.isQQAccount; non-directories
                                    // and other names are ignored.
                                    voicePaths.add(cacheList[index] + "/" + accountDir.name + "/ptt")
                                }
                            }
                        }
                    }



                    //遍历所有的音乐
                    return Pair(OpenMode.FILE, listFile(mContext, voicePaths, listFilter))
                } else if (mContext.getString(R.string.deep_picture) == fileTypes) {
                    val arrayList = java.util.ArrayList<LayoutElementParcelable>()

                    for (cachePath in cacheList) {
                        // Picture cache is walked recursively under diskcache with no filter, so
                        // every file at any depth is listed.
                        listFileTree(mContext, "$cachePath/diskcache", null, arrayList, true)
                    }
                    return Pair(OpenMode.FILE, arrayList)

                } else if (mContext.getString(R.string.deep_video) == fileTypes) {
                    listFilter.add(".mp4")
                    val arrayList = java.util.ArrayList<LayoutElementParcelable>()

                    for (cachePath in cacheList) {
                        // Recursive .mp4 scan; listFileTree also drops .mp4 files of the excluded
                        // exact length.
                        listFileTree(mContext, "$cachePath/shortvideo", listFilter, arrayList, true)
                    }

                    return Pair(OpenMode.FILE, arrayList)

                } else if (mContext.getString(R.string.deep_expression) == fileTypes) {
                    // 或者/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorit
                    val arrayList = java.util.ArrayList<LayoutElementParcelable>()

                    for (cachePath in cacheList) {
                        listFileTree(mContext, "$cachePath${File.separator}.emoji", null, arrayList, true)
                    }

                    return Pair(OpenMode.FILE, arrayList)
                } else {
                    //未支持的类型
                    return Pair(OpenMode.FILE, java.util.ArrayList<LayoutElementParcelable>())
                }

            }
        }

    }


    /**
     * Same summation as getQQCacheFileSize, over getWxCache results; a key matching no category
     * string adds 0.
     */
    fun getWxCacheFileSize(mContext: Context): Long {
        var totalSize = 0L
        //key为:视频 图片 语音 表情 文件
        for (key in arrayOf("视频", "图片", "语音", "表情", "文件")) {
            for (element in getWxCache(mContext, key).second) {
                totalSize += element.longSize
            }
        }
        return totalSize

    }

    /*
    获取微信缓存
     */
    fun getWxCache(mContext: Context, fileType: String): Pair<OpenMode, java.util.ArrayList<LayoutElementParcelable>> {

        // Everything is derived from this one root. If it is missing or cannot be listed, every
        // category returns an empty list.
        val wxRootCache = FileUtils.getFileByPathHighVersion("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg")
        if (wxRootCache == null || !wxRootCache.exists() || wxRootCache.listFiles() == null) {
            return Pair(OpenMode.FILE, java.util.ArrayList<LayoutElementParcelable>())
        }


        val cacheList = java.util.ArrayList<String>()
        val listFilter = java.util.ArrayList<String>()

        for (document in wxRootCache.listFiles()) {
            // Only subfolders whose names pass StringUtils.isHexNumber are treated as account
            // folders, and each one contributes the subfolders for the requested category.
            if (StringUtils.isHexNumber(document.name)) { //只保留16进制
                // The path ends with a separator so the category folder name can be appended
                // directly.
                val path = "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg" + File.separator + document.name + File.separator
                if (fileType == mContext.getString(R.string.deep_video)) {
                    cacheList.add(path + "video")
                } else if (fileType == mContext.getString(R.string.deep_picture)) {
                    cacheList.add(path + "image2")
                    cacheList.add(path + "image")

                } else if (fileType == mContext.getString(R.string.deep_expression)) {
                    cacheList.add(path + "emoji")

                } else if (fileType == mContext.getString(R.string.deep_voice)) {
                    cacheList.add(path + "voice2")

                }
            }
        }


        // Each category chooses its scanner and filter. Video scans one level for .mp4, while
        // voice and picture walk recursively with their suffixes. Any other category walks
        // recursively with an empty filter, which accepts every file.
        val arrayList: java.util.ArrayList<LayoutElementParcelable>
        if (fileType == mContext.getString(R.string.deep_video)) {
            listFilter.add(".mp4")
            arrayList = listFile(mContext, cacheList, listFilter)
        } else if (fileType == mContext.getString(R.string.deep_voice)) {
            listFilter.add(".amr")

            arrayList = java.util.ArrayList()
            for (cachePath in cacheList) {
                listFileTree(mContext, cachePath, listFilter, arrayList, true)
            }

        } else if (fileType == mContext.getString(R.string.deep_picture)) {
            arrayList = java.util.ArrayList()

            listFilter.add(".jpg")
            listFilter.add(".png")
            listFilter.add(".gif")
            for (cachePath in cacheList) {
                listFileTree(mContext, cachePath, listFilter, arrayList, true)
            }

        } else {
            arrayList = java.util.ArrayList()

            for (cachePath in cacheList) {
                listFileTree(mContext, cachePath, listFilter, arrayList, true)
            }
        }

        // For deep_file no branch above added an account folder, so cacheList holds only Download
        // after this line. Its direct children are listed with the empty filter, and the list
        // built above is discarded.
        if (fileType == mContext.getString(R.string.deep_file)) {
            cacheList.add("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg" + "/Download")
            return Pair(OpenMode.FILE, listFile(mContext, cacheList, listFilter))
        }
        return Pair(OpenMode.FILE, arrayList)

    }


    /*
     获取APP 占用的空间大小
     */
    fun getInstallAppFileSize(mContext: Context): Long {
        // Sums each app's size field as it stands when getInstallApp returns. Sizes are written
        // only by the AppSizeUtils callback, so an app whose callback has not run yet adds its
        // initial value.
        var totalSize = 0L
        for (element in getInstallApp(mContext)) {
            totalSize += element.size
        }

        return totalSize
    }


    @Synchronized
    fun getInstallApp(mContext: Context): List<AppInfoBean> {
        val appList = java.util.ArrayList<AppInfoBean>()
        val pm = mContext.packageManager
        // A null PackageManager leaves both queries null, which gives an empty result.
        val packages = pm?.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val listLaunchPackages = pm?.queryIntentActivities(mainIntent, 0) //列出所有可启动的应用
        // Launcher package names go into a set so that each installed package is checked in
        // constant time.
        val launchPackageNames = HashSet<String>()
        if (listLaunchPackages != null) {
            for (launchPackageBean in listLaunchPackages) {
                launchPackageNames.add(launchPackageBean.activityInfo.packageName)
            }
        }


        //初始化安装列表 并且初始化每个包名大小
        AppSizeUtils.getInstance().setOnBackListener(object : AppSizeUtils.OnBackListener {
            // Sizes arrive through this callback, not from the loop below. It locks the same
            // monitor as the @Synchronized method, so it never edits appList while the loop is adding
            // to it from another thread.
            override fun backData(cacheSize: Long, dataSize: Long, appSize: Long, packageName: String?) {
                synchronized(this@ImageFileHighVersionUtils) {
                    appList.let {
                        for (item in it) {
                            // Every entry with a matching package name is updated, and a name not
                            // in the list changes nothing.
                            if (item.packageName == packageName) {
                                item.size = appSize
                                item.occupy = dataSize
                            }
                        }
                    }
                }
            }
        })
        if (packages != null) {
            // A kept app must have a launcher activity, must not carry FLAG_SYSTEM and must not be
            // this app.
            for (packageBean in packages) {
                //1 过滤非启动程序
                if (!launchPackageNames.contains(packageBean.packageName)) {
                    continue
                }

                //2 过滤系统进程
                if ((packageBean.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue
                }
                //3 过滤自身
                if (mContext.packageName == packageBean.packageName) {
                    continue
                }

                val appBean = AppInfoBean()
                appBean.packageName = packageBean.packageName
                appBean.name = packageBean.applicationInfo.loadLabel(pm).toString()
                appBean.icon = packageBean.applicationInfo.loadIcon(pm)
                appList.add(appBean)
                // Size loading is requested only after the entry is in appList, so a callback for
                // this package can find it.
                AppSizeUtils.getInstance().inits(mContext, appBean.packageName)
            }
        }
        return appList
    }
}
