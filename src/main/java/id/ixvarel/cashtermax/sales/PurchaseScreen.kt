/*
 * Draws the purchase workspace from a PurchaseUiState and turns every user action into a callback,
 * so the caller owns all data and the screen only renders it. Typing in the search field goes out
 * through onSearchChange. The field's key handler gets the same state, the same waiting-query slot
 * and the same add callback that submitPurchaseCatalogSearch takes. That function adds an item
 * through onAddItem or, while results are loading, parks the query in pendingScannerSubmit until a
 * LaunchedEffect retries it. Catalog rows and cart lines are lazy lists keyed by item uid.
 * PurchaseMessageCard shows the error and info texts, and finishPurchaseCatalogSelection clears
 * the parked query before it performs the add.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot

/**
 * Purchase screen: catalog search on the left (Enter or a scanner adds the matching item), the
 * purchase cart on the right. Every change goes through the callbacks; the screen keeps only the
 * pending scanner submit.
 */
@Composable
fun PurchaseScreen(
    state: PurchaseUiState,
    isCheckingProcessEntitlement: Boolean,
    processBlockedEntitlement: DesktopEntitlementSnapshot?,
    onBack: () -> Unit,
    onSearchChange: (String) -> Unit,
    onAddItem: (PurchaseCatalogItem) -> Unit,
    onUpdateLineQuantity: (String, String) -> Unit,
    onUpdateLineBuyPrice: (String, String) -> Unit,
    onIncrementLine: (String) -> Unit,
    onDecrementLine: (String) -> Unit,
    onRemoveLine: (String) -> Unit,
    onCancelPurchase: () -> Unit,
    onDownloadImportSample: () -> Unit,
    onAutoUpdateItemBuyPriceChange: (Boolean) -> Unit,
    onDismissMessages: () -> Unit,
    onSubmitPurchase: () -> Unit,
    onImportExcel: () -> Unit,
    onDismissProcessBlockedEntitlement: () -> Unit,
    onRetryProcessBlockedEntitlement: () -> Unit,
) {
    // Holds the trimmed query that was submitted while the catalog was loading; blank means
    // nothing is waiting. It is remembered only in this composition, so leaving the screen drops a
    // waiting code.
    val pendingScannerSubmit = remember { mutableStateOf("") }
    // A code submitted while its search was still loading is added once the results arrive.
    LaunchedEffect(state.isLoading, state.items, pendingScannerSubmit.value) {
        // The search runs on state.searchQuery as it is now, not on the parked text, so a query
        // edited while loading is the one matched. The isLoading check means this call can never
        // park the query again.
        if (pendingScannerSubmit.value.isNotBlank() && !state.isLoading) {
            submitPurchaseCatalogSearch(state, pendingScannerSubmit, onAddItem)
            // Cleared even when nothing matched, so a failed lookup is not retried on the next
            // change to the item list. A match has already cleared it inside
            // finishPurchaseCatalogSelection.
            pendingScannerSubmit.value = ""
        }
    }
    // The dialog shows as long as the caller passes a snapshot; dismiss and retry only report to
    // the caller, which decides when it goes away.
    processBlockedEntitlement?.let { entitlement ->
        DesktopAccessProcessBlockedDialog(
            entitlement = entitlement,
            isCheckingEntitlement = isCheckingProcessEntitlement,
            onDismissRequest = onDismissProcessBlockedEntitlement,
            onRetry = onRetryProcessBlockedEntitlement,
        )
    }
    // Back and Excel import are locked while a save or an import runs; the sample download button
    // stays enabled either way.
    val isBusy = state.isSubmitting || state.isImportingExcel

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A non-null editingPayId means an existing purchase is being edited; for
                    // example, 42 gives the title "Edit Pembelian #42".
                    Text(
                        text = if (state.editingPayId != null) "Edit Pembelian #${state.editingPayId}" else "Pembelian",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Cari barang atau scan kode, isi jumlah dan harga beli, lalu simpan untuk menambah stok.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                TextButton(enabled = !isBusy, onClick = onBack) { Text(text = "Kembali") }
                TextButton(onClick = onDownloadImportSample) { Text(text = "Contoh File") }
                // Import is disabled during its own run and during a save, and its label shows
                // progress while importing.
                OutlinedButton(enabled = !isBusy, onClick = onImportExcel) {
                    Text(text = if (state.isImportingExcel) "Mengimpor..." else "Impor Excel")
                }
            }
        }

        // Error and info cards can both show at once and share one dismiss callback, so closing
        // either reports the same event.
        state.errorMessage?.let { PurchaseMessageCard(it, isError = true, onDismiss = onDismissMessages) }
        state.infoMessage?.let { PurchaseMessageCard(it, isError = false, onDismiss = onDismissMessages) }

        // The catalog card has weight 1 against 1.3 for the cart card, so the catalog gets about
        // 43% of the row width after spacing.
        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Card(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(text = "Daftar Barang", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    // Key events are previewed before the text field handles them, so the handler
                    // can act on Enter before the field sees it.
                    OutlinedTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onPreviewKeyEvent(PurchaseCatalogEnterKeyHandler(state, pendingScannerSubmit, onAddItem)),
                        value = state.searchQuery,
                        onValueChange = onSearchChange,
                        label = { Text(text = "Cari nama / kode barang") },
                        singleLine = true
                    )
                    // Loading wins over the empty hint, so during a search only the loading text
                    // shows; the list below is still drawn from the current items.
                    if (state.isLoading) {
                        Text(text = "Memuat barang...", style = MaterialTheme.typography.bodySmall)
                    } else if (state.items.isEmpty()) {
                        Text(
                            text = "Barang tidak ditemukan.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // Widened to List<Any> for the key and content-type builders, so each row
                    // casts its element back to PurchaseCatalogItem.
                    val catalogItems: List<Any> = state.items
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rows are keyed by uid, which must be unique in the list because lazy
                        // lists reject duplicate keys. All rows share the null content type from
                        // PurchaseCatalogNullContentType.
                        items(
                            count = catalogItems.size,
                            key = PurchaseCatalogItemKey({ (it as PurchaseCatalogItem).uid }, catalogItems),
                            contentType = PurchaseCatalogItemContentType(PurchaseCatalogNullContentType, catalogItems),
                        ) { index ->
                            val item = catalogItems[index] as PurchaseCatalogItem
                            // Remembered per item and add callback, so a recomposition reuses the
                            // same click action instead of building a new one; it also receives
                            // the parked-query slot.
                            val onSelect = remember(item, onAddItem) {
                                PurchaseCatalogSelectAction(item, onAddItem, pendingScannerSubmit)
                            }
                            Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect)) {
                                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    Text(text = item.getDisplayName(), fontWeight = FontWeight.SemiBold)
                                    // A null code is dropped. When stock is counted, a missing
                                    // stock reads 0 and a null unit becomes empty. For example,
                                    // code null, stock null and unit "pcs" gives "Beli Rp <price>
                                    // | Stok <0 formatted> pcs"; with stock not counted, the last
                                    // part is "Stok tidak dihitung".
                                    Text(
                                        text = listOfNotNull(
                                            item.itemCode,
                                            "Beli Rp ${formatCurrencyAmount(item.buyPrice)}",
                                            if (item.stockEnabled) "Stok ${formatCompactAmount(item.stock ?: 0.0)} ${item.unit.orEmpty()}" else "Stok tidak dihitung",
                                        ).joinToString(" | "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }
            }

            Card(
                modifier = Modifier.weight(1.3f).fillMaxHeight(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(text = "Keranjang Pembelian", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The switch shows state.autoUpdateItemBuyPrice and only reports flips;
                        // the screen keeps no copy of it.
                        Switch(checked = state.autoUpdateItemBuyPrice, onCheckedChange = onAutoUpdateItemBuyPriceChange)
                        Text(text = "Perbarui harga beli barang otomatis", style = MaterialTheme.typography.bodyMedium)
                    }
                    if (state.cartLines.isEmpty()) {
                        Text(
                            text = "Belum ada barang di keranjang pembelian.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The row-content builder is remembered on the line list and all five line
                    // callbacks, so it is rebuilt only when one of them changes.
                    val cartItems: List<Any> = state.cartLines
                    val cartContent = remember(cartItems, onUpdateLineQuantity, onUpdateLineBuyPrice, onIncrementLine, onDecrementLine, onRemoveLine) {
                        PurchaseCartItemContent(cartItems, onUpdateLineQuantity, onUpdateLineBuyPrice, onIncrementLine, onDecrementLine, onRemoveLine)
                    }
                    LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cart rows are keyed by itemUid, which must be unique among lines because
                        // lazy lists reject duplicate keys. Each row calls the remembered builder
                        // with its item scope and index.
                        items(
                            count = cartItems.size,
                            key = PurchaseCartItemKey({ (it as PurchaseCartLine).itemUid }, cartItems),
                            contentType = PurchaseCartItemContentType(PurchaseCartNullContentType, cartItems),
                        ) { index -> cartContent(this, index) }
                    }
                    // The total is state.totalAmount as given; it is not summed from the lines
                    // here.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(
                            modifier = Modifier.weight(1f),
                            text = "Total: Rp ${formatCurrencyAmount(state.totalAmount)}",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Cancel is also allowed with an empty cart while editing, so an edit can
                        // still be abandoned after all its lines are removed.
                        OutlinedButton(enabled = !isBusy && (state.cartLines.isNotEmpty() || state.editingPayId != null), onClick = onCancelPurchase) {
                            Text(text = "Batal")
                        }
                        // Whether saving is possible comes wholly from state.canProcessPurchase.
                        // The button is also held off while an entitlement check is in flight.
                        Button(enabled = state.canProcessPurchase && !isCheckingProcessEntitlement, onClick = onSubmitPurchase) {
                            Text(text = if (state.isSubmitting) "Menyimpan..." else "Simpan Pembelian")
                        }
                    }
                }
            }
        }
    }
}

/**
 * One cart line: typed quantity and buy price, -/+ steps and removal.
 */
@Composable
fun PurchaseCartLineCard(
    line: PurchaseCartLine,
    onQuantityChange: (String) -> Unit,
    onBuyPriceChange: (String) -> Unit,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    onRemove: () -> Unit,
) {
    // Both inputs show line.quantityInput and line.buyPriceInput as given and pass raw text to the
    // callbacks. The card itself does no parsing or validation.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = line.displayName, fontWeight = FontWeight.SemiBold)
                    // Stock appears only for stock-counted lines, with a missing value shown as 0,
                    // and a null code or unit is skipped. For example, code null, unit "kg" and
                    // stock not counted gives just "kg".
                    Text(
                        text = listOfNotNull(
                            line.itemCode,
                            line.unit,
                            if (line.stockEnabled) "Stok ${formatCompactAmount(line.stock ?: 0.0)}" else null,
                        ).joinToString(" | "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                TextButton(onClick = onRemove) { Text(text = "Hapus") }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The −/+ buttons only report the step; how far the quantity moves is decided by
                // the callbacks.
                OutlinedButton(onClick = onDecrement) { Text(text = "−") }
                OutlinedTextField(
                    modifier = Modifier.width(110.dp),
                    value = line.quantityInput,
                    onValueChange = onQuantityChange,
                    label = { Text(text = "Jumlah") },
                    singleLine = true
                )
                OutlinedButton(onClick = onIncrement) { Text(text = "+") }
                OutlinedTextField(
                    modifier = Modifier.weight(1f),
                    value = line.buyPriceInput,
                    onValueChange = onBuyPriceChange,
                    label = { Text(text = "Harga Beli") },
                    singleLine = true
                )
            }
            // The subtotal is line.lineTotal as stored, not computed from the typed inputs, so it
            // changes only when the caller updates the line.
            Text(text = "Subtotal: Rp ${formatCurrencyAmount(line.lineTotal)}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Error or info message with its close button; the history screen uses it too.
 */
@Composable
internal fun PurchaseMessageCard(message: String, isError: Boolean, onDismiss: () -> Unit) {
    // Error messages use the error container color; every other message uses the secondary
    // container.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer
        )
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(modifier = Modifier.weight(1f), text = message, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onDismiss) { Text(text = "Tutup") }
        }
    }
}

/**
 * Enter in the search field: adds the item whose code equals the query, or the only item listed.
 * While the results for the query are still loading, the query waits in pendingScannerSubmit.
 */
internal fun submitPurchaseCatalogSearch(
    state: PurchaseUiState,
    pendingScannerSubmit: MutableState<String>,
    onAddItem: (PurchaseCatalogItem) -> Unit,
) {
    // Trimmed so surrounding whitespace does not break a code match. A blank query does nothing
    // and leaves any parked text as it was.
    val query = state.searchQuery.trim()
    if (query.isEmpty()) return
    // While loading, the current items may not yet reflect this query, so the text is parked
    // instead. The LaunchedEffect in PurchaseScreen retries it after loading ends.
    if (state.isLoading) {
        pendingScannerSubmit.value = query
        return
    }
    // A code match comes first, ignoring case and spaces around the item's code; null codes never
    // match. Failing that, a list of exactly one item is taken whatever its code, and with zero or
    // several items nothing is added and the query stays. For example, query "abc" with codes
    // ["X", " ABC"] picks the second item; a single listed item is picked for any query; two items
    // with no code match add nothing.
    val match = state.items.firstOrNull { it.itemCode?.trim().equals(query, ignoreCase = true) }
        ?: state.items.singleOrNull()
        ?: return
    finishPurchaseCatalogSelection(onAddItem, pendingScannerSubmit, match)
}

/**
 * The parked query is cleared before the add, so an effect run started by the state change from
 * onAddItem finds nothing waiting.
 */
internal fun finishPurchaseCatalogSelection(
    onAddItem: (PurchaseCatalogItem) -> Unit,
    pendingScannerSubmit: MutableState<String>,
    item: PurchaseCatalogItem,
) {
    pendingScannerSubmit.value = ""
    onAddItem(item)
}
