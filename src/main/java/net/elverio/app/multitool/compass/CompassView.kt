/*
 * Draws a round dial with four direction labels at fixed 0, 90, 180 and 270 degree positions, plus
 * a two-colored needle that turns to the current angle by the shorter way round. animateTo picks
 * the arc and runs the animator, and each animated value is written to angle, whose setter
 * redraws. Label and needle sizes are computed from the width in onSizeChanged and used by draw.
 */
package net.elverio.app.multitool.compass

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import net.elverio.app.multitool.R
import kotlin.math.abs

class CompassView : View {

    /**
     * Kept modulo 360 with Kotlin's sign-keeping %, so -10 stays -10 and 370 becomes 10. Every
     * write triggers a redraw.
     */
    var angle: Float = 0f
        set(value) {
            field = value % 360f
            invalidate()
        }

    private val animator = ValueAnimator()
    private val ringPaint = Paint()
    private val textPaint = Paint()
    private val accentPaint = Paint()
    private val primaryPaint = Paint()

    /**
     * Lazy because the labels need the view's context. They are first built in onSizeChanged.
     */
    private val north by lazy {
        Direction(context.getString(R.string.direction_north), 0f)
    }
    private val east by lazy {
        Direction(context.getString(R.string.direction_east), 90f)
    }
    private val south by lazy {
        Direction(context.getString(R.string.direction_south), 180f)
    }
    private val west by lazy {
        Direction(context.getString(R.string.direction_west), 270f)
    }

    private val needle = NeedleDrawer()

    constructor(context: Context) : super(context) {
        applyStyle(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyStyle(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        applyStyle(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        applyStyle(attrs)
    }

    private fun applyStyle(attrs: AttributeSet?) {
        // Index 0 of the result is colorPrimary and index 1 is colorPrimaryLight, following the
        // order of this array.
        val styledAttributes = context.obtainStyledAttributes(attrs,
                intArrayOf(R.attr.colorPrimary, R.attr.colorPrimaryLight))
        ringPaint.color = styledAttributes.getColor(1, Color.WHITE)
        ringPaint.isAntiAlias = true
        textPaint.color = styledAttributes.getColor(0, Color.BLACK)
        textPaint.isAntiAlias = true
        accentPaint.color = Color.RED
        accentPaint.isAntiAlias = true
        primaryPaint.color = styledAttributes.getColor(0, Color.BLACK)
        primaryPaint.isAntiAlias = true
        styledAttributes.recycle()

        animator.addUpdateListener { valueAnimator -> angle = valueAnimator.animatedValue as Float }
        animator.interpolator = LinearInterpolator()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the width spec as the height spec as well, so the height is resolved from the
        // same constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Text size, label placement and needle geometry all scale with the width. A 600 px view
        // gets 100 px text, with the labels 180 px from the center.
        textPaint.textSize = w.toFloat() / 6
        north.layout(textPaint, w.toFloat())
        east.layout(textPaint, w.toFloat())
        south.layout(textPaint, w.toFloat())
        west.layout(textPaint, w.toFloat())

        needle.updateSize(w.toFloat())
    }

    override fun draw(canvas: Canvas?) {
        canvas?.let {
            canvas.save()
            // All drawing uses the view's center as the origin. The labels stay fixed and only the
            // needle turns with angle.
            canvas.translate(width.toFloat() / 2, height.toFloat()/ 2)
            canvas.drawCircle(0f, 0f, width.toFloat() / 2, ringPaint)
            north.draw(canvas, textPaint)
            east.draw(canvas, textPaint)
            south.draw(canvas, textPaint)
            west.draw(canvas, textPaint)

            needle.draw(canvas)

            canvas.restore()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator.isRunning) {
            animator.end()
        }
    }

    fun animateTo(targetAngle: Float, animated: Boolean) {
        if (animated) {
            // A new animation always restarts from the current angle, even mid-animation. The
            // duration is 4 ms per degree, so 90 degrees takes 360 ms.
            animator.cancel()

            val (start, end) = computeShortestArc(angle, targetAngle)
            animator.setFloatValues(start, end)
            animator.duration = (abs(end - start) * 4).toLong()
            animator.start()
        } else {
            angle = targetAngle
        }
    }

    /**
     * Returns an end that may lie outside 0..360 so the animator takes the shorter way, and the
     * angle setter wraps it back. Going from 350 to 10 gives an end of 370, a 20-degree turn
     * rather than 340. Going from 10 to 350 gives -10.
     */
    private fun computeShortestArc(startAngle: Float, targetAngle: Float): Pair<Float, Float> {
        val end: Float
        if (startAngle > targetAngle) {
            // We need to choose to go to up or down
            if (abs(targetAngle - startAngle) < abs(targetAngle + 360 - startAngle)) {
                end = targetAngle
            } else {
                end = targetAngle + 360
            }
        } else {
            // We need to go up or down
            if (abs(targetAngle - startAngle) < abs(targetAngle - 360 - startAngle)) {
                end = targetAngle
            } else {
                end = targetAngle - 360
            }
        }
        return Pair(startAngle, end)
    }

    private inner class NeedleDrawer {

        private val path = Path()
        private val bounds = RectF()

        fun updateSize(width: Float) {
            path.rewind()
            // Builds a thin triangle pointing up to 0.4 of the width, plus a separate half-circle
            // contour of radius width/20 below its base.
            path.moveTo(-width / 20f, 0f)
            path.lineTo(0f,-width * .4f)
            path.lineTo(width / 20f, 0f)
            bounds.set(-width / 20f, -width / 20f, width / 20f, width / 20f)
            path.arcTo(bounds, 0f, 180f, true)
            path.close()
            path.fillType = Path.FillType.EVEN_ODD
        }

        fun draw(canvas: Canvas) {
            canvas.save()
            // The path is drawn twice. It is first turned an extra half turn in the primary color,
            // then back to the angle itself in the accent color, so the accent tip points along
            // the angle and points up at 0.
            canvas.rotate(angle + 180f)
            canvas.drawPath(path, primaryPaint)
            canvas.rotate(180f)
            canvas.drawPath(path, accentPaint)
            canvas.restore()
            canvas.drawCircle(0f, 0f, width / 32f, primaryPaint)
        }
    }

    private class Direction(private val text: String, private val rotation: Float) {
        private var textX: Float = 0f
        private var textY: Float = 0f

        fun layout(paint: Paint, width: Float) {
            // Centers the text horizontally and puts its baseline 0.3 of the width above the
            // center, before rotation.
            textX = -paint.measureText(text) / 2f
            textY = -width * .3f
        }

        fun draw(canvas: Canvas, paint: Paint) {
            canvas.save()
            canvas.rotate(rotation, 0f, 0f)
            canvas.drawText(text, textX, textY, paint)
            canvas.restore()
        }
    }
}
