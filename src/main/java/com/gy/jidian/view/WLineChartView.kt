/*
 * Draws a line chart of integer points: a vertical axis with evenly spaced value labels, a
 * horizontal axis with point labels, a polyline joining the points with a dot on each, and, after
 * a tap, a caption for the tapped point. The constructor reads colours, stroke widths, the label
 * step and the number of vertical divisions from XML attributes, then builds the paints from them.
 * setData copies the points, rounds their maximum up and builds the value labels. onMeasure turns
 * the padded size and that rounded maximum into pixel scales and an origin, which onDraw then
 * uses. Taps reach onSingleTapUp through the gesture detector only when the canScroll attribute is
 * true; it stores the nearest index and redraws with the caption.
 */
package com.gy.jidian.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.gy.jidian.R
import kotlin.math.pow

/**
 * The view is its own touch listener and gesture listener, so the gesture callbacks below run only
 * after the constructor registers it.
 */
class WLineChartView : View, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * An item's x is multiplied by xLabelWidth and its y by yLabelHeight, so x acts as a slot
     * number and y as a value in the units of maxY.
     */
    var dataList: MutableList<PinItem> = ArrayList()
    /**
     * Holds yNum + 1 strings built by setData, drawn from the origin upward.
     */
    var yLabelList: MutableList<String> = ArrayList<String>()
    private var popPaint: Paint = Paint()
    private var xPaint: Paint = Paint()
    private var xLabelPaint: Paint = Paint()
    private var yPaint: Paint = Paint()
    private var yLabelPaint: Paint = Paint()
    private var linePaint: Paint = Paint()
    /**
     * Added to tapIndex when drawPop looks up the tapped item.
     */
    private var startPoint: Int = 0
    private var xWidth: Float = 0.toFloat()
    private var xHeight: Float = 0.toFloat()
    private var yWidth: Float = 0.toFloat()
    private var yHeight: Float = 0.toFloat()
    private var xLabelWidth: Float = 0.toFloat() //横坐标标签所占宽度
    private var yLabelWidth: Float = 0.toFloat() //纵坐标标签所占宽度
    private var xLabelHeight: Float = 0.toFloat() //横坐标标签所占高度
    private var yLabelHeight: Float = 0.toFloat() //纵坐标标签所占高度
    /**
     * Holds the rounded-up maximum from setData, and onMeasure divides the axis height by it.
     */
    private var maxY: Int = 0
    private var yNum: Int = 10
    private var xStep: Int = 1 //横坐标步长，1为显示所有，2为显示偶数
    /**
     * The pixel origin at the bottom of the y axis, set in onMeasure and shared by every draw
     * method.
     */
    private var startPointX: Float = 0.toFloat() //开始点
    private var startPointY: Float = 0.toFloat()
    private var backColor: Int = 0 //背景颜色
    private var lineColor: Int = 0 //折线颜色
    private var xLineColor: Int = 0
    private var xLabelColor: Int = 0
    private var xStrokeWidth: Float = 0.toFloat()
    private var xLabelTextSize: Float = 0.toFloat()
    private var yLabelColor: Int = 0
    private var yLineColor: Int = 0
    private var yStrokeWidth: Float = 0.toFloat()
    private var yLabelTextSize: Float = 0.toFloat()
    private var canScroll: Boolean = false
    private var offset: Int = 0 //偏移量
    private var maxX: Int = 0
    private var detector: GestureDetector? = null
    /**
     * Set by onSingleTapUp, and read by onDraw and drawPop.
     */
    private var showPop: Boolean = false
    private var tapIndex: Int = 0

    /**
     * The label is drawn under the x axis, and drawPop parses it as an integer for the caption.
     */
    data class PinItem(var x: Int, var y: Int, var label: String)


    //构造方法
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        /**
         * With no attribute set, the chart uses a white background, black lines and labels, stroke
         * width 1 and text size 13.
         */
        val a = context.obtainStyledAttributes(attrs, R.styleable.ChartView)
        this.backColor = a.getColor(R.styleable.ChartView_backColor, Color.WHITE)
        this.lineColor = a.getColor(R.styleable.ChartView_lineColor, Color.BLACK)
        this.xLineColor = a.getColor(R.styleable.ChartView_xLineColor, Color.BLACK)
        this.xLabelColor = a.getColor(R.styleable.ChartView_xLabelColor, Color.BLACK)
        this.xStrokeWidth = a.getFloat(R.styleable.ChartView_xStrokeWidth, 1f)
        this.xLabelTextSize = a.getFloat(R.styleable.ChartView_xLabelTextSize, 13f)
        this.yLabelColor = a.getColor(R.styleable.ChartView_yLabelColor, Color.BLACK)
        this.yLineColor = a.getColor(R.styleable.ChartView_yLineColor, Color.BLACK)
        this.yStrokeWidth = a.getFloat(R.styleable.ChartView_yStrokeWidth, 1f)
        this.yLabelTextSize = a.getFloat(R.styleable.ChartView_yLabelTextSize, 13f)
        this.canScroll = a.getBoolean(R.styleable.ChartView_canScroll, false)
        this.xStep = a.getInt(R.styleable.ChartView_xStep, 1)
        this.yNum = a.getInt(R.styleable.ChartView_yNum, 10)

        /**
         * Runs only after every attribute is read, since the typed array can't be used once
         * recycled.
         */
        a.recycle()

        /**
         * The detector exists only on this path, and onTouch dereferences it, which is safe
         * because the listener is registered here too.
         */
        if (canScroll) {
            super.setOnTouchListener(this)
            super.setFocusable(true)
            super.setClickable(true)
            super.setLongClickable(true)
            detector = GestureDetector(context, this)
            // With long press off, a slow press that is then released still ends in onSingleTapUp
            // instead of onLongPress.
            detector!!.setIsLongpressEnabled(false)
        }

        /**
         * Must follow the attribute reads, because the paints copy the colour and stroke fields.
         */
        initPain()
    }

    private fun initPain() {
        if (xPaint == null) {
            xPaint = Paint()
        }
        // Each paint is reset before it is set up, so calling initPain again gives the same
        // result.
        xPaint.reset()
        xPaint.isAntiAlias = true
        xPaint.flags = Paint.ANTI_ALIAS_FLAG
        xPaint.color = xLineColor
        xPaint.strokeWidth = xStrokeWidth
        xPaint.textAlign = Paint.Align.CENTER

        if (yPaint == null) {
            yPaint = Paint()
        }
        yPaint.reset()
        yPaint.isAntiAlias = true
        yPaint.flags = Paint.ANTI_ALIAS_FLAG
        yPaint.color = yLineColor
        yPaint.strokeWidth = yStrokeWidth
        yPaint.textAlign = Paint.Align.CENTER
        if (popPaint == null) {
            popPaint = Paint()
        }
        popPaint.reset()
        popPaint.isAntiAlias = true
        popPaint.flags = Paint.ANTI_ALIAS_FLAG
        popPaint.color = xLineColor
        popPaint.strokeWidth = xStrokeWidth
        popPaint.textSize = 30f
        popPaint.textAlign = Paint.Align.CENTER

        if (xLabelPaint == null) {
            xLabelPaint = Paint()
        }
        xLabelPaint.reset()
        xLabelPaint.isAntiAlias = true
        xLabelPaint.flags = Paint.ANTI_ALIAS_FLAG
        xLabelPaint.color = xLabelColor
        xLabelPaint.textSize = xLabelTextSize
        xLabelPaint.strokeWidth = xStrokeWidth

        if (yLabelPaint == null) {
            yLabelPaint = Paint()
        }
        yLabelPaint.reset()
        yLabelPaint.isAntiAlias = true
        yLabelPaint.flags = Paint.ANTI_ALIAS_FLAG
        yLabelPaint.color = yLabelColor
        yLabelPaint.textSize = yLabelTextSize
        yLabelPaint.strokeWidth = yStrokeWidth

        if (linePaint == null) {
            linePaint = Paint()
        }
        linePaint.reset()
        linePaint.isAntiAlias = true
        linePaint.flags = Paint.ANTI_ALIAS_FLAG
        linePaint.color = lineColor
    }

    //设置数据
    fun setData(pointList: MutableList<PinItem>) {
        // Copies the items, so later edits to the caller's list don't change the chart.
        dataList.clear()
        dataList.addAll(pointList)
        // Starts at 0, so all-negative data leaves the maximum at 0.
        maxY = 0
        yLabelList.clear()
        for (pinItem in dataList) {
            if (pinItem.y > maxY) {
                maxY = pinItem.y
            }
        }
        // Rounds up to the next step at the leading digit: 347 has 3 digits, divider is 100, and 3
        // + 1 gives 400. An exact 300 also becomes 400, and 7 becomes 8.
        val length = maxY.toString()
        val divider = 10.0.pow(length.length - 1.0)
        maxY = ((maxY /divider).toInt() + 1)*divider.toInt()
        var i = 0
        while (true) {
            // yNum + 1 labels, i from 0 to yNum. With maxY 400 and yNum 10 they run 0, 40, … 400.
            // Values above 1000 get a "k" suffix, e.g. 1200 becomes "1.2k", while 1000 itself
            // stays "1000".
            val value = (i * maxY / yNum)
            if(value>1000){
                val thousands = (value.toDouble()/1000).toString()
                yLabelList.add("${thousands}k")
            }else{
                yLabelList.add(value.toString())
            }
            i++
            if (i > yNum) break
        }
        // A new layout is needed because onMeasure derives the pixel scales from maxY and the item
        // count.
        this.requestLayout()
        //重绘
        this.invalidate()
    }

    //供运行时更新数据使用
    fun notifyDataSetChanged() {
        // Only redraws: maxY, the labels and the spacing stay as setData left them, so in-place
        // edits that raise a value past maxY are drawn off the scale.
        this.invalidate()
    }

    /**
     * 测量控件尺寸，设置各标签、坐标轴所占宽度和高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass records the measured size from the specs, and everything below derives
        // from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = this.measuredWidth
        val measuredHeight = this.measuredHeight
        //减去内边距
        val width = measuredWidth - this.paddingLeft - this.paddingRight
        val height = measuredHeight - this.paddingTop - this.paddingBottom
        //初始化y轴刻度宽度
        this.yLabelWidth = width / 10f
        //初始化x轴刻度高度
        this.xLabelHeight = height / 10f
        //初始化y轴宽度、高度
        this.yHeight = height.toFloat() - 2f * this.xLabelHeight - 2f * this.xPaint.strokeWidth
        // The scale below gives pixels per value unit. For example, yHeight 800 and maxY 400 give
        // 2 px per unit, so the value 400 reaches the top of the axis.
        this.yWidth = this.yPaint.strokeWidth
        //初始y轴刻度高度
        this.yLabelHeight = this.yHeight / maxY
        //初始化x轴宽、高
        this.xHeight = this.xPaint.strokeWidth
        // Leaves two y-label widths and two strokes. Dividing the rest by the item count gives the
        // slot width: 600 px over 12 items is 50 px per slot.
        this.xWidth = width.toFloat() - 2.0f * this.yPaint.strokeWidth - 2f * this.yLabelWidth
        //初始化x刻度宽度， dataList是需要显示的数据
        this.xLabelWidth = this.xWidth / (this.dataList.size)

        //初始化开始绘制点
        startPointX = (1f * yLabelWidth + yWidth)
        // Screen y grows downward, so the draw methods subtract scaled values from this baseline.
        startPointY = xLabelHeight + yHeight
    }

    /**
     * 绘制坐标轴、折线、各点以及点击处的数据
     */
    override fun onDraw(canvas: Canvas) {
        // Axes first, then segments, then dots over them, with the caption drawn last so nothing
        // covers it.
        super.onDraw(canvas)
        //绘制y轴
        drawY(canvas)
        //绘制x轴
        drawX(canvas)
        //绘制坐标系上的点对应连线
        drawLine(canvas)
        //绘制坐标系上各点图形
        drawPoint(canvas)

        if (showPop) {
            drawPop(canvas)
        }
    }

    //绘制点击处的数据
    private fun drawPop(canvas: Canvas) {
        // The label must be an integer string, or parseInt throws. The caption sits 80 px left of
        // the x axis end, near the top of the y axis.
        if (startPoint + tapIndex < dataList.size) {
            canvas.drawText(
                    "${Integer.parseInt(dataList[startPoint + tapIndex].label) - 1}到${dataList[startPoint + tapIndex].label}时段:${dataList[startPoint + tapIndex].y}步",
                    startPointX + xWidth - 80f,
                    startPointY - yHeight + 10f, popPaint)
        }
    }

    //绘制点
    private fun drawPoint(canvas: Canvas) {
        // Each dot has a 4 px radius, and its centre is exactly where drawLine's segments end.
        for (pointItem in dataList) {
            canvas.drawCircle(startPointX + pointItem.x * xLabelWidth,
                    startPointY - pointItem.y * yLabelHeight, 4f, linePaint)
        }
    }

    //绘制线条
    private fun drawLine(canvas: Canvas) {
        // Joins items in list order, not sorted by x, so fewer than two items draw no segment.
        var lastPoint: PinItem? = null//前一个点
        for (pointItem in dataList) {
            //绘制线
            if (lastPoint != null) {
                canvas.drawLine(
                        startPointX + lastPoint.x * xLabelWidth, startPointY - lastPoint.y * yLabelHeight,
                        startPointX + pointItem.x * xLabelWidth, startPointY - pointItem.y * yLabelHeight,
                        linePaint)

            }
            lastPoint = pointItem
        }
    }

    //绘制y轴
    private fun drawY(canvas: Canvas) {
        //画线
        canvas.drawLine(startPointX, startPointY, startPointX, startPointY - yHeight, yPaint)
        // index * yLabelHeight * maxY / yNum reduces to index * yHeight / yNum. With yHeight 800
        // and yNum 10, labels fall every 80 px. The +10 lowers the text to sit on its tick.
        for(pin in yLabelList.withIndex()){
            yPaint.textSize = 30f
            //显示刻度值
            canvas.drawText(pin.value, yLabelWidth / 2, startPointY - pin.index * yLabelHeight * maxY / yNum + 10, yPaint)
        }
    }

    //绘制x轴
    private fun drawX(canvas: Canvas) {
        //画线
        canvas.drawLine(startPointX, startPointY, startPointX + xWidth, startPointY, xPaint)
        // Positions use the list index, not item.x. With xStep 2, only indexes 0, 2, 4 and so on
        // get labels.
        for (pinItem in dataList.withIndex()) {
            if ((pinItem.index % xStep) == 0) {
                xPaint.textSize = 30f //设置文字大小
                //基于baseline居中
                val fontMetrics = xPaint.fontMetrics
                val lineHeight = fontMetrics.bottom - fontMetrics.top
                // Centres the text band inside the label strip below the axis. With xLabelHeight
                // 60, lineHeight 36 and bottom 8, the baseline is 60 − 12 − 8 = 40 px below the
                // axis.
                val baseline = startPointY + xLabelHeight - (xLabelHeight - lineHeight) / 2 - fontMetrics.bottom
                //显示刻度值
                canvas.drawText(pinItem.value.label, startPointX + pinItem.index * xLabelWidth, baseline, xPaint)
            }
        }
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val touchX = e.x
        val touchY = e.y
        // Picks the nearest index to the tap. With xLabelWidth 50 and a tap 120 px right of the
        // origin, clickX is 2.4. The gaps are 20 to index 2 and 30 to index 3, so tapIndex becomes
        // 2. A tap left of the origin is nearest to index 0.
        val clickX = (touchX - startPointX) / xLabelWidth

        // toInt truncates toward zero, so a tap slightly left of the origin gives index 0 and a
        // negative clickX.
        val index = (clickX).toInt()
        val maxIndex: Int //相邻的索引值
        tapIndex = (if ((index * xLabelWidth) < (touchX - startPointX)) {
            maxIndex = index + 1
            if (((touchX - startPointX) - index * xLabelWidth) < (maxIndex * xLabelWidth - (touchX - startPointX))) {
                index
            } else {
                index + 1
            }
        } else if ((index * xLabelWidth) == (touchX - startPointX)) {
            index
        } else {
            // Only reached when the offset is negative. The result is clamped to 0 below.
            maxIndex = index - 1
            if (((touchX - startPointX) - index * xLabelWidth) < (maxIndex * xLabelWidth - (touchX - startPointX))) {
                index
            } else {
                index - 1
            }
        }).coerceAtLeast(0)
        // Stays true from now on, so every later redraw shows the caption for the last tap.
        showPop = true
        invalidate()
        // onTouch passes the detector's result back as whether the event was consumed. Returning
        // false here and in onDown lets the view's own touch handling also receive the events.
        return false
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Runs only when canScroll was true, because that is the only path that registers this
        // listener.
        return detector!!.onTouchEvent(event)
    }

    /**
     * Returning false on the first event leaves later events to the view's own clickable handling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    /**
     * Scrolling moves nothing, and the chart stays where setData placed it.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    /**
     * Flings are ignored, like scrolls.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

}
