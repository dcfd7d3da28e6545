/*
 * Shows a home screen with a grid of six tool entries and a header that scans external storage for
 * junk, shows its total and deletes it on request. A scan walks JSON rule files under the "rules"
 * assets folder on an IO coroutine and maps each one to a path on external storage. Each path that
 * exists adds its size to totalSize and goes into a category list chosen by the rule's mode.
 * getMemorySize turns the total and the time since the last clean into a header state, and
 * showHeader posts the view changes to the main dispatcher and rebinds the header click handlers
 * with the found paths. The category lists and totalSize are shared fields reset at the start of
 * each scan, and initClearView lets only one scan run at a time.
 */
package com.tw.alterel.home.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.common.base.BaseFragment
import com.tw.alterel.common.bean.AllClearBean
import com.tw.alterel.common.bean.HomeBean
import com.tw.alterel.common.decoration.GridViewDividerDecoration
import com.tw.alterel.common.utils.AppPermissionUtils
import com.tw.alterel.common.utils.Bus
import com.tw.alterel.common.utils.FileUtils
import com.tw.alterel.common.utils.GlobalEvent
import com.tw.alterel.common.utils.ResourceUtils
import com.tw.alterel.common.utils.UnitConversionUtil
import com.tw.alterel.fragment.ImportantNoticeFragmentDialog
import com.tw.alterel.home.CacheDetailActivity
import com.tw.alterel.home.ClearActivity
import com.tw.alterel.home.ClearNoticeActivity
import com.tw.alterel.home.ClearQQActivity
import com.tw.alterel.home.ClearWXActivity
import com.tw.alterel.home.InstallActivity
import com.tw.alterel.home.LoadShortVideoActivity
import com.tw.alterel.home.Rules
import com.tw.alterel.home.adapter.HomeAdapter

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the last scan's results in fields, so the header handlers, the detail screen launch and
 * the event handler can read them after the scan coroutine has ended.
 */
class HomeFragment : BaseFragment() {

    private var mHomeAdapter: HomeAdapter? = null
    private var mHomeList: MutableList<HomeBean>? = null
    /**
     * The header state last passed to showHeader: 0 below 1 MiB or just cleaned, 1 from 1 MiB to
     * below 30 MiB, 2 from 30 MiB up. onMsgEvent reads it to choose between zero and measured
     * category sizes.
     */
    private var showState = 0
    private val TAG = "HomeFragment"
    /**
     * The paths from the last showHeader call, kept for onMsgEvent; a clean empties it through the
     * delayed state-0 call.
     */
    private val intentFilePath = ArrayList<String>()
    /**
     * Byte total that findAssetsFileList adds to during a walk; it is only meaningful after
     * clearPairs and one full walk.
     */
    private var totalSize: Long = 0
    /**
     * Scan results by rule mode, each pair holding the storage path and its parsed rule; modes 0
     * to 4 fill these five lists, whose sizes and paths go to the detail screen.
     */
    private var unknown = ArrayList<Pair<String, Rules>>()
    private var appCache = ArrayList<Pair<String, Rules>>()
    private var appLog = ArrayList<Pair<String, Rules>>()
    private var appAD = ArrayList<Pair<String, Rules>>()
    private var appUninstall = ArrayList<Pair<String, Rules>>()
    /**
     * Collect the pairs for rule modes 5 and 6.
     */
    private val pairs5 =  ArrayList<Pair<String, Rules>>()
    private val pairs6 =  ArrayList<Pair<String, Rules>>()
    /**
     * Marker texts cut out of a rule asset's path when it is mapped to a storage path in
     * findAssetsFileList.
     */
    private val folderFlags = arrayOf("FOLDER.","FILE.")
    /**
     * Time in milliseconds of the last tap on the clean button; 0 means no clean yet in this
     * fragment instance, which getMemorySize checks first.
     */
    var clearTime: Long = 0
    /** Scans and header updates run here, and stop with the fragment. */
    private val scope = MainScope()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Sets up the grid, starts the header animation and a first scan at once, before any tap.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // The header image animates while a scan runs; each showHeader branch calls clearAnimation
        // when results arrive.
        val animation  = AnimationUtils.loadAnimation(activity, R.anim.tip)
        animation.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.home_clear_top_img).startAnimation(animation)
        // The first scan runs off the main thread, since listing assets and measuring files are
        // blocking file work.
        scope.launch(Dispatchers.IO) { initClearView() }
        Glide.with(this).asGif().load(R.mipmap.icon_scans_junk).into(requireView().findViewById(R.id.scanImage))
        Glide.with(this).asGif().load(R.mipmap.icon_immediately_clean).into(requireView().findViewById(R.id.home_clear_top_btn))
        // Tapping the scan image puts the header back into its scanning look and starts a new
        // scan; the READ_EXTERNAL_STORAGE event in onMsgEvent does the same.
        requireView().findViewById<ImageView>(R.id.scanImage).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).clearAnimation()
            requireView().findViewById<FrameLayout>(R.id.home_clear_top_complete).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).startAnimation(animation)
            requireView().findViewById<ImageView>(R.id.home_clear_top_btn).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_size).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_details).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_scanning).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.home_clear_top).setBackgroundColor(Color.parseColor("#0fdaa2"))
            scope.launch(Dispatchers.IO) { initClearView() }
            }



    }

    /**
     * Builds the six grid entries in a fixed order. The click listener below dispatches by
     * position, so any change to the order or count here needs the same change in its when.
     */
    private fun initRecyclerView() {
        mHomeList = ArrayList<HomeBean>()
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_phone_accelerate),
                R.drawable.icon_home_item_rocket,
                HomeBean.HomeType.accelerate, R.string.phone_speed_up
            )
        )
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_wx),
                R.drawable.icon_home_item_wx,
                HomeBean.HomeType.weixin, R.string.wx_designed
            )
        )
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_short_video),
                R.drawable.icon_home_item_video,
                HomeBean.HomeType.shortVideo, R.string.short_video_designed
            )
        )
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_notic),
                R.drawable.icon_home_item_notice,
                HomeBean.HomeType.notice, R.string.notification_clean
            )
        )
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_qq),
                R.drawable.icon_home_item_qq,
                HomeBean.HomeType.qq, R.string.qq_designed
            )
        )
        mHomeList!!.add(
            HomeBean(
                getString(R.string.clear_soft),
                R.drawable.icon_home_item_software,
                HomeBean.HomeType.software, R.string.software_management
            )
        )
        mHomeList?.let {
            mHomeAdapter = HomeAdapter(it)
            val decoration = GridViewDividerDecoration(
                context,
                0,
                1,
                Color.parseColor("#DFE2E6")
            )
            // Three columns, so the six entries fill two rows.
            requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
                GridLayoutManager(activity, 3)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(decoration)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mHomeAdapter!!

            mHomeAdapter!!.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    // Positions 0 and 5 need the usage permission and 3 needs notification
                    // listener access; without it a notice dialog opens instead, with its tag "1",
                    // "2" or "3" differing per case.
                    when (position) {
                        0 -> {
                            if (AppPermissionUtils.checkUsedPermission(requireContext())) {
                                startActivity(Intent(activity, ClearActivity::class.java))
                            } else
                                ImportantNoticeFragmentDialog().show(
                                    childFragmentManager,
                                    "1"
                                )
                        }
                        1 -> {
                            startActivity(Intent(activity, ClearWXActivity::class.java))
                        }
                        2 -> {
                            startActivity(
                                Intent(
                                    activity,
                                    LoadShortVideoActivity::class.java
                                )
                            )
                        }
                        3 -> {
                            if (AppPermissionUtils.isNotificationListenersEnabled(requireContext())) {
                                startActivity(
                                    Intent(
                                        activity,
                                        ClearNoticeActivity::class.java
                                    )
                                )
                            } else ImportantNoticeFragmentDialog().show(
                                childFragmentManager,
                                "3"
                            )
                        }
                        4 -> {
                            startActivity(Intent(activity, ClearQQActivity::class.java))
                        }
                        5 -> {
                            if (AppPermissionUtils.checkUsedPermission(requireContext())) {
                                startActivity(Intent(activity, InstallActivity::class.java))
                            } else ImportantNoticeFragmentDialog().show(
                                childFragmentManager,
                                "2"
                            )
                        }
                        else -> {

                        }
                    }

                }
            })
        }
    }

    // One scan at a time: each scan clears and refills the shared category lists and totalSize.
    @Synchronized
    fun initClearView() {
        getMemorySize()
    }

    /**
     * Runs on the scanning thread. While clearTime is still 0 the result always goes through
     * show's size thresholds; e.g. with clearTime two minutes old, even a 50 MiB result gives
     * state 0.
     */
    private fun getMemorySize() {
        val result = this.getAllClearBean()
        if (clearTime == 0L) {
            show(result)
        } else if (System.currentTimeMillis() -clearTime  < 300000) {
            // Within five minutes of the last clean the result is shown as already cleaned
            val size = UnitConversionUtil.autoConversion2(result.size)
            showHeader(0, size,result.filePath)
        } else  show(result)
    }

    /**
     * Maps the byte total to a header state: below 1048576 bytes state 0, below 31457280 bytes
     * state 1, else state 2. For example 5242880 bytes (5 MiB) gives state 1 and 41943040 bytes
     * (40 MiB) gives state 2.
     */
    private fun show(result:AllClearBean) {
        if (result.size < 1024 * 1024) {
            val size = UnitConversionUtil.autoConversion2(result.size)
            showHeader(0, size,result.filePath)
        } else if (result.size < 1024 * 1024 * 30) {

            val size = UnitConversionUtil.autoConversion2(result.size)
            showHeader(1, size,result.filePath)
        } else {
            val size = UnitConversionUtil.autoConversion2(result.size)
            showHeader(2, size,result.filePath)
        }
    }




    /**
     * Records the state, then queues the header view changes and after them the listener binding
     * on the main dispatcher. It is called from the IO scan, from the clean button's delayed
     * coroutine and from onActivityResult. A state other than 0, 1 or 2 changes no views but still
     * rebinds the handlers.
     */
    fun showHeader(state: Int, size: String,filePath: ArrayList<String>) {
        showState = state
        if (state == 0) {

            // showHeader is reached from the IO scan, so view changes are posted to the main
            // dispatcher. In state 0, size is not read.
            scope.launch(Dispatchers.Main) {
                requireView().findViewById<ImageView>(R.id.home_clear_top_img).clearAnimation()
                requireView().findViewById<FrameLayout>(R.id.home_clear_top_complete).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.home_clear_top_img).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.home_clear_top_btn).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.home_clear_top_size).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.home_clear_top_details).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_scanning).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.home_clear_top).setBackgroundColor(Color.parseColor("#0fdaa2"))
            }
        } else if (state == 1) {
            scope.launch(Dispatchers.Main) {
                requireView().findViewById<ImageView>(R.id.home_clear_top_img).clearAnimation()
                // size has the form "value|unit"
                val list: List<String> = size.split("|")
                // Reading list[1] needs a "|" in size, so states 1 and 2 must get a value in that
                // form; the empty string passed with state 0 is never split.
                requireView().findViewById<TextView>(R.id.home_clear_top_size).text =
                    list[0]
                requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).text =
                    list[1]
                requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.home_clear_top_size).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.home_clear_top_details).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.home_clear_top_btn).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_scanning).visibility =
                    View.GONE
                // The advert container is made visible in states 1 and 2; the state-0 branch
                // leaves its visibility unchanged.
                requireView().findViewById<FrameLayout>(R.id.advertContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.home_clear_top).setBackgroundColor(Color.parseColor("#0fdaa2"))
            }
        } else if (state == 2) {
            // The same text and visibility changes as state 1, but with a different header
            // background, set first.
            scope.launch(Dispatchers.Main) {
                requireView().findViewById<ImageView>(R.id.home_clear_top_img).clearAnimation()
                requireView().findViewById<ConstraintLayout>(R.id.home_clear_top).setBackgroundColor(Color.parseColor("#ff9100"))
                val list: List<String> = size.split("|")
                requireView().findViewById<TextView>(R.id.home_clear_top_size).text =
                    list[0]
                requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).text =
                    list[1]
                requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.home_clear_top_size).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_scanning).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.home_clear_top_btn).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.home_clear_top_details).visibility =
                    View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.advertContainer).visibility =
                    View.VISIBLE
            }
        }

        // Queued on the main dispatcher after the header update, so each header change also
        // rebinds the handlers with this call's paths.
        scope.launch(Dispatchers.Main) {
            initListener(filePath)
        }

    }

    /**
     * Stores the paths for onMsgEvent and binds both header click handlers. Each call replaces the
     * previous handlers, so they always act on the path list of the latest showHeader call.
     */
    private fun initListener( filePath: ArrayList<String>) {
        intentFilePath.clear()
        intentFilePath.addAll(filePath)
        requireView().findViewById<TextView>(R.id.home_clear_top_details).setOnClickListener {
            var intent = Intent(activity, CacheDetailActivity::class.java)
            // Category sizes are measured again at tap time with getDirLength over each category's
            // paths, so they reflect storage at that moment, not at scan time.
            intent.putExtra("unknown", calculatedSize(unknown))
            intent.putExtra("appCache", calculatedSize(appCache))
            intent.putExtra("appLog", calculatedSize(appLog))
            intent.putExtra("appAD", calculatedSize(appAD))
            intent.putExtra("appUninstall", calculatedSize(appUninstall))
            intent.putExtra("filepath", filePath)
            putPaths(intent)
            // Every screen this fragment starts uses request code 3; onActivityResult does not
            // check it and reads only the isCleanFinish extra.
            startActivityForResult(intent, 3)
        }
        requireView().findViewById<ImageView>(R.id.home_clear_top_btn).setOnClickListener {
            // Set before deletion starts, so any scan in the next five minutes reports state 0.
            clearTime = System.currentTimeMillis()
            // Deletion runs in the background while the animation screen plays.
            scope.launch(Dispatchers.IO) {
                // Deletes each path the scan found, one at a time, on the IO dispatcher.
                for (path in filePath) {
                    FileUtils.delete(path)
                }
            }
            startActivityForResult(Intent(activity, AnimationActivity::class.java), 3)

            // After 2000 ms the header goes to state 0 with an empty path list. That also empties
            // intentFilePath and rebinds the handlers, so a second tap on the button deletes
            // nothing.
            scope.launch(Dispatchers.Main) {
                delay(2000)
                showHeader(0, "", ArrayList())
            }

        }
    }

    /**
     * A returned intent with isCleanFinish true puts the header in state 0 with no paths; null
     * data or a missing or false extra leaves the header as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (data.getBooleanExtra("isCleanFinish", false))
                showHeader(0, "", ArrayList())
        }
    }


    /**
     * Runs one full walk of the rules assets and returns the existing storage paths it found
     * together with their total size in bytes.
     */
    private fun getAllClearBean(): AllClearBean {
        val allClearBean = AllClearBean()
        val matchedRulePaths = ArrayList<String>()
        val filePathList = ArrayList<String>()
        // The order matters: the category lists and totalSize are fields filled by
        // findAssetsFileList, so they are cleared before the walk starts.
        clearPairs()
        findAssetsFileList("rules", matchedRulePaths, filePathList)
        allClearBean.filePath = filePathList
        allClearBean.size = totalSize
        return allClearBean
    }

    /**
     * Resets every list that findAssetsFileList appends to, plus totalSize; intentFilePath is left
     * for initListener to replace.
     */
    private fun clearPairs() {
        unknown.clear()
        appCache.clear()
        appLog.clear()
        appAD.clear()
        appUninstall.clear()
        pairs5.clear()
        pairs6.clear()
        totalSize = 0
    }

    /**
     * Adds up getDirLength over the path of each pair; an empty list gives 0.
     */
    private fun calculatedSize(list: ArrayList<Pair<String, Rules>>):Long {
        var size:Long = 0
        for (pair in list) {
            size += FileUtils.getDirLength(pair.first)
        }
        return size
    }



    /** Each category's paths beside its size, so the detail screen keeps a deselected category. */
    private fun putPaths(intent: Intent) {
        // Each mapped list is copied into an ArrayList so that putExtra takes the Serializable
        // overload.
        intent.putExtra("unknownPath", ArrayList(unknown.map { it.first }))
        intent.putExtra("appCachePath", ArrayList(appCache.map { it.first }))
        intent.putExtra("appLogPath", ArrayList(appLog.map { it.first }))
        intent.putExtra("appADPath", ArrayList(appAD.map { it.first }))
        intent.putExtra("appUninstallPath", ArrayList(appUninstall.map { it.first }))
    }

    /**
     * Cancels scans, header updates and deletions still queued or suspended. Cancellation is
     * cooperative, so a walk already running completes, but the coroutines it then launches on the
     * cancelled scope do not start.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Walks the assets tree depth first from assetsPath. Names without ".json" are treated as
     * folders and walked again; names with it are parsed as Rules and checked against external
     * storage.
     */
    private fun findAssetsFileList(
        assetsPath: String,
        matchedRulePaths: MutableList<String>,
        filePathList: MutableList<String>
    ) {
        val assetNames: Array<String> =
            ResourceUtils.listAssets(assetsPath)
        for (assetName in assetNames) {
            if (!assetName.contains(".json")) {
                findAssetsFileList(assetsPath + File.separator + assetName, matchedRulePaths, filePathList)
            } else {
                val path: String = assetsPath + File.separator + assetName
                val assets2String: String = ResourceUtils.readAssets2String(path)
                val gson: Gson = Gson()
                // Gson throws on text that is not valid JSON, and the exception propagates out of
                // the whole scan.
                val rules: Rules = gson.fromJson(assets2String, Rules::class.java)
                // The rule file's asset path maps to a path on external storage
                var relativePath = path.replace("rules", "")
                for (folderFlag in folderFlags){
                    relativePath = relativePath.replace(folderFlag, "")
                }
                // For example rules/FOLDER.x/y.json becomes /FOLDER.x/y.json, then /x/y.json, and
                // finally the external storage root followed by /x/y.
                val resPath: String = Environment.getExternalStorageDirectory()
                    .toString() + relativePath.replace(".json", "")
                val resFile = File(resPath)
                // Only targets that exist on storage are counted. Their size adds to the totalSize
                // field, so clearPairs must reset it before each walk, or totals pile up across
                // scans.
                if (resFile.exists()) {
                    matchedRulePaths.add(path)
                    // Directories are measured with getDirLength and single files with
                    // getFileLength.
                    totalSize +=
                        if (resFile.isDirectory) FileUtils.getDirLength(resFile) else FileUtils.getFileLength(
                            resFile
                        )
                    filePathList.add(resPath)
                    Log.d(TAG, "path:$resPath")
                    // A mode outside 0 to 6 still counts toward totalSize and filePathList but
                    // joins no category list, so the category sizes can add up to less than the
                    // header total.
                    when (rules.mode) {
                        0 -> unknown.add(Pair(resPath, rules))
                        1 -> appCache.add(Pair(resPath, rules))
                        2 -> appLog.add(Pair(resPath, rules))
                        3 -> appAD.add(Pair(resPath, rules))
                        4 -> appUninstall.add(Pair(resPath, rules))
                        5 -> pairs5.add(Pair(resPath, rules))
                        6 -> pairs6.add(Pair(resPath, rules))
                    }
                }
            }
        }
    }

    /**
     * Handles two bus events: START_CACHEDETAILACTIVITY opens the detail screen, and
     * READ_EXTERNAL_STORAGE restarts the scan the same way a tap on the scan image does.
     */
    override fun onMsgEvent(event: GlobalEvent) {
        super.onMsgEvent(event)
        if (event.act != null && event.act as Int == Bus.START_CACHEDETAILACTIVITY) {
            // In state 0 the detail screen gets zero for every category and no per-category paths,
            // only the path list stored by the last showHeader call.
            if (showState == 0) {
                var intent = Intent(activity, CacheDetailActivity::class.java)
                intent.putExtra("unknown", 0)
                intent.putExtra("appCache", 0)
                intent.putExtra("appLog", 0)
                intent.putExtra("appAD", 0)
                intent.putExtra("appUninstall", 0)
                intent.putExtra("filepath", intentFilePath)
                startActivityForResult(intent, 3)
            } else {
                // Outside state 0 the extras match the details handler in initListener, with sizes
                // measured now.
                var intent = Intent(activity, CacheDetailActivity::class.java)
                intent.putExtra("unknown", calculatedSize(unknown))
                intent.putExtra("appCache", calculatedSize(appCache))
                intent.putExtra("appLog", calculatedSize(appLog))
                intent.putExtra("appAD", calculatedSize(appAD))
                intent.putExtra("appUninstall", calculatedSize(appUninstall))
                intent.putExtra("filepath", intentFilePath)
                putPaths(intent)
                startActivityForResult(intent, 3)
            }
        } else if (event.act != null && event.act as Int == Bus.READ_EXTERNAL_STORAGE) {
            // Loaded again here, without the linear interpolator that onViewCreated sets.
            val animation  = AnimationUtils.loadAnimation(activity, R.anim.tip)
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).clearAnimation()
            requireView().findViewById<FrameLayout>(R.id.home_clear_top_complete).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_clear_top_img).startAnimation(animation)
            requireView().findViewById<ImageView>(R.id.home_clear_top_btn).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_size).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_size_unit).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.home_clear_top_details).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_scanning).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.home_clear_top).setBackgroundColor(Color.parseColor("#0fdaa2"))
            // Runs the new scan off the main thread, like the scan image tap.
            scope.launch(Dispatchers.IO) { initClearView() }
        }

    }

}
