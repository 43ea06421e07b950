package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import id.ixvarel.cashtermax.device.DesktopPinSettings

/**
 * The menu destinations that a PIN can guard.
 */
internal enum class PinProtectedDestination {
    ITEM_MANAGEMENT,
    REPORT,
    PIN_SETTINGS
}

/**
 * With a PIN set and required for item management, the PIN is asked first (a fresh entry and no
 * message). Otherwise item management opens through the access check.
 */
internal fun openItemManagementWithPinCheck(
    desktopPinSettings: DesktopPinSettings,
    onCheckItemManagementAccess: (() -> Unit) -> Unit,
    onOpenItemManagementDestination: () -> Unit,
    enteredMenuPin: MutableState<String>,
    menuPinValidationMessage: MutableState<String?>,
    pendingPinProtectedDestination: MutableState<PinProtectedDestination?>,
) {
    if (desktopPinSettings.pin.isNotBlank() && desktopPinSettings.requirePinForItemManagement) {
        enteredMenuPin.value = ""
        menuPinValidationMessage.value = null
        pendingPinProtectedDestination.value = PinProtectedDestination.ITEM_MANAGEMENT
    } else {
        onCheckItemManagementAccess(onOpenItemManagementDestination)
    }
}

internal fun openReportWithPinCheck(
    desktopPinSettings: DesktopPinSettings,
    onOpenReportDestination: () -> Unit,
    enteredMenuPin: MutableState<String>,
    menuPinValidationMessage: MutableState<String?>,
    pendingPinProtectedDestination: MutableState<PinProtectedDestination?>,
) {
    if (desktopPinSettings.pin.isNotBlank() && desktopPinSettings.requirePinForReports) {
        enteredMenuPin.value = ""
        menuPinValidationMessage.value = null
        pendingPinProtectedDestination.value = PinProtectedDestination.REPORT
    } else {
        onOpenReportDestination()
    }
}

/**
 * PIN settings ask for the PIN whenever one is set.
 */
internal fun openPinSettingsWithPinCheck(
    desktopPinSettings: DesktopPinSettings,
    isPinSettingsDialogOpen: MutableState<Boolean>,
    enteredMenuPin: MutableState<String>,
    menuPinValidationMessage: MutableState<String?>,
    pendingPinProtectedDestination: MutableState<PinProtectedDestination?>,
) {
    if (desktopPinSettings.pin.isNotBlank()) {
        enteredMenuPin.value = ""
        menuPinValidationMessage.value = null
        pendingPinProtectedDestination.value = PinProtectedDestination.PIN_SETTINGS
    } else {
        isPinSettingsDialogOpen.value = true
    }
}
