/*
 * Draws a circular progress indicator: a filled background disc, a primary-colour arc that sweeps
 * clockwise from the top, and a percentage label in the middle. startAnimation animates angle and
 * percentStr and asks for a redraw on each frame. draw only reads those two fields and the size
 * saved by onMeasure. One Paint is shared by every step, so each shape sets its own style, colour
 * and stroke first, and draw resets the fill style at its start for the next pass.
 */
package com.tw.alterel.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.qingmang.alterel.R

class MyCircleView : View {

    private val TAG = "MyCircleView"

    private var paint: Paint? = null
    /**
     * Taken from the measure specs rather than the final layout size, and every coordinate in draw
     * is a fraction of these.
     */
    private var mWidth = 0
    private var mHeight: Int = 0
    var angle = 0F
    var percentStr: String = ""

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.color = ContextCompat.getColor(this.context, R.color.colorPrimary)
        paint?.strokeWidth = 5F

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        paint?.style = Paint.Style.FILL
        paint?.color = ContextCompat.getColor(this.context, R.color.colorCircleBackground)
        paint?.let {
            // For a 200x200 view the centre is (100,100) and the radius is 80, which matches the
            // arc's bounding rect of 20..180, so the ring lies on the disc's edge.
            canvas.drawCircle(
                (mWidth / 2).toFloat(),
                (mHeight / 2).toFloat(),
                (0.4 * mWidth).toFloat(),
                it
            )
        }

        //绘制圆环
        //set the stroke style first.
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 5F
        //create the rect, which the circle roundly inside,it make it easy for us to draw the arc
        val rectF = RectF(
            (0.1 * mWidth).toInt().toFloat(),
            (0.1 * mHeight).toInt().toFloat(),
            (0.9 * mWidth).toInt().toFloat(),
            (0.9 * mHeight).toInt().toFloat()
        )

        //draw the progress
        paint?.color = ContextCompat.getColor(this.context, R.color.colorPrimary)
        paint?.let {
            canvas.drawArc(
                rectF,
                -90F, //start at the top
                angle, //sweep progress
                false, //true for a solid wedge
                it
            )
        }

        val rect = Rect()
        // The text size is a quarter of the width, for example 50 on a 200-wide view. The measured
        // bounds then centre the label: x starts half its width left of the middle, and the
        // baseline sits half its height below it.
        paint?.textSize = (mWidth / 4).toFloat()
        paint?.strokeWidth = 2F
        paint?.isFakeBoldText = true
        paint?.getTextBounds(percentStr, 0, percentStr.length, rect)
        paint?.let {
            canvas.drawText(
                percentStr,
                (mWidth / 2 -
                        rect.width() / 2).toFloat(),
                (mHeight / 2 + rect.height() / 2).toFloat(), it)
        }

    }

    fun startAnimation(percent: Float){
        //参数为扫描到圆上的指针来实现
        val valueAnimator = ValueAnimator.ofFloat(0.0f, percent * 360)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                angle = animator.animatedValue as Float
                // toInt truncates, so 269.9 degrees gives 74.97 and shows 74% rather than 75%.
                percentStr = ((angle / 360.0F)*100).toInt().toString() + "%"
                postInvalidate()
            }
        })
        valueAnimator.duration = 1500
        valueAnimator.start()
    }
}
