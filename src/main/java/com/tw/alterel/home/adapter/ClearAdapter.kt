/*
 * Shows ClearBean entries as rows, inflated from clear_item, each with an icon, a title, a
 * description, a size text and a selection icon. Binding reads each bean's isSelect and size to
 * choose colours, text and whether the selector appears. Taps on the selector go, with the row
 * position, to the registered OnItemClickListener. That listener is expected to update the bean
 * and have the adapter rebind the row.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.ClearBean
import com.tw.alterel.common.utils.UnitConversionUtil

/**
 * 定义一个数据适配器用来适配数据
 */
class ClearAdapter(list: List<ClearBean>) : RecyclerView.Adapter<ClearAdapter.Holder>() {
    var mList: List<ClearBean> = list;
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.clear_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val clearBean = mList.get(position);
        holder.titleTV.text = clearBean.title;
        holder.describeTV.text = clearBean.describe;
        holder.icon.setImageResource(clearBean.icon)

        // Sets the selector image from isSelect; the size colour chosen in this branch is always
        // replaced by the size check below.
        if (clearBean.isSelect) {
            holder.showSizeTV.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary));
            holder.isSelect.setBackgroundResource(R.drawable.icon_select);
        } else {
            holder.showSizeTV.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorTextColorGray));
            holder.isSelect.setBackgroundResource(R.drawable.icon_unselect);
        }

        // Sets the final size text, its colour and the selector's visibility in both branches,
        // because recycled holders keep earlier values. Example: size 0 with isSelect true shows
        // the clear_not_found text in gray and hides the selector; size 2048 shows the formatted
        // size in colorPrimary even when unselected.
        if (clearBean.size == 0L) {
            holder.showSizeTV.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorTextColorGray));
            holder.showSizeTV.setText(R.string.clear_not_found);
            holder.isSelect.visibility = View.GONE

        } else {
            holder.showSizeTV.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary));
            holder.showSizeTV.text = UnitConversionUtil.autoConversion(clearBean.size)
            holder.isSelect.visibility = View.VISIBLE

        }

        // Only the selector is clickable, and it reports the position captured at this bind, so
        // the list must not change order without the adapter being notified.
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

    /**
     * 创建一个内部类来储存item布局中的一些内容
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var describeTV: TextView = itemView.findViewById(R.id.clear_item_describe)
        var titleTV: TextView = itemView.findViewById(R.id.clear_item_title)
        var icon: ImageView = itemView.findViewById(R.id.clear_item_icon)
        var isSelect: ImageView = itemView.findViewById(R.id.clear_item_select)
        var showSizeTV: TextView = itemView.findViewById(R.id.clear_item_size)
    }
}
