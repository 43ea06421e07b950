package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings

/**
 * Persists all four print-related values and then closes the dialog. The saves run before the
 * dialog is hidden, so its entered values are stored even though the dialog is closing.
 */
private fun onPrintSettingsSaved(
    onSaveDesktopPrinterDeviceSettings: (DesktopPrinterDeviceSettings) -> Unit,
    onSaveSelectedEscPosPrinterName: (String?) -> Unit,
    onSaveSelectedEscPosSerialPortPath: (String?) -> Unit,
    onSavePrintSettings: (SalesPrintSettings) -> Unit,
    isPrintSettingsDialogOpen: MutableState<Boolean>,
    enteredPrintSettings: SalesPrintSettings,
    enteredPrinterDeviceSettings: DesktopPrinterDeviceSettings,
    printerName: String?,
    serialPortPath: String?,
) {
    onSaveDesktopPrinterDeviceSettings(enteredPrinterDeviceSettings)
    onSaveSelectedEscPosPrinterName(printerName)
    onSaveSelectedEscPosSerialPortPath(serialPortPath)
    onSavePrintSettings(enteredPrintSettings)
    isPrintSettingsDialogOpen.value = false
}

/**
 * Same save sequence as onPrintSettingsSaved, followed by a request for a printer test.
 */
private fun onPrintSettingsSavedAndTest(
    onSaveDesktopPrinterDeviceSettings: (DesktopPrinterDeviceSettings) -> Unit,
    onSaveSelectedEscPosPrinterName: (String?) -> Unit,
    onSaveSelectedEscPosSerialPortPath: (String?) -> Unit,
    onSavePrintSettings: (SalesPrintSettings) -> Unit,
    isPrintSettingsDialogOpen: MutableState<Boolean>,
    pendingPrinterTest: MutableState<Boolean>,
    enteredPrintSettings: SalesPrintSettings,
    enteredPrinterDeviceSettings: DesktopPrinterDeviceSettings,
    printerName: String?,
    serialPortPath: String?,
) {
    onSaveDesktopPrinterDeviceSettings(enteredPrinterDeviceSettings)
    onSaveSelectedEscPosPrinterName(printerName)
    onSaveSelectedEscPosSerialPortPath(serialPortPath)
    onSavePrintSettings(enteredPrintSettings)
    isPrintSettingsDialogOpen.value = false
    // The test flag is raised only after every save call has returned and the dialog is closed.
    pendingPrinterTest.value = true
}
@Composable
internal fun BoxWithConstraintsScope.salesTopBarContent(
    isSyncing: Boolean,
    onSyncItems: () -> Unit,
    desktopPinSettings: DesktopPinSettings,
    onCheckItemManagementAccess: ((() -> Unit) -> Unit),
    onOpenItemManagementDestination: () -> Unit,
    onOpenPurchaseDestination: () -> Unit,
    onOpenTransactionHistoryDestination: () -> Unit,
    onOpenReportDestination: () -> Unit,
    onSignOut: () -> Unit,
    enteredMenuPin: MutableState<String>,
    menuPinValidationMessage: MutableState<String?>,
    pendingPinProtectedDestination: MutableState<PinProtectedDestination?>,
    isPinSettingsDialogOpen: MutableState<Boolean>,
    isCashierManagementOpen: MutableState<Boolean>,
    isHelpDialogOpen: MutableState<Boolean>,
    isReceiptIdentityOpen: MutableState<Boolean>,
    isDesktopSettingsDialogOpen: MutableState<Boolean>,
    isPrintSettingsDialogOpen: MutableState<Boolean>,
) {
    // The top bar switches to compact below 1280dp, while the bottom bar switches below 1180dp. At
    // 1200dp, for example, the top bar is compact but the bottom bar is not.
    val compactLayout = maxWidth < 1280.dp
    // PIN-protected destinations are rebuilt only when their inputs change
    val openItemManagementDestination =
        remember(desktopPinSettings, onCheckItemManagementAccess, onOpenItemManagementDestination) {
            // The captured MutableState holders are not remember keys. They must stay the same
            // instances, or this opener keeps writing to stale ones.
            OpenItemManagementPinCheck(
                desktopPinSettings = desktopPinSettings,
                onCheckItemManagementAccess = onCheckItemManagementAccess,
                onOpenItemManagementDestination = onOpenItemManagementDestination,
                enteredMenuPin = enteredMenuPin,
                menuPinValidationMessage = menuPinValidationMessage,
                pendingPinProtectedDestination = pendingPinProtectedDestination,
            )
        }
    val openReportDestination =
        remember(desktopPinSettings, onOpenReportDestination) {
            OpenReportPinCheck(
                desktopPinSettings = desktopPinSettings,
                onOpenReportDestination = onOpenReportDestination,
                enteredMenuPin = enteredMenuPin,
                menuPinValidationMessage = menuPinValidationMessage,
                pendingPinProtectedDestination = pendingPinProtectedDestination,
            )
        }
    // Keyed only on desktopPinSettings, so the opener is rebuilt whenever those PIN settings
    // change.
    val openPinSettings =
        remember(desktopPinSettings) {
            OpenPinSettingsPinCheck(
                desktopPinSettings = desktopPinSettings,
                isPinSettingsDialogOpen = isPinSettingsDialogOpen,
                enteredMenuPin = enteredMenuPin,
                menuPinValidationMessage = menuPinValidationMessage,
                pendingPinProtectedDestination = pendingPinProtectedDestination,
            )
        }
    // These remember blocks have no keys, so each lambda is created once and keeps the state
    // holder it first captured.
    val openChangeCashier = remember { { isCashierManagementOpen.value = true } }
    val openHelp = remember { { isHelpDialogOpen.value = true } }
    val openIdentitySettings = remember { { isReceiptIdentityOpen.value = true } }
    val openDesktopSettings = remember { { isDesktopSettingsDialogOpen.value = true } }
    val openPrintSettings = remember { { isPrintSettingsDialogOpen.value = true } }
    SalesTopBar(
        compactMode = compactLayout,
        isSyncing = isSyncing,
        onSyncItems = onSyncItems,
        onOpenItemManagement = openItemManagementDestination,
        onOpenPurchase = onOpenPurchaseDestination,
        onOpenTransactionHistory = onOpenTransactionHistoryDestination,
        onOpenReport = openReportDestination,
        onOpenPinSettings = openPinSettings,
        onOpenCashierManagement = openChangeCashier,
        onOpenHelp = openHelp,
        onOpenReceiptIdentity = openIdentitySettings,
        onOpenDesktopSettings = openDesktopSettings,
        onOpenPrintSettings = openPrintSettings,
        onSignOut = onSignOut,
    )
}
@Composable
internal fun BoxWithConstraintsScope.salesBottomBarContent(
    sales: SalesUiState,
    isCheckingProcessEntitlement: Boolean,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onCancelSale: () -> Unit,
    onProcessSale: () -> Unit,
) {
    val compactLayout = maxWidth < 1180.dp
    // Cart actions need a non-empty cart and no submission in progress. Processing also stays
    // disabled while the entitlement check is running, even if sales.canProcessSale is true.
    SalesBottomBar(
        compactMode = compactLayout,
        isSubmitting = sales.isSubmitting,
        printerConnectionStatus = sales.printerConnectionStatus,
        isTogglingPrinterConnection = sales.isTogglingPrinterConnection,
        isPreparingReceiptPreview = sales.isPreparingReceiptPreview,
        isPrintingReceipt = sales.isPrintingReceipt,
        canTogglePrinterConnection = sales.canTogglePrinterConnection,
        canCancel = sales.cartLines.isNotEmpty() && !sales.isSubmitting,
        canPrint = sales.canPrintReceipt,
        canProcess = sales.canProcessSale && !isCheckingProcessEntitlement,
        isCheckingProcessEntitlement = isCheckingProcessEntitlement,
        onTogglePrinterConnection = onTogglePrinterConnection,
        onOpenReceiptPreview = onOpenReceiptPreview,
        onCancelSale = onCancelSale,
        onProcessSale = onProcessSale,
    )
}
/**
 * Forwards the tab the user picked so the compact layout shows that content.
 */
private fun onCompactTabSelected(
    compactContentTab: MutableState<SalesCompactContentTab>,
    tab: SalesCompactContentTab,
) {
    compactContentTab.value = tab
}
