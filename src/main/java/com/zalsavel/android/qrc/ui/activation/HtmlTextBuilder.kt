package com.zalsavel.android.qrc.ui.activation

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.core.text.getSpans
import androidx.core.text.parseAsHtml
import java.util.LinkedHashMap

/**
 * A builder that allows substitution of URLSpans
 * @param text: html text
 * @param color: color
 */
internal class HtmlTextBuilder(private val text: String, private val color: Int) {
    /**
     * Insertion-ordered; a repeated key replaces the earlier action.
     */
    private val onClickMap = LinkedHashMap<String, (() -> Unit)>()
    /**
     * Finds URLSpans and allows to replace them, if a matching key was provided via onLinkClick.
     */
    fun build(): Spannable {
        val spanned = text.parseAsHtml(HtmlCompat.FROM_HTML_MODE_LEGACY)
        val urlSpans = spanned.getSpans<URLSpan>()

        return SpannableStringBuilder(spanned).apply {
            // Drops every span from the parsed HTML, including bold or other styling, so only the
            // rebuilt link spans remain.
            clearSpans()
            urlSpans.forEach {
                // Links with no registered action still render as links but do nothing on click.
                val onClickAction = onClickMap[it.url] ?: {} // default on click action
                setSpan(
                    CustomUrlSpan(color, onClickAction),
                    spanned.getSpanStart(it),
                    spanned.getSpanEnd(it),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
    }

    /**
     * Substitutes URLSpans whose url equals the key with action code block.
     */
    fun onLinkClick(key: String, action: (() -> Unit)) = this.apply {
        onClickMap[key] = action
    }

    class CustomUrlSpan(
        private val linkColor: Int,
        private val onClick: () -> Unit
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            onClick.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = linkColor
        }
    }
}
