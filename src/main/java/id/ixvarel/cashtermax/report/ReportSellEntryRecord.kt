/*
 * Holds one flattened report row that joins a sale, its payment, customer, tax, cashier and one
 * sold item line. All derived values are computed once, when the row is constructed. The two match
 * methods filter rows by a case-insensitive substring query.
 */
package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.sales.calculateSaleLineDiscount
import java.time.LocalDate
import java.time.LocalDateTime

data class ReportSellEntryRecord(
    val sellRowId: Long,
    val sellUid: String,
    val payRowId: Long,
    val payUid: String,
    val dateInsert: String,
    val payTotalPrice: Double,
    val pay: Double,
    val change: Double,
    val customerName: String?,
    val customerEmail: String?,
    val customerPhone: String?,
    val paymentMethod: String?,
    val subTotal: Double,
    val discountTotalPercent: Double,
    val discountTotalNominal: Double,
    val taxName: String?,
    val taxPercent: Double,
    val taxNominal: Double,
    val cashierName: String?,
    val itemUid: String?,
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val quantity: Double,
    val unit: String?,
    val lineTotalPrice: Double,
    val startStock: Double,
    val endStock: Double,
    val buyPriceMst: Double,
    val discount: Double,
    val discountType: Int
) {
    /**
     * Property initializers run in declaration order, so dateTime must be set before date and
     * displayDateTime, which read it.
     */
    val dateTime: LocalDateTime = parseReportDateTime(dateInsert)
    val date: LocalDate = dateTime.toLocalDate()
    val displayDateTime: String = dateTime.format(DATE_TIME_UI_FORMATTER)
    val itemDisplayName: String = buildString {
        // takeIf on the nullable name lets a blank itemName fall back to "Barang" as well as a
        // null one.
        append(itemName?.takeIf { !it.isNullOrBlank() } ?: "Barang")
        itemCode?.takeIf { it.isNotBlank() }?.let { append(" [").append(it).append("]") }
    }
    /**
     * Fallback order is name, then phone, then email, then "Umum", skipping blank values.
     */
    val customerDisplayName: String = customerName?.takeIf { it.isNotBlank() }
        ?: customerPhone?.takeIf { it.isNotBlank() }
        ?: customerEmail?.takeIf { it.isNotBlank() }
        ?: "Umum"
    /**
     * Without a uid the key joins code and name, so code "A1" with name "Teh" gives "A1|Teh", and
     * both null give "|".
     */
    val itemKey: String = itemUid?.takeIf { it.isNotBlank() } ?: listOf(itemCode.orEmpty(), itemName.orEmpty()).joinToString("|")
    /**
     * A change of exactly 0.0 counts as completed, so for any non-NaN change exactly one of these
     * two flags is true.
     */
    val isCreditSale: Boolean = change < 0.0
    val isCompletedSale: Boolean = change >= 0.0
    val netSubtotal: Double = subTotal - discountTotalNominal
    /**
     * Cost uses the master buy price, so for example 3 units at 2000 give 6000.
     */
    val costTotal: Double = buyPriceMst * quantity
    val lineDiscountTotal: Double = calculateSaleLineDiscount(
        sellPrice = sellPrice,
        quantity = quantity,
        discount = discount,
        discountType = discountType
    )

    fun matchesItemQuery(query: String): Boolean {
        if (query.isBlank()) return true
        return itemCode.orEmpty().contains(query, ignoreCase = true) ||
            itemName.orEmpty().contains(query, ignoreCase = true)
    }

    /**
     * Item fields are checked first, then the customer name, email and phone.
     */
    fun matchesReportQuery(query: String): Boolean {
        if (query.isBlank()) return true
        if (matchesItemQuery(query)) return true
        return customerName.orEmpty().contains(query, ignoreCase = true) ||
            customerEmail.orEmpty().contains(query, ignoreCase = true) ||
            customerPhone.orEmpty().contains(query, ignoreCase = true)
    }
}
