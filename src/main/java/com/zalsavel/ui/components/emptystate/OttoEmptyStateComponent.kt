/*
 * Builds an empty-state panel from a layout holding an image, title, subtitle and call-to-action
 * button, configured first from XML attributes and afterwards through public setters. Construction
 * runs in a fixed order: attributes are read into private fields, the layout is inflated into this
 * ConstraintLayout, then initUI pushes each field through the same setters callers use. Each text
 * setter shows its view only for non-empty text, and the Drawable image setter shows or hides the
 * image view. CTA clicks go to the single registered EmptyStateComponentCallbacks, and an
 * animatable image is kept so showImageAnim can start it later.
 */
package com.zalsavel.ui.components.emptystate

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.setAccessibleTouchTarget
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

class OttoEmptyStateComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    // region attributes

    private var titleText: String? = null
    private var subTitleText: String? = null
    private var ctaText: String? = null

    /**
     * Zero means no drawable was given in XML; setImageDrawable(Int?) then leaves the image view
     * untouched.
     */
    private var imageDrawableResId: Int = 0

    private var imageContentDescription: String? = null
    private var titleContentDescription: String? = null
    private var subTitleContentDescription: String? = null
    private var ctaContentDescription: String? = null
    private var esGroupContentDescription: String? = null

    /**
     * These fields hold only the XML values applied once in initUI; later setter calls do not
     * update them.
     */
    private var imageSize: EmptyStateImageSizes = EmptyStateImageSizes.SIZE_DEFAULT
    @ColorInt
    private var imageDrawableTintResColor: Int = 0

    /**
     * Set only when an Animatable drawable is applied; showImageAnim starts this one.
     */
    private var imageAnimatedVectorDrawable: Animatable? = null

    // endregion

    private var emptyStateComponentCallbacks: EmptyStateComponentCallbacks? = null

    /**
     * Order matters: initUI reaches child views through findViewById, so it must run after
     * inflateView, and it reads the fields that initAttributes fills.
     */
    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    // region private init

    private fun inflateView(context: Context) {
        inflate(context, R.layout.component_empty_state, this)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // With null attrs every lookup returns its default, so a code-created instance starts with
        // no image, no texts and default sizing.
        context.obtainStyledAttributes(attrs, R.styleable.OttoEmptyStateComponent).apply {
            try {
                imageDrawableResId = getResourceId(R.styleable.OttoEmptyStateComponent_srcCompat, 0)

                imageSize = EmptyStateImageSizes.findByValue(getInt(R.styleable.OttoEmptyStateComponent_es_imgSize, EmptyStateImageSizes.SIZE_DEFAULT.value))
                imageDrawableTintResColor = getColor(R.styleable.OttoEmptyStateComponent_es_imgTint, 0)

                titleText = getString(R.styleable.OttoEmptyStateComponent_es_titleText)
                subTitleText = getString(R.styleable.OttoEmptyStateComponent_es_subtitleText)
                ctaText = getString(R.styleable.OttoEmptyStateComponent_es_ctaText)

                imageContentDescription = getString(R.styleable.OttoEmptyStateComponent_es_imageContentDescription)
                titleContentDescription = getString(R.styleable.OttoEmptyStateComponent_es_titleContentDescription)
                subTitleContentDescription = getString(R.styleable.OttoEmptyStateComponent_es_subtitleContentDescription)
                ctaContentDescription = getString(R.styleable.OttoEmptyStateComponent_es_ctaContentDescription)
                esGroupContentDescription = getString(R.styleable.OttoEmptyStateComponent_es_groupContentDescription)

            } finally {
                // Runs even if a lookup throws, so the TypedArray is always released.
                recycle()
            }
        }
    }

    private fun initUI() {
        setImageDrawable(imageDrawableResId)
        setImageDrawableTint(imageDrawableTintResColor)
        setImageDrawableSize(imageSize)
        setTitleText(titleText)
        setSubTitleText(subTitleText)
        setCTAText(ctaText)
        setVerticalOffset()

        setImageContentDescription(imageContentDescription)
        setTitleContentDescription(titleContentDescription)
        setSubTitleContentDescription(subTitleContentDescription)
        setCTAContentDescription(ctaContentDescription)
        // Applied after setCTAText so it works on the configured button.
        this.setCTATouchTarget()

        setGroupContentDescription(esGroupContentDescription)
    }

    private fun setCTATouchTarget() {
        this.getCtaView().setAccessibleTouchTarget()
    }

    // After the first layout, pads the bottom by 1.5% of the grandparent's height
    private fun setVerticalOffset() {
        // Height of the grandparent is only known after layout, hence the one-shot listener.
        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the padding is computed only once, not on every later layout
                // pass.
                this@OttoEmptyStateComponent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: a grandparent 2000 px tall gives 2000 * 0.03 / 2 = 30 px of bottom
                // padding.
                val offset = ((this@OttoEmptyStateComponent.parent.parent as View).height * 0.03 / 2).toInt()
                // Start, top and end padding are set to 0 here, replacing any padding from XML.
                this@OttoEmptyStateComponent.setPaddingRelative(0, 0, 0, offset)
            }
        })

    }

    // endregion

    // region view sub-tree

    fun getTitleView(): TextView = findViewById(R.id.empty_state_title_textView)

    fun getSubTitleView(): TextView = findViewById(R.id.empty_state_subtitle_textView)

    fun getImageView(): ImageView = findViewById(R.id.empty_state_imageView)

    fun getCtaView(): Button = findViewById(R.id.empty_state_cta)

    // endregion

    // region Visibility Callbacks | Rendering lifecycle

    fun showImageAnim(){
        // Does nothing unless an Animatable drawable was set earlier.
        imageAnimatedVectorDrawable?.start()
    }

    // endregion

    // region setters

    fun setImageDrawable(drawableResId: Int?) {
        // Null or 0 is ignored without hiding the image, unlike the Drawable overload, which hides
        // the view when it receives null.
        drawableResId?.takeIf { it != 0 }?.let {
            // If the resource resolves to null, the Drawable overload hides the image view.
            setImageDrawable(AppCompatResources.getDrawable(context, it))
        }
    }

    fun setImageDrawable(drawable: Drawable?) {
        drawable?.let {
            // Only Animatable drawables are recorded; other drawables are displayed without being
            // stored.
            when(drawable) {
                is Animatable -> imageAnimatedVectorDrawable = drawable
            }
            getImageView().apply {
                setImageDrawable(drawable)
                setVisibilityVisibleOrGone(true)
            }
        } ?: run {
            getImageView().setVisibilityVisibleOrGone(false)
        }
    }

    fun setImageDrawableTint(@ColorInt tintColor: Int) {
        // A color of 0 leaves any existing tint unchanged, so fully transparent black cannot be
        // applied through this method.
        tintColor.takeIf { it != 0 }?.let {
            ImageViewCompat.setImageTintList(getImageView(), ColorStateList.valueOf(it))
        }
    }

    fun setImageDrawableSize(imageSize: EmptyStateImageSizes) {
        // SIZE_DEFAULT reaches the else branch, so the image wraps its content in both dimensions.
        val size = when (imageSize) {
            EmptyStateImageSizes.SIZE_SMALL -> {
                resources.getDimensionPixelSize(R.dimen.empty_state_image_size_small)
            }

            EmptyStateImageSizes.SIZE_MEDIUM -> {
                resources.getDimensionPixelSize(R.dimen.empty_state_image_size_medium)
            }

            EmptyStateImageSizes.SIZE_LARGE -> {
                resources.getDimensionPixelSize(R.dimen.empty_state_image_size_large)
            }
            else -> {
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            }
        }
        // Width and height get the same value, so sized images are always square.
        getImageView().layoutParams.width = size
        getImageView().layoutParams.height = size
        // The layout params are mutated in place, so a layout pass must be requested for the new
        // size to take effect.
        getImageView().requestLayout()
    }

    fun setTitleText(text: String?) {
        getTitleView().apply {
            setText(text)
            // Visible only for non-empty text; null or "" hides the title.
            setVisibilityVisibleOrGone(!text.isNullOrEmpty())
        }
    }

    fun setSubTitleText(text: String?) {
        getSubTitleView().apply {
            setText(text)
            // Same rule as the title: shown only for non-empty text.
            setVisibilityVisibleOrGone(!text.isNullOrEmpty())
        }
    }

    fun setCTAText(text: String?) {
        getCtaView().apply {
            setText(text)
            setVisibilityVisibleOrGone(!text.isNullOrEmpty())
            // The callback field is read at click time, so callbacks registered after construction
            // still receive clicks; with none registered the click is ignored.
            setOnClickListener {
                emptyStateComponentCallbacks?.onCTAClicked(it)
            }
        }
    }

    // endregion

    // region accessibility

    fun setGroupContentDescription(text: String?) {
        // Describes the whole component as one group; null clears it.
        contentDescription = text
    }

    fun setImageContentDescription(text: String?) {
        getImageView().contentDescription = text
    }

    fun setTitleContentDescription(text: String?) {
        getTitleView().contentDescription = text
    }

    fun setSubTitleContentDescription(text: String?) {
        getSubTitleView().contentDescription = text
    }

    fun setCTAContentDescription(text: String?) {
        getCtaView().contentDescription = text
    }

    // endregion

    // region APIs

    fun setEmptyStateComponentCallbacks(callbacks: EmptyStateComponentCallbacks) {
        // Replaces any earlier callbacks; only one listener is held at a time.
        this.emptyStateComponentCallbacks = callbacks
    }

    // endregion
}
