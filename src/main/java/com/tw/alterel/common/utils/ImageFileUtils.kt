/*
 * Gathers media, document, package and chat-cache files from the device and either returns them as
 * list entries or sums their byte sizes. The MediaStore queries cover images, videos, audio,
 * documents and APKs and read rows from the content resolver, while the cache methods walk fixed
 * storage directories with listFile and the two listFileTraverse variants. Files become
 * LayoutElementParcelable entries through RootHelper.generateBaseFile and createListParcelables,
 * with an icon chosen by suffix or loaded from the APK. Each size method calls its matching list
 * method and adds up one size field of the results, so every call repeats the full scan.
 * Installed-app sizes are written into the returned beans by a callback registered on AppSizeUtils
 * rather than by the scan itself.
 */
package com.tw.alterel.common.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log

import androidx.documentfile.provider.DocumentFile

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.common.bean.HybridFileParcelable
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.bean.MusicBean
import com.tw.alterel.common.bean.VideoFileBean
import com.tw.alterel.common.helper.RootHelper

import java.io.File

object ImageFileUtils {

    /**
     * Sums longSize over every entry listAllImage returns. Rows that listAllImage skipped, those
     * with a null path or a non-positive size, add nothing, and an empty store gives 0.
     */
    fun listAllImageFileSize(mContext: Context): Long {
        var sum = 0L
        val list = listAllImage(mContext)
        for (file in list) {
            sum += file.longSize
        }
        return sum
    }


    /**
     * Runs a full listApks scan and adds up each entry's longSize, which createListParcelables
     * sets to 0 when the base file reports -1.
     */
    fun getListApksFileSize(mContext: Context): Long {
        var sum = 0L
        for (file in listApks(mContext)) {
            sum += file.longSize
        }
        return sum
    }

    /**
     * Queries every external MediaStore file row for its path and keeps those ending in the
     * lowercase .apk suffix, turning each into a list entry with the package's own icon. A missing
     * resolver or a null cursor yields an empty list.
     */
    fun listApks(mContext: Context): ArrayList<LayoutElementParcelable> {
        val elements = ArrayList<LayoutElementParcelable>()
        var path: String?
        val contentResolver: ContentResolver? = mContext.contentResolver
        val uri = MediaStore.Files.getContentUri("external")
        if (contentResolver != null) {
            val cursor = contentResolver.query(
                uri,
                arrayOf("_data", "_id"),
                null,
                null,
                null
            ) ?: return elements
            // moveToFirst is checked along with the count so the do-while body never reads a row
            // from an empty cursor. The cursor is closed on both branches.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // An exception for one row is printed and the loop moves on, so a single
                    // unreadable path or base file does not end the scan.
                    try {
                        path = cursor.getString(cursor.getColumnIndex("_data"))
                        if (path != null) {
                            var baseFile: HybridFileParcelable?
                            if (path.endsWith(".apk")) {
                                // generateBaseFile may return null, in which case the row is
                                // dropped.
                                baseFile = RootHelper.generateBaseFile(File(path), false)
                                if (baseFile != null) {
                                    val layoutElement = createListParcelables(mContext, baseFile)
                                    // The icon comes from parsing the archive, not from the suffix
                                    // table in getFileIcon. A null path or an unparsable APK
                                    // leaves icon null.
                                    layoutElement.icon = baseFile.path?.let { getApkIcon(mContext, it) }
                                    elements.add(layoutElement)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (cursor.moveToNext())
                cursor.close()
                return elements
            }
            cursor.close()
        }

        return elements
    }


    /**
     * Lists the direct children of each directory in pathList without descending, so with no
     * filter subdirectories become entries too. Paths that do not exist or cannot be listed are
     * skipped.
     */
    fun listFile(
        context: Context, pathList: List<String>,
        extension: List<String>?
    ): ArrayList<LayoutElementParcelable> {
        val elements = ArrayList<LayoutElementParcelable>()
        for (path in pathList) {
            val f = File(path)
            if (f.exists()) {
                val fileArray = f.listFiles() ?: continue

                for (file in fileArray) {
                    // A null or empty extension list means no filtering: every child is added.
                    if (extension != null && !extension.isEmpty()) {
                        val fileName = file.name
                        if (fileName.indexOf(".") != -1) {
                            // The suffix runs from the last dot and keeps the dot, and the match
                            // is case-sensitive. For example, "clip.v1.mp4" gives ".mp4", while
                            // "CLIP.MP4" does not match a ".mp4" filter. Names without a dot never
                            // match.
                            val fileType = fileName.substring(fileName.lastIndexOf("."))
                            if (extension.contains(
                                    fileType
                                )
                            ) {
                                addLayoutElementParcelable(context, elements, file)
                            }
                        }
                    } else {
                        addLayoutElementParcelable(context, elements, file)
                    }
                }
            }
        }
        return elements
    }

    /**
     * 查询所有图片
     */
    fun listAllImage(mContext: Context): ArrayList<LayoutElementParcelable> {
        // Queries external image rows and turns each one that has a non-null path and a positive
        // size into a list entry.
        val images = ArrayList<LayoutElementParcelable>()
        val contentResolver: ContentResolver?
        var cursor: Cursor? = null
        var path: String?
        var size: Long = 0

        // A null content URI ends the method before any query, returning the empty list.
        if (MediaStore.Images.Media.getContentUri("external") == null) {
            return images
        }

        contentResolver = mContext.contentResolver
        cursor = contentResolver!!.query(
            MediaStore.Images.Media.getContentUri("external"),
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED
            ), null, null, null
        )
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // getColumnIndex is used for the path and getColumnIndexOrThrow for the size,
                    // so only a missing size column throws.
                    path = cursor.getString(
                        cursor.getColumnIndex(
                            MediaStore.Images.Media.DATA
                        )
                    )
                    size = cursor.getLong(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                    )

                    // Rows with size 0 are skipped, so empty placeholder entries never reach the
                    // list or the total in listAllImageFileSize.
                    if (path != null && size > 0) {
                        addLayoutElementParcelable(
                            mContext,
                            images,
                            File(path)
                        )
                    }
                } while (cursor.moveToNext())
                cursor.close()

            } else {
                cursor.close()
            }
        }
        return images
    }

    /**
     * Builds an entry for one file and appends it. If generateBaseFile returns null, nothing is
     * added. APKs get the icon parsed from the archive, and every other file gets the suffix-based
     * icon from getFileIcon.
     */
    fun addLayoutElementParcelable(
        context: Context,
        elements: java.util.ArrayList<LayoutElementParcelable>,
        file: File
    ) {
        val baseFile = RootHelper.generateBaseFile(File(file.path), false)

        if (baseFile != null) {
            val layoutElement = createListParcelables(context, baseFile)

            if (file.path.endsWith(".apk")) {
                layoutElement.icon = getApkIcon(context, file.path)
            } else {
                layoutElement.icon = getFileIcon(context, file)
            }

            elements.add(layoutElement)
        }
    }

    /**
     * Variant used by listFileTraverse2. It sets no icon, and it keeps an entry only if the path
     * ends in .mp4 or BitmapFactory can read image bounds from the file.
     */
    fun addLayoutElementParcelable2(
        context: Context,
        elements: java.util.ArrayList<LayoutElementParcelable>,
        file: File
    ) {

        val baseFile = RootHelper.generateBaseFile(File(file.path), false)


        if (baseFile != null) {
            val layoutElement = createListParcelables(context, baseFile)

            if (file.path.endsWith(".mp4")) {
                elements.add(layoutElement)
            } else {

                // 只解码尺寸，能解析出宽度的才算图片
                val option = BitmapFactory.Options()
                // inJustDecodeBounds makes decodeFile read only the header and return no bitmap,
                // so no pixel memory is allocated. outWidth stays -1 when the format is not
                // recognised or the file cannot be read.
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, option)
                if (option.outWidth != -1) {
                    elements.add(layoutElement)
                }
            }
        }
    }

    /**
     * Picks a drawable by path suffix, and the first match wins. Some checks include the dot and
     * some do not, so "report.docx" gets the word icon through "docx", and any path ending in
     * "pdf" gets the PDF icon. Empty paths and unknown suffixes fall back to the text icon. APKs
     * go through getApkIcon and can return null.
     */
    fun getFileIcon(context: Context, file: File): Drawable? {
        var path = file.path
        if (TextUtils.isEmpty(path)) {
            return context.getDrawable(R.drawable.icon_text)
        }
        if (path.endsWith(".doc") || path.endsWith("docx") ) {
            return context.getDrawable(R.drawable.icon_word)
        }else if (path.endsWith("xls") || path.endsWith("xlsx")){
            return context.getDrawable(R.drawable.icon_xls)
        }else if (path.endsWith("pdf")){
            return context.getDrawable(R.drawable.icon_pdf)
        }else if (path.endsWith("amr")||path.endsWith("mp3")|| path.endsWith("slk")) {
            return context.getDrawable(R.drawable.icon_music_item)
        }else if (path.endsWith(".mp4")){
            return context.getDrawable(R.drawable.icon_short_video)
        }else if (path.endsWith(".apk") ){
            return file.path?.let { getApkIcon(context, it) }
        }else{
            return context.getDrawable(R.drawable.icon_text)
        }

    }

    /**
     * Converts a HybridFileParcelable into a list entry, carrying over name, path, permission,
     * directory flag and date and adding a byte count plus a display string. A size of -1 is
     * stored as 0 with an empty string. Any other size is kept and formatted by
     * Formatter.formatFileSize for the context's locale.
     */
    fun createListParcelables(
        context: Context,
        mFile: HybridFileParcelable
    ): LayoutElementParcelable {

        val longSize: Long
        var sizeString = ""

        if (mFile.size == -1L) {
            longSize = 0
        } else {
            // If reading the size throws NumberFormatException, an entry with size 0 and an empty
            // size string is returned at once.
            longSize = try {
                mFile.size
            } catch (e: NumberFormatException) {
                return LayoutElementParcelable(
                    mFile.getName(),
                    mFile.path, mFile.permission, "", mFile.isDirectory, mFile.date, 0L
                )
            }

            try {
                sizeString = Formatter.formatFileSize(context, longSize)
            } catch (e: NumberFormatException) {
                // When formatting fails, the byte count is still kept but the size string is left
                // empty.
                try {
                    e.printStackTrace()
                    return LayoutElementParcelable(
                        mFile.getName(),
                        mFile.path, mFile.permission, "", mFile.isDirectory, mFile.date, longSize
                    )
                } catch (e1: NumberFormatException) {
                }

            }

        }

        return LayoutElementParcelable(
            mFile.getName(),
            mFile.path, mFile.permission, sizeString, mFile.isDirectory, mFile.date, longSize
        )
    }

    /**
     * Parses the archive at path without installing it and loads its icon. It returns null if the
     * package manager is absent, the archive cannot be parsed, or loading runs out of memory.
     */
    fun getApkIcon(context: Context, path: String): Drawable? {
        val pm = context.packageManager
       var info: PackageInfo? = pm?.getPackageArchiveInfo(
           path, PackageManager.GET_ACTIVITIES
        )
        if (info != null) {
            val appInfo = info.applicationInfo
            // loadIcon reads resources from the application's source directories, so both are
            // pointed at the archive before the icon is loaded.
            appInfo.sourceDir = path
            appInfo.publicSourceDir = path
            try {
                // OutOfMemoryError from a large icon is caught and logged, so the caller gets null
                // instead of a crash.
                return appInfo.loadIcon(pm)
            } catch (e: OutOfMemoryError) {
                Log.e(
                    "ApkIconLoader",
                    e.toString()
                )
            }

        }
        return null
    }

    /**
     * Adds up the fileSize values, taken from the MediaStore SIZE column, of every video found by
     * getVideoList.
     */
    fun getVideoListFileSize(mContext: Context): Long {
        var sum = 0L
        for (file in getVideoList(mContext)) {
            sum += file.fileSize
        }
        return sum
    }

    /**
     * Reads id, path, duration and size for each external video and runs a separate thumbnail
     * query keyed on each id, so the number of queries grows with the number of videos. A null or
     * empty cursor yields an empty list.
     */
    fun getVideoList(mContext: Context): List<VideoFileBean> {
        val cursor: Cursor?
        val videoList = ArrayList<VideoFileBean>()
        val thumbColumns = arrayOf(MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID)
        cursor = mContext.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
            ), null, null, null
        )
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val bean = VideoFileBean()
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                // The thumbnail path is set only if a matching thumbnail row exists; otherwise
                // bean.thumbnails keeps its default.
                val thumbCursor = mContext.contentResolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null
                )
                if (null != thumbCursor && thumbCursor.moveToFirst()) {
                    bean.thumbnails = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
                }
                thumbCursor?.close()

                bean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                // The name is the part after the last slash, e.g. "/sdcard/DCIM/a.mp4" gives
                // "a.mp4". A path with no slash is used whole because lastIndexOf returns -1 and
                // the substring starts at 0.
                bean.name = if (bean.path == null) null else bean.path!!.substring(bean.path!!.lastIndexOf("/") + 1)
                // lastTime comes from the file system rather than the media row, and
                // File.lastModified returns 0 for a file that no longer exists.
                bean.lastTime = File(bean.path).lastModified()
                bean.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                bean.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
                videoList.add(bean)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return videoList
    }

    /**
     * Totals the sizes of document files by running searchType five times, once per document
     * group, with SQL LIKE patterns on the path column. Each pattern is a suffix match: "%doc"
     * matches any path ending in doc, while the spreadsheet and text patterns include the dot.
     * Only rows with a positive size are counted.
     */
    fun searchTypeFileSize(mContext: Context): Long {
        var sum = 0L
        val docList = searchType(mContext, "_data like ? OR _data like ?", arrayOf("%doc", "%docx"))
        for (file in docList) {
            sum += file.fileSize
        }

        val pdfList = searchType(mContext, "_data like ?", arrayOf("%pdf"))
        for (file in pdfList) {
            sum += file.fileSize
        }

        val pptList = searchType(mContext, "_data like ? OR _data like ?", arrayOf("%ppt", "%pptx"))
        for (file in pptList) {
            sum += file.fileSize
        }

        val xlsList = searchType(mContext, "_data like ? OR _data like ?", arrayOf("%.xls", "%.xlsx"))
        for (file in xlsList) {
            sum += file.fileSize
        }

        val txtList = searchType(mContext, "_data like ?", arrayOf("%.txt"))
        for (file in txtList) {
            sum += file.fileSize
        }

        return sum
    }

    /**
     * Runs one MediaStore files query with the caller's selection and arguments and maps each row
     * to a FolderBean holding path, name and size, plus the modification time when the file exists
     * on disk. Rows with a size of 0 or less are dropped after the bean is built.
     */
    fun searchType(mContext: Context, selection: String, selectionArgs: Array<String>): List<FolderBean> {

        val projection = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE)

        val fileData = ArrayList<FolderBean>()

        var cursor: Cursor? = null
        if (mContext.getContentResolver() != null) {
            cursor = mContext.contentResolver.query(
                MediaStore.Files.getContentUri("external"), projection, selection,
                selectionArgs, null
            )
        }

        if (cursor != null)
            // moveToNext on a fresh cursor moves to the first row, so this loop needs no
            // moveToFirst and ends at once on an empty result.
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                // The name is the text after the last slash, as in getVideoList.
                val name = path.substring(path.lastIndexOf("/") + 1)
                val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                val file = File(path)
                val lastTime = file.lastModified()
                val bean: FolderBean
                // The four-argument constructor is used only for files that still exist, since
                // lastModified gives 0 for missing ones.
                if (file.exists()) {
                    bean = FolderBean(path, name, fileSize, lastTime)
                } else {
                    bean = FolderBean(path, name, fileSize)
                }
                if (fileSize > 0) {
                    fileData.add(bean)
                }
            }
        cursor?.close()
        return fileData
    }

    /**
     * Sums the SIZE column values of all tracks returned by getMusic.
     */
    fun getMusicFileSize(mContext: Context): Long {
        var sum = 0L
        for (file in getMusic(mContext)) {
            sum += file.fileSize
        }
        return sum
    }

    /**
     * Queries external audio rows ordered by TITLE_KEY and copies name, id, artist, path,
     * duration, size and album id into one MusicBean per row. A null cursor gives an empty list.
     * Unlike searchType, this keeps every row whatever its size.
     */
    fun getMusic(mContext: Context): List<MusicBean> {
        var cursor: Cursor? = null
        val musicList = ArrayList<MusicBean>()
        cursor = mContext.contentResolver
            .query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM_ID
                ), null, null, MediaStore.Audio.Media.TITLE_KEY
            )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val bean = MusicBean()
                bean.name = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                )
                bean.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                bean.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                bean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                // The modification time is read from disk and is 0 when the file is gone.
                bean.lastTime = File(bean.path).lastModified()
                bean.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                bean.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                bean.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                musicList.add(bean)
            }
        }
        if (cursor != null) {
            cursor.close()
        }
        return musicList
    }

    /**
     * 获取QQ清理的大小
     */
    fun getQQCacheFileSize(mContext: Context): Long {
        // Each label is passed to getQQCache, which compares it with resource strings. A label
        // that equals none of them returns an empty list and adds 0.
        val fileType = arrayOf("视频", "图片", "语音", "表情", "文件")
        var sum = 0L
        for (type in fileType) {
            val pair = getQQCache(mContext, type)

            for (file in pair.second) {
                sum += file.longSize
            }
        }
        return sum
    }

    /**
     * Walks a DocumentFile tree depth-first and only logs: each directory's name, each child's
     * name, and the string form of every non-directory child. It returns nothing.
     */
    fun getFiles(f: DocumentFile) {

        Log.e("文件:", f.name)
        if(f.isDirectory) { //文件夹
            val files: Array<DocumentFile> = f.listFiles() //获取文件夹下所有文件
            for (child in files) {
                Log.e("子文件", child.getName())
                if(child.isDirectory) //是文件夹继续获取子文件夹
                    getFiles(child)
                else //不是文件夹，是文件
                    Log.e("TAG", "-->"+child.toString())
            }
        }
    }



    /**
     * Collects one category of chat-app cache entries and always pairs them with OpenMode.FILE.
     * The category is a label compared against resource strings. If the shared root directory is
     * absent, the result is empty for every category. The file and expression categories list
     * fixed directories one level deep, while voice, picture and video derive their directories
     * from a shared set of base paths.
     */
    fun  getQQCache(mContext: Context, fileTypes: String): Pair<OpenMode, ArrayList<LayoutElementParcelable>> {

        val file = File("/sdcard/tencent")
        if (!file.exists()) {
            return Pair(OpenMode.FILE, ArrayList())
        }


        /*文件*/
        if (fileTypes == (mContext.getString(R.string.deep_file))) {
            // Non-recursive with no filter, so each child of the three fixed directories becomes
            // an entry, subdirectories included. Missing directories add nothing.
            val elements = ArrayList<LayoutElementParcelable>()

            val filePathList = ArrayList<String>()
            filePathList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
            filePathList.add("/sdcard/QQfile_recv")
            filePathList.add("/sdcard/TIMfile_recv")

            for (path in filePathList) {
                listFileTraverse(mContext, path, null, elements,false)
            }

            return Pair(OpenMode.FILE, elements)
        }


        /*表情*/
        if (fileTypes == (mContext.getString(R.string.deep_expression))) {
            // The same one-level, unfiltered listing, over the two fixed expression directories.
            val elements = ArrayList<LayoutElementParcelable>()

            val filePathList = ArrayList<String>()
            filePathList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorite")
            filePathList.add("/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQ_Favorit")

            for (path in filePathList) {
                listFileTraverse(mContext, path, null, elements,false)
            }

            return Pair(OpenMode.FILE, elements)
        }

        // These base directories are shared by the voice, picture and video branches below.
        val pathList = ArrayList<String>()
        pathList.add("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/MobileQQ")
        pathList.add("/sdcard/MobileQQ")
        pathList.add("/sdcard/Tim")


        val elements = ArrayList<LayoutElementParcelable>()

        /*语音*/
        if (mContext.getString(R.string.deep_voice) == (fileTypes)) {
            // Each subdirectory whose name passes StringUtils.isQQAccount contributes its ptt
            // subfolder. listFile then keeps the direct children of those subfolders that end in
            // .amr or .slk.
            val addPathList = ArrayList<String>()
            val fileType = ArrayList<String>()
            fileType.add(".amr")
            fileType.add(".slk")

            for (path in pathList) {
                val file = File(path)
                if (file.exists() && file.listFiles() != null) {
                    val fileArray = file.listFiles()
                    for (child in fileArray) {
                        if (child.isDirectory()) {
                            val name = child.getName()
                            if (StringUtils.isQQAccount(name)) {
                                addPathList.add(child.getPath() + "/ptt")
                            }
                        }
                    }

                }
            }

            elements.addAll(listFile(mContext, addPathList, fileType))

            return Pair(OpenMode.FILE, elements)

            /*图片*/
        } else if (mContext.getString(R.string.deep_picture) == (fileTypes)) {

            // The diskcache directories are walked recursively with no suffix filter, so every
            // file beneath them counts.
            for (path in pathList) {
                listFileTraverse(mContext, "$path/diskcache",null,elements)
            }
            return Pair(OpenMode.FILE, elements)

            /*视频*/
        } else if (mContext.getString(R.string.deep_video) == (fileTypes)) {

            // The shortvideo directories are walked recursively, keeping .mp4 files except those
            // listFileTraverse skips by exact length.
            val fileType = ArrayList<String>()
            fileType.add(".mp4")

            for (path in pathList) {
                listFileTraverse(mContext, "$path/shortvideo",fileType,elements)
            }
            return Pair(OpenMode.FILE, elements)

            /*表情*/
        } else if (mContext.getString(R.string.deep_expression) == (fileTypes)) {

            for (path in pathList) {
                listFileTraverse(mContext, path + File.separator + ".emoji",null,elements)
            }
            return Pair(OpenMode.FILE, elements)
        }

        return Pair(OpenMode.FILE, elements)
    }

    /**
     * Appends entries for the contents of path to elements, which the caller owns and may reuse
     * across several paths. Missing paths, non-directories and unlistable directories add nothing.
     * With a non-empty fileType list, a file is kept only if its suffix from the last dot, dot
     * included, is listed; with null or empty, everything is kept.
     */
    private fun listFileTraverse(
        context: Context, path: String, fileType: List<String>?,
        elements: ArrayList<LayoutElementParcelable>,recursive: Boolean=true
    ) {

        val f = File(path)
        if (f.exists() && f.isDirectory && f.listFiles() != null) {
            val fileArray = f.listFiles()

            for (file in fileArray) {
                val absolutePath = file.path

                // When recursive is true, subdirectories are walked. When false, a
                // directory is handled like a file: with no filter it is added as an element, and
                // with a filter it is added if its name ends in a listed suffix. The recursive
                // call omits the flag, but recursion only happens when it is true anyway.
                if (file.isDirectory&&recursive) {
                    listFileTraverse(context, absolutePath, fileType, elements)
                } else {
                    if (fileType != null && !fileType.isEmpty()) {
                        val fileName = file.name
                        if (fileName.indexOf(".") != -1) {
                            val type = fileName.substring(fileName.lastIndexOf("."))
                            if (fileType.contains(type)) {

                                /*跳过大小恰为 655360 字节的视频*/
                                if (absolutePath.endsWith(".mp4")) {
                                    // The length is compared as its decimal string, so this is an
                                    // exact byte-count match; files of any other size are added.
                                    if (File(file.absolutePath).length().toString() != "655360") {
                                        addLayoutElementParcelable(context, elements, file)
                                    }
                                } else {
                                    addLayoutElementParcelable(context, elements, file)
                                }
                            }
                        }
                    } else {
                        addLayoutElementParcelable(context, elements, file)
                    }
                }
            }
        }
    }

    /**
     * Works like listFileTraverse, but entries are built by addLayoutElementParcelable2. After the
     * suffix filter, an entry survives only if it ends in .mp4 or decodes as an image, and no
     * length-based skip applies. A null listFiles result returns at once.
     */
    private fun listFileTraverse2(
        context: Context, path: String, fileType: List<String>?,
        elements: ArrayList<LayoutElementParcelable>,recursive: Boolean=true
    ) {

        val f = File(path)
        if (f.exists() && f.isDirectory) {
            val fileArray = f.listFiles() ?: return

            for (file in fileArray) {
                val absolutePath = file.path
                if (file.isDirectory&&recursive) {
                    listFileTraverse2(context, absolutePath, fileType, elements)
                } else {
                    if (fileType != null && !fileType.isEmpty()) {
                        val fileName = file.name
                        if (fileName.indexOf(".") != -1) {
                            val type = fileName.substring(fileName.lastIndexOf("."))
                            if (fileType.contains(type)) {

                                    addLayoutElementParcelable2(context, elements, file)

                            }
                        }
                    } else {
                        addLayoutElementParcelable2(context, elements, file)
                    }
                }
            }
        }
    }




    /**
     * Sums getWxCache over five labels. As with getQQCacheFileSize, a label contributes only if it
     * equals one of the resource strings getWxCache compares against.
     */
    fun getWxCacheFileSize(mContext: Context): Long {
        val fileType = arrayOf("视频", "图片", "语音", "表情","文件")
        var sum = 0L
        for (type in fileType) {
            val pair = getWxCache(mContext, type)
            for (file in pair.second) {
                sum += file.longSize
            }
        }
        return sum
    }

    /**
     * Collects one category of chat-app cache under a fixed data directory whose account folders
     * are recognised by StringUtils.isHexNumber. A first pass chooses per-account subfolders by
     * category. A second pass lists them: video one level deep with .mp4, voice and picture
     * recursively with .amr or .jpg, and any other label through listFileTraverse2. A missing or
     * unlistable root gives an empty result.
     */
    fun getWxCache(mContext: Context, fileType: String): Pair<OpenMode, ArrayList<LayoutElementParcelable>> {

        val filePathList = ArrayList<String>()

        /*微信缓存总路径*/
        val wxPath = File("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg")
        if (!wxPath.exists() || wxPath.listFiles() == null) {

            return Pair(OpenMode.FILE, ArrayList())
        }
        /*扩展名字*/
        val fileTypeName = ArrayList<String>()

        val wxFiles = wxPath.listFiles()
        for (accountDir in wxFiles) {
            // Directories whose name is not a hex number are ignored. For a label with no matching
            // branch, no paths are added.
            if (StringUtils.isHexNumber(accountDir.name)) {
                if (fileType == mContext.getString(R.string.deep_video)) {
                    filePathList.add(accountDir.toString() + File.separator + "video")

                } else if (fileType == mContext.getString(R.string.deep_picture)) {
                    filePathList.add(accountDir.toString() + File.separator + "image2")
                    filePathList.add(accountDir.toString() + File.separator + "image")

                } else if (fileType == mContext.getString(R.string.deep_expression)) {
                    filePathList.add(accountDir.toString() + File.separator + "emoji")


                } else if (fileType == mContext.getString(R.string.deep_voice)) {
                    filePathList.add(accountDir.toString() + File.separator + "voice2")

                }
            }
        }

        val elements: ArrayList<LayoutElementParcelable>
        /*微信视频*/
        if (fileType == mContext.getString(R.string.deep_video)) {
            fileTypeName.add(".mp4")
            elements = listFile(mContext, filePathList, fileTypeName)
            /*微信语音*/
        } else if (fileType == mContext.getString(R.string.deep_voice)) {
            elements = ArrayList()
            fileTypeName.add(".amr")
            for (path in filePathList) {
                listFileTraverse(mContext, path, fileTypeName, elements)
            }

            /*微信图片*/
        } else if (fileType == mContext.getString(R.string.deep_picture)) {
            elements = ArrayList()
            fileTypeName.add(".jpg")
            for (path in filePathList) {
                listFileTraverse(mContext, path, fileTypeName, elements)
            }

        }else{
            // fileTypeName is still empty here, so listFileTraverse2 applies no suffix filter and
            // keeps only .mp4 files or files with readable image bounds.
            elements = ArrayList()
            for (path in filePathList) {
                listFileTraverse2(mContext, path, fileTypeName, elements)
            }
        }

        /*微信文件*/
        if (fileType == mContext.getString(R.string.deep_file)) {
            // The account loop adds no folders for this label, so the list holds only the Download
            // directory, listed one level deep with no filter. This result replaces the elements
            // built above.
            filePathList.add(wxPath.path + "/Download")
            return Pair(OpenMode.FILE, listFile(mContext, filePathList, fileTypeName))
        }


        return Pair(OpenMode.FILE, elements)
    }


    /**
     * Adds up the size field of each bean from getInstallApp. That field is written only by the
     * AppSizeUtils callback, so the sum counts whatever values are present when the loop reads
     * them.
     */
    fun getInstallAppFileSize(mContext: Context): Long {
        var sum = 0L
        for (file in getInstallApp(mContext)) {
            sum += file.size
        }
        return sum
    }

    @Synchronized
    fun getInstallApp(mContext: Context): List<AppInfoBean> {
        val appInfos = mutableListOf<AppInfoBean>()
        val pm = mContext.packageManager
        var packageInfoList = pm?.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)

        val launchIntent = Intent(Intent.ACTION_MAIN, null)
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = pm?.queryIntentActivities(launchIntent, 0)// 获取手机中所有可以启动的应用的信息
        // Package names that have a launcher activity. The set gives fast lookups in the filter
        // below and absorbs packages with several launcher activities.
        val launchable = HashSet<String>()
        apps?.forEach {
            launchable.add(it.activityInfo.packageName)
        }
        AppSizeUtils.getInstance()
            .setOnBackListener(object : AppSizeUtils.OnBackListener {
                // Matches by package name and stores dataSize in size and cacheSize in occupy;
                // codeSize is not stored. An unknown package name changes nothing.
                override fun backData(codeSize: Long, cacheSize: Long, dataSize: Long, packageName: String?) {
                    synchronized(this@ImageFileUtils) {
                        appInfos.forEach {
                            if (it.packageName == packageName) {
                                it.size = dataSize
                                it.occupy = cacheSize
                            }
                        }
                    }
                }

            })
        // All three conditions must hold: a launcher entry exists, FLAG_SYSTEM is clear, and the
        // package is not this app's own.
        packageInfoList?.forEach { packageInfo->


            if (launchable.contains(packageInfo.packageName)
                && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0
                && mContext.packageName != packageInfo.packageName
            ) {
                val appInfo = AppInfoBean()
                appInfo.packageName = packageInfo.packageName
                appInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString()
                appInfo.icon =   packageInfo.applicationInfo.loadIcon(pm)
                appInfos.add(appInfo)
                // The bean is added before inits runs, so a callback for this package finds it in
                // the list whenever it arrives.
                AppSizeUtils.getInstance().inits(mContext,appInfo.packageName)
            }


        }

        return appInfos
    }

}
