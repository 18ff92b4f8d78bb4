/*
 * Shows an activation agreement as a title and an HTML body whose links become clickable spans.
 * create builds the view and fills it. Each QrcLinkType tag is registered as a link key, so a body
 * link whose url equals a tag reports that type to the listener, and any other link does nothing.
 * The listener is set with a lifecycle owner and cleared when that owner is destroyed, unless
 * another block has replaced it.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed

class QrcActivationBottomSheetContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal var listener: Listener? = null
    private lateinit var agreementTitle: TextView
    private lateinit var agreementBody: TextView

    init {
        inflate(context, R.layout.qrc_activation_bottom_sheet_content, this)
        agreementTitle = findViewById(R.id.qrc_activation_bottom_sheet_content_agreement_title)
        agreementBody = findViewById(R.id.qrc_activation_bottom_sheet_content_agreement_body)
    }

    private fun initView(activationDetailTitle: String, activationDetailBody: String) {
        agreementTitle.text = activationDetailTitle
        val textHighlightColor = ContextCompat.getColor(context, R.color.textHighlight)
        // Each handler reads the listener at click time, so a listener set after create still gets
        // the clicks.
        agreementBody.text = HtmlTextBuilder(activationDetailBody, textHighlightColor).apply {
            QrcLinkType.values()
                .forEach { qrcLinkType ->
                    onLinkClick(qrcLinkType.tag) {
                        listener?.onLinkClick(qrcLinkType)
                    }
                }
        }.build()
        // Without this movement method the clickable spans would not react to taps.
        agreementBody.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setListener(
        owner: LifecycleOwner,
        block: Listener
    ) {
        owner.lifecycle.onDestroyed {
            // The identity check keeps a later listener from being cleared by an earlier owner's
            // destruction.
            if (this.listener === block) {
                this.listener = null
            }
        }
        this.listener = block
    }

    interface Listener {
        fun onLinkClick(type: QrcLinkType)
    }

    companion object {
        fun create(
            context: Context,
            activationDetailTitle: String,
            activationDetailBody: String
        ) = QrcActivationBottomSheetContentView(context).also {
            it.initView(activationDetailTitle, activationDetailBody)
        }
    }
}
