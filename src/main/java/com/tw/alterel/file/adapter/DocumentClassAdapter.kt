/*
 * Shows a list of AppInfoBean rows, each with a name, an icon and a size label, and forwards row
 * taps to a HomeAdapter.OnItemClickListener. The size field picks the label. -1 and -10 map to
 * fixed texts, 0 maps to "0KB", and any other value goes through
 * UnitConversionUtil.autoConversion. Callers swap in a new list with notifyDataChanged to redraw
 * every row, or with notifyDataChanged2 to redraw one row.
 */
package com.tw.alterel.file.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.utils.UnitConversionUtil
import com.tw.alterel.home.adapter.HomeAdapter

class DocumentClassAdapter(var mList: List<AppInfoBean>): RecyclerView.Adapter<DocumentClassAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called, and taps before that are dropped.
     */
    private var onItemClickListener: HomeAdapter.OnItemClickListener? = null

    class Holder(itemView: View): RecyclerView.ViewHolder(itemView){
        var title: TextView = itemView.findViewById<TextView>(R.id.document_class_title)
        var image: ImageView = itemView.findViewById<ImageView>(R.id.document_class_icon)
        var size: TextView = itemView.findViewById<TextView>(R.id.document_class_size)
    }

    fun setOnItemClickListener(listener: HomeAdapter.OnItemClickListener){
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_dashboard_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = mList[position].name
        holder.image.setImageDrawable(mList[position].icon)
        // For example, a size of 0 gives "0KB" without calling the converter, while -10 gives the
        // calculating text that the click guard below checks for.
        when (mList[position].size) {
            -1L -> {
                holder.size.text = "-/-"
            }
            -10L -> {
                holder.size.text = "正在计算"
            }
            0L -> {
                holder.size.text = "0KB"
            }
            else -> {
                holder.size.text = UnitConversionUtil.autoConversion(mList[position].size)
            }
        }

        // The tap is ignored while the size label shows the calculating text, so a row still at
        // -10 reports nothing. layoutPosition is read when the tap happens, not when the row was
        // bound.
        holder.itemView.setOnClickListener {
            if(!holder.size.text.equals("正在计算"))
                onItemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
        }
    }

    fun notifyDataChanged(list: List<AppInfoBean>){
        this.mList = list
        notifyDataSetChanged()
    }

    // 只刷新指定位置的条目
    fun notifyDataChanged2(list: List<AppInfoBean>, index: Int){
        this.mList = list
        notifyItemChanged(index, "1")
    }

}
