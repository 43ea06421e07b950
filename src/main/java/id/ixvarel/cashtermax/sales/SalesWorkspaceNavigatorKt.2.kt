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

/**
 * Opt-in is required because SharedTransitionLayout is an experimental Compose animation API. This
 * composable hosts the sales workspace routes, and every dependency and callback is passed
 * straight through to the route that uses it.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SalesWorkspaceNavigator(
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
    availablePrinterOptions: List<String>,
    isLoadingPrinterOptions: Boolean,
    selectedEscPosPrinterName: String,
    availableSerialPortOptions: List<String>,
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
    onSaveSelectedEscPosPrinterName: (String) -> Unit,
    onSaveSelectedEscPosSerialPortPath: (String) -> Unit,
    onSavePrintSettings: (PrintSettings) -> Unit,
    onSaveReceiptIdentity: (ReceiptIdentity) -> Unit,
    onTestPrinter: () -> Unit,
    onDownloadPurchaseImportSample: () -> Unit,
    onCheckItemManagementAccess: (UserSession) -> Unit,
    onCheckPurchaseProcessAccess: (UserSession) -> Unit,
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
    var pendingPurchaseEdit by remember { mutableStateOf<TransactionHistoryPurchaseDetail?>(null) }
    // Keyed on the session token and the processing entitlement, so the access checks run on first
    // composition and again whenever either changes. A new sign-in or an entitlement flip re-runs
    // them, while other recompositions do not.
    LaunchedEffect(session.token, desktopAccessEntitlement.canProcessTransactions) {
        onCheckItemManagementAccess(session)
        // The purchase access check is skipped while the entitlement forbids processing
        // transactions. Only the item-management check runs in that case.
        if (desktopAccessEntitlement.canProcessTransactions) {
            onCheckPurchaseProcessAccess(session)
        }
    }
    // Provides a SharedTransitionScope around the whole workspace.
    SharedTransitionLayout(
        modifier = Modifier.fillMaxSize()
    ) {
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
                    salesRoute(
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
                        onManageItems = {
                            navController.navigate("item_management") {
                                // If the action fires twice before the first navigation settles,
                                // launchSingleTop reuses the entry already on top instead of
                                // stacking a second copy. The same applies to the other sales
                                // actions below.
                                launchSingleTop = true
                            }
                        },
                        onOpenReport = {
                            navController.navigate("report") {
                                launchSingleTop = true
                            }
                        },
                        onOpenPurchase = {
                            navController.navigate("purchase") {
                                launchSingleTop = true
                            }
                        },
                        onTransactionQueued = {
                            navController.navigate("transaction_history") {
                                // After a sale is queued, the app jumps to the transaction
                                // history.
                                launchSingleTop = true
                            }
                        },
                        onItemManagementAccessChanged = onCheckItemManagementAccess,
                        onDismissProcessBlockedEntitlement = onDismissProcessBlockedEntitlement,
                        onRetryProcessBlockedEntitlement = onRetryProcessBlockedEntitlement,
                        onProcessSale = onProcessSale,
                    )
                }

                composable("item_management") {
                    itemManagementRoute(
                        session = session,
                        repository = itemManagementRepository,
                        itemExcelImporter = itemExcelImporter,
                        sessionDatabaseHolder = sessionDatabaseHolder,
                        onBack = {
                            navController.navigate("sales") {
                                // Unlike the other back actions, inclusive = true also pops the
                                // existing sales entry, so "sales" comes back as a fresh
                                // back-stack entry and state kept in the old entry is dropped.
                                // salesViewModel comes from this function's caller, not from that
                                // entry, so it is kept.
                                popUpTo("sales") { inclusive = true }
                                launchSingleTop = true
                            }
                        },
                        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
                        desktopUiPreferences = desktopUiPreferences,
                        salesViewModel = salesViewModel,
                        onItemChanged = onItemChangedSync,
                    )
                }

                composable("report") {
                    reportRoute(
                        session = session,
                        repository = reportRepository,
                        sessionDatabaseHolder = sessionDatabaseHolder,
                        reportExcelExporter = reportExcelExporter,
                        onBack = {
                            navController.navigate("sales") {
                                // inclusive = false pops everything above the existing sales entry
                                // but keeps it. launchSingleTop then reuses that entry, so the
                                // sales screen keeps its entry state.
                                popUpTo("sales") { inclusive = false }
                                launchSingleTop = true
                            }
                        },
                        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
                        desktopUiPreferences = desktopUiPreferences,
                    )
                }

                composable("purchase") {
                    // pendingPurchaseEdit is read on each recomposition, so a detail picked in the
                    // transaction history reaches this route when it is next shown. Nothing in
                    // this function resets it to null.
                    purchaseRoute(
                        session = session,
                        repository = purchaseRepository,
                        sessionDatabaseHolder = sessionDatabaseHolder,
                        pendingEditDetail = pendingPurchaseEdit,
                        isCheckingProcessEntitlement = isCheckingProcessEntitlement,
                        processBlockedEntitlement = processBlockedEntitlement,
                        onBack = {
                            navController.navigate("sales") {
                                popUpTo("sales") { inclusive = false }
                                launchSingleTop = true
                            }
                        },
                        onDownloadImportSample = onDownloadPurchaseImportSample,
                        onSaveDesktopUiPreferences = onSaveDesktopUiPreferences,
                        desktopUiPreferences = desktopUiPreferences,
                        onPurchaseProcessingAccessChanged = {
                            onCheckPurchaseProcessAccess(session)
                        },
                        onDismissProcessBlockedEntitlement = onDismissProcessBlockedEntitlement,
                        onRetryProcessBlockedEntitlement = onRetryProcessBlockedEntitlement,
                        purchaseExcelImporter = purchaseExcelImporter,
                        onLocalDataChanged = onLocalDataChanged,
                        salesViewModel = salesViewModel,
                        onPurchaseSubmitted = onPurchaseSubmittedSync,
                    )
                }

                // Choosing a purchase to edit here only stores it in pendingPurchaseEdit. This
                // function does not navigate to "purchase" on that event.
                composable("transaction_history") {
                    transactionHistoryRoute(
                        session = session,
                        repository = transactionHistoryRepository,
                        sessionDatabaseHolder = sessionDatabaseHolder,
                        onBack = {
                            navController.navigate("sales") {
                                popUpTo("sales") { inclusive = false }
                                launchSingleTop = true
                            }
                        },
                        salesViewModel = salesViewModel,
                        onEditPurchase = { detail -> pendingPurchaseEdit = detail },
                        onLocalDataChanged = onLocalDataChanged,
                        onPurchaseSubmitted = onPurchaseSubmittedSync,
                    )
                }
            }
        }
    }
}
