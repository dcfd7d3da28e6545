package com.tw.alterel.my.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.bean.WhiteListItemTitle

/**
 * Mixed list of WhiteListItemTitle headers and AppInfoBean rows. Any other element type fails the
 * cast in onBindViewHolder. The list passed in is kept by reference, not copied.
 */
class WhiteListAdapter constructor(list: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var whiteListItemOnclickListener: WhiteListItemOnclickListener? = null
    private val appInfoBeans: ArrayList<AppInfoBean> = ArrayList()
    private var appInfoBeans2: ArrayList<Any> = ArrayList()

    init {
        this.appInfoBeans2 = list
    }


    interface WhiteListItemOnclickListener {
        fun onItemClick(pos: Int)
    }


    fun setWhiteListItemOnclickListener(whiteListItemOnclickListener2: WhiteListItemOnclickListener) {
        this.whiteListItemOnclickListener = whiteListItemOnclickListener2
    }


    /**
     * Appends to that same referenced list, so the caller's list grows too. Items already present
     * keep their positions.
     */
    fun setData(list: ArrayList<Any>) {
        appInfoBeans2.addAll(list)
    }


    /**
     * Titles use type 1 and app rows the default 0. onCreateViewHolder relies on this mapping, and
     * the holder casts in onBindViewHolder depend on it matching.
     */
    override fun getItemViewType(position: Int): Int {
        if (appInfoBeans2[position] is WhiteListItemTitle) {
            return 1
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.white_list_item_title,
                    parent, false
                )
            )
        } else ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.white_list_item, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return appInfoBeans2.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj: Any = appInfoBeans2[position]
        if (obj is WhiteListItemTitle) {
            (holder as TitleViewHolder).titleIV.text = obj.title
        } else {
            (holder as ViewHolder).titleIV.text = (obj as AppInfoBean).name
            holder.iconIV.setImageDrawable(obj.icon)
            // isSelect must be non-null for app rows, or this throws. true shows icon_on and false
            // shows icon_off.
            holder.switchIV.setImageResource(
                if (obj.isSelect!!) R.drawable.icon_on else R.drawable.icon_off
            )
            // Reports the position this row was bound at. Title rows never get a click listener.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (whiteListItemOnclickListener != null) {
                        whiteListItemOnclickListener!!.onItemClick(position)
                    }
                }
            })
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleIV: TextView

        init {
            titleIV = itemView.findViewById(R.id.white_list_item_title)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconIV: ImageView
        var titleIV: TextView
        var switchIV: ImageView

        init {
            iconIV = itemView.findViewById(R.id.load_install_item_icon)
            titleIV = itemView.findViewById(R.id.load_install_item_title)
            switchIV = itemView.findViewById(R.id.load_install_item_select)
        }
    }
}
