/*
 * Displays a text view styled as a section header. The constructor first reads the header type
 * from XML attributes, then assigns it through the type setter, which applies a minimum height and
 * a text appearance. After that, fixed horizontal padding, the default text color and vertical
 * centering are applied, and the view is marked as an accessibility heading. The default color is
 * set after the text appearance, so it takes the place of any color that appearance defines.
 */
package com.zalsavel.ui.components.sectionheader

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.zalsavel.android.sdk.core.R

class OttoSectionHeaderComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Assigned in initAttributes, which init calls before initUI reads it. Reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var componentAttributes: OttoSectionHeaderComponentAttributes

    var sectionHeaderType: SectionHeaderTypes = SectionHeaderTypes.DEFAULT
        set(type) {
            when (type) {
                SectionHeaderTypes.DEFAULT -> {
                    minimumHeight = resources.getDimensionPixelSize(R.dimen.grid_7x)
                    TextViewCompat.setTextAppearance(this, R.style.TextAppearance_Otto_Title2)
                }
                SectionHeaderTypes.SMALL -> {
                    minimumHeight = resources.getDimensionPixelSize(R.dimen.grid_6x)
                    TextViewCompat.setTextAppearance(this, R.style.TextAppearance_Otto_LargeBold)
                }
            }
            field = type
        }

    /**
     * Order matters because initUI reads componentAttributes, which initAttributes creates.
     */
    init {
        initAttributes(attrs)
        initUI()
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.OttoSectionHeaderComponent)
        componentAttributes = OttoSectionHeaderComponentAttributes(array)
    }

    private fun initUI() {
        sectionHeaderType = componentAttributes.sectionHeaderTypes
        setDefaultAttributes()
        setAccessibilityHeading()
    }

    private fun setAccessibilityHeading() {
        // API 28 and above set the platform property directly, and older versions go through
        // ViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isAccessibilityHeading = true
        } else {
            ViewCompat.setAccessibilityHeading(this, true)
        }
    }

    private fun setDefaultAttributes() {
        // Only left and right get padding. Top and bottom are zero, so height comes from
        // minimumHeight and the text is centered vertically by gravity.
        val padding = resources.getDimensionPixelSize(R.dimen.grid_2x)
        setPadding(padding, 0, padding, 0)
        setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.textDefault,
                context.theme
            )
        )
        gravity = Gravity.CENTER_VERTICAL
    }
}
