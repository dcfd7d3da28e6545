package com.tw.alterel.file.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * Subclasses give the layout, the window gravity and bind their views in initView.
 */
abstract class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    protected var mContext: Context = context

    abstract fun getLayoutId(): Int

    abstract fun gravity(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setGravity(gravity())
        initView()
    }
}
