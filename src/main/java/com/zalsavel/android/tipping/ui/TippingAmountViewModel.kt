/*
 * Holds the tip amount the user types on a keypad and re-validates it after every press. Presses
 * arrive through onKeyPadPress, which edits the EditableTippingAmount. The amount LiveData is
 * derived from that object's stream, while the validation result is recomputed synchronously and
 * pushed into _validationResult. Factory passes the constructor arguments through so
 * ViewModelProvider can build the view model.
 */
package com.zalsavel.android.tipping.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.tipping.core.EditableTippingAmount
import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.core.GratuityAmountValidator.Result
import com.zalsavel.android.tipping.core.TippingType
import com.zalsavel.android.tipping.ui.keypad.KeyPad
import com.zalsavel.android.tipping.ui.keypad.KeyPadPressListener
import com.zalsavel.android.tipping.ui.keypad.KeyPadType

class TippingAmountViewModel(
    private val tippingType: TippingType,
    private val originalAmount: Long,
    private val maxPercentage: Int,
    private val allowCents: Boolean
) : ViewModel(), KeyPadPressListener {
    private val editableAmount = EditableTippingAmount(
        value = 0L,
        allowCents = allowCents
    )

    val amount: LiveData<Long> = editableAmount.amount.toLiveData()

    private val validator = GratuityAmountValidator.create()
    private val _validationResult = MutableLiveData<Result>()
    /**
     * This is a getter, not a stored value, so each read re-runs the validator against the current
     * amount. It must therefore be read after an edit has been applied.
     */
    private val validateGratuity: Result
        get() {
            return validator.validateGratuity(
                tippingType = tippingType,
                gratuity = editableAmount.currentAmount,
                originalAmount = originalAmount,
                maxPercentage = maxPercentage
            )
        }
    val validationResult: LiveData<Result> = _validationResult

    init {
        // Publishes a result for the starting value of 0, so observers have a state before any key
        // is pressed.
        _validationResult.value = validateGratuity
    }

    override fun onKeyPadPress(key: KeyPad) {
        when (key.type) {
            KeyPadType.DOUBLE_ZERO -> editableAmount.addDoubleZero()
            KeyPadType.BACK -> editableAmount.clear()
            KeyPadType.RAW -> editableAmount.addDigit(key.value)
            KeyPadType.DECIMAL -> {
            }
            KeyPadType.ADD -> {
            }
        }

        // This runs after the when block, so the result reflects this press's edit. For keys whose
        // branch changes nothing, the unchanged amount is validated again.
        _validationResult.value = validateGratuity
    }

    /**
     * The cast is unchecked because create ignores modelClass and always returns a
     * TippingAmountViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val tippingType: TippingType,
        private val originalAmount: Long,
        private val maxPercentage: Int,
        private val allowCents: Boolean
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TippingAmountViewModel(
                tippingType = tippingType,
                originalAmount = originalAmount,
                maxPercentage = maxPercentage,
                allowCents = allowCents
            ) as T
        }
    }
}
