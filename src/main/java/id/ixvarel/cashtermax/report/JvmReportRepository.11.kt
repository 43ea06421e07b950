package id.ixvarel.cashtermax.report

internal class JvmReportRepository : ReportRepository {

    // Builds the daily profit tab: cost of completed sales is totalled per pay uid,
    // pay headers are grouped by date (newest first) and each day gets revenue, cost and profit.
    private fun buildDailyProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
    ): ReportTabContent.Table {
        val costByPayUid = sellEntries
            .filter { it.isCompletedSale }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.costTotal } }

        // Headers with negative change are dropped here, so they add nothing to revenue, cost or
        // the transaction count. Cost from their sell entries is also never counted, because cost
        // is only looked up through headers kept here.
        val dayGroups = payHeaders
            .filter { it.change >= 0 }
            .groupBy { it.date }
            .entries
            .sortedByDescending { it.key }

        // Grouping gives one row per date, so the row key is unique.
        val rows = dayGroups.map { (date, groupedPays) ->
            val revenue = groupedPays.sumOf { it.netSubtotal }
            // A pay uid with no completed sale adds zero cost. Sell entries whose pay uid matches
            // no kept header are never counted.
            val cost = groupedPays.sumOf { costByPayUid[it.uid] ?: 0.0 }
            ReportTableRow(
                rowKey = date.toString(),
                values = mapOf(
                    "date" to date.format(DATE_UI_FORMATTER),
                    "revenue" to currency(revenue),
                    "cost" to currency(cost),
                    "profit" to currency(revenue - cost),
                    "trx" to groupedPays.size.toString(),
                ),
                numberSortValues = mapOf(
                    "revenue" to revenue,
                    "cost" to cost,
                    "profit" to (revenue - cost),
                    "trx" to groupedPays.size.toDouble(),
                ),
                details = mapOf("date" to date.toString()),
            )
        }

        // Totals are summed from the row values, so the cards always match the rows shown. With no
        // rows they are all zero. For example, revenue 150000 minus cost 90000 gives profit 60000.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalCost = rows.sumOf { it.numberSortValues["cost"] ?: 0.0 }

        return ReportTabContent.Table(
            title = "Laporan Profit Harian",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 170),
                ReportTableColumn("revenue", "Penjualan", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("cost", "Modal", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("profit", "Profit", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, 120),
            ),
            rows = rows,
            emptyMessage = "Belum ada data profit harian pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Penjualan", currency(totalRevenue)),
                ReportSummaryCard("Modal", currency(totalCost)),
                ReportSummaryCard("Profit", currency(totalRevenue - totalCost)),
                ReportSummaryCard("Jumlah Hari", rows.size.toString()),
            ),
            footerText = "Profit harian mengikuti subtotal setelah diskon transaksi.",
        )
    }
}
