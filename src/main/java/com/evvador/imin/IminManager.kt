/*
 * Drives the printer and a secondary LCD through the galvedex libraries. print resets the printer,
 * picks SPI or USB and sends raw bytes. showOnSecondDisplay sends one string as is, or draws
 * several entries into a 320x320 bitmap. Each entry becomes a 20-character line from
 * getDetailLine, spaced by getFontHeight.
 */
package com.evvador.imin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.galvedex.image.ILcdManager
import com.galvedex.printerlib.IminPrintUtils
import kotlin.math.ceil

class IminManager(val ctx: Context) {

    private val TAG: String = "IminManager"

    val managerPrint: IminPrintUtils = IminPrintUtils.getInstance(ctx)
    private lateinit var connectType: IminPrintUtils.PrintConnectType

    /**
     * Each call resets and re-initializes the printer with the connection type chosen now, before
     * any bytes are sent.
     */
    fun print(bytes: ByteArray){
        managerPrint.resetDevice()
        connectType = if(managerPrint.isSPIPrint) IminPrintUtils.PrintConnectType.SPI else IminPrintUtils.PrintConnectType.USB
        managerPrint.initPrinter(connectType)
        managerPrint.sendRAWData(bytes)
    }

    fun printBitmap(bitmap: Bitmap) {
        managerPrint.printSingleBitmap(bitmap)
    }

    fun showOnSecondDisplay(message: String){
        ILcdManager.getInstance(ctx).sendLCDString(message)
    }

    /**
     * An empty array sends nothing. Each entry is split at its last space, and an entry with no
     * space yields the whole string for both parts.
     */
    fun showOnSecondDisplay(message: Array<String>) {
        if (message.size == 1) {
            showOnSecondDisplay(message[0])
        } else if (message.size > 1) {
            val typeface = Typeface.DEFAULT
            val myBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(myBitmap)
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)

            val paint = Paint()
            val font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL)
            paint.color = Color.WHITE
            paint.typeface = font
            paint.textSize = 25f

            val lineHeight = getFontHeight(25f)

            var y = 0
            canvas.drawText("TO HIDE", 0f, 0f, paint)
            y += lineHeight

            for (string in message) {
                var l = string.substringBeforeLast(" ")
                // A one-character first word gets a leading space, so "2 Cola 3.50" gives " 2
                // Cola".
                if (l.substringBefore(" ").length == 1) {
                    l = " $l"
                }

                var r = string.substringAfterLast(" ")
                // A four-character right part such as "3.50" becomes " 3.50".
                if (r.length == 4) {
                    r = " $r"
                }

                val l2 = getDetailLine(l, r)

                canvas.drawText(l2, 0f, y.toFloat(), paint)
                y += lineHeight
            }
            Debug.d(TAG, myBitmap.height.toString())
            Debug.d(TAG, myBitmap.getScaledHeight(canvas).toString())

            ILcdManager.getInstance(ctx).sendLCDBitmap(myBitmap)
        }
    }

    /**
     * The right part keeps its width, and the left part is padded to the remaining room. For
     * example, right " 3.50" leaves 15, so a longer left part is cut to 14 characters.
     */
    protected fun getDetailLine(left: String, right: String): String {
        var l = left
        val detailLength = 20 // size of line (in characters)

        if (l.length > detailLength - right.length) {
            l = l.substring(0, detailLength - right.length - 1)
        }

        return Tools.padRight(l, detailLength - right.length) + right
    }

    fun getFontHeight(fontSize: Float): Int {
        val paint = Paint()
        paint.textSize = fontSize
        val fm: Paint.FontMetrics = paint.fontMetrics
        // Line height is the ceiling of descent minus top, measured on a fresh Paint at this size.
        return ceil((fm.descent - fm.top).toDouble()).toInt()
    }
}
