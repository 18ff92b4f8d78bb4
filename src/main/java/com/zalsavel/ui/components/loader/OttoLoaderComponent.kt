/*
 * A vertical, centred loading indicator that shows an animated vector spinner with an optional
 * caption below it. XML attributes are read once into fields, the layout is inflated, and the
 * fields are then pushed into the views through the same setters that callers can use. A drawable
 * is created for the chosen size and kept looping by an end-of-animation callback that restarts
 * it. Animation runs only while the system animator duration scale is non-zero, and the callback
 * is added on attach and removed on detach.
 */
package com.zalsavel.ui.components.loader

import android.content.Context
import android.provider.Settings
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

@Suppress("unused")
class OttoLoaderComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * These fields carry XML attribute values from initAttributes to initUI; the public setters do
     * not update them afterwards.
     */
    private var descriptionText: String? = null
    private var spinnerSize = LoaderSpinnerSizes.SIZE_SMALL
    private var descriptionContentDescription: String? = null
    private var spinnerContentDescription: String? = null
    /**
     * The current spinner drawable, replaced on each setSpinnerSize call; if creation returns
     * null, the null-safe calls below skip all animation.
     */
    private var spinnerAVD: AnimatedVectorDrawableCompat? = null

    // Restarts the spinner when it finishes so it keeps looping
    private val spinnerAnimationCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            super.onAnimationEnd(drawable)
            // From API 25 the drawable restarts directly inside the callback; on older versions
            // the restart is posted to the view's message queue so it runs after this callback
            // returns.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                spinnerAVD?.start()
            } else {
                spinnerView.post { spinnerAVD?.start() }
            }
        }
    }

    /**
     * Attributes must be read before initUI uses them, and inflation must come first because
     * descriptionView and spinnerView look up the inflated children on every access.
     */
    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    /**
     * Reads the global animator duration scale, defaulting to 1 when it is unset; only a scale of
     * exactly 0 disables the spinner animation.
     */
    private fun areAnimationsEnabled(): Boolean {
        val durationScale = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        return durationScale != 0f
    }

    private fun inflateView(context: Context) {
        inflate(context, R.layout.component_loader, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Missing attributes give null strings and SIZE_SMALL's value 0, so an absent size yields
        // small while an unrecognised number yields medium.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoLoaderComponent)
        try {
            descriptionText = typedArray.getString(R.styleable.OttoLoaderComponent_loader_descriptionText)
            spinnerSize = LoaderSpinnerSizes.findByValue(typedArray.getInt(R.styleable.OttoLoaderComponent_loader_spinnerSize, LoaderSpinnerSizes.SIZE_SMALL.value))
            descriptionContentDescription = typedArray.getString(R.styleable.OttoLoaderComponent_loader_descriptionContentDescription)
            spinnerContentDescription = typedArray.getString(R.styleable.OttoLoaderComponent_loader_spinnerContentDescription)
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle()
        }
    }

    private fun initUI() {
        setDescriptionText(descriptionText)
        setSpinnerSize(spinnerSize)
        setSpinnerContentDescription(spinnerContentDescription)
        setDescriptionContentDescription(descriptionContentDescription)
    }

    private fun setDescriptionText(text: String?) {
        descriptionView.text = text
        // Visibility follows whether the text is non-empty, so both null and an empty string hide
        // the caption.
        descriptionView.setVisibilityVisibleOrGone(!text.isNullOrEmpty())
    }

    /**
     * Looked up by id on each access rather than cached, so it works only after inflateView has
     * run.
     */
    val descriptionView: TextView
        get() = findViewById(R.id.loader_description_textview)

    val spinnerView: ImageView
        get() = findViewById(R.id.loader_spinner_imageview)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (areAnimationsEnabled()) {
            spinnerAVD?.apply {
                // Removing the callback first keeps it from being added a second time when
                // setSpinnerSize has already registered it.
                unregisterAnimationCallback(spinnerAnimationCallback)
                registerAnimationCallback(spinnerAnimationCallback)
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops and unregisters regardless of the animation setting, so no restart is triggered
        // while the view is off the window.
        spinnerAVD?.apply {
            unregisterAnimationCallback(spinnerAnimationCallback)
            stop()
        }
    }

    fun setDescriptionContentDescription(contentDescription: String?) {
        descriptionView.contentDescription = contentDescription
    }

    fun setSpinnerContentDescription(contentDescription: String?) {
        spinnerView.contentDescription = contentDescription
    }

    /**
     * Small uses its own drawable; medium and large share one drawable and differ only in the
     * square container size applied below.
     */
    fun setSpinnerSize(spinnerSizes: LoaderSpinnerSizes) {
        val spinnerDimension: Int = when (spinnerSizes) {
            LoaderSpinnerSizes.SIZE_SMALL -> {
                spinnerAVD = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_spinner_small)
                resources.getDimensionPixelSize(R.dimen.loader_spinner_container_size_small)
            }
            LoaderSpinnerSizes.SIZE_MEDIUM -> {
                spinnerAVD = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_spinner)
                resources.getDimensionPixelSize(R.dimen.loader_spinner_container_size_medium)
            }
            LoaderSpinnerSizes.SIZE_LARGE -> {
                spinnerAVD = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_spinner)
                resources.getDimensionPixelSize(R.dimen.loader_spinner_container_size_large)
            }
            else -> 0
        }
        spinnerView.setImageDrawable(spinnerAVD)
        // Starting here makes a runtime size change show a running spinner; with animations off,
        // the drawable is shown but never started.
        if (areAnimationsEnabled()) {
            spinnerAVD?.apply {
                registerAnimationCallback(spinnerAnimationCallback)
                start()
            }
        }

        // Equal width and height keep the spinner square, and requestLayout applies the changed
        // params; this relies on the params the inflated view already has.
        spinnerView.layoutParams.width = spinnerDimension
        spinnerView.layoutParams.height = spinnerDimension
        spinnerView.requestLayout()
    }
}
