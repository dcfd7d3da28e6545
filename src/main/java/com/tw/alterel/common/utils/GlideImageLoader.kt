/*
 * Loads local images and video first frames into ImageViews with Glide, tying each request to the
 * lifecycle of the given context.
 */
package com.tw.alterel.common.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideImageLoader {
    fun loadLocalImage(context: Context, path: String?, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }

    /**
     * Shows the video's first frame.
     */
    fun loadCover(imageView: ImageView, path: String?, context: Context) {
        Glide.with(context).load(path).apply(RequestOptions.frameOf(0)).into(imageView)
    }
}
