/*
 * Exercises the cashier flow of SalesViewModel over a real repository on a fresh account database:
 * catalog search, cart quantities and price modes, transaction discount and tax, customer capture
 * and lookup, payment with change or credit, cancelling, and the error paths. The view model
 * counts calls to its two callbacks, and init waits for the first snapshot before any test body
 * runs. The helpers wrap each view-model call in ui and wait on the state that call changes.
 * database opens a separate connection to read back what was stored.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.awaitUntil
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The sale jobs through SalesViewModel and the real JvmSalesRepository on a fresh account database. */
class SalesViewModelTest {
    private val account = TestAccount()
    /**
     * When set, every snapshot load through repository throws, which simulates a locked database.
     */
    private var failSnapshotLoads = false
    /**
     * Delegates every call to a real repository except loadSnapshot, which checks
     * failSnapshotLoads first; check throws IllegalStateException with the message the view model
     * then shows.
     */
    private val repository = object : SalesRepository by createSalesRepository() {
        override suspend fun loadSnapshot(session: UserSession, itemSearchQuery: String, customerSearchQuery: String, itemLimit: Int, customerLimit: Int): SalesSnapshot {
            check(!failSnapshotLoads) { "Database terkunci." }
            return createSalesRepository().loadSnapshot(session, itemSearchQuery, customerSearchQuery, itemLimit, customerLimit)
        }
    }
    private var localChanges = 0
    private var submittedSales = 0
    private val viewModel = SalesViewModel(
        account.session, repository, createReceiptPrinter(), createReceiptPdfExporter(),
        onLocalDataChanged = { localChanges++ }, onSaleSubmitted = { submittedSales++ },
    )

    // "Kopi" (K1): 2000, stock 5, wholesale 1500 from 3, multi-price "Member" 1800.
    private val kopiUid = runBlocking {
        // saveItem returns the new item's uid, and runBlocking is needed because a field
        // initializer cannot suspend.
        createItemManagementRepository(account.holder).saveItem(
            account.session,
            SaveManagedItemInput(
                itemCode = "K1", itemName = "Kopi", buyPrice = 1000.0, sellPrice = 2000.0, unit = "cup",
                stockEnabled = true, currentStock = 5.0, discount = 0.0, discountType = 1,
                packetBuyPrice = 0.0, packetBuyQuantity = 0.0, packetSellPrice = 0.0, packetSellQuantity = 0.0,
                wholesalePrices = listOf(SaleWholesalePrice(3.0, 1500.0)),
                multiPrices = listOf(SaleMultiPriceOption("Member", 1800.0)),
            ),
        )
    }
    private val tehUid = account.addItem("T1", 1000.0, 10.0) // "Barang T1", 2000

    init {
        ui { viewModel.refreshSnapshot() }
        awaitUntil { !viewModel.uiState.isLoading }
    }

    private val state get() = ui { viewModel.uiState }

    private fun search(query: String): List<SaleCatalogItem> {
        ui { viewModel.updateSearch(query) }
        // Waiting for both the echoed query and the end of loading keeps this from reading catalog
        // items left over from the previous search.
        awaitUntil { viewModel.uiState.searchQuery == query && !viewModel.uiState.isLoading }
        return state.catalogItems
    }

    private fun add(code: String) {
        // single throws if the search has no row with that code or has several.
        val item = search(code).single { it.itemCode == code }
        ui { viewModel.addItemToCart(item) }
    }

    private fun line(uid: String) = state.cartLines.single { it.itemUid == uid }

    /** Processes the sale and waits for the reload that empties the cart. */
    private fun process(): SalesUiState {
        ui { viewModel.processSale() }
        // Both flags must be down, because the submit ends before the load that follows it.
        awaitUntil { !viewModel.uiState.isSubmitting && !viewModel.uiState.isLoading }
        return state
    }

    /**
     * Opens its own connection to the account database file and runs block. It closes the driver
     * even if block throws, so assertions read the stored rows directly instead of going through
     * the view model.
     */
    private fun <T> database(block: (id.ixvarel.cashtermax.db.IxvarelMaxDatabaseQueries) -> T): T {
        val connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(account.session.userId))
        try {
            return block(connection.database.ixvarelMaxDatabaseQueries)
        } finally {
            connection.driver.close()
        }
    }

    @Test
    fun searchAddQuantityPricesAndStockDialog() {
        assertEquals(listOf("K1"), search("Kopi").map { it.itemCode })
        add("K1")
        add("T1")
        assertEquals(listOf(kopiUid, tehUid), state.cartLines.map { it.itemUid })

        ui { viewModel.updateCartLineQuantity(kopiUid, "2") }
        assertEquals(2.0, line(kopiUid).quantity)
        // The wholesale price applies from its minimum quantity and leaves below it.
        ui { viewModel.incrementCartLine(kopiUid) }
        assertEquals(1500.0, line(kopiUid).sellPrice)
        assertEquals("Grosir 3+", line(kopiUid).activePriceLabel)
        ui { viewModel.decrementCartLine(kopiUid) }
        assertEquals(2000.0, line(kopiUid).sellPrice)

        val member = line(kopiUid).multiPrices.single()
        // The Member option sets the price to 1800, and passing null returns the line to NORMAL
        // mode at the item's 2000.
        ui { viewModel.selectCartLineMultiPrice(kopiUid, member) }
        assertEquals(1800.0, line(kopiUid).sellPrice)
        ui { viewModel.selectCartLineMultiPrice(kopiUid, null) }
        assertEquals(SalePriceMode.NORMAL, line(kopiUid).priceMode)
        assertEquals(2000.0, line(kopiUid).sellPrice)
        // The dot is read as a thousands separator, so "2.500" becomes 2500.
        ui { viewModel.updateCartLineSellPrice(kopiUid, "2.500") }
        assertEquals(2500.0, line(kopiUid).sellPrice)

        // Past the stock the dialog shows and the line keeps its quantity.
        ui { viewModel.updateCartLineQuantity(kopiUid, "6") }
        assertEquals("Stok Kopi kurang. Silakan lakukan pembelian untuk menambah stok.", state.stockInsufficientDialogMessage)
        assertEquals(2.0, line(kopiUid).quantity)
        ui { viewModel.dismissStockInsufficientDialog() }
        assertNull(state.stockInsufficientDialogMessage)

        ui { viewModel.removeCartLine(tehUid) }
        assertEquals(listOf(kopiUid), state.cartLines.map { it.itemUid })
    }

    @Test
    fun discountTaxModesAndLabels() {
        add("T1")
        ui { viewModel.updateCartLineQuantity(tehUid, "5") } // 10000
        ui { viewModel.selectTransactionDiscountMode(SaleAdjustmentMode.PERCENT) }
        ui { viewModel.updateTransactionDiscountInput("10") }
        ui { viewModel.updateTaxInput("500") }
        // 5 x 2000 = 10000, and a 10% discount takes 1000 off. The tax input 500 counts as 500
        // nominal, so the total is 10000 - 1000 + 500 = 9500.
        assertEquals(1000.0, state.transactionDiscountNominal)
        assertEquals(500.0, state.taxNominal)
        assertEquals(9500.0, state.totalAmount)
        // The pay amount follows the total while untouched.
        assertEquals("9500", state.payAmountInput)

        var saved = DesktopUiPreferences()
        // Each helper trims the label and hands new preferences to the lambda. A blank credit
        // label falls back to Hutang.
        saveTransactionDiscountLabel({ saved = it }, saved, " Potongan ")
        saveTaxLabel({ saved = it }, saved, "Pajak")
        saveCreditSaleLabel({ saved = it }, saved, "  ")
        assertEquals(Triple("Potongan", "Pajak", "Hutang"), Triple(saved.transactionDiscountLabel, saved.taxLabel, saved.creditSaleLabel))

        val stored = process()
        assertTrue(stored.cartLines.isEmpty())
        // On a fresh database the first sale gets header id 1, and the header keeps both the
        // discount percent and its nominal.
        val header = database { it.selectTrnPayHeaderById(1L).executeAsOne() }
        assertEquals(listOf(10.0, 1000.0, 500.0, 9500.0), listOf(header.discount_total_percent, header.discount_total_nominal, header.tax_nominal, header.total_price))
    }

    @Test
    fun customerNewThenPicked() {
        add("T1")
        ui {
            viewModel.updateCustomerName("Andi")
            viewModel.updateCustomerPhone("0812")
            viewModel.updateCustomerEmail("andi@example.com")
        }
        // A typed customer with no uid is stored with the sale, and the draft is reset afterwards.
        process()
        assertEquals(SaleCustomerDraft(), state.customerDraft)

        // A partial name is enough to find the stored customer, and the suggestions arrive
        // asynchronously.
        ui { viewModel.updateCustomerLookupQuery("And") }
        awaitUntil { viewModel.uiState.customerSuggestions.isNotEmpty() }
        val andi = state.customerSuggestions.single()
        assertEquals(listOf("Andi", "0812", "andi@example.com"), listOf(andi.name, andi.phone, andi.email))
        ui { viewModel.selectCustomer(andi) }
        // Selecting a suggestion carries its uid into the draft, so the draft refers to the stored
        // customer.
        assertEquals(SaleCustomerDraft(andi.uid, "Andi", "0812", "andi@example.com"), state.customerDraft)
        ui { viewModel.clearCustomerDraft() }
        assertEquals(SaleCustomerDraft(), state.customerDraft)
    }

    @Test
    fun paymentChangeCreditProcessAndCancel() {
        // The count is read before the sale, so the check below only needs the queue to grow, not
        // to reach an exact number.
        val pendingBefore = database { it.countPendingSyncQueue().executeAsOne() }
        add("K1")
        ui { viewModel.updateCartLineQuantity(kopiUid, "2") } // 4000
        assertEquals("Tunai", state.selectedPaymentMethod)
        // The money button fills in the pay amount: 5000 against a total of 4000.
        ui { viewModel.selectMoneyNominal(5000.0) }
        assertEquals("5000", state.payAmountInput)
        val paid = process()
        assertTrue(paid.cartLines.isEmpty())
        assertEquals("Penjualan berhasil disimpan. No. struk 1.", paid.infoMessage)
        val header = database { it.selectTrnPayHeaderById(1L).executeAsOne() }
        // Change is 5000 - 4000 = 1000, and the stock of 5 drops by 2 to 3.
        assertEquals(1000.0, header.change)
        assertEquals(3.0, database { it.selectSellableItemByUid(kopiUid).executeAsOne().item_stock })
        // The sale must also add rows to the sync queue, and each callback must fire exactly once.
        assertTrue(database { it.countPendingSyncQueue().executeAsOne() } > pendingBefore)
        assertEquals(1 to 1, localChanges to submittedSales)

        // Paying short records the rest as credit.
        add("T1")
        ui { viewModel.updatePayAmountInput("500") }
        assertEquals("Penjualan tersimpan sebagai piutang. No. struk 2.", process().infoMessage)
        // Change is 500 - 2000 = -1500, and the negative change is the amount left on credit.
        assertEquals(-1500.0, database { it.selectTrnPayHeaderById(2L).executeAsOne().change })

        add("T1")
        ui { viewModel.cancelSaleDraft() }
        assertTrue(state.cartLines.isEmpty())
        assertEquals("Draft penjualan dibatalkan.", state.infoMessage)
        // The cancel emptied the cart, so processing reports the empty cart instead of submitting.
        ui { viewModel.processSale() }
        assertEquals("Belum ada barang di keranjang.", state.errorMessage)

        // A reload that fails after a stored sale still ends the submit and empties the cart.
        add("T1")
        // Only the reload after the submit fails. Sale number 3 is still stored, the cart is
        // cleared, isSubmitting drops, and the success message stays next to the error.
        failSnapshotLoads = true
        ui { viewModel.processSale() }
        awaitUntil { viewModel.uiState.errorMessage != null }
        assertEquals("Database terkunci.", state.errorMessage)
        assertTrue(state.cartLines.isEmpty())
        assertFalse(state.isSubmitting)
        assertEquals("Penjualan berhasil disimpan. No. struk 3.", state.infoMessage)
    }

    @Test
    fun adjustmentAndStockRulesInTheRepository() {
        // Calls the repository directly with one T1 line at 2000. It pays nothing and applies tax
        // as a percent, and each call that succeeds takes its quantity off the stored stock.
        fun submit(discountMode: SaleAdjustmentMode, discount: Double, tax: Double, quantity: Double = 1.0) = runBlocking {
            repository.submitSale(
                account.session,
                SubmitSaleInput(
                    paymentMethod = "Tunai", payAmount = 0.0,
                    transactionDiscountMode = discountMode, transactionDiscountValue = discount,
                    taxMode = SaleAdjustmentMode.PERCENT, taxValue = tax,
                    lines = listOf(SaleLineInput(tehUid, "T1", "Barang T1", 2000.0, 1000.0, quantity, "pcs", 1, 0.0, 1, true)),
                    customer = null,
                ),
            )
        }
        // A fractional nominal discount stays fractional; the tax applies after the discount.
        assertEquals(2000.0 - 1.125, submit(SaleAdjustmentMode.NOMINAL, 1.125, 0.0).totalAmount)
        // A percent discount is capped at 100 and a nominal one at the subtotal.
        assertEquals(0.0, submit(SaleAdjustmentMode.PERCENT, 150.0, 10.0).totalAmount)
        // The nominal 5000 is cut to the subtotal of 2000, which leaves 0 before the 10% tax, so
        // the total is 0.
        assertEquals(0.0, submit(SaleAdjustmentMode.NOMINAL, 5000.0, 10.0).totalAmount)
        // 10% off 2000 leaves 1800, and 10% tax on 1800 adds 180, giving 1980.
        assertEquals(1980.0, submit(SaleAdjustmentMode.PERCENT, 10.0, 10.0).totalAmount)
        // With nothing paid the whole total is credit.
        val credit = submit(SaleAdjustmentMode.NOMINAL, 0.0, 0.0)
        // payAmount is 0 in every call here, so each of these sales is credit; this one carries
        // the whole 2000 as receivable.
        assertTrue(credit.isCreditSale)
        assertEquals(2000.0, credit.receivableAmount)
        // The stored stock decides, whatever the cart held.
        val error = assertFailsWith<IllegalStateException> { submit(SaleAdjustmentMode.NOMINAL, 0.0, 0.0, quantity = 6.0) }
        assertEquals("Stok Barang T1 tidak cukup. Sisa 5.", error.message)
    }

    @Test
    fun cartStockCheckAndPriceModes() {
        add("K1")
        // K1 enters the cart at quantity 1, and four increments reach its stock of 5.
        repeat(4) { ui { viewModel.incrementCartLine(kopiUid) } }
        assertEquals(5.0, line(kopiUid).quantity)
        // A sixth unit is more than the stock, so the dialog opens and the quantity stays at 5.
        ui { viewModel.incrementCartLine(kopiUid) }
        assertNotNull(state.stockInsufficientDialogMessage)
        assertEquals(5.0, line(kopiUid).quantity)
        // Decrementing closes the dialog. Four more decrements take the quantity from 4 to 0, and
        // the line leaves the cart.
        ui { viewModel.decrementCartLine(kopiUid) }
        assertNull(state.stockInsufficientDialogMessage)
        repeat(4) { ui { viewModel.decrementCartLine(kopiUid) } }
        assertTrue(state.cartLines.isEmpty())

        // Packets: 7 at 3 for 25 and 10 each gives 2 packets and 1 single; a manual price turns packets off.
        val packet = SaleCartLine("p", "P", "Paket", 10.0, 5.0, 7.0, "pcs", 1, 0.0, 1, false, null, 25.0, 3.0)
        // Two packets of 3 cost 2 x 25 = 50, and one single at 10 makes 60.
        assertEquals(60.0, packet.lineTotal)
        // In MANUAL_PRICE mode every unit is charged at 10, so 7 x 10 = 70.
        assertEquals(70.0, packet.copy(priceMode = SalePriceMode.MANUAL_PRICE, manualSellPrice = 10.0).lineTotal)
        // A line discount: percent of the price, or nominal per unit.
        assertEquals(18.0, packet.copy(packetSellPrice = null, quantity = 2.0, discount = 10.0, discountType = 0).lineTotal)
        assertEquals(16.0, packet.copy(packetSellPrice = null, quantity = 2.0, discount = 2.0).lineTotal)
        // 29% of 100 comes out a hair under 29 in floating point and still shows as 29.
        assertEquals("29", formatCompactAmount(calculateSaleLineDiscount(100.0, 1.0, 29.0, 0)))
    }
}
