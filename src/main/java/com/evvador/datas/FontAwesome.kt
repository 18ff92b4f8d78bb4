/*
 * A text view that loads the bundled icon font asset and sets it as its typeface whenever it is
 * constructed.
 */
package com.evvador.datas

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FontAwesome : AppCompatTextView {
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
		: super(context, attrs, defStyle) {
		init()
	}

	constructor(context: Context) : this(context, null, 0) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
		init()
	}

	/**
	 * A new Typeface is created from the asset on each call. If the asset is missing, construction
	 * of the view throws.
	 */
	private fun init() {
		val font = Typeface.createFromAsset(
			context.assets, "fonts/fontawesome-webfont.ttf"
		)
		setTypeface(font)
	}
}
