/*
 * Binds the short-video cache groups: each VideoBean fills a short_video_item with its title,
 * readable total size and select state. Only the select icon takes taps. They go to the listener
 * with the row's position, and the caller flips isSelect and notifies the adapter so the icon is
 * redrawn.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.VideoBean
import com.tw.alterel.common.utils.UnitConversionUtil

/**
 * 短视频适配器: one row per cache group with its title, total size and select icon.
 */
class LoadShortVideoAdapter(list: List<VideoBean>) :
    RecyclerView.Adapter<LoadShortVideoAdapter.Holder>() {
    /**
     * Held by reference; a caller that changes the list must call a notify method for the rows to
     * follow.
     */
    var mList: List<VideoBean> = list
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.short_video_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val videoBean = mList[position]
        holder.titleTV.text = videoBean.title
        // autoConversion turns the byte count in size into the text shown in the row.
        holder.sizeTV.text = UnitConversionUtil.autoConversion(videoBean.size)
        // The check is drawn as the background, not as the image source.
        holder.isSelect.setBackgroundResource(if (videoBean.isSelect) R.drawable.icon_select else R.drawable.icon_unselect)
        // Set on the icon only, so tapping elsewhere in the row does nothing.
        holder.isSelect.setOnClickListener {
            // The position was captured at bind time; the handler uses it to index the same list.
            onItemClickListener?.onItemClick(it, position)
        }
    }

    interface OnItemClickListener {
        /**
         * item点击事件
         */
        fun onItemClick(v: View?, position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTV: TextView = itemView.findViewById(R.id.short_video_title)
        var sizeTV: TextView = itemView.findViewById(R.id.short_video_total_size)
        var isSelect: ImageView = itemView.findViewById(R.id.short_video_item_select)
    }
}
