/*
 * Binds ListBean rows that may hold a layout element into a checkable file list, and reports row
 * taps through OnItemCheckedListener. Each bind reads the element's title, date, size text and
 * icon. The isChecked flag picks the select or unselect drawable. A size text of "0 B" turns the
 * row into a red leftover-file marker with the size hidden. Taps are only reported and isChecked
 * is not changed here, so the icon follows the flag as of the latest bind.
 */
package com.tw.alterel.file.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.ListBean
import com.tw.alterel.common.utils.TimeUtils

class FileAdapter(var mList: List<ListBean>): RecyclerView.Adapter<FileAdapter.Holder>() {

    /**
     * This field is public, so it can be set directly as well as through setOnItemClickListener.
     * While it is null, taps are dropped.
     */
    var onItemCheckedListener: FileAdapter.OnItemCheckedListener? = null

    class Holder(itemView: View): RecyclerView.ViewHolder(itemView){
        var linearLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.item_select_ll)
        var mediaSmallIcon: ImageView = itemView.findViewById<ImageView>(R.id.media_item_small_icon)
        var mediaSelectIcon: ImageView = itemView.findViewById<ImageView>(R.id.media_item_select)
        var mediaSizeTV: TextView = itemView.findViewById<TextView>(R.id.media_item_size)
        var mediaTime: TextView = itemView.findViewById<TextView>(R.id.media_item_time)
        var mediaTitle: TextView = itemView.findViewById<TextView>(R.id.media_item_title)
    }

    fun setOnItemClickListener(listener: OnItemCheckedListener){
        this.onItemCheckedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.media_activity_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {

        // 文件夹内容显示
        val data = mList[position]
        val layoutElementParcelable = data.layoutElementParcelable
        // Rows without a layout element skip every view update and only get the click listener
        // below.
        if(layoutElementParcelable != null){
            holder.mediaSelectIcon.visibility = View.VISIBLE
            holder.mediaSelectIcon.setImageResource(if(data.isChecked) R.drawable.icon_select else R.drawable.icon_unselect)
            holder.mediaTitle.text = layoutElementParcelable.title
            holder.mediaTime.text = TimeUtils.format(layoutElementParcelable.date)
            holder.mediaSizeTV.text = layoutElementParcelable.size
            holder.mediaSmallIcon.visibility = View.VISIBLE
            holder.mediaSmallIcon.setImageDrawable(layoutElementParcelable.icon)
            // The test compares the displayed size string, so only the exact text "0 B" matches. A
            // text such as "0.0 B" would take the normal branch.
            if(holder.mediaSizeTV.text.equals("0 B")){
                holder.mediaSizeTV.visibility = View.INVISIBLE
                holder.mediaTime.text = "历史残留文件"
                holder.mediaTime.setTextColor(Color.RED)
            }else{
                holder.mediaSizeTV.visibility = View.VISIBLE
                holder.mediaTime.setTextColor(Color.parseColor("#999999"))
            }
        }


        // The position reported is the one captured when the row was bound, not one looked up at
        // tap time.
        holder.itemView.setOnClickListener {
            onItemCheckedListener?.onItemChecked(position)
        }
    }

    interface OnItemCheckedListener{
        fun onItemChecked(position: Int)
    }
}
