/*
 * Lists rubrics, each shown as a tinted circle and a name, and reports the tapped rubric through
 * `CallbackClickOnRubric`. A rubric whose `childs` is non-empty gets a "more" control. Tapping
 * that control queries the database for the children under this adapter's `saleMethod` and
 * inflates each child into the row's `container`, reusing the same row layout. A second tap
 * empties the container and collapses it. The container's child count is the only record of
 * whether a row is expanded, and every bind resets it to collapsed.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.Rubric
import com.evvador.utility.MyApplication

/**
 * `saleMethod` is used only to filter the child rubrics fetched when a row is expanded.
 */
class RubricListDialogAdapter(private val ctx: Activity, private val saleMethod: Long, private val listRubric: List<Rubric>, private val callback: RubricListDialogAdapter.Companion.CallbackClickOnRubric): RecyclerView.Adapter<RubricListDialogAdapter.Companion.ViewHolder>() {

    private val TAG = "RubricListDialogAdapter"

    private var parent: ViewGroup? = null

    companion object {
        /**
         * Declared inside the companion, so the holder has no reference to the adapter; it only
         * caches the row's views.
         */
        class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val containerNameRubric = itemView.findViewById<LinearLayout>(R.id.container_name_rubric)
            val moreRubric = itemView.findViewById<View>(R.id.more_rubric)
            val nameRubric = itemView.findViewById<TextView>(R.id.name_rubric)
            val colorRubric = itemView.findViewById<ImageView>(R.id.color_rubric)
            val container = itemView.findViewById<LinearLayout>(R.id.container)
        }

        interface CallbackClickOnRubric {
            fun onClickRubric(rubric: Rubric)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(ctx)
            .inflate(R.layout.rubric_list_dialog_adapter, parent, false)
        this.parent = parent
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rubric = listRubric[holder.adapterPosition]

        holder.colorRubric.setImageResource(R.drawable.circle)
        holder.colorRubric.adjustViewBounds = true
        // The circle drawable is tinted with the rubric's colour; the same steps are repeated for
        // child rows below.
        holder.colorRubric.setColorFilter(rubric.colorInt)

        holder.nameRubric.text = rubric.name

        // A bound holder may have been recycled from an expanded row, so leftover child views are
        // dropped on every bind.
        if(rubric.childs.isNullOrEmpty()) {
            holder.moreRubric.visibility = View.GONE
            holder.container.visibility = View.GONE
            holder.container.removeAllViews()
        }else {
            // bouton "plus", afficher si la rubrique contient des sous-rubriques
            holder.moreRubric.visibility = View.VISIBLE
            holder.container.visibility = View.GONE
            holder.container.removeAllViews()
            // A new listener is set on every bind so that it captures the rubric and holder
            // currently shown.
            holder.moreRubric.setOnClickListener {
                // Zero children means collapsed. If the query returns nothing, the container is
                // shown empty and stays "collapsed", so the next tap queries again.
                if(holder.container.childCount <= 0) {
                    // Children are fetched from the database on each expansion; `rubric.childs`
                    // only decides whether the "more" control appears.
                    val childs = MyApplication.getInstance().database.rubricHelper.getChildsForSaleMethod(saleMethod, rubric.id)
                    holder.container.visibility = View.VISIBLE
                    for(item in childs) {
                        // Cast each item to `Rubric`; any item of another type throws here.
                        val child = item as Rubric
                        // Inflated with `attachToRoot` false so that the container's layout params
                        // apply, then added explicitly below.
                        val childView = LayoutInflater.from(ctx).inflate(R.layout.rubric_list_dialog_adapter, holder.container, false)

                        // retrait du bouton "plus"
                        val moreRubric = childView.findViewById<View>(R.id.more_rubric)
                        moreRubric.visibility = View.GONE

                        childView.setOnClickListener {
                            // Reports the child rubric, not the parent row's rubric.
                            callback.onClickRubric(child)
                        }

                        val colorRubric = childView.findViewById<ImageView>(R.id.color_rubric)
                        val nameRubric = childView.findViewById<TextView>(R.id.name_rubric)
                        colorRubric.setImageResource(R.drawable.circle)
                        colorRubric.adjustViewBounds = true
                        colorRubric.setColorFilter(child.colorInt)
                        nameRubric.text = child.name
                        holder.container.addView(childView)
                    }
                }else {
                    // Dropping the views makes the next expansion reload the children from the
                    // database.
                    holder.container.removeAllViews()
                    holder.container.visibility = View.GONE
                }
            }
        }

        holder.itemView.setOnClickListener {
            // Looks up the position at click time instead of using the bound `position`, so a row
            // that has moved reports its current rubric.
            callback.onClickRubric(listRubric[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listRubric.size
    }
}
