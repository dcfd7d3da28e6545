/*
 * Grid dividers come from two steps that use the same position tests. getItemOffsets reserves
 * mDividerWidth pixels to the right of and below each cell, and onDraw fills exactly that space
 * with rectangles. The span count comes from a GridLayoutManager, and any other layout manager is
 * treated as one column. Cell geometry is worked out from the adapter position alone, so it
 * assumes every item takes exactly one span.
 */
package com.tw.alterel.common.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格分割线：只画在格子之间（不画最右列的右边和最后一行的下边）。
 * padding 与 dividerWidth 以 dp 计，padding 是每条线两端留出的空白。
 */
class GridViewDividerDecoration(
    context: Context?,
    padding: Int,
    dividerWidth: Int,
    color: Int
) : RecyclerView.ItemDecoration() {

    /**
     * With no context the density is 1, so the dp values are used as raw pixels.
     */
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val mPadding = (padding * density).toInt()
    /**
     * The width is at least 1 px so a thin divider never rounds away: 0.5 dp at density 1 gives 0,
     * which is raised to 1.
     */
    private val mDividerWidth = Math.max(1, (dividerWidth * density).toInt())
    private val mPaint = Paint().apply { this.color = color }

    private fun spanCount(parent: RecyclerView): Int =
        (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    /**
     * With 3 spans, positions 2, 5 and 8 are in the last column.
     */
    private fun isLastColumn(position: Int, spanCount: Int) = position % spanCount == spanCount - 1

    /**
     * With 7 items and 3 spans the last row index is 6 / 3 = 2, so only position 6 counts as
     * last-row.
     */
    private fun isLastRow(position: Int, spanCount: Int, itemCount: Int) =
        position / spanCount == (itemCount - 1) / spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views that are being removed have no adapter position and get no offset.
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = spanCount(parent)
        // Only the right and bottom sides get space, so each gap sits after a cell and nothing is
        // added before the first row or column.
        outRect.set(
            0, 0,
            if (isLastColumn(position, spanCount)) 0 else mDividerWidth,
            if (isLastRow(position, spanCount, state.itemCount)) 0 else mDividerWidth
        )
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = spanCount(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            // The vertical line fills the right offset and is inset by mPadding at the top and
            // bottom.
            if (!isLastColumn(position, spanCount)) {
                c.drawRect(
                    child.right.toFloat(), (child.top + mPadding).toFloat(),
                    (child.right + mDividerWidth).toFloat(), (child.bottom - mPadding).toFloat(), mPaint
                )
            }
            // The horizontal line fills the bottom offset and is inset by mPadding on both ends.
            if (!isLastRow(position, spanCount, state.itemCount)) {
                c.drawRect(
                    (child.left + mPadding).toFloat(), child.bottom.toFloat(),
                    (child.right - mPadding).toFloat(), (child.bottom + mDividerWidth).toFloat(), mPaint
                )
            }
        }
    }
}
