/*
 * Packs the PIN-gated opening of reports into a function object; each invoke passes the held
 * settings, destination callback and shared state holders to openReportWithPinCheck.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import id.ixvarel.cashtermax.device.DesktopPinSettings

internal class OpenReportPinCheck(
    private val desktopPinSettings: DesktopPinSettings,
    private val onOpenReportDestination: () -> Unit,
    private val enteredMenuPin: MutableState<String>,
    private val menuPinValidationMessage: MutableState<String?>,
    private val pendingPinProtectedDestination: MutableState<PinProtectedDestination?>
) : () -> Unit {
    override fun invoke() {
        openReportWithPinCheck(
            desktopPinSettings = desktopPinSettings,
            onOpenReportDestination = onOpenReportDestination,
            enteredMenuPin = enteredMenuPin,
            menuPinValidationMessage = menuPinValidationMessage,
            pendingPinProtectedDestination = pendingPinProtectedDestination
        )
    }
}
