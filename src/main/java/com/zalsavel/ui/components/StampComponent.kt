/*
 * A ConstraintLayout that plays a stamp animation in order. show() runs a delay animation on the
 * image, then starts an animated vector drawable. When the drawable ends, the title slides in if
 * it has text, and at the end of that slide the message view is shown only if it has text. The
 * listener's onAnimationEnd fires at the close of the sequence: straight after the drawable when
 * the title is empty, otherwise after the title animation. Texts and content descriptions are read
 * from XML attributes before inflation and applied after it, and screen density picks the drawable
 * variant and the bottom spacing.
 */
package com.zalsavel.ui.components

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.callbacks.ComponentAnimationListeners
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

class StampComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Notified when the show sequence finishes; when null, the sequence still runs but nobody is
     * told.
     */
    var componentAnimationListeners: ComponentAnimationListeners? = null

    /**
     * The delay animation runs on the image view only to time when the vector drawable starts.
     */
    private val delayAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_delay)
    /**
     * Reused for every title reveal; showTitleAnim replaces its listener each time.
     */
    private val textViewAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_text_ease_up)

    /**
     * Set in initUiWithScreenDensity. If create returns null, start and callback registration are
     * skipped, so the title step and the listener are never reached.
     */
    private var stampAnimatedVectorDrawable: AnimatedVectorDrawableCompat? = null

    private var titleText: String? = null
    private var messageText: String? = null

    private var groupContentDescription: String? = null
    private var imageContentDescription: String? = null
    private var titleContentDescription: String? = null
    private var messageContentDescription: String? = null

    /**
     * initUI looks views up by id, so it must follow inflateView; the attribute fields must be
     * filled before initUI applies them.
     */
    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    private fun inflateView(context: Context?) {
        inflate(context, R.layout.component_stamp, this)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Attributes missing from XML come back as null. recycle sits in finally so the TypedArray
        // is released even if a read throws.
        this.context.obtainStyledAttributes(attrs, R.styleable.StampComponent).apply {
            try {
                titleText = getString(R.styleable.StampComponent_sc_titleText)
                messageText = getString(R.styleable.StampComponent_sc_messageText)

                groupContentDescription =
                    getString(R.styleable.StampComponent_sc_groupContentDescription)
                imageContentDescription =
                    getString(R.styleable.StampComponent_sc_imageViewContentDescription)
                titleContentDescription =
                    getString(R.styleable.StampComponent_sc_titleTextContentDescription)
                messageContentDescription =
                    getString(R.styleable.StampComponent_sc_messageTextContentDescription)
            } finally {
                recycle()
            }
        }
    }

    private fun initStampAnimatedVectorDrawable() {
        stampImageView.setImageDrawable(stampAnimatedVectorDrawable)
        stampAnimatedVectorDrawable?.registerAnimationCallback(object :
            Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)
                // Registered once during init, so every completed run of the drawable leads to the
                // title step.
                callWhenAnimatedVectorDrawableAnimationEnded()
            }
        })
    }

    /**
     * The density step must run first, because it creates the drawable that the next call attaches
     * and hooks.
     */
    private fun initUI() {
        initUiWithScreenDensity()
        initStampAnimatedVectorDrawable()
        setTitleText(titleText)
        setMessageText(messageText)

        setGroupContentDescription(groupContentDescription)
        setImageContentDescription(imageContentDescription)
        setTitleContentDescription(titleContentDescription)
        setMessageContentDescription(messageContentDescription)
    }

    private fun initUiWithScreenDensity() {
        val resources: Resources = resources
        val densityDpi = resources.displayMetrics.densityDpi

        // Only exact ldpi, mdpi and hdpi values get the smaller drawable and no extra space. For
        // example, 320 (xhdpi) or an in-between value such as 280 takes the else branch with the
        // grid_9x bottom margin.
        if (densityDpi == DisplayMetrics.DENSITY_LOW ||
            densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
            densityDpi == DisplayMetrics.DENSITY_HIGH
        ) {
            stampAnimatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_stamp_smaller)
            setStampExtraSpaceBottomMargin(0)
        } else {
            stampAnimatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.anim_stamp)
            setStampExtraSpaceBottomMargin(resources.getDimensionPixelSize(R.dimen.grid_9x))
        }
    }

    private fun setStampExtraSpaceBottomMargin(bottomMargin: Int) {
        // The cast requires extra_space to have margin layout params; only the bottom margin
        // changes.
        val firstParams: ViewGroup.MarginLayoutParams =
            stampExtraSpace.layoutParams as ViewGroup.MarginLayoutParams
        firstParams.setMargins(
            firstParams.leftMargin,
            firstParams.topMargin,
            firstParams.rightMargin,
            bottomMargin
        )
        // The params are assigned back so the new margin takes effect in layout.
        stampExtraSpace.layoutParams = firstParams
    }

    private fun showTitleAnim() {
        textViewAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                return
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Message visibility is decided only once the title animation ends, so the message
                // appears after the title.
                stampMessageView.setVisibilityVisibleOrGone(
                    !stampMessageView.text.isNullOrEmpty()
                )
                componentAnimationListeners?.onAnimationEnd()
                return
            }

            override fun onAnimationRepeat(animation: Animation?) {
                return
            }
        })
        stampTitleTextView.startAnimation(textViewAnimation)
        // The view is made visible as the animation starts, so the title is not shown before its
        // slide.
        stampTitleTextView.setVisibilityVisibleOrGone(true)
    }

    fun callWhenAnimatedVectorDrawableAnimationEnded() {
        // With an empty title, both the title and message steps are skipped, and the message keeps
        // its layout visibility.
        if (stampTitleTextView.text.isNullOrEmpty()) {
            componentAnimationListeners?.onAnimationEnd()
        } else {
            showTitleAnim()
        }
    }

    fun show() {
        // The listener is replaced on each call, so calling show again restarts the delay and then
        // the drawable.
        delayAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                return
            }

            override fun onAnimationEnd(animation: Animation?) {
                stampAnimatedVectorDrawable?.start()
                return
            }

            override fun onAnimationRepeat(animation: Animation?) {
                return
            }
        })
        stampImageView.startAnimation(delayAnimation)
    }

    fun setGroupContentDescription(contentDescription: String?) {
        stampGroupView.contentDescription = contentDescription
    }

    fun setImageContentDescription(contentDescription: String?) {
        stampImageView.contentDescription = contentDescription
    }

    fun setMessageContentDescription(contentDescription: String?) {
        stampMessageView.contentDescription = contentDescription
    }

    fun setMessageText(text: String?) {
        stampMessageView.text = text
    }

    fun setTitleContentDescription(contentDescription: String?) {
        stampTitleTextView.contentDescription = contentDescription
    }

    fun setTitleText(text: String?) {
        stampTitleTextView.text = text
    }

    /**
     * Each of these getters calls findViewById on every access; nothing is cached.
     */
    private val stampExtraSpace: Space
        get() = findViewById(R.id.extra_space)

    val stampGroupView: ConstraintLayout
        get() = findViewById(R.id.stamp_groupView)

    val stampImageView: AppCompatImageView
        get() = findViewById(R.id.stamp_imageView)

    val stampMessageView: AppCompatTextView
        get() = findViewById(R.id.stamp_message_textView)

    val stampTitleTextView: AppCompatTextView
        get() = findViewById(R.id.stamp_title_textView)

    /**
     * Returns the same view as stampMessageView; titleTextView likewise mirrors
     * stampTitleTextView.
     */
    val messageTextView: androidx.appcompat.widget.AppCompatTextView
        get() = stampMessageView

    val titleTextView: androidx.appcompat.widget.AppCompatTextView
        get() = stampTitleTextView

}
