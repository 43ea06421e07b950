package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

// Content of the sales destination: builds the navigation callbacks and passes them,
// with the view model's function references, to SalesScreen.
@Composable
internal fun SalesDestinationContent(
    salesViewModel: SalesViewModel,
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
    salesState: SalesUiState,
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
    navController: NavHostController,
    onCheckItemManagementAccess: (() -> Unit) -> Unit,
    onDismissProcessBlockedEntitlement: () -> Unit,
    onRetryProcessBlockedEntitlement: () -> Unit,
    onProcessSale: () -> Unit,
    onLoadPrinterOptions: () -> Unit = {},
) {
    // Every argument is passed by position, so this list must follow SalesScreen's parameter order
    // exactly. Many of these callbacks share the type () -> Unit, so a swap among them still
    // compiles but wires the wrong action to a control. The four navigation lambdas and the
    // item-management access check sit between onTestPrinter and the view model references for
    // that reason.
    SalesScreen(
        userDisplayName,
        userEmail,
        localItemCount,
        pendingSyncCount,
        desktopAccessEntitlement,
        desktopAppUpdateState,
        desktopUiPreferences,
        desktopPinSettings,
        desktopPrinterDeviceSettings,
        appLanguagePreference,
        lastSystemPrinterName,
        availablePrinterOptions,
        isLoadingPrinterOptions,
        selectedEscPosPrinterName,
        availableSerialPortOptions,
        isLoadingSerialPortOptions,
        selectedEscPosSerialPortPath,
        windowSummary,
        salesState,
        isSyncing,
        isCheckingProcessEntitlement,
        processBlockedEntitlement,
        syncMessage,
        onDownloadUpdate,
        onSignOut,
        onSyncItems,
        onSaveDesktopUiPreferences,
        onSaveDesktopPinSettings,
        onSaveDesktopPrinterDeviceSettings,
        onSaveAppLanguagePreference,
        onResetWindowLayout,
        onClearLastSystemPrinter,
        onSaveSelectedEscPosPrinterName,
        onSaveSelectedEscPosSerialPortPath,
        onSavePrintSettings,
        onSaveReceiptIdentity,
        onTestPrinter,
        {
            // Route strings must match a route registered on navController's graph, since navigate
            // throws for a route with no matching destination.
            navController.navigate("item_management") {
                // If this destination is already on top of the back stack, a repeated tap reuses
                // it instead of pushing a duplicate screen, so one back press still returns here.
                launchSingleTop = true
            }
        },
        onCheckItemManagementAccess,
        {
            // Same rule as the item-management route: this string must name a registered
            // destination.
            navController.navigate("report") {
                // Prevents stacking duplicate report screens on repeated taps.
                launchSingleTop = true
            }
        },
        {
            // This string must name a registered destination.
            navController.navigate("purchase") {
                // Prevents stacking duplicate purchase screens on repeated taps.
                launchSingleTop = true
            }
        },
        {
            // This string must name a registered destination.
            navController.navigate("transaction_history") {
                // Prevents stacking duplicate history screens on repeated taps.
                launchSingleTop = true
            }
        },
        salesViewModel::createCashier,
        salesViewModel::updateCashier,
        salesViewModel::activateCashier,
        salesViewModel::logoutCashier,
        salesViewModel::deleteCashier,
        salesViewModel::deleteAllCashiers,
        salesViewModel::updateSearch,
        salesViewModel::addItemToCart,
        salesViewModel::selectPaymentMethod,
        salesViewModel::selectMoneyNominal,
        salesViewModel::updateTransactionDiscountInput,
        salesViewModel::selectTransactionDiscountMode,
        salesViewModel::updateTaxInput,
        salesViewModel::selectTaxMode,
        salesViewModel::updatePayAmountInput,
        salesViewModel::updateCustomerLookupQuery,
        salesViewModel::selectCustomer,
        salesViewModel::updateCustomerName,
        salesViewModel::updateCustomerPhone,
        salesViewModel::updateCustomerEmail,
        salesViewModel::clearCustomerDraft,
        salesViewModel::selectCartLineMultiPrice,
        salesViewModel::updateCartLineQuantity,
        salesViewModel::updateCartLineSellPrice,
        salesViewModel::incrementCartLine,
        salesViewModel::decrementCartLine,
        salesViewModel::removeCartLine,
        salesViewModel::cancelSaleDraft,
        salesViewModel::togglePrinterConnection,
        salesViewModel::openReceiptPreview,
        salesViewModel::dismissReceiptPreview,
        salesViewModel::printReceipt,
        salesViewModel::saveReceiptPdf,
        salesViewModel::dismissStockInsufficientDialog,
        onDismissProcessBlockedEntitlement,
        onRetryProcessBlockedEntitlement,
        onProcessSale,
        onLoadPrinterOptions,
    )
}
