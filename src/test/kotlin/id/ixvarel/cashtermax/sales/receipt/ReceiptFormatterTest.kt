/*
 * Defines sampleReceipt, a fixed receipt shared by the output tests. Checks the exact 32-column
 * thermal text that ReceiptFormatter produces for it, including the line discount, transaction
 * discount, tax and credit lines, and the cashier switch.
 */
package id.ixvarel.cashtermax.sales.receipt

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** A sale of two lines (one with a 10% line discount), a 10% discount, 11% tax and 979 left on credit. */
internal fun sampleReceipt(settings: SalesPrintSettings = SalesPrintSettings(showCashierOnReceipt = true)) = SalesReceipt(
    payId = 7L, payUid = "pay-7", transactionDate = "14-12-2026 09:59", printedAt = "14-12-2026 10:00",
    customerName = "Budi", customerPhone = "0813", customerEmail = null, paymentMethod = "Tunai", cashierName = "Ani",
    subTotal = 21000.0, discountTotalNominal = 2100.0, taxName = "PPN", taxPercent = 11.0, taxNominal = 2079.0,
    totalAmount = 20979.0, payAmount = 20000.0, changeAmount = -979.0,
    storeInfo = SalesReceiptStoreInfo(
        shopName = "Toko Maju", shopAddress = "Jl. Melati 5", shopPhone = "0812", footer = "Terima kasih",
        discountLabel = "Potongan", creditSaleLabel = "Kasbon", charactersPerLine = 32,
        printSettings = settings.copy(receiptItemOrder = ReceiptItemOrder.OLDEST_FIRST),
    ),
    lines = listOf(
        SalesReceiptLine("K1", "Kopi", 5000.0, 2.0, "pcs", 9000.0, 10.0, 0),
        SalesReceiptLine("G1", "Gula", 12000.0, 1.0, "kg", 12000.0, null, 1),
    ),
)

class ReceiptFormatterTest {
    @Test
    fun thermalReceiptWithDiscountTaxAndCredit() {
        // Amounts use a dot as the thousands separator and are right-aligned to 32 columns. The
        // negative change prints as a positive amount under the credit label, and the closing line
        // centres the print time between '=' fills.
        val expected = listOf(
            "Toko Maju",
            "Jl. Melati 5",
            "0812",
            "Kasir: Ani",
            "Pelanggan: Budi (0813)",
            "================================",
            "Kopi",
            "2 pcs x 5.000              9.000",
            "(Disc. 1.000)",
            "Gula",
            "1 kg x 12.000             12.000",
            "================================",
            "Sub Total              Rp 21.000",
            "Potongan                Rp 2.100",
            "PPN 11%                 Rp 2.079",
            "Total                  Rp 20.979",
            "Bayar                  Rp 20.000",
            "Kasbon                    Rp 979",
            "",
            "Terima kasih",
            "======= 14-12-2026 10:00 =======",
        ).joinToString("\n")
        assertEquals(expected, ReceiptFormatter.format(sampleReceipt()))

        // The cashier line follows the "cashier name on receipt" switch.
        assertFalse(ReceiptFormatter.format(sampleReceipt(SalesPrintSettings())).contains("Kasir"))
    }
}
