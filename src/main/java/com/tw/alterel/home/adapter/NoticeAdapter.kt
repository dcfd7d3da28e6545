/*
 * Binds notification rows: each NoticeBean fills a notice_item with the app's icon and name. The
 * adapter has no click handling; ClearNoticeActivity fills the shared list and calls
 * notifyDataSetChanged.
 */
package com.tw.alterel.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.bean.NoticeBean

/**
 * 通知栏清理适配器: one row per app with notifications, its icon and name.
 */
class NoticeAdapter(list: List<NoticeBean>) : RecyclerView.Adapter<NoticeAdapter.Holder>() {
    /**
     * Holds the caller's list instance itself, so rows added to that list show up after a notify
     * call.
     */
    var mList: List<NoticeBean> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notice_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val noticeBean = mList[position]
        // The icon is a Drawable that was loaded when the bean was built, not a resource id.
        holder.icon.setImageDrawable(noticeBean.icon)
        holder.name.text = noticeBean.appName
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.notice_item_icon)
        var name: TextView = itemView.findViewById(R.id.notice_item_name)
    }
}
