/*
 * Drives cashier management through SalesViewModel and the real sales repository on a fresh
 * TestAccount. The init block loads the first snapshot, so cashier changes start from loaded
 * state. Each change runs on the main thread and is then awaited through isMutatingCashiers. The
 * resulting state is read back on that thread and checked for errors, the active cashier, the
 * cashier list and the mutation version counter. One test also submits a sale directly through the
 * repository to check that the receipt carries the active cashier.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.awaitUntil
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.sales.receipt.ReceiptFormatter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Cashiers through SalesViewModel and the real repository on a fresh account database. */
class CashierViewModelTest {
    private val account = TestAccount()
    private val repository = createSalesRepository()
    /**
     * Both trailing callbacks are no-ops in this test.
     */
    private val viewModel = SalesViewModel(account.session, repository, createReceiptPrinter(), createReceiptPdfExporter(), {}, {})

    init {
        ui { viewModel.refreshSnapshot() }
        awaitUntil { !viewModel.uiState.isLoading }
    }

    /** Runs one cashier change and returns the state once it has finished. */
    private fun change(block: SalesViewModel.() -> Unit): SalesUiState {
        ui { viewModel.block() }
        awaitUntil { !viewModel.uiState.isMutatingCashiers }
        return ui { viewModel.uiState }
    }

    /**
     * single() throws unless exactly one cashier has that name.
     */
    private fun uidOf(state: SalesUiState, name: String) = state.cashiers.single { it.name == name }.uid

    @Test
    fun cashiersAreCreatedActivatedLoggedOutAndDeleted() {
        change { createCashier("Ani", "1234", "1234") }
        val created = change { createCashier("Budi", "5678", "5678") }
        // Each finished change bumps the version the cashier screen follows, focused on the new cashier.
        assertEquals(2L, created.cashierMutationVersion)
        assertEquals(uidOf(created, "Budi"), created.cashierMutationFocusUid)
        val ani = uidOf(created, "Ani")
        val budi = uidOf(created, "Budi")

        // A wrong PIN leaves the cashier inactive and sets the error.
        assertEquals("PIN salah.", change { activateCashier(ani, "0000") }.errorMessage)
        assertEquals("Ani", change { activateCashier(ani, "1234") }.activeCashierName)
        // Only one cashier is active at a time.
        val switched = change { activateCashier(budi, "5678") }
        assertEquals(listOf("Budi"), switched.cashiers.filter { it.isActive }.map { it.name })

        // The sale carries the active cashier, and the receipt shows it once the switch is on.
        ui { viewModel.savePrintSettings(viewModel.uiState.printSettings.copy(showCashierOnReceipt = true)) }
        // The info message is the only sign that the settings save has finished.
        awaitUntil { viewModel.uiState.infoMessage == "Pengaturan cetak disimpan." }
        val itemUid = account.addItem("A1", 1000.0, 5.0)
        val receipt = runBlocking {
            // The sale bypasses the view model. The receipt is then reloaded by its pay id to read
            // the stored cashier name.
            val sale = repository.submitSale(
                account.session,
                SubmitSaleInput(
                    paymentMethod = "Tunai", payAmount = 2000.0,
                    transactionDiscountMode = SaleAdjustmentMode.NOMINAL, transactionDiscountValue = 0.0,
                    taxMode = SaleAdjustmentMode.NOMINAL, taxValue = 0.0,
                    lines = listOf(SaleLineInput(itemUid, "A1", "Barang A1", 2000.0, 1000.0, 1.0, "pcs", 1, 0.0, 1, true)),
                    customer = null,
                ),
            )
            repository.loadReceipt(account.session, sale.payUid)
        }
        assertEquals("Budi", receipt.cashierName)
        assertTrue(ReceiptFormatter.format(receipt).contains("Kasir: Budi"))

        assertNull(change { logoutCashier(budi) }.activeCashierName)
        assertEquals(listOf("Budi"), change { deleteCashier(ani) }.cashiers.map { it.name })
        val cleared = change { deleteAllCashiers() }
        assertTrue(cleared.cashiers.isEmpty())
        // Seven successful changes: two creates, two activations, logout, delete and delete-all.
        // The rejected activation did not raise the version.
        assertEquals(7L, cleared.cashierMutationVersion)
    }

    @Test
    fun pinRules() {
        // The length and confirmation checks reject the input before anything is saved. This is
        // why the later lookup finds only one Ani.
        assertEquals("PIN harus terdiri dari 4 digit.", change { createCashier("Ani", "12", "12") }.errorMessage)
        assertEquals("Konfirmasi PIN tidak sama.", change { createCashier("Ani", "1234", "1243") }.errorMessage)
        val ani = uidOf(change { createCashier("Ani", "1234", "1234") }, "Ani")

        // A PIN change needs the current PIN.
        assertEquals("PIN salah.", change { updateCashier(ani, "Ani", "4321", "4321", "9999") }.errorMessage)
        val updated = change { updateCashier(ani, "Ani S", "4321", "4321", "1234") }
        assertNull(updated.errorMessage)
        assertEquals("Ani S", updated.cashiers.single().name)
        // After the change, only the new PIN activates the cashier.
        assertEquals("PIN salah.", change { activateCashier(ani, "1234") }.errorMessage)
        assertEquals("Ani S", change { activateCashier(ani, "4321") }.activeCashierName)
    }
}
