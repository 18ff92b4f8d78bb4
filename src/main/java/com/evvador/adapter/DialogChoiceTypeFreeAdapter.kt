/*
 * Lists TypeFree choices as rows with an icon and a label from the type's string resource. A
 * tapped row's TypeFree is reported through the callback given to the constructor. The adapter
 * does not change the highlight itself on click. The caller passes the choice to
 * setTypeFreeSelected, and the next bind paints that row green and all others white.
 */
package com.evvador.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.TypeFree

class DialogChoiceTypeFreeAdapter(private val ctx: Context, private val listTypeFree: List<TypeFree>, private val callbackTypeFreeSelected: Companion.CallbackTypeFreeSelected) : RecyclerView.Adapter<DialogChoiceTypeFreeAdapter.ViewHolder>() {
    /**
     * Compared with each bound row's TypeFree; null means no row is highlighted.
     */
    private var typeFreeAlreadySelected: TypeFree? = null

    companion object {
        interface CallbackTypeFreeSelected {
            fun onClickTypeFree(typeFreeSelected: TypeFree)
        }
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val imageView: ImageView
        val nameTypeFree: TextView
        val typeFreeContainer: LinearLayout

        /**
         * Looks up the TypeFree at the holder's current adapter position and hands it to the
         * callback; the listener sits on the row's container and is attached in init.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition

            val freeTypeSelected: TypeFree = listTypeFree.get(position)
            callbackTypeFreeSelected.onClickTypeFree(freeTypeSelected)

        }

        init {
            imageView = itemView.findViewById<ImageView>(R.id.imageView1)
            nameTypeFree = itemView.findViewById<TextView>(R.id.name_type_free)
            typeFreeContainer = itemView.findViewById<LinearLayout>(R.id.type_free_container)
            typeFreeContainer.setOnClickListener(this)
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v: View = LayoutInflater.from(ctx).inflate(R.layout.dialog_choice_type_free_adapter, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val position = viewHolder.adapterPosition

        val typeFree = listTypeFree.get(position)
        viewHolder.imageView.setImageDrawable(getIconDisplay(typeFree))
        viewHolder.nameTypeFree.setText(ctx.getString(typeFree.text))

        // Both colors are set on every bind so a recycled row never keeps a green background from
        // the item it showed before; e.g. with FREE_SUPPLIER stored, only that row turns green.
        if (typeFreeAlreadySelected != null && typeFreeAlreadySelected == typeFree){
            viewHolder.typeFreeContainer.setBackgroundColor(ctx.resources.getColor(R.color.green))
        } else{
            viewHolder.typeFreeContainer.setBackgroundColor(ctx.resources.getColor(R.color.white))
        }
    }

    /**
     * Each branch, including else, loads the same ic_option_gift drawable, so every type shows the
     * same icon; the !! throws if the resource yields null.
     */
    private fun getIconDisplay(typeFree: TypeFree): Drawable {
        when (typeFree) {
            TypeFree.FREE_COMMERCIAL -> {
                return ResourcesCompat.getDrawable(ctx.resources, R.drawable.ic_option_gift, null)!!
            }
            TypeFree.FREE_DISSATISFACTION -> {
                return ResourcesCompat.getDrawable(ctx.resources, R.drawable.ic_option_gift, null)!!
            }
            TypeFree.FREE_SUPPLIER -> {
                return ResourcesCompat.getDrawable(ctx.resources, R.drawable.ic_option_gift, null)!!
            }
            TypeFree.FREE_OTHER -> {
                return ResourcesCompat.getDrawable(ctx.resources, R.drawable.ic_option_gift, null)!!
            }
            else -> {
                return ResourcesCompat.getDrawable(ctx.resources, R.drawable.ic_option_gift, null)!!
            }
        }
    }

    override fun getItemCount(): Int {
        return listTypeFree.size
    }

    /**
     * Only stores the choice without notifying the adapter, so rows already on screen keep their
     * color until they are bound again.
     */
    fun setTypeFreeSelected(typeFreeSelected: TypeFree) {
        this.typeFreeAlreadySelected = typeFreeSelected
    }
}
