/*
 * Scans the app's presentation_images folder for files, caches their file URLs in a shared
 * companion list, and loads an HTML page into a WebView. The page is a gallery template filled
 * with those URLs when any exist, and otherwise a home page read from a JSON resource. execute
 * hands doInBackground's result to onPostExecute through Observable. The cache lasts across
 * instances until something sets paths back to null.
 */
package com.evvador.presentations.internals

import android.content.Context
import android.webkit.WebView
import com.evvador.asynctask.coroutines.Observable
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import java.io.File
import java.lang.ref.WeakReference

class GetSlideShowTask(private val context: Context, webView: WebView) {

    /**
     * Held weakly so the task does not keep the WebView alive. get() may return null once the view
     * is collected, and onPostExecute catches the resulting exception.
     */
    private val webView: WeakReference<WebView> = WeakReference(webView)
    /**
     * The folder path is built and the folder created when the task is constructed. The !! throws
     * if getExternalFilesDir returns null.
     */
    private val mainDirectoryPath = File(context.getExternalFilesDir(null)!!.path + "/" + HomePresentation.FOLDER_NAME)
        .apply {
            mkdirs()
        }.path

    companion object {
        /**
         * Shared cache of file URLs, where null means not scanned yet. An empty list also counts
         * as scanned, so an empty or failed scan is not retried until paths is reset.
         */
        var paths: ArrayList<String>? = null
    }

    fun execute() {
        Observable.fromCallable(
            { doInBackground() },
            { onPostExecute(it) },
            { Debug.e("HomePresentation", "Throwable " + it.message) })
    }

    protected fun doInBackground(): ArrayList<String>? {
        return if (paths != null) {
            Debug.d("HomePresentation", "urls != null")
            Debug.d("HomePresentation", "urls size = " + paths?.size)
            paths
        } else {
            // The list is published before scanning, so an exception midway leaves the URLs found
            // so far in the cache.
            paths = ArrayList()
            try {
                val f = File(mainDirectoryPath)
                val pictures = f.listFiles()
                if (pictures != null) {
                    Debug.d("HomePresentation", "pictures :" + pictures.size)
                    for (picture in pictures) {
                        if (!picture.isDirectory) {
                            // Add the image url to an array
                            paths?.add("file:///" + picture.absolutePath)
                        }
                    }
                }
            } catch (e: Exception) {
                Debug.e("HomePresentation", "Exception:" + e.message)
            }
            Debug.d("HomePresentation", "urls size = " + paths?.size)
            paths
        }
    }

    protected fun onPostExecute(urls: ArrayList<String>?) {
        try {
            // The choice depends on the shared paths cache, not on the urls argument.
            if (paths != null && paths!!.size != 0) {
                webView.get()!!.loadDataWithBaseURL("", initHomeWithGallery(), "text/html", "UTF-8", "")
            } else {
                webView.get()!!.loadDataWithBaseURL("", initHomeWithoutGallery(), "text/html", "UTF-8", "")
            }
        } catch (e: NullPointerException) {
            Debug.e("HomePresentation", "NullPointerException:" + e.message)
        }

    }

    private fun initHomeWithGallery(): String {
        Debug.d("HomePresentation", "initHomeWithGallery() is called")
        var html = context.assets.open("presentations/gallery_screen_html.html").bufferedReader().use { it.readText() }
        val link = Tools.implode(",", paths)
        html = html.replace("%IMAGE_LINKS%", link)
        Debug.d("HomePresentation", html)
        return html
    }

    private fun initHomeWithoutGallery(): String {
        Debug.d("HomePresentation", "initHomeWithoutGallery() is called")
        try {
            val jsonHTML = Tools.readJSONFile(webView.get()!!.context, "screens_html")
            if (jsonHTML != null && jsonHTML.has("home_screen_html")) {
                val homeHtml = jsonHTML.get("home_screen_html").asString
                if (homeHtml.isNotEmpty()) {
                    return homeHtml
                }
            }
        } catch (e: Exception) {
            Debug.e("HomePresentation", "Exception:" + e.message)
        }

        // Returned when the JSON is missing, lacks home_screen_html, holds an empty value or fails
        // to parse, so the WebView gets an empty page.
        return ""
    }
}
