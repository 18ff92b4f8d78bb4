/*
 * Shows a list of select options in a dialog and passes the user's picks to two listener
 * callbacks. newInstance puts the options, titles, type and content descriptions in the arguments
 * bundle and keeps the listeners in fields. onCreate reads the bundle back, onCreateView builds
 * the list adapter, toolbar and call-to-action button, and onActivityCreated picks the window
 * animation. The adapter reports clicks to this fragment, which forwards them. A single pick is
 * forwarded and closes the dialog. Multiple picks are forwarded as they change, and the dialog
 * stays open until the button or the navigation icon is pressed.
 */
package com.zalsavel.ui.components.selectcomponent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.AutoSizeDialogFragment

class SelectComponentDialogFragment : AutoSizeDialogFragment(), SelectComponentAdapter.OnSingleItemClicked,
    SelectComponentAdapter.OnMultipleItemsSelected {

    private var type: SelectComponent.Type = SelectComponent.Type.SINGLE
    private var options: SelectOptionList? = null
    /**
     * After onCreate both title ids hold 0 rather than null when no title was passed, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private var titleResId: Int? = null
    private var multiSelectCtaTitleResId: Int? = null
    private var navIconContentDescription: String? = null
    private var ctaContentDescription: String? = null

    /**
     * Listeners live only in fields, not in the arguments, so a fragment recreated by the system
     * has them null: it closes in onCreate, and its select component makes its own dialog again.
     */
    private var dialogSingleItemClickedListener: OnDialogSingleItemClicked? = null
    private var dialogMultipleItemsClickedListener: OnDialogMultipleItemsSelected? = null

    companion object {
        private const val EXTRAS_TYPE = "EXTRAS_TYPE"
        private const val EXTRAS_OPTIONS = "EXTRAS_OPTIONS"
        private const val EXTRAS_TITLE = "EXTRAS_TITLE"
        private const val EXTRAS_MULTI_CTA_TITLE = "EXTRAS_MULTI_CTA_TITLE"
        private const val EXTRAS_NAV_ICON_CONTENT_DESCRIPTION = "EXTRAS_NAV_ICON_CONTENT_DESCRIPTION"
        private const val EXTRAS_CTA_CONTENT_DESCRIPTION = "EXTRAS_CTA_CONTENT_DESCRIPTION"

        /**
         * Nullable titles and descriptions are simply left out of the bundle, and the type is
         * stored by its ordinal.
         */
        fun newInstance(
            options: SelectOptionList,
            @StringRes title: Int?,
            @StringRes multiSelectCtaTitle: Int?,
            type: SelectComponent.Type,
            navIconContentDescription: String?,
            ctaContentDescription: String?,
            onDialogSingleItemClicked: OnDialogSingleItemClicked,
            onDialogMultipleItemsSelected: OnDialogMultipleItemsSelected
        ): SelectComponentDialogFragment {
            return SelectComponentDialogFragment().apply {
                dialogMultipleItemsClickedListener = onDialogMultipleItemsSelected
                dialogSingleItemClickedListener = onDialogSingleItemClicked
                arguments = Bundle().apply {
                    putParcelable(EXTRAS_OPTIONS, options)
                    title?.let { putInt(EXTRAS_TITLE, it) }
                    multiSelectCtaTitle?.let { putInt(EXTRAS_MULTI_CTA_TITLE, it) }
                    putInt(EXTRAS_TYPE, type.ordinal)
                    navIconContentDescription?.let {
                        putString(
                            EXTRAS_NAV_ICON_CONTENT_DESCRIPTION,
                            it
                        )
                    }
                    ctaContentDescription?.let {
                        putString(
                            EXTRAS_CTA_CONTENT_DESCRIPTION,
                            it
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment without arguments fails here with IllegalArgumentException instead of failing
        // later for lack of options.
        arguments?.apply {
            options = getParcelable(EXTRAS_OPTIONS) as SelectOptionList?
            titleResId = getInt(EXTRAS_TITLE)
            multiSelectCtaTitleResId = getInt(EXTRAS_MULTI_CTA_TITLE)
            // The ordinal only maps back correctly while SelectComponent.Type keeps its
            // declaration order; a missing key reads as ordinal 0, the first declared type.
            type = SelectComponent.Type.values()[getInt(EXTRAS_TYPE)]
            navIconContentDescription = getString(EXTRAS_NAV_ICON_CONTENT_DESCRIPTION)
            ctaContentDescription = getString(EXTRAS_CTA_CONTENT_DESCRIPTION)
        } ?: throw IllegalArgumentException("Arguments must be set")
        if (dialogSingleItemClickedListener == null || dialogMultipleItemsClickedListener == null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val fragmentLayout = LinearLayout(activity)
        // With attachToRoot true, inflate returns fragmentLayout itself, so the views are looked
        // up in the same container that is returned.
        val mergedView = inflater.inflate(mergeLayoutRes, fragmentLayout, true)
        val listView = mergedView.findViewById<ListView>(R.id.select_list_dialog_listview)
        val ctaButton = mergedView.findViewById<Button>(R.id.select_list_dialog_cta)

        // The fragment is passed twice, as single-click and multi-select listener; without options
        // the list cannot be filled, so this throws.
        listView.adapter = options?.let {
            SelectComponentAdapter(
                requireContext(),
                it.selectOptions,
                this,
                type,
                this
            )
        } ?: throw IllegalArgumentException("SelectOptions must be set to populate dialog")

        initToolbar(mergedView)
        initMultiCtaButton(ctaButton)

        return fragmentLayout
    }

    override fun getMergeLayoutRes(): Int {
        return R.layout.select_list_dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Large screens use the fade animation style, others the slide-right style.
        if(isLargeScreen()) {
            dialog?.window?.attributes?.windowAnimations = R.style.DialogComponent_Otto_Fade_Animation
        } else {
            dialog?.window?.attributes?.windowAnimations = R.style.DialogComponent_Otto_Slide_Right_Animation
        }
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // A title that was not passed is read back from the arguments as 0
        titleResId?.takeIf { it != 0 }?.let {
            toolbar.setTitle(it)
            toolbar.setNavigationContentDescription(navIconContentDescription)
            changeToolbarFont(toolbar)
        }
        // The navigation icon closes the dialog whether or not a title was set.
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun initMultiCtaButton(ctaButton: Button) {
        // Because onCreate stores 0 for a missing CTA title, the button shows only for MULTI
        // dialogs given a title; SINGLE, or MULTI without a title, hides it with GONE.
        if (type == SelectComponent.Type.MULTI && (multiSelectCtaTitleResId == null || multiSelectCtaTitleResId != 0)) {
            ctaButton.visibility = View.VISIBLE
            multiSelectCtaTitleResId?.let {
                ctaButton.text = getString(it)
                ctaButton.contentDescription = ctaContentDescription
            }
            // The button only closes the dialog, since onMultipleItemsSelected has already
            // forwarded each selection.
            ctaButton.setOnClickListener {
                dismiss()
            }
        } else {
            ctaButton.visibility = View.GONE
        }
    }

    /**
     * One tap both forwards the pick and closes the dialog.
     */
    override fun onSingleItemClicked(option: SelectOption, position: Int) {
        dialogSingleItemClickedListener?.dialogSingleItemClicked(option, position)
        dismiss()
    }

    /**
     * The dialog stays open here, so the user can keep changing the selection.
     */
    override fun onMultipleItemsSelected(selectedOptions: List<SelectOption>) {
        dialogMultipleItemsClickedListener?.dialogMultipleItemsSelected(selectedOptions)
    }

    /**
     * Toolbar shows its title in a child TextView, so the font is set on the first child whose
     * text equals the title; this must run after setTitle.
     */
    private fun changeToolbarFont(toolbar: Toolbar) {
        for (i in 0 until toolbar.childCount) {
            val view = toolbar.getChildAt(i)
            if (view is TextView && view.text == toolbar.title) {
                val typeFace = ResourcesCompat.getFont(
                    toolbar.context,
                    R.font.zen_semibold
                )
                view.typeface = typeFace
                break
            }
        }
    }

    /**
     * Extending the adapter interface means an implementer supplies both the adapter callback and
     * this dialog callback.
     */
    interface OnDialogSingleItemClicked : SelectComponentAdapter.OnSingleItemClicked {
        fun dialogSingleItemClicked(option: SelectOption, position: Int)
    }

    interface OnDialogMultipleItemsSelected : SelectComponentAdapter.OnMultipleItemsSelected {
        fun dialogMultipleItemsSelected(selectedOptions: List<SelectOption>)
    }
}
