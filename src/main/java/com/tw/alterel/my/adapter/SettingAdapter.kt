/*
 * Renders a settings list from SettingBean items, gives head items a separate view type and
 * reports row taps to a registered listener. getItemViewType reads isHead to choose the type,
 * onCreateViewHolder inflates the row layout, and onBindViewHolder fills in the title and icon and
 * attaches the click handler. The listener receives the tapped view and its layout position, so
 * the caller decides what each row does.
 */
package com.tw.alterel.my.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.SettingBean

class SettingAdapter(private val mList: List<SettingBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until set, and because of the safe call in onBindViewHolder, taps made before
     * then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.setting_item_title)
        var image: ImageView = itemView.findViewById(R.id.setting_item_icon)
        var version: TextView = itemView.findViewById(R.id.setting_item_version)
        var more: ImageView = itemView.findViewById(R.id.setting_item_more)
        var line: View = itemView.findViewById(R.id.line)
    }

    class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.setting_item_head_name)
        var image: ImageView = itemView.findViewById(R.id.setting_item_head_image)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_setting_item, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Returns 1 for head items and the RecyclerView default type, 0, for all others.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position].isHead) {
            1
        } else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The handler reads holder.layoutPosition when the tap happens rather than using the bound
        // position, so it reports where the row sits at that moment.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
            }
        })

        if (holder is HeadHolder) {
            holder.title.text = mList[position].title
            holder.image.setImageResource(mList[position].icon)
        } else if (holder is Holder) {
            holder.title.text = mList[position].title
            holder.image.setImageResource(mList[position].icon)
        }
    }
}
