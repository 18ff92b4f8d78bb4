/*
 * Wraps an inflated row_line layout with two text cells, left and right, and offers setters for
 * their text, style and size.
 */
package com.evvador.datas.views

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.evvador.R

class RowLine constructor(ctx: Context) {
	var view: View = View.inflate(ctx, R.layout.row_line, null)
	var rowLeft: TextView = view.findViewById(R.id.rowLeft)
	var rowRight: TextView = view.findViewById(R.id.rowRight)
   
    /**
     * Passing the current typeface keeps its font family and only changes the style to italic.
     */
    fun setRowLeftItalic() {
        rowLeft.setTypeface(rowLeft.getTypeface(), Typeface.ITALIC)
    }

	fun setRowLeft(setRowLeft : String) {
		rowLeft.text = setRowLeft
	}

	fun setRowRight(setRowright : String) {
		rowRight.text = setRowright
	}

	/**
	 * The size is taken in density-independent pixels and applied to both cells, so the two sides
	 * always share one size.
	 */
	fun setSize(size : Float) {
		rowLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
		rowRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
	}
}
