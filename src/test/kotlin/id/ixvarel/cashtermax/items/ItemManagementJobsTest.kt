/*
 * Tests item management from the screen's side through job. It builds a fresh session, database
 * holder and workspace, then wires the real repository, optionally wrapped, and a file-backed
 * importer into the view model. It waits for the first list load, runs the steps and always tears
 * down. Steps call view model methods directly and then poll uiState through Job.await, because
 * loads, saves and imports finish later. Results are checked on screen state and also by reading
 * the repository, the sales catalog or the sync queue.
 */
package id.ixvarel.cashtermax.items

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.db.createSessionDatabaseHolder
import id.ixvarel.cashtermax.device.ItemManagementSortOption
import id.ixvarel.cashtermax.sales.DesktopItemExcelImporter
import id.ixvarel.cashtermax.sales.ItemExcelImportResult
import id.ixvarel.cashtermax.sales.ItemExcelImportType
import id.ixvarel.cashtermax.sales.ItemExcelImporter
import id.ixvarel.cashtermax.sales.ItemManagementRepository
import id.ixvarel.cashtermax.sales.ItemManagementUiState
import id.ixvarel.cashtermax.sales.ItemManagementViewModel
import id.ixvarel.cashtermax.sales.ManagedItem
import id.ixvarel.cashtermax.sales.PurchaseLineInput
import id.ixvarel.cashtermax.sales.SaleAdjustmentMode
import id.ixvarel.cashtermax.sales.SaleLineInput
import id.ixvarel.cashtermax.sales.SubmitPurchaseInput
import id.ixvarel.cashtermax.sales.SubmitSaleInput
import id.ixvarel.cashtermax.sales.TransactionHistoryTab
import id.ixvarel.cashtermax.sales.createItemManagementRepository
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.sales.createSalesRepository
import id.ixvarel.cashtermax.sales.createTransactionHistoryRepository
import id.ixvarel.cashtermax.workspace.WorkspaceRepository
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.io.TempDir

/**
 * Each job runs through ItemManagementViewModel and the real repository on a fresh account
 * database, built as App builds them after the access check. Everything runs on the Main (Swing)
 * dispatcher, as the screen does.
 */
class ItemManagementJobsTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Parses whatever file the test registered for the type; getValue throws if none was. Parsing
     * runs on the IO dispatcher, which keeps the Main thread free for the test and the view model.
     */
    private class FileItemExcelImporter : ItemExcelImporter {
        val files = mutableMapOf<ItemExcelImportType, Path>()
        override suspend fun importXlsx(type: ItemExcelImportType): ItemExcelImportResult =
            withContext(Dispatchers.IO) { DesktopItemExcelImporter().parseRows(files.getValue(type), type) }
    }

    private class Job(
        val session: UserSession,
        val holder: SessionDatabaseHolder,
        val workspace: WorkspaceRepository,
        val repository: ItemManagementRepository,
        val importer: FileItemExcelImporter,
    ) {
        /**
         * Counts onItemSaved calls: one per saved create or edit and, as the import test shows,
         * one per successful import.
         */
        var savedCount = 0
        val vm = ItemManagementViewModel(session, repository, importer, holder, onItemSaved = { savedCount++ })

        /**
         * Polls every 20 ms for up to 15 s. Each delay suspends on the Main dispatcher, which lets
         * the view model's work proceed. On timeout the test fails and prints the last state.
         */
        suspend fun await(predicate: (ItemManagementUiState) -> Boolean): ItemManagementUiState =
            withTimeoutOrNull(15_000) {
                while (!predicate(vm.uiState)) delay(20)
                vm.uiState
            } ?: fail("State not reached: ${vm.uiState}")

        suspend fun names() = await { !it.isLoading }.items.map { it.itemName }
    }

    private fun job(
        wrap: (ItemManagementRepository) -> ItemManagementRepository = { it },
        block: suspend Job.() -> Unit,
    ) = runBlocking(Dispatchers.Main) {
        // A random uid gives each test its own session.
        val session = UserSession("items-${UUID.randomUUID()}", "kasir@example.com", "Kasir", "google", 0L)
        val holder = createSessionDatabaseHolder()
        val workspace = createWorkspaceRepository()
        // Opening the workspace installs the sync triggers, as App does after sign-in.
        workspace.open(session)
        // wrap defaults to the identity; a test may pass a decorator around the real repository,
        // as the load-error test does.
        val job = Job(session, holder, workspace, wrap(createItemManagementRepository(holder)), FileItemExcelImporter())
        try {
            // The first list load must end before the steps run, or their awaits could match its
            // state instead of their own.
            job.await { !it.isLoading }
            job.block()
        } finally {
            // The view model is disposed before the holder and workspace it uses are closed, and
            // all three run even when a step fails.
            job.vm.dispose()
            holder.closeAll()
            workspace.close()
        }
    }

    /**
     * Fills only code, name and sell price, then saves. Callers await the saved state themselves.
     */
    private fun Job.createItem(code: String, name: String) {
        vm.openCreateItem()
        vm.updateEditorItemCode(code)
        vm.updateEditorItemName(name)
        vm.updateEditorSellPrice("15000")
        vm.saveEditor()
    }

    private suspend fun Job.importFile(type: ItemExcelImportType, vararg rows: List<Any?>): ItemManagementUiState {
        // A random file name per import keeps earlier files intact. The type-to-path entry is what
        // importXlsx reads.
        importer.files[type] = writeXlsx(dir.resolve("${UUID.randomUUID()}.xlsx"), *rows)
        when (type) {
            ItemExcelImportType.ITEMS -> vm.importItems()
            ItemExcelImportType.MULTI_PRICE -> vm.importMultiPrices()
            ItemExcelImportType.WHOLESALE_PRICE -> vm.importWholesalePrices()
        }
        // An import counts as done only when the import flag is clear and no list load is running.
        return await { !it.isImportingExcel && !it.isLoading }
    }

    private suspend fun Job.importThreeItems() {
        importFile(
            ItemExcelImportType.ITEMS,
            listOf("Kode", "Nama Barang", "Satuan", "Harga Jual", "Hitung Stok", "Stok"),
            listOf("K-1", "Kopi Bubuk", "pcs", 12000, "Ya", 7),
            listOf(8991234567890L, "Air Mineral", "btl", 4000, "Ya", 30),
            listOf("T-3", "Teh Celup", "box", 9000, "Ya", 2),
        )
        // The stocks are 7, 30 and 2, which the sort and recap tests rely on.
        await { it.items.size == 3 }
    }

    @Test
    fun createsItemWithPacketPriceDiscountWholesaleRowsAndMultiPrices() = job {
        vm.openCreateItem()
        vm.updateEditorItemCode("GL-1")
        vm.updateEditorItemName("Gula 1kg")
        vm.updateEditorBuyPrice("12000")
        vm.updateEditorSellPrice("15000")
        vm.updateEditorUnit("pcs")
        // Type 0 is a percent discount, so 10 means 10%.
        vm.updateEditorDiscountType(0)
        vm.updateEditorDiscount("10")
        vm.updateEditorPacketBuyPrice("110000")
        vm.updateEditorPacketBuyQuantity("10")
        vm.updateEditorPacketSellPrice("140000")
        vm.updateEditorPacketSellQuantity("10")
        // Two rows of each list are added first, because the updates below address them by index 0
        // and 1.
        repeat(2) { vm.addWholesalePriceRow(); vm.addMultiPriceRow() }
        vm.updateWholesaleMinimumQuantity(0, "5")
        vm.updateWholesaleSellPrice(0, "14500")
        vm.updateWholesaleMinimumQuantity(1, "10")
        vm.updateWholesaleSellPrice(1, "14000")
        vm.updateMultiPriceDescription(0, "Ecer")
        vm.updateMultiPriceSellPrice(0, "15500")
        vm.updateMultiPriceDescription(1, "Member")
        vm.updateMultiPriceSellPrice(1, "14800")
        vm.saveEditor()

        val item = await { it.editor == null && it.items.isNotEmpty() }.items.single()
        val detail = repository.loadItemDetail(session, item.uid)
        assertEquals(listOf("GL-1", "Gula 1kg", "pcs"), listOf(detail.itemCode, detail.itemName, detail.unit))
        assertEquals(0 to 10.0, detail.discountType to detail.discount)
        assertEquals(listOf(110000.0, 10.0, 140000.0, 10.0), listOf(detail.packetBuyPrice, detail.packetBuyQuantity, detail.packetSellPrice, detail.packetSellQuantity))
        assertEquals(listOf(5.0 to 14500.0, 10.0 to 14000.0), detail.wholesalePrices.map { it.minimumQuantity to it.sellPrice })
        assertEquals(listOf("Ecer" to 15500.0, "Member" to 14800.0), detail.multiPrices.map { it.description to it.sellPrice })
        // Exactly one save callback for the one create.
        assertEquals(1, savedCount)
    }

    @Test
    fun editorStopsEmptyNameDuplicateWholesaleMinimumAndPercentOverHundred() = job {
        vm.openCreateItem()
        vm.updateEditorItemCode("X-1")
        vm.updateEditorSellPrice("5000")
        vm.saveEditor()
        // Each save validates and stops at the first problem, which appears in the editor's
        // errorMessage.
        assertEquals("Nama barang wajib diisi.", vm.uiState.editor?.errorMessage)

        vm.updateEditorItemName("Teh")
        vm.updateEditorDiscountType(0)
        vm.updateEditorDiscount("150")
        vm.saveEditor()
        assertEquals("Diskon persen harus di antara 0 sampai 100.", vm.uiState.editor?.errorMessage)

        vm.updateEditorDiscount("10")
        repeat(2) { index ->
            vm.addWholesalePriceRow()
            vm.updateWholesaleMinimumQuantity(index, "5")
            vm.updateWholesaleSellPrice(index, "4500")
        }
        vm.saveEditor()
        val editor = vm.uiState.editor!!
        assertNull(editor.errorMessage)
        // A duplicate wholesale minimum goes to the validation dialog rather than errorMessage,
        // and nothing reaches the database.
        assertEquals("Minimal kuantitas grosir 5 sudah ada dan tidak boleh sama.", editor.validationDialogMessage)
        assertTrue(repository.loadItems(session, "", ItemManagementSortOption.NEWEST_FIRST).isEmpty())
    }

    @Test
    fun editedItemIsSavedAndQueuedForSync() = job {
        createItem("GL-1", "Gula")
        val uid = await { it.editor == null && it.items.isNotEmpty() }.items.single().uid
        // Stands for a sync that already pushed the new item.
        holder.withDatabase(session) { it.ixvarelMaxDatabaseQueries.deleteSyncQueueByTableAndUid("mst_item", uid) }
        // With the create's queue row removed, the edit alone must add one pending entry.
        val pendingBefore = workspace.snapshot(session).pendingSyncCount

        vm.openEditItem(uid)
        await { it.editor?.isLoading == false }
        vm.updateEditorItemName("Gula Pasir")
        vm.saveEditor()
        await { it.editor == null && it.items.singleOrNull()?.itemName == "Gula Pasir" }

        assertEquals(pendingBefore + 1, workspace.snapshot(session).pendingSyncCount)
        // The sales catalog finds the new name under the same uid, so the edit updated the row in
        // place.
        assertEquals(uid, createSalesRepository().loadSnapshot(session, "Gula Pasir", "").items.single().uid)
        // Two callbacks: the create and the edit.
        assertEquals(2, savedCount)
    }

    @Test
    fun findsItemsByNameAndCodeAndSortsByNameAndStock() = job {
        importThreeItems()
        vm.updateSearch("kopi")
        assertEquals(listOf("Kopi Bubuk"), names())
        // Search also matches the numeric code, stored as its digits.
        vm.updateSearch("8991234567890")
        assertEquals(listOf("Air Mineral"), names())
        vm.updateSearch("")
        vm.updateSortOption(ItemManagementSortOption.ITEM_NAME_ASC)
        assertEquals(listOf("Air Mineral", "Kopi Bubuk", "Teh Celup"), names())
        vm.updateSortOption(ItemManagementSortOption.STOCK_DESC)
        // Stock descending is 30, 7, 2, which happens to equal the name order. Ascending reverses
        // it.
        assertEquals(listOf("Air Mineral", "Kopi Bubuk", "Teh Celup"), names())
        vm.updateSortOption(ItemManagementSortOption.STOCK_ASC)
        assertEquals(listOf("Teh Celup", "Kopi Bubuk", "Air Mineral"), names())
    }

    @Test
    fun listLoadsAgainAfterALoadError() {
        val failNextLoad = AtomicBoolean(false)
        job(wrap = { real ->
            object : ItemManagementRepository by real {
                override suspend fun loadItems(
                    session: UserSession,
                    searchQuery: String,
                    sortOption: ItemManagementSortOption,
                    limit: Int,
                ): List<ManagedItem> {
                    // getAndSet(false) makes exactly one load fail and clears the flag at the same
                    // time.
                    if (failNextLoad.getAndSet(false)) error("Database terkunci.")
                    return real.loadItems(session, searchQuery, sortOption, limit)
                }
            }
        }) {
            createItem("GL-1", "Gula")
            await { it.items.size == 1 }
            failNextLoad.set(true)
            vm.updateSearch("gula")
            // The failure surfaces as errorMessage once loading ends.
            assertEquals("Database terkunci.", await { !it.isLoading }.errorMessage)
            // A new query reloads, and the successful load clears the earlier error.
            vm.updateSearch("gul")
            val state = await { !it.isLoading }
            assertNull(state.errorMessage)
            assertEquals(listOf("Gula"), state.items.map { it.itemName })
        }
    }

    @Test
    fun deletesTheOpenItem() = job {
        importThreeItems()
        val uid = vm.uiState.items.first { it.itemName == "Teh Celup" }.uid
        vm.openEditItem(uid)
        await { it.editor?.isLoading == false }
        vm.deleteCurrentItem()
        await { it.editor == null && it.items.size == 2 }
        // Searching by the deleted item's code finds nothing in the repository.
        assertTrue(repository.loadItems(session, "T-3", ItemManagementSortOption.NEWEST_FIRST).isEmpty())
    }

    @Test
    fun deletesAllItems() = job {
        importThreeItems()
        vm.deleteAllItems()
        val state = await { !it.isDeletingAllItems && it.items.isEmpty() }
        // The info message reports the count removed, 3.
        assertEquals("3 barang berhasil dihapus.", state.infoMessage)
    }

    // Kopi: purchases of 10 and 5, then the first edited to 4. Teh: a sale of 1 and a purchase of 5,
    // then the sale edited to 2. Kopi Susu and Teh Tarik (stock 0): a purchase of 10 each, a sale
    // of 1 each and a purchase of 5 each, then the first purchase deleted. Gula (stock 0): a
    // purchase of 5, then 3 added to the older purchase. The recap leaves the stock these left.
    @Test
    fun stockRecapKeepsImportedStockAndStockAfterEditedTransactions() = job {
        importThreeItems()
        importFile(
            ItemExcelImportType.ITEMS,
            listOf("Kode", "Nama Barang", "Satuan", "Harga Jual", "Hitung Stok", "Stok"),
            listOf("K-2", "Kopi Susu", "pcs", 12000, "Ya", 0),
            listOf("T-4", "Teh Tarik", "pcs", 9000, "Ya", 0),
            listOf("G-5", "Gula", "kg", 15000, "Ya", 0),
        )
        // Each lookup waits until all six items are listed, then takes the one with the code. The
        // five results destructure in code order.
        val (kopi, teh, kopiSusu, tehTarik, gula) = listOf("K-1", "T-3", "K-2", "T-4", "G-5")
            .map { code -> await { it.items.size == 6 }.items.single { it.itemCode == code } }
        val purchases = createPurchaseRepository(holder)
        // Every purchase line costs 1000; only the quantity matters to stock.
        fun buy(item: ManagedItem, quantity: Double) = PurchaseLineInput(item.uid, item.itemCode, item.itemName, 1000.0, quantity, "pcs")
        // A null editPayId records a new sale; a pay id re-saves that sale with the new lines. Teh
        // is the default line item.
        fun sell(quantity: Double, editPayId: Long? = null, items: List<ManagedItem> = listOf(teh)) = SubmitSaleInput(
            editPayId, "Tunai", 50000.0, SaleAdjustmentMode.NOMINAL, 0.0, SaleAdjustmentMode.NOMINAL, 0.0,
            items.map { SaleLineInput(it.uid, it.itemCode, it.itemName, 9000.0, null, quantity, "pcs", 1, 0.0, 1, true) }, null,
        )
        val firstPurchase = purchases.submitPurchase(session, SubmitPurchaseInput(lines = listOf(buy(kopi, 10.0)))).payId
        val sale = createSalesRepository().submitSale(session, sell(1.0)).payId
        purchases.submitPurchase(session, SubmitPurchaseInput(lines = listOf(buy(kopi, 5.0), buy(teh, 5.0))))
        // Re-submitting under firstPurchase replaces its 10 units with 4.
        purchases.submitPurchase(session, SubmitPurchaseInput(firstPurchase, lines = listOf(buy(kopi, 4.0))))
        createSalesRepository().submitSale(session, sell(2.0, sale))

        val toDelete = purchases.submitPurchase(session, SubmitPurchaseInput(lines = listOf(buy(kopiSusu, 10.0), buy(tehTarik, 10.0)))).payId
        // Dates count whole seconds; the sale comes in the second after the purchase, as at a till.
        delay(1000)
        createSalesRepository().submitSale(session, sell(1.0, items = listOf(kopiSusu, tehTarik)))
        val older = purchases.submitPurchase(session, SubmitPurchaseInput(lines = listOf(buy(kopiSusu, 5.0), buy(tehTarik, 5.0)))).payId
        // Deleting through the history repository removes the purchase of 10 for both items.
        createTransactionHistoryRepository(holder).deleteTransaction(session, TransactionHistoryTab.PURCHASE, toDelete)
        purchases.submitPurchase(session, SubmitPurchaseInput(lines = listOf(buy(gula, 5.0))))
        // Re-saving the older purchase keeps 5 each for the first two items and adds a Gula line
        // of 3.
        purchases.submitPurchase(session, SubmitPurchaseInput(older, lines = listOf(buy(kopiSusu, 5.0), buy(tehTarik, 5.0), buy(gula, 3.0))))

        vm.recapStock()
        val state = await { !it.isRecappingStock && !it.isLoading }
        assertEquals("Rekap stok selesai untuk 6 barang.", state.infoMessage)
        val stocks = purchases.loadItemsByCodes(session, listOf("K-1", "8991234567890", "T-3", "K-2", "T-4", "G-5")).map { it.stock }
        // Traced per item. Kopi: 7 + 4 + 5 = 16. Air: 30, untouched. Teh: 2 − 2 + 5 = 5. Kopi Susu
        // and Teh Tarik: 0 − 1 + 5 = 4. Gula: 0 + 5 + 3 = 8.
        assertEquals(listOf<Double?>(16.0, 30.0, 5.0, 4.0, 4.0, 8.0), stocks)
    }

    @Test
    fun importsItemsMultiPricesAndWholesalePricesMadeToTheGuides() = job {
        // These headers come in a different order from the earlier imports, so columns are found
        // by name. Discount 5 with type 0 is 5%.
        val items = importFile(
            ItemExcelImportType.ITEMS,
            listOf("Kode", "Nama Barang", "Satuan", "Harga Beli", "Harga Jual", "Diskon", "Harga Beli Paket", "Jumlah Beli Paket", "Harga Jual Paket", "Jumlah Jual Paket", "Hitung Stok", "Tipe Diskon", "Stok"),
            listOf("A-1", "Teh Botol", "btl", 3500, 5000, 5, 80000, 24, 110000, 24, "Ya", 0, 48),
        )
        assertEquals("1 barang berhasil diimpor.", items.infoMessage)
        val multi = importFile(ItemExcelImportType.MULTI_PRICE, listOf("Kode", "Harga", "Deskripsi"), listOf("A-1", 5500, "Dingin"))
        assertEquals("1 harga multi berhasil diimpor.", multi.infoMessage)
        val wholesale = importFile(ItemExcelImportType.WHOLESALE_PRICE, listOf("Kode", "Minimal Kuantitas", "Harga"), listOf("A-1", 12, 4700))
        assertEquals("1 harga grosir berhasil diimpor.", wholesale.infoMessage)

        val detail = repository.loadItemDetail(session, await { it.items.size == 1 }.items.single().uid)
        assertEquals(listOf(48.0, 24.0, 110000.0), listOf(detail.stock, detail.packetBuyQuantity, detail.packetSellPrice))
        assertEquals(listOf("Dingin" to 5500.0), detail.multiPrices.map { it.description to it.sellPrice })
        assertEquals(listOf(12.0 to 4700.0), detail.wholesalePrices.map { it.minimumQuantity to it.sellPrice })
        // One save callback per successful import: items, multi prices and wholesale prices.
        assertEquals(3, savedCount)
        val catalogItem = createSalesRepository().loadSnapshot(session, "Teh Botol", "").items.single()
        // The sales catalog carries the same wholesale and multi prices as the item detail.
        assertEquals(detail.wholesalePrices to detail.multiPrices, catalogItem.wholesalePrices to catalogItem.multiPrices)

        val bad = importFile(ItemExcelImportType.MULTI_PRICE, listOf("Kode", "Harga", "Deskripsi"), listOf("A-1", 0, "Promo"))
        // A rejected file sets only errorMessage: the heading line and the row error, joined by a
        // newline.
        assertNull(bad.infoMessage)
        assertEquals("File Excel belum valid.\nBaris 2: harga harus lebih besar dari 0.", bad.errorMessage)
    }
}
