/*
 * Builds the main sales workspace of the desktop cashier. SalesScreen keeps dialog and editor
 * flags as remembered state and hands them, with the many callbacks it receives, to top bar,
 * bottom bar and content hosts inside a Scaffold. The screen owns no sales data: it reads
 * SalesUiState and the other parameters for display and forwards changes through callbacks.
 * Receipt identity, cashier management and print settings take over the whole composition while
 * open, and the other dialogs are drawn over the Scaffold. Menu entries guarded by a PIN set a
 * pending destination, and the unlock dialog compares the typed digits with the saved PIN before
 * running that destination.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.access_blocked_purchase_info
import dalrinex.composeapp.generated.resources.common_cancel
import dalrinex.composeapp.generated.resources.common_checking
import dalrinex.composeapp.generated.resources.common_close
import dalrinex.composeapp.generated.resources.common_try_again
import dalrinex.composeapp.generated.resources.desktop_access_active
import dalrinex.composeapp.generated.resources.desktop_access_expired_at_unix
import dalrinex.composeapp.generated.resources.desktop_access_offline
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_message
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_retry
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_title
import dalrinex.composeapp.generated.resources.help_title
import dalrinex.composeapp.generated.resources.pin_unlock_item_management_message
import dalrinex.composeapp.generated.resources.pin_unlock_pin_settings_message
import dalrinex.composeapp.generated.resources.pin_unlock_report_message
import dalrinex.composeapp.generated.resources.pin_unlock_title
import dalrinex.composeapp.generated.resources.pin_unlock_wrong
import dalrinex.composeapp.generated.resources.sales_compact_cart_tab
import dalrinex.composeapp.generated.resources.sales_compact_summary_tab
import dalrinex.composeapp.generated.resources.support_whatsapp_label

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.canOpenWorkspace
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPinSettingsDialog
import id.ixvarel.cashtermax.device.DesktopPinUnlockDialog
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopSettingsDialog
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.sales.receipt.PrintSettingsDialog
import id.ixvarel.cashtermax.sales.receipt.ReceiptPreviewDialog
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.support.SUPPORT_WHATSAPP_DISPLAY_NUMBER
import id.ixvarel.cashtermax.theme.IxvarelTheme
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

import org.jetbrains.compose.resources.stringResource

/**
 * Every parameter comes from the caller and is either shown or forwarded; only
 * onLoadPrinterOptions has a default, which does nothing. The only state owned here is which
 * dialog or editor is open, the PIN entry and its error text, the compact tab, the printer-test
 * request and the last sync message already shown.
 */
@Composable
fun SalesScreen(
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
    lastSystemPrinterName: String?,
    availablePrinterOptions: List<ReceiptPrinterOption>,
    isLoadingPrinterOptions: Boolean,
    selectedEscPosPrinterName: String?,
    availableSerialPortOptions: List<ReceiptPrinterOption>,
    isLoadingSerialPortOptions: Boolean,
    selectedEscPosSerialPortPath: String?,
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
    onCheckItemManagementAccess: (allowed: () -> Unit) -> Unit,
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
    onLoadPrinterOptions: () -> Unit = {},
) {
    // The URI handler is read during composition because the help dialog's support button needs
    // it, and a CompositionLocal can only be read from composable code.
    val uriHandler = LocalUriHandler.current
    // All remembered state is declared before the early returns below, so dialog flags, the PIN
    // entry and the selected tab keep their values while a full-screen editor temporarily replaces
    // the screen.
    // The holders are kept as well as the delegates, so the bar hosts and PIN openers write to the
    // same state.
    val isDesktopSettingsDialogOpenState = remember { mutableStateOf(false) }
    var isDesktopSettingsDialogOpen by isDesktopSettingsDialogOpenState
    val isPinSettingsDialogOpenState = remember { mutableStateOf(false) }
    var isPinSettingsDialogOpen by isPinSettingsDialogOpenState
    val isPrintSettingsDialogOpenState = remember { mutableStateOf(false) }
    var isPrintSettingsDialogOpen by isPrintSettingsDialogOpenState
    val isCashierManagementOpenState = remember { mutableStateOf(false) }
    var isCashierManagementOpen by isCashierManagementOpenState
    val isHelpDialogOpenState = remember { mutableStateOf(false) }
    var isHelpDialogOpen by isHelpDialogOpenState
    val isReceiptIdentityOpenState = remember { mutableStateOf(false) }
    var isReceiptIdentityOpen by isReceiptIdentityOpenState
    // A non-null value means the PIN unlock dialog is shown for that destination; null hides it.
    val pendingPinProtectedDestinationState = remember { mutableStateOf<PinProtectedDestination?>(null) }
    var pendingPinProtectedDestination by pendingPinProtectedDestinationState
    // Holds only digits, because the unlock dialog's onValueChange filters out everything else
    // before writing here.
    val enteredMenuPinState = remember { mutableStateOf("") }
    var enteredMenuPin by enteredMenuPinState
    // Null hides the wrong-PIN text. Only a failed confirm sets it, and typing or dismissing
    // clears it again.
    val menuPinValidationMessageState = remember { mutableStateOf<String?>(null) }
    var menuPinValidationMessage by menuPinValidationMessageState
    // This is a plain delegate because only this function writes it. The save-with-test path of
    // the print settings dialog sets it, and the effect below clears it.
    var pendingPrinterTest by remember { mutableStateOf(false) }
    // Kept as a MutableState holder rather than a delegate, so the content host receives a
    // writable reference to the selected tab. CART is the starting tab.
    val compactContentTab = remember { mutableStateOf(SalesCompactContentTab.CART) }
    // Remembered so that the same host keeps its current and queued snackbars across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // The message already there when the screen is composed again counts as shown.
    var shownSyncMessage by remember { mutableStateOf(syncMessage) }
    // If parseInputAmount returns null for the pay input, for example when it is blank, the
    // payment counts as 0.0.
    val paymentAmount = parseInputAmount(sales.payAmountInput) ?: 0.0
    // Example: payAmountInput "50000" with totalAmount 42500 gives balanceAmount 7500. An empty
    // input gives -42500.
    val balanceAmount = paymentAmount - sales.totalAmount
    // These strings are resolved here in composable scope because confirmPinUnlock and the dialog
    // lambdas use them, and stringResource cannot be called from those plain functions.
    val wrongPinMessage = stringResource(Res.string.pin_unlock_wrong)
    val pinUnlockTitle = stringResource(Res.string.pin_unlock_title)
    val pinUnlockItemManagementMessage = stringResource(Res.string.pin_unlock_item_management_message)
    val pinUnlockReportMessage = stringResource(Res.string.pin_unlock_report_message)
    val pinUnlockPinSettingsMessage = stringResource(Res.string.pin_unlock_pin_settings_message)
    val closeLabel = stringResource(Res.string.common_close)

    // Clears all three pieces of PIN state together. The null destination hides the unlock dialog,
    // and the emptied entry keeps old digits from showing the next time a guarded menu asks for
    // the PIN.
    fun dismissPinUnlockDialog() {
        pendingPinProtectedDestination = null
        enteredMenuPin = ""
        menuPinValidationMessage = null
    }

    // Runs when the unlock dialog is confirmed and does nothing if no destination is pending. The
    // typed digits must equal desktopPinSettings.pin exactly, length included. A mismatch keeps
    // the dialog open with the wrong-PIN text. On a match the PIN state is cleared first, and only
    // then is the destination opened.
    fun confirmPinUnlock() {
        val destination = pendingPinProtectedDestination ?: return
        // Example: with saved PIN "1234", typing "123" or "12345" shows the wrong-PIN message, and
        // only "1234" passes.
        if (enteredMenuPin != desktopPinSettings.pin) {
            menuPinValidationMessage = wrongPinMessage
            return
        }
        // This must come after the destination is captured at the top, because it sets
        // pendingPinProtectedDestination to null. Clearing first also means the unlock dialog is
        // gone before the destination opens.
        dismissPinUnlockDialog()
        when (destination) {
            // Even after a correct PIN, item management is handed to onCheckItemManagementAccess
            // with the opener as its allowed callback, so whether it opens is left to that
            // callback.
            PinProtectedDestination.ITEM_MANAGEMENT -> onCheckItemManagementAccess(onOpenItemManagementDestination)
            PinProtectedDestination.REPORT -> onOpenReportDestination()
            // PIN settings open as a local dialog flag instead of through a caller callback.
            PinProtectedDestination.PIN_SETTINGS -> isPinSettingsDialogOpen = true
        }
    }

    // Runs the printer test once after print settings were saved with a test request.
    LaunchedEffect(pendingPrinterTest) {
        // The effect is keyed on the flag itself, so it restarts when the flag becomes true.
        // Resetting the flag to false before the test means one save-with-test runs one test, and
        // the restart caused by that reset finds false and does nothing.
        if (pendingPrinterTest) {
            pendingPrinterTest = false
            onTestPrinter()
        }
    }

    // Full-screen editors replace the sales screen while they are open.
    if (isReceiptIdentityOpen) {
        // If more than one editor flag is set, these blocks are checked in a fixed order: receipt
        // identity first, then cashier management, then print settings.
        ReceiptIdentityScreen(
            sales = sales,
            onBack = { isReceiptIdentityOpen = false },
            onSave = onSaveReceiptIdentity
        )
        // Returning early skips the Scaffold, the sync-message effect and all overlay dialogs for
        // as long as the editor is shown. The remembered state above is kept through this.
        return
    }

    if (isCashierManagementOpen) {
        // The cashier-name toggle is saved as a copy of the current print settings with only
        // showCashierOnReceipt changed.
        CashierManagementScreen(
            sales = sales,
            onBack = { isCashierManagementOpen = false },
            onToggleCashierNameOnReceipt = { enabled ->
                onSavePrintSettings(sales.printSettings.copy(showCashierOnReceipt = enabled))
            },
            onCreateCashier = onCreateCashier,
            onUpdateCashier = onUpdateCashier,
            onActivateCashier = onActivateCashier,
            onLogoutCashier = onLogoutCashier,
            onDeleteCashier = onDeleteCashier,
            onDeleteAllCashiers = onDeleteAllCashiers
        )
        return
    }

    // Unlike the overlay dialogs further down, print settings also replaces the whole screen while
    // it is open.
    if (isPrintSettingsDialogOpen) {
        // The printer and serial port lists are read again each time the dialog opens.
        LaunchedEffect(Unit) { onLoadPrinterOptions() }
        // Both save paths write in the same order: device settings, then ESC/POS printer name,
        // then serial port path, then print settings, and then they close the dialog. The test
        // path also raises pendingPrinterTest, so the effect above runs the test after the dialog
        // has closed.
        PrintSettingsDialog(
            printSettings = sales.printSettings,
            desktopPrinterDeviceSettings = desktopPrinterDeviceSettings,
            printerOptions = availablePrinterOptions,
            isLoadingPrinterOptions = isLoadingPrinterOptions,
            lastSystemPrinterName = lastSystemPrinterName,
            selectedEscPosPrinterName = selectedEscPosPrinterName,
            serialPortOptions = availableSerialPortOptions,
            isLoadingSerialPortOptions = isLoadingSerialPortOptions,
            selectedEscPosSerialPortPath = selectedEscPosSerialPortPath,
            onDismiss = { isPrintSettingsDialogOpen = false },
            onSave = { printSettings, printerSettings, printerName, serialPortPath ->
                onSaveDesktopPrinterDeviceSettings(printerSettings)
                onSaveSelectedEscPosPrinterName(printerName)
                onSaveSelectedEscPosSerialPortPath(serialPortPath)
                onSavePrintSettings(printSettings)
                isPrintSettingsDialogOpen = false
            },
            onSaveWithTest = { printSettings, printerSettings, printerName, serialPortPath ->
                onSaveDesktopPrinterDeviceSettings(printerSettings)
                onSaveSelectedEscPosPrinterName(printerName)
                onSaveSelectedEscPosSerialPortPath(serialPortPath)
                onSavePrintSettings(printSettings)
                isPrintSettingsDialogOpen = false
                pendingPrinterTest = true
            }
        )
        return
    }
    // The sync result is shown as a snackbar once, when a new message arrives.
    LaunchedEffect(syncMessage) {
        // The effect restarts with the same message whenever the Scaffold comes back after a
        // full-screen editor. This check keeps a message that was already shown from appearing
        // twice. A change to null only updates the record and shows nothing.
        if (syncMessage == shownSyncMessage) return@LaunchedEffect
        shownSyncMessage = syncMessage
        // showSnackbar suspends until the snackbar is dismissed or times out. If syncMessage
        // changes in the meantime, the effect is cancelled and started again with the new message.
        syncMessage?.let { snackbarHostState.showSnackbar(it) }
    }
    // The overlays below are composed after the Scaffold. Each one shows whenever its own
    // condition holds, independently of the others.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            // The host picks the compact layout from the width and opens PIN-guarded menus through
            // the PIN openers.
            SalesTopBarHost(
                isSyncing = isSyncing,
                onSyncItems = onSyncItems,
                desktopPinSettings = desktopPinSettings,
                onCheckItemManagementAccess = onCheckItemManagementAccess,
                onOpenItemManagementDestination = onOpenItemManagementDestination,
                onOpenPurchaseDestination = onOpenPurchaseDestination,
                onOpenTransactionHistoryDestination = onOpenTransactionHistoryDestination,
                onOpenReportDestination = onOpenReportDestination,
                onSignOut = onSignOut,
                enteredMenuPin = enteredMenuPinState,
                menuPinValidationMessage = menuPinValidationMessageState,
                pendingPinProtectedDestination = pendingPinProtectedDestinationState,
                isPinSettingsDialogOpen = isPinSettingsDialogOpenState,
                isCashierManagementOpen = isCashierManagementOpenState,
                isHelpDialogOpen = isHelpDialogOpenState,
                isReceiptIdentityOpen = isReceiptIdentityOpenState,
                isDesktopSettingsDialogOpen = isDesktopSettingsDialogOpenState,
                isPrintSettingsDialogOpen = isPrintSettingsDialogOpenState
            )
        },
        bottomBar = {
            SalesBottomBarHost(
                sales = sales,
                isCheckingProcessEntitlement = isCheckingProcessEntitlement,
                onTogglePrinterConnection = onTogglePrinterConnection,
                onOpenReceiptPreview = onOpenReceiptPreview,
                onCancelSale = onCancelSale,
                onProcessSale = onProcessSale
            )
        }
    ) { paddingValues ->
        SalesContentHost(
            innerPadding = paddingValues,
            desktopUiPreferences = desktopUiPreferences,
            userDisplayName = userDisplayName,
            userEmail = userEmail,
            localItemCount = localItemCount,
            pendingSyncCount = pendingSyncCount,
            sales = sales,
            desktopAccessEntitlement = desktopAccessEntitlement,
            desktopAppUpdateState = desktopAppUpdateState,
            onDownloadUpdate = onDownloadUpdate,
            compactContentTab = compactContentTab,
            onSearchChange = onSearchChange,
            onAddItem = onAddItem,
            onSelectCartLineMultiPrice = onSelectCartLineMultiPrice,
            onUpdateCartLineQuantity = onUpdateCartLineQuantity,
            onUpdateCartLineSellPrice = onUpdateCartLineSellPrice,
            onIncrementCartLine = onIncrementCartLine,
            onDecrementCartLine = onDecrementCartLine,
            onRemoveCartLine = onRemoveCartLine,
            balanceAmount = balanceAmount,
            onSelectPaymentMethod = onSelectPaymentMethod,
            onSelectMoneyNominal = onSelectMoneyNominal,
            onTransactionDiscountInputChange = onTransactionDiscountInputChange,
            onSelectTransactionDiscountMode = onSelectTransactionDiscountMode,
            onTaxInputChange = onTaxInputChange,
            onSelectTaxMode = onSelectTaxMode,
            onPayAmountChange = onPayAmountChange,
            onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
            onCustomerLookupQueryChange = onCustomerLookupQueryChange,
            onSelectCustomer = onSelectCustomer,
            onCustomerNameChange = onCustomerNameChange,
            onCustomerPhoneChange = onCustomerPhoneChange,
            onCustomerEmailChange = onCustomerEmailChange,
            onClearCustomerDraft = onClearCustomerDraft
        )
    }

    // This dialog has no save-and-close path here. Preferences, language, layout reset and printer
    // clearing go straight to the callbacks, and only onDismiss clears the flag.
    if (isDesktopSettingsDialogOpen) {
        DesktopSettingsDialog(
            preferences = desktopUiPreferences,
            languagePreference = appLanguagePreference,
            windowSummary = windowSummary,
            lastSystemPrinterName = lastSystemPrinterName,
            onDismiss = { isDesktopSettingsDialogOpen = false },
            onSavePreferences = onSaveDesktopUiPreferences,
            onSelectLanguage = onSaveAppLanguagePreference,
            onResetWindowLayout = onResetWindowLayout,
            onClearLastSystemPrinter = onClearLastSystemPrinter
        )
    }

    // This dialog is opened by confirmPinUnlock for PIN_SETTINGS or by the top bar's PIN opener.
    // Saving both stores the settings and closes the dialog.
    if (isPinSettingsDialogOpen) {
        DesktopPinSettingsDialog(
            settings = desktopPinSettings,
            onDismiss = { isPinSettingsDialogOpen = false },
            onSave = { settings ->
                onSaveDesktopPinSettings(settings)
                isPinSettingsDialogOpen = false
            }
        )
    }

    // Shown exactly while a PIN-protected destination is pending, and its message follows that
    // destination. Typed text is reduced to digits, so "12a3" becomes "123", and any edit clears
    // the wrong-PIN message.
    pendingPinProtectedDestination?.let { destination ->
        DesktopPinUnlockDialog(
            title = pinUnlockTitle,
            message = when (destination) {
                PinProtectedDestination.ITEM_MANAGEMENT -> pinUnlockItemManagementMessage
                PinProtectedDestination.REPORT -> pinUnlockReportMessage
                PinProtectedDestination.PIN_SETTINGS -> pinUnlockPinSettingsMessage
            },
            value = enteredMenuPin,
            validationMessage = menuPinValidationMessage,
            onValueChange = { given ->
                enteredMenuPin = given.filter { char -> char.isDigit() }
                menuPinValidationMessage = null
            },
            onDismiss = ::dismissPinUnlockDialog,
            onConfirm = ::confirmPinUnlock
        )
    }

    // The confirm slot is HelpSupportButton, given the URI handler read above. The body formats
    // SUPPORT_WHATSAPP_DISPLAY_NUMBER into the support label.
    if (isHelpDialogOpen) {
        AlertDialog(
            onDismissRequest = { isHelpDialogOpen = false },
            confirmButton = { HelpSupportButton(uriHandler) },
            dismissButton = {
                TextButton(onClick = { isHelpDialogOpen = false }) {
                    Text(closeLabel)
                }
            },
            title = { Text(stringResource(Res.string.help_title)) },
            text = { Text(stringResource(Res.string.support_whatsapp_label, SUPPORT_WHATSAPP_DISPLAY_NUMBER)) }
        )
    }

    // Driven entirely by sales state: the preview shows while receiptPreview is non-null and
    // closes through onDismissReceiptPreview, not through a local flag.
    sales.receiptPreview?.let { receiptPreview ->
        ReceiptPreviewDialog(
            receipt = receiptPreview,
            isPrinting = sales.isPrintingReceipt,
            isSavingPdf = sales.isSavingReceiptPdf,
            onDismissRequest = onDismissReceiptPreview,
            onPrintReceipt = onPrintReceipt,
            onSavePdf = onSaveReceiptPdf
        )
    }

    // Copied into a local val so the null check smart-casts for the text lambda. Tapping outside
    // and pressing the close button both call the same dismiss callback.
    val stockInsufficientDialogMessage = sales.stockInsufficientDialogMessage
    if (stockInsufficientDialogMessage != null) {
        AlertDialog(
            onDismissRequest = onDismissStockInsufficientDialog,
            confirmButton = {
                TextButton(onClick = onDismissStockInsufficientDialog) {
                    Text(closeLabel)
                }
            },
            title = { Text("Stok Tidak Cukup") },
            text = { Text(stockInsufficientDialogMessage) }
        )
    }
    // Shown while the caller holds a blocked entitlement. Retry and dismiss both go back to the
    // caller, and the dialog closes only when processBlockedEntitlement becomes null.
    processBlockedEntitlement?.let { blockedEntitlement ->
        DesktopAccessProcessBlockedDialog(
            entitlement = blockedEntitlement,
            isCheckingEntitlement = isCheckingProcessEntitlement,
            onDismissRequest = onDismissProcessBlockedEntitlement,
            onRetry = onRetryProcessBlockedEntitlement
        )
    }

}

@Preview
@Composable
private fun SalesScreenPreview() {
    IxvarelTheme {
        // The preview renders the sample sales state with no-op callbacks.
        ComposableSingletonsSalesScreenKt.SalesScreenPreviewContent()
    }
}

/**
 * Two tab buttons for the compact layout. The cart label is formatted with cartLineCount. The
 * selected tab is drawn filled and the other outlined. The choice is only reported through
 * onSelectTab; the caller holds the selection.
 */
@Composable
internal fun CompactSalesContentTabs(
    selectedTab: SalesCompactContentTab,
    cartLineCount: Int,
    onSelectTab: (SalesCompactContentTab) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CompactSalesContentTabButton(
            selected = selectedTab == SalesCompactContentTab.CART,
            text = stringResource(Res.string.sales_compact_cart_tab, cartLineCount),
            onClick = { onSelectTab(SalesCompactContentTab.CART) },
        )
        CompactSalesContentTabButton(
            selected = selectedTab == SalesCompactContentTab.SUMMARY,
            text = stringResource(Res.string.sales_compact_summary_tab),
            onClick = { onSelectTab(SalesCompactContentTab.SUMMARY) },
        )
    }
}

/**
 * Both variants use weight(1f) inside the row, so the two tabs split the width evenly whatever
 * their text length.
 */
@Composable
private fun RowScope.CompactSalesContentTabButton(
    selected: Boolean,
    text: String,
    onClick: () -> Unit,
) {
    if (selected) {
        Button(
            onClick = onClick,
            modifier = Modifier.weight(1f),
        ) { Text(text) }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.weight(1f),
        ) { Text(text) }
    }
}

/**
 * Explains why a sale could not be processed and offers a retry. The body depends on
 * canOpenWorkspace: if true, it shows the entitlement message or the active text, plus the expiry
 * line when activePeriodUtc is set; if false, it shows the message or the offline text. While a
 * check runs, both buttons are disabled and retry shows a spinner.
 */
@Composable
fun DesktopAccessProcessBlockedDialog(
    entitlement: DesktopEntitlementSnapshot,
    isCheckingEntitlement: Boolean,
    onDismissRequest: () -> Unit,
    onRetry: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(Res.string.desktop_access_process_blocked_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(Res.string.desktop_access_process_blocked_message))
                if (entitlement.canOpenWorkspace) {
                    // takeIf turns a blank message into null, so a message of only spaces falls
                    // back to the default text just as a null message does.
                    Text(entitlement.message?.takeIf { it.isNotBlank() } ?: stringResource(Res.string.desktop_access_active))
                    // The expiry line appears only for an authorized entitlement with an active period.
                    // The period value is passed as the format argument.
                    entitlement.activePeriodUtc?.let { expiredAt ->
                        Text(stringResource(Res.string.desktop_access_expired_at_unix, expiredAt))
                    }
                } else {
                    Text(entitlement.message?.takeIf { it.isNotBlank() } ?: stringResource(Res.string.desktop_access_offline))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onRetry,
                enabled = !isCheckingEntitlement,
            ) {
                // The spinner replaces the label only while checking. The button is disabled at
                // the same time, so no second retry can be sent until the check ends.
                if (isCheckingEntitlement) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(stringResource(Res.string.desktop_access_process_blocked_retry))
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest,
                enabled = !isCheckingEntitlement,
            ) { Text(stringResource(Res.string.common_cancel)) }
        },
    )
}

/**
 * Performs the print settings save as four writes, in the same order as the inline save handler in
 * SalesScreen, and then clears the dialog flag through its MutableState holder.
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
 * Same writes as onPrintSettingsSaved. After clearing the dialog flag, it also sets
 * pendingPrinterTest to true through its holder.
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
    pendingPrinterTest.value = true
}
/**
 * Builds the top bar inside a constraint scope and gives it compactMode when the width is below
 * 1280 dp. The PIN-guarded openers are remembered wrappers built from the shared holders. Each of
 * the other openers only sets one dialog or editor flag to true.
 */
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
    // Example: a 1200 dp wide area gives the compact bar; 1280 dp or wider gives the full bar.
    val compactLayout = maxWidth < 1280.dp
    // PIN-protected destinations are rebuilt only when their inputs change
    val openItemManagementDestination =
        remember(desktopPinSettings, onCheckItemManagementAccess, onOpenItemManagementDestination) {
            // The keys include the callbacks, so a new callback instance from the caller builds a
            // new wrapper. The MutableState holders are not keys because SalesScreen remembers
            // them, so they stay the same objects.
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
    val openPinSettings =
        remember(desktopPinSettings) {
            // Only the PIN settings are a key here, because this wrapper takes no caller callback,
            // only holders.
            OpenPinSettingsPinCheck(
                desktopPinSettings = desktopPinSettings,
                isPinSettingsDialogOpen = isPinSettingsDialogOpen,
                enteredMenuPin = enteredMenuPin,
                menuPinValidationMessage = menuPinValidationMessage,
                pendingPinProtectedDestination = pendingPinProtectedDestination,
            )
        }
    // These lambdas capture only holders that stay the same objects, so remember without keys
    // keeps one instance of each for as long as this composition lives.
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
/**
 * Cancel needs a non-empty cart and no submission in progress. Processing also waits for any
 * running entitlement check, even when sales.canProcessSale is true.
 */
@Composable
internal fun BoxWithConstraintsScope.salesBottomBarContent(
    sales: SalesUiState,
    isCheckingProcessEntitlement: Boolean,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onCancelSale: () -> Unit,
    onProcessSale: () -> Unit,
) {
    // The threshold here is 1180 dp, lower than the top bar's 1280 dp. At 1200 dp, for example,
    // the top bar is compact while the bottom bar is full size.
    val compactLayout = maxWidth < 1180.dp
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
 * Writes the chosen tab into the shared holder, so every reader of compactContentTab recomposes
 * with the new value.
 */
private fun onCompactTabSelected(
    compactContentTab: MutableState<SalesCompactContentTab>,
    tab: SalesCompactContentTab,
) {
    compactContentTab.value = tab
}

// Helpers that take a trimmed label from the settings screen, replace a blank label with the
// default label, and pass the updated desktop UI preferences to the save callback.
internal fun saveTransactionDiscountLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    // A fresh DesktopUiPreferences() supplies the default label. Example: "  Promo  " is saved as
    // "Promo", and an entry of only spaces saves the default. Only this one field changes in the
    // copy.
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().transactionDiscountLabel }
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(transactionDiscountLabel = normalizedLabel)
    )
}

internal fun saveTaxLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    // Same rule for the tax label: surrounding spaces are dropped, and an entry of only spaces
    // restores the default from DesktopUiPreferences().
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().taxLabel }
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(taxLabel = normalizedLabel)
    )
}

internal fun saveCreditSaleLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    // Same normalization for the credit sale label. All other preference fields are carried over
    // unchanged by copy.
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().creditSaleLabel }
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(creditSaleLabel = normalizedLabel)
    )
}

/**
 * Plain text label. The RowScope receiver means it can only be called from inside a Row.
 */
@Composable
private fun RowScope.CompactSalesContentTabFilledLabel(text: String) {
    Text(
        text,
    )
}

/**
 * Same plain text label as the filled variant, also limited to a Row.
 */
@Composable
private fun RowScope.CompactSalesContentTabOutlinedLabel(text: String) {
    Text(
        text,
    )
}

/**
 * Two-line body: the entitlement message, or the purchase info when there is no message, followed
 * by the purchase info again in smaller, muted type. Unlike the dialog above, a blank non-null
 * message is shown as it is.
 */
@Composable
private fun DesktopAccessProcessBlockedDetails(entitlement: DesktopEntitlementSnapshot) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Falls back to the generic purchase info when the entitlement carries no message.
        Text(text = entitlement.message ?: stringResource(Res.string.access_blocked_purchase_info))
        Text(
            text = stringResource(Res.string.access_blocked_purchase_info),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Dismiss button that is disabled while an entitlement check runs. Its label is fixed text, not a
 * string resource.
 */
@Composable
private fun DesktopAccessProcessBlockedDismissButton(
    onDismissRequest: () -> Unit,
    isCheckingEntitlement: Boolean,
) {
    TextButton(
        onClick = onDismissRequest,
        enabled = !isCheckingEntitlement,
    ) {
        Text("Proses Sekarang")
    }
}

/**
 * Retry button that is disabled during a check. Its label switches with the same flag, so the user
 * sees that a check is running.
 */
@Composable
private fun DesktopAccessProcessBlockedRetryButton(
    onRetry: () -> Unit,
    isCheckingEntitlement: Boolean,
) {
    TextButton(
        onClick = onRetry,
        enabled = !isCheckingEntitlement,
    ) {
        DesktopAccessProcessBlockedRetryLabel(isCheckingEntitlement)
    }
}

/**
 * Shows common_checking while a check is in progress and common_try_again otherwise.
 */
@Composable
private fun RowScope.DesktopAccessProcessBlockedRetryLabel(isCheckingEntitlement: Boolean) {
    Text(
        text = if (isCheckingEntitlement) {
            stringResource(Res.string.common_checking)
        } else {
            stringResource(Res.string.common_try_again)
        },
    )
}
