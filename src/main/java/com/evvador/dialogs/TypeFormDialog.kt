/*
 * Shows an embedded Typeform survey inside a dialog's WebView. The form ID is picked from the
 * requested form type and from whether the merchant's resaler has id 1. The ID and three account
 * values go into a self-contained HTML page that loads the Typeform embed script. That page is
 * loaded straight from a string, and only the negative button is left to close the dialog.
 */
package com.evvador.dialogs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.utility.Debug

class TypeFormDialog(context: Context?, type: TypeFormEnum) : MyDialog(context, View.inflate(context, R.layout.dialog_webview, null)) {
    enum class TypeFormEnum {
        webshop,
        fidelity,
        deliverect,
        reserve
    }

    init {

        // Direct merchants are those whose resaler id is 1; the `!!` throws if the account has no
        // resaler.
        val isDirect = MerchantAccount.instance.resaler!!.id == 1L

        val webView = findViewById<WebView>(R.id.webView)
        webView.webChromeClient = WebChromeClient()
        // The embed script runs in the page, so JavaScript and DOM storage must be on for the
        // widget to render.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With LOAD_NO_CACHE, each time the dialog opens it fetches the embed script again instead
        // of using a cached copy.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().setAcceptCookie(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val resaler = MerchantAccount.instance.resaler!!.name
        val resalerMail = MerchantAccount.instance.resaler!!.supportMail
        val accountMail = MerchantAccount.instance.mail

        // Picks one of eight IDs by type and direct flag; for example, type fidelity with resaler
        // id 1 gives TYPEFORM_FIDELITY_DIRECT, and any other resaler gives
        // TYPEFORM_FIDELITY_RESALER.
        val urlForm = if (type == TypeFormEnum.webshop) {
            if (isDirect) TYPEFORM_WEBSHOP_DIRECT else TYPEFORM_WEBSHOP_RESALER
        } else if (type == TypeFormEnum.fidelity) {
            if (isDirect) TYPEFORM_FIDELITY_DIRECT else TYPEFORM_FIDELITY_RESALER
        } else if (type == TypeFormEnum.reserve) {
            if (isDirect) TYPEFORM_RESERVE_DIRECT else TYPEFORM_RESERVE_RESALER
        } else if (type == TypeFormEnum.deliverect) {
            if (isDirect) TYPEFORM_DELIVERECT_DIRECT else TYPEFORM_DELIVERECT_RESALER
        } else {
            ""
        }

        // account values are escaped before being placed inside the HTML attribute
        val data = "<!DOCTYPE html>" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\">" +
                "<head>" +
                "<meta content=\"text/html;charset=UTF-8\" http-equiv=\"Content-Type\">" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
                "</head>" +
                "<body>" +
                "<div style=\"padding:8px;\"><div data-tf-widget=\"" + urlForm + "\" " +
                "data-tf-hidden=\"resaler=" + TextUtils.htmlEncode(resaler.toString()) +
                ",resaler_mail=" + TextUtils.htmlEncode(resalerMail.toString()) +
                ",account_mail=" + TextUtils.htmlEncode(accountMail.toString()) + "\"" +
                " style=\"min-width:400px;width:100%;height:600px;\"></div>" +
                "<script src=\"https://embed.typeform.com/next/embed.js\"></script></div>" +
                "</body>" +
                "</html>"
        Debug.d("MyDialog", "urlForm = $urlForm")
        Debug.d("MyDialog", "data = $data")
        // A null base URL and null MIME type load the string as an HTML page with no origin of its
        // own; the embed script is fetched by its absolute URL.
        webView.loadDataWithBaseURL(null, data, null, "UTF-8", null)

        // Only the negative button stays visible, and it just dismisses the dialog.
        setNeutralVisibility(View.GONE)
        setPositiveVisibility(View.GONE)
        setNegativeListener { dismiss() }
    }

    /**
     * One form ID per form type, for both direct and resaler merchants.
     */
    companion object {
        // typeform Webshop
        val TYPEFORM_WEBSHOP_DIRECT = "E0f9FHva"
        val TYPEFORM_WEBSHOP_RESALER = "t2IBsTh0"

        // typeform Fidelity
        val TYPEFORM_FIDELITY_DIRECT = "d0Vhjknb"
        val TYPEFORM_FIDELITY_RESALER = "AkQLL3CT"

        // typeform Reserve
        val TYPEFORM_RESERVE_DIRECT = "ELo5aTkX"
        val TYPEFORM_RESERVE_RESALER = "AvWByRgh"

        // typeform Deliverect
        val TYPEFORM_DELIVERECT_DIRECT = "u23t5dyI"
        val TYPEFORM_DELIVERECT_RESALER = "m2e8LPlx"
    }
}
