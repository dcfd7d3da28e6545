/*
 * Runs two animators together: one loops the wave shift from 0 to 1 every 1.5 s without end, and
 * the other raises the water level from 0 to mLevel over 1 s. Each frame is written into
 * WaveView's properties, whose setters redraw the view.
 */
package com.tw.alterel.common.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 驱动 WaveView：水位从 0 升到 level (0..1)，波浪不停地横向移动；
 * WaveView 离开窗口时停止动画。
 */
class WaveHelper(private val mWaveView: WaveView, private val mLevel: Float) {

    private var mAnimatorSet: AnimatorSet? = null

    fun start() {
        val shift = ValueAnimator.ofFloat(0f, 1f)
        shift.repeatCount = ValueAnimator.INFINITE
        shift.duration = 1500
        shift.interpolator = LinearInterpolator()
        shift.addUpdateListener { mWaveView.waveShiftRatio = it.animatedValue as Float }

        val level = ValueAnimator.ofFloat(0f, mLevel)
        level.duration = 1000
        level.addUpdateListener { mWaveView.waterLevelRatio = it.animatedValue as Float }

        // Cancelling any earlier set stops two sets from writing to the same properties when start
        // is called again.
        mAnimatorSet?.cancel()
        mAnimatorSet = AnimatorSet().apply {
            playTogether(shift, level)
            start()
        }
        // Each start adds its own listener, which removes itself on detach.
        mWaveView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                // Cancelling here stops the endless shift animator, which would otherwise keep
                // running after the view leaves the window.
                mAnimatorSet?.cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }
}
