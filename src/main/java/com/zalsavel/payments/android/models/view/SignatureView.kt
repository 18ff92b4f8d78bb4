/*
 * Captures a handwritten signature. Each touch stroke is recorded as thinned integer (x, y, event
 * time) points. At the same time, BezierCurveRenderer draws it into DrawingCanvas's offscreen
 * bitmap as smoothed cubic segments whose width shrinks as speed rises, and onDraw copies that
 * bitmap to the screen. Completed strokes live in an ObservableMutableList that tells the listener
 * whether the drawn length is still under 5 dp. On detach the bitmap is released, and on the next
 * attach the recorded strokes are replayed through the renderer to redraw it. The public color,
 * signature, clear and listener members throw unless called on the main thread.
 */
package com.zalsavel.payments.android.models.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.AttrRes
import androidx.core.graphics.ColorUtils
import com.zalsavel.payments.android.payment.Signature
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
private const val DEFAULT_COLOR = -0xdd9a57

private const val BACKGROUND_COLOR = -0x1

private const val STROKE_CONTRAST_TRESHOLD = 1.5f

private const val STEPS_PER_DRAW = 20

private const val MIN_AMOUNT_POINTS_DP = 5f

private const val NEW_VELOCITY_WEIGHT = 0.5

private const val DEFAULT_STROKE_WIDTH = 3f

private const val DEFAULT_VELOCITY = 3f

private const val PREDICTED_MAX_VELOCITY = 5f

class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var listener: OnContentChangedListener? = null
    /**
     * Completed strokes, one list of (x, y, event time) per gesture; every size change notifies
     * the listener with the current emptiness.
     */
    private val strokes: ObservableMutableList<List<Triple<Int, Int, Long>>> =
        ObservableMutableList {
            listener?.onChanged(isSignatureEmpty)
        }
    /**
     * Points of the gesture in progress; moved into strokes on ACTION_UP and dropped on
     * ACTION_CANCEL.
     */
    private val currentStroke = mutableListOf<Triple<Int, Int, Long>>()
    private val drawingCanvas: DrawingCanvas = DrawingCanvas()
    private val renderer = BezierCurveRenderer()
    /**
     * Uses the theme's colorPrimary if its contrast against white exceeds 1.5, else colorAccent by
     * the same test, else the fixed fallback; evaluated during construction because paint reads
     * it.
     */
    private val defaultColor: Int by lazy {
        val primaryColor = context.obtainColor(attrRes = android.R.attr.colorPrimary, defValue = 0xFF2265A9.toInt())
        val accentColor = context.obtainColor(attrRes = android.R.attr.colorAccent, defValue = 0xFF2265A9.toInt())
        if (primaryColor.strokeColorHasContrast()) {
            primaryColor
        } else if (accentColor.strokeColorHasContrast()) {
            accentColor
        } else {
            0xFF2265A9.toInt()
        }
    }

    /**
     * Shared by the renderer and onDraw; drawPoints overwrites strokeWidth for every point, so the
     * width set here holds only until the first drawn point.
     */
    private val paint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
        color = defaultColor
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 3f
    }
    /**
     * scaledTouchSlop divided by density, e.g. 24 at density 3 gives 8; recorded points closer
     * than this to the previous one are skipped.
     */
    private val touchSlop: Float = ViewConfiguration.get(context)
        .scaledTouchSlop
        .div(context.resources.displayMetrics.density)
    /**
     * Judged by pixel length actually drawn, not point count. Example: at density 2 the limit is
     * 10, so 9 drawn pixels still count as empty.
     */
    private val isSignatureEmpty: Boolean
        get() = drawingCanvas.length < TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            resources.displayMetrics
        )

    /**
     * Changing it affects only points drawn afterwards; pixels already in the bitmap keep their
     * color.
     */
    var color: Int
        get() {
            assertMainThread()
            return paint.color
        }
        set(value) {
            assertMainThread()
            paint.color = value
        }

    /**
     * A copy of completed strokes; the stroke being drawn is not included.
     */
    val signature: Signature
        get() {
            assertMainThread()
            return Signature(points = strokes.toList())
        }

    /**
     * The first point of a stroke is always kept, later ones only when farther than touchSlop from
     * the last kept, truncated point. Example: slop 8, last (100, 100), new (105.5, 106.2):
     * distance about 8.29, stored as (105, 106). The renderer still receives every point.
     */
    private fun addPointToCurrentStroke(x: Float, y: Float, timestamp: Long) {
        val previousPoint = currentStroke.lastOrNull()
        val distance: Double? = previousPoint?.let { (prevX, prevY) ->
            val dX = x - prevX
            val dY = y - prevY
            Math.sqrt((dX * dX + dY * dY).toDouble())
        }
        if (distance == null || distance > touchSlop) {
            currentStroke.add(Triple(x.toInt(), y.toInt(), timestamp))
        }
    }

    private fun assertMainThread() {
        // check throws IllegalStateException with this message off the main thread.
        check(Looper.getMainLooper().thread == Thread.currentThread()) { "Must be called from main thread" }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recreates the bitmap after a detach released it and replays recorded strokes, each
        // closed by onTouchUp so renderer state doesn't carry over; replay uses the thinned
        // integer points, so it can differ slightly from the live drawing.
        if (!drawingCanvas.isValid && width > 0 && height > 0) {
            drawingCanvas.configure(width = width, height = height)
            drawingCanvas.clear()
            strokes.toList().forEach { stroke ->
                stroke.firstOrNull()?.let { (x, y, t) ->
                    renderer.onTouchDown(x = x.toFloat(), y = y.toFloat(), timestamp = t)
                }
                stroke.drop(1).forEach { (x, y, t) ->
                    renderer.onTouchMove(
                        x = x.toFloat(),
                        y = y.toFloat(),
                        timestamp = t,
                        canvas = drawingCanvas,
                        paint = paint
                    )
                }
                renderer.onTouchUp()
            }
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawingCanvas.release()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Skipped in the layout editor; without a bitmap nothing is drawn.
        if (canvas != null && !isInEditMode) {
            if (drawingCanvas.isValid) {
                drawingCanvas.drawOn(canvas = canvas, left = 0f, top = 0f, paint = paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are ignored since a bitmap needs positive dimensions.
        if (w > 0 && h > 0) {
            drawingCanvas.configure(width = w, height = h)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When disabled, events get default View handling, so nothing is drawn or recorded.
        if (!isEnabled || event == null) {
            return super.onTouchEvent(event)
        }

        // event.action is not masked, so multi-touch pointer actions reach the else branch.
        val needsRedraw: Boolean = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                renderer.onTouchDown(x = event.x, y = event.y, timestamp = event.eventTime)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // Batched samples are processed oldest first before the current position, so fast
                // strokes keep intermediate points.
                for (index in 0 until event.historySize) {
                    val x = event.getHistoricalX(index)
                    val y = event.getHistoricalY(index)
                    val timestamp = event.getHistoricalEventTime(index)
                    addPointToCurrentStroke(x = x, y = y, timestamp = timestamp)
                    renderer.onTouchMove(
                        x = x,
                        y = y,
                        timestamp = timestamp,
                        canvas = drawingCanvas,
                        paint = paint
                    )
                }
                addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                renderer.onTouchMove(
                    x = event.x,
                    y = event.y,
                    timestamp = event.eventTime,
                    canvas = drawingCanvas,
                    paint = paint
                )
                true
            }

            MotionEvent.ACTION_UP -> {
                addPointToCurrentStroke(x = event.x, y = event.y, timestamp = event.eventTime)
                // Adding the stroke notifies the listener.
                strokes.add(currentStroke.toList())
                currentStroke.clear()
                renderer.onTouchUp()
                true
            }

            // The gesture's recorded points are dropped and no stroke is added.
            MotionEvent.ACTION_CANCEL -> {
                currentStroke.clear()
                renderer.onTouchUp()
                false
            }

            else -> false
        }

        if (needsRedraw) {
            invalidate()
        }

        // True even for ignored actions, so the view keeps receiving the gesture.
        return true
    }

    /**
     * strokes.clear notifies the listener only if strokes existed.
     */
    fun clear() {
        assertMainThread()
        drawingCanvas.clear()
        strokes.clear()
        currentStroke.clear()
        invalidate()
    }

    fun setOnContentChangedListener(listener: OnContentChangedListener?) {
        assertMainThread()
        // Only a different listener is stored and told the current state at once; passing the same
        // one again does nothing.
        if (this.listener != listener) {
            this.listener = listener
            listener?.onChanged(isEmpty = isSignatureEmpty)
        }
    }

    /**
     * Wraps the lambda in a new object each time, so it always replaces the listener and is called
     * at once.
     */
    fun setOnContentChangedListener(listener: (isEmpty: Boolean) -> Unit) {
        assertMainThread()
        this.listener = object : OnContentChangedListener {
            override fun onChanged(isEmpty: Boolean) {
                listener(isEmpty)
            }
        }.also { it.onChanged(isEmpty = isSignatureEmpty) }
    }

    interface OnContentChangedListener {
        fun onChanged(isEmpty: Boolean)
    }

    /**
     * Runs onChange after a mutation that changes size: every add, and clear only when the list
     * was not empty.
     */
    internal class ObservableMutableList<T>(private val onChange: () -> Unit) {
        private val list = mutableListOf<T>()

        fun add(element: T) {
            val size = list.size
            list.add(element)
            if (size != list.size) onChange()
        }

        fun clear() {
            val size = list.size
            list.clear()
            if (size != list.size) onChange()
        }

        /**
         * Returns a copy, so callers cannot mutate the backing list.
         */
        fun toList(): List<T> = list.toList()
    }

    /**
     * Holds the offscreen bitmap strokes are drawn into and the pixel length drawn since the last
     * clear.
     */
    internal class DrawingCanvas {

        private var bitmap: Bitmap? = null
        private var canvas: Canvas? = null
        private var drawnLength: Int = 0

        class DrawPoint(val x: Float, val y: Float, val stroke: Float)

        val height: Int
            get() = bitmap?.height ?: 0

        val length: Int
            get() = drawnLength

        val width: Int
            get() = bitmap?.width ?: 0

        /**
         * False before configure and after release or recycling.
         */
        val isValid: Boolean
            get() = canvas != null && bitmap != null && bitmap?.isRecycled == false

        /**
         * Keeps the bitmap and erases it to transparent.
         */
        fun clear() {
            drawnLength = 0
            bitmap?.let { clear(it) }
        }

        private fun clear(bitmap: Bitmap) = bitmap.eraseColor(Color.TRANSPARENT)

        /**
         * Same size: the bitmap is erased and kept. Different size: it is recycled and replaced
         * with a new ARGB_8888 bitmap and canvas. No bitmap: one is created.
         */
        fun configure(width: Int, height: Int) {
            bitmap?.also {
                // The bitmap is recreated when either width or height differs.
                if (it.width != width || it.height != height) {
                    bitmap?.recycle()
                    bitmap = null
                    canvas = null
                } else {
                    if (it.width == width && it.height == height) {
                        clear(it)
                    }
                    return
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = bitmap?.let {
                Canvas(it)
            } ?: throw IllegalStateException()
        }

        fun drawOn(canvas: Canvas, left: Float, top: Float, paint: Paint?) {
            bitmap?.run {
                canvas.drawBitmap(this, left, top, paint)
            }
        }

        /**
         * The sequence is lazy: sum pulls each point through map, which sets the width and draws
         * it, then adds distances between consecutive points of this batch. Example: (0, 0), (3.7,
         * 4.2), (6, 8) floor to (0, 0), (3, 4), (6, 8), adding 5 + 5 = 10. Without a canvas
         * nothing is drawn or counted.
         */
        fun drawPoints(points: List<DrawPoint>, paint: Paint) {
            canvas?.run {
                drawnLength += points.asSequence().map { item ->
                    paint.strokeWidth = item.stroke
                    drawPoint(item.x, item.y, paint)
                    item
                }.zipWithNext { points0, points1 ->
                    points0.distance(points1)
                }.sum()
            }
        }

        fun release() {
            bitmap?.recycle()
            bitmap = null
            canvas = null
        }

        /**
         * Floors both points, then truncates the Euclidean distance to Int.
         */
        private fun DrawPoint.distance(
            point: DrawPoint
        ): Int {
            val startX = x.toDouble().floor()
            val startY = y.toDouble().floor()
            val pointX = point.x.toDouble().floor()
            val pointY = point.y.toDouble().floor()

            return hypot(abs(startX - pointX), abs(startY - pointY)).toInt()
        }

    }

    /**
     * After a down following onTouchUp, the first move only stores points; each later move draws
     * one cubic segment.
     */
    internal class BezierCurveRenderer {

        /**
         * Most recent input point, the one before it, and the end of the previously drawn segment,
         * where the next one starts.
         */
        private var lastBnMinus1: Point? = null
        private var lastBnMinus2: Point? = null
        private var lastS: Point? = null
        /**
         * Smoothed speed in pixels per millisecond and width at the end of the last segment; both
         * restart at 3 for each stroke.
         */
        private var lastVelocity = 3f
        private var lastStrokeWidth = 3f

        fun onTouchDown(x: Float, y: Float, timestamp: Long) {
            Point(x, y, timestamp).let {
                lastBnMinus1 = it
                lastS = it
            }
        }

        fun onTouchMove(
            x: Float,
            y: Float,
            timestamp: Long,
            canvas: DrawingCanvas,
            paint: Paint
        ) {
            val bn = Point(x, y, timestamp)
            val lastSBnMinus2 = lastBnMinus2
            val lastSBnMinus1 = lastBnMinus1
            val lastSLastS = lastS

            // Generate a curve using the 3 last touch points, one of which was the previous pass.
            if (lastSBnMinus2 != null && lastSBnMinus1 != null && lastSLastS != null) {
                val curve = BezierCurve(
                    bn = bn,
                    bnMinus1 = lastSBnMinus1,
                    bnMinus2 = lastSBnMinus2,
                    timestamp = System.currentTimeMillis()
                )

                // Speed spans the last three points; with equal timestamps velocity returns -1 and
                // the previous speed is used. The result is averaged half and half with the
                // previous speed, e.g. 2 and 1 give 1.5.
                val velocity = bn.velocity(from = lastSBnMinus2)
                val velocityBy = velocity.takeIf { it >= 0 } ?: lastVelocity
                val newVelocity = 0.5 * velocityBy + 0.5 * lastVelocity
                // Width limits depend on canvas area, see CanvasSize.
                val newWidth = CanvasSize.from(
                    width = canvas.width,
                    height = canvas.height
                ).strokeWidth(newVelocity.toFloat())

                val widthDelta = newWidth - lastStrokeWidth
                val drawSteps = 20
                // Faster segments get more samples: at a curve velocity of 1.5 px/ms, 20 * 3 = 60
                // steps, so 61 points; below 0.5 it stays 20.
                val steps = drawSteps * max(1f, abs(2 * curve.velocity))
                val lastCurveP0 = lastSLastS
                val start = lastCurveP0.x

                // Samples the cubic Bézier from lastS through p1 and p2 to s; width moves from the
                // old to the new value along t cubed, so most of the change comes near the end.
                canvas.drawPoints((0..steps.toInt())
                    .asSequence()
                    .map { step ->
                        val t: Float = (step.toFloat() / steps)
                        val tt = t * t
                        val ttt = t * t * t
                        val u = 1 - t
                        val uu = u * u
                        val uuu = u * u * u
                        val p0x = start * uuu
                        val p1x = uu * 3 * t * curve.p1.x
                        val p2x = u * 3 * tt * curve.p2.x
                        val p3x = ttt * curve.s.x
                        val p0y = lastCurveP0.y * uuu
                        val p1y = uu * 3 * t * curve.p1.y
                        val p2y = u * 3 * tt * curve.p2.y
                        val p3y = ttt * curve.s.y

                        DrawingCanvas.DrawPoint(
                            x = p0x + p1x + p2x + p3x,
                            y = p0y + p1y + p2y + p3y,
                            stroke = lastStrokeWidth + ttt * widthDelta
                        )
                    }
                    .toList(), paint = paint)

                // The next segment starts where this one ended.
                lastStrokeWidth = newWidth
                lastVelocity = newVelocity.toFloat()
                lastS = curve.s
            }

            // Shifts the history even when nothing was drawn.
            lastBnMinus2 = lastBnMinus1
            lastBnMinus1 = bn
        }

        /**
         * Forgets all points so the next stroke starts fresh, and restores the initial speed and
         * width.
         */
        fun onTouchUp() {
            lastBnMinus1 = null
            lastBnMinus2 = null
            lastS = null
            lastVelocity = 3f
            lastStrokeWidth = 3f
        }
    }

    /**
     * Derived points for one segment from three consecutive input points; each derived point
     * carries the given timestamp.
     */
    internal data class BezierCurve(
        val bn: Point,
        val bnMinus1: Point,
        val bnMinus2: Point,
        val timestamp: Long
    ) {
        val p0: Point = bnMinus1
        val p3: Point = bnMinus2
        /**
         * p1 and p2 lie one and two thirds of the way from bnMinus1 toward bnMinus2; q1 lies one
         * third from bnMinus1 toward bn; s, the segment end, is the midpoint of p2 and q1.
         */
        val p1: Point = bnMinus1.firstThirdPointTo(otherPoint = bnMinus2, timestamp = timestamp)
        val p2: Point =
            bnMinus1.secondThirdPointTo(otherPoint = bnMinus2, timestamp = timestamp)
        val q0: Point = bnMinus1
        val q3: Point = bn
        val q1: Point = bnMinus1.firstThirdPointTo(otherPoint = bn, timestamp = timestamp)
        val s: Point = p2.midPointTo(otherPoint = q1, timestamp = timestamp)
        /**
         * Speed of the latest step; the renderer uses it to choose the sample count.
         */
        val velocity: Float = bn.velocity(from = bnMinus1)
    }

    internal data class Point(val x: Float, val y: Float, val timestamp: Long) {

        fun firstThirdPointTo(otherPoint: Point, timestamp: Long): Point {
            return Point(
                x = x * (2f / 3f) + otherPoint.x * (1f / 3f),
                y = y * (2f / 3f) + otherPoint.y * (1f / 3f),
                timestamp = timestamp
            )
        }

        fun secondThirdPointTo(otherPoint: Point, timestamp: Long): Point {
            return Point(
                x = x * (1f / 3f) + otherPoint.x * (2f / 3f),
                y = y * (1f / 3f) + otherPoint.y * (2f / 3f),
                timestamp = timestamp
            )
        }

        fun midPointTo(otherPoint: Point, timestamp: Long): Point {
            return Point(
                x = x * (1f / 2f) + otherPoint.x * (1f / 2f),
                y = y * (1f / 2f) + otherPoint.y * (1f / 2f),
                timestamp = timestamp
            )
        }

        private fun distance(from: Point): Float {
            val dx = x - from.x
            val dy = y - from.y
            return sqrt(dx * dx + dy * dy)
        }

        /**
         * Distance per millisecond, e.g. 30 px over 20 ms gives 1.5; equal timestamps return -1
         * instead of dividing by zero.
         */
        fun velocity(from: Point): Float {
            return if (timestamp - from.timestamp != 0L) {
                distance(from = from) / (timestamp - from.timestamp)
            } else {
                -1f
            }
        }
    }

    /**
     * Width settings chosen by canvas area in pixels; thresholds increase in declaration order,
     * which from relies on.
     */
    internal enum class CanvasSize(
        private val velocityCompensation: Float,
        private val maxStrokeWidth: Float,
        private val minStrokeWidth: Float,
        private val threshold: Float
    ) {
        Small(
            velocityCompensation = 0.1f,
            maxStrokeWidth = 4f,
            minStrokeWidth = 1f,
            threshold = 0f
        ),
        Medium(
            velocityCompensation = 0.2f,
            maxStrokeWidth = 5f,
            minStrokeWidth = 2f,
            threshold = 95000f
        ),
        Large(
            velocityCompensation = 1.3f,
            maxStrokeWidth = 8f,
            minStrokeWidth = 2f,
            threshold = 250000f
        ),
        Xlarge(
            velocityCompensation = 2.8f,
            maxStrokeWidth = 11f,
            minStrokeWidth = 3f,
            threshold = 600000f
        );

        /**
         * With v = velocity / velocityCompensation, width = 2 * sqrt(8 / v) - (v / 5)^9, clamped
         * to [minStrokeWidth, maxStrokeWidth]; zero speed gives the maximum. Example, Medium at
         * 0.4: v = 2, 2 * sqrt(4) = 4, minus about 0.0003, so about 4. Faster strokes get thinner.
         */
        fun strokeWidth(velocity: Float): Float {
            val width = when (velocity) {
                0f -> maxStrokeWidth
                else -> {
                    val a = (8 * (velocity / velocityCompensation))
                        .toDouble()
                        .div(((velocity / velocityCompensation).toDouble()).pow(2.0))

                    val b = (velocity / velocityCompensation)
                        .toDouble()
                        .div(5f)
                        .pow(9.0)

                    (2 * sqrt(a) - b)
                        .toFloat()
                }
            }
            return min(width, maxStrokeWidth).let { max(it, minStrokeWidth) }
        }

        companion object {
            /**
             * Starts at Small and moves to each later entry whose threshold the area exceeds.
             * Example: 600 x 400 = 240000 exceeds 95000 but not 250000, giving Medium.
             */
            fun from(width: Int, height: Int): CanvasSize {
                val canvasSize: Float = (height * width).toFloat()
                return values().fold(values().first()) { a, b ->
                    if (canvasSize > b.threshold) {
                        b
                    } else {
                        a
                    }
                }
            }
        }
    }
}

/**
 * Contrast ratio of the color against white, compared with 1.5.
 */
private fun Int.strokeColorHasContrast(): Boolean {
    return ColorUtils.calculateContrast(this, Color.WHITE) > 1.5f
}

/**
 * Reads one theme attribute, hence index 0, falling back to defValue; finally recycles the
 * TypedArray even when getColor throws.
 */
private fun Context.obtainColor(@AttrRes attrRes: Int, defValue: Int): Int {
    val attrs = intArrayOf(attrRes)
    val typedArray = obtainStyledAttributes(attrs)
    typedArray.apply {
        try {
            return getColor(0, defValue)
        } finally {
            recycle()
        }
    }
}

/**
 * Lets DrawingCanvas call floor in receiver form.
 */
private fun Double.floor(): Double = floor(this)
