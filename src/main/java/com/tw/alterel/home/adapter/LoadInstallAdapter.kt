/*
 * Shows AppInfoBean entries as rows, inflated from load_install_item, each with an icon, a name,
 * formatted size and data occupy values, and a selection icon. Each bind first resets the
 * data-size area to its visible default, then hides it when either formatted value reads as zero.
 * Because of this, a recycled holder never keeps another app's state. Taps on the selector go to
 * the registered OnItemClickListener with the holder's current layout position.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.utils.UnitConversionUtil

class LoadInstallAdapter(list: List<AppInfoBean>) :
    RecyclerView.Adapter<LoadInstallAdapter.Holder>() {
    var mList: List<AppInfoBean> = list
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.load_install_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val appInfo = mList[position];
        viewHolder.icon.setImageDrawable(appInfo.icon)
        // describeTV and load_install_item_describe look up the same view id, so this size text is
        // also what the zero check below hides.
        viewHolder.describeTV.text = UnitConversionUtil.autoConversion(appInfo.size)
        viewHolder.showDataSizeTV.setText(UnitConversionUtil.autoConversion(appInfo.occupy))

        viewHolder.titleTV.text = appInfo.name

        viewHolder.isSelect.setBackgroundResource(
            if (appInfo.isSelect) {
                R.drawable.icon_select
            } else {
                R.drawable.icon_unselect
            }
        )

        // The position is read when the click happens, through layoutPosition, instead of being
        // captured at bind, so it follows rows that moved after binding.
        viewHolder.isSelect.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener?.onItemClick(it, viewHolder.layoutPosition)
            }
        }

        // 先恢复数据占用的显示和说明文字（复用的item可能已被隐藏或改写）
        viewHolder.load1.setText(R.string.install_app_size)
        viewHolder.showDataSizeTV.setVisibility(View.VISIBLE);
        viewHolder.load2.setVisibility(View.VISIBLE);
        viewHolder.load_install_item_describe.setVisibility(View.VISIBLE);

        //app存储占用 或 数据占用 为0时隐藏数据占用
        if ("0B".equals(UnitConversionUtil.autoConversion(appInfo.occupy))
            || "0B".equals(UnitConversionUtil.autoConversion(appInfo.size))
            || "0 B".equals(UnitConversionUtil.autoConversion(appInfo.occupy))
            || "0 B".equals(UnitConversionUtil.autoConversion(appInfo.size))
        ) {
            // Reached when any of the four comparisons of formatted strings matches, occupy or
            // size against "0B" or "0 B"; the raw numbers are never compared. INVISIBLE rather
            // than GONE keeps the row's layout unchanged. Example: occupy formatting as "0 B"
            // triggers this even when size is non-zero.
            viewHolder.load1.setText("近期未使用过此应用")
            viewHolder.showDataSizeTV.setVisibility(View.INVISIBLE);
            viewHolder.load2.setVisibility(View.INVISIBLE);
            viewHolder.load_install_item_describe.setVisibility(View.INVISIBLE);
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
        var describeTV: TextView = itemView.findViewById(R.id.load_install_item_describe)
        var titleTV: TextView = itemView.findViewById(R.id.load_install_item_title)
        var icon: ImageView = itemView.findViewById(R.id.load_install_item_icon)
        var isSelect: ImageView = itemView.findViewById(R.id.load_install_item_select)
        var showSizeTV: TextView = itemView.findViewById(R.id.load_install_item_size)
        var showDataSizeTV: TextView = itemView.findViewById(R.id.load_install_item_data)
        /**
         * load1 carries the label, set to install_app_size or to the fixed literal above; load2
         * only has its visibility toggled.
         */
        var load1: TextView = itemView.findViewById(R.id.load1)
        var load2: TextView = itemView.findViewById(R.id.load2)
        var load_install_item_describe: TextView =
            itemView.findViewById(R.id.load_install_item_describe)
    }
}
