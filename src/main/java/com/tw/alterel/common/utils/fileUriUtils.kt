package com.tw.alterel.common.utils

import android.content.Intent
import android.os.Build
import android.provider.DocumentsContract
import androidx.fragment.app.Fragment

/**
 * From Android R other apps' folders under Android/data are reached only through a documents
 * tree the user grants; startForRoot asks for Android/data and changeToUri names paths inside it.
 */
object fileUriUtils {
    private const val AUTHORITY = "com.android.externalstorage.documents"
    private const val ROOT_TREE = "primary:Android/data"

    /**
     * For example "/storage/emulated/0/Android/data/a" gives the document "primary:Android/data/a"
     * inside the tree "primary:Android/data". "/sdcard" names the same volume.
     */
    fun changeToUri(path: String): String {
        val relative = path.removePrefix("/storage/emulated/0").removePrefix("/sdcard").trim('/')
        val treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_TREE)
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, "primary:$relative").toString()
    }

    /**
     * Opens the system folder picker at Android/data; the result reaches the fragment's
     * onActivityResult with requestCode.
     */
    fun startForRoot(fragment: Fragment, requestCode: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, ROOT_TREE))
        }
        fragment.startActivityForResult(intent, requestCode)
    }
}
