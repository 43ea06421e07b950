package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.ItemManagementSortOption
import id.ixvarel.cashtermax.report.ReportViewModel

// Launch options, dispose effects and preference updates used by the sales workspace screens.
private fun NavOptionsBuilder.launchSingleTopOptionsA() { launchSingleTop = true }
/**
 * Single-top reuses the destination when it is already on top instead of pushing a duplicate.
 */
private fun NavOptionsBuilder.launchSingleTopOptionsB() { launchSingleTop = true }
private fun NavOptionsBuilder.launchSingleTopOptionsC() { launchSingleTop = true }
private fun NavOptionsBuilder.launchSingleTopOptionsD() { launchSingleTop = true }

/**
 * Runs when the effect leaves composition or its keys change, so the view model is disposed
 * together with its screen.
 */
private fun itemManagementDisposeEffect(
    itemManagementViewModel: ItemManagementViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    itemManagementViewModel.dispose()
}

/**
 * The view model changes first, then the preference is saved. Only the sort field differs from the
 * passed snapshot; every other field is saved as that snapshot holds it.
 */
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

internal fun transactionHistoryDisposeEffect(
    transactionHistoryViewModel: TransactionHistoryViewModel,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult = disposableEffectScope.onDispose {
    transactionHistoryViewModel.dispose()
}

/**
 * The draft is loaded first, then every screen above "sales" is popped, so the sales screen shows
 * the loaded draft. If "sales" is not on the stack, nothing is popped.
 */
internal fun loadHistoricalSaleDraftAndPop(salesViewModel: SalesViewModel, navController: NavHostController, detail: TransactionHistorySaleDetail) { salesViewModel.loadHistoricalSaleDraft(detail); navController.popBackStack("sales", inclusive = false) }

private fun PopUpToBuilder.popUpToNotInclusive() { inclusive = false }

/**
 * Clears everything above "sales" but keeps "sales" itself, so back from purchase returns there;
 * single-top stops a second purchase entry from stacking.
 */
private fun NavOptionsBuilder.purchaseNavOptions() { popUpTo("sales") { popUpToNotInclusive() }; launchSingleTop = true }

/**
 * The detail is stored before navigating so that it is already set when the purchase screen first
 * reads it.
 */
internal fun openPurchaseEdit(navController: NavHostController, pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>, detail: TransactionHistoryPurchaseDetail) { pendingPurchaseEdit.value = detail; navController.navigate("purchase") { purchaseNavOptions() } }
