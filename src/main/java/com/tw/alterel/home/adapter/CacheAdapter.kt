/*
 * Shows a list of CacheBean items as rows, inflated from short_video_item, each with a title, a
 * formatted size and a selection icon. A caller supplies the list and registers an
 * OnItemClickListener. When a row's selection icon is tapped, the listener gets the view and the
 * row position. The adapter never changes isSelect itself, so the caller must update the bean and
 * notify the adapter before the icon redraws.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.CacheBean
import com.tw.alterel.common.utils.UnitConversionUtil

/**
 * 短视频适配器
 */
class CacheAdapter(list: List<CacheBean>) :
    RecyclerView.Adapter<CacheAdapter.Holder>() {
    /**
     * Read on every bind and every count, so after replacing or changing it the caller must call a
     * RecyclerView notify method to get the rows rebound.
     */
    var mList: List<CacheBean> = list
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
        val cacheBean = mList[position]
        holder.shortVideoTitleTV.text = cacheBean.title
        holder.shortVideoTotalSizeTV.text = UnitConversionUtil.autoConversion(cacheBean.size)
        if (cacheBean.isSelect) {
            holder.isSelect.setBackgroundResource(R.drawable.icon_select)
        } else {
            holder.isSelect.setBackgroundResource(R.drawable.icon_unselect)
        }

        // Only the icon is clickable, not the whole row, and it reports the position captured at
        // this bind.
        holder.isSelect.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener?.onItemClick(it, position)
            }
        }
    }

    interface OnItemClickListener {
        /**
         * item点击事件
         */
        fun onItemClick(v: View, position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var shortVideoTitleTV: TextView = itemView.findViewById(R.id.short_video_title)
        var shortVideoTotalSizeTV: TextView = itemView.findViewById(R.id.short_video_total_size)
        var isSelect: ImageView = itemView.findViewById(R.id.short_video_item_select)
    }
}
