/*
 * Lists ImageBean entries with a title, a description and a formatted size, and only the first row
 * carries a checkable select icon. The isCheck flag is drawn only at position 0, while later rows
 * show a fixed more icon that takes no taps. Icon taps on the first row go to onItemChecked, and
 * taps on any row's body go to onItemClick, both with the position captured at bind time.
 */
package com.tw.alterel.file.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.ImageBean
import com.tw.alterel.common.utils.UnitConversionUtil

class ImageViewAdapter(val mList: List<ImageBean>) :
    RecyclerView.Adapter<ImageViewAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called, and taps before that are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageItemTitle: TextView = itemView.findViewById<TextView>(R.id.media_item_title)
        val imageItemSizeTV: TextView = itemView.findViewById<TextView>(R.id.media_item_size)
        val imageItemTime: TextView = itemView.findViewById<TextView>(R.id.media_item_time)
        val imageItemIcon: ImageView = itemView.findViewById<ImageView>(R.id.media_item_small_icon)
        val imageItemSelectIcon: ImageView = itemView.findViewById<ImageView>(R.id.media_item_select)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.image_item_activity, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = mList.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val data = mList[position]
        viewHolder.imageItemTitle.text = data.title
        viewHolder.imageItemTime.text = data.desc
        // A zero size skips formatting and shows no size.
        viewHolder.imageItemSizeTV.text = if (data.size != 0L) UnitConversionUtil.autoConversion(data.size) else ""
        // Only the first row gets the check state and an icon listener, so a list of three items
        // shows one checkbox and two more icons.
        if (position == 0) {
            viewHolder.imageItemSelectIcon.setImageResource(if (data.isCheck) R.drawable.icon_select else R.drawable.icon_unselect)
            viewHolder.imageItemSelectIcon.setOnClickListener {
                if (this.onItemClickListener != null)
                    onItemClickListener?.onItemChecked(position)
            }
        } else {
            viewHolder.imageItemSelectIcon.setImageResource(R.drawable.icon_more)
            // A holder recycled from the first row drops that row's icon listener.
            viewHolder.imageItemSelectIcon.setOnClickListener(null)
            // Setting a listener also marks a view clickable, so clickability is cleared too. A
            // non-clickable icon does not consume the touch, which then reaches the row's own
            // listener.
            viewHolder.imageItemSelectIcon.isClickable = false
        }

        // 给item设置点击事件
        viewHolder.itemView.setOnClickListener {
            // On the first row, a tap on the select icon reports only onItemChecked, while a tap
            // anywhere else on the row reports onItemClick.
            if (this.onItemClickListener != null)
                onItemClickListener?.onItemClick(position)
        }

    }


    /**
     * onItemChecked comes only from the first row's select icon, and onItemClick comes from the
     * body of any row.
     */
    interface OnItemClickListener {
        fun onItemChecked(position: Int)
        fun onItemClick(position: Int)
    }

}
