package com.evvador.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentContainerView

import com.evvador.R
import com.evvador.datas.PrintBarcode
import com.evvador.datas.ProductBarcode
import com.evvador.dialogs.productoptions.ChooseMenuProductDialog
import com.evvador.fragments.printbarcodedialog.ChoiceBarcodeToPrintFragment
import com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

@SuppressLint("NonConstantResourceId")
class PrintBarcodeDialog : MyDialogFragment() {

    // The barcodes come from the arguments (see newInstance), so a recreated dialog keeps them
    val listBarcode: ArrayList<ProductBarcode> by lazy { requireArguments().getSerializable("barcodes") as ArrayList<ProductBarcode> }

    private lateinit var fragment: FragmentContainerView

    private val TAG: String = "PrintBarcodeDialog"

    //choice barcode to print
    private val choiceBarcodeToPrintFragment by lazy { ChoiceBarcodeToPrintFragment(listBarcode) }

    //option barcode to print
    private val optionPrintBarcodeFragment = OptionPrintBarcodeFragment()

    //Variable that contains barcode to print
    private lateinit var listBarcodeSelected: List<ProductBarcode>

    //Options
    var quantityToPrint: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Debug.d(ChooseMenuProductDialog.TAG, "onCreateView() is called")
        val view = super.onCreateView(inflater, container, savedInstanceState)

        //add title, subtitle, buttons and listener
        setTitle(R.string.print_barcode)
        setSubTitle(Tools.implode(", ", listBarcode))
        setNeutralVisibility(View.GONE)
        setNegativeVisibility(View.VISIBLE)
        setNegativeButton(R.string.action_cancel, null)
        setNegativeListener(::onClickCancelButton)
        setPositiveVisibility(View.VISIBLE)
        setPositiveButton(R.string.valid, null)
        setPositiveListener(::onClickValidButton)

        return view!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listBarcodeSelected = listBarcode

        // When a quantity was preset through setOptions, no fragment has been added yet, so the
        // valid handler takes its last branch and prints every barcode in listBarcode with names
        // shown, then the dialog closes.
        if(quantityToPrint > 0){
            onClickValidButton(null)
            dismiss()
        }

        //init fragment view
        fragment = view.findViewById(R.id.fragment)

        //start option fragment for a single barcode, else the choice of barcodes to print
        childFragmentManager.beginTransaction().apply {
            // A single barcode needs no selection step, so the option fragment is shown directly
            // and listBarcodeSelected keeps the full list. Replacing also drops the step that a
            // recreated dialog gets back, so it starts again with its own fragments.
            if(listBarcode.size==1)
                replace(R.id.fragment, optionPrintBarcodeFragment)
            else
                replace(R.id.fragment, choiceBarcodeToPrintFragment)
        }.commit()

    }

    //Setter of options
    fun setOptions(quantity: Int) {quantityToPrint = quantity}

    //------------------------------------------
    //-----------------LISTENER-----------------
    //------------------------------------------

    private fun onClickCancelButton(v: View){
        dismiss()
    }

    private fun onClickValidButton(v: View?){
        //if fragment visible is choiceBarcodeToPrint
        if(choiceBarcodeToPrintFragment.isVisible) {
            //load list barcode to print
            listBarcodeSelected = choiceBarcodeToPrintFragment.loadBarcodeChosen
            //start fragment option to print barcode
            childFragmentManager.beginTransaction().apply {
                // Replacing the choice fragment makes the option fragment the visible one, so the
                // next press of valid prints instead of choosing again.
                replace(R.id.fragment, optionPrintBarcodeFragment)
            }.commit()
        } else if(optionPrintBarcodeFragment.isVisible) {
            //if fragment visible is optionPrintBarcode
            val options = optionPrintBarcodeFragment.options
            // A null options value means nothing is printed and the dialog stays open; a printed
            // request does not dismiss it either.
            if(options != null) {
                //print barcode
                val barcode = PrintBarcode(listBarcodeSelected, options.printName, options.quantityToPrint)
                MyApplication.getInstance().printService.barcode(barcode)
            }
        } else {//no fragment visible: print directly with the preset quantity
            //print barcode
            val barcode = PrintBarcode(listBarcodeSelected, true, quantityToPrint)
            MyApplication.getInstance().printService.barcode(barcode)
        }
    }

    companion object {
        /**
         * Layout, gravity and the barcode list travel in the arguments bundle under the keys
         * "layout", "gravity" and "barcodes".
         */
        fun newInstance(listBarcode: ArrayList<ProductBarcode>): PrintBarcodeDialog {
            val printBarcodeDialog = PrintBarcodeDialog()
            val args = Bundle()
            args.putSerializable("barcodes", listBarcode)
            args.putInt("layout", R.layout.print_barcode_dialog)
            args.putInt("gravity", Gravity.TOP)
            printBarcodeDialog.arguments = args
            return printBarcodeDialog
        }
    }
}
