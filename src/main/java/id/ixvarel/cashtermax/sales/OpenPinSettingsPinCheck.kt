/*
 * Packs the PIN-gated opening of PIN settings into a function object that, on each invoke,
 * forwards its settings and four state holders to openPinSettingsWithPinCheck.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import id.ixvarel.cashtermax.device.DesktopPinSettings

internal class OpenPinSettingsPinCheck(
    private val desktopPinSettings: DesktopPinSettings,
    private val isPinSettingsDialogOpen: MutableState<Boolean>,
    private val enteredMenuPin: MutableState<String>,
    private val menuPinValidationMessage: MutableState<String?>,
    private val pendingPinProtectedDestination: MutableState<PinProtectedDestination?>
) : () -> Unit {
    override fun invoke() {
        openPinSettingsWithPinCheck(
            desktopPinSettings = desktopPinSettings,
            isPinSettingsDialogOpen = isPinSettingsDialogOpen,
            enteredMenuPin = enteredMenuPin,
            menuPinValidationMessage = menuPinValidationMessage,
            pendingPinProtectedDestination = pendingPinProtectedDestination
        )
    }
}
