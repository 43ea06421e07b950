package id.ixvarel.cashtermax.report

internal class JvmReportRepository : ReportRepository {

    private fun buildProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)

        val rows = buildList {
            // One row per date and item pair, newest dates first. The row key joins date and
            // itemKey, so it stays distinct from the "discount-" keys.
            sellEntries
                .filter { it.isCompletedSale() && it.matchesItemQuery(query) }
                .groupBy { it.date to it.itemKey }
                .entries
                .sortedByDescending { it.key.first }
                .forEach { (key, entries) ->
                    val (date, _) = key
                    // groupBy never yields an empty group, so first() is safe. It supplies the
                    // code and name for the whole group.
                    val first = entries.first()
                    val quantity = entries.sumOf { it.quantity }
                    val revenue = entries.sumOf { it.lineTotalPrice }
                    val cost = entries.sumOf { it.costTotal }
                    add(
                        ReportTableRow(
                            key = "$date-${first.itemKey}",
                            displayValues = mapOf(
                                "date" to date.format(DATE_UI_FORMATTER),
                                "item_code" to first.itemCode.orDash(),
                                "item_name" to first.itemDisplayName,
                                "quantity" to formatCompactAmount(quantity),
                                "revenue" to currency(revenue),
                                "cost" to currency(cost),
                                "profit" to currency(revenue - cost)
                            ),
                            sortValues = mapOf(
                                "quantity" to quantity,
                                "revenue" to revenue,
                                "cost" to cost,
                                "profit" to revenue - cost
                            ),
                            filterValues = mapOf(
                                "date" to date.toString(),
                                "item_code" to first.itemCode.orEmpty(),
                                "item_name" to first.itemDisplayName
                            )
                        )
                    )
                }

            // Discount rows belong to no item, so they are added only when there is no search
            // query. They are appended after every item row, not placed among them by date.
            if (query.isBlank()) {
                // Headers with negative change are excluded here and from total revenue. Days
                // whose discounts sum to zero get no row.
                payHeaders
                    .filter { it.change >= 0.0 && it.discountTotalNominal > 0.0 }
                    .groupBy { it.date }
                    .forEach { (date, pays) ->
                        val discountTotal = pays.sumOf { it.discountTotalNominal }
                        // One row per date. For example, discounts of 5000 and 2500 on the same
                        // day give revenue and profit of -7500, cost 0 and quantity 1.
                        add(
                            ReportTableRow(
                                key = "discount-$date",
                                displayValues = mapOf(
                                    "date" to date.format(DATE_UI_FORMATTER),
                                    "item_code" to "DISC-TOT",
                                    "item_name" to "Diskon transaksi",
                                    "quantity" to "1",
                                    "revenue" to currency(-discountTotal),
                                    "cost" to currency(0.0),
                                    "profit" to currency(-discountTotal)
                                ),
                                sortValues = mapOf(
                                    "quantity" to 1.0,
                                    "revenue" to -discountTotal,
                                    "cost" to 0.0,
                                    "profit" to -discountTotal
                                ),
                                filterValues = mapOf(
                                    "date" to date.toString(),
                                    "item_code" to "DISC-TOT",
                                    "item_name" to "zz_discount"
                                )
                            )
                        )
                    }
            }
        }
        // Revenue comes from pay headers with non-negative change and ignores the search query,
        // while cost below follows it. With a query set, the profit card can therefore mix
        // unfiltered revenue with filtered cost.
        val totalRevenue = payHeaders.filter { it.change >= 0.0 }.sumOf { it.netSubtotal }
        // Uses the same filter as the item rows, so the cost card matches the listed items.
        val totalCost = sellEntries
            .filter { it.isCompletedSale() && it.matchesItemQuery(query) }
            .sumOf { it.costTotal }
        return ReportTabContent.Table(
            title = "Laporan Profit",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 160),
                ReportTableColumn("item_code", "Kode", width = 140),
                ReportTableColumn("item_name", "Barang", width = 240),
                ReportTableColumn("quantity", "Qty", ReportTableColumnType.NUMBER, 110),
                ReportTableColumn("revenue", "Penjualan", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("cost", "Modal", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("profit", "Profit", ReportTableColumnType.CURRENCY, 150)
            ),
            rows = rows,
            emptyMessage = "Belum ada data profit pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Penjualan", currency(totalRevenue)),
                ReportSummaryCard("Modal", currency(totalCost)),
                ReportSummaryCard("Profit", currency(totalRevenue - totalCost)),
                ReportSummaryCard("Baris Data", rows.size.toString())
            )
        )
    }

}
