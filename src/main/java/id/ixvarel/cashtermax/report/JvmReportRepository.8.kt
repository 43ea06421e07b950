package id.ixvarel.cashtermax.report

private class JvmReportRepository(
    private val databasePathProvider: () -> String,
) : ReportRepository {
    /**
     * Builds one row per itemKey from completed sales that match the search. Profit is revenue
     * minus cost. For example, two entries with qty 2 and 3, revenue 10000 and 15000, and cost
     * 6000 and 9000 give qty 5, revenue 25000, cost 15000 and profit 10000.
     */
    private fun buildProductContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)
        val rows = buildList {
            sellEntries
                .filter { it.isCompletedSale() && it.matchesItemQuery(query) }
                .groupBy { it.itemKey }
                .values
                .map { entries ->
                    val first = entries.first()
                    // Quantities are summed as Doubles, so fractional amounts are kept.
                    // formatCompactAmount only shapes the displayed text.
                    val quantity = entries.sumOf { it.quantity }
                    val revenue = entries.sumOf { it.lineTotalPrice }
                    val cost = entries.sumOf { it.costTotal }
                    ReportTableRow(
                        first.itemKey,
                        mapOf(
                            "item_code" to first.itemCode.orDash(),
                            "item_name" to first.itemDisplayName,
                            "quantity" to formatCompactAmount(quantity),
                            "revenue" to currency(revenue),
                            "cost" to currency(cost),
                            "profit" to currency(revenue - cost),
                        ),
                        mapOf(
                            "quantity" to quantity,
                            "revenue" to revenue,
                            "cost" to cost,
                            "profit" to revenue - cost,
                        ),
                        mapOf(
                            "item_code" to (first.itemCode ?: ""),
                            "item_name" to first.itemDisplayName,
                        ),
                    )
                }
                .forEach(::add)

            // Transaction-level discounts show up as one negative row, only when no search is active.
            val discountTotal = payHeaders
                .filter { it.change >= 0.0 }
                .sumOf { it.discountTotalNominal }
            if (discountTotal > 0.0 && query.isBlank()) {
                add(
                    ReportTableRow(
                        "discount-total",
                        mapOf(
                            "item_code" to "DISC-TOT",
                            "item_name" to "Diskon transaksi",
                            "quantity" to "1",
                            "revenue" to currency(-discountTotal),
                            "cost" to currency(0.0),
                            "profit" to currency(-discountTotal),
                        ),
                        mapOf(
                            "quantity" to 1.0,
                            "revenue" to -discountTotal,
                            "cost" to 0.0,
                            "profit" to -discountTotal,
                        ),
                        mapOf(
                            "item_code" to "DISC-TOT",
                            "item_name" to "zz_discount",
                        ),
                    ),
                )
            }
        }
        // Rows are ordered by revenue, highest first. The discount row has negative revenue, so it
        // falls below every item row whose sales are zero or more.
        val sortedRows = rows.sortedByDescending { it.numberSortValues["revenue"] }
        // This uses the same filter as the item rows, so the Modal card equals the sum of the row
        // costs. The discount row adds 0 cost.
        val completedSellEntries = sellEntries.filter { it.isCompletedSale() && it.matchesItemQuery(query) }
        // Revenue sums net subtotals of headers with non-negative change and ignores the search
        // query, while the cost beside it follows the query.
        val totalRevenue = payHeaders
            .filter { it.change >= 0.0 }
            .sumOf { it.netSubtotal }
        val totalCost = completedSellEntries.sumOf { it.costTotal }
        return ReportTabContent.Table(
            "Laporan Produk",
            listOf(
                ReportTableColumn("item_code", "Kode", width = 140),
                ReportTableColumn("item_name", "Barang", width = 260),
                ReportTableColumn("quantity", "Qty", ReportTableColumnType.NUMBER, 110),
                ReportTableColumn("revenue", "Penjualan", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("cost", "Modal", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("profit", "Profit", ReportTableColumnType.CURRENCY, 150),
            ),
            sortedRows,
            "Belum ada data produk pada rentang tanggal ini.",
            listOf(
                ReportSummaryCard("Penjualan", currency(totalRevenue)),
                ReportSummaryCard("Modal", currency(totalCost)),
                ReportSummaryCard("Profit", currency(totalRevenue - totalCost)),
                ReportSummaryCard("Jumlah Produk", sortedRows.size.toString()),
            ),
        )
    }

    /**
     * Builds one row per customerKey from headers with non-negative change that match the search.
     * The summary cards add up the finished rows, so they follow the search, unlike the product
     * report's revenue card.
     */
    private fun buildCustomerContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)
        // With no matching headers, rows is empty, and every card shows zero or "0".
        val rows = payHeaders
            .filter { it.change >= 0.0 && it.matchesCustomerQuery(query) }
            .groupBy { it.customerKey }
            .values
            .map { pays ->
                val first = pays.first()
                val subtotal = pays.sumOf { it.netSubtotal }
                val tax = pays.sumOf { it.taxNominal }
                val total = pays.sumOf { it.totalPrice }
                ReportTableRow(
                    first.customerKey,
                    mapOf(
                        "customer" to first.customerDisplayName,
                        "trx" to pays.size.toString(),
                        "subtotal" to currency(subtotal),
                        "tax" to currency(tax),
                        "total" to currency(total),
                    ),
                    mapOf(
                        "trx" to pays.size.toDouble(),
                        "subtotal" to subtotal,
                        "tax" to tax,
                        "total" to total,
                    ),
                    mapOf("customer" to first.customerDisplayName),
                )
            }
            .sortedByDescending { it.numberSortValues["total"] }
        return ReportTabContent.Table(
            "Laporan Pelanggan",
            listOf(
                ReportTableColumn("customer", "Pelanggan", width = 240),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("subtotal", "Subtotal", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("tax", "PPN", ReportTableColumnType.CURRENCY, 130),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 150),
            ),
            rows,
            "Belum ada data pelanggan pada rentang tanggal ini.",
            listOf(
                ReportSummaryCard("Jumlah Pelanggan", rows.size.toString()),
                ReportSummaryCard(
                    "Total Transaksi",
                    rows.sumOf { it.numberSortValues["trx"] ?: 0.0 }.toInt().toString(),
                ),
                ReportSummaryCard(
                    "Subtotal",
                    currency(rows.sumOf { it.numberSortValues["subtotal"] ?: 0.0 }),
                ),
                ReportSummaryCard(
                    "Total",
                    currency(rows.sumOf { it.numberSortValues["total"] ?: 0.0 }),
                ),
            ),
        )
    }
}
