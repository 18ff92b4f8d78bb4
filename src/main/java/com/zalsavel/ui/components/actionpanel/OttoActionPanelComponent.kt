/*
 * Shows a dialog panel with an optional title, a list of options and an underlined cancel button.
 * The Builder collects the texts, options, cancel flag, click listener and an optional adapter,
 * and private newInstance factories store everything except the adapter in the fragment's argument
 * Bundle. The adapter is assigned to the instance directly instead. onViewCreated reads the Bundle
 * back, binds the views and wires the clicks: option and cancel clicks go to the listener when one
 * was given, and otherwise they dismiss the panel. Window flags and the enter/exit animation are
 * set in onActivityCreated, with the animation chosen by screen size.
 */
package com.zalsavel.ui.components.actionpanel

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.AutoSizeDialogFragment
import com.zalsavel.ui.extentions.setUnderline
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

class OttoActionPanelComponent : AutoSizeDialogFragment() {

    private var titleText: String? = null
    private var options: List<OttoActionPanelOption>? = null
    private var cancelBtnText: String? = null
    /**
     * Unlike the other fields, this is never read from arguments; only the second newInstance
     * assigns it, and when set it is used in place of a new OttoActionPanelOptionAdapter.
     */
    private var headerFooterAdapter: OttoActionPanelOptionAdapter? = null
    private var titleContentDescription: String? = null
    private var cancelBtnContentDescription: String? = null
    private var ctaBtnClickListener: OttoActionPanelComponentClickListeners? = null
    /**
     * These public views are lateinit and are bound in onViewCreated, so reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView
    lateinit var optionsView: RecyclerView
    lateinit var cancelBtnView: Button
    private lateinit var contentViewGroup: CoordinatorLayout
    private lateinit var containerGroup: ConstraintLayout

    override fun getMergeLayoutRes(): Int =
        R.layout.component_actionpanel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // statusBarColor exists from API 21; the flag lets the window draw the system bar
        // background so the transparent colour takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog?.window?.statusBarColor = ResourcesCompat.getColor(resources, android.R.color.transparent, null)
        }

        // Large screens get a fade/zoom animation, and other screens get the slide-from-bottom
        // animation.
        if (isLargeScreen()) dialog?.window?.attributes?.windowAnimations = R.style.DialogComponent_Otto_Fade_Zoom_Animation
        else dialog?.window?.attributes?.windowAnimations = R.style.DialogComponent_Otto_Slide_Bottom_Animation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.ap_title)
        optionsView = view.findViewById(R.id.ap_options)
        cancelBtnView = view.findViewById(R.id.ap_cancel_btn)
        contentViewGroup = view.findViewById(R.id.contentViewGroup)
        containerGroup = view.findViewById(R.id.ap_container)

        // With no arguments every field stays null: initUI still runs, the title is hidden and no
        // adapter is set on the list.
        arguments?.let {
            titleText = it.getString(PARAM_TITLE_TEXT)
            // The option list travels in the Bundle as one Parcelable wrapper, so it is unwrapped
            // here.
            val optionList =  it.getParcelable<OttoActionPanelOptionList>(PARAM_OPTIONS)
            options = optionList?.options
            cancelBtnText = it.getString(PARAM_CANCEL_BTN_TEXT)
            ctaBtnClickListener = it.getParcelable(PARAM_CTA_BTNS_LISTNER)
            titleContentDescription = it.getString(PARAM_TITLE_CONTENT_DESCRIPTION)
            cancelBtnContentDescription = it.getString(PARAM_CANCEL_BTN_CONTENT_DESCRIPTION)
        }
        // Must come after the reads above, since initUI works only from the fields they fill.
        initUI()
    }

    private fun initUI() {
        setTitleText(titleText)
        setOptions(options) { option, i ->
            when{
                // The listener receives this fragment and the tapped position, and the panel is
                // not dismissed here, so dismissing is up to the listener; with no listener a tap
                // only dismisses, and the choice is not reported.
                ctaBtnClickListener != null -> ctaBtnClickListener?.onOptionSelected(this, option , i)
                else -> dismiss()
            }
        }

        setCancelBtnText(cancelBtnText, ctaBtnClickListener)

        setTitleContentDescription(titleContentDescription)
        setCancelBtnContentDescription(cancelBtnContentDescription)
        setClickOutsideDismiss()
    }

    private fun setClickOutsideDismiss() {
        // Outside taps dismiss only on non-large screens and only when isCancelable is true, which
        // build() copies from Builder.setCancelable.
        if (isLargeScreen().not() && isCancelable) {
            contentViewGroup.setOnClickListener {
                dismiss()
            }
            // Consume clicks on the panel itself so they don't reach the dismissing background
            containerGroup.setOnClickListener { }
        }
    }

    /**
     * Wraps the lambda in the adapter's OnItemClicked interface so both overloads share one setup
     * path.
     */
    private fun setOptions(options: List<OttoActionPanelOption>?,
                   block: (OttoActionPanelOption, Int) -> Unit) {
        setOptions(options, object : OttoActionPanelOptionAdapter.OnItemClicked {
            override fun onItemClick(option: OttoActionPanelOption, position: Int) {
                block.invoke(option, position)
            }
        })
    }

    private fun setOptions(options: List<OttoActionPanelOption>?,
                           onItemClickListener: OttoActionPanelOptionAdapter.OnItemClicked) {
        // With a null list no adapter is set. With a list and a custom adapter, the custom one
        // gets only the click listener and not the list. Otherwise a default adapter is built from
        // the list.
        options?.let {
            optionsView.adapter = headerFooterAdapter?.apply {
                this.setOnItemClickListener(onItemClickListener)
            } ?: OttoActionPanelOptionAdapter(requireActivity(), it, onItemClickListener)
        }
        // The divider is added even when no adapter was set.
        val divider = DividerItemDecoration(optionsView.context, DividerItemDecoration.VERTICAL)
        val dividerDrawable: Drawable? = ResourcesCompat.getDrawable(optionsView.resources,
                R.drawable.list_item_divider_inset_left_right_24,
                optionsView.context?.theme)
        // If the inset drawable cannot be resolved, the decoration keeps its default divider.
        dividerDrawable?.let {
            divider.setDrawable(it)
        }
        optionsView.addItemDecoration(divider)
    }

    private fun setCancelBtnText(text: String?, clickListener: OttoActionPanelComponentClickListeners?) {
        cancelBtnView.text = text
        cancelBtnView.setUnderline()
        // As with options, a listener takes over the cancel tap entirely; only without one does
        // the panel dismiss itself.
        cancelBtnView.setOnClickListener {
            when {
                clickListener != null -> clickListener.onCancelCTAClicked(this@OttoActionPanelComponent)
                else -> dismiss()
            }
        }
    }

    private fun setTitleText(text: String?) {
        titleView.text = text
        // Null and "" both give GONE, so no empty title row takes up space.
        titleView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())
    }

    private fun setTitleContentDescription(contentDescription : String?) {
        titleView.contentDescription = contentDescription
    }

    private fun setCancelBtnContentDescription(contentDescription : String?) {
        cancelBtnView.contentDescription = contentDescription
    }

    /**
     * Setters return the Builder for chaining. setCancelBtn must be called before build(), because
     * cancelBtnText is lateinit and reading it unset throws.
     */
    class Builder(private val context: Context) {

        private var titleText: String? = null
        private lateinit var cancelBtnText: String
        /**
         * Defaults to an empty list, so build() always stores a non-null option list and the panel
         * shows no rows unless options are set.
         */
        private var options: List<OttoActionPanelOption> = arrayListOf()
        private var isCancellable = true
        private var headerFooterAdapter: OttoActionPanelOptionAdapter? = null
        private var titleContentDescription: String? = null
        private var cancelBtnContentDescription: String? = null
        private var clickListener: OttoActionPanelComponentClickListeners? = null

         fun setTitleText(titleText: String?) =
                apply { this.titleText = titleText }

        fun setTitleText(titleTextResId: Int) =
                apply { this.titleText = context.getString(titleTextResId) }

        fun setCancelBtn(cancelBtnText: String) =
                apply { this.cancelBtnText = cancelBtnText }

        /**
         * Resolves the string resource and delegates to the String overload, so both paths set the
         * same field.
         */
        fun setCancelBtn(cancelBtnTextResId: Int) =
                apply { this.setCancelBtn(context.getString(cancelBtnTextResId))}

        fun setOptions(options: List<OttoActionPanelOption>) =
                apply { this.options = options }

        fun setCancelable(isCancellable: Boolean = true) =
                apply { this.isCancellable = isCancellable }

        fun setHeaderFooterAdapter(headerFooterAdapter: OttoActionPanelOptionAdapter?) =
                apply { this.headerFooterAdapter = headerFooterAdapter }

        fun setTitleContentDescription(titleContentDescription: String?) =
                apply { this.titleContentDescription = titleContentDescription }

        fun setTitleContentDescription(titleContentDescriptionResId: Int) =
                apply { this.titleContentDescription = context.getString(titleContentDescriptionResId) }

        fun setCancelBtnContentDescription(cancelBtnContentDescription: String?) =
                apply { this.cancelBtnContentDescription = cancelBtnContentDescription }

        fun setCancelBtnContentDescription(cancelBtnContentDescriptionResId: Int) =
                apply { this.cancelBtnContentDescription = context.getString(cancelBtnContentDescriptionResId) }

        fun setActionPanelComponentClickListeners(clickListener: OttoActionPanelComponentClickListeners? = null) =
               apply { this.clickListener = clickListener }

        /**
         * A null adapter goes to the six-argument factory, and any adapter goes to the overload
         * that also attaches it. Both branches set isCancelable after construction because it is a
         * fragment property and is not kept in the Bundle.
         */
        fun build() = when(headerFooterAdapter) {
            null ->
                newInstance(titleText, cancelBtnText, options, titleContentDescription, cancelBtnContentDescription, clickListener).apply {
                    isCancelable = this@Builder.isCancellable
                }
            else -> newInstance(titleText, cancelBtnText, options, titleContentDescription, cancelBtnContentDescription, clickListener, headerFooterAdapter).apply {
                isCancelable = this@Builder.isCancellable
            }
        }
    }

    companion object {

        /**
         * Only this factory writes the Bundle. A null title or content description is stored as
         * null and later read back as null.
         */
        private fun newInstance(titleText: String? = null, cancelBtnText: String,
                                   optionList: List<OttoActionPanelOption>,
                                   titleContentDescription: String? = null,
                                   cancelBtnContentDescription: String? = null,
                                   ctaBtnClickListener: OttoActionPanelComponentClickListeners? = null
        ): OttoActionPanelComponent {

            val args = Bundle().apply {
                putString(PARAM_TITLE_TEXT, titleText)
                putParcelable(PARAM_OPTIONS, OttoActionPanelOptionList(optionList))
                putString(PARAM_CANCEL_BTN_TEXT, cancelBtnText)
                putString(PARAM_TITLE_CONTENT_DESCRIPTION, titleContentDescription)
                putString(PARAM_CANCEL_BTN_CONTENT_DESCRIPTION, cancelBtnContentDescription)
                // Storing the listener with putParcelable requires
                // OttoActionPanelComponentClickListeners to be Parcelable, so it is recreated from
                // the Bundle and not shared by reference.
                putParcelable(PARAM_CTA_BTNS_LISTNER, ctaBtnClickListener)
            }

            val container = OttoActionPanelComponent()
            container.arguments = args
            return container
        }

        private fun newInstance(titleText: String? = null, cancelBtnText: String,
                        optionList: List<OttoActionPanelOption>,
                        titleContentDescription: String? = null,
                        cancelBtnContentDescription: String? = null,
                        ctaBtnClickListener: OttoActionPanelComponentClickListeners? = null,
                        headerFooterAdapter: OttoActionPanelOptionAdapter? = null
        ): OttoActionPanelComponent {

            // Builds the Bundle-backed fragment first, then attaches the adapter, which is kept
            // only as a field on this instance.
            val fragment = newInstance(titleText, cancelBtnText, optionList, titleContentDescription, cancelBtnContentDescription, ctaBtnClickListener)
            fragment.headerFooterAdapter = headerFooterAdapter
            return fragment
        }

        /**
         * These keys are used only inside this class to write and read the same Bundle, so each
         * pair of put and get calls must use the same constant.
         */
        private const val PARAM_TITLE_TEXT = "PARAM_TITLE_TEXT"
        private const val PARAM_OPTIONS = "PARAM_OPTIONS"
        private const val PARAM_CANCEL_BTN_TEXT = "PARAM_SECONDARY_BTN_TEXT"
        private const val PARAM_CTA_BTNS_LISTNER = "PARAM_CTA_BTNS_LISTNER"
        private const val PARAM_TITLE_CONTENT_DESCRIPTION = "PARAM_TITLE_CONTENT_DESCRIPTION"
        private const val PARAM_CANCEL_BTN_CONTENT_DESCRIPTION = "PARAM_CANCEL_BTN_CONTENT_DESCRIPTION"
    }
}
