/*
 * Fills a dialog with an asset's name, its amount followed by the merchant currency symbol, its
 * reference and its dates, and lets the user confirm it only while it is unused. Date strings are
 * parsed with one of two patterns and reformatted through getDateString. A used asset shows its
 * date of use and hides the positive button; an unused one shows its expiration and, on confirm,
 * dismisses before running successRunnable.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.evvador.R
import com.evvador.datas.Asset
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.StringUtils

class ScAssetDialog(ctx: Activity, asset: Asset, successRunnable: Runnable) : MyDialog(ctx,
    View.inflate(ctx, R.layout.asset_view, null)
) {
    companion object {
        const val TAG = "ScAssetDialog"
    }

    /**
     * A null date gives an empty string; otherwise the time in milliseconds is formatted with the
     * full date pattern and its first letter capitalized.
     */
    private fun getDateString(time: Date?): String {
        return if (time == null) {
            ""
        } else {
            StringUtils.capitalize(Tools.secondsToString(time.time, Tools.STRING_FULL_DATE_PATTERN))
        }
    }

    init {
        val niceName: TextView = view.findViewById(R.id.name)
        val amount: TextView = view.findViewById(R.id.amount)
        val date: TextView = view.findViewById(R.id.date)
        val dateUsedTV: TextView = view.findViewById(R.id.date_used)
        val endDate: TextView = view.findViewById(R.id.expiration)
        val reference: TextView = view.findViewById(R.id.reference)
        val dateUsedContainer: LinearLayout = view.findViewById(R.id.date_used_layout)
        val expirationContainer: LinearLayout = view.findViewById(R.id.expiration_layout)

        // Creation and use dates share this pattern, while the expiration is parsed with
        // DATE_PATTERN; both use the device locale.
        val dateFormat = SimpleDateFormat(
            Tools.DEFAULT_DATE_PATTERN,
            Locale.getDefault()
        )

        val expirationFormat = SimpleDateFormat(
            Tools.DATE_PATTERN,
            Locale.getDefault()
        )

        niceName.text = asset.name
        amount.text = Tools.roundDecimals( ctx, asset.amount) + MerchantAccount.instance.currency.symbol
        reference.text = asset.reference
        var d: Date?
        try {
            d = dateFormat.parse(asset.date)
            date.text = getDateString(d)
        } catch (e: Exception) {
        }

        // Both optional rows start hidden and exactly one is shown again, depending on isUsed.
        expirationContainer.visibility = View.GONE
        dateUsedContainer.visibility = View.GONE
        if (asset.isUsed) {
            dateUsedContainer.visibility = View.VISIBLE
            try {
                d = dateFormat.parse(asset.dateUsed)
                dateUsedTV.text = getDateString(d)
            } catch (e: Exception) {
            }

        } else {
            expirationContainer.visibility = View.VISIBLE
            try {
                d = expirationFormat.parse(asset.expiration)
                endDate.text = getDateString(d)
            } catch (e: Exception) {
            }
        }

        setNegativeListener { dismiss() }

        if (!asset.isUsed)
            setPositiveListener {
                dismiss()
                successRunnable.run()
            }
        else
            setPositiveVisibility(View.GONE)
    }
}
