/*
 * Shows a full-screen WebView on a secondary display as an Android Presentation. onCreate clears
 * the shared slide-show cache, resizes the layout on Solralio devices and logs the display size in
 * dp. It then enables JavaScript and file access and starts GetSlideShowTask to fill the page.
 */
package com.evvador.presentations.internals

import android.app.Presentation
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.evvador.R
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices

class HomePresentation(context: Context, display: Display) :
    Presentation(context, display) {

    companion object {
        const val TAG = "HomePresentation"
        const val FOLDER_NAME = "presentation_images"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_home)
        // Forces the task to rescan the image folder, so each new presentation picks up images
        // added since the last one.
        GetSlideShowTask.paths = null

        // On Solralio devices, size the layout to the whole display
        if (POSDevices.isSolralio()) {
            val size = Point()
            this.display.getSize(size)
            findViewById<View>(R.id.layout).layoutParams = FrameLayout.LayoutParams(size.x, size.y)
        }

        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Dividing pixels by density gives dp; for example, 1080 px at density 2.0 is 540 dp.
        val dpHeight = outMetrics.heightPixels / density
        val dpWidth = outMetrics.widthPixels / density
        Debug.d(HomePresentation.TAG, "dpHeight = $dpHeight")
        Debug.d(HomePresentation.TAG, "dpWidth = $dpWidth")

        val webView = findViewById<WebView>(R.id.webView)
        webView.visibility = View.VISIBLE
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true

        GetSlideShowTask(context, webView).execute()
    }


}
