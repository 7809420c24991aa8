/*
 * Composes bitmaps: most functions copy or decode a base image into a mutable ARGB_8888 bitmap,
 * resize an overlay with scaleBitmap, often crop it with circleBitmap, then paint it onto the base
 * pixel by pixel or through a Canvas. Results are new bitmaps, so the caller's inputs are not
 * drawn on. A file-private bitmap is kept through getBitmap and setBitmap, and returnBitMap
 * downloads an image over HTTP.
 */
package com.gy.jidian.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff.Mode.SRC_IN
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * Writes a circle-cropped upBitmap into a copy of downBitmap, inset by offset on every side; a
 * 100x100 base with offset 10 gets an 80x80 circle on pixels 10 to 89. Zero pixels, which include
 * everything outside the circle, are skipped, and all others replace base pixels without blending.
 */
fun compoundBitmap(downBitmap: Bitmap, upBitmap: Bitmap, offset: Int): Bitmap {
    val copy = downBitmap.copy(ARGB_8888, true)
    val scaledUpBitmap = scaleBitmap(upBitmap, downBitmap.width - 2 * offset, downBitmap.height - 2 * offset)
    val circleBitmap = circleBitmap(scaledUpBitmap)
    for (j in 0 until circleBitmap.height) {
        for (i in 0 until circleBitmap.width) {
            val pixel = circleBitmap.getPixel(i, j)

            if (pixel != 0)
                copy.setPixel(i + offset, j + offset, pixel)

        }

    }
    return copy
}


/**
 * Uses the same pixel copy as compoundBitmap, but offset sets both the circle's diameter and its
 * position, so offset 30 gives a 30px circle spanning pixels 30 to 59.
 */
fun compoundBitmapCorner(downBitmap: Bitmap, upBitmap: Bitmap, offset: Int): Bitmap {
    val copy = downBitmap.copy(ARGB_8888, true)
    val scaledUpBitmap = scaleBitmap(upBitmap, offset, offset)
    val circleBitmap = circleBitmap(scaledUpBitmap)
    for (j in 0 until circleBitmap.height) {
        for (i in 0 until circleBitmap.width) {
            val pixel = circleBitmap.getPixel(i, j)

            if (pixel != 0)
                copy.setPixel(i + offset, j + offset, pixel)

        }

    }
    return copy
}

/*
* 合并 图片
* */
fun mergeBitmap(downBitmap: Bitmap, upBitmap: Bitmap, size: Int): Bitmap? {
    if (downBitmap.isRecycled || upBitmap.isRecycled) {
        return null
    }
    val copy = downBitmap.copy(ARGB_8888, true)
    val depthBitmap = scaleBitmap(upBitmap, size, size)
    val canvas = Canvas(copy)
    canvas.drawBitmap(
        depthBitmap, Rect(
            0, 0, size, size
        ), Rect(
            copy.width - size - 10, copy
                .height - size - 10, copy.width - 10, copy.height - 10
        ), null
    )
    return copy
}

/**
 *  int转换成颜色
 */
fun int2Hex(colorInt: Int): String {
    // Masks off the alpha byte, so 0xFF336699 gives "#336699".
    return String.format("#%06X", 0xFFFFFF and colorInt)
}
/*
* 图片压缩 有图片宽高、原图Bitmap，目标 Bitmap
* @param bitmap 原图
* @param toWidth 目标宽度
* @param toHeight 目标高度
* */

fun scaleBitmap(bitmap: Bitmap, toWidth: Int, toHeight: Int): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    // 缩放图片的尺寸
    val widthScale = toWidth.toFloat() / width.toFloat()
    val heightScale = toHeight.toFloat() / height.toFloat()
    val matrix = Matrix()
    // Each axis gets its own factor, so aspect ratio is not kept; scaling 100x50 to 200x200 uses
    // factors 2 and 4. The true flag turns on filtering.
    matrix.postScale(widthScale, heightScale)
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
}

fun circleBitmap(bitmap: Bitmap): Bitmap {
    // The output is a square whose side is the source width, and source rows beyond that are
    // dropped. The opaque circle is drawn first, then SRC_IN keeps source pixels only inside it
    // and leaves the rest transparent.
    val radius: Int = bitmap.width
    val output = Bitmap.createBitmap(radius, radius, ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint()
    paint.isAntiAlias = true
    canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint)
    paint.xfermode = PorterDuffXfermode(SRC_IN)
    canvas.drawBitmap(
        bitmap, 0f, 0f, paint
    )
    return output
}


//Drawable转化Bitmap
fun drawableToBitamp(drawable: Drawable): Bitmap? {
    val w = drawable.intrinsicWidth
    val h = drawable.intrinsicHeight
    // Opaque drawables get RGB_565, which has no alpha channel. createBitmap throws when the
    // drawable reports a non-positive intrinsic size, and drawables without one report -1.
    val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
    else Bitmap.Config.RGB_565
    val bitmap = Bitmap.createBitmap(w, h, config)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, w, h)
    drawable.draw(canvas)
    return bitmap
}

fun drawText2Bitmap(text: String, imgResourceId: Int, mContext: Context): Bitmap? {
    var bitmap: Bitmap? = null

    try {

        val resources = mContext.resources
        val scale = resources.displayMetrics.density//返回屏幕密度
        bitmap = BitmapFactory.decodeResource(resources, imgResourceId)

        bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(bitmap)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.rgb(255, 255, 255)//画笔颜色
        textPaint.textSize = 20 * scale
        textPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY)//设置阴影

        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)//测量范围[左右上下]
        // Subtracts half of left plus right and half of top plus bottom to centre the measured
        // text box; top is negative for glyphs above the baseline. The baseline is then raised by
        // a twentieth of the bitmap height.
        val y = bitmap.height / 2 - bounds.bottom / 2 - bounds.top / 2 - bitmap.height / 20
        val x = bitmap.width / 2 - bounds.right / 2 - bounds.left / 2
        //绘制文本
        canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
    } catch (e: Exception) {
        // Any exception, including a failed resource decode, makes the function return null.
        bitmap = null
    }


    return bitmap
}

fun fixBitmap(imgResourceId: Int, bgResourceId: Int, mContext: Context): Bitmap {
    val bg = BitmapFactory.decodeResource(mContext.resources, bgResourceId)
        .copy(ARGB_8888, true)
    val circleBitmap: Bitmap =
        BitmapFactory.decodeResource(mContext.resources, imgResourceId)
            .copy(ARGB_8888, true)
    val distance = 2f
    val newBB = Bitmap.createBitmap(bg)
    val cv = Canvas(newBB)
    // Draws the image unscaled at (2, 2), and any part beyond the background edges is clipped.
    cv.drawBitmap(circleBitmap, distance, distance, Paint())
    cv.save()
    cv.restore()
    return newBB
}


fun fixBitmap(imgResourceId: Int, bgResourceId: Int, mContext: Context, scale: Float): Bitmap {
    val bg = BitmapFactory.decodeResource(mContext.resources, bgResourceId)
        .copy(ARGB_8888, true)
    val circleBitmap: Bitmap =
        BitmapFactory.decodeResource(mContext.resources, imgResourceId)
            .copy(ARGB_8888, true)
    val bgWidth = bg.width.toFloat() * scale
    val bgHeight = bg.height.toFloat() * scale
    val circleWidth = circleBitmap.width.toFloat() * scale
    val circleHeight = circleBitmap.height.toFloat() * scale
    val newBg = scaleBitmap(bg, bgWidth.toInt(), bgHeight.toInt())
    val newCircleBitmap = scaleBitmap(circleBitmap, circleWidth.toInt(), circleHeight.toInt())

    // The horizontal centring margin is used for both axes. With a background of 200, an image of
    // 100 and scale 0.5, the sizes become 100 and 50 and the image is drawn at (25, 25).
    val distance = (bgWidth - circleWidth) * 1f / 2
    val newBB = Bitmap.createBitmap(newBg)
    val cv = Canvas(newBB)
    val paint = Paint()
    cv.drawBitmap(newCircleBitmap, distance, distance, paint)
    cv.save()
    cv.restore()
    return newBB
}


fun fixBitmap2(oriBitmap: Bitmap, bgResourceId: Int, mContext: Context): Bitmap {


    val bg = BitmapFactory.decodeResource(mContext.resources, bgResourceId)
        .copy(ARGB_8888, true)
    val bgWidth = bg.width
    // The overlay is sized from the background width only. A 500px-wide background gets a 480px
    // circle at (10, 10), leaving 10px on each side.
    val distance = bgWidth * 0.02


    val newCircleBitmap =
        circleBitmap(scaleBitmap(oriBitmap, (bgWidth * 0.96).toInt(), (bgWidth * 0.96).toInt()))

    val newBB = Bitmap.createBitmap(bg)
    val cv = Canvas(newBB)
    val paint = Paint()
    cv.drawBitmap(newCircleBitmap, distance.toFloat(), distance.toFloat(), paint)
    cv.save()
    cv.restore()
    return newBB
}


fun fixBitmap3(oriBitmap: Drawable, bgResourceId: Int, mContext: Context): Bitmap {


    val bg = BitmapFactory.decodeResource(mContext.resources, bgResourceId)
        .copy(ARGB_8888, true)
    val bgWidth = bg.width
    val bgHeight = bg.height

    val bgWidth_d = bgWidth.toDouble()

    val sourceBitmap = drawableToBitamp(oriBitmap)!!

    // Follows fixBitmap2's layout with a 90% circle and a 5% margin, so a 200px background gets a
    // 180px circle at (10, 10).
    val newCircleBitmap = circleBitmap(scaleBitmap(sourceBitmap, (bgWidth_d * 0.9).toInt(), (bgWidth_d * 0.9).toInt()))

    val imgWidth = newCircleBitmap.width
    val imgHeight = newCircleBitmap.height
    val paint = Paint()

    val newBB = Bitmap.createBitmap(bg)
    val cv = Canvas(newBB)

    cv.drawBitmap(newCircleBitmap, (bgWidth_d * 0.05).toFloat(), (bgWidth_d * 0.05).toFloat(), paint)
    cv.save()
    cv.restore()

    return newBB
}

/**
 * Shared file-level state, set through setBitmap.
 */
private var bitmap: Bitmap? = null

/**
 * Returns whatever setBitmap stored last, or null until then; returnBitMap's local bitmap is a
 * separate variable.
 */
fun getBitmap(): Bitmap? {
    return bitmap
}

fun setBitmap(newBitmap: Bitmap?) {
    bitmap = newBitmap
}

/**
 * Performs blocking network I/O, which Android rejects on the main thread. Gives null when the
 * url is malformed or the download fails.
 */
fun returnBitMap(url: String?): Bitmap? {
    var imageUrl: URL? = null
    try {
        imageUrl = URL(url)
    } catch (e1: MalformedURLException) {
        e1.printStackTrace()
        return null
    }
    var bitmap: Bitmap? = null
    try {
        val conn = imageUrl!!.openConnection() as HttpURLConnection
        conn.doInput = true
        conn.connect()
        val inputStream = conn.inputStream
        // decodeStream gives null for data it cannot decode, so a successful connection can still
        // return null.
        bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return bitmap
}
