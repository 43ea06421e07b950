/*
 * Holds the point-of-sale screen state and turns user actions into new immutable SalesUiState
 * copies that Compose observes. Reads and writes go through salesRepository on the IO dispatcher,
 * inside coroutines started on a main-thread scope. Each loaded snapshot is folded back by
 * mergeSalesSnapshot, which keeps the cart, customer draft and adjustments and takes catalog,
 * customers, payment methods, cashiers and print settings from the snapshot. Cart and total edits
 * pass through buildCartUpdate or buildTotalsUpdate, so the pay amount keeps tracking the total.
 * Printing, test printing, PDF export, receipt identity and cashier changes set a busy flag before
 * launching their work and ignore repeated calls while it is set, and dispose cancels the scope
 * with any pending work.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.sales.receipt.ReceiptOutputMode
import id.ixvarel.cashtermax.sales.receipt.ReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinter
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionState
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionStatus
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * onLocalDataChanged runs after a sale is stored, and onSaleSubmitted runs right after the
 * follow-up reload is launched. The other constructor values are internal, so code in the same
 * module can reach the session, repository, printer and exporter directly.
 */
internal class SalesViewModel(
    internal val session: UserSession,
    internal val salesRepository: SalesRepository,
    internal val receiptPrinter: ReceiptPrinter,
    internal val receiptPdfExporter: ReceiptPdfExporter,
    internal val onLocalDataChanged: () -> Unit,
    private val onSaleSubmitted: () -> Unit,
) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings. Dispatchers.Main
     * means every uiState write after a withContext(IxvarelDispatchers.io) block happens back on
     * the main thread. dispose cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The whole screen reads this single Compose state, and each update replaces it with a changed
     * copy. Updates after a suspension build either on uiState as it is then, which keeps edits
     * made meanwhile, or on a copy taken before launching. It starts in the loading state until
     * the first merge.
     */
    var uiState by mutableStateOf(SalesUiState(isLoading = true))
        internal set

    /**
     * The defaults are read from uiState at call time, so a plain call keeps the current info
     * message and receipt. When resetSalesCart is true, the customer lookup, customer draft, cart,
     * discount and tax inputs, pay amount and edited transaction id are cleared before the merge.
     * A non-blank autoOpenReceiptUid opens that receipt's preview after a successful merge.
     */
    fun refreshSnapshot(
        salesInfoMessage: String? = uiState.infoMessage,
        resetSalesCart: Boolean = false,
        preferredReceiptUid: String? = uiState.latestReceiptUid,
        autoOpenReceiptUid: String? = null,
    ) {
        // The merge and failure paths below build on this copy, not on the loading copy written a
        // few lines down.
        val previousSales = uiState
        // When resetting, the repository query uses an empty customer lookup, matching the lookup
        // field that gets cleared.
        val customerLookupQuery =
            if (resetSalesCart) {
                ""
            } else {
                previousSales.customerLookupQuery
            }
        uiState =
            previousSales.copy(
                isLoading = true,
                errorMessage = null,
            )

        // Built before the coroutine starts, so the merge below keeps the cart and inputs exactly
        // as they are at this point. The payment method and the discount and tax modes are not
        // reset.
        val mergedSalesState =
            if (resetSalesCart) {
                previousSales.copy(
                    customerLookupQuery = "",
                    customerSuggestions = emptyList(),
                    customerDraft = SaleCustomerDraft(),
                    cartLines = emptyList(),
                    transactionDiscountInput = "",
                    taxInput = "",
                    payAmountInput = "",
                    editingPayId = null,
                )
            } else {
                previousSales
            }

        // Only the repository call moves to IO; the success and failure branches write uiState on
        // the main thread.
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.loadSnapshot(
                        session,
                        itemSearchQuery = previousSales.searchQuery,
                        customerSearchQuery = customerLookupQuery,
                    )
                }
            }.onSuccess { snapshot ->
                uiState =
                    mergeSalesSnapshot(
                        previousSales = mergedSalesState,
                        searchQuery = previousSales.searchQuery,
                        customerLookupQuery = customerLookupQuery,
                        snapshot = snapshot,
                        infoMessage = salesInfoMessage ?: previousSales.infoMessage,
                        preferredReceiptUid = preferredReceiptUid,
                    )
                // Runs in the same coroutine after the merge has set receiptPreview to null, so
                // the loaded receipt reopens the preview on the fresh state. processSale passes
                // the new payUid here only when autoOpenPreviewAfterSale is set.
                if (!autoOpenReceiptUid.isNullOrBlank()) {
                    loadReceiptPreview(autoOpenReceiptUid)
                }
            }.onFailure { error ->
                // A failed reload still ends the submit or cashier change that started it, and a
                // reset still empties the cart of a sale that was stored.
                uiState =
                    mergedSalesState.copy(
                        isLoading = false,
                        isSubmitting = false,
                        isMutatingCashiers = false,
                        errorMessage = error.message ?: "Data penjualan gagal dimuat.",
                        infoMessage = salesInfoMessage ?: previousSales.infoMessage,
                    )
            }
        }
    }

    /**
     * The catalog is emptied while loading, so results for the old query are not shown under the
     * new one. The customer lookup sent along comes from the state at call time.
     */
    fun updateSearch(searchQuery: String) {
        val previousSales = uiState
        uiState =
            previousSales.copy(
                isLoading = true,
                errorMessage = null,
                searchQuery = searchQuery,
                catalogItems = emptyList(),
            )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.loadSnapshot(
                        session = session,
                        itemSearchQuery = searchQuery,
                        customerSearchQuery = previousSales.customerLookupQuery,
                    )
                }
            }.onSuccess { snapshot ->
                if (uiState.searchQuery == searchQuery) {
                    // Only a response for the query still in the field is applied. If the user
                    // types "ab" and then "abc", a late "ab" response is dropped. The merge builds
                    // on the current uiState, so cart edits made while loading are kept.
                    uiState =
                        mergeSalesSnapshot(
                            previousSales = uiState,
                            searchQuery = searchQuery,
                            customerLookupQuery = uiState.customerLookupQuery,
                            snapshot = snapshot,
                            infoMessage = uiState.infoMessage,
                            preferredReceiptUid = uiState.latestReceiptUid,
                        )
                }
            }.onFailure { error ->
                if (uiState.searchQuery == searchQuery) {
                    // A failure also counts only for the latest query, so a stale failure cannot
                    // stop the loading state of a newer request.
                    uiState =
                        uiState.copy(
                            isLoading = false,
                            errorMessage = error.message ?: "Data penjualan gagal dimuat.",
                        )
                }
            }
        }
    }

    /**
     * Unlike updateSearch, this sets no loading flag and keeps the catalog, so suggestions refresh
     * in place.
     */
    fun updateCustomerLookupQuery(customerLookupQuery: String) {
        val previousSales = uiState
        uiState =
            previousSales.copy(
                customerLookupQuery = customerLookupQuery,
                errorMessage = null,
            )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.loadSnapshot(
                        session = session,
                        itemSearchQuery = previousSales.searchQuery,
                        customerSearchQuery = customerLookupQuery,
                    )
                }
            }.onSuccess { snapshot ->
                if (
                    uiState.customerLookupQuery == customerLookupQuery &&
                    uiState.searchQuery == previousSales.searchQuery
                ) {
                    // The result is applied only if neither the customer lookup nor the item
                    // search changed since the call. The item search check stops a response
                    // carrying items for an older search from replacing the catalog.
                    uiState =
                        mergeSalesSnapshot(
                            previousSales = uiState,
                            searchQuery = uiState.searchQuery,
                            customerLookupQuery = customerLookupQuery,
                            snapshot = snapshot,
                            infoMessage = uiState.infoMessage,
                            preferredReceiptUid = uiState.latestReceiptUid,
                        )
                }
            }.onFailure { error ->
                if (uiState.customerLookupQuery == customerLookupQuery) {
                    // A failure is checked only against the customer lookup and leaves the loading
                    // flags untouched.
                    uiState =
                        uiState.copy(
                            errorMessage = error.message ?: "Data pelanggan gagal dimuat.",
                        )
                }
            }
        }
    }

    /**
     * The chosen customer is copied into the draft, with null phone or email turned into empty
     * text. The lookup and suggestions are cleared so the list closes. The draft uid later goes
     * out through toCustomerInput.
     */
    fun selectCustomer(customer: SaleCustomerOption) {
        val previousSales = uiState
        uiState =
            previousSales.copy(
                customerLookupQuery = "",
                customerSuggestions = emptyList(),
                customerDraft =
                    SaleCustomerDraft(
                        uid = customer.uid,
                        name = customer.name,
                        phone = customer.phone.orEmpty(),
                        email = customer.email.orEmpty(),
                    ),
                errorMessage = null,
            )
    }

    /**
     * Each field setter keeps the draft uid, so an edited name, phone or email still travels with
     * the selected customer's uid.
     */
    fun updateCustomerName(value: String) {
        val sales = uiState
        uiState = sales.copy(customerDraft = sales.customerDraft.copy(name = value), errorMessage = null)
    }

    fun updateCustomerPhone(value: String) {
        val sales = uiState
        uiState = sales.copy(customerDraft = sales.customerDraft.copy(phone = value), errorMessage = null)
    }

    fun updateCustomerEmail(value: String) {
        val sales = uiState
        uiState = sales.copy(customerDraft = sales.customerDraft.copy(email = value), errorMessage = null)
    }

    /**
     * This also resets the uid, so the next sale carries no selected customer unless fields are
     * typed again.
     */
    fun clearCustomerDraft() {
        val sales = uiState
        uiState =
            sales.copy(
                customerLookupQuery = "",
                customerSuggestions = emptyList(),
                customerDraft = SaleCustomerDraft(),
                errorMessage = null,
            )
    }

    /**
     * Only the dialog text is cleared; the cart was never changed when the dialog opened.
     */
    fun dismissStockInsufficientDialog() {
        uiState = uiState.copy(stockInsufficientDialogMessage = null)
    }

    /**
     * Adds one unit, merging with an existing line for the same item uid. An existing line is
     * removed and appended again, so it moves to the end of the cart. Stock is checked only for
     * stock-enabled items with a known availableStock. Example: with 3 available and 3 in the
     * cart, the next quantity is 4, which exceeds 3.000001, so the dialog shows and the cart stays
     * unchanged.
     */
    fun addItemToCart(item: SaleCatalogItem) {
        val previousSales = uiState
        val existingLine = previousSales.cartLines.firstOrNull { it.itemUid == item.uid }
        val nextQuantity = (existingLine?.quantity ?: 0.0) + 1.0
        if (item.stockEnabled) {
            val availableStock = item.availableStock
            if (availableStock != null && nextQuantity > availableStock + STOCK_EPSILON) {
                // The label falls back from name to code to uid.
                showStockInsufficientDialog(
                    previousSales = previousSales,
                    itemLabel = item.itemName ?: item.itemCode ?: item.uid,
                )
                return
            }
        }

        val nextLines =
            if (existingLine == null) {
                // A new item becomes a fresh line through toCartLine, appended at the end.
                previousSales.cartLines + item.toCartLine()
            } else {
                previousSales.cartLines
                    .filterNot { it.itemUid == item.uid }
                    .plus(existingLine.copy(quantity = nextQuantity))
            }

        uiState = previousSales.buildCartUpdate(nextLines)
    }

    fun incrementCartLine(itemUid: String) {
        val previousSales = uiState
        // An unknown uid is ignored. Unlike addItemToCart, the map below keeps the line in its
        // place.
        val line = previousSales.cartLines.firstOrNull { it.itemUid == itemUid } ?: return
        val nextQuantity = line.quantity + 1.0
        // The check uses the line's own stock fields, which mergeSalesSnapshot refreshes. Lines
        // loaded from history have availableStock null and are not limited until a merge fills it
        // in.
        if (line.stockEnabled) {
            val availableStock = line.availableStock
            if (availableStock != null && nextQuantity > availableStock + STOCK_EPSILON) {
                showStockInsufficientDialog(
                    previousSales = previousSales,
                    itemLabel = line.itemName ?: line.itemCode ?: line.itemUid,
                )
                return
            }
        }

        val nextLines =
            previousSales.cartLines.map { entry ->
                if (entry.itemUid == itemUid) {
                    entry.copy(quantity = nextQuantity)
                } else {
                    entry
                }
            }

        uiState = previousSales.buildCartUpdate(nextLines)
    }

    /**
     * No stock check is needed, since lowering a quantity never needs more stock. A line at or
     * below 1.000001 is removed rather than going to zero or below, so 1.0 or 0.5 drops out and
     * 2.5 becomes 1.5. An unknown uid leaves the lines as they are, but buildCartUpdate still
     * clears messages.
     */
    fun decrementCartLine(itemUid: String) {
        val previousSales = uiState
        val nextLines =
            previousSales.cartLines.mapNotNull { line ->
                if (line.itemUid != itemUid) {
                    line
                } else if (line.quantity <= 1.000001) {
                    null
                } else {
                    line.copy(quantity = line.quantity - 1.0)
                }
            }

        uiState = previousSales.buildCartUpdate(nextLines)
    }

    /**
     * Removing an absent uid still goes through buildCartUpdate, which clears messages and
     * re-resolves the pay amount.
     */
    fun removeCartLine(itemUid: String) {
        val previousSales = uiState
        uiState = previousSales.buildCartUpdate(previousSales.cartLines.filterNot { it.itemUid == itemUid })
    }

    /**
     * A null multiPrice returns the line to NORMAL pricing. Any choice clears a manual price, so
     * only one pricing source is active on the line.
     */
    fun selectCartLineMultiPrice(
        itemUid: String,
        multiPrice: SaleMultiPriceOption?,
    ) {
        val previousSales = uiState
        val nextLines =
            previousSales.cartLines.map { line ->
                if (line.itemUid != itemUid) {
                    return@map line
                }
                line.copy(
                    priceMode = if (multiPrice == null) SalePriceMode.NORMAL else SalePriceMode.MULTI_PRICE,
                    selectedMultiPrice = multiPrice,
                    manualSellPrice = null,
                )
            }
        uiState = previousSales.buildCartUpdate(nextLines)
    }

    /**
     * Text that doesn't parse, or parses to zero or less, sets an error and leaves the cart
     * unchanged. A valid value switches the line to MANUAL_PRICE and drops any multi-price choice.
     * Example: "12.500" parses to 12500.
     */
    fun updateCartLineSellPrice(
        itemUid: String,
        rawValue: String,
    ) {
        val previousSales = uiState
        val parsedValue = parseAmount(rawValue)
        val errorMessage = if (parsedValue == null || parsedValue <= 0.0) "Harga jual tidak valid." else null
        if (errorMessage != null) {
            uiState =
                previousSales.copy(
                    errorMessage = errorMessage,
                )
            return
        }

        val nextLines =
            previousSales.cartLines.map { line ->
                if (line.itemUid != itemUid) {
                    return@map line
                }
                line.copy(
                    priceMode = SalePriceMode.MANUAL_PRICE,
                    selectedMultiPrice = null,
                    manualSellPrice = parsedValue,
                )
            }
        uiState = previousSales.buildCartUpdate(nextLines)
    }

    /**
     * An unknown uid returns with no change. The parsed value replaces the quantity instead of
     * adding to it, and is checked against stock with the same tolerance. Example: "2,5" parses to
     * 2.5 and passes only if availableStock is at least 2.499999.
     */
    fun updateCartLineQuantity(
        itemUid: String,
        rawValue: String,
    ) {
        val previousSales = uiState
        val line = previousSales.cartLines.firstOrNull { it.itemUid == itemUid } ?: return
        val parsedValue = parseAmount(rawValue)

        if (parsedValue == null || parsedValue <= 0.0) {
            uiState =
                previousSales.copy(
                    errorMessage = "Jumlah tidak valid.",
                )
            return
        }

        if (line.stockEnabled) {
            val availableStock = line.availableStock
            if (availableStock != null && parsedValue > availableStock + STOCK_EPSILON) {
                showStockInsufficientDialog(
                    previousSales = previousSales,
                    itemLabel = line.itemName ?: line.itemCode ?: line.itemUid,
                )
                return
            }
        }

        val nextLines =
            previousSales.cartLines.map { entry ->
                if (entry.itemUid == itemUid) {
                    entry.copy(quantity = parsedValue)
                } else {
                    entry
                }
            }

        uiState = previousSales.buildCartUpdate(nextLines)
    }

    /**
     * Clears the customer, cart, pay amount and edited transaction id. The selected payment method
     * and the discount and tax inputs with their modes are kept.
     */
    fun cancelSaleDraft() {
        val sales = uiState
        uiState =
            sales.copy(
                isSubmitting = false,
                customerLookupQuery = "",
                customerSuggestions = emptyList(),
                customerDraft = SaleCustomerDraft(),
                cartLines = emptyList(),
                payAmountInput = "",
                editingPayId = null,
                errorMessage = null,
                infoMessage = "Draft penjualan dibatalkan.",
            )
    }

    /**
     * Ignored while a preview is loading or a print runs. It needs a latestReceiptUid, which
     * merges, sales and historical drafts fill in.
     */
    fun openReceiptPreview() {
        val sales = uiState
        if (sales.isPreparingReceiptPreview || sales.isPrintingReceipt) {
            return
        }

        val receiptUid = sales.latestReceiptUid
        if (receiptUid.isNullOrBlank()) {
            uiState = sales.copy(errorMessage = "Belum ada transaksi yang bisa dicetak.")
            return
        }

        uiState = sales.copy(errorMessage = null)
        scope.launch {
            loadReceiptPreview(receiptUid)
        }
    }

    /**
     * Closes the preview and clears every receipt busy flag at once. It does not cancel coroutines
     * already running.
     */
    fun dismissReceiptPreview() {
        val sales = uiState
        uiState =
            sales.copy(
                receiptPreview = null,
                isPreparingReceiptPreview = false,
                isPrintingReceipt = false,
                isTestingPrinter = false,
                isSavingReceiptPdf = false,
            )
    }

    /**
     * Whether a toggle is allowed is decided by canTogglePrinterConnection. The direction comes
     * from the status at call time: any state other than CONNECTED leads to connect.
     */
    fun togglePrinterConnection() {
        val sales = uiState
        if (!sales.canTogglePrinterConnection) {
            return
        }

        val shouldConnect = !isPrinterConnected(sales)
        uiState =
            sales.copy(
                isTogglingPrinterConnection = true,
                errorMessage = null,
                infoMessage = if (shouldConnect) "Menghubungkan printer..." else "Memutuskan koneksi printer...",
            )

        // On success the returned status and its message are shown. On failure the status is read
        // again from the printer, so the UI shows what the printer now reports rather than the
        // status from before the attempt.
        scope.launch {
            runCatching {
                if (shouldConnect) {
                    receiptPrinter.connect(sales.printSettings)
                } else {
                    receiptPrinter.disconnect(sales.printSettings)
                }
            }.onSuccess { printerConnectionStatus ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        printerConnectionStatus = printerConnectionStatus,
                        infoMessage = printerConnectionStatus.message,
                    )
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        printerConnectionStatus =
                            receiptPrinter.getConnectionStatus(sales.printSettings),
                        errorMessage = error.message ?: "Koneksi printer gagal.",
                    )
            }
        }
    }

    /**
     * Needs an open preview, and only isPrintingReceipt guards repeats. A serial-port printer that
     * is not connected is marked as toggling and connected first through
     * ensurePrinterReadyForPrint; other output modes print with the status they already have. The
     * preview closes only when result.printed is true, so a result that did not print leaves it
     * open for another try.
     */
    fun printReceipt() {
        val sales = uiState
        val receipt = sales.receiptPreview ?: return
        if (sales.isPrintingReceipt) {
            return
        }

        uiState =
            sales.copy(
                isTogglingPrinterConnection = sales.printSettings.outputMode == ReceiptOutputMode.ESC_POS_SERIAL_PORT && !isPrinterConnected(sales),
                isPrintingReceipt = true,
                isTestingPrinter = false,
                isSavingReceiptPdf = false,
                errorMessage = null,
                infoMessage =
                    if (
                        sales.printSettings.outputMode == ReceiptOutputMode.ESC_POS_SERIAL_PORT &&
                        !isPrinterConnected(sales)
                    ) {
                        "Menghubungkan printer serial..."
                    } else {
                        sales.infoMessage
                    },
            )

        // Connecting and printing share one runCatching, so a failed connect skips printing and
        // ends in the failure branch. The pair carries the connection status into the success
        // branch.
        scope.launch {
            runCatching {
                val printerConnection = ensurePrinterReadyForPrint(sales)
                printerConnection to receiptPrinter.print(receipt)
            }.onSuccess { (printerConnectionStatus, result) ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        isPrintingReceipt = false,
                        isTestingPrinter = false,
                        receiptPreview = if (result.printed) null else uiState.receiptPreview,
                        printerConnectionStatus = printerConnectionStatus,
                        errorMessage = null,
                        infoMessage = result.message,
                    )
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        isPrintingReceipt = false,
                        isTestingPrinter = false,
                        printerConnectionStatus =
                            receiptPrinter.getConnectionStatus(sales.printSettings),
                        errorMessage = error.message ?: "Cetak struk gagal.",
                    )
            }
        }
    }

    /**
     * Uses the same connection path as printReceipt, but prints a test from the print settings and
     * needs no preview. Any open preview stays open.
     */
    fun testPrinter() {
        val sales = uiState
        if (sales.isTestingPrinter || sales.isPrintingReceipt) {
            return
        }

        uiState =
            sales.copy(
                isTogglingPrinterConnection = sales.printSettings.outputMode == ReceiptOutputMode.ESC_POS_SERIAL_PORT && !isPrinterConnected(sales),
                isPrintingReceipt = false,
                isTestingPrinter = true,
                isSavingReceiptPdf = false,
                errorMessage = null,
                infoMessage =
                    if (
                        sales.printSettings.outputMode == ReceiptOutputMode.ESC_POS_SERIAL_PORT &&
                        !isPrinterConnected(sales)
                    ) {
                        "Menghubungkan printer serial untuk test print..."
                    } else {
                        "Mengirim test print..."
                    },
            )

        scope.launch {
            runCatching {
                val printerConnection = ensurePrinterReadyForPrint(sales)
                printerConnection to receiptPrinter.printTest(sales.printSettings)
            }.onSuccess { (printerConnectionStatus, result) ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        isTestingPrinter = false,
                        printerConnectionStatus = printerConnectionStatus,
                        errorMessage = null,
                        infoMessage = result.message,
                    )
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        isTogglingPrinterConnection = false,
                        isTestingPrinter = false,
                        printerConnectionStatus =
                            receiptPrinter.getConnectionStatus(sales.printSettings),
                        errorMessage = error.message ?: "Test print gagal.",
                    )
            }
        }
    }

    /**
     * Exports the open preview on IO, guarded against a running export or print. The info message
     * gets the file path appended only when result.exported is true and a path is present.
     */
    fun saveReceiptPdf() {
        val sales = uiState
        val receipt = sales.receiptPreview ?: return
        if (sales.isSavingReceiptPdf || sales.isPrintingReceipt) {
            return
        }

        uiState =
            sales.copy(
                isSavingReceiptPdf = true,
                errorMessage = null,
            )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    receiptPdfExporter.export(receipt)
                }
            }.onSuccess { result ->
                uiState =
                    uiState.copy(
                        isSavingReceiptPdf = false,
                        errorMessage = null,
                        infoMessage =
                            if (result.exported && result.filePath != null) {
                                "${result.message} ${result.filePath}"
                            } else {
                                result.message
                            },
                    )
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        isSavingReceiptPdf = false,
                        errorMessage = error.message ?: "Simpan PDF gagal.",
                    )
            }
        }
    }

    /**
     * The new settings and their printer status are applied at once and then persisted on IO. The
     * success branch writes the same values again, together with the confirmation message.
     */
    fun savePrintSettings(settings: SalesPrintSettings) {
        val sales = uiState
        uiState =
            sales.copy(
                printSettings = settings,
                printerConnectionStatus = receiptPrinter.getConnectionStatus(settings),
                infoMessage = "Menyimpan pengaturan cetak...",
                errorMessage = null,
            )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.savePrintSettings(session, settings)
                }
            }.onSuccess {
                uiState =
                    uiState.copy(
                        printSettings = settings,
                        printerConnectionStatus = receiptPrinter.getConnectionStatus(settings),
                        infoMessage = "Pengaturan cetak disimpan.",
                        errorMessage = null,
                    )
            }.onFailure { error ->
                // Only the settings applied before saving are taken back.
                uiState =
                    uiState.copy(
                        printSettings = sales.printSettings,
                        printerConnectionStatus = receiptPrinter.getConnectionStatus(sales.printSettings),
                        infoMessage = sales.infoMessage,
                        errorMessage = error.message ?: "Pengaturan cetak gagal disimpan.",
                    )
            }
        }
    }

    /**
     * A save already in progress blocks a second one, because the flag is only cleared by the
     * merge or the failure branch.
     */
    fun saveReceiptIdentity(input: SaveReceiptIdentityInput) {
        val sales = uiState
        if (sales.isSavingReceiptIdentity) {
            return
        }

        uiState =
            sales.copy(
                isSavingReceiptIdentity = true,
                errorMessage = null,
                infoMessage = "Menyimpan identitas struk...",
            )

        // Saving and reloading run in one block, so the merged state reflects the save.
        scope.launch {
            // If saving throws, the reload is skipped and the failure branch restores the earlier
            // info message.
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.saveReceiptIdentity(session, input)
                    salesRepository.loadSnapshot(
                        session = session,
                        itemSearchQuery = sales.searchQuery,
                        customerSearchQuery = sales.customerLookupQuery,
                    )
                }
            }.onSuccess { snapshot ->
                val updatedState =
                    mergeSalesSnapshot(
                        previousSales = uiState,
                        searchQuery = sales.searchQuery,
                        customerLookupQuery = sales.customerLookupQuery,
                        snapshot = snapshot,
                        infoMessage = "Identitas struk disimpan.",
                        preferredReceiptUid = sales.latestReceiptUid,
                    )

                // The version is the value from call time plus one, so the identity screen sees a
                // change. mergeSalesSnapshot has already switched isSavingReceiptIdentity off.
                uiState =
                    updatedState.copy(
                        receiptIdentityMutationVersion = sales.receiptIdentityMutationVersion + 1,
                    )
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        errorMessage = error.message ?: "Identitas struk gagal disimpan.",
                        isSavingReceiptIdentity = false,
                        infoMessage = sales.infoMessage,
                    )
            }
        }
    }

    /**
     * Each cashier action hands mutateCashier a block returning a cashier uid or null. Here the
     * block's result is whatever createCashier returns.
     */
    fun createCashier(
        name: String,
        pin: String,
        pinConfirmation: String,
    ) = mutateCashier(
        startMessage = "Menyimpan kasir...",
        successMessage = "Kasir baru disimpan.",
    ) {
        salesRepository.createCashier(
            session = session,
            input =
                CreateCashierInput(
                    name = name,
                    pin = pin,
                    pinConfirmation = pinConfirmation,
                ),
        )
    }

    fun updateCashier(
        uid: String,
        name: String,
        newPin: String,
        pinConfirmation: String,
        currentPin: String,
    ) = mutateCashier(
        startMessage = "Menyimpan perubahan kasir...",
        successMessage = "Data kasir diperbarui.",
    ) {
        salesRepository.updateCashier(
            session = session,
            input =
                UpdateCashierInput(
                    uid = uid,
                    name = name,
                    newPin = newPin,
                    pinConfirmation = pinConfirmation,
                    currentPin = currentPin,
                ),
        )
        // The edited cashier's uid is the block result.
        uid
    }

    fun activateCashier(
        uid: String,
        pin: String,
    ) = mutateCashier(
        startMessage = "Mengaktifkan kasir...",
        successMessage = "Kasir aktif diperbarui.",
    ) {
        salesRepository.activateCashier(session = session, cashierUid = uid, pin = pin)
        // The activated cashier's uid is the block result.
        uid
    }

    fun logoutCashier(uid: String) = mutateCashier(
        startMessage = "Memproses logout kasir...",
        successMessage = "Kasir berhasil logout.",
    ) {
        salesRepository.logoutCashier(session = session, cashierUid = uid)
        // The logged-out cashier's uid is the block result.
        uid
    }

    fun deleteCashier(uid: String) = mutateCashier(
        startMessage = "Menghapus kasir...",
        successMessage = "Kasir dihapus.",
    ) {
        salesRepository.deleteCashier(session = session, cashierUid = uid)
        // Deleting one cashier returns null as the block result.
        null
    }

    fun deleteAllCashiers() = mutateCashier(
        startMessage = "Menghapus semua kasir...",
        successMessage = "Semua kasir dihapus.",
    ) {
        salesRepository.deleteAllCashiers(session = session)
        // Deleting all cashiers also returns null.
        null
    }

    fun selectPaymentMethod(paymentMethod: String) {
        val sales = uiState
        uiState = sales.copy(selectedPaymentMethod = paymentMethod, errorMessage = null)
    }

    fun updatePayAmountInput(value: String) {
        val sales = uiState
        uiState = sales.copy(payAmountInput = value, errorMessage = null)
    }

    /**
     * Goes through buildTotalsUpdate so the pay amount can follow the new total; the three setters
     * below work the same way.
     */
    fun updateTransactionDiscountInput(value: String) {
        val sales = uiState
        uiState = sales.buildTotalsUpdate(transactionDiscountInput = value, errorMessage = null)
    }

    fun selectTransactionDiscountMode(mode: SaleAdjustmentMode) {
        val sales = uiState
        uiState = sales.buildTotalsUpdate(transactionDiscountMode = mode, errorMessage = null)
    }

    fun updateTaxInput(value: String) {
        val sales = uiState
        uiState = sales.buildTotalsUpdate(taxInput = value, errorMessage = null)
    }

    fun selectTaxMode(mode: SaleAdjustmentMode) {
        val sales = uiState
        uiState = sales.buildTotalsUpdate(taxMode = mode, errorMessage = null)
    }

    fun selectMoneyNominal(amount: Double) {
        val sales = uiState
        // The pay input is set directly, without auto-fill. Once it reads as an amount different
        // from the total, later cart changes keep it: with a total of 45000, picking 50000 stays
        // 50000 after an item is added.
        uiState = sales.copy(payAmountInput = formatCompactAmount(amount), errorMessage = null)
    }

    /**
     * Guards run in order: a running submit, an empty cart, a blank payment method, then an
     * unreadable pay amount. Each failed guard only sets an error. The pay amount is not compared
     * with the total here.
     */
    fun processSale() {
        val previousSales = uiState
        if (previousSales.isSubmitting) {
            return
        }

        if (previousSales.cartLines.isEmpty()) {
            uiState = previousSales.copy(errorMessage = "Belum ada barang di keranjang.")
            return
        }

        val paymentMethod = previousSales.selectedPaymentMethod
        if (paymentMethod.isNullOrBlank()) {
            uiState = previousSales.copy(errorMessage = "Pilih cara bayar terlebih dahulu.")
            return
        }

        val payAmount = parseAmount(previousSales.payAmountInput)
        if (payAmount == null) {
            uiState = previousSales.copy(errorMessage = "Jumlah uang tidak valid.")
            return
        }

        val editingPayId = previousSales.editingPayId
        val transactionDiscountMode = previousSales.transactionDiscountMode
        // A blank or unreadable discount or tax input counts as 0.0.
        val transactionDiscountInput = parseAmount(previousSales.transactionDiscountInput) ?: 0.0
        val taxMode = previousSales.taxMode
        val taxInput = parseAmount(previousSales.taxInput) ?: 0.0
        // The lines are copied before launching, so edits made during the submit do not change
        // what is sent. sellPrice is the line's resolved price.
        val cartLines =
            previousSales.cartLines.map { line ->
                SaleLineInput(
                    itemUid = line.itemUid,
                    itemCode = line.itemCode,
                    itemName = line.itemName,
                    sellPrice = line.sellPrice,
                    buyPrice = line.buyPrice,
                    quantity = line.quantity,
                    unit = line.unit,
                    productType = line.productType,
                    discount = line.discount,
                    discountType = line.discountType,
                    stockEnabled = line.stockEnabled,
                )
            }
        // This is null when the customer draft is empty.
        val customerInput = previousSales.toCustomerInput()

        uiState =
            previousSales.copy(
                isSubmitting = true,
                errorMessage = null,
                infoMessage = "Menyimpan penjualan...",
            )

        // A non-null editingPayId turns the submit into an edit of that stored transaction.
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    salesRepository.submitSale(
                        session,
                        SubmitSaleInput(
                            editPayId = editingPayId,
                            paymentMethod = paymentMethod,
                            payAmount = payAmount,
                            transactionDiscountMode = transactionDiscountMode,
                            transactionDiscountValue = transactionDiscountInput,
                            taxMode = taxMode,
                            taxValue = taxInput,
                            lines = cartLines,
                            customer = customerInput,
                        ),
                    )
                }
            }.onSuccess { result ->
                onLocalDataChanged()
                // The reload resets the cart and leaves isSubmitting true until its merge or
                // failure clears it. preferredReceiptUid makes the new sale the latest receipt
                // even if the snapshot names another.
                refreshSnapshot(
                    salesInfoMessage = result.message,
                    resetSalesCart = true,
                    preferredReceiptUid = result.payUid,
                    autoOpenReceiptUid =
                        result.payUid.takeIf {
                            // Uses the print setting from call time, not one saved during the
                            // submit.
                            previousSales.printSettings.autoOpenPreviewAfterSale
                        },
                )
                // Runs right after the reload is launched, before it finishes.
                onSaleSubmitted()
            }.onFailure { error ->
                uiState =
                    uiState.copy(
                        isSubmitting = false,
                        errorMessage = error.message ?: "Penjualan gagal disimpan.",
                    )
            }
        }
    }

    /**
     * Rebuilds a stored sale as an editable draft. Each line keeps its stored price as a manual
     * price, and availableStock is null, so increments are not stock-limited until a merge
     * refreshes the line.
     */
    fun loadHistoricalSaleDraft(detail: TransactionHistorySaleDetail) {
        val sales = uiState
        val cartLines =
            detail.lines.map { line ->
                SaleCartLine(
                    itemUid = line.itemUid,
                    itemCode = line.itemCode,
                    itemName = line.itemName,
                    normalSellPrice = line.sellPrice,
                    buyPrice = line.buyPrice,
                    quantity = line.quantity,
                    unit = line.unit,
                    productType = line.productType,
                    discount = line.discount,
                    discountType = normalizeSaleDiscountType(line.discountType),
                    stockEnabled = line.stockEnabled,
                    availableStock = null,
                    packetSellPrice = null,
                    packetSellQuantity = null,
                    priceMode = SalePriceMode.MANUAL_PRICE,
                    selectedMultiPrice = null,
                    manualSellPrice = line.sellPrice,
                )
            }
        // Percent wins whenever it is above zero. Example: percent 10 with nominal 5000 reloads as
        // PERCENT with 10, while percent 0 falls back to the nominal value.
        val transactionDiscountMode =
            if (detail.discountTotalPercent > 0.0) SaleAdjustmentMode.PERCENT else SaleAdjustmentMode.NOMINAL
        val transactionDiscountInput =
            if (transactionDiscountMode == SaleAdjustmentMode.PERCENT) {
                detail.discountTotalPercent
            } else {
                detail.discountTotalNominal
            }
        val taxMode =
            if (detail.taxPercent > 0.0) SaleAdjustmentMode.PERCENT else SaleAdjustmentMode.NOMINAL
        val taxInput =
            if (taxMode == SaleAdjustmentMode.PERCENT) {
                detail.taxPercent
            } else {
                detail.taxNominal
            }

        // The pay amount is taken from the stored sale instead of being auto-filled. editingPayId
        // makes the next processSale edit this transaction, and the preview is closed.
        uiState =
            sales.copy(
                customerLookupQuery = "",
                customerSuggestions = emptyList(),
                customerDraft = detail.customer?.toCustomerDraft() ?: SaleCustomerDraft(),
                selectedPaymentMethod =
                    detail.paymentMethod
                        ?.takeIf { it.isNotBlank() }
                        ?: sales.selectedPaymentMethod,
                cartLines = cartLines,
                transactionDiscountMode = transactionDiscountMode,
                transactionDiscountInput = formatCompactAmount(transactionDiscountInput),
                taxMode = taxMode,
                taxInput = formatCompactAmount(taxInput),
                payAmountInput = formatCompactAmount(detail.payAmount),
                editingPayId = detail.payId,
                latestReceiptUid = detail.payUid ?: sales.latestReceiptUid,
                receiptPreview = null,
                errorMessage = null,
                infoMessage = "Mengedit transaksi lama. No. struk ${detail.payId}.",
            )
    }

    /**
     * After this, launches on the scope no longer run, so the view model should not be used again.
     */
    fun dispose() {
        scope.cancel()
    }

    /**
     * Builds a complete new state from a snapshot. Cart, customer draft, adjustments, edited id
     * and mutation counters come from previousSales, while catalog, customers, methods, cashiers,
     * print settings, identity and entitlement come from the snapshot.
     */
    internal fun mergeSalesSnapshot(
        previousSales: SalesUiState?,
        searchQuery: String,
        customerLookupQuery: String,
        snapshot: SalesSnapshot,
        infoMessage: String?,
        preferredReceiptUid: String?,
    ): SalesUiState {
        // Indexes the snapshot items by uid, so each cart line finds its item in one lookup.
        val snapshotItemsByUid = snapshot.items.associateBy { it.uid }
        // The previous method is kept if the snapshot still offers it; otherwise the first method
        // equal to "Tunai" ignoring case is used, then the first offered one, else null. Example:
        // a previous "QRIS" missing from ["Tunai", "Debit"] becomes "Tunai".
        val selectedPaymentMethod =
            previousSales?.selectedPaymentMethod
                ?.takeIf { snapshot.paymentMethods.contains(it) }
                ?: snapshot.paymentMethods.firstOrNull { it.equals(DEFAULT_PAYMENT_METHOD, ignoreCase = true) }
                ?: snapshot.paymentMethods.firstOrNull()

        // Only the stock fields of each line are refreshed. Prices and quantities stay, and lines
        // whose uid is absent from snapshot.items keep their old stock values.
        val mergedCartLines =
            (previousSales?.cartLines ?: emptyList()).map { line ->
                snapshotItemsByUid[line.itemUid]?.let { item ->
                    line.copy(
                        stockEnabled = item.stockEnabled,
                        availableStock = item.availableStock,
                    )
                } ?: line
            }

        // A temporary state holding just the cart and adjustments, so resolvePayAmountInput can
        // compute the new total.
        val baseSalesState =
            SalesUiState(
                cartLines = mergedCartLines,
                transactionDiscountMode = previousSales?.transactionDiscountMode ?: SaleAdjustmentMode.NOMINAL,
                transactionDiscountInput = previousSales?.transactionDiscountInput.orEmpty(),
                taxMode = previousSales?.taxMode ?: SaleAdjustmentMode.NOMINAL,
                taxInput = previousSales?.taxInput.orEmpty(),
                editingPayId = previousSales?.editingPayId,
            )
        // With previousSales as the reference, a pay input that matched the old total follows the
        // new one.
        val resolvedPayAmountInput = resolvePayAmountInput(previousSales, baseSalesState)

        // Fields not listed take SalesUiState defaults. Every busy flag ends false, the error and
        // preview are cleared, and printer status is read again for the snapshot's settings.
        // latestReceiptUid prefers the passed uid, then the snapshot's, then the previous one.
        return SalesUiState(
            isLoading = false,
            isSubmitting = false,
            searchQuery = searchQuery,
            customerLookupQuery = customerLookupQuery,
            catalogItems = snapshot.items,
            customerSuggestions = snapshot.customers,
            customerDraft = previousSales?.customerDraft ?: SaleCustomerDraft(),
            paymentMethods = snapshot.paymentMethods,
            moneyNominals = snapshot.moneyNominals,
            cashiers = snapshot.cashiers,
            selectedPaymentMethod = selectedPaymentMethod,
            cartLines = mergedCartLines,
            transactionDiscountMode = baseSalesState.transactionDiscountMode,
            transactionDiscountInput = baseSalesState.transactionDiscountInput,
            taxMode = baseSalesState.taxMode,
            taxInput = baseSalesState.taxInput,
            payAmountInput = resolvedPayAmountInput,
            editingPayId = baseSalesState.editingPayId,
            latestReceiptUid = preferredReceiptUid ?: snapshot.latestReceiptUid ?: previousSales?.latestReceiptUid,
            receiptPreview = null,
            printSettings = snapshot.printSettings,
            receiptIdentity = snapshot.receiptIdentity,
            printerConnectionStatus = receiptPrinter.getConnectionStatus(snapshot.printSettings),
            isTogglingPrinterConnection = false,
            isPreparingReceiptPreview = false,
            isPrintingReceipt = false,
            isTestingPrinter = false,
            isSavingReceiptPdf = false,
            isSavingReceiptIdentity = false,
            isMutatingCashiers = false,
            receiptIdentityMutationVersion = previousSales?.receiptIdentityMutationVersion ?: 0L,
            cashierMutationVersion = previousSales?.cashierMutationVersion ?: 0L,
            cashierMutationFocusUid = previousSales?.cashierMutationFocusUid,
            entitlement = snapshot.entitlement,
            activeCashierName = snapshot.activeCashier?.name,
            stockInsufficientDialogMessage = previousSales?.stockInsufficientDialogMessage,
            errorMessage = null,
            infoMessage = infoMessage,
        )
    }

    /**
     * Suspends in the caller's coroutine, so refreshSnapshot can run it right after its merge. On
     * success latestReceiptUid is set from the loaded receipt, keeping later previews and prints
     * on it.
     */
    private suspend fun loadReceiptPreview(receiptUid: String) {
        uiState =
            uiState.copy(
                isPreparingReceiptPreview = true,
                isSavingReceiptPdf = false,
                errorMessage = null,
            )

        runCatching {
            withContext(IxvarelDispatchers.io) {
                salesRepository.loadReceipt(session, receiptUid)
            }
        }.onSuccess { receipt ->
            uiState =
                uiState.copy(
                    isPreparingReceiptPreview = false,
                    receiptPreview = receipt,
                    latestReceiptUid = receipt.payUid,
                    errorMessage = null,
                )
        }.onFailure { error ->
            uiState =
                uiState.copy(
                    isPreparingReceiptPreview = false,
                    errorMessage = error.message ?: "Struk gagal dimuat.",
                )
        }
    }

    /**
     * Every cart edit goes through here. It clears the dialog, error and info messages, resets the
     * toggle and test flags and re-reads the printer status. The pay amount is re-resolved with
     * the state before the edit as the reference.
     */
    private fun SalesUiState.buildCartUpdate(cartLines: List<SaleCartLine>): SalesUiState {
        val updatedSales =
            copy(
                cartLines = cartLines,
                printerConnectionStatus = receiptPrinter.getConnectionStatus(printSettings),
                isTogglingPrinterConnection = false,
                isTestingPrinter = false,
                stockInsufficientDialogMessage = null,
                errorMessage = null,
                infoMessage = null,
            )
        val resolvedPayAmountInput =
            resolvePayAmountInput(
                previousSales = this,
                candidateSales = updatedSales,
            )

        return updatedSales.copy(payAmountInput = resolvedPayAmountInput)
    }

    /**
     * The defaults equal the current values, so callers pass only what changed; errorMessage keeps
     * the current error unless given.
     */
    private fun SalesUiState.buildTotalsUpdate(
        transactionDiscountMode: SaleAdjustmentMode = this.transactionDiscountMode,
        transactionDiscountInput: String = this.transactionDiscountInput,
        taxMode: SaleAdjustmentMode = this.taxMode,
        taxInput: String = this.taxInput,
        errorMessage: String? = this.errorMessage,
    ): SalesUiState {
        val updatedSales =
            copy(
                transactionDiscountMode = transactionDiscountMode,
                transactionDiscountInput = transactionDiscountInput,
                taxMode = taxMode,
                taxInput = taxInput,
                errorMessage = errorMessage,
            )
        val resolvedPayAmountInput =
            resolvePayAmountInput(
                previousSales = this,
                candidateSales = updatedSales,
            )
        return updatedSales.copy(payAmountInput = resolvedPayAmountInput)
    }

    /**
     * Decides whether the pay input follows the total. Example: with a previous total of 50000 and
     * an input reading 50000, a new total of 65000 fills the new total in; an input of 100000 is
     * kept.
     */
    private fun resolvePayAmountInput(
        previousSales: SalesUiState?,
        candidateSales: SalesUiState,
    ): String {
        // An empty cart always empties the pay input.
        if (candidateSales.cartLines.isEmpty()) {
            return ""
        }

        val previousPayInput = previousSales?.payAmountInput.orEmpty()
        val previousParsed = parseInputAmount(previousPayInput)
        val previousTotalAmount = previousSales?.totalAmount ?: 0.0
        // The pay amount keeps following the total until the user enters a different amount.
        val shouldAutoFillByTotal =
            previousPayInput.isBlank() ||
                (previousParsed != null && abs(previousParsed - previousTotalAmount) < 0.000001)

        return if (shouldAutoFillByTotal) {
            formatCompactAmount(candidateSales.totalAmount)
        } else {
            previousPayInput
        }
    }

    /**
     * Builds on the state before the change, so the cart and pay amount stay as they were and only
     * the dialog text is set.
     */
    private fun showStockInsufficientDialog(
        previousSales: SalesUiState,
        itemLabel: String,
    ) {
        uiState =
            previousSales.copy(
                stockInsufficientDialogMessage =
                    "Stok ${itemLabel} kurang. Silakan lakukan pembelian untuk menambah stok.",
                errorMessage = null,
            )
    }

    /**
     * The flag blocks a second cashier change while one is running. The state from call time is
     * passed on as current.
     */
    private fun mutateCashier(
        startMessage: String,
        successMessage: String,
        focusUidOnSuccess: String? = null,
        mutation: suspend SalesRepository.() -> String?,
    ) {
        val sales = uiState
        if (sales.isMutatingCashiers) {
            return
        }

        uiState =
            sales.copy(
                isMutatingCashiers = true,
                errorMessage = null,
                infoMessage = startMessage,
            )

        // The reload runs after the mutation and is merged together with the version bump, so the
        // cashier screen always sees cashierMutationVersion change.
        scope.launch {
            // The mutation block runs with the repository as its receiver, inside this launched
            // coroutine.
            mutateCashierBody(
                mutation = mutation,
                current = sales,
                focusUidOnSuccess = focusUidOnSuccess,
                successMessage = successMessage,
            )
        }
    }

    /**
     * Only the CONNECTED state counts; every other state is treated as disconnected.
     */
    private fun isPrinterConnected(state: SalesUiState): Boolean {
        return state.printerConnectionStatus.state == ReceiptPrinterConnectionState.CONNECTED
    }

    /**
     * Connects only for a serial-port printer not yet connected. Every other case just reports the
     * current status for the settings, without a connection attempt.
     */
    private suspend fun ensurePrinterReadyForPrint(current: SalesUiState): ReceiptPrinterConnectionStatus {
        return if (
            current.printSettings.outputMode == ReceiptOutputMode.ESC_POS_SERIAL_PORT &&
            !isPrinterConnected(current)
        ) {
            receiptPrinter.connect(current.printSettings)
        } else {
            receiptPrinter.getConnectionStatus(current.printSettings)
        }
    }

    /**
     * Returns null when name, phone and email are all blank after trimming, so no customer is
     * sent. Otherwise blank phone or email become null, the name is sent trimmed, possibly empty,
     * and a blank uid becomes null.
     */
    private fun SalesUiState.toCustomerInput(): SaleCustomerInput? {
        val normalizedName = customerDraft.name.trim()
        val normalizedPhone = customerDraft.phone.trim().ifBlank { null }
        val normalizedEmail = customerDraft.email.trim().ifBlank { null }
        if (normalizedName.isBlank() && normalizedPhone == null && normalizedEmail == null) {
            return null
        }
        return SaleCustomerInput(
            uid = customerDraft.uid?.trim()?.takeIf { it.isNotBlank() },
            name = normalizedName,
            phone = normalizedPhone,
            email = normalizedEmail,
        )
    }

    /**
     * A blank or whitespace uid becomes null, and null phone or email become empty text for the
     * edit fields.
     */
    private fun SaleCustomerInput.toCustomerDraft(): SaleCustomerDraft {
        return SaleCustomerDraft(
            uid = uid?.trim()?.takeIf { it.isNotBlank() },
            name = name,
            phone = phone.orEmpty(),
            email = email.orEmpty(),
        )
    }

    /**
     * Reads amounts typed with either comma or dot grouping. Spaces are removed first, and blank
     * input gives null.
     */
    private fun parseAmount(rawValue: String): Double? {
        val normalizedInput =
            rawValue
                .trim()
                .replace(" ", "")
        if (normalizedInput.isBlank()) {
            return null
        }

        val normalizedNumber =
            when {
                // With both separators, the one appearing last is the decimal mark: "1.234,56"
                // gives 1234.56 and "1,234.56" gives 1234.56.
                normalizedInput.contains(',') && normalizedInput.contains('.') -> {
                    val lastComma = normalizedInput.lastIndexOf(',')
                    val lastDot = normalizedInput.lastIndexOf('.')
                    if (lastComma > lastDot) {
                        normalizedInput.replace(".", "").replace(',', '.')
                    } else {
                        normalizedInput.replace(",", "")
                    }
                }

                // A comma alone is the decimal mark and dots are dropped: "12,5" gives 12.5.
                normalizedInput.contains(',') -> normalizedInput.replace(".", "").replace(',', '.')
                normalizedInput.contains('.') -> {
                    val parts = normalizedInput.split('.')
                    // Dots are treated as grouping only when every part after the first has three
                    // digits: "1.250.000" gives 1250000 and "1.500" gives 1500, while "1.5" stays
                    // 1.5.
                    if (parts.size > 1 && parts.drop(1).all { it.length == 3 }) {
                        parts.joinToString(separator = "")
                    } else {
                        normalizedInput
                    }
                }

                else -> normalizedInput
            }

        // Anything still not numeric, such as text with currency letters, gives null.
        return normalizedNumber.toDoubleOrNull()
    }

    private companion object {
        /**
         * Fallback method chosen by mergeSalesSnapshot, matched ignoring case.
         */
        const val DEFAULT_PAYMENT_METHOD = "Tunai"
        /**
         * Tolerance for floating-point quantities in stock checks: with 2.0 available, a quantity
         * of 2.0000005 still passes.
         */
        const val STOCK_EPSILON = 0.000001
    }
}
