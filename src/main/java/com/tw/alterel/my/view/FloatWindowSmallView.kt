/*
 * Shows a draggable floating ball whose wave level, colour and percentage text reflect the used
 * percentage from FloatWindowManager. Construction inflates the layout, stores its size in shared
 * companion fields and calls initProgress to colour and start the wave. Touch handling moves the
 * window through WindowManager with the params given to setParams; until setParams is called,
 * mParams is null and dragging does not move the window. A tap with no movement replaces this ball
 * with the big window.
 */
package com.tw.alterel.my.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.qingmang.alterel.R
import com.tw.alterel.common.utils.FloatWindowManager
import com.tw.alterel.common.view.WaveHelper
import com.tw.alterel.common.view.WaveView

class FloatWindowSmallView(context: Context) : LinearLayout(context) {
    companion object {
        /**
         * Shared by all instances, so each new ball overwrites the size recorded by the previous
         * one.
         */
        @JvmField
        var viewWidth: Int = 0
        @JvmField
        var viewHeight: Int = 0
    }

    private var xInScreen: Float = 0.toFloat()
    private var yInScreen: Float = 0.toFloat()
    private var xDownInScreen: Float = 0.toFloat()
    private var yDownInScreen: Float = 0.toFloat()
    private var xInView: Float = 0.toFloat()
    private var yInView: Float = 0.toFloat()
    private var mParams: WindowManager.LayoutParams? = null
    private val windowManager: WindowManager?
    var mContext: Context
    private var mWaveHelper: WaveHelper? = null
    private var mBorderColor = Color.parseColor("#FFFFFF")
    private var mBorderWidth = 3

    init {
        mContext = context
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        LayoutInflater.from(context).inflate(R.layout.layout_float_ball, this)
        val small = findViewById<LinearLayout>(R.id.smallFloat)
        // Read from layout params, so these are the sizes declared in the layout rather than
        // measured ones.
        viewWidth = small.layoutParams.width
        viewHeight = small.layoutParams.height
        findViewById<WaveView>(R.id.wv_ball).setBorder(mBorderWidth, mBorderColor)
        initProgress()
    }

    fun initProgress() {
        // Wave colour goes from green to orange to red as usage rises
        val usedFraction = FloatWindowManager.getUsedPercentValue(mContext)/100.toDouble()
        // For example, 30 percent gives 0.3 and green, 80 gives 0.8 and orange, and 95 or more
        // falls through to red.
        if (usedFraction <= 0.5) {
            findViewById<WaveView>(R.id.wv_ball).setWaveColor(
                Color.parseColor("#98FB98"), Color
                    .parseColor("#3c98FB98"), Color.parseColor("#32CD32")
            )
        }else if(0.5 < usedFraction && usedFraction < 0.95){
            findViewById<WaveView>(R.id.wv_ball).setWaveColor(
                Color.parseColor("#fed48f"), Color
                    .parseColor("#3cfed48f"), Color.parseColor("#fdac26")
            )
        }else {
            findViewById<WaveView>(R.id.wv_ball).setWaveColor(
                Color.parseColor("#FFA07A"), Color
                    .parseColor("#3cFFA07A"), Color.parseColor("#FF4500")
            )
        }
        // The wave level takes the fraction form, so 40 percent becomes 0.4f.
        mWaveHelper = WaveHelper(findViewById<WaveView>(R.id.wv_ball), usedFraction.toFloat())
        mWaveHelper?.start()
        findViewById<TextView>(R.id.percent).setText(FloatWindowManager.getUsedPercentValue(mContext).toString())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The touch offset inside the view is kept so dragging holds the same point of the
                // ball under the finger.
                xInView = event.x
                yInView = event.y
                xDownInScreen = event.rawX
                yDownInScreen = event.rawY
                xInScreen = event.rawX
                yInScreen = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                xInScreen = event.rawX
                yInScreen = event.rawY
                updateViewPosition()
            }

            MotionEvent.ACTION_UP -> {
                // A release without any movement counts as a tap
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    openBigWindow()
                }
            }
        }
        // Consuming every event is what keeps MOVE and UP events arriving after DOWN.
        return true
    }

    fun setParams(params: WindowManager.LayoutParams) {
        mParams = params
    }

    private fun updateViewPosition() {
        // For example, rawX 300 with a grab offset of 20 puts the window at x 280.
        mParams?.x = (xInScreen - xInView).toInt()
        mParams?.y = (yInScreen - yInView).toInt()
        windowManager?.updateViewLayout(this, mParams)
    }

    private fun openBigWindow() {
        // The big window is created before this one is removed.
        FloatWindowManager.createBigWindow(context)
        FloatWindowManager.removeSmallWindow(context)
    }


}
