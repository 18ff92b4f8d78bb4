/*
 * Drives a customer-facing Presentation on a secondary display that renders the current order in a
 * WebView built from HTML asset templates. The main template is read once and cached. Each refresh
 * or refreshCashRecycler call rewrites the sections marked by custom tags such as payment-total or
 * ticket-client, then reloads the whole string into the WebView. Sections are filled from smaller
 * partial templates whose percent-delimited placeholders are substituted first. onCreate must have
 * run before either refresh method, because loadWebView uses the WebView assigned there.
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
import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.datas.payment.Movement
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.PaymentArrayList
import com.branono.devicerecognizer.POSDevices
import java.util.Locale

class PaymentPresentation(context: Context?, display: Display?) : Presentation(context, display) {

    companion object {
        const val TAG = "PaymentPresentation"
    }

    private lateinit var webView : WebView
    /**
     * Cached page HTML. It is null until the first refresh call, then kept and edited in place by
     * every later call, so sections a call does not rewrite keep their previous content.
     */
    private var paymentScreenHtml : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_payment)

        // On Solralio devices the root layout is sized to the full display size.
        if(POSDevices.isSolralio()){
            val size = Point()
            display.getSize(size)
            val layout = findViewById<View>(R.id.layout)
            layout.setLayoutParams(FrameLayout.LayoutParams(size.x, size.y))
        }

        webView = findViewById(R.id.webView)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
    }


    private fun initOrderScreen(){

        // The asset template is read and given its background colour and home message only once;
        // later calls reuse the already edited string.
        if(paymentScreenHtml == null) {
            paymentScreenHtml =  context.assets
                .open("presentations/payment_screen_html.html")
                .bufferedReader()
                .use { it.readText() }

            val backgoundColorHex = Tools.colorIntToHex(context, R.color.colorOnPrimaryContainer)

            paymentScreenHtml = paymentScreenHtml?.replace("%BACKGROUND_COLOR%", backgoundColorHex)
            val message =
                LocalPreferenceManager.getInstance(context)
                    .getString(LocalPreferenceConstant.VFDMessage, "")
            // The message falls back to empty when no VFD message preference is stored.
            regExp("vfd-home-message", message)
        }
    }

    // Replaces everything between <tag> and </tag> in the screen HTML with the given content
    private fun regExp(tag : String, replace : String) {
        // The pattern is greedy and matches across line breaks, so it spans from the first opening
        // tag to the last closing tag of that name. The tags are written back around the new
        // content, so the same section can be replaced again on the next refresh. Nothing changes
        // if the tag is absent.
        var regExp = Regex("<$tag>([\\s\\S]*)</$tag>")
        // The !! requires initOrderScreen to have filled the cache first. escapeReplacement keeps
        // any dollar signs or backslashes in the content literal rather than treating them as
        // group references.
        paymentScreenHtml = regExp.replace(paymentScreenHtml!!, Regex.escapeReplacement("<$tag>$replace</$tag>"))
    }

    /**
     * Rebuilds the client block, selected payment, item table, total and remaining amount of the
     * cached page in one pass, then reloads it. The cash-recycler section is not touched here and
     * keeps whatever refreshCashRecycler last wrote.
     */
    fun refresh(client: Client?, details: List<OrderDetail>, payments: PaymentArrayList?, dynamicTotalTTC: Float, change: Float) {
        initOrderScreen()

        if (client != null) {
            showClient(client)
        } else {
            regExp("ticket-client", "")
        }


        if(payments == null || payments.isEmpty()){
            regExp("payment-selected", "")
        } else {
            // Only the first element of the list is shown in the selected-payment section.
            showLastSelectedPayment(payments[0])
        }

        val loadItemList = LoadItemList(context)
        regExp("table-details", loadItemList.loadItems(details))

        regExp("payment-total",
            Tools.roundDecimals(context,
                dynamicTotalTTC,
            ) +  MerchantAccount.getInstance().currency.symbol
        )

        // A change of exactly zero clears the remaining-amount line. Any other value, negative
        // included, is shown after the stay_to_cash label.
        if (change != 0f) {
            regExp("payment-sold",
                context.getString(R.string.stay_to_cash) + " : " + Tools.roundDecimals(context,
                    change,
                ) + MerchantAccount.getInstance().currency.symbol
            )
        } else {
            regExp("payment-sold", "")
        }
        loadWebView()
    }

    private fun showClient(client: Client) {
        val clientHTML = context.assets
            .open("presentations/partial_client_screen_html.html")
            .bufferedReader()
            .use { it.readText() }

        // The client name is HTML-escaped before it goes into the template.
        var html =  clientHTML.replace("%CLIENT_NAME%", TextUtils.htmlEncode(client.toString()))

        // A credit of zero or less blanks the account line. A credit of 12.5 becomes the
        // uppercased client_account label, a colon, and the rounded amount with the currency
        // symbol.
        html = if (client.creditAmount > 0) {
            html.replace("%CLIENT_EUROS%",
                java.lang.String.format(
                    "%s : %s",
                    context.getString(R.string.client_account).uppercase(Locale.ROOT),
                    Tools.roundDecimals(context,
                        client.creditAmount,
                    ) +  MerchantAccount.getInstance().currency.symbol
                )
            )

        } else {
            html.replace("%CLIENT_EUROS%", "")
        }

        // Without the FIDELITY_GESTION option the %CLIENT_POINTS% placeholder is not replaced and
        // stays in the inserted HTML. With the option, points are truncated to an integer, so 7.9
        // shows as 7.
        if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION")) {
            html = if (client.fidelityPoints > 0) {

                html.replace("%CLIENT_POINTS%",
                    String.format(
                        "%d %s",
                        client.fidelityPoints.toInt(),
                        context.getString(R.string.fidelity_points).uppercase(Locale.ROOT)
                    )
                )

            } else {
                html.replace("%CLIENT_POINTS%", "")
            }
        }

        regExp("ticket-client", html)
    }

    private fun showLastSelectedPayment(payment: Movement) {
        val clientHTML = context.assets
            .open("presentations/partial_selected_payment_screen_html.html")
            .bufferedReader()
            .use { it.readText() }

        var html = clientHTML

        // Both replacements share one try block. If reading the payment mean name throws, the
        // amount substitution is skipped as well.
        try {
            html = html.replace("%PAYMENT_NAME%", payment.paymentMean.name)
            html = html.replace("%PAYMENT_AMOUNT%",
                Tools.roundDecimals(context,
                    payment.sum,
                ) +  MerchantAccount.getInstance().currency.symbol
            )
        } catch (e: Exception) {
            // the template keeps whatever could be filled in
        }

        regExp("payment-selected", html)
    }

    private fun loadWebView() {
        paymentScreenHtml?.let {
            // The whole cached string is reloaded on each call, so section edits become visible
            // only through this load.
            webView.loadDataWithBaseURL(
                "",
                it,
                "text/html",
                "UTF-8",
                ""
            )
        }
    }


    /**
     * Fills the cash-recycler section from its partial template with two caller-supplied text
     * lines and the rounded amount. It calls initOrderScreen itself, so it works even before the
     * first refresh.
     */
    fun refreshCashRecycler(
        cashRecyclerLine1: String,
        cashRecyclerAmount: Float,
        cashRecyclerLine2: String,
        change: Float
    ) {
        initOrderScreen()

        val clientHTML = context.assets
            .open("presentations/cash_recycler_screen_html.html")
            .bufferedReader()
            .use { it.readText() }

        var html = clientHTML.replace("%CASH_RECYCLER_TEXT_1%", cashRecyclerLine1)
        html = html.replace("%CASH_RECYCLER_TEXT_2%", cashRecyclerLine2)
        html = html.replace("%CASH_RECYCLER_AMOUNT%",
            Tools.roundDecimals(context,
                cashRecyclerAmount,
            ) +  MerchantAccount.getInstance().currency.symbol
        )

        regExp("cash-recycler", html)

        // The remaining amount shown here is change minus the recycler amount: a change of 10 and
        // an amount of 4 display 6 with the currency symbol. With a change of 0, the previous
        // payment-sold text is left in place.
        if (change != 0f) {
            regExp("payment-sold",
                context.getString(R.string.stay_to_cash) + " : " + Tools.roundDecimals(context,
                    change - cashRecyclerAmount,
                ) + MerchantAccount.getInstance().currency.symbol
            )
        }

        loadWebView()
    }
}
