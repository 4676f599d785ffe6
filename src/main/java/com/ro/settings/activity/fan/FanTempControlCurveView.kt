/*
 * Draws an editable graph of fan speed against temperature and reports edits to a listener. Seven
 * points, one per entry of temperatureSteps, each hold a fan percentage. On each draw they are
 * mapped to pixels through margins, which onMeasure sets from the view height, and scales, which
 * onSizeChanged sets. The view then draws axes, a bezier or straight-line curve chosen by the
 * shared linearMode flag, dots and percentage tags. Dragging moves the nearest inner point and
 * lifting the finger hands the list to the listener, while setPoints animates to new values.
 * setCurrentPoint places a flashing dot on the curve, using the same interpolate function, and the
 * dot flashes faster at higher fan speeds.
 */
package com.ro.settings.activity.fan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import com.google.gson.Gson
import com.ro.settings.R
import com.google.gson.reflect.TypeToken
import app.tweaks.Prefs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class FanTempControlCurveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Every point starts at 20%, the same floor as minPercent. Index 0 and the last index are
     * anchors that are never drawn as dots or dragged.
     */
    private var points: MutableList<FanPoint> = temperatureSteps.map { temperature ->
        FanPoint(temperature, 20)
    }.toMutableList()
    /**
     * One paint is shared by the axes, curve, dots and current point. Each draw helper sets the
     * style, width and color it needs, so any setting a helper skips keeps the previous helper's
     * value.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var pointRadius = 24f
    private var textSize = 36f
    /**
     * Running setPoints animations, keyed by point index, so that a new setPoints call can cancel
     * all of them before they write stale values.
     */
    private val pointAnimators = mutableMapOf<Int, ValueAnimator>()

    // 图形尺寸相关常量
    private var leftMargin = 140f
    private var bottomMargin = 70f
    private var strokeWidth = 8f
    private var arrowSize = 15f
    private var rightPadding = 150f

    // 坐标缩放因子：根据视图尺寸计算
    private var xScale = 1f
    /**
     * A speed v sits at height - bottomMargin - v*yScale and a temperature t at leftMargin +
     * t*xScale. Every draw helper and the hit test repeat this mapping.
     */
    private var yScale = 1f
    private var maxSpeed = 100 // 风扇最大速度（%）
    /**
     * drawPointCircles paints the dot at this index in pressedColor.
     */
    private var selectedIndex = -1 // 初始值为-1表示无选中
    private val minPercent = 20 // 拖动时允许的最小风扇速度（%）
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }
    private val labelBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val labelRect = RectF() // 用于绘制标签背景
    private val leftAxisLabel: String
    private val rightAxisLabel: String
    /**
     * x is a temperature and y a fan percentage, not pixels. drawCurrentPoint converts x and
     * interpolates the height, while y only sets the flash speed.
     */
    private var currentPoint: Point? = null // 当前点
    /**
     * Target flash period in milliseconds. startFlashAnimation overwrites it, and the repeat
     * listener copies it into the animator.
     */
    private var flashDuration: Long = 0L // 动画持续时间

    // 当前点闪烁动画
    private var currentPointFlashAnimator: ValueAnimator? = null
    private var accentColor: Int = 0
    private var pressedColor: Int = 0
    private var lineColor: Int = 0
    private var textColor: Int = 0
    /**
     * This is initialized before the init block reads the theme, so it starts as 0 until the flash
     * animator's first update assigns a blended color.
     */
    private var currentColor: Int = accentColor

    var fanTempControlCurveViewListener: OnPointsChangedListener? = null

    init {
        leftAxisLabel = context.getString(R.string.left_axis_label)
        rightAxisLabel = context.getString(R.string.right_axis_label)

        // Indices into the returned array follow this attribute order: 0 accent, 1 primary text, 2
        // pressed highlight. Lines and text both take index 1.
        context.obtainStyledAttributes(
                intArrayOf(
                        android.R.attr.colorAccent,
                        android.R.attr.textColorPrimary,
                        android.R.attr.colorPressedHighlight
                )
        ).apply {
            accentColor = getColor(0, 0)
            pressedColor = getColor(2, 0)
            lineColor = getColor(1, 0)
            textColor = getColor(1, 0)
            recycle()
        }

        flashDuration = 1000L // 初始化动画时长
    }

    /**
     * x is a temperature step in the units of temperatureSteps. Instances are immutable, so
     * changes replace list entries through copy.
     */
    data class FanPoint(val x: Int, val y: Int) // y 存储风扇速度百分比

    /**
     * Called at the end of each drag gesture with the view's own points list, not a snapshot.
     */
    interface OnPointsChangedListener {
        fun onPointsChanged(points: List<FanPoint>)
    }

    // 绘制坐标轴
    private fun drawAxes(canvas: Canvas) {
        paint.color = textColor
        paint.strokeWidth = strokeWidth
        paint.textSize = textSize

        // 绘制Y轴：从底部抬高后的位置开始
        val yAxisBottom = height - bottomMargin
        // The 100% row lies exactly bottomMargin below the top, so stopping the axis at 0.6 of
        // that margin leaves room above the top row for the arrow and label.
        val yAxisTop = bottomMargin * 0.6f
        canvas.drawLine(leftMargin, yAxisBottom, leftMargin, yAxisTop, paint)

        // 确保Y轴标签垂直居中
        val labelWidth = paint.measureText(leftAxisLabel)
        canvas.drawText(
                leftAxisLabel,
                (leftMargin * 2 + labelWidth) / 2,
                yAxisTop - (paint.descent() - paint.ascent()) / 2 - (paint.ascent() + paint.descent()) / 2 - paint.textSize * 0.35f,
                paint
        )

        // 绘制Y轴箭头
        canvas.drawLine(leftMargin, yAxisTop, leftMargin - arrowSize, yAxisTop + arrowSize, paint)
        canvas.drawLine(leftMargin, yAxisTop, leftMargin + arrowSize, yAxisTop + arrowSize, paint)

        // 绘制X轴（从底部抬高后的位置）
        canvas.drawLine(leftMargin, height - bottomMargin, width - leftMargin, height - bottomMargin, paint)
        // 在X轴终点位置添加右侧轴标签
        val rightAxisLabelWidth = paint.measureText(rightAxisLabel)
        // The x axis ends at width - leftMargin, which is also where the curve's flat extension
        // ends. This label starts past that tip.
        canvas.drawText(
                rightAxisLabel,
                width - leftMargin + rightAxisLabelWidth / 2,
                height - bottomMargin / 2 + paint.textSize * 0.35f,
                paint
        )
        // 绘制X轴箭头
        canvas.drawLine(width - leftMargin, height - bottomMargin, width - leftMargin - arrowSize, height - bottomMargin - arrowSize, paint)
        canvas.drawLine(width - leftMargin, height - bottomMargin, width - leftMargin - arrowSize, height - bottomMargin + arrowSize, paint)

        // The first and last steps are skipped, because 0 sits on the y axis and Int.MAX_VALUE
        // times xScale lies far off screen.
        paint.textAlign = Paint.Align.CENTER
        temperatureSteps.forEachIndexed { i, temp ->
            if (i != 0 && i != temperatureSteps.lastIndex) { // 跳过首尾温度
                // X轴标签（温度值）
                val xPos = leftMargin + temp * xScale

                // Integer arithmetic; with celsius false, the default, 65 prints as 585 / 5 + 32 =
                // 149°F.
                val text = if (celsius) "${temp}°C"
                else "${toFahrenheit(temp)}°F"
                canvas.drawText(text, xPos, height - bottomMargin / 2, paint)
            }
        }

        // Y轴标签（风扇速度）：保持垂直位置计算
        paint.textAlign = Paint.Align.RIGHT
        (0..5).forEach { i ->
            val speed = i * 20
            // Rows run from 0 to 100 in steps of 20. textSize / 3 lowers each label's baseline so
            // the text sits roughly level with its row.
            val yPos = height - bottomMargin - speed * yScale // 确保标签在Y轴线上
            canvas.drawText("$speed%", leftMargin - 10, yPos + textSize / 3, paint)
        }
    }

    // 以三次贝塞尔曲线连接各点
    private fun drawCurve(canvas: Canvas) {
        path.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = 5f
        paint.color = lineColor

        // For seven points i runs from 0 to 4. This builds the rise at 25 and four segments ending
        // at index 5, so index 6 appears only as the flat extension.
        for (i in 0 .. points.size - 3) {
            val x0 = leftMargin + temperatureSteps[i] * xScale
            val y0 = height - bottomMargin - points[i].y * yScale
            val x1 = leftMargin + temperatureSteps[i + 1] * xScale
            val y1 = height - bottomMargin - points[i + 1].y * yScale

            // The path starts on the x axis below the 25-degree point and rises straight to it, so
            // nothing is drawn left of the first draggable point.
            if (i == 0) {
                // 第一个段：添加初始Y轴到曲线起点的直线
                path.moveTo(leftMargin + temperatureSteps[1] * xScale, height - bottomMargin)
                path.lineTo(x1, y1)
            } else {
                // 其他段落使用三次贝塞尔曲线
                val controlX1 = (x0 + x1) / 2
                val controlX2 = (x0 + x1) / 2
                val controlY1 = y0
                val controlY2 = y1

                path.cubicTo(
                        controlX1, controlY1,
                        controlX2, controlY2,
                        x1, y1
                )
            }
        }
        // 最后一段延长至右侧
        val lastY = height - bottomMargin - points[points.size - 2].y * yScale
        val extendedX = leftMargin +  points[points.size - 2].x * xScale + rightPadding // 扩展线条长度(增加线段)
        path.lineTo(extendedX, lastY)

        canvas.drawPath(path, paint)
    }

    private fun drawPointCircles(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        // Only indices 1 to 5 get dots, the same range findNearestPoint can hit.
        points.forEachIndexed { index, point ->
            if (index != 0 && index != points.lastIndex) {
                val x = leftMargin + temperatureSteps[index] * xScale
                val y = height - bottomMargin - point.y * yScale
                if (index == selectedIndex) {
                    paint.color = pressedColor
                } else {
                    paint.color = accentColor
                }
                canvas.drawCircle(x, y, pointRadius, paint)
            }
        }
    }

    /**
     * Builds the same path as drawCurve but with straight segments; onDraw picks this whenever
     * linearMode is not 0.
     */
    private fun drawLinearCurve(canvas: Canvas) {
        path.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeWidth = 5f
        paint.color = lineColor

        for (i in 0 .. points.size - 3) {
            val x1 = leftMargin + temperatureSteps[i + 1] * xScale
            val y1 = height - bottomMargin - points[i + 1].y * yScale

            if (i == 0) {
                // 第一个段：添加初始Y轴到曲线起点的直线
                path.moveTo(leftMargin + temperatureSteps[1] * xScale, height - bottomMargin)
                path.lineTo(x1, y1)
            } else {
                // 其他段落使用直线
                path.lineTo(x1, y1)
            }
        }
        // 最后一段延长至右侧
        val lastY = height - bottomMargin - points[points.size - 2].y * yScale
        val extendedX = leftMargin +  points[points.size - 2].x * xScale + rightPadding // 扩展线条长度(增加线段)
        path.lineTo(extendedX, lastY)

        canvas.drawPath(path, paint)
    }

    private fun drawPercentLabels(canvas: Canvas) {
        for (i in 1..points.size - 2) { // 排除首尾点
            val point = points[i]
            val x = leftMargin + temperatureSteps[i] * xScale
            val y = height - bottomMargin - point.y * yScale
            val text = "${point.y}%"
            val textWidth = labelPaint.measureText(text)
            val textHeight = labelPaint.descent() - labelPaint.ascent()
            val padding = textHeight * 0.3f // 内边距
            // The tag sits above the dot, with its bottom one padding above the dot's top edge.
            // The padding is 30% of the text height.
            labelRect.set(
                    x - textWidth / 2 - padding,
                    y - pointRadius - textHeight - padding * 2, // 在圆点上方
                    x + textWidth / 2 + padding,
                    y - pointRadius - padding
            )
            // 绘制标签背景（圆角矩形）
            canvas.drawRoundRect(labelRect, 8f, 8f, labelBackgroundPaint)

            // 绘制标签文字
            val textY = labelRect.bottom - labelRect.height() / 2 - (labelPaint.ascent() + labelPaint.descent()) / 2
            // The baseline is the box's vertical center minus half of ascent plus descent, which
            // centers the glyphs in the box.
            canvas.drawText(text, x, textY, labelPaint)
        }
    }

    // 查找最近的可拖动点（排除首尾点）
    private fun findNearestPoint(x: Float, y: Float): Int {
        var nearestIndex = -1
        var minDistance = Float.MAX_VALUE
        for (i in 1 until points.size - 1) { // 排除首尾点
            val px = leftMargin + temperatureSteps[i] * xScale
            val py = height - bottomMargin - points[i].y * yScale
            val distance = sqrt((x - px).pow(2) + (y - py).pow(2))
            // A touch counts only within twice the dot radius: at height 400 the radius is 14, so
            // 28 pixels. Among the hits the closest wins, and -1 means no point was hit.
            if (distance < minDistance && distance < pointRadius * 2) { // 点击范围为半径的2倍
                minDistance = distance
                nearestIndex = i
            }
        }
        return nearestIndex
    }

    // 更新图形尺寸相关常量
    private fun updateDimensions(w: Int, h: Int) {
        // Sizes follow the height, so the layout keeps its proportions: at height 400 this gives
        // radius 14, text 21, left margin 80, bottom margin 60 and right padding 120.
        pointRadius = h * 0.035f
        textSize = h * 0.0525f
        leftMargin = h * 0.2f    // 平衡左右空间
        bottomMargin = h * 0.15f   // 平衡上下空间
        strokeWidth = h * 0.0115f
        arrowSize = h * 0.0218f
        rightPadding = leftMargin * 1.5f // 右侧预留额外空间

        labelPaint.textSize = h * 0.04f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The margins must exist before onSizeChanged derives the scales from them. A layout pass
        // measures before it reports the size change, so setting them here keeps that order.
        updateDimensions(measuredWidth, measuredHeight)
    }

    // 视图尺寸变化时调整缩放因子
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // xScale divides by 105, the last finite step. yScale fits 0 to maxSpeed between a
        // bottomMargin band at the top and one at the bottom.
        super.onSizeChanged(w, h, oldw, oldh)
        // 计算X轴缩放因子：视图宽度 / 最大温度
        xScale = (width - leftMargin*2 - rightPadding) / temperatureSteps[temperatureSteps.size - 2].toFloat()
        // 计算Y轴缩放因子：视图高度 / 最大速度
        yScale = (height - bottomMargin*2) / maxSpeed.toFloat()
    }

    // The endless flash stops when the view leaves its window; the next current point starts it
    // again.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentPointFlashAnimator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAxes(canvas)
        // linearMode belongs to the companion, so it switches every instance. Changing it does not
        // trigger a redraw by itself.
        if (linearMode == 0) {
            drawCurve(canvas)
        } else {
            drawLinearCurve(canvas)
        }
        drawPointCircles(canvas)
        drawPercentLabels(canvas)
        currentPoint?.let { drawCurrentPoint(canvas, it) } // 绘制当前点
    }

    // 触摸事件处理（视图内坐标）
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning false when no dot is within reach means this view receives no further
            // events of that gesture.
            MotionEvent.ACTION_DOWN -> {
                // 记录被选中点的索引
                selectedIndex = findNearestPoint(event.x, event.y)
                return selectedIndex != -1
            }
            MotionEvent.ACTION_MOVE -> {
                // Indices 1 to 5 are the draggable points of the seven-point list.
                if (selectedIndex in 1..5) { // 排除首尾点
                    // 计算新的风扇百分比：Y轴高度 / Y轴缩放因子
                    var newY = maxSpeed - ((event.y - bottomMargin) / yScale).toInt()
                    // The 100% row lies at bottomMargin, so this inverts the plot mapping. At
                    // height 400, bottomMargin is 60 and yScale 2.8, so a finger at y 200 gives
                    // 100 - 140/2.8 = 50%. Clamping pins drags past either end to 20 or 100.
                    newY = newY.coerceAtLeast(minPercent).coerceAtMost(maxSpeed)
                    // 更新点的风扇百分比
                    points[selectedIndex] = points[selectedIndex].copy(y = newY)
                    // Index 6 stands for temperatures above 105 and mirrors index 5, so the
                    // reported curve stays flat beyond the last dot.
                    if (selectedIndex == 5) {
                        points[6] = points[6].copy(y = newY) // 同步最后一个点
                    }
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedIndex = -1
                invalidate()
                // This also fires on cancel, and the listener receives the live list, which later
                // drags or setPoints animations keep changing.
                fanTempControlCurveViewListener?.onPointsChanged(points)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 根据风扇速度百分比映射动画持续时间
     * @param speedPercent 风扇速度百分比，取值范围 [minSpeed, maxSpeed]
     * @param minSpeed 最小风扇速度百分比
     * @param maxSpeed 最大风扇速度百分比
     * @param maxDuration 风扇速度最小时 (minSpeed%) 对应的动画时间
     * @param minDuration 风扇速度最大时(maxSpeed%) 对应的动画时间
     * @return 对应的动画时间（毫秒）
     */
    private fun mapSpeed(
            speedPercent: Int,
            minSpeed: Int, // 最小风扇速度百分比
            maxSpeed: Int, // 最大风扇速度百分比
            minDuration: Int, // 风扇速度maxSpeed% 对应的动画时间（毫秒）
            maxDuration: Int // 风扇速度minSpeed% 对应的动画时间（毫秒）
    ): Int {
        // 边界处理：超出范围时返回端点值
        return when {
            speedPercent <= minSpeed -> maxDuration
            speedPercent >= maxSpeed -> minDuration
            else -> {
                // A higher speed gives a shorter period. With 20 to 100 mapped onto 2000 to 350
                // ms, 60% gives progress 0.5 and 2000 - 0.5 * 1650 = 1175 ms.
                val progress = (speedPercent - minSpeed).toFloat() / (maxSpeed - minSpeed)
                (maxDuration - progress * (maxDuration - minDuration)).roundToInt()
            }
        }
    }

    private fun startFlashAnimation(animatorDuration: Long) {
        // The animator is built once and reused. Later calls only change flashDuration, which the
        // repeat listener applies at the next cycle boundary.
        if (currentPointFlashAnimator == null) {
            // 初始化 ValueAnimator，使用线性插值器
            currentPointFlashAnimator = ValueAnimator.ofFloat(1f, 0f, 1f).apply {
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                // 使用 ArgbEvaluator 实现颜色过渡
                val argbEvaluator = ArgbEvaluator()
                addUpdateListener { animator ->
                    val fraction = animator.animatedValue as Float
                    // Values run 1 to 0 to 1 each cycle, and ArgbEvaluator yields the start color
                    // at 0 and the end color at 1. So the dot sweeps from pressedColor to
                    // accentColor and back.
                    currentColor = argbEvaluator.evaluate(fraction, accentColor, pressedColor) as Int
                    invalidate()
                }

                // 每轮结束时若时长有变化则以新时长重新开始
                addListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationRepeat(animation: Animator) {
                                super.onAnimationRepeat(animation)
                                // The new period is applied by cancelling and restarting at a
                                // repeat, where the value is back at 1, so the color does not
                                // jump.
                                if (flashDuration != currentPointFlashAnimator!!.duration) {
                                    currentPointFlashAnimator!!.cancel()
                                    currentPointFlashAnimator!!.duration = flashDuration
                                    currentPointFlashAnimator!!.start()
                                }
                            }
                        }
                )
            }
        }
        // The first start runs with the animator's own default duration until the first repeat
        // swaps in this value.
        flashDuration = animatorDuration
        Log.d("ssss", "startFlashAnimation: animatorDuration$animatorDuration, currentPointFlashAnimator.duration = ${currentPointFlashAnimator!!.duration}")
        // 若不在运行则开始动画
        if (!currentPointFlashAnimator!!.isRunning) {
            currentPointFlashAnimator!!.start()
        }
    }

    // 绘制当前点
    private fun drawCurrentPoint(canvas: Canvas, point: Point) {
        // This modifies the caller's Point object, so a negative temperature is stored back as 0.
        if (point.x < 0) {
            point.x = 0
        }
        val maxX = temperatureSteps[temperatureSteps.size - 2] * xScale
        // This reduces to leftMargin + x * xScale, the same mapping as the dots. x above 105 is
        // not clamped, so the dot can move into the flat extension.
        val x = leftMargin + point.x * 1.0f / temperatureSteps[temperatureSteps.size - 2] * maxX
        // Below the 25-degree point interpolate returns 0, so the dot rides on the x axis there,
        // matching the drawn rise.
        val y = height - bottomMargin - interpolate(point.x.toFloat(), this.points, linearMode) * yScale
        // 设置点的颜色
        paint.color = currentColor
        canvas.drawCircle(x, y, pointRadius * 0.5f, paint)
        paint.alpha = 255
    }

    /**
     * 更新当前点坐标
     * @param currentPoint 新坐标点
     */
    fun setCurrentPoint(currentPoint: Point) {
        this.currentPoint = currentPoint
        // 根据当前点映射动画持续时间
        val animatorDuration = mapSpeed(
                currentPoint.y,
                minPercent,
                maxSpeed,
                350,
                2000
        ).toLong()
        // 350 and 2000 ms bound the flash period for fan speeds from minPercent to maxSpeed.
        startFlashAnimation(animatorDuration)
        postInvalidate() // 触发重绘
    }

    /**
     * 设置摄氏/华氏度显示
     * @param isFahrenheit true为华氏度，false为摄氏度
     */
    fun setTemperatureUnit(isFahrenheit: Boolean) {
        // Only the axis labels change; the points keep their Celsius temperatures.
        celsius = !isFahrenheit
        invalidate()
    }

    /**
     * This starts false, so labels show Fahrenheit until setTemperatureUnit(false) is called.
     */
    private var celsius = false // 是否以摄氏度显示

    // 华氏度转换方法
    fun toFahrenheit(celsius: Int) = celsius * 9 / 5 + 32

    /**
     * 设置风扇曲线点数据
     * @param newPoints 新点列表（需保持与原列表相同的结构）
     */
    fun setPoints(newPoints: List<FanPoint>) {
        // A list of another length is ignored, since drawing and dragging index seven fixed slots.
        if (newPoints.size != points.size) return

        // 取消所有正在运行的动画
        pointAnimators.values.forEach { it.cancel() }
        // Cancelling first stops earlier animations from writing their old targets over the new
        // ones.
        pointAnimators.clear()

        // 创建并启动新的动画
        newPoints.forEachIndexed { index, newPoint ->
            if (index != 0 && index != points.lastIndex) { // 排除首尾点
                // Inner points glide over 300 ms from their current height and keep their own x,
                // with each frame truncating the value to an Int. The two anchors jump straight to
                // the new point, x included.
                pointAnimators[index] = ValueAnimator.ofFloat(
                    points[index].y.toFloat(),
                    newPoint.y.toFloat()
                ).apply {
                    duration = 300 // 300ms的动画时长
                    addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Float
                        points[index] = points[index].copy(y = animatedValue.toInt())
                        invalidate()
                    }
                    start()
                }
            } else {
                points[index] = newPoint
            }
        }

        invalidate()
    }

    /**
     * 获取当前点位置的副本
     * @return 当前所有点的坐标列表
     */
    fun getPoints(): List<FanPoint> {
        // Returns a new list, so later drags or animations do not change what the caller holds;
        // the entries themselves are immutable.
        return points.toList()
    }

    companion object {
        /**
         * Celsius steps, with Int.MAX_VALUE standing for everything above 105. Code that scales by
         * temperature therefore uses index size - 2 as the last finite step.
         */
        val temperatureSteps = listOf(0, 25, 45, 65, 85, 105, Int.MAX_VALUE)

        /**
         * Shared by all instances and exposed statically to Java. 0 selects the bezier curve and
         * interpolation, and any other value selects straight lines.
         */
        @JvmStatic
        var linearMode: Int = 1

        // 贝塞尔曲线计算方法
        private fun cubicBezier(p0: Float, p1: Float, p2: Float, p3: Float, t: Float): Float {
            // interpolate passes the start height twice and the end height twice, so the result
            // moves monotonically from p0 to p3 and equals their average at t 0.5.
            val u = 1 - t
            val tt = t * t
            val uu = u * u
            return uu * u * p0 + uu * 3 * t * p1 + 3 * u * tt * p2 + tt * t * p3
        }

        @JvmStatic
        fun interpolate(x: Float, points: List<FanPoint>, linear: Int): Float {
            // Points[1].x is 25 for the usual layout. Above 105 the result holds index 5's speed,
            // matching the flat extension.
            if (x < points[1].x) return 0f
            if (x > 105) return points[points.size - 2].y.toFloat()

            // The thresholds repeat temperatureSteps, so segment i runs from step i to step i + 1,
            // and an x exactly on a step uses the segment ending there.
            val segment = when {
                (x <= 25) -> 0
                (x <= 45) -> 1
                (x <= 65) -> 2
                (x <= 85) -> 3
                else -> 4
            }
            val start = points[segment]
            val end = points[segment + 1]

            if (0 == linear) {
                // Example: between 45 at 20% and 65 at 45%, x 55 gives t 0.5 and a height of
                // 32.5%.
                val t = (x - start.x) / (end.x - start.x)
                return cubicBezier(start.y.toFloat(), start.y.toFloat(), end.y.toFloat(), end.y.toFloat(), t)
            } else {
                // 线性插值计算
                val slope = (end.y - start.y) * 1.0f / (end.x - start.x)
                // This equals start.y + (x - start.x) * slope. For x 55 in that segment the slope
                // is 1.25, giving 32.5%, so both modes agree at a segment's midpoint.
                return x * slope + (start.y - start.x * slope)
            }
        }

        // 读取本地保存的温度-转速配置，无保存时返回默认配置
        @JvmStatic
        fun getLocalTempFanSpeedConfiguration(): List<FanPoint> {
            val jsonPoints = Prefs.getPreferences().getString("fan_temp_control_curve_point_key", null)
            if (jsonPoints != null) {
                // The anonymous TypeToken subclass keeps the List<FanPoint> element type, which
                // Gson could not otherwise see at runtime because of type erasure.
                val pointListType = object : TypeToken<List<FanPoint>>() {}.type
                return Gson().fromJson<List<FanPoint>>(jsonPoints, pointListType)
            } else {
                // 从 FanTempControlCurveView 获取默认温度点
                val defaultSpeeds = mutableListOf<FanPoint>()
                // 按需配置各温度点默认转速
                temperatureSteps.forEach { temp ->
                    when (temp) {
                        0 -> defaultSpeeds.add(FanPoint(temp, 20))   // 0°C → 20%
                        25 -> defaultSpeeds.add(FanPoint(temp, 20))   // 25°C → 20%
                        45 -> defaultSpeeds.add(FanPoint(temp, 20))   // 45°C → 20%
                        65 -> defaultSpeeds.add(FanPoint(temp, 45))   // 65°C → 45%
                        85 -> defaultSpeeds.add(FanPoint(temp, 70))   // 85°C → 70%
                        in 105..Int.MAX_VALUE -> defaultSpeeds.add(FanPoint(temp, 100)) // 高温段固定100%
                    }
                }

                // The default list has seven points, one per step. Both 105 and Int.MAX_VALUE fall
                // in the last range branch, so the final pair is at 100%.
                return defaultSpeeds
            }
        }
    }
}
