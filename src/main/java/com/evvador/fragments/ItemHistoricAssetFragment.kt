/*
 * Shows the assets of one type in a list and reloads them on request. The type comes from the
 * fragment arguments and decides whether the layout is in gift card mode. refreshAssetWithFilter
 * starts a GetAssetsTask, and its result goes through setListAsset. That method changes, in place,
 * the one list that the adapter also holds, so the adapter always shows the latest load. Any
 * refresh needs onViewCreated to have run first, because that is where the adapter is set.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.ItemHistoricAssetFragmentAdapter
import com.evvador.asynctask.assets.GetAssetsTask
import com.evvador.databinding.ItemHistoricAssetFragmentBinding
import com.evvador.datas.Asset
import com.evvador.utility.Debug

class ItemHistoricAssetFragment() : Fragment() {
    /** The asset type travels in the arguments, so a page that the system recreates keeps it. */
    constructor(typeAsset: Int) : this() {
        arguments = Bundle().apply { putInt("typeAsset", typeAsset) }
    }

    /**
     * This is read from the arguments on each access, so the value is still there after the system
     * recreates the fragment. requireArguments throws IllegalStateException when no arguments were
     * set.
     */
    val typeAsset: Int
        get() = requireArguments().getInt("typeAsset")

    private lateinit var adapter: ItemHistoricAssetFragmentAdapter
    val TAG = "ItemHistoricAssetFragment"
    private lateinit var binding : ItemHistoricAssetFragmentBinding

    /**
     * The adapter gets this same instance, so the list is only ever cleared and refilled and never
     * reassigned.
     */
    private lateinit var listAsset: MutableList<Asset>
    private lateinit var recyclerView: RecyclerView

    init {
        listAsset = mutableListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding =  DataBindingUtil.inflate(inflater, R.layout.item_historic_asset_fragment, container, false)
        // Type 4 is the gift card asset type
        binding.assetIsGiftCard = typeAsset == 4
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_asset)
        adapter = ItemHistoricAssetFragmentAdapter(requireContext(), listAsset)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    /**
     * The filter goes to the task along with this fragment's asset type. Nothing changes until the
     * task reports its result.
     */
    fun refreshAssetWithFilter(typeFilter: Int) {
        Debug.d(TAG, "refreshAssetWithFilter() is called / typeAsset = $typeAsset / filter = $typeFilter ")
        object : GetAssetsTask(requireContext(), typeAsset, typeFilter) {
            override fun getListAsset(result: List<Asset>) {
                try {
                    // This throws IllegalStateException once the fragment is no longer attached.
                    // The catch then logs the error and drops the result.
                    requireActivity()
                    Debug.d(TAG, "listAsset = " + result.size + " ")
                    setListAsset(result)
                } catch (e: IllegalStateException) {
                    Debug.e(TAG, "exception = " + e.message + " ")
                }

            }
        }.execute()
    }

    fun setListAsset(listAsset: List<Asset>) {
        // The old size is kept before the clear, because the removal notice needs the count that
        // the adapter last saw.
        val size = this.listAsset.size
        this.listAsset.clear()
        // If 3 assets are shown and 5 arrive, the adapter is told about 3 removals at 0 and then 5
        // insertions at 0.
        adapter.notifyItemRangeRemoved(0, size)
        this.listAsset.addAll(listAsset.toMutableList())
        adapter.notifyItemRangeInserted(0, this.listAsset.size)
    }
}
