/*
 * Sets up the parts of a device that Robolectric lacks: the external storage at a folder of this
 * machine (/storage/emulated/0 by default, as the app's own paths name it), the documents provider
 * over it, the media store with the files already there, and the cookie sync a WebView would set up.
 * Called by the tests and by the start.
 */
package com.android.stubs

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Environment
import android.provider.DocumentsContract
import android.webkit.CookieSyncManager
import com.android.externalstorage.ExternalStorageProvider
import com.android.providers.media.MediaProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

object Device {
    val storage = File("/storage/emulated/0")

    fun install(root: File = storage) {
        root.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(root.toPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ExternalStorageProvider.root = root
        Robolectric.setupContentProvider(ExternalStorageProvider::class.java, ExternalStorageProvider.AUTHORITY)
        // Known to the package manager as a documents provider, so DocumentsContract.isDocumentUri holds.
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val component = ComponentName("com.android.externalstorage", ExternalStorageProvider::class.java.name)
        packageManager.addProviderIfNotPresent(component).authority = ExternalStorageProvider.AUTHORITY
        packageManager.addIntentFilterForProvider(component, IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaProvider.AUTHORITY).scan(root)
        // A device's first WebView allows CookieSyncManager.getInstance; Robolectric's does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
    }
}
