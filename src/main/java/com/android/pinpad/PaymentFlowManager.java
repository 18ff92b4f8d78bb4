/*
 * Declares what a caller uses to drive a pinpad payment screen: locking the UI with a UiLock,
 * choosing accessibility modes and types, playing and stopping spoken instructions, setting the
 * language and formatting amounts for speech.
 */
package com.android.pinpad;

public interface PaymentFlowManager {
    public void lockUi(UiLock uiLock);

    @Deprecated
    public void setLedLightsVisibility(boolean visible);

    public void setAccessibilityMode(int accessibilityMode, int accessibilityType);

    public void playInstruction(long id, java.lang.String instruction);

    public void stopPlayingInstruction(long id);

    public void setLanguage(java.lang.String language);

    public int[] getSupportedAccessibilityModes();

    public int[] getSupportedAccessibilityTypesForMode(int accessibilityMode);

    public java.lang.String formatAmountForTts(long amount);
}
