/*
 * Wraps a ReadersSettingsViewModel built on the SDK pairing manager inside an Android ViewModel,
 * so pairing survives configuration changes. Start is sent on construction and Stop in onCleared,
 * tying the pairing session to this object's lifetime. State and intents pass straight through.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

internal class CardReadersViewModel :
  ViewModel(),
  com.zalsavel.payments.android.models.ViewModel<ReadersSettingsViewModel.State, ReadersSettingsViewModel.ViewIntent> {

  private val viewModel: ReadersSettingsViewModel = ReadersSettingsViewModel(ZalsaVelSDK.pairingManager)

  init {
    viewModel.intent(ReadersSettingsViewModel.ViewIntent.Start)
  }

  /**
   * Exposes the inner model's state object itself, not a copy.
   */
  override val state: State<ReadersSettingsViewModel.State> = viewModel.state

  public override fun onCleared() {
    super.onCleared()
    viewModel.intent(ReadersSettingsViewModel.ViewIntent.Stop)
  }

  override fun intent(intent: ReadersSettingsViewModel.ViewIntent) {
    viewModel.intent(intent)
  }
}
