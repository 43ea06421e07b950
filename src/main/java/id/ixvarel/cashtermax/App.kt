/*
 * Builds the desktop window's content from one AppViewModel and a set of device-level Compose
 * states. The view model's uiState picks the screen. Only the logged-in branch builds a
 * SalesViewModel, the session-database repositories and the settings callbacks. Settings are read
 * from DeviceSettingsStore once and then kept in state, and each save callback writes the store
 * before updating that state. Printer and serial-port lists are fetched in an effect that restarts
 * whenever the print settings ask for them.
 */
package id.ixvarel.cashtermax

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.app.AppUiState
import id.ixvarel.cashtermax.app.AppViewModel
import id.ixvarel.cashtermax.auth.createDesktopEntitlementRepository
import id.ixvarel.cashtermax.auth.createSessionRepository
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.db.createSessionDatabaseHolder
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.localization.AppLanguageManager
import id.ixvarel.cashtermax.report.createReportExcelExporter
import id.ixvarel.cashtermax.report.createReportRepository
import id.ixvarel.cashtermax.sales.SalesViewModel
import id.ixvarel.cashtermax.sales.SalesWorkspaceNavigator
import id.ixvarel.cashtermax.sales.createItemExcelImporter
import id.ixvarel.cashtermax.sales.createItemManagementRepository
import id.ixvarel.cashtermax.sales.createPurchaseExcelImporter
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.sales.createSalesRepository
import id.ixvarel.cashtermax.sales.createTransactionHistoryRepository
import id.ixvarel.cashtermax.sales.downloadPurchaseImportSample
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import id.ixvarel.cashtermax.sync.createItemSyncRepository
import id.ixvarel.cashtermax.theme.IxvarelTheme
import id.ixvarel.cashtermax.update.createDesktopAppUpdateRepository
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import kotlinx.coroutines.withContext

/**
 * The window content: one screen per AppUiState. The view model, the session databases and the
 * device settings live as long as the store.
 */
@Composable
fun App(
    deviceSettingsStore: DeviceSettingsStore,
    windowSummary: DesktopWindowSummary,
    onResetWindow: () -> Unit,
) {
    // Keyed on the store, so a different DeviceSettingsStore instance builds a new holder and,
    // through it, new repositories below. The same store across recompositions reuses this holder.
    val sessionDatabaseHolder = remember(deviceSettingsStore) { createSessionDatabaseHolder() }
    // Built once per store. It receives the same holder instance that the logged-in repositories
    // get, so they all work on one set of session databases.
    val viewModel = remember(deviceSettingsStore) {
        AppViewModel(
            createSessionRepository(deviceSettingsStore),
            createDesktopEntitlementRepository(deviceSettingsStore),
            createWorkspaceRepository(),
            sessionDatabaseHolder,
            createItemSyncRepository(),
            createDesktopAppUpdateRepository(),
        )
    }
    // Effects leave in reverse order: the view model closes its workspace before the databases.
    DisposableEffect(sessionDatabaseHolder) { SessionDatabaseDisposeResult(sessionDatabaseHolder) }
    // This must stay after the database effect. Swapping the two lines reverses which object is
    // disposed first.
    DisposableEffect(viewModel) { AppViewModelDisposeResult(viewModel) }

    // Each settings state is read from the store once per store instance. After that, only the
    // save callbacks change it: they write the store first and the state second, so the store is
    // never read again here.
    var desktopUiPreferences by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.loadDesktopUiPreferences()) }
    var desktopPinSettings by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.loadDesktopPinSettings()) }
    var desktopPrinterDeviceSettings by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.loadDesktopPrinterDeviceSettings()) }
    var appLanguagePreference by remember(deviceSettingsStore) {
        // also applies the saved language the first time this state is created, so the texts below
        // start in that language. Later changes go through onSaveAppLanguagePreference.
        mutableStateOf(deviceSettingsStore.loadAppLanguagePreference().also(AppLanguageManager::applyPreference))
    }
    // Apart from its initial load, this state is set by the printer's callback and set to null by
    // onClearLastSystemPrinter after the store entry is cleared.
    var lastSystemPrinterName by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.getLastSystemPrinterName()) }
    // The two ESC/POS choices are handed to receiptPrinter by their save callbacks and then copied
    // into these states.
    var selectedEscPosPrinterName by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.getSelectedEscPosPrinterName()) }
    var selectedEscPosSerialPortPath by remember(deviceSettingsStore) { mutableStateOf(deviceSettingsStore.getSelectedEscPosSerialPortPath()) }
    // The lambda lets the printer report a printer name back. It overwrites lastSystemPrinterName,
    // so the settings screen shows the new name without reading the store.
    val receiptPrinter = remember(deviceSettingsStore) {
        createReceiptPrinter(deviceSettingsStore) { lastSystemPrinterName = it }
    }
    // No key, so these lists and flags survive a store change and are refreshed only by the effect
    // below.
    var availablePrinterOptions by remember { mutableStateOf(emptyList<ReceiptPrinterOption>()) }
    // Starts as loading, so the first frames show a loading state instead of an empty list.
    var isLoadingPrinterOptions by remember { mutableStateOf(true) }
    var availableSerialPortOptions by remember { mutableStateOf(emptyList<ReceiptPrinterOption>()) }
    var isLoadingSerialPortOptions by remember { mutableStateOf(true) }
    // Raised each time the print settings open, so the lists are read again then.
    var printerOptionsRequest by remember { mutableIntStateOf(0) }
    // Runs at first composition and again whenever receiptPrinter or printerOptionsRequest
    // changes. A change during a run cancels it and starts over. Example: the request goes from 0
    // to 1 when print settings open, so both lists are fetched again.
    LaunchedEffect(receiptPrinter, printerOptionsRequest) {
        // Both flags turn on together, but the serial-port list waits for the printer list to
        // finish, so its flag stays on longer.
        isLoadingPrinterOptions = true
        isLoadingSerialPortOptions = true
        // withContext runs the listing on IxvarelDispatchers.io and resumes in the effect's
        // context before the state is assigned.
        availablePrinterOptions = withContext(IxvarelDispatchers.io) { ListPrinterOptionsAction(receiptPrinter)() }
        isLoadingPrinterOptions = false
        // A fresh ListSerialPortOptionsAction wraps the same receiptPrinter and runs only after
        // the printer list is done.
        availableSerialPortOptions = withContext(IxvarelDispatchers.io) { ListSerialPortOptionsAction(receiptPrinter)() }
        isLoadingSerialPortOptions = false
    }

    // The theme wraps every branch, so all screens draw with the same colors and typography.
    IxvarelTheme {
        // The branch lambdas are new wrapper objects on each recomposition, each holding the same
        // viewModel.
        when (val state = viewModel.uiState) {
            is AppUiState.Loading -> LoadingScreen(message = state.message)
            is AppUiState.LoggedOut -> LoginScreen(
                login = state.login,
                desktopAppUpdateState = viewModel.desktopAppUpdateState,
                onSignIn = SignInWithGoogleAction(viewModel),
                onDownloadUpdate = OpenDesktopUpdateDownloadUrlAction(viewModel),
            )
            is AppUiState.AccessBlocked -> AccessBlockedScreen(
                session = state.session,
                entitlement = state.entitlement,
                desktopAppUpdateState = viewModel.desktopAppUpdateState,
                onRetry = RetryDesktopAccessCheckAction(viewModel),
                onSignOut = AccessBlockedSignOutAction(viewModel),
                onDownloadUpdate = OpenDesktopUpdateDownloadUrlAction(viewModel),
            )
            is AppUiState.LoggedIn -> {
                val session = state.session
                // Rebuilt only when the user id changes. A new session object with the same id
                // keeps the old view model and the session it captured. Leaving the LoggedIn
                // branch forgets it, so returning builds a fresh one.
                val salesViewModel = remember(session.userId) {
                    SalesViewModel(
                        session,
                        createSalesRepository(),
                        receiptPrinter,
                        createReceiptPdfExporter(),
                        onLocalDataChanged = RefreshWorkspaceSummaryAction(viewModel),
                        onSaleSubmitted = SyncItemsInBackgroundAfterSaleAction(viewModel),
                    )
                }
                // Tied to the salesViewModel instance, so it is disposed when the user id changes
                // or the branch leaves the composition.
                DisposableEffect(salesViewModel) { SalesViewModelDisposeResult(salesViewModel) }
                // These repositories last as long as the holder does. The importers and exporters
                // below have no key and last while this branch stays composed.
                val itemManagementRepository = remember(sessionDatabaseHolder) { createItemManagementRepository(sessionDatabaseHolder) }
                val itemExcelImporter = remember { createItemExcelImporter() }
                val purchaseRepository = remember(sessionDatabaseHolder) { createPurchaseRepository(sessionDatabaseHolder) }
                val purchaseExcelImporter = remember { createPurchaseExcelImporter() }
                val transactionHistoryRepository = remember(sessionDatabaseHolder) { createTransactionHistoryRepository(sessionDatabaseHolder) }
                val reportRepository = remember(sessionDatabaseHolder) { createReportRepository(sessionDatabaseHolder) }
                val reportExcelExporter = remember { createReportExcelExporter() }
                // The sales screen loads its data only here: at start and after each manual sync.
                LaunchedEffect(salesViewModel, state.salesRefreshVersion) {
                    // The action object is built and invoked at once inside the effect's
                    // coroutine. Recomposing with the same salesRefreshVersion does not reload.
                    RefreshSalesSnapshotAction(salesViewModel)()
                }
                // Keyed on the language so every stringResource reads the texts again after a change.
                key(appLanguagePreference) { SalesWorkspaceNavigator(
                    session = session,
                    salesViewModel = salesViewModel,
                    salesState = salesViewModel.uiState,
                    sessionDatabaseHolder = sessionDatabaseHolder,
                    itemManagementRepository = itemManagementRepository,
                    itemExcelImporter = itemExcelImporter,
                    purchaseRepository = purchaseRepository,
                    purchaseExcelImporter = purchaseExcelImporter,
                    transactionHistoryRepository = transactionHistoryRepository,
                    reportRepository = reportRepository,
                    reportExcelExporter = reportExcelExporter,
                    userDisplayName = session.displayName,
                    userEmail = session.email,
                    localItemCount = state.workspace.itemCount,
                    pendingSyncCount = state.workspace.pendingSyncCount,
                    desktopAccessEntitlement = state.entitlement,
                    desktopAppUpdateState = viewModel.desktopAppUpdateState,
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
                    isSyncing = state.isSyncing,
                    isCheckingProcessEntitlement = state.isCheckingProcessEntitlement,
                    processBlockedEntitlement = state.processBlockedEntitlement,
                    syncMessage = state.syncMessage,
                    onDownloadUpdate = WorkspaceOpenDesktopUpdateDownloadUrlAction(viewModel),
                    onSignOut = SignOutAction(viewModel),
                    onSyncItems = SyncItemsAction(viewModel),
                    onSaveDesktopUiPreferences = { preferences ->
                        deviceSettingsStore.saveDesktopUiPreferences(preferences)
                        desktopUiPreferences = preferences
                    },
                    onSaveDesktopPinSettings = { settings ->
                        deviceSettingsStore.saveDesktopPinSettings(settings)
                        desktopPinSettings = settings
                    },
                    onSaveDesktopPrinterDeviceSettings = { settings ->
                        deviceSettingsStore.saveDesktopPrinterDeviceSettings(settings)
                        desktopPrinterDeviceSettings = settings
                    },
                    onSaveAppLanguagePreference = { preference ->
                        deviceSettingsStore.saveAppLanguagePreference(preference)
                        AppLanguageManager.applyPreference(preference)
                        appLanguagePreference = preference
                    },
                    onResetWindowLayout = onResetWindow,
                    onClearLastSystemPrinter = {
                        deviceSettingsStore.clearLastSystemPrinterName()
                        lastSystemPrinterName = null
                    },
                    onSaveSelectedEscPosPrinterName = { printerName ->
                        receiptPrinter.setSelectedEscPosPrinterName(printerName)
                        selectedEscPosPrinterName = printerName
                    },
                    onSaveSelectedEscPosSerialPortPath = { portPath ->
                        receiptPrinter.setSelectedEscPosSerialPortPath(portPath)
                        selectedEscPosSerialPortPath = portPath
                    },
                    onSavePrintSettings = SavePrintSettingsAction(salesViewModel),
                    onSaveReceiptIdentity = SaveReceiptIdentityAction(salesViewModel),
                    onTestPrinter = TestPrinterAction(salesViewModel),
                    onDownloadPurchaseImportSample = ::downloadPurchaseImportSample,
                    onLoadPrinterOptions = { printerOptionsRequest += 1 },
                    onCheckItemManagementAccess = viewModel::checkDesktopAccessForProcess,
                    onCheckPurchaseProcessAccess = viewModel::checkDesktopAccessForProcess,
                    onLocalDataChanged = RefreshWorkspaceSummaryAction(viewModel),
                    onItemChangedSync = SyncItemsInBackgroundAfterItemChangeAction(viewModel),
                    onPurchaseSubmittedSync = SyncItemsInBackgroundAfterSaleAction(viewModel),
                    onDismissProcessBlockedEntitlement = DismissProcessBlockedEntitlementAction(viewModel),
                    onRetryProcessBlockedEntitlement = RetryProcessBlockedEntitlementCheckAction(viewModel),
                    onProcessSale = { viewModel.checkDesktopAccessForProcess(ProcessSaleAction(salesViewModel)) },
                ) }
            }
        }
    }
}
