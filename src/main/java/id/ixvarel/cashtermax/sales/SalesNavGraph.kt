/*
 * Adds the workspace destinations to a NavGraphBuilder, giving each the state, repositories and
 * callbacks it needs from one long parameter list. The sales route forwards its arguments by
 * position to SalesDestinationContent, while the other routes use named arguments. Several values
 * are shared: pendingPurchaseEdit goes to both the purchase and the transaction history routes.
 * The blocked-entitlement snapshot, its checking flag and its dismiss and retry callbacks serve
 * both the sales and the purchase routes. sessionDatabaseHolder, salesViewModel, navController and
 * onSaveDesktopUiPreferences reach several destinations. The function only registers destinations;
 * nothing is composed until the navigator shows a route.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.report.ReportExcelExporter
import id.ixvarel.cashtermax.report.ReportRepository
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

/**
 * Registers the five workspace routes on the navigator's graph, each with its route body.
 */
internal fun salesNavGraph(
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
    session: UserSession,
    itemManagementRepository: ItemManagementRepository,
    itemExcelImporter: ItemExcelImporter,
    sessionDatabaseHolder: SessionDatabaseHolder,
    onItemChangedSync: () -> Unit,
    reportRepository: ReportRepository,
    reportExcelExporter: ReportExcelExporter,
    purchaseRepository: PurchaseRepository,
    pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>,
    onDownloadPurchaseImportSample: () -> Unit,
    onCheckPurchaseProcessAccess: (() -> Unit) -> Unit,
    purchaseExcelImporter: PurchaseExcelImporter,
    onLocalDataChanged: () -> Unit,
    onPurchaseSubmittedSync: () -> Unit,
    transactionHistoryRepository: TransactionHistoryRepository,
    navGraphBuilder: NavGraphBuilder,
    onLoadPrinterOptions: () -> Unit = {},
) {
    // Each lambda reads the arguments of this call when its destination is composed, so every
    // screen receives the same shared objects rather than its own copies.
    navGraphBuilder.composable(ROUTE_SALES) {
        // Arguments go by position, so their order must match the parameter order of
        // SalesDestinationContent. Swapping two of the same type, such as the two Long counts or
        // the String? printer names, would still compile. onLoadPrinterOptions comes last and
        // defaults to a no-op.
        SalesDestinationContent(
            salesViewModel, userDisplayName, userEmail, localItemCount, pendingSyncCount,
            desktopAccessEntitlement, desktopAppUpdateState, desktopUiPreferences, desktopPinSettings,
            desktopPrinterDeviceSettings, appLanguagePreference, lastSystemPrinterName,
            availablePrinterOptions, isLoadingPrinterOptions, selectedEscPosPrinterName,
            availableSerialPortOptions, isLoadingSerialPortOptions, selectedEscPosSerialPortPath,
            windowSummary, salesState, isSyncing, isCheckingProcessEntitlement, processBlockedEntitlement,
            syncMessage, onDownloadUpdate, onSignOut, onSyncItems, onSaveDesktopUiPreferences,
            onSaveDesktopPinSettings, onSaveDesktopPrinterDeviceSettings, onSaveAppLanguagePreference,
            onResetWindowLayout, onClearLastSystemPrinter, onSaveSelectedEscPosPrinterName,
            onSaveSelectedEscPosSerialPortPath, onSavePrintSettings, onSaveReceiptIdentity, onTestPrinter,
            navController, onCheckItemManagementAccess, onDismissProcessBlockedEntitlement,
            onRetryProcessBlockedEntitlement, onProcessSale, onLoadPrinterOptions,
        )
    }
    // Item management receives onItemChangedSync and the shared salesViewModel. Its access check
    // is not passed here; only the sales route gets it, as onCheckItemManagementAccess.
    navGraphBuilder.composable(ROUTE_ITEM_MANAGEMENT) {
        itemManagementDestination(
            session = session,
            itemManagementRepository = itemManagementRepository,
            itemExcelImporter = itemExcelImporter,
            sessionDatabaseHolder = sessionDatabaseHolder,
            navController = navController,
            onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
            desktopUiPreferences = desktopUiPreferences,
            salesViewModel = salesViewModel,
            onItemChangedSync = onItemChangedSync,
        )
    }
    // The report body registers its own route (ROUTE_REPORT).
    navGraphBuilder.reportDestination(
        session = session,
        reportRepository = reportRepository,
        sessionDatabaseHolder = sessionDatabaseHolder,
        reportExcelExporter = reportExcelExporter,
        desktopUiPreferences = desktopUiPreferences,
        navController = navController,
        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
    )
    // The purchase route gets the same blocked-entitlement state and callbacks as the sales route,
    // with onCheckPurchaseProcessAccess as its access check. It shares pendingPurchaseEdit with
    // transaction history, and onPurchaseSubmittedSync reaches it under the name
    // onPurchaseSubmitted.
    navGraphBuilder.composable(ROUTE_PURCHASE) {
        PurchaseRoute(
            session = session,
            purchaseRepository = purchaseRepository,
            sessionDatabaseHolder = sessionDatabaseHolder,
            pendingPurchaseEdit = pendingPurchaseEdit,
            isCheckingProcessEntitlement = isCheckingProcessEntitlement,
            processBlockedEntitlement = processBlockedEntitlement,
            navController = navController,
            onDownloadImportSample = onDownloadPurchaseImportSample,
            onSaveUiPreferences = onSaveDesktopUiPreferences,
            desktopUiPreferences = desktopUiPreferences,
            onCheckProcessAccess = onCheckPurchaseProcessAccess,
            onDismissProcessBlockedEntitlement = onDismissProcessBlockedEntitlement,
            onRetryProcessBlockedEntitlement = onRetryProcessBlockedEntitlement,
            purchaseExcelImporter = purchaseExcelImporter,
            onLocalDataChanged = onLocalDataChanged,
            salesViewModel = salesViewModel,
            onPurchaseSubmitted = onPurchaseSubmittedSync,
        )
    }
    // Transaction history receives its own back stack entry along with the same
    // pendingPurchaseEdit and onPurchaseSubmittedSync given to the purchase route. Its credit sale
    // label is read from the UI preferences passed to this call.
    navGraphBuilder.composable(ROUTE_TRANSACTION_HISTORY) { backStackEntry ->
        transactionHistoryDestination(
            session = session,
            transactionHistoryRepository = transactionHistoryRepository,
            sessionDatabaseHolder = sessionDatabaseHolder,
            navController = navController,
            salesViewModel = salesViewModel,
            pendingPurchaseEdit = pendingPurchaseEdit,
            onLocalDataChanged = onLocalDataChanged,
            onPurchaseSubmittedSync = onPurchaseSubmittedSync,
            backStackEntry = backStackEntry,
            creditSaleLabel = desktopUiPreferences.creditSaleLabel,
        )
    }
}
