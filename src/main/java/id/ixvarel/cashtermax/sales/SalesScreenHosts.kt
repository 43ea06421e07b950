/*
 * Wraps each part of the sales screen (top bar, bottom bar and main content) in a
 * BoxWithConstraints and passes the caller's state and callbacks straight through, adding no logic
 * of its own. The MutableState parameters are handed down as the state objects themselves, not
 * their current values. Writes made further down, such as opening a dialog, recording a pending
 * PIN destination or closing the help dialog, therefore land in state the caller owns and reads.
 * The two help buttons act directly: one opens the support link and the other clears the
 * help-dialog flag. SalesScreenForwarder relays its inputs to SalesScreen under the same parameter
 * names.
 */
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
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.help_open_whatsapp
import org.jetbrains.compose.resources.stringResource

// The constraint boxes that host the sales screen's top bar, bottom bar and main content, the
// help dialog buttons, and the forwarding wrapper.

@Composable
internal fun SalesTopBarHost(
    isSyncing: Boolean,
    onSyncItems: () -> Unit,
    desktopPinSettings: DesktopPinSettings,
    onCheckItemManagementAccess: (() -> Unit) -> Unit,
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
    // The box has no modifier, so it does not fill or pad anything. The constraints it measures
    // are whatever the caller's top-bar slot allows, unlike SalesContentHost, which fills its
    // space and subtracts innerPadding first. None of the MutableState flags is read here; each
    // holder is passed along whole. Setting, for example, isHelpDialogOpen.value to true inside
    // the top bar content therefore updates the caller's own flag rather than a copy.
    BoxWithConstraints {
        // These arguments are positional and must follow the parameter order of
        // salesTopBarContent. Six of them are MutableState<Boolean>, two are
        // MutableState<*?> and several are () -> Unit, so swapping two of the same type still
        // compiles but wires a flag or destination callback to the wrong dialog or screen.
        salesTopBarContent(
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
        )
    }
}

/**
 * Hosts salesBottomBarContent inside a BoxWithConstraints. This gives it size information to adapt
 * to while all sale actions are forwarded as given.
 */
@Composable
internal fun SalesBottomBarHost(
    sales: SalesUiState,
    isCheckingProcessEntitlement: Boolean,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onCancelSale: () -> Unit,
    onProcessSale: () -> Unit,
) {
    // As in the top bar host, the box carries no modifier, so its measured size is the space the
    // bottom-bar slot grants. sales is the same SalesUiState object the caller may also give to
    // SalesContentHost. Both bars therefore render from one state value rather than separate
    // copies. isCheckingProcessEntitlement is passed unchanged; how it affects the buttons is
    // decided entirely by salesBottomBarContent.
    BoxWithConstraints {
        // The arguments are positional. onTogglePrinterConnection, onOpenReceiptPreview,
        // onCancelSale and onProcessSale are all () -> Unit, so reordering them still type-checks
        // and could make the process button cancel the sale. The BoxWithConstraintsScope is the
        // receiver, which lets the callee read maxWidth and maxHeight of this box.
        salesBottomBarContent(
            sales,
            isCheckingProcessEntitlement,
            onTogglePrinterConnection,
            onOpenReceiptPreview,
            onCancelSale,
            onProcessSale,
        )
    }
}

/**
 * Hosts SalesScreenContent in a box that fills the available space minus innerPadding,
 * forwarding every input and callback unchanged.
 */
@Composable
internal fun SalesContentHost(
    desktopUiPreferences: DesktopUiPreferences,
    userDisplayName: String,
    userEmail: String,
    localItemCount: Long,
    pendingSyncCount: Long,
    sales: SalesUiState,
    desktopAccessEntitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    onDownloadUpdate: () -> Unit,
    compactContentTab: MutableState<SalesCompactContentTab>,
    onSearchChange: (String) -> Unit,
    onAddItem: (SaleCatalogItem) -> Unit,
    onSelectCartLineMultiPrice: (String, SaleMultiPriceOption?) -> Unit,
    onUpdateCartLineQuantity: (String, String) -> Unit,
    onUpdateCartLineSellPrice: (String, String) -> Unit,
    onIncrementCartLine: (String) -> Unit,
    onDecrementCartLine: (String) -> Unit,
    onRemoveCartLine: (String) -> Unit,
    balanceAmount: Double,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (Double) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (SaleAdjustmentMode) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (SaleAdjustmentMode) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (SaleCustomerOption) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
    innerPadding: PaddingValues,
) {
    // Because padding(innerPadding) sits on this box, the constraints exposed through `this`
    // exclude innerPadding. Any width or height check inside SalesScreenContent therefore
    // measures the padded area, not the full window.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
    ) {
        // The arguments are positional, in the order SalesScreenContent declares. The long run
        // of (String) -> Unit and (String, String) -> Unit callbacks for quantity, sell price,
        // discount, tax, pay amount and customer fields means a swap compiles silently and sends
        // one field's edits to another handler.
        SalesScreenContent(
            desktopUiPreferences,
            userDisplayName,
            userEmail,
            localItemCount,
            pendingSyncCount,
            sales,
            desktopAccessEntitlement,
            desktopAppUpdateState,
            onDownloadUpdate,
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
            compactContentTab,
            onCustomerLookupQueryChange,
            onSelectCustomer,
            onCustomerNameChange,
            onCustomerPhoneChange,
            onCustomerEmailChange,
            onClearCustomerDraft,
        )
    }
}

/**
 * Support button for the help dialog. It opens the support link through the supplied UriHandler
 * and is labelled with the help_open_whatsapp text.
 */
@Composable
internal fun HelpSupportButton(uriHandler: UriHandler) {
    // The URL is built by buildSupportWhatsAppUrl inside onClick, so it is only computed when the
    // button is pressed, not on each recomposition. Without a browser openUri throws, which would
    // close the window; the number stays readable in the dialog.
    TextButton(
        onClick = { runCatching { uriHandler.openUri(buildSupportWhatsAppUrl()) } },
        content = { Text(stringResource(Res.string.help_open_whatsapp)) },
    )
}

/**
 * Close button for the help dialog. The caller supplies both the flag to clear and the label text,
 * already resolved. HelpSupportButton, by contrast, looks up its own string resource. The button
 * only writes the flag; it does not open or build anything else.
 */
@Composable
internal fun HelpCloseButton(
    isHelpDialogOpen: MutableState<Boolean>,
    closeLabel: String,
) {
    // Writing false repeatedly, or when the flag is already false, leaves the state unchanged, so
    // a double click has no extra effect. The dialog only disappears if whatever draws it reads
    // this same MutableState's value and stops showing when it becomes false.
    TextButton(
        onClick = { isHelpDialogOpen.value = false },
        content = { Text(closeLabel) },
    )
}

/**
 * Passes every one of its parameters to SalesScreen unchanged, covering display data, printer and
 * device settings, entitlement state, sync status and all sale, cart, customer, cashier and
 * receipt callbacks. It adds no layout, state or logic. Its parameter list must stay in step with
 * SalesScreen's. If SalesScreen gains a required parameter, this call stops compiling until the
 * parameter is added here as well. If a parameter is removed there, the matching named argument
 * here no longer resolves.
 */
@Composable
private fun SalesScreenForwarder(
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
    availablePrinterOptions: List<ReceiptPrinterOption>,
    isLoadingPrinterOptions: Boolean,
    selectedEscPosPrinterName: String,
    availableSerialPortOptions: List<ReceiptPrinterOption>,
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
    onSaveSelectedEscPosPrinterName: (String?) -> Unit,
    onSaveSelectedEscPosSerialPortPath: (String?) -> Unit,
    onSavePrintSettings: (SalesPrintSettings) -> Unit,
    onSaveReceiptIdentity: (SaveReceiptIdentityInput) -> Unit,
    onTestPrinter: () -> Unit,
    onOpenItemManagementDestination: () -> Unit,
    onCheckItemManagementAccess: (() -> Unit) -> Unit,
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
    onAddItem: (SaleCatalogItem) -> Unit,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (Double) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (SaleAdjustmentMode) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (SaleAdjustmentMode) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (SaleCustomerOption) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
    onSelectCartLineMultiPrice: (String, SaleMultiPriceOption?) -> Unit,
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
    // Every argument is named, so the order of these lines does not matter, unlike the positional
    // calls in the host functions above. For example, onCancelSale and onProcessSale are both ()
    // -> Unit, yet swapping their two lines here still binds each to the parameter of the same
    // name. Nullable values such as processBlockedEntitlement and syncMessage go through as they
    // are; any null handling happens inside SalesScreen.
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
