/*
 * Shows a Spannable as a vertical LinearLayout of TextViews, rebuilt on each setSpannableHtml
 * call. Usually one TextView holds the whole text with link handling; below API 30 with touch
 * exploration on, toParts splits the text at each ClickableSpan so each link becomes its own view
 * whose click listener runs the span. The stored text appearance is applied only when TextViews
 * are created, so setTextAppearance must be called before setSpannableHtml.
 */
package com.zalsavel.android.qrc.ui.view

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.UpdateAppearance
import android.util.AttributeSet
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

class HtmlClickableTextViewCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Null leaves each TextView with its default style.
     */
    private var textAppearance: Int? = null

    init {
        orientation = VERTICAL
    }

    private fun inflateDefaultLayout(input: Spannable) {
        val textView = inflateTextView()
        textView.text = input
        addView(textView)
    }

    private fun inflateTalkBackLayout(input: Spannable) {
        val parts = toParts(input)
        val actions = parts.filterIsInstance<Part.SpanClickable>()

        // With no links there is nothing to split, so the plain layout is used.
        if (actions.isEmpty()) {
            inflateDefaultLayout(input)
            return
        }

        // A single link keeps the text whole and makes the entire TextView trigger that span, so
        // one activation of the view runs it.
        if (actions.size == 1) {
            val textView = inflateTextView()
            textView.text = input
            textView.setOnClickListener {
                actions.first().span.span.onClick(it)
            }
            addView(textView)
        } else {
            // With several links, each part gets its own TextView, added in part order.
            parts.forEach {
                val textView = inflateTextView()

                when (it) {
                    is Part.SpanClickable -> {
                        textView.setOnClickListener { view ->
                            it.span.span.onClick(view)
                        }

                        SpannableStringBuilder(it.value).apply {
                            // The wrapper is a CharacterStyle, not a ClickableSpan, so
                            // LinkMovementMethod ignores it: the text keeps the link look while
                            // taps reach the view's listener.
                            setSpan(it.span.span, 0, it.value.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        }.also {
                            textView.text = it
                        }
                    }
                    is Part.Text -> {
                        textView.text = it.value
                        // Blank parts, such as the empty tail left when the text ends with a link,
                        // are skipped by the screen reader.
                        if (it.value.isBlank()) {
                            textView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    }
                }

                addView(textView)
            }
        }
    }

    private fun inflateTextView(): TextView =
        TextView(context).apply {
            movementMethod = LinkMovementMethod.getInstance()
            textAppearance?.let {
                TextViewCompat.setTextAppearance(this, it)
            }
        }

    /**
     * True only when accessibility and touch exploration are both on; a missing
     * AccessibilityManager gives false.
     */
    private fun isTalkBackEnabled(context: Context): Boolean =
        ContextCompat.getSystemService(context, AccessibilityManager::class.java)?.let {
            it.isEnabled && it.isTouchExplorationEnabled
        } ?: false

    /**
     * Emits the text before each span, the span's own text, then everything after the last span.
     * For "Intro\nSee link end" with a span on "link": Text("Intro"), SpanClickable("link"),
     * Text(" end").
     */
    private fun toParts(input: Spannable) = mutableListOf<Part>().also { result ->

        var pos = 0

        input.getSpans(0, input.length, ClickableSpan::class.java)
            .forEach { clickableSpan ->

                val startAction = input.getSpanStart(clickableSpan)
                val endAction = input.getSpanEnd(clickableSpan)

                input.subSequence(pos, startAction).toString()
                    .let {
                        // Text before a link is cut at its last newline, dropping the partial line
                        // the link sits on; with no newline it stays whole.
                        it.lastIndexOf("\n").takeUnless { i -> i == -1 }
                            ?.let { i -> it.substring(0, i) } ?: it
                    }
                    .also {
                        result += Part.Text(it)
                    }

                result += Part.SpanClickable(
                    input.subSequence(startAction, endAction).toString(),
                    ClickableSpanWrapper(clickableSpan)
                )

                pos = endAction
            }

        result += Part.Text(input.subSequence(pos, input.length).toString())
    }

    fun setSpannableHtml(input: Spannable) {
        // Clears earlier views so repeated calls replace the content rather than append to it.
        removeAllViews()
        // API 30 and later, or no touch exploration, always use the single-TextView layout.
        if (Build.VERSION.SDK_INT >= 30 || !isTalkBackEnabled(context)) {
            inflateDefaultLayout(input)
        } else {
            inflateTalkBackLayout(input)
        }
    }

    fun setTextAppearance(@StyleRes textAppearance: Int) {
        this.textAppearance = textAppearance
    }

    sealed class Part {
        class Text(val value: String): Part()
        class SpanClickable(val value: String, val span: ClickableSpanWrapper): Part()
    }

    //Wraps a ClickableSpan and forwards only its appearance.
    class ClickableSpanWrapper(val span: ClickableSpan): CharacterStyle(), UpdateAppearance {

        override fun updateDrawState(tp: TextPaint) {
            span.updateDrawState(tp)
        }
    }
}
