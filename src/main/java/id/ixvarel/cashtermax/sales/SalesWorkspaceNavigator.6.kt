package id.ixvarel.cashtermax.sales

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavHostController

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.DesktopUiPreferences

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
    // Only these keys rebuild the view model. The preference flag, callbacks and importer are read
    // once at creation, so later changes to them do not reach an existing instance.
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
    // Keyed on the instance, so when a key change creates a new view model, the old one is
    // disposed.
    DisposableEffect(purchaseViewModel) {
        onDispose { purchaseViewModel.dispose() }
    }
    // Re-run only when the pending edit points at another transaction
    LaunchedEffect(pendingPurchaseEdit.value?.payId) {
        // A null pending edit skips opening a form; the pending edit is cleared once loaded.
        loadPendingPurchaseEdit(pendingPurchaseEdit, purchaseViewModel)
    }
    val state = purchaseViewModel.uiState
    // Arguments are positional, so their order must match PurchaseScreen's parameters.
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
            // The running view model is updated directly because it only read the preference at
            // creation. Copying keeps the other saved preferences.
            onSaveUiPreferences(desktopUiPreferences.copy(autoUpdatePurchaseItemBuyPrice = enabled))
        },
        purchaseViewModel::dismissMessages,
        {
            // The confirm step runs only when onCheckProcessAccess invokes it, not directly from
            // the click.
            onCheckProcessAccess(purchaseViewModel::submitPurchase)
        },
        purchaseViewModel::importExcel,
        onDismissProcessBlockedEntitlement,
        onRetryProcessBlockedEntitlement,
    )
}
