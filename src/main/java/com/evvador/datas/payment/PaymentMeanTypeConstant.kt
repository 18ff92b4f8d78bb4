/*
 * Fixed categories of payment means, each with a numeric id and a string resource holding its
 * display title.
 */
package com.evvador.datas.payment

import android.content.Context
import androidx.annotation.StringRes
import com.evvador.R

enum class PaymentMeanTypeConstant(val id: Int, @field:StringRes private val title: Int) {
    TYPE_UNDEFINED(0, R.string.TYPE_UNDEFINED),
    TYPE_INTERFACES(1, R.string.TYPE_INTERFACES),
    TYPE_SYSTEM_GENERAL(2, R.string.TYPE_SYSTEM_GENERAL),
    TYPE_SYSTEM_CLIENTS(3, R.string.TYPE_SYSTEM_CLIENTS),
    TYPE_SYSTEM_TITRE(4, R.string.TYPE_SYSTEM_TITRE),
    TYPE_CUSTOM(5, R.string.TYPE_CUSTOM);

    /**
     * Resolves the title through the given Context, so the text follows that context's locale.
     */
    fun getTitle(ctx: Context): String {
        return ctx.getString(title)
    }

    companion object {
        const val TAG = "PaymentMeanTypeConstant"
    }
}
