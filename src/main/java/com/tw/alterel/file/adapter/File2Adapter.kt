package com.tw.alterel.file.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qingmang.alterel.R
import com.tw.alterel.common.bean.ListBean
import com.tw.alterel.common.utils.FileUtils

/**
 * Grid twin of FileAdapter: each cell shows the file's thumbnail (its file type icon while it
 * loads or when it cannot be decoded) and a check mark.
 */
class File2Adapter(var mList: List<ListBean>) : RecyclerView.Adapter<File2Adapter.Holder>() {

    private var onItemCheckedListener: OnItemCheckedListener? = null
    private var deepClearType = -1

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gridIcon: ImageView = itemView.findViewById<ImageView>(R.id.grid_item_icon)
        var gridSelectIcon: ImageView = itemView.findViewById<ImageView>(R.id.grid_item_select)
    }

    /**
     * 4 (WeChat) and 5 (QQ) files live under Android/data, which from Android R is read only
     * through its document tree.
     */
    fun setDeepClearType(deepClearType: Int) {
        this.deepClearType = deepClearType
    }

    fun setOnItemCheckedListener(listener: OnItemCheckedListener) {
        this.onItemCheckedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.deep_clear_grid_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = mList[position]
        val layoutElementParcelable = data.layoutElementParcelable
        holder.gridSelectIcon.setImageResource(if (data.isChecked) R.drawable.icon_select else R.drawable.icon_unselect)
        val path = layoutElementParcelable.desc
        if (path == null) {
            holder.gridIcon.setImageDrawable(layoutElementParcelable.icon)
        } else {
            val model: Any? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (deepClearType == 4 || deepClearType == 5))
                FileUtils.getFileByPathHighVersion(path)?.uri else path
            // Glide decodes images and takes a frame of videos; anything else keeps the icon.
            Glide.with(holder.gridIcon).load(model)
                .placeholder(layoutElementParcelable.icon)
                .error(layoutElementParcelable.icon)
                .into(holder.gridIcon)
        }

        holder.itemView.setOnClickListener {
            onItemCheckedListener?.onItemChecked(position)
        }
    }

    interface OnItemCheckedListener {
        fun onItemChecked(position: Int)
    }
}
