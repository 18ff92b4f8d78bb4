/*
 * Builds a RecyclerView grid for choosing the sub-products of a menu item, with one working
 * OrderDetail per offered Orderable and a header row inserted each time the category changes from
 * the previous product. The quantities on those working details mirror baseItem.attributes,
 * matched by orderable id and category; updateWithCurrentSelection recomputes them and updateData
 * rebuilds the rows. Taps and automaticSelection both go through selectDetail, which asks
 * menuSelectionInterface whether the limit is exceeded and then either opens
 * ChooseProductOptionDialog or passes a quantity-one detail to onSelect. The adapter never changes
 * baseItem itself, so displayed counts only change after updateWithCurrentSelection is called
 * again.
 */
package com.evvador.adapter.productoptions

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.Category
import com.evvador.datas.GlideImageOrderable
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.Orderable
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ProductStateDialog
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog
import com.evvador.dialogs.productoptions.MenuSelectionInterface
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.UUID

class MenuProductGridAdapter(private val context: Context, private val noteTicket: NoteTicket, private val baseItem: OrderDetail, items: List<Orderable>, val menuSelectionInterface: MenuSelectionInterface) : RecyclerView.Adapter<MenuProductGridAdapter.ViewHolder>() {


    /**
     * Rows shown by the grid; header rows reuse the OrderDetail of the first product in their
     * category.
     */
    private var mItems: MutableList<LineItem> = ArrayList()
    /**
     * One entry per constructor item, in input order; grouping depends on that order, so a
     * category split across the list gets a header for each run.
     */
    private val formulaProducts: MutableList<OrderDetail> = mutableListOf()
    /**
     * Read once at construction; later changes to the stock option are not reflected until a new
     * adapter is built.
     */
    private val stockMode: Boolean = MerchantAccount.instance.hasStockOption()

    init {
        for (orderable in items) {
            // Each working detail starts at quantity 0 with its own UUID and copies the remaining
            // fields from baseItem.
            val od = OrderDetail(-99, baseItem.codeDevice, baseItem.getLog(), baseItem.line, baseItem.date, orderable,
                    0, baseItem.discount, baseItem.origin, UUID.randomUUID().toString())
            formulaProducts.add(od)
        }
        // Runs only after formulaProducts is filled, so the first rows already show the current
        // counts.
        updateWithCurrentSelection()
    }

    fun updateWithCurrentSelection() {
        for (formulaProduct in formulaProducts) {
            // Reset first so repeated calls recompute rather than add to earlier totals.
            formulaProduct.setRQuantity(0)
        }
        for (detail in baseItem.attributes) {
            for (formulaProduct in formulaProducts) {
                // Matching on category as well as id keeps the same product offered in two
                // categories counted separately; several matching attributes add up, e.g.
                // quantities 1 and 2 give 3.
                if (formulaProduct.orderable.id == detail.orderable.id
                        &&  formulaProduct.orderable.category == detail.orderable.category
                        ) {
                    formulaProduct.setRQuantity(formulaProduct.quantity + detail.quantity)
                }
            }
        }
        updateData()
    }

    private fun automaticSelect(category: Category) {

        Debug.d(TAG, "automaticSelect() is called " + category.name)
        if(category.isAutomatic)
        {
            val details = ArrayList<OrderDetail>()
            val categoryMax = category.quantity
            Debug.d(TAG, "categoryMax = $categoryMax")

            for (i in formulaProducts.indices) {
                // Type 1 products are left out, so every selectDetail call below goes straight to
                // onSelect without opening the option dialog.
                if (category.id == formulaProducts[i].orderable.category && formulaProducts[i].orderable.type != 1) {
                    details.add(formulaProducts[i])
                }
            }

            // One candidate gets categoryMax selections; several get an even share only when it
            // divides exactly, e.g. max 4 over 2 products gives 2 each, while max 3 over 2 selects
            // nothing.
            if (details.size == 1) {
                for (i in 0 until categoryMax) {
                    selectDetail(details[0])
                }
            } else if (details.size > 1 && categoryMax % details.size == 0) {
                for (detail in details) {
                    val newQuantity = categoryMax / details.size
                    for (i in 0 until newQuantity) {
                        selectDetail(detail)
                    }
                }
            }
        }
    }

    private fun allCategoriesAutomatic() : Boolean {
        var tmpCategory: Category? = null
        for (i in formulaProducts.indices) {
            // One database lookup per product; a category is checked only when it differs from the
            // previous product's, which relies on the grouped order.
            val category = MyApplication.getInstance().database.productCategoryHelper.getCategory(formulaProducts[i].orderable.category)
            if(tmpCategory == null || tmpCategory.id != category.id)
            {
                if(!category.isAutomatic) {
                    return false
                }
                tmpCategory = category
            }
        }
        return true
    }

    fun automaticSelection() {
        try {
            var tmpCategory: Category? = null
            for (i in formulaProducts.indices) {
                val category = MyApplication.getInstance().database.productCategoryHelper.getCategory(formulaProducts[i].orderable.category)
                if(tmpCategory == null || tmpCategory.id != category.id)
                {
                    automaticSelect(category)
                    tmpCategory = category
                }
            }
            // The check looks only at the automatic flags, so onValid fires even when a
            // non-divisible quantity left a category unselected.
            if(allCategoriesAutomatic()) {
                menuSelectionInterface.onValid()
            }
        } catch (e: Exception) {
            Debug.d(TAG, "Exception : " + e.message)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData() {

        mItems = ArrayList()
        var curSection = -1
        var lastCat = ""
        val size = formulaProducts.size

        for (i in 0 until size) {
            val cat = formulaProducts[i].orderable.category.toString()

            // Categories are compared as strings; the first product always differs from the empty
            // starting value, so the list opens with a header.
            if (!TextUtils.equals(lastCat, cat)) {
                // New category.
                curSection++
                curSection %= 2
                mItems.add(LineItem(formulaProducts[i], true))
                lastCat = cat
            }

            mItems.add(LineItem(formulaProducts[i], false))
        }
        // The whole list is rebuilt, so a full refresh replaces item-level notifications.
        notifyDataSetChanged()
    }

    fun isItemHeader(position: Int): Boolean {
        return mItems[position].isHeader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {
            val myView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_grid_product, parent, false)
            return ViewHolder(this, myView)
        }
        val myView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_product_image, parent, false)
        return ViewHolder(this, myView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Headers and products share bindItem, which tells them apart by which views the inflated
        // layout contains.
        holder.bindItem(mItems[position].orderDetail)
    }

    override fun getItemViewType(position: Int): Int {
        return if (mItems[position].isHeader) {
            VIEW_TYPE_HEADER
        } else VIEW_TYPE_CONTENT
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    internal fun chooseOption(newDetail: OrderDetail) {
        // The dialog is capped by the limit that menuSelectionInterface reports for this detail's
        // category.
        val maxQty = menuSelectionInterface.getMaxQtyForCategory(baseItem, newDetail)

        Debug.d(TAG, "chooseOption = " + newDetail.orderable.shortName)
        Debug.d(TAG, "maxQty = $maxQty")

        object : ChooseProductOptionDialog(context, newDetail, false, maxQty) {

            override fun onValid(update: Boolean, newDetailC: OrderDetail) {
                menuSelectionInterface.onSelect(newDetailC)
            }

            // onNext reopens the same flow for the detail returned by the dialog, chaining one
            // option dialog after another.
            override fun onNext(quantity: Int, orderDetail: OrderDetail) {
                chooseOption(orderDetail)
            }
        }
    }

    private fun selectDetail(selected: OrderDetail) {
        // Checked before any detail is built, so a tap past the limit does nothing.
        if (menuSelectionInterface.isExceed(baseItem, selected)) {
            return
        }

        val newDetail = OrderDetail(-99, baseItem.codeDevice, baseItem.getLog(), baseItem.line, baseItem.date, selected.orderable,
                1, baseItem.discount, baseItem.origin, UUID.randomUUID().toString())

        // Type 1 products that are not optional selections go through the option dialog first;
        // everything else is selected directly with quantity 1.
        if (!selected.orderable.isOptionalSelection && selected.orderable.type == 1) {
            chooseOption(newDetail)
        } else {
            menuSelectionInterface.onSelect(newDetail)
        }
    }

    /**
     * isHeader decides the view type; orderDetail gives a header its category and a product row
     * its data.
     */
    private class LineItem(var orderDetail: OrderDetail, var isHeader: Boolean)

    inner class ViewHolder internal constructor(var adapter: MenuProductGridAdapter, row: View) : RecyclerView.ViewHolder(row) {
        var textView = row.findViewById<TextView>(android.R.id.text1)
        var imageView = row.findViewById<ImageView>(R.id.adapter_product_image)
        var priceView = row.findViewById<TextView>(R.id.adapter_product_price)
        var description = row.findViewById<TextView>(android.R.id.text2)
        var qtyView = row.findViewById<TextView>(R.id.adapter_product_qty)
        var stock = row.findViewById<TextView>(R.id.adapter_product_stock)
        var layout = row.findViewById<ViewGroup>(R.id.layoutMenuProducts)

        fun bindItem(selected: OrderDetail) {
            // The header layout has no price view, so findViewById returns null there.
            if (priceView != null) { // if price not null -> product
                if (selected.quantity > 0) {
                    qtyView.text = selected.quantity.toString()
                    qtyView.visibility = View.VISIBLE
                } else {
                    qtyView.text = ""
                    qtyView.visibility = View.GONE
                }

                stock.visibility = View.GONE

                if(stockMode) {

                    // Queried on every bind of a product row while stock mode is on.
                    val stockDetail = MyApplication.getInstance().database.stockModelHelper.getStockForProduct(selected.orderable.id, null, false)
                    if(stockDetail != null) {
                        // Setting a background drawable can replace the view's padding, so the
                        // padding is saved and restored afterwards.
                        val paddingL = stock.paddingLeft
                        val paddingT = stock.paddingTop
                        val paddingR = stock.paddingRight
                        val paddingB = stock.paddingBottom

                        // With minimumStock 5, a stock of 0 shows red, 3 shows orange and 6 shows
                        // the default background.
                        if(stockDetail.quantity <= 0) {
                            stock.setBackgroundResource(R.drawable.dialog_red_active_button_bg)
                        } else if(stockDetail.quantity <= selected.orderable.minimumStock) {
                            stock.setBackgroundResource(R.drawable.dialog_orange_active_button_bg)
                        } else {
                            stock.setBackgroundResource(R.drawable.dialog_default_active_button_bg)
                        }
                        stock.setPadding(paddingL, paddingT, paddingR, paddingB)
                        // DecimalFormat with the default locale's pattern, so grouping separators
                        // and up to three fraction digits follow that locale.
                        val formatter = DecimalFormat()
                        formatter.isDecimalSeparatorAlwaysShown = false
                        stock.visibility = View.VISIBLE
                        stock.text = formatter.format(stockDetail.quantity)
                    }
                }
                // Listeners are reassigned on every bind and capture the current detail, so a
                // recycled view acts on the product it now shows.
                layout.setOnClickListener { adapter.selectDetail(selected) }

                layout.setOnLongClickListener {
                    ProductStateDialog(selected.orderable, noteTicket, context).show()
                    true
                }
                textView.text = selected.orderable.shortName
                // Only a positive base price is shown, as a surcharge with a leading plus sign and
                // the merchant currency code.
                if (selected.orderable.basePrice > 0) {
                    priceView.text = ("+" + Tools.roundDecimals(context, selected.orderable.basePrice)
                            + MerchantAccount.instance.currency.code)
                    priceView.visibility = View.VISIBLE
                } else {
                    priceView.visibility = View.GONE
                }
                if(imageView != null) {
                    val ctx = context.applicationContext
                    GlideImageOrderable.execute(ctx, imageView, selected.orderable.id, false)
                }

            } else { // formula section
                val category = MyApplication.getInstance().database.productCategoryHelper.getCategory(selected.orderable.category)

                val name = category.name
                // The maximum scales with the base item's quantity, e.g. a category quantity of 2
                // on a base quantity of 3 shows 6.
                var message = context.getString(R.string.maximum_entry) + " : " + (category.quantity * baseItem.quantity)

                if (category.isCompulsory) {
                    // trimIndent drops the blank first and last lines, leaving a line break
                    // followed by the compulsory text.
                    message += """
                        
                        ${context.getString(R.string.compulsory)}
                        """.trimIndent()
                }

                textView.text = name
                description.text = message
            }

        }
    }

    companion object {
        const val TAG = "MenuProductGridAdapter"
        /**
         * getItemViewType returns these values and onCreateViewHolder uses them to pick the header
         * or product layout.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_CONTENT = 0
    }
}
