/*
 * Draws a water ball in a square made from the view's shorter side. onDraw clips to a circle
 * inside the border, paints a translucent back wave, then a front wave whose color fades toward
 * mDeepColor, and finally strokes the border ring. Changing waterLevelRatio or waveShiftRatio
 * triggers a redraw, which lets WaveHelper animate it one frame at a time.
 */
package com.tw.alterel.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * 圆形水球：带边框的圆，按 waterLevelRatio (0..1) 装水，水面是两道错开的正弦波；
 * waveShiftRatio (0..1) 让波浪横向移动一个波长。
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var waterLevelRatio = 0f
        set(value) {
            field = value
            invalidate()
        }

    var waveShiftRatio = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var mFrontWaveColor = Color.parseColor("#98FB98")
    private var mBehindWaveColor = Color.parseColor("#3c98FB98")
    private var mDeepColor = Color.parseColor("#32CD32")
    private var mBorderWidth = 0
    private val mWavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val mClipPath = Path()
    private val mWavePath = Path()

    fun setBorder(width: Int, color: Int) {
        mBorderWidth = width
        mBorderPaint.strokeWidth = width.toFloat()
        mBorderPaint.color = color
        invalidate()
    }

    /**
     * frontWaveColor: 前面的波浪（向下渐变到 deepColor）；behindWaveColor: 后面半透明的波浪
     */
    fun setWaveColor(frontWaveColor: Int, behindWaveColor: Int, deepColor: Int) {
        mFrontWaveColor = frontWaveColor
        mBehindWaveColor = behindWaveColor
        mDeepColor = deepColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The circle fits the shorter side: a 300 by 200 view gives a size of 200.
        val size = Math.min(width, height).toFloat()
        if (size <= 0) return
        val cx = width / 2f
        val cy = height / 2f
        // This is the y of the circle's lowest point, the level where empty water sits.
        val bottom = cy + size / 2
        // With size 200 and a ratio of 0.4, the surface sits 80 px above the bottom.
        val surface = bottom - size * waterLevelRatio
        // The wave height is 5% of the diameter, which is 10 px for a size of 200.
        val amplitude = size * 0.05f

        // save and restore confine the circular clip to the water, so the border drawn afterward
        // is not cut off.
        canvas.save()
        mClipPath.reset()
        // The radius shrinks by the border width, so the water stays inside the ring.
        mClipPath.addCircle(cx, cy, size / 2 - mBorderWidth, Path.Direction.CW)
        canvas.clipPath(mClipPath)
        // 后面的波浪错开半个波长，稍高一点
        mWavePaint.shader = null
        mWavePaint.color = mBehindWaveColor
        drawWave(canvas, cx - size / 2, size, surface - amplitude / 2, amplitude, waveShiftRatio + 0.5f)
        mWavePaint.shader =
            LinearGradient(0f, surface, 0f, bottom, mFrontWaveColor, mDeepColor, Shader.TileMode.CLAMP)
        drawWave(canvas, cx - size / 2, size, surface, amplitude, waveShiftRatio)
        canvas.restore()

        if (mBorderWidth > 0) {
            // A stroke straddles its path, so taking off half the width puts the ring's outer edge
            // on the circle's edge.
            canvas.drawCircle(cx, cy, size / 2 - mBorderWidth / 2f, mBorderPaint)
        }
    }

    /**
     * Builds a closed shape from the bottom-left corner, up along a sine curve spanning one
     * wavelength across the width, then down to the bottom-right, so the fill covers everything
     * below the wave.
     */
    private fun drawWave(canvas: Canvas, left: Float, size: Float, surface: Float, amplitude: Float, shift: Float) {
        val bottom = height / 2f + size / 2
        mWavePath.reset()
        mWavePath.moveTo(left, bottom)
        var x = 0f
        while (x <= size) {
            // The shift is measured in wavelengths: 0.5 moves the wave half a wave, and 1 lands
            // back on 0, so the looping animation has no visible jump.
            val y = surface + amplitude * Math.sin(2 * Math.PI * (x / size + shift)).toFloat()
            mWavePath.lineTo(left + x, y)
            // The curve is sampled every 2 px, and straight segments join the samples.
            x += 2f
        }
        mWavePath.lineTo(left + size, bottom)
        mWavePath.close()
        canvas.drawPath(mWavePath, mWavePaint)
    }
}
