/*
 * Lists the kitchen screens fetched by GetKitchenScreens and lets the user switch each one off or
 * on, keeping the switched-off ones only on this device. onViewCreated starts the fetch, and
 * onSuccess fills the list after clearing activated on every screen that matches one already
 * stored as disabled. onError swaps the list for a no-connection message. Each toggle reported by
 * the adapter through onActivate rewrites the stored disabled set as a JSON array in local
 * preferences.
 */
package com.evvador.fragments.devices

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.EditScreenKitchenAdapter
import com.evvador.asynctask.GetKitchenScreens
import com.evvador.datas.KitchenScreen
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager

import org.json.JSONArray

class EditScreenKitchen : Fragment(), GetKitchenScreens.Companion.CallbackKitchenScreens,
    EditScreenKitchenAdapter.Companion.CallbackActivate {
    /** The screen that holds this tab, taken when it is attached, also when the system recreates it. */
    lateinit var ctx: Activity
    private val TAG = "EditScreenKitchen"
    private lateinit var recyclerView: RecyclerView
    private lateinit var scrollViewForListScreen: ScrollView
    private lateinit var textViewNoConnection: TextView
    /**
     * Set from the last successful fetch; it stays null until then, or if the fetch fails.
     */
    private var listScreens: List<KitchenScreen>? = null

    /**
     * The activity is read here and not at construction, because the fragment has none before it
     * is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_edit_screen_kitchen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.list_kitchen_screens)
        scrollViewForListScreen = view.findViewById(R.id.scroll_view_for_list)
        textViewNoConnection = view.findViewById(R.id.no_connection)

        // The views must be bound before this call, since both callbacks use them.
        GetKitchenScreens(ctx, this).execute()
    }

    override fun onSuccess(listScreens: List<KitchenScreen>) {
        this.listScreens = listScreens
        val adapter = EditScreenKitchenAdapter(ctx, listScreens, this)
        // Screens are matched with ==, that is, KitchenScreen's equals; a stored screen missing
        // from the fetched list changes nothing.
        val listActivated = GetKitchenScreens.getFromLocalDisable(ctx)
        for (kitchenScreenActivated in listActivated) {
            for (kitchenScreen in listScreens) {
                if (kitchenScreen == kitchenScreenActivated) {
                    kitchenScreen.activated = false
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        recyclerView.setAdapter(adapter)
        (recyclerView.getAdapter() as EditScreenKitchenAdapter).notifyDataSetChanged()
    }

    override fun onError() {
        scrollViewForListScreen.setVisibility(View.GONE)
        textViewNoConnection.setVisibility(View.VISIBLE)
    }

    override fun onActivate(kitchenScreen: KitchenScreen) {
        // Starts from the stored set, not from listScreens, so screens disabled earlier stay
        // disabled; for example, stored [A] with B turned off gives [A, B], and then turning A on
        // gives [B].
        val disabled = GetKitchenScreens.getFromLocalDisable(ctx).toMutableList()

        if (kitchenScreen.activated) {
            if (disabled.contains(kitchenScreen)) {
                disabled.remove(kitchenScreen)
            }
        } else {
            // The contains checks keep each screen in the set at most once.
            if (!disabled.contains(kitchenScreen)) {
                disabled.add(kitchenScreen)
            }
        }

        // Only entries whose activated flag is false are written, and this array replaces the
        // whole stored value.
        val array = JSONArray()
        for (screen in disabled.toList()) {
            if (!screen.activated) {
                array.put(screen.toJson())
            }
        }

        Toast.makeText(ctx, ctx.resources.getString(R.string.saved_configuration), Toast.LENGTH_LONG)
            .show()

        LocalPreferenceManager.getInstance(ctx)
            .putString(
                LocalPreferenceConstant.SCREEN_KITCHEN_DISABLE,
                array.toString()
            )
    }
}
