package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.support.buildSupportWhatsAppUrl
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

// Excerpt: part of the SalesScreen file. This part holds composable
// lambda bodies of SalesScreen: the constraint boxes that host the menu,
// checkout summary and main content, the help dialog buttons, and the
// forwarding wrapper.
// Members used here and declared in other parts:
//   SalesScreen, salesScreenLambda43_0, salesScreenLambda44_0, salesScreenLambda45_0
@Composable
private fun salesScreenLambda43(
    isSyncing: Boolean,
    onSyncItems: () -> Unit,
    desktopPinSettings: DesktopPinSettings,
    onCheckItemManagementAccess: (String?) -> Unit,
    onOpenItemManagementDestination: () -> Unit,
    onOpenPurchaseDestination: () -> Unit,
    onOpenTransactionHistoryDestination: () -> Unit,
    onOpenReportDestination: () -> Unit,
    onSignOut: () -> Unit,
    enteredMenuPin: MutableState<String>,
    menuPinValidationMessage: MutableState<String?>,
    pendingPinProtectedDestination: MutableState<String?>,
    isPinSettingsDialogOpen: MutableState<Boolean>,
    isCashierManagementOpen: MutableState<Boolean>,
    isHelpDialogOpen: MutableState<Boolean>,
    isReceiptIdentityOpen: MutableState<Boolean>,
    isDesktopSettingsDialogOpen: MutableState<Boolean>,
    isPrintSettingsDialogOpen: MutableState<Boolean>,
) {
    // With no modifier, the constraints seen inside are exactly those this box receives from its
    // parent. The callee's layout decisions follow whatever space the parent gives, not the window
    // size.
    BoxWithConstraints {
        // These arguments are positional and must follow the parameter order of
        // salesScreenLambda43_0. Six of them are MutableState<Boolean>, two are
        // MutableState<String?> and several are () -> Unit, so swapping two of the same type still
        // compiles but wires a flag or destination callback to the wrong dialog or screen.
        salesScreenLambda43_0(
            isSyncing,
            onSyncItems,
            desktopPinSettings,
            onCheckItemManagementAccess,
            onOpenItemManagementDestination,
            onOpenPurchaseDestination,
            onOpenTransactionHistoryDestination,
            onOpenReportDestination,
            onSignOut,
            enteredMenuPin,
            menuPinValidationMessage,
            pendingPinProtectedDestination,
            isPinSettingsDialogOpen,
            isCashierManagementOpen,
            isHelpDialogOpen,
            isReceiptIdentityOpen,
            isDesktopSettingsDialogOpen,
            isPrintSettingsDialogOpen,
            this,
        )
    }
}

/**
 * Hosts salesScreenLambda44_0 inside a BoxWithConstraints. This gives it size information to adapt
 * to while all sale actions are forwarded as given.
 */
@Composable
private fun salesScreenLambda44(
    sales: SalesUiState,
    isCheckingProcessEntitlement: Boolean,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onCancelSale: () -> Unit,
    onProcessSale: () -> Unit,
) {
    // Like the menu box, this has no modifier, so the scope passed down carries the parent's
    // incoming constraints unchanged.
    BoxWithConstraints {
        // The arguments are positional. onTogglePrinterConnection, onOpenReceiptPreview,
        // onCancelSale and onProcessSale are all () -> Unit, so reordering them still type-checks
        // and could make the process button cancel the sale. The trailing `this` is the
        // BoxWithConstraintsScope, which lets the callee read maxWidth and maxHeight of this box.
        salesScreenLambda44_0(
            sales,
            isCheckingProcessEntitlement,
            onTogglePrinterConnection,
            onOpenReceiptPreview,
            onCancelSale,
            onProcessSale,
            this,
        )
    }
}

/**
 * Hosts salesScreenLambda45_0 in a box that fills the available space minus innerPadding,
 * forwarding every input and callback unchanged.
 */
@Composable
private fun salesScreenLambda45(
    desktopUiPreferences: DesktopUiPreferences,
    userDisplayName: String,
    userEmail: String,
    localItemCount: Long,
    pendingSyncCount: Long,
    sales: SalesUiState,
    desktopAccessEntitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    onDownloadUpdate: () -> Unit,
    compactContentTab: MutableState<DesktopCompactContentTab>,
    onSearchChange: (String) -> Unit,
    onAddItem: (AddSaleItemUseCase.AddItemResult) -> Unit,
    onSelectCartLineMultiPrice: (String, String) -> Unit,
    onUpdateCartLineQuantity: (String, String) -> Unit,
    onUpdateCartLineSellPrice: (String, String) -> Unit,
    onIncrementCartLine: (String) -> Unit,
    onDecrementCartLine: (String) -> Unit,
    onRemoveCartLine: (String) -> Unit,
    balanceAmount: Double,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (String) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (String) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (String) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (CustomerEntity) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
    innerPadding: PaddingValues,
) {
    // Because padding(innerPadding) sits on this box, the constraints exposed through `this`
    // exclude innerPadding. Any width or height check inside salesScreenLambda45_0 therefore
    // measures the padded area, not the full window.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
    ) {
        // The arguments are positional, in the order salesScreenLambda45_0 declares. The long run
        // of (String) -> Unit and (String, String) -> Unit callbacks for quantity, sell price,
        // discount, tax, pay amount and customer fields means a swap compiles silently and sends
        // one field's edits to another handler.
        salesScreenLambda45_0(
            desktopUiPreferences,
            userDisplayName,
            userEmail,
            localItemCount,
            pendingSyncCount,
            sales,
            desktopAccessEntitlement,
            desktopAppUpdateState,
            onDownloadUpdate,
            compactContentTab,
            onSearchChange,
            onAddItem,
            onSelectCartLineMultiPrice,
            onUpdateCartLineQuantity,
            onUpdateCartLineSellPrice,
            onIncrementCartLine,
            onDecrementCartLine,
            onRemoveCartLine,
            balanceAmount,
            onSelectPaymentMethod,
            onSelectMoneyNominal,
            onTransactionDiscountInputChange,
            onSelectTransactionDiscountMode,
            onTaxInputChange,
            onSelectTaxMode,
            onPayAmountChange,
            onSaveDesktopUiPreferences,
            onCustomerLookupQueryChange,
            onSelectCustomer,
            onCustomerNameChange,
            onCustomerPhoneChange,
            onCustomerEmailChange,
            onClearCustomerDraft,
            this,
        )
    }
}

/**
 * Support button for the help dialog. It opens the support link through the supplied UriHandler
 * and is labelled with the fixed SupportButtonLabel.
 */
@Composable
private fun salesScreenLambda50(uriHandler: UriHandler) {
    // The URL is built by buildSupportWhatsAppUrl inside onClick, so it is only computed when the
    // button is pressed, not on each recomposition.
    TextButton(
        onClick = { uriHandler.openUri(buildSupportWhatsAppUrl()) },
        content = { Text(SupportButtonLabel) },
    )
}

/**
 * Close button for the help dialog. Its label arrives as closeLabel rather than a fixed constant,
 * unlike the support button.
 */
@Composable
private fun salesScreenLambda51(
    isHelpDialogOpen: MutableState<Boolean>,
    closeLabel: String,
) {
    // Only isHelpDialogOpen is cleared; no other dialog flag or screen state is changed by
    // closing.
    TextButton(
        onClick = { isHelpDialogOpen.value = false },
        content = { Text(closeLabel) },
    )
}

/**
 * This is a pass-through wrapper. It takes the same inputs as SalesScreen and hands them over
 * without holding state or adding behaviour of its own.
 */
@Composable
private fun salesScreenLambda55(
    userDisplayName: String,
    userEmail: String,
    localItemCount: Long,
    pendingSyncCount: Long,
    desktopAccessEntitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    desktopUiPreferences: DesktopUiPreferences,
    desktopPinSettings: DesktopPinSettings,
    desktopPrinterDeviceSettings: DesktopPrinterDeviceSettings,
    appLanguagePreference: AppLanguagePreference,
    lastSystemPrinterName: String,
    availablePrinterOptions: List<String>,
    isLoadingPrinterOptions: Boolean,
    selectedEscPosPrinterName: String,
    availableSerialPortOptions: List<String>,
    isLoadingSerialPortOptions: Boolean,
    selectedEscPosSerialPortPath: String,
    windowSummary: DesktopWindowSummary,
    sales: SalesUiState,
    isSyncing: Boolean,
    isCheckingProcessEntitlement: Boolean,
    processBlockedEntitlement: DesktopEntitlementSnapshot?,
    syncMessage: String?,
    onDownloadUpdate: () -> Unit,
    onSignOut: () -> Unit,
    onSyncItems: () -> Unit,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    onSaveDesktopPinSettings: (DesktopPinSettings) -> Unit,
    onSaveDesktopPrinterDeviceSettings: (DesktopPrinterDeviceSettings) -> Unit,
    onSaveAppLanguagePreference: (AppLanguagePreference) -> Unit,
    onResetWindowLayout: () -> Unit,
    onClearLastSystemPrinter: () -> Unit,
    onSaveSelectedEscPosPrinterName: (String) -> Unit,
    onSaveSelectedEscPosSerialPortPath: (String) -> Unit,
    onSavePrintSettings: (DesktopPrintSettings) -> Unit,
    onSaveReceiptIdentity: (DesktopReceiptIdentity) -> Unit,
    onTestPrinter: () -> Unit,
    onOpenItemManagementDestination: () -> Unit,
    onCheckItemManagementAccess: (String?) -> Unit,
    onOpenReportDestination: () -> Unit,
    onOpenPurchaseDestination: () -> Unit,
    onOpenTransactionHistoryDestination: () -> Unit,
    onCreateCashier: (String, String, String) -> Unit,
    onUpdateCashier: (String, String, String, String, String) -> Unit,
    onActivateCashier: (String, String) -> Unit,
    onLogoutCashier: (String) -> Unit,
    onDeleteCashier: (String) -> Unit,
    onDeleteAllCashiers: () -> Unit,
    onSearchChange: (String) -> Unit,
    onAddItem: (AddSaleItemUseCase.AddItemResult) -> Unit,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (String) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (String) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (String) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (CustomerEntity) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
    onSelectCartLineMultiPrice: (String, String) -> Unit,
    onUpdateCartLineQuantity: (String, String) -> Unit,
    onUpdateCartLineSellPrice: (String, String) -> Unit,
    onIncrementCartLine: (String) -> Unit,
    onDecrementCartLine: (String) -> Unit,
    onRemoveCartLine: (String) -> Unit,
    onCancelSale: () -> Unit,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onDismissReceiptPreview: () -> Unit,
    onPrintReceipt: () -> Unit,
    onSaveReceiptPdf: () -> Unit,
    onDismissStockInsufficientDialog: () -> Unit,
    onDismissProcessBlockedEntitlement: () -> Unit,
    onRetryProcessBlockedEntitlement: () -> Unit,
    onProcessSale: () -> Unit,
) {
    // Every argument is passed by name, so the order here does not matter and each value is
    // forwarded unchanged. A parameter added to SalesScreen without a default must also be added
    // to this function's signature, or this call no longer compiles.
    SalesScreen(
        userDisplayName = userDisplayName,
        userEmail = userEmail,
        localItemCount = localItemCount,
        pendingSyncCount = pendingSyncCount,
        desktopAccessEntitlement = desktopAccessEntitlement,
        desktopAppUpdateState = desktopAppUpdateState,
        desktopUiPreferences = desktopUiPreferences,
        desktopPinSettings = desktopPinSettings,
        desktopPrinterDeviceSettings = desktopPrinterDeviceSettings,
        appLanguagePreference = appLanguagePreference,
        lastSystemPrinterName = lastSystemPrinterName,
        availablePrinterOptions = availablePrinterOptions,
        isLoadingPrinterOptions = isLoadingPrinterOptions,
        selectedEscPosPrinterName = selectedEscPosPrinterName,
        availableSerialPortOptions = availableSerialPortOptions,
        isLoadingSerialPortOptions = isLoadingSerialPortOptions,
        selectedEscPosSerialPortPath = selectedEscPosSerialPortPath,
        windowSummary = windowSummary,
        sales = sales,
        isSyncing = isSyncing,
        isCheckingProcessEntitlement = isCheckingProcessEntitlement,
        processBlockedEntitlement = processBlockedEntitlement,
        syncMessage = syncMessage,
        onDownloadUpdate = onDownloadUpdate,
        onSignOut = onSignOut,
        onSyncItems = onSyncItems,
        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
        onSaveDesktopPinSettings = onSaveDesktopPinSettings,
        onSaveDesktopPrinterDeviceSettings = onSaveDesktopPrinterDeviceSettings,
        onSaveAppLanguagePreference = onSaveAppLanguagePreference,
        onResetWindowLayout = onResetWindowLayout,
        onClearLastSystemPrinter = onClearLastSystemPrinter,
        onSaveSelectedEscPosPrinterName = onSaveSelectedEscPosPrinterName,
        onSaveSelectedEscPosSerialPortPath = onSaveSelectedEscPosSerialPortPath,
        onSavePrintSettings = onSavePrintSettings,
        onSaveReceiptIdentity = onSaveReceiptIdentity,
        onTestPrinter = onTestPrinter,
        onOpenItemManagementDestination = onOpenItemManagementDestination,
        onCheckItemManagementAccess = onCheckItemManagementAccess,
        onOpenReportDestination = onOpenReportDestination,
        onOpenPurchaseDestination = onOpenPurchaseDestination,
        onOpenTransactionHistoryDestination = onOpenTransactionHistoryDestination,
        onCreateCashier = onCreateCashier,
        onUpdateCashier = onUpdateCashier,
        onActivateCashier = onActivateCashier,
        onLogoutCashier = onLogoutCashier,
        onDeleteCashier = onDeleteCashier,
        onDeleteAllCashiers = onDeleteAllCashiers,
        onSearchChange = onSearchChange,
        onAddItem = onAddItem,
        onSelectPaymentMethod = onSelectPaymentMethod,
        onSelectMoneyNominal = onSelectMoneyNominal,
        onTransactionDiscountInputChange = onTransactionDiscountInputChange,
        onSelectTransactionDiscountMode = onSelectTransactionDiscountMode,
        onTaxInputChange = onTaxInputChange,
        onSelectTaxMode = onSelectTaxMode,
        onPayAmountChange = onPayAmountChange,
        onCustomerLookupQueryChange = onCustomerLookupQueryChange,
        onSelectCustomer = onSelectCustomer,
        onCustomerNameChange = onCustomerNameChange,
        onCustomerPhoneChange = onCustomerPhoneChange,
        onCustomerEmailChange = onCustomerEmailChange,
        onClearCustomerDraft = onClearCustomerDraft,
        onSelectCartLineMultiPrice = onSelectCartLineMultiPrice,
        onUpdateCartLineQuantity = onUpdateCartLineQuantity,
        onUpdateCartLineSellPrice = onUpdateCartLineSellPrice,
        onIncrementCartLine = onIncrementCartLine,
        onDecrementCartLine = onDecrementCartLine,
        onRemoveCartLine = onRemoveCartLine,
        onCancelSale = onCancelSale,
        onTogglePrinterConnection = onTogglePrinterConnection,
        onOpenReceiptPreview = onOpenReceiptPreview,
        onDismissReceiptPreview = onDismissReceiptPreview,
        onPrintReceipt = onPrintReceipt,
        onSaveReceiptPdf = onSaveReceiptPdf,
        onDismissStockInsufficientDialog = onDismissStockInsufficientDialog,
        onDismissProcessBlockedEntitlement = onDismissProcessBlockedEntitlement,
        onRetryProcessBlockedEntitlement = onRetryProcessBlockedEntitlement,
        onProcessSale = onProcessSale,
    )
}
