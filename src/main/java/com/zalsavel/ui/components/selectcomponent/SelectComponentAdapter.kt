/*
 * Adapts a list of SelectOption to rows in one of three modes: SINGLE shows an icon,
 * SINGLE_RADIOBUTTON shows a radio control, and MULTI shows a checkbox. getView reuses rows
 * through a ViewHolder tag, binds each option's state and attaches a click handler. That handler,
 * optionClicked, changes option states in place, redraws and notifies the listener for the mode.
 * The options list and the states of its items are the shared state that getView, getItem,
 * isEnabled and getSelectedItems all read. Filtering is switched off, so the list never narrows.
 */
package com.zalsavel.ui.components.selectcomponent

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent

/**
 * The ArrayAdapter superclass receives no items, so getCount and getItem are overridden to read
 * options. Only one listener is used for a given type: multiItemListener for MULTI, and
 * singleItemListener for both single types.
 */
class SelectComponentAdapter(
    context: Context,
    private var options: List<SelectOption>,
    private val singleItemListener: OnSingleItemClicked,
    private val type: SelectComponent.Type,
    private val multiItemListener: OnMultipleItemsSelected
) : ArrayAdapter<SelectOption>(context, R.layout.select_list_item) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * performFiltering returns empty results and publishResults only invalidates the views, so the
     * options never change through filtering.
     */
    private var noFilter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            notifyDataSetInvalidated()
        }

        // Assumes the result is a SelectOption; any other type throws ClassCastException.
        override fun convertResultToString(result: Any): String {
            return (result as SelectOption).name
        }
    }

    /**
     * Computed from the current states on every call, in the same order as options.
     */
    fun getSelectedItems(): List<SelectOption> =
        options.filter { it.state == SelectOptionState.SELECTED }

    /**
     * In SINGLE_RADIOBUTTON mode a click always leaves the option SELECTED. In the other modes the
     * state toggles: SELECTED becomes DEFAULT, and any other state, DISABLED included, becomes
     * SELECTED. So in SINGLE mode a second click deselects, and the listener still receives the
     * option, now in DEFAULT state.
     */
    private fun optionClicked(option: SelectOption) {
        option.state = if (type == SelectComponent.Type.SINGLE_RADIOBUTTON) {
            if (option.state == SelectOptionState.SELECTED) option.state else SelectOptionState.SELECTED
        } else {
            when (option.state) {
                SelectOptionState.SELECTED -> SelectOptionState.DEFAULT
                else -> SelectOptionState.SELECTED
            }
        }

        // MULTI reports the whole selection and redraws. The single types clear other selections
        // and redraw, then report the clicked option and its index (indexOf gives the first equal
        // match).
        if (type == SelectComponent.Type.MULTI) {
            multiItemListener.onMultipleItemsSelected(getSelectedItems())
            notifyDataSetChanged()
        } else {
            // Other options are matched by uuid, so at most this one stays SELECTED.
            options.filter { it.uuid != option.uuid }.forEach {
                if (it.state == SelectOptionState.SELECTED) {
                    it.state = SelectOptionState.DEFAULT
                }
            }
            notifyDataSetChanged()
            // The listener runs after the states are updated and the redraw is requested. indexOf
            // returns -1 if the option is not in options.
            singleItemListener.onSingleItemClicked(option, options.indexOf(option))
        }
    }

    interface OnMultipleItemsSelected {
        fun onMultipleItemsSelected(selectedOptions: List<SelectOption>)
    }

    interface OnSingleItemClicked {
        fun onSingleItemClicked(option: SelectOption, position: Int)
    }

    /**
     * Rows are reused, so weight, description and controls are all reset on every bind rather than
     * only when they are set.
     */
    private fun populateRowView(option: SelectOption, viewHolder: ViewHolder) {
        viewHolder.textView.text = option.name

        if (option.state == SelectOptionState.SELECTED) {
            // The new typeface is derived from the current one, so the font family is kept and
            // only the bold style changes.
            viewHolder.textView.typeface =
                Typeface.create(viewHolder.textView.typeface, Typeface.BOLD)
        } else {
            viewHolder.textView.typeface =
                Typeface.create(viewHolder.textView.typeface, Typeface.NORMAL)
        }

        when {
            option.description != null -> {
                viewHolder.descriptionView.text = option.description
                viewHolder.descriptionView.visibility = View.VISIBLE
            }
            else -> {
                viewHolder.descriptionView.visibility = View.GONE
            }
        }

        // Only the control for the current mode has its visibility set here. The others keep
        // whatever visibility the layout gives them.
        when (type) {
            SelectComponent.Type.SINGLE -> {
                if (option.iconResId != null) {
                    viewHolder.imageView.setImageResource(option.iconResId!!)
                    viewHolder.imageView.contentDescription = option.name
                    viewHolder.imageView.visibility = View.VISIBLE
                } else {
                    viewHolder.imageView.visibility = View.GONE
                }
            }
            SelectComponent.Type.SINGLE_RADIOBUTTON -> {
                viewHolder.radioButton.isChecked = (option.state == SelectOptionState.SELECTED)
                viewHolder.radioButton.visibility = View.VISIBLE
                viewHolder.radioButton.setDefaultContentDescription(option.name)
            }
            SelectComponent.Type.MULTI -> {
                viewHolder.checkBox.isChecked = (option.state == SelectOptionState.SELECTED)
                viewHolder.checkBox.visibility = View.VISIBLE
                viewHolder.checkBox.setDefaultContentDescription(option.name)
            }
        }
    }

    /**
     * Returns false if any option is DISABLED. An empty list returns true.
     */
    override fun areAllItemsEnabled(): Boolean {
        for (option in options) {
            if (option.state == SelectOptionState.DISABLED) {
                return false
            }
        }
        return true
    }

    override fun getCount(): Int {
        return options.size
    }

    /**
     * Inflates a new view on every call without using convertView or a ViewHolder tag. It binds
     * only the name and the enabled state, with no selection styling and no click handler.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.select_list_item, parent, false)
        val viewHolder = ViewHolder(view)

        val currentOption = options[position]
        viewHolder.textView.text = currentOption.name
        view.isEnabled = (currentOption.state != SelectOptionState.DISABLED)

        return view
    }

    override fun getFilter(): Filter {
        return noFilter
    }

    override fun getItem(position: Int): SelectOption {
        return options[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder

        val currentOption = options[position]

        if (convertView == null) {
            view = layoutInflater.inflate(
                R.layout.select_list_item,
                parent,
                false
            )

            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            // The tag cast assumes convertView was inflated by this adapter's getView.
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }

        view.isSelected = (currentOption.state == SelectOptionState.SELECTED)
        view.isEnabled = (currentOption.state != SelectOptionState.DISABLED)
        // The listener is replaced on every bind, so a reused row always acts on the option it
        // currently shows.
        view.setOnClickListener { optionClicked(currentOption) }
        populateRowView(currentOption, viewHolder)

        return view
    }

    /**
     * Uses the same DISABLED rule as areAllItemsEnabled, but for one position.
     */
    override fun isEnabled(position: Int): Boolean {
        return options[position].state != SelectOptionState.DISABLED
    }

    /**
     * Looks up the row's child views once per inflated row. getView then reuses them through the
     * view's tag.
     */
    inner class ViewHolder(view: View) {
        val textView: TextView = view.findViewById(R.id.select_item_text)
        val descriptionView: TextView = view.findViewById(R.id.select_item_description)
        val imageView: ImageView = view.findViewById(R.id.select_item_icon)
        val checkBox: SelectControlComponent = view.findViewById(R.id.select_item_checkbox)
        val radioButton: SelectControlComponent = view.findViewById(R.id.select_item_radiobutton)
    }
}
