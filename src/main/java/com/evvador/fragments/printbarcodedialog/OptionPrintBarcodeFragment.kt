package com.evvador.fragments.printbarcodedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.databinding.OptionPrintBarcodeFragmentBinding

/**
 * Last step of the barcode printing dialog: the number of labels per barcode and whether the
 * product name is printed under it.
 */
class OptionPrintBarcodeFragment : Fragment() {

    private val optionPrintBarcode = OptionPrintBarcode()
    private var binding: OptionPrintBarcodeFragmentBinding? = null

    /** The chosen options, or null (with the error shown) while the quantity is not a positive number. */
    val options: OptionPrintBarcode?
        get() {
            // For example, " 3 " gives 3. "", "abc", "1.5", "0" and "-2" all give 0 or less, so
            // the result is null.
            if (optionPrintBarcode.quantityToPrint > 0) {
                // binding is null before the view exists. The error is then not shown, but the
                // result is still the same.
                binding?.quantity?.error = null
                return optionPrintBarcode
            }
            binding?.quantity?.error = getString(R.string.error_invalid_entry)
            return null
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: OptionPrintBarcodeFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.option_print_barcode_fragment, container, false)
        binding.optionPrintBarcode = optionPrintBarcode
        this.binding = binding
        return binding.root
    }

    companion object {
        /**
         * The defaults print the name and one label per barcode.
         */
        data class OptionPrintBarcode(var printName: Boolean = true, var quantityString: String = "1") {
            val quantityToPrint: Int
                get() = quantityString.trim().toIntOrNull() ?: 0
        }
    }
}
