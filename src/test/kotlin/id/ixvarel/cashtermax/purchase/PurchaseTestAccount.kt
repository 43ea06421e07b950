/*
 * Shared helpers for the purchase, report and sales view-model tests. TestAccount builds a session
 * with a random id, a database holder and an opened workspace, then lets tests add items and read
 * them back through the real repositories. ui and awaitUntil let a test thread run calls on the
 * Swing main thread and poll view-model state there until an asynchronous load finishes.
 */
package id.ixvarel.cashtermax.purchase

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.createSessionDatabaseHolder
import id.ixvarel.cashtermax.sales.PurchaseCatalogItem
import id.ixvarel.cashtermax.sales.SaveManagedItemInput
import id.ixvarel.cashtermax.sales.createItemManagementRepository
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/** A fresh account database under the test home, opened as App opens it (workspace first). */
internal class TestAccount {
    /**
     * The random suffix gives every TestAccount a distinct session id.
     */
    val session = UserSession("tes-${UUID.randomUUID()}", "tes@example.com", "Tes", "google", 0L)
    val holder = createSessionDatabaseHolder()

    init {
        // runBlocking keeps the constructor from returning until the workspace is open, so the
        // holder can be used straight away.
        runBlocking { createWorkspaceRepository().open(session) }
    }

    /**
     * Returns the saved item's id, which the tests use as its cart line id. The sell price is
     * twice the buy price, stock tracking is on, and discount and packet prices are zero.
     */
    fun addItem(code: String, buyPrice: Double, stock: Double): String = runBlocking {
        createItemManagementRepository(holder).saveItem(
            session,
            SaveManagedItemInput(
                itemCode = code, itemName = "Barang $code", buyPrice = buyPrice, sellPrice = buyPrice * 2,
                unit = "pcs", stockEnabled = true, currentStock = stock, discount = 0.0, discountType = 1,
                packetBuyPrice = 0.0, packetBuyQuantity = 0.0, packetSellPrice = 0.0, packetSellQuantity = 0.0,
            ),
        )
    }

    /**
     * single() throws unless exactly one item has the code, so an unknown code fails the test at
     * this point.
     */
    fun item(code: String): PurchaseCatalogItem =
        runBlocking { createPurchaseRepository(holder).loadItemsByCodes(session, listOf(code)).single() }
}

/** Runs view-model calls on the main (Swing) thread, where the view models write their state. */
internal fun <T> ui(block: suspend () -> T): T = runBlocking(Dispatchers.Main) { block() }

/**
 * Reads the condition on the main thread every 20 ms and throws IllegalStateException("timed out")
 * once 15 seconds have passed.
 */
internal fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!ui { condition() }) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/** Writes a one-sheet .xlsx into a new temporary file (see the items tests' writeXlsx). */
internal fun writeXlsx(vararg rows: List<Any?>): Path =
    id.ixvarel.cashtermax.items.writeXlsx(Files.createTempFile("pembelian", ".xlsx"), *rows)
