package id.ixvarel.cashtermax.report

import java.nio.file.Path
import java.time.LocalDate
import java.time.LocalDateTime

private const val OPTION_ALL_DATES: Long = -1L

/**
 * The range is half-open. Dates and millis from start are included, and those from endExclusive
 * onward are not.
 */
private data class ReportRangeBounds(
    val start: LocalDate,
    val endExclusive: LocalDate,
    val startMillis: Long,
    val endExclusiveMillis: Long
)

data class ReportFilterOption(
    val id: Long,
    val name: String
)

enum class SellingStockFilter(
    val label: String
) {
    ALL("Semua stok"),
    AVAILABLE("Ada stok"),
    OUT_OF_STOCK("Stok habis")
}

enum class PettyCashTypeFilter(
    val label: String,
    val recordTypeName: String?
) {
    /**
     * ALL has no record type name, while INCOME and EXPENSE each name the record type they stand
     * for.
     */
    ALL("Semua mutasi", null),
    INCOME("Kas masuk", "KAS_MASUK"),
    EXPENSE("Kas keluar", "KAS_KELUAR")
}

data class ReportFilterState(
    val searchQuery: String = "",
    val paymentMethodId: Long = 0L,
    val stockFilter: SellingStockFilter = SellingStockFilter.ALL,
    val bundlingId: Long = 0L,
    val pettyCashTypeFilter: PettyCashTypeFilter = PettyCashTypeFilter.ALL,
    val cashierId: Long = 0L,
    val pettyCashMethodId: Long = 0L
)

data class ReportFilterCatalog(
    val paymentMethods: List<ReportFilterOption> = emptyList(),
    val bundlings: List<ReportFilterOption> = emptyList(),
    val pettyCashMethods: List<ReportFilterOption> = emptyList(),
    val cashiers: List<ReportFilterOption> = emptyList()
)

enum class AssetTypeFilter(
    val label: String,
    val type: AssetType?
) {
    ALL("Semua tipe", null),
    ITEM("Barang", AssetType.ITEM),
    RECIPE("Resep", AssetType.RECIPE),
    BUNDLING("Bundling", AssetType.BUNDLING)
}

data class AssetReportFilterState(
    val typeFilter: AssetTypeFilter = AssetTypeFilter.ALL,
    val showAllStock: Boolean = false
)

private data class ReportReceiptMeta(
    val displayDateTime: String,
    val dateTime: LocalDateTime
)

private data class ReportReceiptTotals(
    val payTotalPrice: Double,
    val netSubtotal: Double,
    val grossSubtotal: Double
)

/**
 * reportResourcesDir may be null, and it defaults to null.
 */
internal class JvmReportRepository(
    private val reportResourcesDir: Path? = null
) : ReportRepository {

    private fun shiftLabel(shift: ReportShiftRecord?): String? =
        shift?.let { sh ->
            val start = formatDateTime(sh.startTime)
            // An open shift has no end time, so its label runs up to "sekarang".
            sh.endTime?.let { "$start sampai ${formatDateTime(it)}" } ?: "$start sampai sekarang"
        }

    private fun buildSellingContent(
        sellEntries: List<ReportSellEntryRecord>,
        creditOnly: Boolean,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        // Each receipt is kept or dropped as a whole. If any one of its lines matches the query,
        // every line of that receipt is shown, along with its discount and tax rows. A blank query
        // keeps every receipt.
        val query = normalizedSearch(filter.searchQuery)
        // One group per payment, newest first
        val groupedEntries = sellEntries
            .filter { entry ->
                if (creditOnly) entry.isCreditSale else entry.isCompletedSale
            }
            .groupBy { it.payUid }
            .values
            .sortedByDescending { it.first().dateTime }
            .filter { entries ->
                val header = entries.first()
                query.isBlank() ||
                    header.matchesReportQuery(query) ||
                    entries.any { it.matchesReportQuery(query) }
            }
        val rows = buildList {
            // groupBy keeps the order in which each payUid first appears. The groups are then
            // sorted newest first by their first entry, and that first entry supplies the
            // receipt-level fields such as discount, tax, totals and pay.
            groupedEntries.forEach { entries ->
                val header = entries.first()
                var showHeaderFields = true
                // When the unit is null, the quantity cell is trimmed, so 2 with no unit reads "2"
                // and not "2 ".
                entries.forEach { entry ->
                    add(
                        ReportTableRow(
                            id = entry.sellUid,
                            cells = mapOf(
                                "date" to entry.displayDateTime,
                                "receipt" to entry.payRowId.toString(),
                                "item" to entry.itemDisplayName,
                                "quantity" to "${formatCompactAmount(entry.quantity)} ${entry.unit.orEmpty()}".trim(),
                                "price" to currency(entry.sellPrice),
                                "discount" to formatLineDiscountLabel(entry.discount, entry.discountType),
                                "total" to currency(entry.lineTotalPrice),
                                "start_stock" to formatCompactAmount(entry.startStock),
                                "end_stock" to formatCompactAmount(entry.endStock),
                                "customer" to entry.customerDisplayName,
                                "payment" to orDash(entry.paymentMethod),
                                "cashier" to orDash(entry.cashierName)
                            ),
                            rawCells = mapOf(
                                "receipt" to entry.payRowId.toDouble(),
                                "quantity" to entry.quantity,
                                "price" to entry.sellPrice,
                                "discount" to entry.lineDiscountTotal,
                                "total" to entry.lineTotalPrice,
                                "start_stock" to entry.startStock,
                                "end_stock" to entry.endStock
                            ),
                            searchFields = mapOf(
                                "date" to entry.dateTime.toString(),
                                "item" to entry.itemDisplayName,
                                "customer" to entry.customerDisplayName,
                                "payment" to (entry.paymentMethod ?: ""),
                                "cashier" to (entry.cashierName ?: "")
                            )
                        )
                    )
                    showHeaderFields = false
                }

                // Transaction-level discount as virtual row
                if (header.discountTotalNominal > 0) {
                    // This row is added only when the receipt discount is above zero. Price and
                    // total are negative, so adding up the total column nets out. For example,
                    // lines of 50000 and 30000 with a 10000 discount sum to 70000. The "discount-"
                    // prefix keeps this id apart from the tax row of the same payUid.
                    add(
                        ReportTableRow(
                            id = "discount-${header.payUid}",
                            cells = mapOf(
                                "date" to header.displayDateTime,
                                "receipt" to header.payRowId.toString(),
                                "item" to buildTransactionDiscountLabel(header),
                                "quantity" to "1",
                                "price" to currency(-header.discountTotalNominal),
                                "discount" to "-",
                                "total" to currency(-header.discountTotalNominal),
                                "start_stock" to "0",
                                "end_stock" to "0",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            ),
                            rawCells = mapOf(
                                "receipt" to header.payRowId.toDouble(),
                                "quantity" to 1.0,
                                "price" to -header.discountTotalNominal,
                                "discount" to 0.0,
                                "total" to -header.discountTotalNominal,
                                "start_stock" to 0.0,
                                "end_stock" to 0.0
                            ),
                            searchFields = mapOf(
                                "date" to header.dateTime.toString(),
                                "item" to "zz_discount",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            )
                        )
                    )
                }

                // Tax as virtual row
                if (header.taxNominal > 0) {
                    // This row is added only when tax is above zero. It is added after the
                    // discount row, so each receipt lists its lines, then the discount, then the
                    // tax. Its positive total lets the total column add up to what was paid.
                    add(
                        ReportTableRow(
                            id = "tax-${header.payUid}",
                            cells = mapOf(
                                "date" to header.displayDateTime,
                                "receipt" to header.payRowId.toString(),
                                "item" to buildTaxLabel(header),
                                "quantity" to "1",
                                "price" to currency(header.taxNominal),
                                "discount" to "-",
                                "total" to currency(header.taxNominal),
                                "start_stock" to "0",
                                "end_stock" to "0",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            ),
                            rawCells = mapOf(
                                "receipt" to header.payRowId.toDouble(),
                                "quantity" to 1.0,
                                "price" to header.taxNominal,
                                "discount" to 0.0,
                                "total" to header.taxNominal,
                                "start_stock" to 0.0,
                                "end_stock" to 0.0
                            ),
                            searchFields = mapOf(
                                "date" to header.dateTime.toString(),
                                "item" to "zz_tax",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            )
                        )
                    )
                }
            }
        }

        // The summaries use one header per visible receipt, so receipt-level amounts are not
        // counted once per line. Receipts removed by the search are left out of the totals too.
        val visibleHeaders = groupedEntries.map { it.first() }
        // Credit sales show amounts paid and still owed. Completed sales show subtotal, tax and
        // total instead.
        val summary = if (creditOnly) {
            listOf(
                ReportSummaryCard("Total Belanja", currency(visibleHeaders.sumOf { it.payTotalPrice })),
                ReportSummaryCard("Sudah Dibayar", currency(visibleHeaders.sumOf { it.pay })),
                ReportSummaryCard("Sisa Piutang", currency(visibleHeaders.sumOf { -it.change })),
                ReportSummaryCard("Transaksi", visibleHeaders.size.toString())
            )
        } else {
            // Subtotal, PPN and Total come from the receipt headers, not from the table rows. They
            // do not depend on which lines or virtual rows are displayed.
            listOf(
                ReportSummaryCard("Subtotal", currency(visibleHeaders.sumOf { it.netSubtotal })),
                ReportSummaryCard("PPN", currency(visibleHeaders.sumOf { it.taxNominal })),
                ReportSummaryCard("Total", currency(visibleHeaders.sumOf { it.payTotalPrice })),
                ReportSummaryCard("Transaksi", visibleHeaders.size.toString())
            )
        }

        // The footer tells readers that the discount and tax rows are separate from item lines.
        return ReportTabContent.Table(
            title = if (creditOnly) "Laporan Piutang" else "Laporan Penjualan",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATETIME, 170),
                ReportTableColumn("receipt", "Struk", ReportTableColumnType.NUMBER, 100),
                ReportTableColumn("item", "Barang", widthDp = 240),
                ReportTableColumn("quantity", "Qty", widthDp = 110),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, 130),
                ReportTableColumn("discount", "Diskon", widthDp = 120),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 130),
                ReportTableColumn("start_stock", "Stok Awal", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("end_stock", "Stok Akhir", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("customer", "Pelanggan", widthDp = 190),
                ReportTableColumn("payment", "Cara Bayar", widthDp = 150),
                ReportTableColumn("cashier", "Kasir", widthDp = 150)
            ),
            rows = rows,
            emptyMessage = if (creditOnly) {
                "Belum ada transaksi piutang pada rentang tanggal ini."
            } else {
                "Belum ada transaksi penjualan pada rentang tanggal ini."
            },
            summary = summary,
            footer = "Diskon transaksi dan pajak ditampilkan sebagai baris tersendiri, mengikuti pola laporan Android."
        )
    }

}
