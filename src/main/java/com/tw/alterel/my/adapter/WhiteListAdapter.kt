/*
 * Displays a mixed list of WhiteListItemTitle section headers and AppInfoBean app rows, where each
 * app row shows its name, its icon and an on/off switch image. getItemViewType marks headers as
 * type 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * to the class that pairs with the item. Tapping an app row passes its position to the registered
 * listener, and headers take no taps. The list passed to the constructor is held by reference, so
 * the caller and the adapter share the same list object.
 */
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

class WhiteListAdapter constructor(list: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var whiteListItemOnclickListener: WhiteListItemOnclickListener? = null
    private val appInfoBeans: ArrayList<AppInfoBean> = ArrayList()
    private var listItems: ArrayList<Any> = ArrayList()

    init {
        this.listItems = list
    }


    interface WhiteListItemOnclickListener {
        fun onItemClick(pos: Int)
    }


    fun setWhiteListItemOnclickListener(listener: WhiteListItemOnclickListener) {
        this.whiteListItemOnclickListener = listener
    }


    /**
     * Appends the items to the held list, which is the same object the constructor received, so
     * the caller's list grows too.
     */
    fun setData(list: ArrayList<Any>) {
        listItems.addAll(list)
    }


    /**
     * Any item that is not a WhiteListItemTitle gets the default type 0 and is treated as an
     * AppInfoBean when bound.
     */
    override fun getItemViewType(position: Int): Int {
        if (listItems[position] is WhiteListItemTitle) {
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
        return listItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below rely on getItemViewType and onCreateViewHolder pairing TitleViewHolder
        // with title items and ViewHolder with everything else, so a list entry of any other type
        // throws ClassCastException.
        val item: Any = listItems[position]
        if (item is WhiteListItemTitle) {
            (holder as TitleViewHolder).titleTV.text = item.title
        } else {
            (holder as ViewHolder).titleTV.text = (item as AppInfoBean).name
            holder.iconIV.setImageDrawable(item.icon)
            // true shows icon_on and false shows icon_off.
            holder.switchIV.setImageResource(
                if (item.isSelect) R.drawable.icon_on else R.drawable.icon_off
            )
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
        var titleTV: TextView

        init {
            titleTV = itemView.findViewById(R.id.white_list_item_title)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconIV: ImageView
        var titleTV: TextView
        var switchIV: ImageView

        init {
            iconIV = itemView.findViewById(R.id.load_install_item_icon)
            titleTV = itemView.findViewById(R.id.load_install_item_title)
            switchIV = itemView.findViewById(R.id.load_install_item_select)
        }
    }
}
