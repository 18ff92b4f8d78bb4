/*
 * Drives a customer-facing second screen that shows either a slideshow or an HTML order summary.
 * refresh builds the summary by loading an HTML template from assets once, then swapping the
 * content between named tags for the selected item, client, line items and total before loading
 * the result into a WebView. When the ticket has no lines, it drops the cached page and starts the
 * slideshow task again. refreshCashRecycler and setWeight add cash and scale readouts to the same
 * screen. onCreate must run first, because it creates the WebView and weight views that every
 * other method uses.
 */
package com.evvador.presentations.internals

import android.app.Presentation
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Both arguments go straight to Presentation, so the screen it targets is whichever display the
 * caller passes in.
 */
class OrderPresentation(
    context: Context?, display: Display?
) : Presentation(context, display) {
    private lateinit var webView: WebView
    private lateinit var mainDirectory: File
    /**
     * Holds the working page. It stays null until initOrderScreen loads it, and refresh sets it
     * back to null for an empty ticket so that the next non-empty refresh reloads the template.
     */
    private var orderScreenHtml: String? = null

    /**
     * Stays set across refreshes until the caller replaces it, including while an empty ticket
     * shows the slideshow.
     */
    private var selectedItem: OrderDetail? = null

    private var sectionBalanceWeightLinearLayout: LinearLayout? = null
    private var sectionBalanceWeightTextView: TextView? = null

    init {
        Debug.d(TAG, "OrderPresentation")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout.
        setContentView(R.layout.presentation_order)

        // Product images are read from p_images under the app's external files directory, and
        // refresh points img tags there.
        mainDirectory = File(context.getExternalFilesDir(null).toString() + "/p_images")

        // On Solralio devices the root layout is sized explicitly to the full display size in
        // pixels.
        if (POSDevices.isSolralio()) {
            // The point is filled with the display size in pixels and applied as the root layout's
            // width and height.
            val point: Point = Point()
            display.getSize(point)
            val layout = findViewById<View>(R.id.layout)
            layout.layoutParams = FrameLayout.LayoutParams(point.x, point.y)
        }

        Debug.d(TAG, "onCreate")

        webView = findViewById(R.id.webView)
        webView.setWebChromeClient(WebChromeClient())
        webView.setWebViewClient(WebViewClient())
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)

        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setAllowContentAccess(true)
        webView.getSettings().setAllowFileAccessFromFileURLs(true)
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true)

        sectionBalanceWeightTextView = findViewById<TextView?>(R.id.sectionBalanceWeightTextView)
        sectionBalanceWeightLinearLayout =
            findViewById<LinearLayout?>(R.id.sectionBalanceWeightLinearLayout)

        // Runs once at creation, before any ticket has been shown.
        GetSlideShowTask(context, webView).execute()
    }

    fun setWeight(kilos: Float) {
        // Does nothing when called before onCreate has found the views.
        if (sectionBalanceWeightLinearLayout == null || sectionBalanceWeightTextView == null) {
            return
        }

        Debug.d(TAG, "setWeight = $kilos")

        sectionBalanceWeightLinearLayout!!.setVisibility(View.VISIBLE)
        // For example, 1.25 becomes "1.25 (" plus the kilogram label plus ")".
        sectionBalanceWeightTextView!!.setText(kilos.toString() + " (" + context.getString(R.string.balance_kg) + ")")
    }

    fun setSelectedItem(selectedItem: OrderDetail) {
        this.selectedItem = selectedItem
    }

    @Throws(IOException::class)
    private fun initOrderScreen() {
        // Runs only once per cached page, so the background colour and the VFD message are fixed
        // when the template loads. Every later call works on the same string.
        if (orderScreenHtml == null) {
            val template = context.getAssets()
                .open("presentations/order_screen_html.html").bufferedReader().use { it.readText() }
            orderScreenHtml = template.replace(
                "%BACKGROUND_COLOR%",
                Tools.colorIntToHex(context, R.color.colorOnPrimaryContainer)
            )

            val sharedPreferences = LocalPreferenceManager.getInstance(context)
            val vfdMessage =
                sharedPreferences.getString(LocalPreferenceConstant.VFDMessage, "")

            // The stored message is inserted into the page as given, without HTML encoding, and an
            // empty default clears the tag's content.
            regExp("vfd-home-message", vfdMessage)
        }
    }

    fun refresh(ticketToEdit: NoteTicket) {
        Debug.d(TAG, "refresh() is called")

        initOrderScreen()

        // An empty ticket sends control to the else branch, which shows the slideshow instead of
        // the summary.
        if (!ticketToEdit.details.isEmpty()) {
            // Add selected Item
            if (selectedItem != null) {
                val template = context.getAssets()
                    .open("presentations/partial_selected_item_screen_html.html")
                    .bufferedReader().use { it.readText() }

                val imagePath = "file:///" + mainDirectory.getAbsolutePath() + "/product-" +
                        selectedItem!!.orderable.id + ".png"
                Debug.d(TAG, imagePath)
                val selectedItemHtml = template.replace(
                    "%PRODUCT_IMG%", imagePath
                )
                    .replace(
                        "%PRODUCT_NAME%", TextUtils.htmlEncode(selectedItem!!.orderable.name)
                    )
                    .replace(
                        "%PRODUCT_PRICE%", Tools.roundDecimals(context, selectedItem!!.getDynamicTotalTTC(true))
                            .toString() + MerchantAccount.getInstance().currency.symbol
                    )

                // Without a selected item the tag is emptied, so a product shown by an earlier
                // refresh does not stay on screen.
                regExp("item-selected", selectedItemHtml)
            } else {
                regExp("item-selected", "")
            }

            if (ticketToEdit.client != null) {
                val template = context.getAssets()
                    .open("presentations/partial_client_screen_html.html")
                    .bufferedReader().use { it.readText() }

                val clientHtml: String = template.replace(
                    "%CLIENT_NAME%",
                    TextUtils.htmlEncode(ticketToEdit.client!!.toString())
                )

                // The account line appears only when the credit amount is above zero. Otherwise
                // the placeholder is removed.
                val clientHtml2 =
                    if (ticketToEdit.client!!.creditAmount > 0f) clientHtml
                        .replace(
                            "%CLIENT_EUROS%", String.format(
                                "%s : %s",
                                context.getString(R.string.client_account).uppercase(Locale.ROOT),
                                Tools.roundDecimals(context, ticketToEdit.client!!.creditAmount)
                                    .toString() + MerchantAccount.getInstance().currency.symbol
                            )
                        )
                    else
                        clientHtml.replace("%CLIENT_EUROS%", "")

                val clientHtml3: String

                // Points appear only when the merchant has this option. For example, 12.7 points
                // are cut to "12" by toInt and then followed by the upper-cased label.
                if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION"))
                    clientHtml3 =
                        if (ticketToEdit.client!!.fidelityPoints > 0f) clientHtml2.replace(
                            "%CLIENT_POINTS%",
                            String.format(
                                "%d %s",
                                ticketToEdit.client!!.fidelityPoints.toInt(),
                                context.getString(R.string.fidelity_points)
                                    .uppercase(Locale.ROOT)
                            )
                        )
                    else clientHtml2.replace("%CLIENT_POINTS%", "")
                else
                    clientHtml3 = clientHtml2

                regExp("ticket-client", clientHtml3)
            } else {
                regExp("ticket-client", "")
            }

            regExp(
                "table-details",
                LoadItemList(context).loadItems(ticketToEdit.details)
            )

            regExp(
                "order-total", Tools.roundDecimals(context, ticketToEdit.dynamicTotalTTC)
                    .toString() + MerchantAccount.getInstance().currency.symbol
            )

            // Nothing is displayed until this call, so all the tag replacements above reach the
            // WebView in one load.
            loadWebView()
        } else {
            Debug.d(TAG, "ticketToEdit.details.isEmpty()")
            orderScreenHtml = null
            GetSlideShowTask(context, webView).execute()
        }
    }

    fun refreshCashRecycler(cashRecyclerLine1: String, cashRecyclerAmount: Float, cashRecyclerLine2: String) {
        // Loads the base page when this is the first screen call, so the cash block can be
        // inserted without a ticket refresh.
        initOrderScreen()

        val template = context.getAssets()
            .open("presentations/cash_recycler_screen_html.html").bufferedReader()
            .use { it.readText() }

        // Both text lines are inserted without HTML encoding, unlike the product and client names.
        regExp("cash-recycler", template.replace("%CASH_RECYCLER_TEXT_1%", cashRecyclerLine1)
            .replace("%CASH_RECYCLER_TEXT_2%", cashRecyclerLine2)
            .replace(
                "%CASH_RECYCLER_AMOUNT%", Tools.roundDecimals(context, cashRecyclerAmount)
                    .toString() + MerchantAccount.getInstance().currency.symbol
            ))

        loadWebView()
    }

    // Replaces everything between <tag> and </tag> in the screen template with the given content.
    private fun regExp(tag: String, replace: String) {
        val regex = "<$tag>([\\s\\S]*)</$tag>"
        orderScreenHtml = orderScreenHtml!!.replace(regex.toRegex(), Regex.escapeReplacement("<$tag>$replace</$tag>"))
    }

    private fun loadWebView() {
        if (orderScreenHtml != null) {
            webView.loadDataWithBaseURL("", orderScreenHtml!!, "text/html", "UTF-8", "")
        }
    }

    companion object {
        const val TAG: String = "OrderPresentation"
    }
}
