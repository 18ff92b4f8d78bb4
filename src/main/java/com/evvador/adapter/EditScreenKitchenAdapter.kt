/*
 * Lists kitchen screens with a name, a subtitle and an activation switch. The subtitle combines
 * the screen number with text looked up for its touch-mode and type codes. Tapping the switch
 * writes the new state into the matching list entry and passes that same entry to the caller's
 * callback. Saving the change and refreshing the list are left to the caller.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.KitchenScreen
import com.google.android.material.switchmaterial.SwitchMaterial

class EditScreenKitchenAdapter(
    private val ctx: Context,
    private val listKitchenScreen: List<KitchenScreen>,
    private val callbackActivate: CallbackActivate
) : RecyclerView.Adapter<EditScreenKitchenAdapter.ViewHolder>() {

    private val TAG = "EditScreenKitchenAdapter"

    companion object {
        /**
         * Receives the screen whose activated flag was just changed by a tap on its switch.
         */
        interface CallbackActivate {
            fun onActivate(kitchenScreen: KitchenScreen)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameScreenKitchen = itemView.findViewById<TextView>(R.id.name_screen_kitchen)
        val subtitleScreenKitchen = itemView.findViewById<TextView>(R.id.subtitle_screen_kitchen)
        val switchScreenKitchenActivate = itemView.findViewById<SwitchMaterial>(R.id.activate_screen_kitchen)

        init {
            switchScreenKitchenActivate.setOnClickListener(this)
        }
        /**
         * Runs after the switch has toggled, so isChecked is already the new state. The list entry
         * itself is changed before the callback runs.
         */
        override fun onClick(v: View?) {
            val screen = listKitchenScreen[adapterPosition]
            screen.activated = switchScreenKitchenActivate.isChecked
            callbackActivate.onActivate(screen)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.edit_screen_kitchen_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewHolder = holder
        val p = viewHolder.adapterPosition
        val screenKitchen = listKitchenScreen[p]

        holder.nameScreenKitchen.text = screenKitchen.name
        // Number 3, touch mode 1 and type 2 give "#3 / <touch text> / <type 2 text>"; an unknown
        // code leaves an empty segment between the slashes.
        holder.subtitleScreenKitchen.text = "#${screenKitchen.number} / ${getTouchModeText(screenKitchen.touchMode)} / ${getTypeText(screenKitchen.type)}"
        // Setting isChecked from code does not fire the click listener, so binding never triggers
        // the callback.
        holder.switchScreenKitchenActivate.isChecked = screenKitchen.activated
    }

    /**
     * Codes other than 0 and 1 map to an empty string instead of throwing.
     */
    fun getTouchModeText(touchMode: Int): String {
        return when(touchMode) {
            0 -> ctx.getString(R.string.screen_kitchen_notouch)
            1 -> ctx.getString(R.string.screen_kitchen_touch)
            else -> ""
        }
    }

    fun getTypeText(type: Int): String {
        return when(type) {
            0 -> ctx.getString(R.string.screen_kitchen_type_0)
            1 -> ctx.getString(R.string.screen_kitchen_type_1)
            2 -> ctx.getString(R.string.screen_kitchen_type_2)
            else -> ""
        }
    }

    override fun getItemCount(): Int {
        return listKitchenScreen.size
    }


}
