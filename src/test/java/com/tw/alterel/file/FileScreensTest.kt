/*
 * Drives the app's file screens under Robolectric, on top of DeviceTest, which places files on
 * device storage and pumps the main looper: deep-clean tabs, document tabs, packages, videos and
 * music. Test files are made in two ways. file() alone serves screens that scan folders, while
 * row() also inserts a MediaStore row for screens that query the content resolver. Each screen is
 * waited on with idleUntil until its count text, written selected/total, reaches an expected
 * value. Items are then clicked, the confirmation dialog is accepted through confirmDelete, and
 * the file's removal is checked.
 */
package com.tw.alterel.file

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.qingmang.alterel.R
import com.tw.alterel.DeviceTest
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.common.bean.ImageBean
import com.tw.alterel.file.adapter.ImageViewAdapter
import com.tw.alterel.file.view.DeepClearGridFragment
import com.tw.alterel.common.utils.OpenMode
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileScreensTest : DeviceTest() {

    /**
     * This is the folder prefix under Android/data that the type 4 deep clean lists videos and
     * voices from.
     */
    private val wx = "Android/data/com.tencent.mm/MicroMsg/0123456789abcdef0123456789abcdef"

    /**
     * setup() runs create, start and resume, so the activity's views exist when it returns.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** A media row for a file of [size] bytes at [path] under the external storage, as the scanner adds it. */
    private fun row(uri: Uri, path: String, size: Int, values: ContentValues = ContentValues()): File {
        val file = file(path, size)
        // _data, _size and _display_name are filled for every row. Any extra columns arrive
        // through values.
        values.put("_data", file.path)
        values.put("_size", size)
        values.put("_display_name", file.name)
        RuntimeEnvironment.getApplication().contentResolver.insert(uri, values)
        return file
    }

    /**
     * The list is filled in the background and laid out by the looper, so the wait ends only once
     * a holder exists for that position.
     */
    private fun RecyclerView.item(position: Int): View {
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Presses the delete button, confirms, and waits until [gone] is removed and [count] reads [left]. */
    private fun confirmDelete(button: View, gone: File, count: TextView, left: String) {
        button.performClick()
        // This takes the newest dialog, so the delete button must have shown one. idleUntil then
        // waits for the deletion and the updated count.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { !gone.exists() && count.text.toString() == left }
    }

    /**
     * deepClean sets this, so a test can drive the activity's lifecycle after fetching its tabs.
     */
    private lateinit var deepClear: ActivityController<DeepClearActivity>

    /** DeepClearActivity for [type] (its controller in [deepClear]); the view of a tab, brought on screen. */
    private fun deepClean(type: Int): (Int) -> View {
        deepClear = Robolectric.buildActivity(DeepClearActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeepClearActivity::class.java).putExtra("type", type)).setup()
        val activity = deepClear.get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // A tab is found by its section_title argument matching the pager's page title, and it is
        // waited on until the pager has created the fragment's view.
        return { index ->
            pager.currentItem = index
            val tab = { activity.supportFragmentManager.fragments.firstOrNull {
                it.arguments?.getString("section_title") == pager.adapter!!.getPageTitle(index)
            }?.view }
            idleUntil { tab() != null }
            tab()!!
        }
    }

    private fun View.count() = findViewById<TextView>(R.id.deep_clear_count).text.toString()

    /** Selects the first item of a deep-clean tab and deletes it, leaving [left]. */
    private fun View.deleteFirst(gone: File, left: String) {
        findViewById<RecyclerView>(R.id.deep_clear_recyclerview).item(0).performClick()
        deleteSelected(gone, left)
    }

    private fun View.deleteSelected(gone: File, left: String) =
        confirmDelete(findViewById(R.id.deep_clear_delete), gone, findViewById(R.id.deep_clear_count), left)

    /** Presses [delete] with nothing selected: no confirmation opens. */
    private fun assertNoDialog(delete: View) {
        // The recorded dialog is cleared first, so a null afterwards proves that this click showed
        // none.
        ShadowAlertDialog.reset()
        delete.performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun deepCleanListsWeChatVideosAndVoicesAndDeletesTheSelected() {
        // Two videos and one voice file, the voice nested two folders deep under voice2.
        val video = file("$wx/video/a.mp4", 10)
        val other = file("$wx/video/b.mp4", 20)
        file("$wx/voice2/ab/cd/msg.amr", 30)
        val page = deepClean(4)
        // Tab 2 counts the single voice, 0/1, and tab 0 counts both videos, 0/2.
        idleUntil { page(2).count() == "0/1" }
        val videos = page(0)
        idleUntil { videos.count() == "0/2" }

        // The selection outlasts the screen stopping and starting again.
        videos.findViewById<RecyclerView>(R.id.deep_clear_recyclerview).item(0).performClick()
        deepClear.pause().stop().start().resume()
        assertEquals("1/2", videos.count())
        // Deleting the selected video leaves 0/1 on the screen, and the unselected b.mp4 stays on
        // disk.
        videos.deleteSelected(video, "0/1")
        assertTrue(other.exists())

        // A load that ends after the screen is gone is dropped.
        val grid = deepClear.get().supportFragmentManager.fragments.filterIsInstance<DeepClearGridFragment>().first()
        deepClear.pause().stop().destroy()
        // Handing an empty result to the destroyed screen's listener must return without throwing.
        grid.listener.onAsyncTaskFinished(kotlin.Pair(OpenMode.FILE, ArrayList()))
    }

    @Test
    fun deepCleanOfQqNeedsQqAndListsAccountVoicesAndShortVideos() {
        val qq = "Android/data/com.tencent.mobileqq/Tencent/MobileQQ"
        val voice = file("MobileQQ/123456789/ptt/a.amr", 10) // reached as /sdcard/MobileQQ
        // The wrong suffix here and the non-numeric account folder below are both left out, so the
        // voice tab counts one.
        file("MobileQQ/123456789/ptt/b.txt", 10)
        file("MobileQQ/notanumber/ptt/c.amr", 10)
        file("$qq/shortvideo/x/a.mp4", 10)
        // There are two short videos of 10 and 655360 bytes, yet tab 0 later counts 0/1, so one of
        // them is not listed.
        file("$qq/shortvideo/x/b.mp4", 655360)
        var page = deepClean(5)
        // Before the package is installed, the voice tab shows 0/0 even though the voice file
        // exists.
        idleUntil { page(2).count() == "0/0" }

        // Registering a package with this name changes what the next screen lists.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        // A new activity is built because the first one scanned before the install.
        page = deepClean(5)
        idleUntil { page(0).count() == "0/1" }
        val voices = page(2)
        idleUntil { voices.count() == "0/1" }
        voices.deleteFirst(voice, "0/0")
    }

    @Test
    fun documentSearchMatchesEachTypeBySuffixAndSkipsEmptyRows() {
        val files = MediaStore.Files.getContentUri("external")
        // e.txt has size 0 and d.xls.bak does not end in a document suffix, so only a.docx, b.pptx
        // and c.xlsx are found.
        listOf("a.docx" to 1, "b.pptx" to 1, "c.xlsx" to 1, "d.xls.bak" to 1, "e.txt" to 0).forEach { row(files, "Documents/${it.first}", it.second) }
        // The task's callback sets this, and the test thread polls it through idleUntil.
        var found: Map<String, List<FolderBean>>? = null
        // On the thread pool, doInBackground really runs off the main thread, and the result
        // reaches the listener through the looper that idleUntil pumps.
        LoadDocumentTask(RuntimeEnvironment.getApplication()).apply {
            setLoadDocumentListener(object : LoadDocumentTask.LoadDocumentListener {
                override fun onAsyncTaskFinished(results: LinkedHashMap<String, MutableList<FolderBean>>) { found = results }
            })
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        idleUntil { found != null }
        // Every type is a key even when its list is empty, and each list holds the names matched
        // for that type.
        assertEquals(mapOf("DOC" to listOf("a.docx"), "PDF" to emptyList(), "PPT" to listOf("b.pptx"), "XLS" to listOf("c.xlsx"), "TXT" to emptyList()),
            found!!.mapValues { (_, beans) -> beans.map { it.name } })
    }

    @Test
    fun documentsAreSortedIntoTheirTabsAndSelectAllDeletesThePdf() {
        val files = MediaStore.Files.getContentUri("external")
        row(files, "Documents/a.doc", 10)
        val pdf = row(files, "Documents/b.pdf", 20)
        row(files, "Documents/c.txt", 30)
        val activity = start(TabActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        fun page(index: Int): View {
            pager.currentItem = index
            // Pages come from activity.fragments by index and are waited on until the pager has
            // created their views.
            idleUntil { activity.fragments[index].view != null }
            return activity.fragments[index].requireView()
        }
        fun count(index: Int) = page(index).findViewById<TextView>(R.id.document_count).text.toString()
        idleUntil { count(0) == "0/1" } // the search has handed every tab its documents,
        shadowOf(Looper.getMainLooper()).runToEndOfTasks() // and the counts the tabs set after it are shown
        // Tabs 0, 1 and 4 hold the doc, pdf and txt respectively, while tabs 2 and 3 are empty.
        assertEquals(listOf("0/1", "0/1", "0/0", "0/0", "0/1"), (0..4).map { count(it) })

        val tab = page(1)
        // Select all on the pdf tab selects its only document, which shows as 1/1.
        tab.findViewById<View>(R.id.document_class_all_select).performClick()
        assertEquals("1/1", count(1))
        confirmDelete(tab.findViewById(R.id.document_class_delete), pdf, tab.findViewById(R.id.document_count), "0/0")
        // Nothing is selected after the delete, so the button opens no dialog.
        assertNoDialog(tab.findViewById(R.id.document_class_delete))
    }

    @Test
    fun packagesListTheApksAndDeleteTheSelectedOne() {
        val files = MediaStore.Files.getContentUri("external")
        val apk = row(files, "Download/a.apk", 10)
        val other = row(files, "Download/b.apk", 20)
        // c.zip is not listed, so the screen counts only the two apks.
        row(files, "Download/c.zip", 30)
        val activity = start(MediaActivity::class.java)
        val count = activity.findViewById<TextView>(R.id.media_count_tv)
        idleUntil { count.text == "0/2" }

        activity.findViewById<RecyclerView>(R.id.media_recyclerview).item(0).performClick()
        assertEquals("1/2", count.text)
        confirmDelete(activity.findViewById(R.id.media_delete_btn), apk, count, "0/1")
        assertTrue(other.exists())
    }

    /** Two rows of [uri] listed by [type]: select all, then keep the first and delete the second. */
    private fun <T : Activity> selectAndDelete(type: Class<T>, uri: Uri, first: String, second: String) {
        // Both rows get the same extra columns, for video and music inserts alike.
        val values = ContentValues().apply { put("duration", 1000); put("artist", "someone"); put("album_id", 1) }
        // 1536 bytes is shown as 1.5KB, since 1536 / 1024 = 1.5.
        val kept = row(uri, first, 1536, values)
        val gone = row(uri, second, 2048, values)
        val activity = start(type)
        val count = activity.findViewById<TextView>(R.id.count)
        idleUntil { count.text == "0/2" }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Item 0 is the first file, as its title check confirms.
        val item = list.item(0)
        assertEquals(kept.name, item.findViewById<TextView>(R.id.item_title).text)
        assertEquals("1.5KB", item.findViewById<TextView>(R.id.item_size).text)

        // Rows selected one by one count as all selected, so select-all then clears them.
        item.performClick()
        list.item(1).performClick()
        assertEquals("2/2", count.text)
        val selectAll = activity.findViewById<View>(R.id.select)
        selectAll.performClick()
        assertEquals("0/2", count.text)
        // A second select-all selects both rows again, 2/2.
        selectAll.performClick()
        assertEquals("2/2", count.text)
        // Clearing the kept row leaves only the second one selected, 1/2.
        item.performClick()
        assertEquals("1/2", count.text)
        confirmDelete(activity.findViewById(R.id.delete), gone, count, "0/1")
        assertTrue(kept.exists())
        // After the delete nothing is selected, so pressing delete shows no dialog.
        assertNoDialog(activity.findViewById(R.id.delete))
    }

    @Test
    fun videosAreListedSelectedAndDeleted() =
        selectAndDelete(VideoActivity::class.java, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/a.mp4", "Movies/b.mp4")

    @Test
    fun musicIsListedSelectedAndDeleted() =
        selectAndDelete(MusicActivity::class.java, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/a.mp3", "Music/b.mp3")

    @Test
    fun imageRowIconChecksOnlyTheFirstRow() {
        val checked = ArrayList<Int>()
        val adapter = ImageViewAdapter(listOf(ImageBean("a", ""), ImageBean("b", "")))
        adapter.setOnItemClickListener(object : ImageViewAdapter.OnItemClickListener {
            override fun onItemChecked(position: Int) { checked += position }
            override fun onItemClick(position: Int) {}
        })
        // The holder is made directly, with a FrameLayout as its parent and no RecyclerView around
        // it.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1) // the first row's holder, recycled for the second
        // After the holder is rebound to position 1, tapping its icon delivers no onItemChecked
        // call at all.
        holder.imageItemSelectIcon.performClick()
        assertEquals(emptyList<Int>(), checked)
    }
}
