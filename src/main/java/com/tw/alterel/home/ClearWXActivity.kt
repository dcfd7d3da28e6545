package com.tw.alterel.home

import android.os.Build
import android.os.Bundle
import android.widget.TextView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.ClearBean
import com.tw.alterel.common.utils.FileUtils
import com.tw.alterel.common.utils.ImageFileHighVersionUtils
import com.tw.alterel.common.utils.ImageFileUtils

/**
 * WeChat clean: the QQ clean screen with the WeChat categories. Each row's title is the file type
 * the WeChat scan takes (视频 图片 语音 表情 文件), and its filePath holds the files found, which are
 * deleted one by one.
 */
class ClearWXActivity : ClearQQActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.clear_wx)
    }

    override fun initData() {
        // The clean types only pair each scan result with its row.
        clearBeans = mutableListOf(
            ClearBean(getString(R.string.deep_video), getString(R.string.wx_video_desc), R.drawable.icon_clear_shor_video, ClearBean.CleanType.typeShortVideo),
            ClearBean(getString(R.string.deep_picture), getString(R.string.wx_picture_desc), R.drawable.icon_clear_qq_space, ClearBean.CleanType.typeQQSpace),
            ClearBean(getString(R.string.deep_voice), getString(R.string.wx_voice_desc), R.drawable.icon_clear_cache, ClearBean.CleanType.typeCache),
            ClearBean(getString(R.string.deep_expression), getString(R.string.wx_expression_desc), R.drawable.clear_icon_head, ClearBean.CleanType.typeHead),
            ClearBean(getString(R.string.deep_file), getString(R.string.wx_file_desc), R.drawable.icon_clear_file, ClearBean.CleanType.typeFile)
        )
        super.initData()
    }

    override fun createTask(): LoadQQTask {
        val rows = clearBeans!!.toList()
        return object : LoadQQTask() {
            override fun doInBackground(vararg params: Void?): List<ClearBean> {
                return rows.map { row ->
                    val files = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        ImageFileHighVersionUtils.getWxCache(this@ClearWXActivity, row.title!!).second
                    else ImageFileUtils.getWxCache(this@ClearWXActivity, row.title!!).second
                    ClearBean(row.clearType, files.sumOf { it.longSize }, files.mapNotNull { it.desc })
                }
            }
        }
    }

    override fun deletePath(path: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) FileUtils.deleteHighVersion(path) else FileUtils.delete(path)
    }
}
