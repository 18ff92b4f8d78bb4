package com.evvador.adapter.printbarcodedialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.ProductBarcode

/**
 * Affiche la liste de [ProductBarcode] dans une checkbox avec le champ de [ProductBarcode.reference]
 * Un clic sur une checkbox met à jour la liste d'origine en modifiant l'attribut [ProductBarcodeChosen.isCheck]
 */
class ChoiceBarcodeToPrintAdapter(val ctx: Context, val listProductBarcodeChosen: List<ProductBarcodeChosen>) : RecyclerView.Adapter<ChoiceBarcodeToPrintAdapter.ViewHolder>() {
    private val TAG = "ChoiceBarcodeToPrintAdapter"

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val productChosen: CheckBox = itemView.findViewById(R.id.product_chosen)

        init {
            // A click listener rather than a checked-change listener, so setting isChecked during
            // binding never writes back into the list; only a user tap updates isCheck.
            productChosen.setOnClickListener(this)
        }

        /**
         * Réagit au clic sur la checkbox.
         * Met à jour la liste ([listProductBarcodeChosen]) d'origine
         */
        override fun onClick(v: View?) {
            // Storing the state in the list item, not the view, keeps each checkbox's state when
            // its view is recycled for another row.
            listProductBarcodeChosen[absoluteAdapterPosition].isCheck = productChosen.isChecked
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(ctx)
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.choice_barcode_to_print_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemPos = holder.absoluteAdapterPosition
        val productChosen = listProductBarcodeChosen[itemPos]
        // Set on every bind because a recycled checkbox still carries the checked state of its
        // previous row.
        holder.productChosen.isChecked = productChosen.isCheck
        holder.productChosen.text = productChosen.productBarcode.reference
    }

    override fun getItemCount(): Int {
        return listProductBarcodeChosen.size
    }

    companion object {
        /**
         * @property isCheck Etat de la checkbox
         * @property productBarcode Le [ProductBarcode] en question
         */
        data class ProductBarcodeChosen(
            var isCheck: Boolean = false,
            val productBarcode: ProductBarcode
        )
    }
}
