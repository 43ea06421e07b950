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
    // Keyed on the user and the data dependencies, so switching user or database builds a fresh
    // view model. The initial sort option and the two callbacks are read only when the view model
    // is created. Later preference changes reach it only through onSortOptionChange.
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
    // Closes the view model when this destination leaves composition or when a key change replaces
    // it, so the old instance never outlives its successor.
    DisposableEffect(itemManagementViewModel) {
        onDispose {
            itemManagementViewModel.dispose()
        }
    }
    val uiState = itemManagementViewModel.uiState
    // Remembered so the screen gets the same lambda on every recomposition and can skip redrawing
    // when nothing else changed.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Method references are remembered per view model so their identity stays stable. A new view
    // model produces new references that point at the new instance.
    val onSearchChange = remember(itemManagementViewModel) { itemManagementViewModel::updateSearch }
    // Applies the new sort order and persists it in the desktop UI preferences.
    val onSortOptionChange = remember(itemManagementViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
        { sortOption: ItemManagementSortOption ->
            itemManagementViewModel.updateSortOption(sortOption)
            // The remember is keyed on desktopUiPreferences, so this copy starts from the current
            // values. A stale capture would silently revert other preference fields when the sort
            // is saved.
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
