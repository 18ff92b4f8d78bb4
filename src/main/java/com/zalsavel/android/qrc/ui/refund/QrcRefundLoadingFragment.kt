/*
 * Shows a spinning progress indicator while a refund loads. The layout is inflated in
 * onCreateView, then onViewCreated builds a circular progress drawable with the dimension-defined
 * stroke width and the primary action colour, starts it and puts it into the layout's icon view.
 * The running drawable is kept in a field so onDestroyView can stop its animation when the view
 * goes away.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zalsavel.android.qrc.sdk.api.R

class QrcRefundLoadingFragment : Fragment() {

    /**
     * Null until onViewCreated builds the drawable, and replaced with a new drawable each time a
     * view is created.
     */
    private var progressIcon: CircularProgressDrawable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.qrc_refund_loading_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The safe call skips the stop when no view was ever created.
        progressIcon?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.qrc_refund_loading_icon).apply {
            // A single colour in the scheme gives a one-colour spinner; start() begins the
            // animation before the drawable is shown.
            progressIcon = CircularProgressDrawable(requireContext()).apply {
                strokeWidth = this@QrcRefundLoadingFragment.resources.getDimension(R.dimen.qrc_payment_loading_stroke_width)
                setColorSchemeColors(
                    ResourcesCompat.getColor(
                        this@QrcRefundLoadingFragment.resources,
                        R.color.actionPrimaryBackgroundDefault,
                        null
                    )
                )
                start()
            }
            setImageDrawable(progressIcon)
        }
    }
}
