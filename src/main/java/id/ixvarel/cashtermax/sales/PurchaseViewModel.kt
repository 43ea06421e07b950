/*
 * Drives the purchase screen by holding a single PurchaseUiState in Compose state and replacing it
 * through copy on every user action. Repository work is launched from a Main-bound scope and
 * switched to IxvarelDispatchers.io. Catalog loads all go through loadItems, which drops any
 * result whose query no longer matches searchQuery, so search, addItem, import and draft loading
 * can all trigger it freely. Cart lines keep quantity and buy price as raw text until
 * submitPurchase parses them. Excel import resolves codes against the repository, groups rows per
 * item and merges them into the cart. dispose cancels the scope when the screen is gone.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only a successful submit calls the two callbacks, on Main and in order: onLocalDataChanged, then
 * onPurchaseSubmitted.
 */
class PurchaseViewModel(
    private val session: UserSession,
    private val repository: PurchaseRepository,
    private val excelImporter: PurchaseExcelImporter,
    initialAutoUpdateItemBuyPrice: Boolean,
    private val onLocalDataChanged: () -> Unit,
    private val onPurchaseSubmitted: () -> Unit,
) {
    /**
     * SupervisorJob keeps one failed load or submit from cancelling the others. Main is used so
     * uiState is only written there, while repository calls switch to IxvarelDispatchers.io.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Backed by mutableStateOf, so Compose readers recompose whenever the whole state object is
     * replaced; the private setter keeps every write inside this class.
     */
    var uiState: PurchaseUiState by mutableStateOf(
        PurchaseUiState(autoUpdateItemBuyPrice = initialAutoUpdateItemBuyPrice),
    )
        private set

    init {
        // Starts the first catalog load with the default empty search query.
        refreshItems()
    }

    fun refreshItems() {
        uiState = uiState.copy(isLoading = true, errorMessage = null)
        // Reuses the current query, so the result passes the staleness check in loadItems.
        loadItems(uiState.searchQuery)
    }

    fun updateSearch(query: String) {
        // The query is stored before loading, so this load's result is accepted and older
        // in-flight loads for other queries are discarded.
        uiState = uiState.copy(isLoading = true, searchQuery = query, errorMessage = null)
        loadItems(query)
    }

    fun updateAutoUpdateItemBuyPrice(enabled: Boolean) {
        // No reload is needed, because submitPurchase reads this flag from its snapshot when it
        // sends.
        uiState = uiState.copy(autoUpdateItemBuyPrice = enabled, errorMessage = null, infoMessage = null)
    }

    fun addItem(item: PurchaseCatalogItem) {
        // Adding an item already in the cart bumps its quantity by one (2 becomes "3") and
        // refreshes its stock; a blank price input falls back to the catalog buy price.
        val existingLine = uiState.cartLines.firstOrNull { line -> line.itemUid == item.uid }
        val nextLine = if (existingLine == null) {
            item.toPurchaseCartLine()
        } else {
            existingLine.copy(
                quantityInput = formatCompactAmount(existingLine.quantity + 1.0),
                buyPriceInput = existingLine.buyPriceInput.ifBlank { formatCompactAmount(item.buyPrice) },
                stock = item.stock,
                stockEnabled = item.stockEnabled,
            )
        }
        // The new or updated line moves to the top of the cart, and its old copy is filtered out,
        // so each item appears only once.
        uiState = uiState.copy(
            searchQuery = "",
            cartLines = listOf(nextLine) + uiState.cartLines.filterNot { line -> line.itemUid == item.uid },
            errorMessage = null,
            infoMessage = null,
        )
        // After the search is cleared, the unfiltered catalog is reloaded.
        loadItems("")
    }

    fun updateLineQuantity(itemUid: String, value: String) {
        // Rejects keystrokes containing anything other than digits, '.' or ','. An empty string
        // passes, so the field can be cleared.
        if (!isDecimalInputCandidate(value)) return
        updateLine(itemUid) { it.copy(quantityInput = value) }
    }

    fun updateLineBuyPrice(itemUid: String, value: String) {
        if (!isDecimalInputCandidate(value)) return
        updateLine(itemUid) { it.copy(buyPriceInput = value) }
    }

    fun incrementLine(itemUid: String) {
        updateLine(itemUid) {
            // A quantity of zero or below counts as 0, so the line becomes "1".
            it.copy(quantityInput = formatCompactAmount((it.quantity.takeIf { quantity -> quantity > 0.0 } ?: 0.0) + 1.0))
        }
    }

    fun decrementLine(itemUid: String) {
        val line = uiState.cartLines.firstOrNull { it.itemUid == itemUid } ?: return
        // At 1 or below the line is removed instead of going to zero: 2 becomes 1, while 1 or 0.5
        // removes the line.
        if (line.quantity <= 1.0) {
            removeLine(itemUid)
            return
        }
        updateLine(itemUid) { it.copy(quantityInput = formatCompactAmount(it.quantity - 1.0)) }
    }

    fun removeLine(itemUid: String) {
        uiState = uiState.copy(
            cartLines = uiState.cartLines.filterNot { it.itemUid == itemUid },
            errorMessage = null,
            infoMessage = null,
        )
    }

    fun cancelPurchase() {
        // Also leaves edit mode by clearing editingPayId, while the search and the catalog stay as
        // they are.
        uiState = uiState.copy(
            cartLines = emptyList(),
            editingPayId = null,
            errorMessage = null,
            infoMessage = null,
        )
    }

    fun dismissMessages() {
        uiState = uiState.copy(errorMessage = null, infoMessage = null)
    }

    fun submitPurchase() {
        // Parsing and the request both use this one snapshot, and the isSubmitting guard stops a
        // second tap from sending twice.
        val snapshot = uiState
        if (snapshot.isSubmitting) return

        // Lines whose text fails to parse or is not positive are dropped here.
        val parsedLines = snapshot.cartLines.mapNotNull { line ->
            val quantity = parseInputAmount(line.quantityInput) ?: return@mapNotNull null
            val buyPrice = parseInputAmount(line.buyPriceInput) ?: return@mapNotNull null
            if (quantity <= 0.0 || buyPrice <= 0.0) return@mapNotNull null
            PurchaseLineInput(
                itemUid = line.itemUid,
                itemCode = line.itemCode,
                itemName = line.itemName,
                buyPrice = buyPrice,
                quantity = quantity,
                unit = line.unit,
            )
        }
        // A size mismatch means some line was dropped. For example, with three lines and one price
        // of "0", two lines parse, nothing is sent and the error is shown.
        if (parsedLines.size != snapshot.cartLines.size || parsedLines.isEmpty()) {
            uiState = snapshot.copy(errorMessage = "Pastikan semua jumlah dan harga beli lebih besar dari 0.")
            return
        }

        // Setting isSubmitting before launching turns canProcessPurchase off for the whole
        // request.
        uiState = snapshot.copy(
            isSubmitting = true,
            errorMessage = null,
            infoMessage = "Menyimpan pembelian...",
        )
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    // editPayId carries the pay id set by loadHistoricalPurchaseDraft, or null
                    // when no draft is being edited.
                    repository.submitPurchase(
                        session = session,
                        input = SubmitPurchaseInput(
                            editPayId = snapshot.editingPayId,
                            autoUpdateItemBuyPrice = snapshot.autoUpdateItemBuyPrice,
                            lines = parsedLines,
                        ),
                    )
                }
            }.onSuccess { result ->
                onLocalDataChanged()
                onPurchaseSubmitted()
                // Copies the current state rather than the snapshot, so a search typed during the
                // request survives. The cart is emptied and edit mode ends.
                uiState = uiState.copy(
                    isSubmitting = false,
                    cartLines = emptyList(),
                    editingPayId = null,
                    errorMessage = null,
                    infoMessage = result.message,
                )
                // Reloads the catalog with the current query after the purchase is saved.
                refreshItems()
            }.onFailure { error ->
                uiState = uiState.copy(
                    isSubmitting = false,
                    errorMessage = error.message ?: "Pembelian gagal disimpan.",
                    infoMessage = null,
                )
            }
        }
    }

    fun importExcel() {
        val snapshot = uiState
        // An import is refused during a submit or another import, and while it runs,
        // canProcessPurchase blocks submitting.
        if (snapshot.isSubmitting || snapshot.isImportingExcel) return
        uiState = snapshot.copy(
            isImportingExcel = true,
            errorMessage = null,
            infoMessage = "Membaca file Excel...",
        )
        scope.launch {
            runCatching {
                val parsed = excelImporter.importXlsx()
                // When the importer reports that nothing was imported, the cart stays as it was
                // and the importer's message is shown.
                if (!parsed.imported) {
                    return@runCatching ImportPurchaseExcelResult(
                        cartLines = snapshot.cartLines,
                        message = parsed.message,
                    )
                }
                val importedRows = parsed.rows
                // All codes are looked up in one batch and keyed by normalized code, so " abc1 "
                // and "ABC1" resolve to the same item.
                val itemsByCode = withContext(IxvarelDispatchers.io) {
                    repository.loadItemsByCodes(session, importedRows.map { it.itemCode })
                        .associateBy { it.itemCode.normalizedItemCode() }
                }
                // Missing codes are de-duplicated by normalized form. Any missing code aborts the
                // whole import through error(), which runCatching turns into onFailure. With 13
                // missing, 10 are listed and "dan 3 kode lainnya." is appended.
                val missingCodes = importedRows
                    .map { it.itemCode.trim() }
                    .distinctBy { it.normalizedItemCode() }
                    .filter { itemsByCode[it.normalizedItemCode()] == null }
                if (missingCodes.isNotEmpty()) {
                    error(
                        "Kode barang tidak ditemukan atau tidak aktif: " +
                            missingCodes.take(10).joinToString(", ") +
                            if (missingCodes.size > 10) " dan ${missingCodes.size - 10} kode lainnya." else "",
                    )
                }

                // Rows for the same item merge into one line with summed quantities. For example,
                // rows of qty 2 with no price and qty 3 at 5000 give quantity 5 at 5000.
                val importedLines = importedRows
                    .groupBy { it.itemCode.normalizedItemCode() }
                    .map { (_, rows) ->
                        val firstRow = rows.first()
                        val item = itemsByCode[firstRow.itemCode.normalizedItemCode()]
                            ?: error("Barang ${firstRow.itemCode} tidak ditemukan.")
                        // The last row that gives a price wins; if no row gives one, the catalog
                        // buy price is used.
                        val buyPrice = rows.mapNotNull { it.buyPrice }.lastOrNull() ?: item.buyPrice
                        // A single item with a non-positive price fails the whole import.
                        if (buyPrice <= 0.0) {
                            error("Harga beli ${item.getDisplayName()} belum valid. Isi kolom Harga Beli di Excel.")
                        }
                        PurchaseCartLine(
                            itemUid = item.uid,
                            itemCode = item.itemCode,
                            itemName = item.itemName ?: firstRow.itemName,
                            buyPriceInput = formatCompactAmount(buyPrice),
                            quantityInput = formatCompactAmount(rows.sumOf { it.quantity }),
                            unit = item.unit,
                            stock = item.stock,
                            stockEnabled = item.stockEnabled,
                        )
                    }

                // The merge starts from the cart captured when the import began, and the message
                // counts raw Excel rows, not merged lines.
                ImportPurchaseExcelResult(
                    cartLines = mergeImportedCartLines(snapshot.cartLines, importedLines),
                    message = "${importedRows.size} baris Excel berhasil diimpor ke keranjang pembelian.",
                )
            }.onSuccess { result ->
                uiState = uiState.copy(
                    isImportingExcel = false,
                    searchQuery = "",
                    cartLines = result.cartLines,
                    errorMessage = null,
                    infoMessage = result.message,
                )
                loadItems("")
            }.onFailure { error ->
                uiState = uiState.copy(
                    isImportingExcel = false,
                    errorMessage = error.message ?: "Impor Excel pembelian gagal.",
                    infoMessage = null,
                )
            }
        }
    }

    fun loadHistoricalPurchaseDraft(detail: TransactionHistoryPurchaseDetail) {
        // Stock is unknown for historical lines, so it is set to null with stock tracking off.
        val lines = detail.lines.map { line ->
            PurchaseCartLine(
                itemUid = line.itemUid,
                itemCode = line.itemCode,
                itemName = line.itemName,
                buyPriceInput = formatCompactAmount(line.buyPrice),
                quantityInput = formatCompactAmount(line.quantity),
                unit = line.unit,
                stock = null,
                stockEnabled = false,
            )
        }
        // Replaces the whole cart and sets editingPayId, so the next submit targets that earlier
        // purchase.
        uiState = uiState.copy(
            searchQuery = "",
            cartLines = lines,
            editingPayId = detail.payId,
            errorMessage = null,
            infoMessage = "Mengedit pembelian lama. No. pembelian ${detail.payId}.",
        )
        loadItems("")
    }

    fun dispose() {
        // Cancels any in-flight load, submit or import, and their results are never written to
        // uiState.
        scope.cancel()
    }

    private fun loadItems(query: String) {
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    repository.loadItems(session, query)
                }
            }.onSuccess { items ->
                // Results for a query that is no longer current are dropped.
                if (uiState.searchQuery == query) {
                    uiState = uiState.copy(
                        isLoading = false,
                        items = items,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                if (uiState.searchQuery == query) {
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Data barang pembelian gagal dimuat.",
                    )
                }
            }
        }
    }

    /**
     * An unknown itemUid leaves every line unchanged, but the messages are still cleared.
     */
    private fun updateLine(itemUid: String, mutation: (PurchaseCartLine) -> PurchaseCartLine) {
        uiState = uiState.copy(
            cartLines = uiState.cartLines.map { line ->
                if (line.itemUid == itemUid) mutation(line) else line
            },
            errorMessage = null,
            infoMessage = null,
        )
    }
}

// Lines already in the cart add the imported quantity and take the imported price and stock;
// imported lines that are new to the cart are placed before the existing ones.
private fun mergeImportedCartLines(
    existingLines: List<PurchaseCartLine>,
    importedLines: List<PurchaseCartLine>
): List<PurchaseCartLine> {
    val importedByUid = importedLines.associateBy { it.itemUid }
    // Existing "2" plus imported "3" gives "5".
    val updatedExisting = existingLines.map { existing ->
        importedByUid[existing.itemUid]?.let { importedLine ->
            existing.copy(
                buyPriceInput = importedLine.buyPriceInput,
                quantityInput = formatCompactAmount(existing.quantity + importedLine.quantity),
                stock = importedLine.stock,
                stockEnabled = importedLine.stockEnabled
            )
        } ?: existing
    }
    // Imported lines are compared by itemUid, so only items that are new to the cart are added as
    // separate lines.
    val existingUids = existingLines.map { it.itemUid }.toSet()
    val newImports = importedLines.filterNot { it.itemUid in existingUids }
    return newImports + updatedExisting
}

private fun PurchaseCatalogItem.toPurchaseCartLine(): PurchaseCartLine {
    // A new cart line starts at quantity "1" with the catalog buy price as its price text.
    return PurchaseCartLine(
        itemUid = uid,
        itemCode = itemCode,
        itemName = itemName,
        buyPriceInput = formatCompactAmount(buyPrice),
        quantityInput = "1",
        unit = unit,
        stock = stock,
        stockEnabled = stockEnabled
    )
}

private fun isDecimalInputCandidate(value: String): Boolean {
    // The check covers characters only, so "1.2.3" still passes and is rejected later when
    // submitPurchase parses it.
    return value.all { it.isDigit() || it == '.' || it == ',' }
}

private fun String?.normalizedItemCode(): String {
    // A null code becomes an empty string, and trimming plus lowercasing maps " Ab1 " to "ab1".
    return this
        ?.trim()
        ?.lowercase()
        .orEmpty()
}
