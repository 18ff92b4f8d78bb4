/*
 * Turns a list of order details into one HTML table by filling asset templates. loadItems fills
 * the detail template once per top-level line. Its %SUBDETAIL% slot receives the output of
 * loadSubItems, which fills the subdetail template for every attribute at any depth. Names and
 * comments are HTML-encoded before they are inserted.
 */
package com.evvador.presentations.internals

import android.content.Context
import android.text.TextUtils
import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import java.io.IOException

/*
    Cette classe génére du code html à partir des détails d'une commande.
 */
class LoadItemList(private var context: Context) {
    companion object {
        const val TAG = "LoadItemList"
    }

    init {
        Debug.d(TAG, "LoadItemList")
    }

    fun loadItems(details: List<OrderDetail>): String {
        val subdetailFrameString = context.assets.open("presentations/detail_screen_html.html").bufferedReader().use { it.readText() }

        var loadedList = ""
        for (detail in details){

            // replace changes every occurrence of a placeholder, and a placeholder absent from the
            // template is simply left alone.
            var frame = subdetailFrameString.replace("%NAME%", TextUtils.htmlEncode(detail.shortName))
            frame = frame.replace("%COMMENT%", TextUtils.htmlEncode(detail.comment))
            if(detail.comment.isEmpty()) {
                frame = frame.replace("%COMMENT_STYLE%", "display:gone")
            }else{
                frame = frame.replace("%COMMENT_STYLE%", "")
            }
            frame = frame.replace("%QTY%", if(detail.quantity == detail.quantity) "%d".format(detail.quantity.toInt()) else "%s".format(detail.quantity))

            // Free lines show the localized free label. Other lines show the rounded TTC total
            // followed by the merchant's currency symbol.
            if(detail.isFree) frame = frame.replace("%PRICE%", context.getString(R.string.free))
            else frame = frame.replace("%PRICE%", Tools.roundDecimals(context, detail.getDynamicTotalTTC(true)) + MerchantAccount.getInstance().currency.symbol)

            loadedList += frame.replace("%SUBDETAIL%",loadSubItems(detail.attributes))

        }
        return "<table>$loadedList</table>"
    }
    /**
     * Builds the HTML of the given attributes from the subdetail template,
     * recursing into the attributes of each attribute.
     */
    @Throws(IOException::class)
    private fun loadSubItems(details: List<OrderDetail>): String {
        // The asset is reopened on every call, including each recursive one. An empty list returns
        // an empty string, which ends the recursion.
        val subdetailFrameString = context.assets.open("presentations/subdetail_screen_html.html").bufferedReader().use { it.readText() }

        var loadedList = ""
        for (detail in details){

            var frame = subdetailFrameString
            frame = frame.replace("%NAME%", TextUtils.htmlEncode(detail.shortName))
            frame = frame.replace("%QTY%", if(detail.quantity == detail.quantity) "%d".format(detail.quantity.toInt()) else "%s".format(detail.quantity))
            frame = frame.replace("%COMMENT%", TextUtils.htmlEncode(detail.comment))
            if(detail.comment.isEmpty()) {
                frame = frame.replace("%COMMENT_STYLE%", "display:gone")
            }else{
                frame = frame.replace("%COMMENT_STYLE%", "")
            }
            // Attributes show no price.
            frame = frame.replace("%PRICE%", "")

            // Nested attributes are appended right after their parent's frame, giving a flat
            // sequence. For example, a line with attributes A (holding A1) and B yields A, A1, B.
            loadedList += frame + loadSubItems(detail.attributes)
        }
        return loadedList
    }
}
