/*
 * Renders the header of an activation bottom sheet in three states: not activated with an activate
 * button, activating with a progress bar, and activated with an on/off switch. A caller builds it
 * through create, which supplies the string resources, attaches a Listener with setListener, and
 * then drives it by passing ScreenState values to setScreenState. Each such call fills the texts
 * for the state, then shows only that state's control, then regroups the view for accessibility
 * when a screen reader is on. Button clicks and switch changes are forwarded to the current
 * listener.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.commons.accessibility.setAccessibilityDelegateBuilder
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.zalsavel.ui.extentions.isScreenReaderOn

class ActivationBottomSheetHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Chosen once at construction; it decides which layout is inflated and whether the title is
     * hidden in the not-activated state.
     */
    private val layoutType = context.toLayoutType()

    private val titleTextView: TextView
    private val subtitleTextView: TextView
    private val activeButton: Button
    private val activeProgress: ProgressBar
    /**
     * Internal visibility lets EnableSwitchToggleListener toggle the switch from outside this
     * class.
     */
    internal val enableSwitcher: SwitchComponent

    private var listener: Listener? = null
    /**
     * Assigned only by create; on an instance built directly with the constructor, setScreenState
     * throws UninitializedPropertyAccessException as soon as a state method reads this.
     */
    private lateinit var viewResources: ViewResources

    /**
     * Registered once in init; forwards each checked change to whichever listener is current, or
     * drops it when none is set.
     */
    private val switchListener = object : SelectControlComponent.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: View, isChecked: Boolean) {
            listener?.onEnableSwitchChanged(isChecked)
        }
    }

    init {
        // Both layouts must define every id looked up below, because the results are stored in
        // non-null fields.
        val layout = when (layoutType) {
            ActivationLayoutType.Default -> R.layout.activation_bottom_sheet_header_view
            ActivationLayoutType.Accessibility -> R.layout.activation_bottom_sheet_header_view_accessibility
        }

        inflate(context, layout, this)

        titleTextView = findViewById(R.id.activation_bottom_sheet_content_title)
        subtitleTextView = findViewById(R.id.activation_bottom_sheet_content_subtitle)
        activeButton = findViewById(R.id.activation_bottom_sheet_content_active_button)
        activeProgress = findViewById(R.id.activation_bottom_sheet_content_active_progress)
        enableSwitcher = findViewById(R.id.activation_bottom_sheet_content_active_switch)

        activeButton.setOnClickListener { listener?.onActivateClicked() }
        enableSwitcher.addOnCheckChangeListener(switchListener)
        // Stays hidden until setScreenState picks the control for the state.
        enableSwitcher.visibility = GONE
    }

    private fun initView(viewResources: ViewResources) {
        this.viewResources = viewResources
    }

    private fun onActivated(enabled: Boolean) {
        // Assigns only when the value differs, so reapplying the current state leaves the switch
        // untouched.
        if (enableSwitcher.isChecked != enabled) {
            enableSwitcher.isChecked = enabled
        }

        val title = resources.getString(
            if (enabled) {
                viewResources.toggleOnTitle
            } else {
                viewResources.toggleOffTitle
            }
        )

        val subtitle = resources.getString(
            if (enabled) {
                viewResources.toggleOnSubtitle
            } else {
                viewResources.toggleOffSubtitle
            }
        )
        val subtitleColor = ContextCompat.getColor(context, R.color.textSecondary)

        titleTextView.visibility = VISIBLE
        titleTextView.text = title

        subtitleTextView.text = subtitle
        subtitleTextView.setTextColor(subtitleColor)

        // In this state the container is read as a single node, so its description joins the base
        // title, the toggle title and the toggle subtitle with ". " between them.
        this.contentDescription = StringBuilder()
            .append(resources.getString(viewResources.title))
            .append(". ")
            .append(title)
            .append(". ")
            .append(subtitle)
            .toString()
    }

    private fun onActivating(subtitleStep: Int) {
        val title = resources.getString(viewResources.activatingTitle)
        val subtitle = resources.getString(
            when (subtitleStep) {
                1 -> viewResources.activatingSubtitleOne
                2 -> viewResources.activatingSubtitleTwo
                else -> viewResources.activateSubtitle
            }
        )
        val subtitleColor = ContextCompat.getColor(context, R.color.textSecondary)

        titleTextView.visibility = VISIBLE
        titleTextView.text = title

        subtitleTextView.text = subtitle
        subtitleTextView.setTextColor(subtitleColor)

        contentDescription = StringBuilder()
            .append(title)
            .append(". ")
            .append(resources.getString(viewResources.activatingSubtitleTwo))
            .toString()
    }

    private fun onNotActivated(error: QrcActivationFailureReason?) {
        val title = resources.getString(viewResources.title)

        // With an error the subtitle is only the error text; without one it is activateSubtitle,
        // followed by a space and readMoreSubtitle when that is set.
        val spannable = SpannableStringBuilder().apply {
            error?.let {
                val errorMessage = when (it) {
                    is QrcActivationFailureReason.LocationFetchFailed -> viewResources.locationError
                    else -> viewResources.unknownError
                }

                append(context.getString(errorMessage))
            } ?: run {
                append(context.getString(viewResources.activateSubtitle))
                viewResources.readMoreSubtitle?.let { subtitle ->
                    append(" ")

                    // The highlight is applied only when neither a screen reader nor font scaling
                    // is on; otherwise the read-more text is appended plain.
                    if (!context.isScreenReaderOn() && !context.isFontScaleEnabled) {
                        val span = ContextCompat.getColor(context, R.color.textHighlight)
                            .let { ForegroundColorSpan(it) }

                        // The span covers only the read-more text: after a 15-character activate
                        // subtitle and the space, spanStart is 16 and the span runs to the final
                        // length.
                        val spanStart = this.length
                        append(context.getString(subtitle))
                        setSpan(span, spanStart, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        append(context.getString(subtitle))
                    }
                }
            }
        }
        // This base color applies to the whole subtitle; the highlight span overrides it within
        // its own range.
        val subtitleColor = ContextCompat.getColor(
            context,
            if (error != null) {
                R.color.textError
            } else {
                R.color.textSecondary
            }
        )

        // The title is hidden only here; onActivated and onActivating make it visible again.
        if (layoutType == ActivationLayoutType.Accessibility) {
            titleTextView.visibility = GONE
        }

        titleTextView.text = title

        subtitleTextView.text = spannable
        subtitleTextView.setTextColor(subtitleColor)

        activeButton.setText(viewResources.activateButton)
    }

    /**
     * The destroy callback clears the field only if it still holds this same listener, so a
     * listener set later by another owner is kept.
     */
    fun setListener(owner: LifecycleOwner, listener: Listener) {
        owner.lifecycle.onDestroyed {
            if (this.listener === listener) {
                this.listener = null
            }
        }
        this.listener = listener
    }

    fun setScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.NotActivated -> onNotActivated(screenState.error)
            is ScreenState.Activated -> onActivated(screenState.isEnabled)
            is ScreenState.Activating -> onActivating(screenState.subtitleStep)
        }

        // Runs after the texts are filled, so the accessibility grouping can use the
        // contentDescription just built.
        setupVisibilities(screenState)
        setupAccessibility(screenState)

    }

    private fun setAccessibilityImportance(self: Int, children: Int) {
        importantForAccessibility = self
        // Only direct children are changed; nested views keep their own importance unless an
        // ancestor hides its descendants.
        this.children.forEach { view ->
            view.importantForAccessibility = children
        }
    }

    private fun setupAccessibility(screenState: ScreenState) {
        // With no screen reader, the delegate and importance settings from an earlier state are
        // left as they were.
        if (!context.isScreenReaderOn()) {
            return
        }

        when (screenState) {
            is ScreenState.NotActivated -> {
                setAccessibilityDelegateBuilder(this) {
                    className(TextView::class.java.name)
                    isClickable(false)
                }

                setOnClickListener(null)

                // Not activated: the container is skipped and each child, including the activate
                // button, is reached on its own.
                setAccessibilityImportance(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO,
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
                )
            }

            is ScreenState.Activated -> {
                setAccessibilityDelegateBuilder(this) {
                    className(TextView::class.java.name)
                    isClickable(false)
                }

                setOnClickListener(null)

                // Activated: the container is one node read through its contentDescription, and
                // the switch and texts beneath it are hidden from accessibility.
                setAccessibilityImportance(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES,
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                )
            }

            is ScreenState.Activating -> {
                setAccessibilityDelegateBuilder(this) {
                    className(TextView::class.java.name)
                    isClickable(false)
                }

                setOnClickListener(null)

                // Same grouping as Activated, using the description built in onActivating.
                setAccessibilityImportance(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES,
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                )
            }
        }
    }

    private fun setupVisibilities(screenState: ScreenState) {
        val activated = screenState is ScreenState.Activated
        // Exactly one of switch, button and progress is visible per state; the button is enabled
        // only while not activated.
        enableSwitcher.visibility = if (activated) VISIBLE else GONE

        val notActivated = screenState is ScreenState.NotActivated
        activeButton.visibility = if (notActivated) VISIBLE else GONE
        activeButton.isEnabled = notActivated

        activeProgress.visibility = if (screenState is ScreenState.Activating) VISIBLE else GONE
    }

    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }

    companion object {
        /**
         * The only place viewResources is assigned, so views meant for setScreenState must come
         * from here.
         */
        fun create(context: Context, viewResources: ViewResources): ActivationBottomSheetHeaderView {
            return ActivationBottomSheetHeaderView(context).also { it.initView(viewResources) }
        }
    }

    sealed class ScreenState {
        class Activating(val subtitleStep: Int) : ScreenState()
        class Activated(val isEnabled: Boolean) : ScreenState()
        /**
         * A null error shows the activate prompt; a non-null one shows an error message in the
         * error color, with LocationFetchFailed getting its own text.
         */
        class NotActivated(val error: QrcActivationFailureReason?) : ScreenState()
    }

    interface Listener {
        fun onActivateClicked()
        fun onEnableSwitchChanged(newState: Boolean)
    }

    interface ViewResources {
        @get:StringRes
        val title: Int

        /**
         * Nullable; when null, no read-more text follows the activate subtitle.
         */
        @get:StringRes
        val readMoreSubtitle: Int?

        @get:StringRes
        val activatingTitle: Int

        @get:StringRes
        val activateSubtitle: Int

        @get:StringRes
        val activatingSubtitleOne: Int

        @get:StringRes
        val activatingSubtitleTwo: Int

        @get:StringRes
        val toggleOnTitle: Int

        @get:StringRes
        val toggleOnSubtitle: Int

        @get:StringRes
        val toggleOffTitle: Int

        @get:StringRes
        val toggleOffSubtitle: Int

        @get:StringRes
        val unknownError: Int

        @get:StringRes
        val locationError: Int

        @get:StringRes
        val activateButton: Int
    }
}
