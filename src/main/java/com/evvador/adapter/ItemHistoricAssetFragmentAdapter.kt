/*
 * Shows a list of Asset records as RecyclerView rows with five text columns: reference, initial
 * amount, creation date, expiration date and remaining amount. onCreateViewHolder inflates a
 * data-bound layout and gives the holder an asset type, which the holder turns into a gift-card
 * flag on the binding once, when it is created. onBindViewHolder then fills the columns from the
 * asset at the holder's position. Amounts are rounded through Tools.roundDecimals and get the
 * merchant account's currency symbol appended, and dates are converted from their stored patterns
 * into display patterns.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.databinding.ItemHistoricAssetFragmentAdapterBinding
import com.evvador.datas.Asset
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools

class ItemHistoricAssetFragmentAdapter(
    private val ctx: Context,
    private val listAsset: List<Asset>
) : RecyclerView.Adapter<ItemHistoricAssetFragmentAdapter.ViewHolder>() {
    private val TAG = "ItemHistoricAssetFragmentAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(ctx)
        val binding: ItemHistoricAssetFragmentAdapterBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.item_historic_asset_fragment_adapter,
            parent,
            false
        )

        // The type is read from the first asset only, so every holder gets the gift-card flag of
        // listAsset[0], whichever row it later shows.
        val type = listAsset[0].type

        return ViewHolder(binding, type)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val adapterPosition = holder.absoluteAdapterPosition
        val asset = listAsset[adapterPosition]

        holder.firstColumn.text = asset.reference
        holder.secondColumn.text =
            Tools.roundDecimals(ctx, asset.initialAmount).toString() + MerchantAccount.getInstance()
                .currency.symbol
        // The creation date and the expiration are parsed with different input patterns,
        // DEFAULT_DATE_PATTERN and DATE_PATTERN. The creation date keeps the hour in its display
        // form, while the expiration shows only the date.
        holder.thirdColumn.text = Tools.datePatternToPattern(
            asset.date,
            Tools.DEFAULT_DATE_PATTERN, Tools.STRING_FULL_DATE_HOUR_PATTERN
        )

        holder.fourthColumn.text = Tools.datePatternToPattern(
            asset.expiration,
            Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN
        )
        holder.fifthColumn.text =
            Tools.roundDecimals(ctx, asset.amount).toString() + MerchantAccount.getInstance()
                .currency.symbol
    }

    override fun getItemCount(): Int {
        return listAsset.size
    }

    /**
     * assetIsGiftCard holds the raw asset type number, not a boolean; binding() compares it with
     * 4.
     */
    inner class ViewHolder(
        val view: ItemHistoricAssetFragmentAdapterBinding,
        val assetIsGiftCard: Int
    ) : RecyclerView.ViewHolder(view.root) {
        val table: LinearLayout
        val firstColumn: TextView
        val secondColumn: TextView
        val thirdColumn: TextView
        val fourthColumn: TextView
        val fifthColumn: TextView

        init {
            this.table = view.root.findViewById(R.id.table)
            this.firstColumn = view.root.findViewById(R.id.first_column)
            this.secondColumn = view.root.findViewById(R.id.second_column)
            this.thirdColumn = view.root.findViewById(R.id.third_column)
            this.fourthColumn = view.root.findViewById(R.id.fourth_column)
            this.fifthColumn = view.root.findViewById(R.id.fifth_column)

            // The flag is set here and not in onBindViewHolder, so it stays fixed for the whole
            // life of the holder.
            binding()
        }

        // Asset type 4 is displayed as a gift card
        fun binding() {
            this.view.setAssetIsGiftCard(assetIsGiftCard == 4)
            this.view.executePendingBindings()
        }
    }
}
