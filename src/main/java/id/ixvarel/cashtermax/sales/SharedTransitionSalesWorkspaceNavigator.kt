/*
 * Hosts the sales workspace as a navigation graph inside a shared-transition layout, with routes
 * for sales, item management, reports, purchase and transaction history. The caller owns every
 * repository, state value and callback. This composable keeps only the nav controller and the
 * pending purchase edit, and hands each route the pieces it needs. The pending purchase edit is
 * the one value passed between routes: transaction history writes it and the purchase route reads
 * it. An effect keyed on the session token and the workspace entitlement runs the access checks as
 * soon as the workspace appears. All routes move between each other through the one shared
 * navController.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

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
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import id.ixvarel.cashtermax.auth.canOpenWorkspace
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings

/**
 * Opt-in is required because SharedTransitionLayout is an experimental Compose animation API. This
 * composable hosts the sales workspace routes, and every dependency and callback is passed
 * straight through to the route that uses it.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun SalesWorkspaceNavigator(
    session: UserSession,
    salesViewModel: SalesViewModel,
    salesState: SalesUiState,
    sessionDatabaseHolder: SessionDatabaseHolder,
    itemManagementRepository: ItemManagementRepository,
    itemExcelImporter: ItemExcelImporter,
    purchaseRepository: PurchaseRepository,
    purchaseExcelImporter: PurchaseExcelImporter,
    transactionHistoryRepository: TransactionHistoryRepository,
    reportRepository: ReportRepository,
    reportExcelExporter: ReportExcelExporter,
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
    onDownloadPurchaseImportSample: () -> Unit,
    onCheckItemManagementAccess: (() -> Unit) -> Unit,
    onCheckPurchaseProcessAccess: (() -> Unit) -> Unit,
    onLocalDataChanged: () -> Unit,
    onItemChangedSync: () -> Unit,
    onPurchaseSubmittedSync: () -> Unit,
    onDismissProcessBlockedEntitlement: () -> Unit,
    onRetryProcessBlockedEntitlement: () -> Unit,
    onProcessSale: () -> Unit,
) {
    // Remembered so the back stack survives recomposition. If this composable leaves composition,
    // a new controller starts again at "sales".
    val navController = rememberNavController()
    // Purchase chosen for editing in the transaction history, picked up by the purchase screen.
    val pendingPurchaseEdit = remember { mutableStateOf<TransactionHistoryPurchaseDetail?>(null) }
    // Keyed on the session token and the processing entitlement, so the access checks run on first
    // composition and again whenever either changes. A new sign-in or an entitlement flip re-runs
    // them, while other recompositions do not.
    LaunchedEffect(session.firebaseIdToken, desktopAccessEntitlement.canOpenWorkspace) {
        // onCheckItemManagementAccess takes a follow-up action as its argument. The empty block
        // means only the check itself runs here, with nothing chained after it. This call is
        // outside the branch, so it runs on every key change, including when canOpenWorkspace
        // turns false.
        onCheckItemManagementAccess {}
        // The purchase access check is skipped while the entitlement forbids processing
        // transactions. Only the item-management check runs in that case.
        if (desktopAccessEntitlement.canOpenWorkspace) {
            // This check also gets an empty follow-up. Because it sits inside the branch, flipping
            // canOpenWorkspace from true to false re-runs the effect with only the item-management
            // check firing. Flipping it back to true fires both checks again.
            onCheckPurchaseProcessAccess {}
        }
    }
    // Provides a SharedTransitionScope around the whole workspace.
    SharedTransitionLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        // Modifier.weight is only defined inside a RowScope or ColumnScope, so this Row is what
        // lets the NavHost below use weight(1f).
        Row(
            modifier = Modifier.fillMaxSize(),
        ) {
            // weight(1f) gives the NavHost all width left in the Row. As the only child here, it
            // fills the Row.
            NavHost(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                navController = navController,
                startDestination = "sales",
            ) {
                // Route names are plain strings. Every navigate() and popUpTo() call must use the
                // same literal, or navigation fails at runtime.
                composable("sales") {
                    // Only the sales route receives the settings, printer, sync and window values.
                    // It also gets navController, so navigation from the sales screen to the other
                    // routes happens inside SalesDestinationContent. salesState comes from the
                    // caller as a parameter rather than being read here from salesViewModel, so
                    // this route recomposes with it and receives it unchanged.
                    SalesDestinationContent(
                        salesViewModel = salesViewModel,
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
                        salesState = salesState,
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
                        navController = navController,
                        onCheckItemManagementAccess = onCheckItemManagementAccess,
                        onDismissProcessBlockedEntitlement = onDismissProcessBlockedEntitlement,
                        onRetryProcessBlockedEntitlement = onRetryProcessBlockedEntitlement,
                        onProcessSale = onProcessSale,
                    )
                }

                // This route gets no access-check callback. The item-management check goes only to
                // the sales route and to the effect above.
                composable("item_management") {
                    // The same salesViewModel instance used by the sales route is passed here, so
                    // both routes work against one view model. desktopUiPreferences and
                    // onSaveDesktopUiPreferences go along as a pair, as they do for the report,
                    // purchase and sales routes.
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

                // This is called directly in the graph builder rather than inside composable(...),
                // because the NavHost builder block is not composable. reportDestination therefore
                // registers its own route, and the route string it uses must match the navigate()
                // calls that point at it.
                reportDestination(
                        session = session,
                        reportRepository = reportRepository,
                        sessionDatabaseHolder = sessionDatabaseHolder,
                        reportExcelExporter = reportExcelExporter,
                        navController = navController,
                        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
                        desktopUiPreferences = desktopUiPreferences,
                    )

                // The purchase route gets the same isCheckingProcessEntitlement,
                // processBlockedEntitlement and dismiss and retry callbacks as the sales route, so
                // both read one entitlement state held by the caller. It also receives
                // onCheckPurchaseProcessAccess, the check the effect above runs only while
                // canOpenWorkspace is true. onPurchaseSubmittedSync is passed here as
                // onPurchaseSubmitted, and transaction history receives the same callback.
                composable("purchase") {
                    // pendingPurchaseEdit is the shared holder, so a detail picked in the
                    // transaction history reaches this route when it is next shown.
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

                // Choosing a purchase to edit stores it in pendingPurchaseEdit and opens "purchase".
                composable("transaction_history") { backStackEntry ->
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
        }
    }
}
