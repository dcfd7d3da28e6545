/*
 * Shows a list of PrivateBean permission entries, each with a title, a description and a button
 * whose label and background show whether the entry is already open. The caller supplies the list
 * and registers an OnItemClickListener. The adapter calls it with the row position only when the
 * button of an entry that is not yet open is tapped, and leaves the granting and any list refresh
 * to the caller.
 */
package com.tw.alterel.my.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.PrivateBean

class PrivateAdapter(val mList: ArrayList<PrivateBean>) :
    RecyclerView.Adapter<PrivateAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        var privilegeTitle: TextView = view.findViewById(R.id.privilege_title)
        var privilegeDesc: TextView = view.findViewById(R.id.privilege_desc)
        var privilegeButton: TextView = view.findViewById(R.id.privilege_list_item_jump)

    }

    /**
     * Stays null until setOnItemClickListener is called, and while it is null, button taps are
     * ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.privilege_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.privilegeTitle.text = mList[position].title
        holder.privilegeDesc.text = mList[position].describe
        // An open entry gets the auth_stats_2 label and the disabled background, while a closed
        // one gets auth_stats_3 and the normal button background.
        holder.privilegeButton.setText(if (mList[position].isOpen) R.string.auth_stats_2 else R.string.auth_stats_3)
        holder.privilegeButton.setBackgroundResource(if (mList[position].isOpen) R.drawable.btn_disabled_background else R.drawable.btn_background)

        holder.privilegeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!mList[position].isOpen) {
                    onItemClickListener?.onItemClick(position)
                }
            }

        })

    }
}
