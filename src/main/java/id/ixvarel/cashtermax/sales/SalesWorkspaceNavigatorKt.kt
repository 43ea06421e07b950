package id.ixvarel.cashtermax.sales

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder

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
    // Keyed on the user id rather than the session object, so a new session for the same user
    // keeps the existing view model and its captured session. A different user, repository or
    // holder builds a fresh one.
    val transactionHistoryViewModel = remember(userId, transactionHistoryRepository, sessionDatabaseHolder) {
        TransactionHistoryViewModel(session, transactionHistoryRepository) {
            // A change made from history refreshes the sales snapshot and notifies the listeners.
            salesViewModel.refreshSnapshot()
            onLocalDataChanged()
            onPurchaseSubmittedSync()
        }
    }
    // Keyed on the view model, so the effect is disposed and restarted whenever the remember keys
    // above produce a new instance.
    DisposableEffect(transactionHistoryViewModel) {
        transactionHistoryDisposeEffect(transactionHistoryViewModel, this)
    }
    val uiState = transactionHistoryViewModel.uiState
    // Arguments are passed by position, so their order must follow the screen's parameter order. A
    // swap between two callbacks of the same type would still compile.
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
