/*
 * Binds the home grid: each HomeBean fills one home_item view with its icon, title and optional
 * tip. Taps are passed to the listener with the bound position.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.HomeBean

/**
 * Home grid: one tool per item, with its icon, title and tip.
 */
class HomeAdapter(list: List<HomeBean>) :
    RecyclerView.Adapter<HomeAdapter.Holder>() {
    /**
     * Public and mutable, so a caller can swap in a new list; it must call a notify method
     * afterwards.
     */
    var mList: List<HomeBean> = list
    /**
     * While this is unset, taps on items are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val homeBean = mList[position]
        holder.icon.setImageResource(homeBean.icon)
        holder.title.text = homeBean.title
        // The tip is set only when titleTip is not null; otherwise the tip view is left as it is.
        homeBean.titleTip?.let { holder.tip.setText(it) }
        holder.itemView.setOnClickListener {
            // position is captured when the row is bound, so an insert or removal without
            // rebinding would report a stale index.
            onItemClickListener?.onItemClick(it, position)
        }
    }

    interface OnItemClickListener {
        /**
         * item点击事件
         */
        fun onItemClick(v: View?, position: Int)
    }

    /**
     * The three lookups run once per inflated view, not on every bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.home_item_icon)
        var title: TextView = itemView.findViewById(R.id.home_item_title)
        var tip: TextView = itemView.findViewById(R.id.home_item_tip)
    }
}
