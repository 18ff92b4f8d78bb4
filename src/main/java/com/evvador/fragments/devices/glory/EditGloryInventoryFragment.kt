/*
 * Shows the coin acceptor's inventory in two grids, one for stacker denominations and one for
 * collection cassette contents. Each grid has a total amount in the merchant account's currency.
 * The inventory button only asks the parent screen for an inventory, and the display changes only
 * when updateList is called with new lists. updateList refills the lists given to the adapters,
 * refreshes them and rewrites both totals. It uses views set up in onViewCreated, so it needs the
 * view to exist. Tapping a stacker that reports an error shows an alert.
 */
package com.evvador.fragments.devices.glory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.DenominationCassetteCollectionRecylclerAdapter
import com.evvador.adapter.DenominationRecyclerAdapter
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.MyAlertDialog
import com.evvador.fragments.devices.EditGloryFragment
import com.solvovex.utility.cash.Stacker
import com.solvovex.utility.cash.StackerCollect

class EditGloryInventoryFragment : Fragment(), DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked {
    private val TAG = "EditGloryInventoryFragment"

    /** The coin acceptor screen that holds this tab, also when the system recreates them. */
    val mainFragment: EditGloryFragment
        get() = requireParentFragment() as EditGloryFragment

    private lateinit var inventoryButton : Button
    private lateinit var totalInventory : TextView
    private lateinit var totalInventoryCollection : TextView

    /**
     * These lists are handed to the adapters in onViewCreated and updated in place by updateList,
     * and they are never reassigned.
     */
    private val denominationGlories = ArrayList<Stacker>()
    private val denominationCollectionGlory = ArrayList<StackerCollect>()
    private lateinit var denominationRecyclerView: RecyclerView
    private lateinit var denominationCollectionRecyclerView: RecyclerView
    private lateinit var denominationRecyclerAdapter: DenominationRecyclerAdapter
    private lateinit var denominationCassetteCollectionRecylclerAdapter: DenominationCassetteCollectionRecylclerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.edit_glory_inventory_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inventoryButton = view.findViewById(R.id.InventoryButton)
        denominationRecyclerView = view.findViewById(R.id.denominationRecyclerView)
        denominationCollectionRecyclerView = view.findViewById(R.id.denominationCollectionRecyclerView)

        // Both grids use the same column count, derived from a 240 dp column width.
        val mNoOfColumns = calculateNoOfColumns(240f)
        val mLayoutManager = GridLayoutManager(requireContext(), mNoOfColumns)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        denominationRecyclerView.layoutManager = mLayoutManager

        val mCollectionLayoutManager = GridLayoutManager(requireContext(), mNoOfColumns)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        denominationCollectionRecyclerView.layoutManager = mCollectionLayoutManager


        denominationRecyclerAdapter = DenominationRecyclerAdapter(requireActivity(), denominationGlories, this)
        denominationCassetteCollectionRecylclerAdapter = DenominationCassetteCollectionRecylclerAdapter(requireActivity(), denominationCollectionGlory)
        denominationRecyclerView.adapter = denominationRecyclerAdapter
        denominationCollectionRecyclerView.adapter = denominationCassetteCollectionRecylclerAdapter

        totalInventory = view.findViewById(R.id.total_inventory_stacker)
        totalInventoryCollection = view.findViewById(R.id.total_inventory_stacker_collections)

        // The method reference satisfies View.OnClickListener, and the clicked view is not used.
        inventoryButton.setOnClickListener(this::showInventoryList)
    }

    fun showInventoryList(v: View) {
        mainFragment.inventoryRequest()
    }
    /**
     * Converts the screen width from pixels to dp, divides it by the column width and rounds to
     * the nearest whole number. For example, 1280 px at density 2 is 640 dp, and 640 / 240 ≈ 2.67.
     * Adding 0.5 gives 3.17, which truncates to 3 columns.
     */
    fun calculateNoOfColumns(columnWidthDp: Float): Int {
        val displayMetrics = requireContext().resources.displayMetrics
        return (displayMetrics.widthPixels / displayMetrics.density / columnWidthDp + 0.5).toInt()
    }

    /**
     * Clearing before adding means each call replaces the previous inventory instead of appending
     * to it. Each list is summed as a Float, so empty lists give totals of 0.0.
     */
    fun updateList(list: List<Stacker>, stackerCollectList: List<StackerCollect>) {
        denominationGlories.clear()
        denominationGlories.addAll(list)
        var totalAmountStacker = 0F
        denominationGlories.forEach {
            totalAmountStacker += it.getTotalAmountInStacker()
        }

        denominationCollectionGlory.clear()
        denominationCollectionGlory.addAll(stackerCollectList)
        var totalAmountCollect = 0F
        denominationCollectionGlory.forEach {
            totalAmountCollect += it.getTotalInStackerCollect()
        }


        // The whole data set is reported as changed, because both lists were replaced wholesale
        // rather than edited item by item.
        denominationRecyclerAdapter.notifyDataSetChanged()
        denominationCassetteCollectionRecylclerAdapter.notifyDataSetChanged()

        // Both totals use the same format string, filled with the Float's toString (for example
        // "12.5") and the merchant account's currency code.
        totalInventory.text = requireContext().resources.getString(R.string.coin_acceptor_total_inventory
            ,totalAmountStacker.toString()
            ,MerchantAccount.getInstance().currency.code)

        totalInventoryCollection.text= requireContext().resources.getString(R.string.coin_acceptor_total_inventory
            ,totalAmountCollect.toString()
            ,MerchantAccount.getInstance().currency.code)
    }

    /**
     * Only stackers whose getHasErrorOccur is true react to a tap, and any other stacker does
     * nothing.
     */
    override fun getDenominationClicked(stacker: Stacker?) {
        if (stacker!!.getHasErrorOccur())
            MyAlertDialog(R.string.coin_acceptor, R.string.coin_acceptor_stacker_in_default, activity, null).show()
    }
}
