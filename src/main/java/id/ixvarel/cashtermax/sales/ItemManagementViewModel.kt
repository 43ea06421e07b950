/*
 * Holds the state of an item management screen: a searchable, sortable item list, one editor for
 * creating or editing a single item, and bulk actions for Excel import, stock recap and deleting
 * all items. In init, the search text, the sort option and the session's data-change stream are
 * combined, and each emission reloads the list through mapLatest, so a newer trigger cancels a
 * load still running. Editor edits go through mutateEditor, and saveEditor validates the editor
 * into a SaveManagedItemInput before the save runs on the IO dispatcher. Successful writes call
 * notifyDataChanged for the session user, which the list pipeline observes. All work runs in one
 * Main-thread scope that dispose cancels.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.ItemManagementSortOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The internal session and repository are reachable by the helpers that receive this view model as
 * a whole: the detail loader, the saver and the stock recap runner. onItemSaved runs after a save,
 * a recap, or an import that changed at least one row. onItemDeleted runs after a single delete or
 * a delete-all.
 */
class ItemManagementViewModel(
    internal val session: UserSession,
    internal val repository: ItemManagementRepository,
    private val excelImporter: ItemExcelImporter,
    private val sessionDatabaseHolder: SessionDatabaseHolder,
    initialSortOption: ItemManagementSortOption = ItemManagementSortOption.NEWEST_FIRST,
    private val onItemSaved: () -> Unit = {},
    private val onItemDeleted: () -> Unit = {},
) {
    // SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings.
    // Dispatchers.Main means every uiState write in these coroutines happens on the main thread,
    // and only the blocks wrapped in withContext(IxvarelDispatchers.io) leave it.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // A MutableStateFlow drops a value equal to its current one. Setting the same query twice
    // therefore starts no new load.
    internal val searchQueryState = MutableStateFlow("")
    // Seeded with the same initialSortOption as uiState, so the first load and the displayed sort
    // agree.
    internal val sortOptionState = MutableStateFlow(initialSortOption)

    // Starts with isLoading true, because the list is empty until the first load finishes. Only
    // this class can replace it.
    var uiState by mutableStateOf(
        ItemManagementUiState(
            isLoading = true,
            sortOption = initialSortOption,
        )
    )
        internal set

    init {
        // Runs for the whole life of the scope and stops only when dispose cancels it.
        scope.launch {
            // combine emits only after every source has produced a value. The onStart call gives
            // the data-change stream an early value, so the first load can start without waiting
            // for a real change. The change value itself is ignored; it only retriggers the
            // current query and sort.
            combine(
                searchQueryState,
                sortOptionState,
                sessionDatabaseHolder.observeDataChanges(session.userId).onStart { emitZeroOnStart() },
            ) { query, sort, _ ->
                query to sort
            }
                .mapLatest { (query, sort) ->
                    // A failed load is reported here instead of in a catch after mapLatest, which
                    // would end the flow: the next search, sort or data change loads again.
                    try {
                        // If a newer query, sort or data change arrives while this load runs,
                        // mapLatest cancels it and starts again with the new pair.
                        loadItemsForQuery(query to sort)
                    } catch (throwable: CancellationException) {
                        // Cancellation must pass through. Otherwise a load cancelled by mapLatest
                        // would fall into the catch below and show an error message.
                        throw throwable
                    } catch (throwable: Exception) {
                    // The previous items stay in place; only the loading flag and the error text
                    // change.
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = throwable.message ?: "Daftar barang gagal dimuat.",
                    )
                        // filterNotNull drops this null, so the collector below never clears the
                        // list after a failure.
                        null
                    }
                }
                .filterNotNull()
                .collect { items ->
                    uiState = uiState.copy(
                        isLoading = false,
                        items = items,
                        errorMessage = null,
                    )
                }
        }
    }

    // The loading flag and the new text show at once. The reload then happens in the init pipeline
    // when searchQueryState emits.
    fun updateSearch(searchQuery: String) {
        uiState = uiState.copy(
            isLoading = true,
            searchQuery = searchQuery,
            errorMessage = null,
        )
        searchQueryState.value = searchQuery
    }

    // This early return is needed because an equal value would not make sortOptionState emit.
    // Setting isLoading here would then leave the list marked as loading with no reload coming.
    fun updateSortOption(sortOption: ItemManagementSortOption) {
        if (sortOptionState.value == sortOption) return
        uiState = uiState.copy(
            isLoading = true,
            sortOption = sortOption,
            errorMessage = null,
        )
        sortOptionState.value = sortOption
    }

    // A new item starts with stock tracking on and no wholesale or multi-price rows. There is no
    // itemUid, so deleteCurrentItem does nothing for this editor.
    fun openCreateItem() {
        uiState = uiState.copy(
            editor = ItemEditorUiState(
                isNewItem = true,
                stockEnabled = true,
                wholesalePrices = emptyList(),
                multiPrices = emptyList(),
            ),
            errorMessage = null,
        )
    }

    // The editor opens at once with isLoading set. The loaded detail replaces the whole
    // editor state when it arrives.
    fun openEditItem(itemUid: String) {
        uiState = uiState.copy(
            editor = ItemEditorUiState(
                itemUid = itemUid,
                isNewItem = false,
                isLoading = true,
            ),
            errorMessage = null,
        )
        // The detail loads on the IO dispatcher, and the result is applied back on Main.
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    ItemDetailLoader(this@ItemManagementViewModel, itemUid)()
                }
            }.onSuccess { detail ->
                val currentEditor = uiState.editor ?: return@onSuccess
                // Drops a stale result. If the editor was closed, or another item was opened
                // before this load finished, the result is discarded.
                if (currentEditor.itemUid != itemUid) return@onSuccess
                // The whole editor is replaced, so anything typed into it while isLoading was set
                // is overwritten by the loaded values.
                uiState = uiState.copy(editor = detail.toEditorState())
            }.onFailure { throwable ->
                val currentEditor = uiState.editor ?: return@onFailure
                // The same staleness check as for success: a failure for an item no longer open is
                // ignored.
                if (currentEditor.itemUid != itemUid) return@onFailure
                uiState = uiState.copy(
                    editor = currentEditor.copy(
                        isLoading = false,
                        errorMessage = throwable.message ?: "Detail barang gagal dimuat.",
                    ),
                )
            }
        }
    }

    // A save or delete already running is not cancelled. Its success handler sets editor to null
    // anyway, and its failure handler finds no editor and does nothing.
    fun dismissEditor() {
        uiState = uiState.copy(editor = null)
    }

    // Clears only the dialog text; any inline errorMessage stays.
    fun dismissValidationDialog() {
        mutateEditor { current ->
            current.copy(validationDialogMessage = null)
        }
    }

    // Only a new item gets a generated code. For an existing item, the editor is returned
    // unchanged, so its code cannot be replaced this way.
    fun regenerateAutoItemCode() {
        mutateEditor { current ->
            if (!current.isNewItem) return@mutateEditor current
            current.copy(
                itemCode = generateAutomaticItemCode(),
                errorMessage = null,
                validationDialogMessage = null,
            )
        }
    }

    // Every field setter clears both errorMessage and validationDialogMessage, so a stale message
    // disappears as soon as the user edits any field.
    fun updateEditorItemCode(value: String) {
        mutateEditor { current ->
            current.copy(
                itemCode = value,
                errorMessage = null,
                validationDialogMessage = null,
            )
        }
    }

    fun updateEditorItemName(value: String) {
        mutateEditor { current ->
            current.copy(
                itemName = value,
                errorMessage = null,
                validationDialogMessage = null,
            )
        }
    }

    fun updateEditorBuyPrice(value: String) {
        mutateEditor { current ->
            current.copy(buyPriceInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorSellPrice(value: String) {
        mutateEditor { current ->
            current.copy(sellPriceInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorUnit(value: String) {
        mutateEditor { current ->
            current.copy(unit = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    // Only the flag changes here. currentStockDisplay is left as loaded and still goes into the
    // saved input.
    fun updateEditorStockEnabled(value: Boolean) {
        mutateEditor { current ->
            current.copy(
                stockEnabled = value,
                errorMessage = null,
                validationDialogMessage = null,
            )
        }
    }

    fun updateEditorDiscount(value: String) {
        mutateEditor { current ->
            current.copy(discountInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorDiscountType(value: Int) {
        mutateEditor { current ->
            current.copy(discountType = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorPacketBuyPrice(value: String) {
        mutateEditor { current ->
            current.copy(packetBuyPriceInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorPacketBuyQuantity(value: String) {
        mutateEditor { current ->
            current.copy(packetBuyQuantityInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorPacketSellPrice(value: String) {
        mutateEditor { current ->
            current.copy(packetSellPriceInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    fun updateEditorPacketSellQuantity(value: String) {
        mutateEditor { current ->
            current.copy(packetSellQuantityInput = value, errorMessage = null, validationDialogMessage = null)
        }
    }

    // The new row starts blank. validateEditor skips rows whose fields are all empty, so a blank
    // row never blocks a save.
    fun addWholesalePriceRow() {
        mutateEditor { current ->
            current.copy(
                wholesalePrices = current.wholesalePrices + EditableWholesalePrice(),
            )
        }
    }

    // Rows are removed by position. An index outside the list removes nothing.
    fun removeWholesalePriceRow(index: Int) {
        mutateEditor { current ->
            current.copy(
                wholesalePrices = current.wholesalePrices.filterIndexed { rowIndex, _ ->
                    rowIndex != index
                },
            )
        }
    }

    // Row setters clear only errorMessage and leave validationDialogMessage. An index outside the
    // list changes no row.
    fun updateWholesaleMinimumQuantity(index: Int, value: String) {
        mutateEditor { current ->
            current.copy(
                wholesalePrices = current.wholesalePrices.mapIndexed { rowIndex, row ->
                    if (rowIndex == index) row.copy(minimumQuantityInput = value) else row
                },
                errorMessage = null,
            )
        }
    }

    fun updateWholesaleSellPrice(index: Int, value: String) {
        mutateEditor { current ->
            current.copy(
                wholesalePrices = current.wholesalePrices.mapIndexed { rowIndex, row ->
                    if (rowIndex == index) row.copy(sellPriceInput = value) else row
                },
                errorMessage = null,
            )
        }
    }

    fun addMultiPriceRow() {
        mutateEditor { current ->
            current.copy(
                multiPrices = current.multiPrices + EditableMultiPrice(),
            )
        }
    }

    // Same positional removal as for wholesale rows.
    fun removeMultiPriceRow(index: Int) {
        mutateEditor { current ->
            current.copy(
                multiPrices = current.multiPrices.filterIndexed { rowIndex, _ ->
                    rowIndex != index
                },
            )
        }
    }

    // The description is stored untrimmed. validateEditor trims it when building the input and
    // when checking for duplicates.
    fun updateMultiPriceDescription(index: Int, value: String) {
        mutateEditor { current ->
            current.copy(
                multiPrices = current.multiPrices.mapIndexed { rowIndex, row ->
                    if (rowIndex == index) row.copy(description = value) else row
                },
                errorMessage = null,
            )
        }
    }

    fun updateMultiPriceSellPrice(index: Int, value: String) {
        mutateEditor { current ->
            current.copy(
                multiPrices = current.multiPrices.mapIndexed { rowIndex, row ->
                    if (rowIndex == index) row.copy(sellPriceInput = value) else row
                },
                errorMessage = null,
            )
        }
    }

    // Validates synchronously on the caller's thread. Only a valid editor is saved, in the
    // background.
    fun saveEditor() {
        val editor = uiState.editor ?: return
        // Blocks a second save, or a save during a delete, while the first one is still in flight.
        if (editor.isSaving || editor.isDeleting) return
        val validation = validateEditor(editor)
        // showAsDialog decides which field gets the message: duplicate-row errors go to the
        // dialog, and every other error goes inline. The other field is set to null, so both are
        // never shown together.
        if (validation is EditorValidation.Invalid) {
            uiState = uiState.copy(
                editor = editor.copy(
                    errorMessage = if (validation.showAsDialog) null else validation.message,
                    validationDialogMessage = if (validation.showAsDialog) validation.message else null,
                ),
            )
            return
        }
        // The cast cannot fail: EditorValidation has only Valid and Invalid, and Invalid has
        // already returned above.
        val input = (validation as EditorValidation.Valid).input

        // isSaving stays true until the coroutine's success or failure handler replaces the
        // editor.
        uiState = uiState.copy(
            editor = editor.copy(
                isSaving = true,
                errorMessage = null,
                validationDialogMessage = null,
            ),
        )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    ItemEditorSaver(this@ItemManagementViewModel, input)()
                }
            }.onSuccess {
                // Notifying before closing the editor makes the list pipeline reload with the
                // saved item.
                sessionDatabaseHolder.notifyDataChanged(session.userId)
                uiState = uiState.copy(editor = null, errorMessage = null)
                onItemSaved()
            }.onFailure { throwable ->
                val currentEditor = uiState.editor ?: return@onFailure
                // A DuplicateItemCodeException is shown as a dialog with no inline error. Any
                // other failure is shown inline, and an existing dialog message is kept as it was.
                uiState = uiState.copy(
                    editor = currentEditor.copy(
                        isSaving = false,
                        errorMessage = when (throwable) {
                            is DuplicateItemCodeException -> null
                            else -> throwable.message ?: "Barang gagal disimpan."
                        },
                        validationDialogMessage = when (throwable) {
                            is DuplicateItemCodeException -> throwable.message ?: "Kode barang sudah dipakai."
                            else -> currentEditor.validationDialogMessage
                        },
                    ),
                )
            }
        }
    }

    fun deleteCurrentItem() {
        val editor = uiState.editor ?: return
        // An editor with no itemUid has nothing stored to delete, so the call does nothing.
        val itemUid = editor.itemUid ?: return
        // Delete and save exclude each other, as in saveEditor.
        if (editor.isDeleting || editor.isSaving) return

        uiState = uiState.copy(
            editor = editor.copy(
                isDeleting = true,
                errorMessage = null,
            ),
        )

        // The delete runs on IO. Success closes the editor, and the list reloads through
        // notifyDataChanged.
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    deleteCurrentItemBlock(itemUid)
                }
            }.onSuccess {
                sessionDatabaseHolder.notifyDataChanged(session.userId)
                uiState = uiState.copy(editor = null)
                onItemDeleted()
            }.onFailure { throwable ->
                val currentEditor = uiState.editor ?: return@onFailure
                uiState = uiState.copy(
                    editor = currentEditor.copy(
                        isDeleting = false,
                        errorMessage = throwable.message ?: "Barang gagal dihapus.",
                    ),
                )
            }
        }
    }

    fun importItems() {
        importExcel(ItemExcelImportType.ITEMS)
    }

    fun importMultiPrices() {
        importExcel(ItemExcelImportType.MULTI_PRICE)
    }

    fun importWholesalePrices() {
        importExcel(ItemExcelImportType.WHOLESALE_PRICE)
    }

    // Import, recap and delete-all share one guard, so at most one of them is running at a time.
    // The editor is not part of this check.
    fun recapStock() {
        if (uiState.isImportingExcel || uiState.isRecappingStock || uiState.isDeletingAllItems) return
        // The progress text in infoMessage is replaced by the runner's result message on success,
        // or cleared on failure.
        uiState = uiState.copy(
            isRecappingStock = true,
            infoMessage = "Menghitung ulang stok...",
            errorMessage = null,
        )
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    StockRecapRunner(this@ItemManagementViewModel)()
                }
            }.onSuccess { result ->
                sessionDatabaseHolder.notifyDataChanged(session.userId)
                uiState = uiState.copy(
                    isRecappingStock = false,
                    infoMessage = result.message,
                    errorMessage = null,
                )
                // A stock recap counts as a save for the callbacks, so onItemSaved runs rather
                // than onItemDeleted.
                onItemSaved()
            }.onFailure { throwable ->
                uiState = uiState.copy(
                    isRecappingStock = false,
                    infoMessage = null,
                    errorMessage = throwable.message ?: "Rekap stok gagal.",
                )
            }
        }
    }

    // Uses the same shared guard as recapStock and importExcel.
    fun deleteAllItems() {
        if (uiState.isImportingExcel || uiState.isRecappingStock || uiState.isDeletingAllItems) return
        uiState = uiState.copy(
            isDeletingAllItems = true,
            infoMessage = "Menghapus semua barang...",
            errorMessage = null,
        )
        // Runs on IO. The result's message becomes the info text on success.
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    deleteAllItemsBlock()
                }
            }.onSuccess { result ->
                sessionDatabaseHolder.notifyDataChanged(session.userId)
                uiState = uiState.copy(
                    isDeletingAllItems = false,
                    infoMessage = result.message,
                    errorMessage = null,
                )
                onItemDeleted()
            }.onFailure { throwable ->
                uiState = uiState.copy(
                    isDeletingAllItems = false,
                    infoMessage = null,
                    errorMessage = throwable.message ?: "Semua barang gagal dihapus.",
                )
            }
        }
    }

    fun refreshItems() {
        // Reloading happens through the session data change stream observed in init.
        sessionDatabaseHolder.notifyDataChanged(session.userId)
    }

    // This class has no lifecycle of its own, so its owner must call dispose. After that, the list
    // stops updating and no new coroutines launched here will run.
    fun dispose() {
        scope.cancel()
    }

    // Shared by the three import entry points; only the ItemExcelImportType differs.
    private fun importExcel(type: ItemExcelImportType) {
        if (uiState.isImportingExcel || uiState.isRecappingStock || uiState.isDeletingAllItems) return
        uiState = uiState.copy(
            isImportingExcel = true,
            infoMessage = "Membaca file Excel...",
            errorMessage = null,
        )
        scope.launch {
            runCatching {
                // Reading the file runs in the scope's Main context. Only the import block below
                // is moved to IO.
                val readResult = excelImporter.importXlsx(type)
                // A read that imported nothing still ends in onSuccess, with affectedCount 0 and
                // the reader's message. The data-change notify and the info text therefore happen
                // in this case too.
                if (!readResult.imported) {
                    return@runCatching ItemBulkOperationResult(
                        affectedCount = 0,
                        message = readResult.message,
                    )
                }
                withContext(IxvarelDispatchers.io) {
                    importExcelBlock(type, readResult)
                }
            }.onSuccess { result ->
                sessionDatabaseHolder.notifyDataChanged(session.userId)
                uiState = uiState.copy(
                    isImportingExcel = false,
                    infoMessage = result.message,
                    errorMessage = null,
                )
                // For example, a read that imported nothing gives 0, so onItemSaved is skipped.
                if (result.affectedCount > 0) {
                    onItemSaved()
                }
            }.onFailure { throwable ->
                uiState = uiState.copy(
                    isImportingExcel = false,
                    infoMessage = null,
                    errorMessage = throwable.message ?: "Impor Excel gagal.",
                )
            }
        }
    }

    // When no editor is open, every setter that uses this helper is silently ignored.
    private fun mutateEditor(transform: (ItemEditorUiState) -> ItemEditorUiState) {
        val current = uiState.editor ?: return
        uiState = uiState.copy(editor = transform(current))
    }

    // Checks run in a fixed order, and the first failure is returned. Row errors are thrown as
    // IllegalArgumentException and turned into Invalid by the catch at the end.
    private fun validateEditor(editor: ItemEditorUiState): EditorValidation {
        val itemCode = editor.itemCode.trim()
        if (itemCode.isEmpty()) {
            return EditorValidation.Invalid("Kode barang wajib diisi.")
        }
        val itemName = editor.itemName.trim()
        if (itemName.isEmpty()) {
            return EditorValidation.Invalid("Nama barang wajib diisi.")
        }
        return try {
            // A buy price that parseInputAmount gives as null counts as 0. A sell price is
            // required instead.
            val buyPrice = parseInputAmount(editor.buyPriceInput) ?: 0.0
            val sellPrice = parseInputAmount(editor.sellPriceInput)
                ?: return EditorValidation.Invalid("Harga jual tidak valid.")
            val discount = parseInputAmount(editor.discountInput) ?: 0.0
            // With percent discounts, the discount must lie in 0..100 inclusive; for example, 150
            // is rejected.
            if (editor.discountType == SALE_DISCOUNT_TYPE_PERCENT && (discount < 0.0 || discount > 100.0)) {
                return EditorValidation.Invalid("Diskon persen harus di antara 0 sampai 100.")
            }
            // A non-percent discount may equal the sell price but not exceed it. With a sell price
            // of 10000, a discount of 12000 is rejected and 10000 passes.
            if (editor.discountType != SALE_DISCOUNT_TYPE_PERCENT && discount > sellPrice) {
                return EditorValidation.Invalid("Diskon nominal tidak boleh lebih besar dari harga jual.")
            }
            val packetBuyPrice = parseInputAmount(editor.packetBuyPriceInput) ?: 0.0
            val packetBuyQuantity = parseInputAmount(editor.packetBuyQuantityInput) ?: 0.0
            val packetSellPrice = parseInputAmount(editor.packetSellPriceInput) ?: 0.0
            val packetSellQuantity = parseInputAmount(editor.packetSellQuantityInput) ?: 0.0
            // A packet quantity of 0 means no packet. Between 0 and 1, for example 0.5, it is
            // rejected, and 1 or more passes.
            if (packetBuyQuantity > 0.0 && packetBuyQuantity < 1.0) {
                return EditorValidation.Invalid("Jumlah beli paket minimal 1.")
            }
            if (packetSellQuantity > 0.0 && packetSellQuantity < 1.0) {
                return EditorValidation.Invalid("Jumlah jual paket minimal 1.")
            }
            // A row with neither field parsed is skipped. A row with only one valid field throws
            // with a 1-based row number, so index 2 is reported as row 3.
            val wholesalePrices = editor.wholesalePrices.mapIndexedNotNull { index, row ->
                val minimumQuantity = parseInputAmount(row.minimumQuantityInput)
                val rowSellPrice = parseInputAmount(row.sellPriceInput)
                when {
                    minimumQuantity == null && rowSellPrice == null -> null
                    minimumQuantity == null || minimumQuantity <= 0.0 -> throw IllegalArgumentException(
                        "Jumlah minimum grosir pada baris ${index + 1} tidak valid.",
                    )
                    rowSellPrice == null || rowSellPrice <= 0.0 -> throw IllegalArgumentException(
                        "Harga grosir pada baris ${index + 1} tidak valid.",
                    )
                    else -> SaleWholesalePrice(
                        minimumQuantity = minimumQuantity,
                        sellPrice = rowSellPrice,
                    )
                }
            }
            // Duplicates are keyed by the formatted minimum quantity, so two quantities that
            // format to the same text clash. The return inside let leaves validateEditor itself
            // and shows the message as a dialog.
            wholesalePrices
                .groupBy { candidate -> formatCompactAmount(candidate.minimumQuantity) }
                .values.firstOrNull { matches -> matches.size > 1 }
                ?.firstOrNull()
                ?.let { duplicate ->
                    return EditorValidation.Invalid(
                        message = "Minimal kuantitas grosir ${formatCompactAmount(duplicate.minimumQuantity)} sudah ada dan tidak boleh sama.",
                        showAsDialog = true,
                    )
                }
            // As with wholesale rows, a fully empty row is skipped, and a half-filled row throws
            // with its 1-based row number.
            val multiPrices = editor.multiPrices.mapIndexedNotNull { index, row ->
                val description = row.description.trim()
                val rowSellPrice = parseInputAmount(row.sellPriceInput)
                when {
                    description.isEmpty() && rowSellPrice == null -> null
                    description.isEmpty() -> throw IllegalArgumentException(
                        "Keterangan harga pilihan pada baris ${index + 1} wajib diisi.",
                    )
                    rowSellPrice == null || rowSellPrice <= 0.0 -> throw IllegalArgumentException(
                        "Harga pilihan pada baris ${index + 1} tidak valid.",
                    )
                    else -> SaleMultiPriceOption(
                        description = description,
                        sellPrice = rowSellPrice,
                    )
                }
            }
            // The comparison ignores case and surrounding spaces, so "Box" and " box" count as the
            // same description.
            multiPrices
                .groupBy { candidate -> candidate.description.trim().lowercase() }
                .values.firstOrNull { matches -> matches.size > 1 }
                ?.firstOrNull()
                ?.let { duplicate ->
                    return EditorValidation.Invalid(
                        message = "Keterangan harga pilihan \"${duplicate.description}\" sudah ada dan tidak boleh sama.",
                        showAsDialog = true,
                    )
                }
            // currentStock is parsed back from the display text the editor was loaded with, and is
            // 0 for a new item or when parsing gives null.
            EditorValidation.Valid(
                input = SaveManagedItemInput(
                    existingUid = editor.itemUid,
                    itemCode = itemCode,
                    itemName = itemName,
                    buyPrice = buyPrice,
                    sellPrice = sellPrice,
                    unit = editor.unit.trim(),
                    stockEnabled = editor.stockEnabled,
                    currentStock = parseInputAmount(editor.currentStockDisplay) ?: 0.0,
                    discount = discount,
                    discountType = editor.discountType,
                    packetBuyPrice = packetBuyPrice,
                    packetBuyQuantity = packetBuyQuantity,
                    packetSellPrice = packetSellPrice,
                    packetSellQuantity = packetSellQuantity,
                    wholesalePrices = wholesalePrices,
                    multiPrices = multiPrices,
                ),
            )
        } catch (throwable: IllegalArgumentException) {
            // Catches the row errors thrown above. A throwable without a message gets the generic
            // text.
            EditorValidation.Invalid(throwable.message ?: "Data barang tidak valid.")
        }
    }

    // Null fields become empty text or a formatted 0, so every input field has a value. The
    // discount type goes through normalizeSaleDiscountType before the editor uses it.
    private fun ManagedItemDetail.toEditorState(): ItemEditorUiState {
        return ItemEditorUiState(
            itemUid = uid,
            isNewItem = false,
            isLoading = false,
            itemCode = itemCode ?: "",
            itemName = itemName ?: "",
            buyPriceInput = formatCompactAmount(buyPrice ?: 0.0),
            sellPriceInput = formatCompactAmount(sellPrice),
            unit = unit ?: "",
            stockEnabled = stockEnabled,
            currentStockDisplay = formatCompactAmount(stock ?: 0.0),
            discountInput = formatCompactAmount(discount ?: 0.0),
            discountType = normalizeSaleDiscountType(discountType),
            packetBuyPriceInput = formatCompactAmount(packetBuyPrice ?: 0.0),
            packetBuyQuantityInput = formatCompactAmount(packetBuyQuantity ?: 0.0),
            packetSellPriceInput = formatCompactAmount(packetSellPrice ?: 0.0),
            packetSellQuantityInput = formatCompactAmount(packetSellQuantity ?: 0.0),
            wholesalePrices = wholesalePrices.map { price ->
                EditableWholesalePrice(
                    minimumQuantityInput = formatCompactAmount(price.minimumQuantity),
                    sellPriceInput = formatCompactAmount(price.sellPrice),
                )
            },
            multiPrices = multiPrices.map { price ->
                EditableMultiPrice(
                    description = price.description,
                    sellPriceInput = formatCompactAmount(price.sellPrice),
                )
            },
        )
    }

    // The result of validateEditor: either a ready save input or a message. showAsDialog is true
    // only for the duplicate wholesale-quantity and duplicate-description checks.
    private sealed interface EditorValidation {
        data class Valid(val input: SaveManagedItemInput) : EditorValidation
        data class Invalid(val message: String, val showAsDialog: Boolean = false) : EditorValidation
    }
}
