package id.ixvarel.cashtermax.report

import java.time.YearMonth

internal class JvmReportRepository : ReportRepository {

    // Builds the monthly report tab content from pay headers and buy-pay entries.
    private fun buildMonthlyContent(
        payHeaders: List<ReportPayHeaderRecord>,
        buyPayEntries: List<ReportBuyPayEntryRecord>
    ): ReportTabContent.Table {
        val revenueByMonth = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.sumOf { it.netSubtotal } }
        // Held as Double so it fits numberSortValues; it is shown as a whole number through toInt.
        val transactionCountByMonth = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.size.toDouble() }
        val purchaseByMonth = buyPayEntries
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.sumOf { it.totalPrice } }

        // The union means a month with only purchases still gets a row, with revenue and count at
        // 0. The sorted set drops duplicate months and puts the newest first. The yyyy-MM text
        // from toString sorts in the same order.
        val rows = (revenueByMonth.keys + purchaseByMonth.keys)
            .toSortedSet(compareByDescending { it })
            .map { month ->
                val revenue = revenueByMonth[month] ?: 0.0
                val purchase = purchaseByMonth[month] ?: 0.0
                // This can be negative: revenue 100.0 against purchase 250.0 gives -150.0.
                val profitDisplay = revenue - purchase
                val transactionCount = transactionCountByMonth[month] ?: 0.0
                ReportTableRow(
                    rowId = month.toString(),
                    cellValues = mapOf(
                        "month" to month.format(MONTH_UI_FORMATTER),
                        "revenue" to currency(revenue),
                        "purchase" to currency(purchase),
                        "profit" to currency(profitDisplay),
                        "trx" to transactionCount.toInt().toString()
                    ),
                    numberSortValues = mapOf(
                        "revenue" to revenue,
                        "purchase" to purchase,
                        "profit" to profitDisplay,
                        "trx" to transactionCount
                    ),
                    dateSortValues = mapOf("month" to month.toString())
                )
            }

        // Totals are summed from the rows, so totalProfit always equals totalRevenue minus
        // totalPurchase.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalPurchase = rows.sumOf { it.numberSortValues["purchase"] ?: 0.0 }
        val totalProfit = rows.sumOf { it.numberSortValues["profit"] ?: 0.0 }

        return ReportTabContent.Table(
            title = "Laporan Bulanan",
            columns = listOf(
                ReportTableColumn("month", "Bulan", ReportTableColumnType.DATE, minWidthDp = 160),
                ReportTableColumn("revenue", "Penjualan", ReportTableColumnType.CURRENCY, minWidthDp = 150),
                ReportTableColumn("purchase", "Pembelian", ReportTableColumnType.CURRENCY, minWidthDp = 150),
                ReportTableColumn("profit", "Profit", ReportTableColumnType.CURRENCY, minWidthDp = 150),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, minWidthDp = 120)
            ),
            rows = rows,
            emptyMessage = "Belum ada transaksi penjualan atau pembelian pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Penjualan", currency(totalRevenue)),
                ReportSummaryCard("Pembelian", currency(totalPurchase)),
                ReportSummaryCard("Profit", currency(totalProfit)),
                ReportSummaryCard("Jumlah Bulan", rows.size.toString())
            ),
            footerNote = "Penjualan memakai subtotal setelah diskon transaksi. Pembelian diambil dari transaksi pembelian yang tersimpan di data lokal."
        )
    }

}
