/*
 * Shows the card-entry step of a payment: the reader image, the amount, installments, a prompt to
 * tap, insert or swipe a card, matching animations, and a list for choosing among payment apps.
 * The view model drives it through onPaymentAppsList, onPresentCard and onCardPresented, and each
 * one redraws the shared views and then picks an animation. While isAnimationScheduled is true,
 * the chosen animation is stored in scheduledCardAnimation and runs only when the postponed enter
 * transition ends. The reader image is moved by applying a ConstraintSet and animating it with
 * ChangeBounds, and the next step starts only if the fragment is still resumed when that move
 * ends. stopAnimations stops every running drawable and drops the pending animation.
 */
package com.zalsavel.payments.android.ui.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.BatteryStatus
import com.zalsavel.payments.android.payment.CardEntryStatus.PresentChip
import com.zalsavel.payments.android.payment.CardEntryStatus.ScaChallenge
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent

import java.util.concurrent.TimeUnit

internal class PresentCardFragment : PaymentFragment() {

    /**
     * The companion object is itself a function returning a new fragment, so it can be passed
     * wherever a `() -> PresentCardFragment` factory is expected.
     */
    companion object Factory : () -> PresentCardFragment {
        override fun invoke() = PresentCardFragment()
    }

    /**
     * Spinner shown while a card is read; it is created in showCardReadingProgress and stays null
     * until then.
     */
    private var progressDrawable: CircularProgressDrawable? = null
    /**
     * Looping card animation in the front view; it is null until showContactlessAnimation runs, or
     * when AnimatedVectorDrawableCompat.create returns null.
     */
    private var frontAnimation: AnimatedVectorDrawableCompat? = null
    /**
     * Animation in the background view, which holds either the contactless pulse or the chip-card
     * animation; it is replaced each time one of them starts.
     */
    private var backgroundAnimation: AnimatedVectorDrawableCompat? = null

    /**
     * True from onCreate until the enter transition ends; while it is set, the state callbacks
     * store their animation instead of starting it.
     */
    private var isAnimationScheduled: Boolean = false
    /**
     * The animation picked by the latest state callback before the enter transition ended; a later
     * callback overwrites it, and stopAnimations clears it.
     */
    private var scheduledCardAnimation: (() -> Unit)? = null

    private lateinit var paymentRoot: ConstraintLayout
    private lateinit var readerBackground: ImageView
    private lateinit var readerImage: ImageView
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var frontAnimationView: ImageView
    private lateinit var backgroundAnimationView: ImageView
    private lateinit var readerPreviousBackground: ImageView
    private lateinit var readerDeprecationBanner: View
    private lateinit var installmentsOptionView: TextView
    private lateinit var cardPresentType: TextView
    private lateinit var groupContactlessProviders: View
    private lateinit var batteryIcon: ImageView
    private lateinit var appListAdapter: AppTypesAdapter
    private lateinit var appListDialog: View
    private lateinit var appListOverlay: View
    private lateinit var footerContentDescriptionView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                isAnimationScheduled = false
                scheduledCardAnimation?.invoke()
            }
        })

        // Card animations are held back until the postponed enter transition has ended
        isAnimationScheduled = true
        // Postpones the enter transition for at most one second; onPresentCard and onCardPresented
        // start it early once they have stored their animation.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.payment_fragment_present_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Announces the screen title through the accessibility manager as soon as the view exists.
        requireContext().getAccessibilityManager().announceText(getString(R.string.payment_flow_screen_title))
        paymentRoot = view.findViewById(R.id.payment_present_card_root_view)
        readerImage = view.findViewById(R.id.payment_present_card_reader_image)
        viewAmount = view.findViewById(R.id.payment_amount)

        frontAnimationView = view.findViewById(R.id.payment_front_animation)

        backgroundAnimationView = view.findViewById(R.id.payment_background_animation)
        installmentsOptionView = view.findViewById(R.id.payment_installment_option)
        cardPresentType = view.findViewById(R.id.payment_card_present_type_status)
        groupContactlessProviders = view.findViewById(R.id.payment_group_contacless_payment_providers)
        batteryIcon = view.findViewById(R.id.payment_reader_battery_status)
        readerBackground = view.findViewById(R.id.payment_present_card_background)
        readerPreviousBackground = view.findViewById(R.id.payment_reader_previous_background)
        readerDeprecationBanner = view.findViewById(R.id.deprecationBanner)

        // The banner starts hidden; it opens the reader-deprecation link when tapped.
        readerDeprecationBanner.isGone = true
        readerDeprecationBanner.setOnClickListener { onReaderDeprecationBannerClick() }

        footerContentDescriptionView = view.findViewById(R.id.payment_footer_content_description_view)

        // Picks the circle drawn behind the reader from the value previousReaderBackground
        // returns; only 1, 2, 3 and 5 have their own drawable, and any other value, for example 0
        // or 4, falls to the reconnecting circle.
        val background = when (previousReaderBackground()) {
            1 -> R.drawable.payment_circle_reconnecting
            2 -> R.drawable.payment_circle_power_on
            3 -> R.drawable.payment_circle_tipping
            5 -> R.drawable.payment_circle_processing
            else -> R.drawable.payment_circle_reconnecting
        }
        readerPreviousBackground.setImageDrawable(VectorDrawableCompat.create(resources, background, null))

        // The back button sends a Cancel intent to the view model instead of popping the fragment
        // itself.
        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }

        appListDialog = view.findViewById(R.id.apps_list_dialog)
        appListOverlay = view.findViewById(R.id.apps_list_dialog_overlay)

        // The adapter is an inner class, so its rows can send view intents through this fragment.
        appListAdapter = AppTypesAdapter(layoutInflater)
        val listView = view.findViewById<RecyclerView>(R.id.card_types_list)
        listView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        listView.adapter = appListAdapter
    }

    /**
     * Clears the callbacks before stopping each drawable, so no registered callback reacts to the
     * stop. Removing both drawables from their views also detaches them from the views. Dropping
     * scheduledCardAnimation means a transition that ends later starts nothing.
     */
    fun stopAnimations() {
        frontAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()
        backgroundAnimation?.stop()
        progressDrawable?.stop()
        backgroundAnimationView.setImageDrawable(null)
        frontAnimationView.setImageDrawable(null)
        scheduledCardAnimation = null
    }

    /**
     * Stops the animations when the view is destroyed, because their callbacks and listeners refer
     * to views that are no longer in use.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAnimations()
    }

    override fun onDetaching() {
        super.onDetaching()
        stopAnimations()
    }

    /**
     * Shows the app chooser over the present-card layout. The front animation is cleared and the
     * spinner stopped, so nothing keeps animating behind the overlay.
     */
    override fun onPaymentAppsList(state: PaymentViewModel.State.PaymentAppsList) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.isVisible = true
        frontAnimationView.setImageDrawable(null)
        progressDrawable?.stop()
        viewAmount.setOttoAmount(state.info.currency.formatCurrencyAsOttoAmount(state.info.amount))
        setInstallments(state.info)
        setCardRequestMessage(state.cardReaderInfo, state.info)
        appListOverlay.isVisible = true
        appListDialog.isVisible = true
        // The list shows the app names in the given order, and a tapped row reports its position
        // to the view model.
        appListAdapter.update(state.apps)
    }

    /**
     * Hides the deprecation banner and the app chooser, redraws the reader, amount, installments
     * and prompt, then chooses between the contactless and insert-card animations.
     */
    override fun onPresentCard(state: PaymentViewModel.State.PresentCard) {
        readerDeprecationBanner.isVisible = false
        appListOverlay.isVisible = false
        appListDialog.isVisible = false
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.isVisible = true
        viewAmount.setOttoAmount(state.info.currency.formatCurrencyAsOttoAmount(state.info.amount))
        setInstallments(state.info)
        setCardRequestMessage(state.cardReaderInfo, state.info)
        // Contactless applies only if the reader supports it and no chip or SCA step is required.
        // For example, a contactless reader during an SCA challenge gives false, so the provider
        // logos are hidden and the insert-card animation is chosen.
        val contactless = state.cardReaderInfo.capabilities.hasContactless && state.info.cardEntryStatus != ScaChallenge && state.info.cardEntryStatus != PresentChip
        // isInvisible keeps the space of the logo group, so hiding it does not shift the rest of
        // the layout.
        groupContactlessProviders.isInvisible = !contactless
        readerBackground.setImageDrawable(VectorDrawableCompat.create(resources,
                if (state.info.cardEntryStatus == ScaChallenge) R.drawable.payment_circle_additional_check_card
                else R.drawable.payment_circle_present_card,
                null
        ))

        progressDrawable?.stop()
        // Before the enter transition ends, the animation is only stored and the transition is
        // started. Afterwards only the insert-card path is started directly here, and the
        // contactless case starts no new animation.
        if (isAnimationScheduled) {
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                if (contactless) {
                    showContactlessAnimation(state.cardReaderInfo)
                } else {
                    showInsertCardAnimation(state.cardReaderInfo)
                }
            }
            startPostponedEnterTransition()
        } else {
            if (!contactless) {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                showInsertCardAnimation(state.cardReaderInfo)
            }
        }
    }

    /**
     * The reader has detected a card: the chooser and provider logos are hidden, and the
     * card-reading progress sequence is shown.
     */
    override fun onCardPresented(state: PaymentViewModel.State.CardPresented) {
        appListOverlay.isVisible = false
        appListDialog.isVisible = false
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.isVisible = true
        viewAmount.setOttoAmount(state.info.currency.formatCurrencyAsOttoAmount(state.info.amount))
        setInstallments(state.info)
        setCardRequestMessage(state.cardReaderInfo, state.info)
        groupContactlessProviders.isInvisible = true

        // While the enter transition is pending, the background is cleared and the progress
        // sequence waits in scheduledCardAnimation. Otherwise any stored animation is dropped and
        // the sequence starts at once.
        if (isAnimationScheduled) {
            readerBackground.setImageDrawable(null)
            scheduledCardAnimation = {
                showBatteryIconIfNeeded(state.cardReaderInfo)
                showCardReadingProgress()
            }
            startPostponedEnterTransition()
        } else {
            scheduledCardAnimation = null
            readerPreviousBackground.setImageDrawable(
                    VectorDrawableCompat.create(resources,
                            if (state.info.cardEntryStatus == ScaChallenge) R.drawable.payment_circle_additional_check_card
                            else R.drawable.payment_circle_present_card,
                            null
                    )
            )
            showCardReadingProgress()
            showBatteryIconIfNeeded(state.cardReaderInfo)
        }
    }


    /**
     * The front card animation and the pulse behind it both get an AnimatableRestarter callback on
     * their own view. An unknown reader colour uses the white animation.
     */
    private fun showContactlessAnimation(readerInfo: SelectedReaderInfo) {
        val animation = when (readerInfo.color) {
            ReaderColor.White -> R.drawable.payment_contactless_card_white_animation
            ReaderColor.Black -> R.drawable.payment_contactless_card_black_animation
            ReaderColor.Ocean -> R.drawable.payment_contactless_card_ocean_animation
            ReaderColor.Unknown -> R.drawable.payment_contactless_card_white_animation
        }
        frontAnimation = AnimatedVectorDrawableCompat.create(requireContext(), animation)
        frontAnimationView.setImageDrawable(frontAnimation)
        frontAnimation?.let {
            it.start()
            it.registerAnimationCallback(AnimatableRestarter(frontAnimationView, it))
        }
        backgroundAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_contactless_pulse_animation)
        backgroundAnimationView.setImageDrawable(backgroundAnimation)
        backgroundAnimation?.let {
            it.registerAnimationCallback(AnimatableRestarter(backgroundAnimationView, it))
            it.start()
        }
    }

    /**
     * Moves the reader image between the outer-area guides, stops both current drawables, and
     * starts the chip-card animation in the background view only after the move has finished.
     */
    private fun showInsertCardAnimation(readerInfo: SelectedReaderInfo) {
        val animation = when (readerInfo.color) {
            ReaderColor.White -> R.drawable.payment_chip_card_white_animation
            ReaderColor.Black -> R.drawable.payment_chip_card_black_animation
            ReaderColor.Ocean -> R.drawable.payment_chip_card_ocean_animation
            ReaderColor.Unknown -> R.drawable.payment_chip_card_white_animation
        }

        // The constraints are applied first, and beginDelayedTransition below then animates the
        // reader image from its last laid-out bounds to the new ones.
        ConstraintSet().run {
            clone(paymentRoot)
            connect(
                    R.id.payment_present_card_reader_image,
                    ConstraintSet.BOTTOM,
                    R.id.payment_image_outer_area_center,
                    ConstraintSet.TOP,
                    0
            )
            connect(
                    R.id.payment_present_card_reader_image,
                    ConstraintSet.TOP,
                    R.id.payment_image_outer_area_above_top,
                    ConstraintSet.BOTTOM,
                    0
            )
            applyTo(paymentRoot)
        }

        backgroundAnimation?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }

        frontAnimation?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }

        // The ChangeBounds transition targets only the reader image and uses the shared
        // enter-animation duration.
        val transitionSet = TransitionSet()
        transitionSet.addTransition(ChangeBounds())
        transitionSet.duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
        transitionSet.addTarget(readerImage)
        transitionSet.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                // Ends early unless the fragment is at least resumed, so requireContext is not
                // reached after detaching and no animation starts off screen.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
                backgroundAnimation = AnimatedVectorDrawableCompat.create(requireContext(), animation)
                backgroundAnimationView.setImageDrawable(backgroundAnimation)
                backgroundAnimation?.let {
                    it.registerAnimationCallback(AnimatableRestarter(backgroundAnimationView, it))
                    it.start()
                }
            }
        })
        TransitionManager.beginDelayedTransition(paymentRoot, transitionSet)
    }

    private fun onReaderDeprecationBannerClick() {
        // The URL comes from the account-locale translations. If no installed app can handle
        // ACTION_VIEW for it, the failure is logged and nothing else happens.
        val url = InternalDependencyHolder.getInstance().translations.translate(LocaleSource.Account, R.string.url_reader_deprecated)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: ActivityNotFoundException) {
            //no app to handle
            Log.presentCardFragment.e("Error, no activity found to handle $url", exception)
        }
    }

    /**
     * The battery icon fades in from alpha 0 only when the reader reports LowLevel; in every other
     * case the icon is hidden.
     */
    private fun showBatteryIconIfNeeded(info: SelectedReaderInfo) {
        if (info.batteryStatus == BatteryStatus.LowLevel) {
            batteryIcon.alpha = 0f
            batteryIcon.isVisible = true
            ObjectAnimator.ofFloat(batteryIcon, "alpha", 0f, 1f).apply {
                duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Sets alpha to 1 at the end, so the icon is left fully visible even if
                        // the fade is cut short.
                        batteryIcon.alpha = 1f
                    }
                })
            }.start()
        } else {
            batteryIcon.isVisible = false
        }
    }

    /**
     * Shows that a card is being read. It builds the spinner, stops the pulse, moves the reader
     * image to the inner-area guides, and when the move ends plays the card-presented circle while
     * fading out the front card.
     */
    private fun showCardReadingProgress() {
        progressDrawable = CircularProgressDrawable(requireContext())
        progressDrawable?.run {
            strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
            setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null))
        }

        backgroundAnimation?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }

        // The background view is emptied here, because only the stopped drawable would be left in
        // it.
        backgroundAnimationView.setImageDrawable(null)

        ConstraintSet().run {
            clone(paymentRoot)
            connect(
                    R.id.payment_present_card_reader_image,
                    ConstraintSet.BOTTOM,
                    R.id.payment_image_inner_area_bottom,
                    ConstraintSet.TOP,
                    0
            )
            connect(
                    R.id.payment_present_card_reader_image,
                    ConstraintSet.TOP,
                    R.id.payment_image_inner_area_top,
                    ConstraintSet.BOTTOM,
                    0
            )
            applyTo(paymentRoot)
        }

        val transitionSet = TransitionSet()
        ChangeBounds().run {
            addTarget(readerImage)
            transitionSet.addTransition(this)
        }
        transitionSet.duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
        // When the move ends in the resumed state, the card-presented animation goes into the
        // reader background, and the front view fades from 1 to 0 over the enter duration.
        transitionSet.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
                val presentedAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_circle_card_presented_animation)
                readerBackground.setImageDrawable(presentedAnimation)
                ObjectAnimator.ofFloat(frontAnimationView, "alpha", 1f, 0f).apply {
                    duration = resources.getInteger(R.integer.payment_enter_animation_duration).toLong()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // stopAnimations also stops progressDrawable and empties the front
                            // view. The alpha reset and the start of the spinner must therefore
                            // come after it, or the spinner would be stopped or stay invisible.
                            stopAnimations()
                            frontAnimationView.alpha = 1f
                            frontAnimationView.setImageDrawable(progressDrawable)
                            progressDrawable?.start()
                        }
                    })
                }.start()
                // The presented-circle animation starts at the same time as the fade, not after
                // it.
                presentedAnimation?.start()
            }
        })
        TransitionManager.beginDelayedTransition(paymentRoot, transitionSet)
    }

    /**
     * Shows the installments text when formatInstallments returns one, and hides the view when it
     * returns null.
     */
    private fun setInstallments(info: TransactionInfo) {
        formatInstallments(info)?.let {
            installmentsOptionView.text = it
            installmentsOptionView.isVisible = true
        } ?: run {
            installmentsOptionView.isVisible = false
        }
    }

    /**
     * The branches are checked in order, so SCA and chip-only states win over the reader's
     * capabilities. For example, a reader with both contactless and magstripe, with no special
     * status, gets the tap-insert-or-swipe prompt, and a reader with neither gets the insert-card
     * prompt.
     */
    private fun setCardRequestMessage(readerInfo: SelectedReaderInfo, transactionInfo: TransactionInfo) {
        val hasContactless = readerInfo.capabilities.hasContactless
        val hasSwipe = readerInfo.capabilities.hasMagstripe
        val stringRes = when {
            transactionInfo.cardEntryStatus == ScaChallenge -> R.string.payment_declined_sca_subtitle
            transactionInfo.cardEntryStatus == PresentChip -> R.string.payment_reader_display_insert_card
            hasContactless && hasSwipe -> R.string.payment_tap_or_insert_or_swipe_card
            !hasContactless && hasSwipe -> R.string.payment_swipe_or_insert_card_text
            hasContactless -> R.string.payment_tap_or_insert_card
            else -> R.string.payment_reader_display_insert_card
        }
        cardPresentType.setText(stringRes)
        // The error text style is used only during an SCA challenge, matching the SCA subtitle
        // chosen above.
        TextViewCompat.setTextAppearance(
                cardPresentType, if (transactionInfo.cardEntryStatus == ScaChallenge) R.style.TextAppearance_Otto_LargeBoldError
        else R.style.TextAppearance_Otto_LargeBold
        )
    }

    /**
     * Returns the constant 4 for the PaymentFragment override.
     */
    override fun currentReaderBackground(): Int = 4


    inner class AppTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textView = view.findViewById<TextView>(R.id.app_name)

        init {
            // adapterPosition is read when the row is tapped, so it matches the list as currently
            // bound. It is RecyclerView.NO_POSITION while the holder has no position.
            view.setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.SelectApp(adapterPosition)) }
        }

        fun bind(name: String) {
            textView.text = name
        }
    }

    inner class AppTypesAdapter(private val layoutInflater: LayoutInflater) : RecyclerView.Adapter<AppTypeViewHolder>() {

        private var apps: List<String> = emptyList()

        override fun getItemCount(): Int = apps.size

        /**
         * Replaces the whole list and rebinds every row; a later call discards the earlier list.
         */
        fun update(apps: List<String>) {
            this.apps = apps
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: AppTypeViewHolder, position: Int) {
            holder.bind(apps[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppTypeViewHolder = AppTypeViewHolder(layoutInflater.inflate(R.layout.payment_item_app, parent, false))
    }
}
