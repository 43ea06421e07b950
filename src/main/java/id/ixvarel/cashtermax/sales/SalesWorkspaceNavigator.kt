/*
 * Hosts the sales workspace's navigation: SalesWorkspaceNavigator builds a NavHost rooted at the
 * sales route and hands its inputs, the nav controller and the graph builder to salesNavGraph. The
 * destination functions each create a screen's view model with remember, dispose it through
 * DisposableEffect when it leaves composition or is rebuilt, and pass its methods to the matching
 * screen as callbacks. Callbacks from item saves and deletes, submitted purchases and changes made
 * in history refresh the sales view model's snapshot before calling the outer sync or data-changed
 * hooks. A MutableState of a pending purchase detail, owned by the navigator, carries a
 * transaction chosen in history to the purchase route. History can also load a past sale back into
 * the sales draft and pop back to the sales screen.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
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
import id.ixvarel.cashtermax.device.ItemManagementSortOption
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.report.ReportExcelExporter
import id.ixvarel.cashtermax.report.ReportFilterState
import id.ixvarel.cashtermax.report.ReportRepository
import id.ixvarel.cashtermax.report.ReportScreen
import id.ixvarel.cashtermax.report.ReportViewModel
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

/**
 * The navigate and popBackStack calls in this file use string literals such as "sales", "purchase"
 * and "report" rather than these constants, so a route renamed here must be renamed in those
 * literals too, or the calls will name a route the graph does not hold.
 */
internal const val ROUTE_SALES = "sales"
internal const val ROUTE_ITEM_MANAGEMENT = "item_management"
internal const val ROUTE_REPORT = "report"
internal const val ROUTE_PURCHASE = "purchase"
internal const val ROUTE_TRANSACTION_HISTORY = "transaction_history"

/**
 * Adds only two things of its own, the nav controller and the shared pending purchase edit; every
 * other parameter is passed on to salesNavGraph under the same name.
 */
@Composable
internal fun SalesWorkspaceNavigator(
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
    lastSystemPrinterName: String?,
    availablePrinterOptions: List<ReceiptPrinterOption>,
    isLoadingPrinterOptions: Boolean,
    selectedEscPosPrinterName: String?,
    availableSerialPortOptions: List<ReceiptPrinterOption>,
    isLoadingSerialPortOptions: Boolean,
    selectedEscPosSerialPortPath: String?,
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
    onLoadPrinterOptions: () -> Unit = {},
) {
    // rememberNavController keeps one controller across recompositions, and this single instance
    // is handed to every destination, so each screen's navigate and popBackStack calls act on the
    // same back stack.
    val navController = rememberNavController()
    val sessionKey = session.userId

    // Cleared whenever the signed-in user changes.
    val pendingPurchaseEdit = remember(sessionKey) { mutableStateOf<TransactionHistoryPurchaseDetail?>(null) }

    // Sales is the start destination and so sits at the bottom of the back stack;
    // popBackStack("sales", inclusive = false) and popUpTo("sales") in the helpers below rely on a
    // sales entry staying underneath the other routes.
    NavHost(
        navController = navController,
        startDestination = ROUTE_SALES,
    ) {
        // Passing this NavHost builder as navGraphBuilder lets salesNavGraph register its
        // destinations into this same graph. pendingPurchaseEdit is passed as the MutableState
        // object itself, so a value written by the history destination is read by the purchase
        // destination.
        salesNavGraph(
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
            session = session,
            itemManagementRepository = itemManagementRepository,
            itemExcelImporter = itemExcelImporter,
            sessionDatabaseHolder = sessionDatabaseHolder,
            onItemChangedSync = onItemChangedSync,
            reportRepository = reportRepository,
            reportExcelExporter = reportExcelExporter,
            purchaseRepository = purchaseRepository,
            pendingPurchaseEdit = pendingPurchaseEdit,
            onDownloadPurchaseImportSample = onDownloadPurchaseImportSample,
            onCheckPurchaseProcessAccess = onCheckPurchaseProcessAccess,
            purchaseExcelImporter = purchaseExcelImporter,
            onLocalDataChanged = onLocalDataChanged,
            onPurchaseSubmittedSync = onPurchaseSubmittedSync,
            transactionHistoryRepository = transactionHistoryRepository,
            navGraphBuilder = this,
            onLoadPrinterOptions = onLoadPrinterOptions,
        )
    }
}

// Launch options, dispose effects and preference updates used by the sales workspace screens.
private fun NavOptionsBuilder.launchSingleTopOptionsA() { launchSingleTop = true }
private fun NavOptionsBuilder.launchSingleTopOptionsB() { launchSingleTop = true }
private fun NavOptionsBuilder.launchSingleTopOptionsC() { launchSingleTop = true }
private fun NavOptionsBuilder.launchSingleTopOptionsD() { launchSingleTop = true }

private fun itemManagementDisposeEffect(
    itemManagementViewModel: ItemManagementViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    itemManagementViewModel.dispose()
}

private fun updateItemSortOption(itemManagementViewModel: ItemManagementViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, sortOption: ItemManagementSortOption) { itemManagementViewModel.updateSortOption(sortOption); onSaveDesktopUiPreferences(desktopUiPreferences.copy(itemManagementSortOption = sortOption)) }

private fun reportDisposeEffect(
    reportViewModel: ReportViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    reportViewModel.dispose()
}

private fun updateReportStartDate(reportViewModel: ReportViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, value: String) { reportViewModel.updateStartDate(value); onSaveDesktopUiPreferences(desktopUiPreferences.copy(reportFilterStartDate = value)) }

private fun updateReportEndDate(reportViewModel: ReportViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, value: String) { reportViewModel.updateEndDate(value); onSaveDesktopUiPreferences(desktopUiPreferences.copy(reportFilterEndDate = value)) }

private fun updateBestSellerShowSellPrice(reportViewModel: ReportViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, value: Boolean) { reportViewModel.updateBestSellerShowSellPrice(value); onSaveDesktopUiPreferences(desktopUiPreferences.copy(reportBestSellerShowSellPrice = value)) }

private fun updateBestSellerShowDiscount(reportViewModel: ReportViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, value: Boolean) { reportViewModel.updateBestSellerShowDiscount(value); onSaveDesktopUiPreferences(desktopUiPreferences.copy(reportBestSellerShowDiscount = value)) }

private fun purchaseDisposeEffect(
    purchaseViewModel: PurchaseViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    purchaseViewModel.dispose()
}

private fun updateAutoUpdateItemBuyPrice(purchaseViewModel: PurchaseViewModel, onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit, desktopUiPreferences: DesktopUiPreferences, enabled: Boolean) { purchaseViewModel.updateAutoUpdateItemBuyPrice(enabled); onSaveDesktopUiPreferences(desktopUiPreferences.copy(autoUpdatePurchaseItemBuyPrice = enabled)) }

/**
 * Registers the view model's dispose call on the given scope and returns the resulting
 * DisposableEffectResult. It must therefore be the last expression of a DisposableEffect block, as
 * in transactionHistoryDestination, which passes `this` as the scope. The view model is disposed
 * when the effect's key changes or the destination leaves composition.
 */
internal fun transactionHistoryDisposeEffect(
    transactionHistoryViewModel: TransactionHistoryViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    transactionHistoryViewModel.dispose()
}

/**
 * The past sale is loaded into the sales view model before popping, so the sales screen that comes
 * back already shows the restored draft. Every entry above sales is removed while sales itself is
 * kept; for example, a stack of sales → transaction_history becomes just sales. If no sales entry
 * is on the stack, popBackStack returns false and nothing is popped.
 */
internal fun loadHistoricalSaleDraftAndPop(salesViewModel: SalesViewModel, navController: NavHostController, detail: TransactionHistorySaleDetail) { salesViewModel.loadHistoricalSaleDraft(detail); navController.popBackStack("sales", inclusive = false) }

/**
 * Keeps the popUpTo target itself on the stack, so only the entries above it are removed.
 */
private fun PopUpToBuilder.popUpToNotInclusive() { inclusive = false }

/**
 * Clears every entry above sales before purchase is pushed. Opening a purchase from history
 * therefore replaces history instead of stacking on it: sales → transaction_history becomes sales
 * → purchase, and Back from purchase lands on sales.
 */
private fun NavOptionsBuilder.purchaseNavOptions() { popUpTo("sales") { popUpToNotInclusive() }; launchSingleTop = true }

/**
 * The detail is stored before navigate is called, so when the purchase route composes, its
 * LaunchedEffect keyed on the pending payId already sees this transaction.
 */
internal fun openPurchaseEdit(navController: NavHostController, pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>, detail: TransactionHistoryPurchaseDetail) { pendingPurchaseEdit.value = detail; navController.navigate("purchase") { purchaseNavOptions() } }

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
    // SalesScreen receives every argument by position, so this list must follow SalesScreen's
    // parameter order exactly. Many entries share a type, such as the four () -> Unit navigation
    // lambdas, so a misplaced entry can still compile while wiring a control to the wrong action.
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
            // launchSingleTop keeps a quick second click from pushing another item management
            // entry when one is already on top. This lambda navigates directly; the access check
            // passed next is a separate argument and is not called here.
            navController.navigate("item_management") {
                launchSingleTop = true
            }
        },
        onCheckItemManagementAccess,
        {
            // Pushes report above sales; a repeated click while report is already on top does not
            // add a second entry.
            navController.navigate("report") {
                launchSingleTop = true
            }
        },
        {
            // Unlike openPurchaseEdit, this neither pops up to sales nor writes
            // pendingPurchaseEdit, so the purchase screen opens with whatever pending value the
            // shared state holds.
            navController.navigate("purchase") {
                launchSingleTop = true
            }
        },
        {
            // History opened here sits directly above sales, which is the stack shape that
            // loadHistoricalSaleDraftAndPop and openPurchaseEdit unwind back to sales.
            navController.navigate("transaction_history") {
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

/**
 * Composable content for the item management route. It creates an ItemManagementViewModel,
 * disposes it through a DisposableEffect, and passes the view model's editor, import and price-row
 * methods to ItemManagementScreen. Back pops one entry, returning to the screen beneath.
 */
@Composable
internal fun AnimatedContentScope.itemManagementDestination(
    session: UserSession,
    itemManagementRepository: ItemManagementRepository,
    itemExcelImporter: ItemExcelImporter,
    sessionDatabaseHolder: SessionDatabaseHolder,
    navController: NavHostController,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    salesViewModel: SalesViewModel,
    onItemChangedSync: () -> Unit,
) {
    // A new user id, repository, importer or database holder builds a fresh view model, and the
    // effect below disposes the old one. desktopUiPreferences is not a key, so initialSortOption
    // is read only at creation; later sort changes reach the view model through updateSortOption.
    // The two callbacks capture salesViewModel and onItemChangedSync as they were at creation.
    val itemManagementViewModel = remember(session.userId, itemManagementRepository, itemExcelImporter, sessionDatabaseHolder) {
        // Saves (also imports and stock recaps) and deletes both refresh the sales snapshot first,
        // then run the sync hook, so the sales screen reflects the change before syncing.
        ItemManagementViewModel(
            session = session,
            repository = itemManagementRepository,
            excelImporter = itemExcelImporter,
            sessionDatabaseHolder = sessionDatabaseHolder,
            initialSortOption = desktopUiPreferences.itemManagementSortOption,
            onItemSaved = {
                salesViewModel.refreshSnapshot()
                onItemChangedSync()
            },
            onItemDeleted = {
                salesViewModel.refreshSnapshot()
                onItemChangedSync()
            },
        )
    }
    // Keyed on the view model instance: when remember yields a new instance, the old one is
    // disposed before the new effect starts, and leaving the destination disposes the current one.
    DisposableEffect(itemManagementViewModel) {
        onDispose {
            itemManagementViewModel.dispose()
        }
    }
    val uiState = itemManagementViewModel.uiState
    // Remembered per controller, so the same lambda instance is passed on each recomposition;
    // popBackStack removes only the item management entry.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onSearchChange = remember(itemManagementViewModel) { itemManagementViewModel::updateSearch }
    // Applies the new sort order and persists it in the desktop UI preferences.
    val onSortOptionChange = remember(itemManagementViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
        { sortOption: ItemManagementSortOption ->
            itemManagementViewModel.updateSortOption(sortOption)
            // The copy starts from the desktopUiPreferences captured in this lambda. Because
            // preferences are a remember key, the lambda is rebuilt when they change, so saving a
            // sort option does not write back older values of other fields such as the report
            // filter dates.
            onSaveDesktopUiPreferences(desktopUiPreferences.copy(itemManagementSortOption = sortOption))
        }
    }
    val onOpenCreateItem = remember(itemManagementViewModel) { itemManagementViewModel::openCreateItem }
    val onImportItems = remember(itemManagementViewModel) { itemManagementViewModel::importItems }
    val onImportMultiPrices = remember(itemManagementViewModel) { itemManagementViewModel::importMultiPrices }
    val onImportWholesalePrices = remember(itemManagementViewModel) { itemManagementViewModel::importWholesalePrices }
    val onDismissEditor = remember(itemManagementViewModel) { itemManagementViewModel::dismissEditor }
    val onItemNameChange = remember(itemManagementViewModel) { itemManagementViewModel::updateEditorItemName }
    val onSellPriceChange = remember(itemManagementViewModel) { itemManagementViewModel::updateEditorSellPrice }
    val onStockEnabledChange = remember(itemManagementViewModel) { itemManagementViewModel::updateEditorStockEnabled }
    val onSaveEditor = remember(itemManagementViewModel) { itemManagementViewModel::saveEditor }
    val onDeleteCurrentItem = remember(itemManagementViewModel) { itemManagementViewModel::deleteCurrentItem }
    val onOpenEditItem = remember(itemManagementViewModel) { itemManagementViewModel::openEditItem }
    // This call uses named arguments, so the order here need not match ItemManagementScreen's
    // parameters. Callbacks passed as plain function references and those wrapped in remember all
    // target the same current view model.
    ItemManagementScreen(
        uiState = uiState,
        onBack = onBack,
        onSearchChange = onSearchChange,
        onSortOptionChange = onSortOptionChange,
        onOpenCreateItem = onOpenCreateItem,
        onOpenEditItem = onOpenEditItem,
        onImportItems = onImportItems,
        onImportMultiPrices = onImportMultiPrices,
        onImportWholesalePrices = onImportWholesalePrices,
        onRecapStock = itemManagementViewModel::recapStock,
        onDeleteAllItems = itemManagementViewModel::deleteAllItems,
        onDismissEditor = onDismissEditor,
        onDismissValidationDialog = itemManagementViewModel::dismissValidationDialog,
        onRegenerateAutoItemCode = itemManagementViewModel::regenerateAutoItemCode,
        onSaveEditor = onSaveEditor,
        onDeleteCurrentItem = onDeleteCurrentItem,
        onItemCodeChange = itemManagementViewModel::updateEditorItemCode,
        onItemNameChange = onItemNameChange,
        onBuyPriceChange = itemManagementViewModel::updateEditorBuyPrice,
        onSellPriceChange = onSellPriceChange,
        onUnitChange = itemManagementViewModel::updateEditorUnit,
        onStockEnabledChange = onStockEnabledChange,
        onDiscountChange = itemManagementViewModel::updateEditorDiscount,
        onDiscountTypeChange = itemManagementViewModel::updateEditorDiscountType,
        onPacketBuyPriceChange = itemManagementViewModel::updateEditorPacketBuyPrice,
        onPacketBuyQuantityChange = itemManagementViewModel::updateEditorPacketBuyQuantity,
        onPacketSellPriceChange = itemManagementViewModel::updateEditorPacketSellPrice,
        onPacketSellQuantityChange = itemManagementViewModel::updateEditorPacketSellQuantity,
        onAddWholesalePrice = itemManagementViewModel::addWholesalePriceRow,
        onRemoveWholesalePrice = itemManagementViewModel::removeWholesalePriceRow,
        onWholesaleMinimumQuantityChange = itemManagementViewModel::updateWholesaleMinimumQuantity,
        onWholesaleSellPriceChange = itemManagementViewModel::updateWholesaleSellPrice,
        onAddMultiPrice = itemManagementViewModel::addMultiPriceRow,
        onRemoveMultiPrice = itemManagementViewModel::removeMultiPriceRow,
        onMultiPriceDescriptionChange = itemManagementViewModel::updateMultiPriceDescription,
        onMultiPriceSellPriceChange = itemManagementViewModel::updateMultiPriceSellPrice,
    )
}

// Builds the report screen's composable content: its remembered view model,
// its disposable effect, and the callbacks it passes to the report screen.
fun NavGraphBuilder.reportDestination(
    session: UserSession,
    reportRepository: ReportRepository,
    sessionDatabaseHolder: SessionDatabaseHolder,
    reportExcelExporter: ReportExcelExporter,
    desktopUiPreferences: DesktopUiPreferences,
    navController: NavHostController,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
) {
    // Registers the literal "report" route, which must equal ROUTE_REPORT. The remembered view
    // model lives only while this entry is composed, so popping the report and opening it again
    // builds a new one.
    composable("report") {
        val userId = session.userId
        // The saved filter dates fall back to the filter's defaults when blank.
        val reportViewModel = remember(userId, reportRepository, sessionDatabaseHolder, reportExcelExporter) {
            // desktopUiPreferences is not a remember key, so the filter is seeded from preferences
            // once per view model; values saved later by the callbacks below reach the view model
            // through its update methods instead. A ReportFilterState() is built to read a default
            // only when the saved value is blank: a blank saved start date takes the default start
            // date, while a non-blank saved end date is used as stored.
            ReportViewModel(
                session,
                reportRepository,
                sessionDatabaseHolder,
                reportExcelExporter,
                ReportFilterState(
                    startDate = desktopUiPreferences.reportFilterStartDate.ifBlank { ReportFilterState().startDate },
                    endDate = desktopUiPreferences.reportFilterEndDate.ifBlank { ReportFilterState().endDate },
                    bestSellerShowSellPrice = desktopUiPreferences.reportBestSellerShowSellPrice,
                    bestSellerShowDiscount = desktopUiPreferences.reportBestSellerShowDiscount,
                ),
            )
        }
        // Disposes the report view model when the route leaves composition or when the remember
        // keys produce a new instance.
        DisposableEffect(reportViewModel) {
            onDispose {
                reportViewModel.dispose()
            }
        }
        val uiState = reportViewModel.uiState
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        val onSectionSelect = remember(reportViewModel) { reportViewModel::selectTab }
        // Updates the view model first, then saves a copy of the preferences with only
        // reportFilterStartDate changed. desktopUiPreferences is a remember key, so the copy
        // starts from the latest preferences passed in rather than from the ones seen when the
        // route first composed.
        val onStartDateChange: (String) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateStartDate(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportFilterStartDate = value
                                )
                            )
                        }
                    }
                }
        // Same two-step pattern for the end date: view model first, then a preferences copy with
        // only reportFilterEndDate replaced.
        val onEndDateChange: (String) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateEndDate(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportFilterEndDate = value
                                )
                            )
                        }
                    }
                }
        val onQueryChange = remember(reportViewModel) { reportViewModel::updateSearchQuery }
        // Keeps the best-seller sell-price column setting in step between the view model and the
        // saved preferences.
        val onShowSellPriceChange: (Boolean) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateBestSellerShowSellPrice(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportBestSellerShowSellPrice = value
                                )
                            )
                        }
                    }
                }
        // Keeps the best-seller discount setting in step between the view model and the saved
        // preferences.
        val onShowDiscountChange: (Boolean) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateBestSellerShowDiscount(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportBestSellerShowDiscount = value
                                )
                            )
                        }
                    }
                }
        val onExport = remember(reportViewModel) { reportViewModel::exportCurrentReport }
        // ReportScreen takes these by position, in the order back, section select, start date, end
        // date, query, sell-price toggle, discount toggle, export. The two date callbacks share
        // the (String) -> Unit type and the two toggles share (Boolean) -> Unit, so swapping
        // either pair would still compile.
        ReportScreen(
            uiState,
            onBack,
            onSectionSelect,
            onStartDateChange,
            onEndDateChange,
            onQueryChange,
            onShowSellPriceChange,
            onShowDiscountChange,
            onExport,
        )
    }
}

// Composable content for the purchase route.
// It builds the purchase view model, keeps its callbacks remembered, and hands them to the purchase screen.
@Composable internal fun AnimatedContentScope.PurchaseRoute(
    session: UserSession,
    purchaseRepository: PurchaseRepository,
    sessionDatabaseHolder: SessionDatabaseHolder,
    pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>,
    isCheckingProcessEntitlement: Boolean,
    processBlockedEntitlement: DesktopEntitlementSnapshot?,
    navController: NavHostController,
    onDownloadImportSample: () -> Unit,
    onSaveUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    onCheckProcessAccess: (() -> Unit) -> Unit,
    onDismissProcessBlockedEntitlement: () -> Unit,
    onRetryProcessBlockedEntitlement: () -> Unit,
    purchaseExcelImporter: PurchaseExcelImporter,
    onLocalDataChanged: () -> Unit,
    salesViewModel: SalesViewModel,
    onPurchaseSubmitted: () -> Unit,
) {
    // Keyed on user id, repository and database holder. The importer, the initial auto-update flag
    // and both callbacks are captured when the view model is built. The submit callback refreshes
    // the sales snapshot before calling onPurchaseSubmitted, so the sales screen sees updated data
    // before the outer hook runs.
    val purchaseViewModel = remember(session.userId, purchaseRepository, sessionDatabaseHolder) {
        PurchaseViewModel(
            session = session,
            repository = purchaseRepository,
            excelImporter = purchaseExcelImporter,
            initialAutoUpdateItemBuyPrice = desktopUiPreferences.autoUpdatePurchaseItemBuyPrice,
            onLocalDataChanged = onLocalDataChanged,
            onPurchaseSubmitted = {
                salesViewModel.refreshSnapshot()
                onPurchaseSubmitted()
            },
        )
    }
    // Disposes the purchase view model when the route leaves composition or a new instance
    // replaces it.
    DisposableEffect(purchaseViewModel) {
        onDispose { purchaseViewModel.dispose() }
    }
    // Re-run only when the pending edit points at another transaction
    LaunchedEffect(pendingPurchaseEdit.value?.payId) {
        // A null pending edit skips opening a form; the pending edit is cleared once loaded.
        loadPendingPurchaseEdit(pendingPurchaseEdit, purchaseViewModel)
    }
    val state = purchaseViewModel.uiState
    // PurchaseScreen takes arguments by position, so this order must match its parameters. Back
    // pops only the purchase entry; after openPurchaseEdit that returns to sales, because that
    // navigation cleared the entries above sales.
    PurchaseScreen(
        state,
        isCheckingProcessEntitlement,
        processBlockedEntitlement,
        { navController.popBackStack() },
        purchaseViewModel::updateSearch,
        purchaseViewModel::addItem,
        purchaseViewModel::updateLineQuantity,
        purchaseViewModel::updateLineBuyPrice,
        purchaseViewModel::incrementLine,
        purchaseViewModel::decrementLine,
        purchaseViewModel::removeLine,
        purchaseViewModel::cancelPurchase,
        onDownloadImportSample,
        { enabled ->
            purchaseViewModel.updateAutoUpdateItemBuyPrice(enabled)
            // Copies desktopUiPreferences as captured in this composition, so only
            // autoUpdatePurchaseItemBuyPrice differs in the saved value.
            onSaveUiPreferences(desktopUiPreferences.copy(autoUpdatePurchaseItemBuyPrice = enabled))
        },
        purchaseViewModel::dismissMessages,
        {
            // submitPurchase is not called here. It is handed to onCheckProcessAccess as the
            // action to run, so a submission happens only if that callback invokes it. The screen
            // also receives isCheckingProcessEntitlement and processBlockedEntitlement to show the
            // check's progress and outcome.
            onCheckProcessAccess(purchaseViewModel::submitPurchase)
        },
        purchaseViewModel::importExcel,
        onDismissProcessBlockedEntitlement,
        onRetryProcessBlockedEntitlement,
    )
}

// Transaction history destination: keeps one view model per user, repository and database
// holder, and hands the history screen its callbacks.
@Composable
internal fun AnimatedContentScope.transactionHistoryDestination(
    session: UserSession,
    transactionHistoryRepository: TransactionHistoryRepository,
    sessionDatabaseHolder: SessionDatabaseHolder,
    navController: NavHostController,
    salesViewModel: SalesViewModel,
    pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>,
    onLocalDataChanged: () -> Unit,
    onPurchaseSubmittedSync: () -> Unit,
    backStackEntry: NavBackStackEntry,
    creditSaleLabel: String,
) {
    val userId = session.userId
    // A change of user, repository or database holder builds a new view model. The trailing lambda
    // captures salesViewModel and both hooks at that moment.
    val transactionHistoryViewModel = remember(userId, transactionHistoryRepository, sessionDatabaseHolder) {
        TransactionHistoryViewModel(session, transactionHistoryRepository) {
            // A change made from history refreshes the sales snapshot and notifies the listeners.
            salesViewModel.refreshSnapshot()
            onLocalDataChanged()
            // The two hooks run after the snapshot refresh, with onLocalDataChanged first and
            // onPurchaseSubmittedSync second.
            onPurchaseSubmittedSync()
        }
    }
    // The helper's DisposableEffectResult becomes this block's result, and passing `this` supplies
    // the scope it registers onDispose on.
    DisposableEffect(transactionHistoryViewModel) {
        transactionHistoryDisposeEffect(transactionHistoryViewModel, this)
    }
    val uiState = transactionHistoryViewModel.uiState
    // Arguments are positional and must follow TransactionHistoryScreen's parameter order. Opening
    // a sale restores it into the sales draft and pops back to sales. Opening a purchase stores it
    // as the pending edit and replaces history with the purchase route. creditSaleLabel is passed
    // through unchanged.
    TransactionHistoryScreen(
        uiState,
        { navController.popBackStack() },
        transactionHistoryViewModel::updateSearchQuery,
        transactionHistoryViewModel::selectTab,
        transactionHistoryViewModel::updateDeleteAllConfirmationInput,
        transactionHistoryViewModel::requestDeleteAllTransactions,
        transactionHistoryViewModel::reload,
        { detail -> loadHistoricalSaleDraftAndPop(salesViewModel, navController, detail) },
        { detail -> openPurchaseEdit(navController, pendingPurchaseEdit, detail) },
        transactionHistoryViewModel::updateLimitInput,
        transactionHistoryViewModel::confirmDeleteAllTransactions,
        transactionHistoryViewModel::dismissError,
        transactionHistoryViewModel::dismissInfo,
        transactionHistoryViewModel::openDetail,
        transactionHistoryViewModel::dismissDetail,
        transactionHistoryViewModel::requestDeleteSelectedTransaction,
        transactionHistoryViewModel::confirmDeleteSelectedTransaction,
        transactionHistoryViewModel::dismissDeleteSelectedConfirmation,
        transactionHistoryViewModel::dismissDeleteAllConfirmation,
        creditSaleLabel,
    )
}
