package com.evvador.fragments.printbarcodedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.printbarcodedialog.ChoiceBarcodeToPrintAdapter
import com.evvador.adapter.printbarcodedialog.ChoiceBarcodeToPrintAdapter.Companion.ProductBarcodeChosen
import com.evvador.datas.ProductBarcode

/**
 * First step of the barcode printing dialog: a checkbox per barcode of the product, all checked at
 * first; [loadBarcodeChosen] gives the checked ones. The system recreates it with no barcode, and
 * the recreated dialog then replaces it with its own.
 */
class ChoiceBarcodeToPrintFragment(listBarcode: List<ProductBarcode> = listOf()) : Fragment() {

    private val listProductBarcodeChosen = listBarcode.map { ProductBarcodeChosen(true, it) }

    val loadBarcodeChosen: List<ProductBarcode>
        get() = listProductBarcodeChosen.filter { it.isCheck }.map { it.productBarcode }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.choice_barcode_to_print_fragment, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_barcode)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ChoiceBarcodeToPrintAdapter(requireContext(), listProductBarcodeChosen)
        return view
    }
}
