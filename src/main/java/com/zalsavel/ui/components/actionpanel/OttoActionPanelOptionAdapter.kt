/*
 * Binds a list of action panel options to a RecyclerView, with an optional header row and an
 * optional footer row that subclasses supply by overriding the open hook methods. getItemCount and
 * getItemViewType work out the row layout from hasHeaderView and hasFooterView. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder styles option rows itself while handing
 * header and footer binding to the hooks. Clicks on an option row go to the OnItemClicked
 * listener, which can be passed to the constructor or replaced later.
 */
package com.zalsavel.ui.components.actionpanel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.listitem.ListItemTypes
import com.zalsavel.ui.components.listitem.OttoListItemComponent

open class OttoActionPanelOptionAdapter(
    val context: Context,
    val options: List<OttoActionPanelOption>,
    private var itemClickListener: OnItemClicked? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Horizontal padding applied to both sides of every option row, read once from resources when
     * the adapter is built.
     */
    private val grid3x = context.resources.getDimensionPixelSize(R.dimen.grid_3x)
    private val TYPE_HEADER = 0
    private val TYPE_ITEM = 1
    private val TYPE_FOOTER = 2

    open fun getFooterViewHolder(view: View): RecyclerView.ViewHolder? = null
    open fun getFooterViewLayout(): Int? = null
    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder? = null
    open fun getHeaderViewLayout(): Int? = null
    open fun hasFooterView() = false
    /**
     * A subclass that returns true from hasHeaderView or hasFooterView must also override the
     * matching layout and view holder hooks, otherwise onCreateViewHolder throws for that row.
     */
    open fun hasHeaderView() = false
    open fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    interface OnItemClicked {
        fun onItemClick(option: OttoActionPanelOption, position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val listItemView: OttoListItemComponent = view.findViewById(R.id.list_item_option)
    }

    /**
     * Turns an adapter position into an index in options by skipping the header row; with a
     * header, position 1 maps to options[0]. The footer needs no offset because it is always the
     * last row.
     */
    private fun getItemPosition(position: Int): Int = if(hasHeaderView()) position - 1 else position

    /**
     * Example: 3 options with both a header and a footer give 5 rows, positions 0 to 4.
     */
    override fun getItemCount(): Int = options.size + (if(hasHeaderView()) 1 else 0) + (if(hasFooterView()) 1 else 0)

    override fun getItemViewType(position: Int): Int {
        // The header is checked first. In the 5-row example, position 0 is the header, 4 is the
        // footer and 1 to 3 are items; with no options but both extras, position 0 is the header
        // and 1 the footer.
        return if (hasHeaderView() && position == 0) TYPE_HEADER else if (hasFooterView() && position == itemCount - 1) TYPE_FOOTER else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            TYPE_HEADER -> this.onBindHeaderViewHolder(holder, position)
            TYPE_ITEM ->
                with((holder as ViewHolder).listItemView) {
                    val option = options[getItemPosition(position)]
                    listItemType = ListItemTypes.INTERACTIVE

                    // Set the text label
                    leadingPrimaryText = option.optionLabel

                    // Set padding
                    setPadding(grid3x, paddingTop, grid3x, paddingBottom)

                    // Set image if icon is set for option, otherwise set arrow
                    if (option.optionIconResId == null) {
                        // Without a custom icon the default arrow is shown, tinted with the
                        // secondary icon color unless the option is destructive.
                        trailingIconDrawable = R.drawable.otto_icon_simpleandarrows_simple_arrow_right_m
                        trailingIconTint = if (option.optionIsDestructive) ResourcesCompat.getColor(resources, R.color.iconErrorSmall, context.theme)
                        else ResourcesCompat.getColor(resources, R.color.iconSecondary, context.theme)
                    } else {
                        trailingIconDrawable = option.optionIconResId
                        // A custom icon gets the default icon tint, or the error tint for
                        // destructive options.
                        trailingIconTint = if (option.optionIsDestructive) ResourcesCompat.getColor(resources, R.color.iconErrorSmall, context.theme)
                        else ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme)
                    }

                    groupContentDescription = option.optionContentDescription
                    // Destructive options also switch the label to the error text color.
                    leadingPrimaryTextColor = if (option.optionIsDestructive) ResourcesCompat.getColor(resources, R.color.textError, context.theme)
                    else ResourcesCompat.getColor(resources, R.color.textDefault, context.theme)

                    // The listener is read at click time, so one set later through
                    // setOnItemClickListener also applies to rows already bound. The position
                    // passed is the adapter position, which includes the header offset, not the
                    // index in options.
                    setOnClickListener { itemClickListener?.onItemClick(option, position) }
                }
            TYPE_FOOTER -> this.onBindFooterViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_HEADER -> {
                val headerView = this.getHeaderViewLayout()
                if(headerView != null) {
                    val v = LayoutInflater.from(parent.context).inflate(headerView, parent, false)
                    holder = this.getHeaderViewHolder(v)
                }
            }
            TYPE_ITEM -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_action_panel_option, parent, false)
                holder = ViewHolder(v)
            }
            TYPE_FOOTER -> {
                val footerView = this.getFooterViewLayout()
                if(footerView != null) {
                    val v = LayoutInflater.from(parent.context).inflate(footerView, parent, false)
                    holder = this.getFooterViewHolder(v)
                }
            }
        }
        // The holder stays null when a header or footer layout hook or view holder hook returns
        // null, which ends in an IllegalArgumentException.
        return holder?: throw IllegalArgumentException("The view does not have a ViewHolder. You cannot pass arbitrary views to this method, they should be created by the Adapter")
    }

    fun setOnItemClickListener(itemClickListener: OnItemClicked) {
        this.itemClickListener = itemClickListener
    }
}
