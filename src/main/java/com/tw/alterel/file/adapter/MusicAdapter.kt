/*
 * Binds a list of FileBean items to rows of one shared layout, showing music, video or folder
 * entries with a title, size, time and a select mark. setData swaps in a whole list and redraws
 * it, getItemViewType picks the row kind from each bean's runtime class, and onBindViewHolder
 * casts back by that kind. The context is captured in onCreateViewHolder and reused while binding,
 * so binding depends on a holder having been created first. Taps report the row position to the
 * listener, and setTitle picks the one icon used for every folder row.
 */
package com.tw.alterel.file.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.FileBean
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.common.bean.MusicBean
import com.tw.alterel.common.bean.VideoFileBean
import com.tw.alterel.common.utils.GlideImageLoader
import com.tw.alterel.common.utils.TimeUtils
import com.tw.alterel.common.utils.UnitConversionUtil

import java.io.File

class MusicAdapter(private var fileBeans: List<FileBean>) :
    RecyclerView.Adapter<MusicAdapter.MusicViewHolder>() {
     /**
      * The no-argument form starts with an empty list, so getItemCount is 0 until setData is
      * called.
      */
     constructor() : this(ArrayList())
    /**
     * Assigned on every onCreateViewHolder; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * Stays null until set, and the safe call in onBindViewHolder then ignores taps.
     */
    private var onItemSelectListener: OnItemSelectListener? = null

    interface OnItemSelectListener {
        fun onItemSelect(position: Int)
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        this.onItemSelectListener = listener
    }

    /**
     * Keeps the caller's list reference as given, and notifyDataSetChanged rebinds every row
     * because no per-item change is computed.
     */
    fun setData(list: List<FileBean>) {
        this.fileBeans = list
        notifyDataSetChanged()
    }

    /**
     * These values are both the view types returned by getItemViewType and the cases matched in
     * onBindViewHolder.
     */
    object Type {
        const val TYPE_MUSIC = 1
        const val TYPE_VIDEO = 2
        const val TYPE_DOCUMENT = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.video_or_music_item, parent, false)
        return MusicViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fileBeans.size
    }

    /**
     * A bean of any other class gets the base adapter's value, which matches none of the Type
     * constants, so onBindViewHolder leaves that row's views as they were.
     */
    override fun getItemViewType(position: Int): Int {
        val fileBean = fileBeans[position]
        return when (fileBean) {
            is MusicBean -> Type.TYPE_MUSIC
            is VideoFileBean -> Type.TYPE_VIDEO
            is FolderBean -> Type.TYPE_DOCUMENT
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        // The position is captured when the row is bound, so the listener receives the index the
        // row had at that moment.
        holder.itemView.setOnClickListener {
            onItemSelectListener?.onItemSelect(position)
        }
        val viewType = getItemViewType(position)
        val fileBean = fileBeans[position]
        when (viewType) {
            Type.TYPE_MUSIC -> {
                val musicBean = fileBean as MusicBean
                holder.titleTV.text = musicBean.name
                holder.sizeTV.text = UnitConversionUtil.autoConversion(musicBean.fileSize)
                holder.iconVideoIV.visibility = View.GONE
                holder.timeTV.text = TimeUtils.format(musicBean.lastTime)
                holder.iconMusicIV.visibility = View.VISIBLE
                holder.isSelectIV.setImageResource(if (!musicBean.isSelect) R.drawable.icon_unselect else R.drawable.icon_select)
            }

            Type.TYPE_VIDEO -> {
                val videoFileBean = fileBean as VideoFileBean
                holder.titleTV.text = videoFileBean.name
                holder.timeTV.text = TimeUtils.format(videoFileBean.lastTime)
                holder.sizeTV.text = UnitConversionUtil.autoConversion(videoFileBean.fileSize)
                holder.isSelectIV.setImageResource(if (!videoFileBean.isSelect) R.drawable.icon_unselect else R.drawable.icon_select)
                holder.iconVideoIV.visibility = View.VISIBLE
                holder.iconMusicIV.visibility = View.GONE
                // The stored thumbnail is used only when its path is non-empty and the file
                // exists; otherwise a cover is loaded from the video path itself.
                if (!TextUtils.isEmpty(videoFileBean.thumbnails) && File(videoFileBean.thumbnails).exists()) {
                    GlideImageLoader.loadLocalImage(
                        mContext,
                        videoFileBean.thumbnails,
                        holder.iconVideoIV
                    )
                } else
                    GlideImageLoader.loadCover(holder.iconVideoIV, videoFileBean.path, mContext)
            }

            Type.TYPE_DOCUMENT -> {
                val documentBean = fileBean as FolderBean
                holder.titleTV.text = documentBean.name
                holder.sizeTV.text = UnitConversionUtil.autoConversion(documentBean.fileSize)
                // The icon comes from the adapter-wide title rather than from the bean, so every
                // folder row shows the same icon.
                holder.iconMusicIV.setImageResource(getDocumentIcon(mTitle))
                holder.iconMusicIV.visibility = View.VISIBLE
                // A lastTime of 0 is treated as unknown, and no time is shown.
                holder.timeTV.text = if (documentBean.lastTime != 0L) TimeUtils.format(documentBean.lastTime) else ""
                holder.isSelectIV.setImageResource(if (!documentBean.isSelect) R.drawable.icon_unselect else R.drawable.icon_select)
            }
        }
    }
    private var mTitle:String?=null
    /**
     * Does not trigger a redraw itself; the new icon appears only on rows bound after this call,
     * for example after setData.
     */
    fun setTitle(title:String?){
        this.mTitle=title
    }

    /**
     * Matches exact upper-case tags only; for example "pdf" or null falls through to the text
     * icon.
     */
    private fun getDocumentIcon(title: String?): Int {
        return when (title) {
            "DOC" -> {
                R.drawable.icon_word
            }

            "PDF" -> {
                R.drawable.icon_pdf
            }

            "PPT" -> {
                R.drawable.icon_ppt
            }

            "XLS" -> {
                R.drawable.icon_xls
            }
            else ->{
                R.drawable.icon_text
            }
        }
    }

    class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTV: TextView = itemView.findViewById(R.id.item_title)
        var timeTV: TextView = itemView.findViewById(R.id.item_time)
        var sizeTV: TextView = itemView.findViewById(R.id.item_size)
        var isSelectIV: ImageView = itemView.findViewById(R.id.item_select)
        var iconVideoIV: ImageView = itemView.findViewById(R.id.item_video_icon)
        var iconMusicIV: ImageView = itemView.findViewById(R.id.item_music_icon)
        var linearLayout: LinearLayout = itemView.findViewById(R.id.item_select_ll)

    }

}
