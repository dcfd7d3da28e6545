/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: one SQLite
 * table of the files the device's scanner would have indexed, with the columns the app queries.
 * content://media/external/file lists every row; the images, audio and video collections list the
 * rows of their media type; video thumbnails are a table of their own. Selection, arguments and
 * sort order are handed to SQLite. When registered (by the tests and by the start), it indexes the
 * files on the storage folder as the scanner would; tests may insert more rows.
 */
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import android.webkit.MimeTypeMap
import java.io.File

class MediaProvider : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                        "title TEXT, title_key TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 0, " +
                        "date_modified INTEGER, duration INTEGER, artist TEXT, album_id INTEGER)")
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** Adds a row for every file under [root]: MIME type and media type follow the file's extension. */
    fun scan(root: File) = root.walkTopDown().filter { it.isFile }.forEach { file ->
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        val type = when (mime?.substringBefore('/')) {
            "video" -> FileColumns.MEDIA_TYPE_VIDEO
            "audio" -> FileColumns.MEDIA_TYPE_AUDIO
            "image" -> FileColumns.MEDIA_TYPE_IMAGE
            else -> FileColumns.MEDIA_TYPE_NONE
        }
        helper.writableDatabase.insert("files", null, ContentValues().apply {
            put(FileColumns.DATA, file.path)
            put(FileColumns.DISPLAY_NAME, file.name)
            put(FileColumns.TITLE, file.nameWithoutExtension)
            put(FileColumns.SIZE, file.length())
            put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000)
            put(FileColumns.MIME_TYPE, mime)
            put(FileColumns.MEDIA_TYPE, type)
        })
    }

    /** The table and the media type a collection URI names (0: every file). */
    private fun collection(uri: Uri): Pair<String, Int> {
        val path = uri.path ?: ""
        return when {
            path.contains("/thumbnails") -> "thumbnails" to 0
            path.contains("/images/") -> "files" to FileColumns.MEDIA_TYPE_IMAGE
            path.contains("/audio/") -> "files" to FileColumns.MEDIA_TYPE_AUDIO
            path.contains("/video/") -> "files" to FileColumns.MEDIA_TYPE_VIDEO
            else -> "files" to 0
        }
    }

    /** The caller's selection narrowed to the collection's media type, with its arguments. */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        val type = collection(uri).second
        if (type == 0) return selection to selectionArgs
        val typed = "${FileColumns.MEDIA_TYPE} = ?"
        return (if (selection.isNullOrBlank()) typed else "$typed AND ($selection)") to
                arrayOf(type.toString()) + (selectionArgs ?: emptyArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        return helper.readableDatabase.query(collection(uri).first, projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, type) = collection(uri)
        val row = ContentValues(values)
        if (table == "files" && type != 0) row.put(FileColumns.MEDIA_TYPE, type)
        return ContentUris.withAppendedId(uri, helper.writableDatabase.insert(table, null, row))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        return helper.writableDatabase.delete(collection(uri).first, where, args)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        return helper.writableDatabase.update(collection(uri).first, values, where, args)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        const val AUTHORITY = "media"
    }
}
