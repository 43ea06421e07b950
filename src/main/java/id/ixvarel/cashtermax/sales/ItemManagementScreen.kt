/*
 * Shows the item catalogue with search, sort chips, Excel import, stock recap and delete-all. When
 * uiState carries an editor, the whole screen is handed to the item detail editor instead. All
 * state is in uiState except two local dialog flags, and every user action goes straight to a
 * callback. The import, recap and delete-all buttons share one busy guard, so only one long
 * operation can start at a time. The list is keyed by item uid and falls back to an empty-state
 * message only when loading has finished.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * Item list with search, sort, import, stock recap and delete all. While an editor is open the
 * item editor takes the whole screen.
 */
@Composable
fun ItemManagementScreen(
    uiState: ItemManagementUiState,
    onBack: () -> Unit,
    onSearchChange: (String) -> Unit,
    onSortOptionChange: (ItemManagementSortOption) -> Unit,
    onOpenCreateItem: () -> Unit,
    onOpenEditItem: (String) -> Unit,
    onImportItems: () -> Unit,
    onImportMultiPrices: () -> Unit,
    onImportWholesalePrices: () -> Unit,
    onRecapStock: () -> Unit,
    onDeleteAllItems: () -> Unit,
    onDismissEditor: () -> Unit,
    onDismissValidationDialog: () -> Unit,
    onRegenerateAutoItemCode: () -> Unit,
    onSaveEditor: () -> Unit,
    onDeleteCurrentItem: () -> Unit,
    onItemCodeChange: (String) -> Unit,
    onItemNameChange: (String) -> Unit,
    onBuyPriceChange: (String) -> Unit,
    onSellPriceChange: (String) -> Unit,
    onUnitChange: (String) -> Unit,
    onStockEnabledChange: (Boolean) -> Unit,
    onDiscountChange: (String) -> Unit,
    onDiscountTypeChange: (Int) -> Unit,
    onPacketBuyPriceChange: (String) -> Unit,
    onPacketBuyQuantityChange: (String) -> Unit,
    onPacketSellPriceChange: (String) -> Unit,
    onPacketSellQuantityChange: (String) -> Unit,
    onAddWholesalePrice: () -> Unit,
    onRemoveWholesalePrice: (Int) -> Unit,
    onWholesaleMinimumQuantityChange: (Int, String) -> Unit,
    onWholesaleSellPriceChange: (Int, String) -> Unit,
    onAddMultiPrice: () -> Unit,
    onRemoveMultiPrice: (Int) -> Unit,
    onMultiPriceDescriptionChange: (Int, String) -> Unit,
    onMultiPriceSellPriceChange: (Int, String) -> Unit,
) {
    // A non-null editor wins over everything else, including the dialogs below.
    val editor = uiState.editor
    if (editor != null) {
        ManagedItemDetailScreen(
            state = editor,
            onDismissRequest = onDismissEditor,
            onDismissValidationDialog = onDismissValidationDialog,
            onRegenerateAutoItemCode = onRegenerateAutoItemCode,
            onSave = onSaveEditor,
            onDelete = onDeleteCurrentItem,
            onItemCodeChange = onItemCodeChange,
            onItemNameChange = onItemNameChange,
            onBuyPriceChange = onBuyPriceChange,
            onSellPriceChange = onSellPriceChange,
            onUnitChange = onUnitChange,
            onStockEnabledChange = onStockEnabledChange,
            onDiscountChange = onDiscountChange,
            onDiscountTypeChange = onDiscountTypeChange,
            onPacketBuyPriceChange = onPacketBuyPriceChange,
            onPacketBuyQuantityChange = onPacketBuyQuantityChange,
            onPacketSellPriceChange = onPacketSellPriceChange,
            onPacketSellQuantityChange = onPacketSellQuantityChange,
            onAddWholesalePrice = onAddWholesalePrice,
            onRemoveWholesalePrice = onRemoveWholesalePrice,
            onWholesaleMinimumQuantityChange = onWholesaleMinimumQuantityChange,
            onWholesaleSellPriceChange = onWholesaleSellPriceChange,
            onAddMultiPrice = onAddMultiPrice,
            onRemoveMultiPrice = onRemoveMultiPrice,
            onMultiPriceDescriptionChange = onMultiPriceDescriptionChange,
            onMultiPriceSellPriceChange = onMultiPriceSellPriceChange,
        )
        // Returning here skips the remember calls below. Their dialog flags are dropped while the
        // editor is open and start false again when the list comes back.
        return
    }

    var showImportMenu by remember { mutableStateOf(false) }
    var showDeleteAllConfirmation by remember { mutableStateOf(false) }
    // True while any of the three long operations runs. It disables import, recap and delete-all,
    // but not search, sorting, opening items or Tambah Barang.
    val isBusy = uiState.isImportingExcel || uiState.isRecappingStock || uiState.isDeletingAllItems

    // The dialog shows one block per ItemImportMenuAction entry with its title, column description
    // and extra note, each with its own file button.
    if (showImportMenu) {
        AlertDialog(
            onDismissRequest = { showImportMenu = false },
            confirmButton = {
                TextButton(onClick = { showImportMenu = false }) {
                    Text(text = "Tutup")
                }
            },
            title = { Text(text = "Impor Excel") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    ItemImportMenuAction.entries.forEach { action ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = action.title,
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = "Kolom: ${action.columnDescription}",
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                text = action.additionalDescription,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // The button closes the dialog before dispatching, so the menu is gone
                            // by the time the import starts. The when covers every entry, so
                            // adding an entry fails to compile until it gets a branch here.
                            OutlinedButton(
                                enabled = !isBusy,
                                onClick = {
                                    showImportMenu = false
                                    when (action) {
                                        ItemImportMenuAction.ITEMS -> onImportItems()
                                        ItemImportMenuAction.MULTI_PRICE -> onImportMultiPrices()
                                        ItemImportMenuAction.WHOLESALE_PRICE -> onImportWholesalePrices()
                                    }
                                }
                            ) {
                                Text(text = "Pilih File")
                            }
                        }
                    }
                }
            }
        )
    }

    // Confirm hides the dialog and then calls onDeleteAllItems. Dismissing or Batal only hides it.
    if (showDeleteAllConfirmation) {
        AlertDialog(
            onDismissRequest = { showDeleteAllConfirmation = false },
            confirmButton = {
                Button(
                    onClick = {
                        showDeleteAllConfirmation = false
                        onDeleteAllItems()
                    }
                ) {
                    Text(text = "Hapus Semua")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAllConfirmation = false }) {
                    Text(text = "Batal")
                }
            },
            title = { Text(text = "Hapus semua barang?") },
            text = { Text(text = "Semua barang beserta harga grosir dan harga multi akan dihapus.") }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Kelola Barang",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The count text comes ready-made from uiState and is not computed from items
                    // here.
                    Text(
                        text = uiState.itemCountLabel,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                TextButton(onClick = onBack) {
                    Text(text = "Kembali")
                }
                // Each button's text switches to a progress label only while its own operation
                // runs. All three are disabled whenever any of them runs.
                OutlinedButton(enabled = !isBusy, onClick = { showImportMenu = true }) {
                    Text(text = if (uiState.isImportingExcel) "Mengimpor..." else "Impor Excel")
                }
                OutlinedButton(enabled = !isBusy, onClick = onRecapStock) {
                    Text(text = if (uiState.isRecappingStock) "Merekap..." else "Rekap Stok")
                }
                OutlinedButton(enabled = !isBusy, onClick = { showDeleteAllConfirmation = true }) {
                    Text(text = if (uiState.isDeletingAllItems) "Menghapus..." else "Hapus Semua")
                }
                // Not gated by isBusy, so the editor can be opened during an import, recap or
                // delete-all.
                Button(onClick = onOpenCreateItem) {
                    Text(text = "Tambah Barang")
                }
            }
        }

        // The info card uses the secondary container colours and the error card uses the error
        // container colours. Both can appear together.
        uiState.infoMessage?.let { infoMessage ->
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Text(
                    modifier = Modifier.padding(16.dp),
                    text = infoMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
            }
        }
        uiState.errorMessage?.let { errorMessage ->
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                Text(
                    modifier = Modifier.padding(16.dp),
                    text = errorMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }

        // A controlled field: the text only changes once onSearchChange feeds a new searchQuery
        // back through uiState.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = uiState.searchQuery,
            onValueChange = onSearchChange,
            label = { Text(text = "Cari kode atau nama barang") },
            singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per sort option in enum order. Selection is read from uiState.sortOption,
            // so a tap shows only after the owner updates it.
            ItemManagementSortOption.entries.forEach { option ->
                FilterChip(
                    selected = uiState.sortOption == option,
                    onClick = { onSortOptionChange(option) },
                    label = { Text(text = option.label) }
                )
            }
        }
        // The progress bar shows above the current list, which stays visible while loading.
        if (uiState.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // The empty message waits until loading ends. A blank query, including one of only spaces,
        // shows the "no items yet" text, and any other query shows "not found".
        if (uiState.items.isEmpty() && !uiState.isLoading) {
            Text(
                text = if (uiState.searchQuery.isBlank()) "Belum ada barang." else "Barang tidak ditemukan.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // weight(1f) makes the list fill the space left in the column and scroll within it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by uid, so uids must be unique within items, since LazyColumn
                // rejects duplicate keys. Tapping a row opens the editor for that uid.
                items(uiState.items, key = { item -> item.uid }) { item ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenEditItem(item.uid) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                Text(
                                    text = item.itemName.orEmpty(),
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    text = item.itemCode.orEmpty(),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            // A missing stock shows as 0.0. trim drops the trailing space when
                            // unit is null or empty, so the text becomes "Stok" plus the amount
                            // alone.
                            Text(
                                text = if (item.stockEnabled) {
                                    "Stok ${formatCompactAmount(item.stock ?: 0.0)} ${item.unit.orEmpty()}".trim()
                                } else {
                                    "Tanpa stok"
                                },
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = formatCompactAmount(item.sellPrice),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps each sort option to its chip text. The when is an expression over the enum, so a new option
 * will not compile until it gets a label.
 */
private val ItemManagementSortOption.label: String
    get() = when (this) {
        ItemManagementSortOption.NEWEST_FIRST -> "Terbaru"
        ItemManagementSortOption.OLDEST_FIRST -> "Terlama"
        ItemManagementSortOption.ITEM_NAME_ASC -> "Nama A-Z"
        ItemManagementSortOption.ITEM_NAME_DESC -> "Nama Z-A"
        ItemManagementSortOption.STOCK_ASC -> "Stok terkecil"
        ItemManagementSortOption.STOCK_DESC -> "Stok terbesar"
    }
