/*
 * Packs the PIN-gated opening of item management into a function object; every invoke forwards the
 * held settings, callbacks and shared state holders unchanged to openItemManagementWithPinCheck.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import id.ixvarel.cashtermax.device.DesktopPinSettings

internal class OpenItemManagementPinCheck(
    private val desktopPinSettings: DesktopPinSettings,
    private val onCheckItemManagementAccess: (() -> Unit) -> Unit,
    private val onOpenItemManagementDestination: () -> Unit,
    private val enteredMenuPin: MutableState<String>,
    private val menuPinValidationMessage: MutableState<String?>,
    private val pendingPinProtectedDestination: MutableState<PinProtectedDestination?>
) : () -> Unit {
    override fun invoke() {
        openItemManagementWithPinCheck(
            desktopPinSettings = desktopPinSettings,
            onCheckItemManagementAccess = onCheckItemManagementAccess,
            onOpenItemManagementDestination = onOpenItemManagementDestination,
            enteredMenuPin = enteredMenuPin,
            menuPinValidationMessage = menuPinValidationMessage,
            pendingPinProtectedDestination = pendingPinProtectedDestination
        )
    }
}
