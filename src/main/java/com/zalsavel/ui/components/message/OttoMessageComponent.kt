package com.zalsavel.ui.components.message

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

/**
 * Implementation of Otto Message Component that contains possiblity to select Component Style and type: Static(non clickable) or Interactive (clickable).
 * Component also contains various API for Component styling such as icon tint, icon image set, text with and without title set.
 * You can find all possible configuration by checking public set**() methods or set type, style, icon, title and description at once by using newInstance() method
 */

class OttoMessageComponent : ConstraintLayout {

    /** @suppress */

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?): this(context, set,0)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style){
        // Order matters: the attributes must be read first because initUI reads the lateinit
        // componentAttributes, and the layout must be inflated before initUI because every view
        // getter looks up a child of that layout.
        initAttributes(attributeSet)
        inflateView(context)
        initUI()
    }

    /**
     * Each getter calls findViewById on every access, and the non-null type means any access
     * before inflateView throws.
     */
    val leadingMessageIconView: ImageView
        get() = findViewById(R.id.leading_message_icon)

    val messageDescriptionView: TextView
        get() = findViewById(R.id.message_description)

    val messageTextBox: ConstraintLayout
        get() = findViewById(R.id.message_text_box)

    val messageTitleView: TextView
        get() = findViewById(R.id.message_title)

    val trailingMessageIconView: ImageView
        get() = findViewById(R.id.trailing_message_icon)

    private lateinit var componentAttributes: OttoMessageComponentAttr

    /**
     * Sets type, style, icon, title and description of the message component.
     *
     * @param type Static or other kind of Component Style that decides if component shall be clickable or not: Interactive or Static
     * @param style Also there is other possibilities to choose certain style of component from predefined list of Styles from ottoMessageComponentStyles.
     * @param icon Drawable for the leading icon if component type is Static, otherwise for the trailing icon
     * @param title Will set title text and make it visible or gone depending on empty string is passed to it
     * @param description Same as above but with description TextView
     *
     */

    fun newInstance(
        type: OttoMessageComponentTypes,
        style: OttoMessageComponentStyles,
        @DrawableRes icon: Int,
        title: String,
        description: String
    ) {
        setMessageTypeAndStyle(type, style)
        // Only one icon is set, leading for STATIC and trailing otherwise. The other icon keeps
        // whatever drawable it had, for example from XML attributes.
        if (type == OttoMessageComponentTypes.STATIC) {
            setLeadingMessageIconDrawable(icon)
        } else {
            setTrailingMessageIconDrawable(icon)
        }
        setMessageTitleText(title)
        setMessageDescriptionText(description)
    }

    /**
     * Called from setMessageTypeAndStyle for Interactive components. Depending on message style there are different background and
     * text color + icon tint will be applied.
     *
     * @param messageStyle Message Component Style that can applied or set as default message component style.
     * Changing this value will setup message view stylinng.
     */

    fun setInteractiveMessageStyle(messageStyle: OttoMessageComponentStyles) {
        // messageType is not updated here. The style helpers choose between the bordered and
        // borderless background from the stored messageType, so a direct call keeps the drawable
        // of the current type.
        componentAttributes.messageStyle = messageStyle
        // Elevation is only set on API 21 and above. The static path never resets it, so a
        // component switched from interactive to static keeps this elevation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = resources.getDimension(R.dimen.drop_shadow_elevation_level2)
        }
        when (messageStyle) {
            OttoMessageComponentStyles.DEFAULT -> setDefaultStyle()
            OttoMessageComponentStyles.INFO -> setInfoStyle()
            OttoMessageComponentStyles.SUCCESS -> setSuccessStyle()
            OttoMessageComponentStyles.WARNING -> setWarningStyle()
            OttoMessageComponentStyles.ERROR -> setErrorStyle()
        }
    }

    /**
     *  Sets the content description of the leading icon
     *
     *  @param contentDescription can be passed from other layer
     */

    fun setLeadingMessageIconContentDescription(contentDescription: String?) {
        leadingMessageIconView.contentDescription = contentDescription
    }

    /**
     * Method that allows to set drawable to [leadingMessageIconView]
     * @param drawableResId resource Drawable of image that you want to be set
     */

    fun setLeadingMessageIconDrawable(@DrawableRes drawableResId: Int) {
        leadingMessageIconView.setImageResource(drawableResId)
        // A resource id of 0 hides the icon instead of showing an empty image.
        leadingMessageIconView.setVisibilityVisibleOrGone(drawableResId != 0)
        // With the leading icon gone, the text box gets grid_2x start padding so the text does not
        // touch the edge. The padding is not changed when the icon is visible.
        if(leadingMessageIconView.visibility == View.GONE) {
            messageTextBox.setPadding(
                resources.getDimensionPixelSize(R.dimen.grid_2x),
                messageTextBox.paddingTop,
                messageTextBox.paddingRight,
                messageTextBox.paddingBottom
            )
        }
    }

    /**
     * method that allows to tint
     */
    fun setLeadingMessageIconTint(@ColorInt drawableTintResColor: Int) {
        // A color of 0 (fully transparent) is treated as "no tint", so the call leaves any earlier
        // tint in place rather than clearing it.
        if(drawableTintResColor != 0) {
            ImageViewCompat.setImageTintList(
                leadingMessageIconView,
                ColorStateList.valueOf(drawableTintResColor)
            )
        }
    }

    fun setMessageDescriptionContentDescription(contentDescription: String?) {
        messageDescriptionView.contentDescription = contentDescription
    }

    fun setMessageDescriptionText(text: String?) {
        messageDescriptionView.text = text
        // Null and "" both hide the view, so it takes no layout space.
        messageDescriptionView.setVisibilityVisibleOrGone(!text.isNullOrEmpty())
    }

    fun setMessageGroupContentDescription(contentDescription: String?) {
        // This sets the description on the whole component rather than on a child view.
        this.contentDescription = contentDescription
    }

    fun setMessageTitleContentDescription(contentDescription: String?) {
        messageTitleView.contentDescription = contentDescription
    }

    fun setMessageTitleText(text: String?) {
        messageTitleView.text = text
        // Null and "" both hide the title, which lets a message show only a description.
        messageTitleView.setVisibilityVisibleOrGone(!text.isNullOrEmpty())
    }

    fun setMessageTypeAndStyle(messageType: OttoMessageComponentTypes, messageStyle: OttoMessageComponentStyles) {
        // The type is stored before the style is applied because each style helper picks its
        // background from componentAttributes.messageType.
        componentAttributes.messageType = messageType
        componentAttributes.messageStyle = messageStyle
        when (messageType) {
            OttoMessageComponentTypes.STATIC -> {
                // STATIC and INTERACTIVE go through the same style helpers. The only differences
                // are the background variant and the elevation that the interactive path adds.
                setStaticMessageStyle(messageStyle)
            }
            OttoMessageComponentTypes.INTERACTIVE -> {
                setInteractiveMessageStyle(messageStyle)
            }
        }
    }

    fun setStaticMessageStyle(messageStyle: OttoMessageComponentStyles) {

        componentAttributes.messageStyle = messageStyle
        when (messageStyle) {
            OttoMessageComponentStyles.DEFAULT -> setDefaultStyle()
            OttoMessageComponentStyles.INFO -> setInfoStyle()
            OttoMessageComponentStyles.SUCCESS -> setSuccessStyle()
            OttoMessageComponentStyles.WARNING -> setWarningStyle()
            OttoMessageComponentStyles.ERROR -> setErrorStyle()
        }
    }

    fun setTrailingMessageIconDrawable(@DrawableRes drawableResId: Int) {
        trailingMessageIconView.setImageResource(drawableResId)
        trailingMessageIconView.setVisibilityVisibleOrGone(drawableResId != 0)
        // This mirrors the leading icon: when the trailing icon is gone, the right padding of the
        // text box becomes grid_2x and the other sides are kept.
        if(trailingMessageIconView.visibility == View.GONE) {
            messageTextBox.setPadding(
                messageTextBox.paddingLeft,
                messageTextBox.paddingTop,
                resources.getDimensionPixelSize(R.dimen.grid_2x),
                messageTextBox.paddingBottom
            )
        }
    }

    fun setTrailingMessageIconTint(@ColorInt drawableTintColorResColor: Int) {
        // set the color
        if(drawableTintColorResColor != 0) {
            ImageViewCompat.setImageTintList(
                trailingMessageIconView,
                ColorStateList.valueOf(drawableTintColorResColor)
            )
        }
    }

    fun setTrainlingMessageIconContentDescription(contentDescription: String?) {
        trailingMessageIconView.contentDescription = contentDescription
    }

    private fun inflateView(context: Context) {
        inflate(
            context,
            R.layout.component_message,
            this
        )
    }

    private fun initAttributes(attributeSet: AttributeSet?){
        val typedArray =
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.OttoMessageComponent
            )
        // Both the type and style defaults come from the styleable attributes, so a component
        // built in code without an AttributeSet still gets values from OttoMessageComponentAttr.
        componentAttributes = OttoMessageComponentAttr(typedArray)
    }

    private fun initUI(){
        // The type and style are applied first so that the icon tints read from attributes run
        // afterwards and take precedence over the style tint. A tint attribute of 0 is skipped, so
        // the style tint stays.
        componentAttributes.run {
            setMessageTypeAndStyle(messageType, messageStyle)
            setLeadingMessageIconDrawable(leadingMessageIconDrawableResId)
            setLeadingMessageIconTint(leadingMessageIconDrawableTintResColor)
            setTrailingMessageIconDrawable(trailingMessageIconDrawableResId)
            setTrailingMessageIconTint(trailingMessageIconDrawableTintResColor)
            setMessageTitleText(messageTitleText)
            setMessageDescriptionText(messageDescriptionText)

            setLeadingMessageIconContentDescription(leadingMessageIconContentDescription)
            setTrainlingMessageIconContentDescription(trailingMessageIconContentDescription)
            setMessageTitleContentDescription(messageTitleContentDescription)
            setMessageDescriptionContentDescription(messageDescriptionContentDescription)
            setMessageGroupContentDescription(groupDescriptionContentDescription)
        }
    }

    /**
     * STATIC uses the bordered "_border_small" background, and other types use the borderless one.
     */
    private fun setDefaultStyle() {
        // set default message style
        if (componentAttributes.messageType == OttoMessageComponentTypes.STATIC) {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_default_border_small)
        } else {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_default)
        }
        // set icon color
        setTintAndTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.iconDefault,
                null
            ), R.color.textDefault
        )
    }

    private fun setErrorStyle() {
        // set error message style
        if (componentAttributes.messageType == OttoMessageComponentTypes.STATIC) {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_error_border_small)
        } else {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_error)
        }
        // set icon color
        setTintAndTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.iconErrorSmall,
                null
            ), R.color.textError
        )
    }

    private fun setInfoStyle() {
        // set info message style
        if (componentAttributes.messageType == OttoMessageComponentTypes.STATIC) {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_info_border_small)
        } else {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_info)
        }
        // set icon color
        setTintAndTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.iconInfo,
                null
            ), R.color.textInfo
        )
    }

    /**
     * This replaces the whole view background, so any background set from outside is lost on the
     * next style change.
     */
    private fun setMessageStyleDrawable(@DrawableRes styleDrawable: Int) {
        background = AppCompatResources.getDrawable(context, styleDrawable)
    }

    /**
     * Title and description always share one text color per style.
     */
    private fun setMessageTextColor(@ColorRes textColor: Int) {
        messageTitleView.setTextColor(
            AppCompatResources.getColorStateList(
                context,
                textColor
            )
        )
        messageDescriptionView.setTextColor(
            AppCompatResources.getColorStateList(
                context,
                textColor
            )
        )
    }

    private fun setSuccessStyle() {
        // set success message style
        if (componentAttributes.messageType == OttoMessageComponentTypes.STATIC) {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_success_border_small)

        } else {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_success)
        }
        // set icon color
        setTintAndTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.iconSuccessSmall,
                null
            ), R.color.textSuccess
        )
    }

    /**
     * Both icons are tinted even if one is hidden, so they match when it is shown later.
     */
    private fun setTintAndTextColor(@ColorInt drawableTintResColor: Int, @ColorRes textColor: Int) {
        setLeadingMessageIconTint(drawableTintResColor)
        setTrailingMessageIconTint(drawableTintResColor)
        setMessageTextColor(textColor)
    }

    private fun setWarningStyle() {
        // set warning message style
        if (componentAttributes.messageType == OttoMessageComponentTypes.STATIC) {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_warning_border_small)
        } else {
            setMessageStyleDrawable(R.drawable.background_corner_radius_medium_warning)
        }
        // set icon color
        setTintAndTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.iconWarningSmall,
                null
            ), R.color.textWarning
        )
    }
}
