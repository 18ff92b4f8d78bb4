/*
 * Keeps a PaymentRefundsViewModel inside an Android ViewModel so it survives configuration
 * changes. It exposes that view model's state as LiveData and forwards view intents unchanged.
 */
package com.zalsavel.payments.android.ui.refunds

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel

internal class RefundsViewModel : ViewModel() {

    private val viewModel = PaymentRefundsViewModel()

    val state: LiveData<PaymentRefundsViewModel.State> = viewModel.state.toLiveData()

    fun viewIntent(viewIntent: PaymentRefundsViewModel.ViewIntent) {
        viewModel.intent(viewIntent)
    }
}
