/*
 * Exercises the transaction history view model against one test account. The fixture records three
 * cash sales and one purchase of item A1, and each test then drives tabs, search, limit, detail,
 * deletion or editing. Between steps, each test waits on uiState. listed() is the shared read.
 * Each test method gets a fresh instance of the class, so every test starts from the same four
 * transactions.
 */
package id.ixvarel.cashtermax.history

import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.awaitUntil
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.sales.PurchaseLineInput
import id.ixvarel.cashtermax.sales.SaleAdjustmentMode
import id.ixvarel.cashtermax.sales.SaleCustomerInput
import id.ixvarel.cashtermax.sales.SaleLineInput
import id.ixvarel.cashtermax.sales.SalesViewModel
import id.ixvarel.cashtermax.sales.SubmitPurchaseInput
import id.ixvarel.cashtermax.sales.SubmitSaleInput
import id.ixvarel.cashtermax.sales.SubmitSaleResult
import id.ixvarel.cashtermax.sales.TransactionHistoryDetail
import id.ixvarel.cashtermax.sales.TransactionHistoryTab
import id.ixvarel.cashtermax.sales.TransactionHistoryViewModel
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.sales.createSalesRepository
import id.ixvarel.cashtermax.sales.createTransactionHistoryRepository
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class TransactionHistoryViewModelTest {
    private val account = TestAccount()
    private val itemUid = account.addItem("A1", 1000.0, 20.0)
    private val budi = sell("Budi", quantity = 2.0, pay = 5000.0)
    private val sari = sell("Sari", quantity = 1.0, pay = 2000.0)
    private val andi = sell("Andi", quantity = 3.0, pay = 1000.0)
    /**
     * Counts calls of the view model's change callback; one delete must raise it exactly once.
     */
    private var historyChanges = 0

    init {
        runBlocking {
            createPurchaseRepository(account.holder).submitPurchase(
                account.session,
                SubmitPurchaseInput(lines = listOf(PurchaseLineInput(itemUid, "A1", "Barang A1", 1000.0, 5.0, "pcs"))),
            )
        }
    }

    /**
     * Properties initialise in declaration order, so the three sales and the purchase in init all
     * exist before this is constructed and first loads.
     */
    private val viewModel = TransactionHistoryViewModel(account.session, createTransactionHistoryRepository(account.holder)) {
        historyChanges++
    }

    // Sells A1 at 2000 through the sales repository, as the sales screen does.
    private fun sell(customer: String, quantity: Double, pay: Double): SubmitSaleResult = runBlocking {
        createSalesRepository().submitSale(
            account.session,
            SubmitSaleInput(
                paymentMethod = "Tunai", payAmount = pay,
                transactionDiscountMode = SaleAdjustmentMode.NOMINAL, transactionDiscountValue = 0.0,
                taxMode = SaleAdjustmentMode.NOMINAL, taxValue = 0.0,
                lines = listOf(SaleLineInput(itemUid, "A1", "Barang A1", 2000.0, 1000.0, quantity, "pcs", 1, 0.0, 1, true)),
                customer = SaleCustomerInput(null, customer, null, null),
            ),
        )
    }

    /**
     * Waits for the running load to end before reading, so the ids reflect the latest tab, search
     * and limit.
     */
    private fun listed(): List<Long> {
        awaitUntil { !viewModel.uiState.isLoading }
        return viewModel.uiState.entries.map { it.id }
    }

    private fun stock() = account.item("A1").stock

    @Test
    fun tabsSearchLimitAndDetail() {
        // The sales tab lists every sale, the credit tab only those paid short.
        assertEquals(setOf(budi.payId, sari.payId, andi.payId), listed().toSet())
        ui { viewModel.selectTab(TransactionHistoryTab.CREDIT) }
        // At 2000 each, the sales total 4000 paid with 5000, 2000 paid with 2000, and 6000 paid
        // with 1000. Only the third is short.
        assertEquals(listOf(andi.payId), listed())
        ui { viewModel.selectTab(TransactionHistoryTab.PURCHASE) }
        assertEquals(1, listed().size)
        // The single purchase is 5 units at 1000, so its total is 5000.
        assertEquals(5000.0, viewModel.uiState.entries.single().totalPrice)

        ui { viewModel.selectTab(TransactionHistoryTab.SALES) }
        ui { viewModel.updateSearchQuery("Sari") }
        assertEquals(listOf(sari.payId), listed())
        assertEquals("Sari", viewModel.uiState.entries.single().customerName)
        ui { viewModel.updateSearchQuery("") }
        ui { viewModel.updateLimitInput("1") }
        assertEquals(1, listed().size)

        // The limit is cleared and reloaded first because with a limit of 1 the sale to open may
        // be missing from the entries searched below.
        ui { viewModel.updateLimitInput("") }
        listed()
        ui { viewModel.openDetail(viewModel.uiState.entries.first { it.id == budi.payId }) }
        awaitUntil { !viewModel.uiState.isDetailLoading }
        val sale = (viewModel.uiState.selectedDetail as TransactionHistoryDetail.Sale).detail
        assertEquals(listOf("A1" to 2.0), sale.lines.map { it.itemCode to it.quantity })
        assertEquals(5000.0, sale.payAmount)
        assertEquals("Budi", sale.customer?.name)
    }

    @Test
    fun deletingASaleRestoresStockAndQueuesTheDelete() {
        // The 19 matches a starting 20, less 2 + 1 + 3 sold, plus the 5 bought.
        assertEquals(19.0, stock())
        listed()
        ui { viewModel.openDetail(viewModel.uiState.entries.first { it.id == budi.payId }) }
        awaitUntil { viewModel.uiState.selectedDetail != null }
        // Deletion takes two steps: request opens the confirmation and confirm performs it.
        ui { viewModel.requestDeleteSelectedTransaction() }
        assertTrue(viewModel.uiState.isDeleteSelectedConfirmationOpen)
        ui { viewModel.confirmDeleteSelectedTransaction() }
        awaitUntil { !viewModel.uiState.isMutating }
        assertEquals(setOf(sari.payId, andi.payId), listed().toSet())
        // Removing the 2-unit sale puts its quantity back: 19 + 2 = 21.
        assertEquals(21.0, stock())
        assertEquals(1, historyChanges)
        val queued = runBlocking {
            account.holder.withDatabase(account.session) { database ->
                database.ixvarelMaxDatabaseQueries.selectPendingSyncQueueForSupportedPush(500).executeAsList()
            }
        }
        // The delete is queued for sync as a DELETE of the sale's trn_pay row, keyed by its uid.
        assertTrue(queued.any { it.table_name == "trn_pay" && it.uid == budi.payUid && it.operation == "DELETE" })
    }

    @Test
    fun deleteAllNeedsTypedHapus() {
        listed()
        ui {
            viewModel.requestDeleteAllTransactions()
            // Only the exact text HAPUS is accepted. Anything else sets an error and deletes
            // nothing.
            viewModel.updateDeleteAllConfirmationInput("hapus semua")
            viewModel.confirmDeleteAllTransactions()
        }
        assertEquals("Ketik HAPUS untuk menghapus semua transaksi.", viewModel.uiState.errorMessage)
        assertEquals(3, listed().size)
        ui {
            viewModel.updateDeleteAllConfirmationInput("HAPUS")
            viewModel.confirmDeleteAllTransactions()
        }
        awaitUntil { !viewModel.uiState.isMutating }
        // After the accepted delete, every tab is empty, purchases included.
        for (tab in TransactionHistoryTab.entries) {
            ui { viewModel.selectTab(tab) }
            assertEquals(emptyList(), listed())
        }
    }

    @Test
    fun editingAPastSaleReopensItInTheCartAndSavesUnderItsNumber() {
        // A sales view model on the same session, with no-op callbacks, takes the past sale into
        // its cart.
        val sales = SalesViewModel(account.session, createSalesRepository(), createReceiptPrinter(), createReceiptPdfExporter(), {}, {})
        listed()
        ui { viewModel.openDetail(viewModel.uiState.entries.first { it.id == budi.payId }) }
        awaitUntil { viewModel.uiState.selectedDetail != null }
        ui { sales.loadHistoricalSaleDraft((viewModel.uiState.selectedDetail as TransactionHistoryDetail.Sale).detail) }
        // The draft keeps the original pay id, so processing saves over that sale instead of
        // adding one.
        assertEquals(budi.payId, sales.uiState.editingPayId)
        assertEquals(listOf(itemUid to 2.0), sales.uiState.cartLines.map { it.itemUid to it.quantity })

        ui {
            sales.updateCartLineQuantity(itemUid, "4")
            sales.updatePayAmountInput("10000")
            // Quantity 4 at 2000 gives 8000, which the 10000 paid covers.
            sales.processSale()
        }
        awaitUntil { !sales.uiState.isSubmitting }
        ui { viewModel.reload() }
        // The same three ids remain, so the edit replaced the sale rather than adding one.
        assertEquals(setOf(budi.payId, sari.payId, andi.payId), listed().toSet())
        assertEquals(8000.0, viewModel.uiState.entries.first { it.id == budi.payId }.totalPrice)
        // Stock falls by the extra 2 units: 19 − 2 = 17.
        assertEquals(17.0, stock())
    }
}
