package id.ixvarel.cashtermax.sales

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * Hosts the item management screen: builds its view model, ties the view model's lifetime to this
 * destination, and passes the screen stable callbacks.
 */
@Composable
private fun AnimatedContentScope.itemManagementDestination(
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
    // Keyed on the user and the data dependencies, so switching user or database builds a fresh
    // view model. The initial sort option and the two callbacks are read only when the view model
    // is created. Later preference changes reach it only through onSortOptionChange.
    val itemManagementViewModel = remember(session.userId, itemManagementRepository, itemExcelImporter, sessionDatabaseHolder) {
        // Stock entries and item edits both refresh the sales snapshot first, then run the sync
        // hook, so the sales screen reflects the change before syncing.
        ItemManagementViewModel(
            session = session,
            itemManagementRepository = itemManagementRepository,
            importer = itemExcelImporter,
            sessionDatabaseHolder = sessionDatabaseHolder,
            initialSortOption = desktopUiPreferences.itemManagementSortOption,
            onStockEntryCommitted = {
                salesViewModel.refreshSnapshot()
                onItemChangedSync()
            },
            onItemsChanged = {
                salesViewModel.refreshSnapshot()
                onItemChangedSync()
            },
        )
    }
    // Closes the view model when this destination leaves composition or when a key change replaces
    // it, so the old instance never outlives its successor.
    DisposableEffect(itemManagementViewModel) {
        onDispose {
            itemManagementViewModel.close()
        }
    }
    val uiState = itemManagementViewModel.uiState
    // Remembered so the screen gets the same lambda on every recomposition and can skip redrawing
    // when nothing else changed.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Method references are remembered per view model so their identity stays stable. A new view
    // model produces new references that point at the new instance.
    val onSearchChange = remember(itemManagementViewModel) { itemManagementViewModel::onSearchChange }
    // Applies the new sort order and persists it in the desktop UI preferences.
    val onSortOptionChange = remember(itemManagementViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
        { sortOption: ItemManagementSortOption ->
            itemManagementViewModel.onSortOptionChange(sortOption)
            // The remember is keyed on desktopUiPreferences, so this copy starts from the current
            // values. A stale capture would silently revert other preference fields when the sort
            // is saved.
            onSaveDesktopUiPreferences(desktopUiPreferences.copy(itemManagementSortOption = sortOption))
        }
    }
    val onClearNotice = remember(itemManagementViewModel) { itemManagementViewModel::onClearNotice }
    val onOpenEditor = remember(itemManagementViewModel) { itemManagementViewModel::openEditor }
    val onOpenImportPreview = remember(itemManagementViewModel) { itemManagementViewModel::openImportPreview }
    val onCloseImportPreview = remember(itemManagementViewModel) { itemManagementViewModel::closeImportPreview }
    val onChooseImportFile = remember(itemManagementViewModel) { itemManagementViewModel::chooseImportFile }
    val onResetImportPreviewEdits = remember(itemManagementViewModel) { itemManagementViewModel::resetImportPreviewEdits }
    val onConfirmImport = remember(itemManagementViewModel) { itemManagementViewModel::confirmImport }
    val onOpenBulkQuantityPreview = remember(itemManagementViewModel) { itemManagementViewModel::openBulkQuantityPreview }
    val onCloseBulkQuantityPreview = remember(itemManagementViewModel) { itemManagementViewModel::closeBulkQuantityPreview }
    val onChooseBulkQuantityFile = remember(itemManagementViewModel) { itemManagementViewModel::chooseBulkQuantityFile }
    val onConfirmBulkQuantityImport = remember(itemManagementViewModel) { itemManagementViewModel::confirmBulkQuantityImport }
    val onCloseEditor = remember(itemManagementViewModel) { itemManagementViewModel::closeEditor }
    val onImportFormatChange = remember(itemManagementViewModel) { itemManagementViewModel::onImportFormatChange }
    val onChooseExportFormat = remember(itemManagementViewModel) { itemManagementViewModel::chooseExportFormat }
    val onTypeChange = remember(itemManagementViewModel) { itemManagementViewModel::onTypeChange }
    val onCategoryChange = remember(itemManagementViewModel) { itemManagementViewModel::onCategoryChange }
    val onNameChange = remember(itemManagementViewModel) { itemManagementViewModel::onNameChange }
    val onPriceChange = remember(itemManagementViewModel) { itemManagementViewModel::onPriceChange }
    val onStockChange = remember(itemManagementViewModel) { itemManagementViewModel::onStockChange }
    val onPinChange = remember(itemManagementViewModel) { itemManagementViewModel::onPinChange }
    val onToggleCatalogVisible = remember(itemManagementViewModel) { itemManagementViewModel::onToggleCatalogVisible }
    val onToggleStockTracked = remember(itemManagementViewModel) { itemManagementViewModel::onToggleStockTracked }
    val onToggleLowStockReminder = remember(itemManagementViewModel) { itemManagementViewModel::onToggleLowStockReminder }
    val onLowStockThresholdChange = remember(itemManagementViewModel) { itemManagementViewModel::onLowStockThresholdChange }
    val onSave = remember(itemManagementViewModel) { itemManagementViewModel::save }
    val onDeleteRequest = remember(itemManagementViewModel) { itemManagementViewModel::requestDelete }
    val onToggleImportColumn = remember(itemManagementViewModel) { itemManagementViewModel::toggleImportColumn }
    val onUpdateImportColumnLabel = remember(itemManagementViewModel) { itemManagementViewModel::updateImportColumnLabel }
    val onDismissDelete = remember(itemManagementViewModel) { itemManagementViewModel::dismissDelete }
    val onOpenStockHistory = remember(itemManagementViewModel) { itemManagementViewModel::openStockHistory }
    val onAddStock = remember(itemManagementViewModel) { itemManagementViewModel::addStock }
    val onSubtractStock = remember(itemManagementViewModel) { itemManagementViewModel::subtractStock }
    ItemManagementScreen(
        uiState = uiState,
        onBack = onBack,
        onSearchChange = onSearchChange,
        onSortOptionChange = onSortOptionChange,
        onClearNotice = onClearNotice,
        onOpenEditor = onOpenEditor,
        onOpenImportPreview = onOpenImportPreview,
        onCloseImportPreview = onCloseImportPreview,
        onChooseImportFile = onChooseImportFile,
        onResetImportPreviewEdits = onResetImportPreviewEdits,
        onConfirmImport = onConfirmImport,
        onOpenBulkQuantityPreview = onOpenBulkQuantityPreview,
        onCloseBulkQuantityPreview = onCloseBulkQuantityPreview,
        onChooseBulkQuantityFile = onChooseBulkQuantityFile,
        onConfirmBulkQuantityImport = onConfirmBulkQuantityImport,
        onCloseEditor = onCloseEditor,
        onImportFormatChange = onImportFormatChange,
        onChooseExportFormat = onChooseExportFormat,
        onTypeChange = onTypeChange,
        onCategoryChange = onCategoryChange,
        onNameChange = onNameChange,
        onPriceChange = onPriceChange,
        onStockChange = onStockChange,
        onPinChange = onPinChange,
        onToggleCatalogVisible = onToggleCatalogVisible,
        onToggleStockTracked = onToggleStockTracked,
        onToggleLowStockReminder = onToggleLowStockReminder,
        onLowStockThresholdChange = onLowStockThresholdChange,
        onSave = onSave,
        onDeleteRequest = onDeleteRequest,
        onToggleImportColumn = onToggleImportColumn,
        onUpdateImportColumnLabel = onUpdateImportColumnLabel,
        onDismissDelete = onDismissDelete,
        onOpenStockHistory = onOpenStockHistory,
        onAddStock = onAddStock,
        onSubtractStock = onSubtractStock,
    )
}
