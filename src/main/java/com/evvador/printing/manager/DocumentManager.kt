/*
 * Turns the HTML fragments accumulated in a shared StringBuilder into a printable bitmap.
 * getBitmapDocument wraps the builder's current contents in a fixed page with its own stylesheet
 * and renders it through a WebView-backed Html2Bitmap at the requested pixel width.
 */
package com.evvador.printing.manager

import android.content.Context
import android.graphics.Bitmap
import com.evvador.utility.Debug
import com.ctk.sdk.PosApiHelper
import com.zalsavel.html2bitmap.Html2Bitmap
import com.zalsavel.html2bitmap.content.WebViewContent
import com.starmicronics.starioextension.ICommandBuilder

class DocumentManager(val context: Context,
                      val iCommandBuilder: ICommandBuilder,
                      val htmlStringbuilder: StringBuilder,
                      val posApiHelper: PosApiHelper?) {

    fun getBitmapDocument(width: Int) : Bitmap? {
        Debug.d("PrinterManager", "htmlStringbuilder = $htmlStringbuilder")
        // The stylesheet makes every div bold at 22px and defines .divider, .monospace, .h1, .h2
        // and .h3 as classes, so fragments must use these class names rather than heading tags.
        val formatted = "<html><style>div{font-weight:bold !important;font-size:22px !important;line-height:15px;}.divider{border-bottom:1px solid #000}.monospace{font-weight:bold !important;font-family: monospace;} .h1 {font-size:35px !important;}.h2 {font-size:30px !important;}.h3 {font-size:28px !important;font-family: monospace;}</style><body>$htmlStringbuilder</body><html>"
        return Html2Bitmap.Builder().setContext(context).setBitmapWidth(width).setContent(WebViewContent.html(formatted)).build().bitmap
    }

}
