/*
 * Shows a payment info screen whose texts come from the subclass through fragmentResources: a
 * toolbar title, a heading, three numbered items, an optional description and an HTML footer.
 * onViewCreated binds and fills every view in one pass. Footer links are turned into clickable
 * spans, and each click is handed to the abstract onLinkClick, whose Intent, if any, is started.
 * When the font scale setting reported by isFontScaleEnabled is on, the bullet backgrounds are
 * cleared.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.activation.HtmlTextBuilder
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.view.HtmlClickableTextViewCompat

abstract class InfoFragment : Fragment() {
    internal abstract val fragmentResources: InfoFragmentResources
    /**
     * Returning null makes the link click do nothing; a non-null Intent is passed to
     * startActivity.
     */
    internal abstract fun onLinkClick(type: QrcLinkType): Intent?

    private lateinit var toolbar: Toolbar

    private lateinit var infoTitle: TextView

    private lateinit var infoContainerOne: View
    private lateinit var infoItemOne: TextView
    private lateinit var infoContainerTwo: View
    private lateinit var infoItemTwo: TextView
    private lateinit var infoContainerThree: View
    private lateinit var infoItemThree: TextView
    private lateinit var infoDescription: TextView

    private lateinit var infoFooter: HtmlClickableTextViewCompat

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.qrc_payment_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setTitle(fragmentResources.title)
        // The toolbar's navigation icon behaves like the system back button by delegating to the
        // activity.
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        infoTitle = view.findViewById(R.id.qrc_payment_info_title)
        infoTitle.setText(fragmentResources.infoTitle)

        infoContainerOne = view.findViewById(R.id.qrc_payment_info_item_1_container)
        infoItemOne = view.findViewById(R.id.qrc_payment_info_item_1)
        infoItemOne.setText(fragmentResources.infoItemOne)
        // The description is set on the container rather than on the text view and is prefixed
        // with "1. "; items two and three follow the same pattern.
        infoContainerOne.contentDescription = "1. " + fragmentResources.infoItemOne

        infoContainerTwo = view.findViewById(R.id.qrc_payment_info_item_2_container)
        infoItemTwo = view.findViewById(R.id.qrc_payment_info_item_2)
        infoItemTwo.setText(fragmentResources.infoItemTwo)
        infoContainerTwo.contentDescription = "2. " + fragmentResources.infoItemTwo

        infoContainerThree = view.findViewById(R.id.qrc_payment_info_item_3_container)
        infoItemThree = view.findViewById(R.id.qrc_payment_info_item_3)
        infoItemThree.setText(fragmentResources.infoItemThree)
        infoContainerThree.contentDescription = "3. " + fragmentResources.infoItemThree

        infoDescription = view.findViewById(R.id.qrc_payment_info_description)
        val descriptionText = fragmentResources.infoDescription
        // A null description hides the view with GONE, so it takes no space in the layout.
        if (descriptionText != null) {
            infoDescription.setText(descriptionText)
        } else {
            infoDescription.visibility = View.GONE
        }

        val footerText = fragmentResources.infoFooter

        val textHighlightColor = ContextCompat.getColor(requireContext(), R.color.textHighlight)

        val spannable = HtmlTextBuilder(
            footerText,
            textHighlightColor
        ).apply {
            // A handler is registered for each QrcLinkType's tag, so every link type known to the
            // enum can be clicked in the footer.
            for (linkType in QrcLinkType.values()) {
                onLinkClick(linkType.tag) {
                    // The label qualifier is needed because inside apply an unqualified
                    // onLinkClick resolves to the builder's method; this calls the fragment's
                    // abstract one instead.
                    this@InfoFragment.onLinkClick(linkType)?.let { startActivity(it) }
                }
            }
        }.build()

        infoFooter = view.findViewById(R.id.qrc_payment_info_footer)
        // The text appearance is applied before the spannable is set.
        infoFooter.setTextAppearance(R.style.TextAppearance_Otto_Regular)
        infoFooter.setSpannableHtml(spannable)

        if (requireContext().isFontScaleEnabled) {
            // The bullets of all three items get the same transparent background.
            val backgroundColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            view.findViewById<TextView>(R.id.qrc_payment_info_item_1_bullet)
                    .setBackgroundColor(backgroundColor)
            view.findViewById<TextView>(R.id.qrc_payment_info_item_2_bullet)
                    .setBackgroundColor(backgroundColor)
            view.findViewById<TextView>(R.id.qrc_payment_info_item_3_bullet)
                    .setBackgroundColor(backgroundColor)
        }
    }
}
