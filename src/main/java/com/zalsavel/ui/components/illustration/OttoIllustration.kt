/*
 * Shows one vector illustration whose colors depend on a chosen style. Construction reads the XML
 * attributes into OttoIllustrationAttr and passes the resulting image and style to
 * setImageAndStyle. Callers can also call setImageAndStyle later to change both.
 */
package com.zalsavel.ui.components.illustration

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.android.sdk.core.R

class OttoIllustration @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private lateinit var componentAttributes: OttoIllustrationAttr

    init {
        // This must run before initUI, because initUI reads the lateinit componentAttributes and
        // would throw if it were still unset.
        initAttributes(attrs)
        initUI()
    }

    private fun initAttributes(attributeSet: AttributeSet?) {
        val attrsTypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.OttoIllustration)
        componentAttributes = OttoIllustrationAttr(attrsTypedArray)
    }

    private fun initUI() {
        setImageAndStyle(componentAttributes.image, componentAttributes.style)
    }

    fun setImageAndStyle(image: OttoIllustrationImages, style: OttoIllustrationStyles) {
        // Theme attributes inside the vector resolve against the wrapper's theme rather than the
        // view's, so the same drawable renders in each style's colors.
        ContextThemeWrapper(context, style.styleRes).also {
            setImageDrawable(VectorDrawableCompat.create(context.resources, image.drawableRes, it.theme))
        }
    }
}
