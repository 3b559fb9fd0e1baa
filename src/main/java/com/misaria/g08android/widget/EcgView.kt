/*
 * Keeps a sliding list of at most maxRow samples and redraws them as one path on each invalidate.
 * setData replaces the list and showLine appends one sample. Both drop the oldest samples beyond
 * maxRow. onDraw right-aligns the trace and scales it between the smallest and largest sample
 * held.
 */
package com.misaria.g08android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Live trace of ECG / PPG samples: the last maxRow samples span the width, new ones enter at the right
 * and the height is scaled to the range of the samples on screen.
 */
class EcgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val SHOW_MODEL_DYNAMIC_SCROLL = 1
    private val samples = ArrayList<Int>()
    private var maxRow = 300
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.RED
    }

    fun setData(data: List<Int>, model: Int, maxRow: Int) {
        // At least 2, because onDraw divides the width by maxRow - 1.
        this.maxRow = if (maxRow > 1) maxRow else 2
        samples.clear()
        data.forEach { add(it) }
        invalidate()
    }

    fun setLinColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun showLine(value: Int) {
        add(value)
        invalidate()
    }

    fun reset() {
        samples.clear()
        invalidate()
    }

    private fun add(value: Int) {
        samples.add(value)
        while (samples.size > maxRow) samples.removeAt(0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (samples.size < 2) return
        val min = samples.minOrNull()!!
        // Kept at least 1, so a flat trace divides by 1 and lies along the bottom edge.
        val range = (samples.maxOrNull()!! - min).coerceAtLeast(1).toFloat()
        val h = height - paddingTop - paddingBottom
        val step = width.toFloat() / (maxRow - 1)
        path.reset()
        samples.forEachIndexed { i, v ->
            val x = (maxRow - samples.size + i) * step
            val y = paddingTop + h - (v - min) / range * h
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
