/*
 * Runs PurchaseViewModel against the real purchase repository on a fresh TestAccount, then checks
 * item stock, buy prices and the purchase history afterwards. A stub importer skips the file
 * dialog and parses whichever file the test last put in importFile with the desktop parser. Every
 * view-model call runs on the main thread through ui. Each asynchronous step is awaited by polling
 * its busy flag (isLoading, isSubmitting, isImportingExcel) before the next assertion.
 */
package id.ixvarel.cashtermax.purchase

import androidx.compose.runtime.mutableStateOf
import id.ixvarel.cashtermax.sales.DesktopPurchaseExcelImporter
import id.ixvarel.cashtermax.sales.submitPurchaseCatalogSearch
import id.ixvarel.cashtermax.sales.PurchaseExcelImportResult
import id.ixvarel.cashtermax.sales.PurchaseExcelImporter
import id.ixvarel.cashtermax.sales.PurchaseViewModel
import id.ixvarel.cashtermax.sales.TransactionHistoryDetail
import id.ixvarel.cashtermax.sales.TransactionHistoryPurchaseDetail
import id.ixvarel.cashtermax.sales.TransactionHistoryTab
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.sales.createTransactionHistoryRepository
import id.ixvarel.cashtermax.sales.loadPendingPurchaseEdit
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PurchaseViewModelTest {
    private val account = TestAccount()
    private val history = createTransactionHistoryRepository(account.holder)
    /**
     * Must be set before importExcel is called. The stub dereferences it with !! and throws
     * otherwise.
     */
    private var importFile: Path? = null

    // The desktop importer asks for the file through a dialog; here the chosen file is set directly.
    private val importer = object : PurchaseExcelImporter {
        override suspend fun importXlsx(): PurchaseExcelImportResult {
            val file = importFile!!
            return PurchaseExcelImportResult(true, file.toString(), DesktopPurchaseExcelImporter().parseRows(file), "")
        }
    }
    private val viewModel = PurchaseViewModel(account.session, createPurchaseRepository(account.holder), importer, false, {}, {})

    /**
     * Asserts there is no error message once submission ends, so later assertions are made against
     * a purchase that was saved.
     */
    private fun submitAndWait() {
        ui { viewModel.submitPurchase() }
        awaitUntil { !viewModel.uiState.isSubmitting }
        assertNull(viewModel.uiState.errorMessage)
    }

    /**
     * Loads up to ten purchase history entries as (id, total) pairs.
     */
    private fun purchaseTotals() = runBlocking {
        history.loadEntries(account.session, TransactionHistoryTab.PURCHASE, "", 10).map { it.id to it.totalPrice }
    }

    @Test
    fun submitRaisesStockAndUpdatesBuyPriceOnlyWithTheSwitchOn() {
        val a = account.addItem("A1", 1000.0, 5.0)
        account.addItem("B2", 2000.0, 0.0)
        ui { viewModel.updateSearch("Barang A1") }
        awaitUntil { !viewModel.uiState.isLoading }
        ui { viewModel.addItem(viewModel.uiState.items.single()) }
        // A scanned code followed by Enter adds the item with that code.
        ui { viewModel.updateSearch("B2") }
        awaitUntil { !viewModel.uiState.isLoading }
        // The search text "B2" is submitted as a scanned code, and the matching item is handed to
        // addItem.
        ui { submitPurchaseCatalogSearch(viewModel.uiState, mutableStateOf(""), viewModel::addItem) }
        ui {
            viewModel.updateLineQuantity(a, "3")
            viewModel.updateLineBuyPrice(a, "1500")
            viewModel.updateAutoUpdateItemBuyPrice(true)
        }
        // The line added later comes first, so new lines go to the front of the cart.
        assertEquals(listOf("B2", "A1"), viewModel.uiState.cartLines.map { it.itemCode })
        submitAndWait()
        assertTrue(viewModel.uiState.cartLines.isEmpty())
        // A1's stock goes from 5 to 8 with 3 bought, and its buy price becomes 1500 because the
        // switch is on. B2 kept the default quantity of 1, so its stock goes from 0 to 1.
        assertEquals(8.0, account.item("A1").stock)
        assertEquals(1500.0, account.item("A1").buyPrice)
        assertEquals(1.0, account.item("B2").stock)

        // With the switch off, the 900 line price is recorded on the purchase but not copied to
        // the item. A1's stock goes from 8 to 9 and its buy price stays 1500.
        ui {
            viewModel.updateAutoUpdateItemBuyPrice(false)
            viewModel.addItem(account.item("A1"))
            viewModel.updateLineBuyPrice(a, "900")
        }
        submitAndWait()
        assertEquals(9.0, account.item("A1").stock)
        assertEquals(1500.0, account.item("A1").buyPrice)
        // The first purchase totals 3 × 1500 + 1 × 2000 = 6500, and the second totals 1 × 900 =
        // 900.
        assertEquals(listOf(900.0, 6500.0), purchaseTotals().map { it.second }.sorted())
    }

    @Test
    fun importFillsTheCartAndRejectsUnknownCodes() {
        account.addItem("A1", 1000.0, 0.0)
        account.addItem("B2", 2000.0, 0.0)
        // The two A1 rows merge into one line of 2 + 1 = 3 that keeps the 1200 given in the first
        // row. B2 has no price, so it takes the item's buy price of 2000.
        importFile = writeXlsx(
            listOf("Kode Barang", "Jumlah", "Harga Beli"),
            listOf("A1", 2, 1200),
            listOf("B2", 4),
            listOf("A1", 1),
        )
        ui { viewModel.importExcel() }
        awaitUntil { !viewModel.uiState.isImportingExcel }
        val expected = mapOf("A1" to ("3" to "1200"), "B2" to ("4" to "2000"))
        assertEquals(expected, viewModel.uiState.cartLines.associate { it.itemCode!! to (it.quantityInput to it.buyPriceInput) })

        // One unknown code fails the whole import. The error lists it, and the cart keeps only the
        // A1 and B2 lines already there.
        importFile = writeXlsx(listOf("Kode Barang", "Jumlah"), listOf("ZZ9", 1), listOf("B2", 1))
        ui { viewModel.importExcel() }
        awaitUntil { !viewModel.uiState.isImportingExcel }
        assertEquals("Kode barang tidak ditemukan atau tidak aktif: ZZ9", viewModel.uiState.errorMessage)
        assertEquals(expected.keys, viewModel.uiState.cartLines.map { it.itemCode!! }.toSet())
    }

    @Test
    fun pastPurchaseIsEditedUnderItsNumberOrCancelled() {
        val a = account.addItem("A1", 1000.0, 5.0)
        ui {
            viewModel.addItem(account.item("A1"))
            viewModel.updateLineQuantity(a, "3")
        }
        submitAndWait()
        val payId = purchaseTotals().single().first
        val detail = runBlocking { history.loadDetail(account.session, TransactionHistoryTab.PURCHASE, payId) }
        // The cast throws if history returns anything other than the purchase variant.
        val pending = mutableStateOf<TransactionHistoryPurchaseDetail?>((detail as TransactionHistoryDetail.Purchase).detail)

        // Loading takes the pending detail (it becomes null) and puts the view model in edit mode
        // for that purchase id. Cancelling leaves edit mode and empties the cart.
        ui { loadPendingPurchaseEdit(pending, viewModel) }
        assertNull(pending.value)
        assertEquals(payId, viewModel.uiState.editingPayId)
        ui { viewModel.cancelPurchase() }
        assertTrue(viewModel.uiState.cartLines.isEmpty())
        assertNull(viewModel.uiState.editingPayId)

        pending.value = detail.detail
        ui {
            loadPendingPurchaseEdit(pending, viewModel)
            viewModel.updateLineQuantity(a, "5")
        }
        submitAndWait()
        // The edit replaces the original purchase under the same id with 5 × 1000 = 5000. Stock
        // ends at 5 + 5 = 10 rather than 13, so the first purchase's 3 units were taken back.
        assertEquals(listOf(payId to 5000.0), purchaseTotals())
        assertEquals(10.0, account.item("A1").stock)
    }
}
