package id.ixvarel.cashtermax.report

import java.time.LocalDate

internal class JvmReportRepository : ReportRepository {

    /**
     * Takes no filter, so the search query never narrows this tab.
     */
    private fun buildDailyContent(
        payHeaders: List<ReportPayHeaderRecord>,
        buyPayEntries: List<ReportBuyPayEntryRecord>
    ): ReportTabContent.Table {
        // Headers with negative change are left out of revenue and, at 16, of the transaction
        // count. A date whose only headers have negative change gets a row only if it has
        // purchases.
        val revenueByDate = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { it.date }
            .mapValues { (_, pays) -> pays.sumOf { it.netSubtotal } }
        // Uses the same filter as revenue so that both figures cover the same headers.
        val transactionCountByDate = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { it.date }
            .mapValues { (_, pays) -> pays.size.toDouble() }
        // Purchases are not filtered, so every purchase line counts toward its date.
        val purchaseByDate = buyPayEntries
            .groupBy { it.date }
            .mapValues { (_, rows) -> rows.sumOf { it.totalPrice } }

        // Newest date first, covering every date that has sales or purchases.
        val rows = (revenueByDate.keys + purchaseByDate.keys)
            .toSortedSet(compareByDescending<LocalDate> { it })
            .map { date ->
                val revenue = revenueByDate[date] ?: 0.0
                // A purchase-only date shows revenue 0, so its profit is negative.
                val purchase = purchaseByDate[date] ?: 0.0
                // Held as Double so it can sit in the numeric sort map with the other figures;
                // shown as a whole number.
                val transactionCount = transactionCountByDate[date] ?: 0.0
                ReportTableRow(
                    date.toString(),
                    mapOf(
                        "date" to date.format(DATE_UI_FORMATTER),
                        "revenue" to currency(revenue),
                        "purchase" to currency(purchase),
                        "profit" to currency(revenue - purchase),
                        "trx" to transactionCount.toInt().toString()
                    ),
                    mapOf(
                        "revenue" to revenue,
                        "purchase" to purchase,
                        "profit" to revenue - purchase,
                        "trx" to transactionCount
                    ),
                    mapOf("date" to date.toString())
                )
            }

        // Totals are summed from the rows, so the cards cover exactly the dates in the table.
        // Profit 60,000 on one day and -25,000 on another gives a total of 35,000.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalPurchase = rows.sumOf { it.numberSortValues["purchase"] ?: 0.0 }
        val totalProfit = rows.sumOf { it.numberSortValues["profit"] ?: 0.0 }

        return ReportTabContent.Table(
            "Laporan Harian",
            listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 160),
                ReportTableColumn("revenue", "Penjualan", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("purchase", "Pembelian", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("profit", "Profit", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, 120)
            ),
            rows,
            "Belum ada transaksi penjualan atau pembelian pada rentang tanggal ini.",
            listOf(
                ReportSummaryCard("Penjualan", currency(totalRevenue)),
                ReportSummaryCard("Pembelian", currency(totalPurchase)),
                ReportSummaryCard("Profit", currency(totalProfit)),
                ReportSummaryCard("Jumlah Hari", rows.size.toString())
            )
        )
    }

    private fun buildBuyingContent(
        buyEntries: List<ReportBuyEntryRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        // The cards below are built from the search-filtered entries, so they change with the
        // search.
        val query = normalizedSearch(filter.searchQuery)
        val visibleEntries = buyEntries.filter { it.matchesQuery(query) }

        // The text shows a dash for a missing value, while the sort key at the end uses an empty
        // string.
        val rows = visibleEntries.map { entry ->
            ReportTableRow(
                entry.buyUid,
                mapOf(
                    "date" to entry.displayDateTime,
                    "item_code" to orDash(entry.itemCode),
                    "item_name" to orDash(entry.itemName),
                    "buy_price" to currency(entry.buyPrice),
                    "quantity" to formatCompactAmount(entry.quantity),
                    "unit" to orDash(entry.unit),
                    "total" to currency(entry.totalPrice),
                    "start_stock" to formatCompactAmount(entry.startStock),
                    "end_stock" to formatCompactAmount(entry.endStock)
                ),
                mapOf(
                    "buy_price" to entry.buyPrice,
                    "quantity" to entry.quantity,
                    "total" to entry.totalPrice,
                    "start_stock" to entry.startStock,
                    "end_stock" to entry.endStock
                ),
                mapOf(
                    "date" to entry.dateTime.toString(),
                    "item_code" to (entry.itemCode ?: ""),
                    "item_name" to (entry.itemName ?: ""),
                    "unit" to (entry.unit ?: "")
                )
            )
        }

        val totalQty = visibleEntries.sumOf { it.quantity }
        val totalBuying = visibleEntries.sumOf { it.totalPrice }
        // Lines that share a payId count as one transaction. Three lines with payIds A, A and B
        // give 2.
        val transactionCount = visibleEntries.map { it.payId }.distinct().size

        return ReportTabContent.Table(
            "Laporan Pembelian",
            listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATETIME, 170),
                ReportTableColumn("item_code", "Kode", width = 140),
                ReportTableColumn("item_name", "Barang", width = 260),
                ReportTableColumn("buy_price", "Harga Beli", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("quantity", "Qty", ReportTableColumnType.NUMBER, 110),
                ReportTableColumn("unit", "Satuan", width = 120),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("start_stock", "Stok Awal", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("end_stock", "Stok Akhir", ReportTableColumnType.NUMBER, 120)
            ),
            rows,
            "Belum ada transaksi pembelian pada rentang tanggal ini.",
            listOf(
                ReportSummaryCard("Total Pembelian", currency(totalBuying)),
                ReportSummaryCard("Total Qty", formatCompactAmount(totalQty)),
                ReportSummaryCard("Transaksi", transactionCount.toString()),
                ReportSummaryCard("Baris Data", rows.size.toString())
            ),
            "Laporan pembelian diambil dari transaksi trn_buy dan trn_buy_pay yang tersimpan di data lokal."
        )
    }
}
