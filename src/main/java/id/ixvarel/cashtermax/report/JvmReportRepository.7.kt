package id.ixvarel.cashtermax.report

private class JvmReportRepository : ReportRepository {

    /**
     * Builds the best-seller report table: filters completed sales, groups them by item
     * (optionally also by sell price and discount), totals each group, and assembles
     * the columns, rows and summary cards.
     */
    private fun buildBestSellerContent(
        sellEntries: List<ReportSellEntryRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)
        val byPrice = filter.bestSellerShowSellPrice
        val byDiscount = filter.bestSellerShowDiscount
        // When a toggle is off, its key fields are null, so every sale of an item falls into one
        // group. When it is on, the same item at a different price or discount becomes a separate
        // row. For example, qty 1 at 10000 twice plus qty 3 at 9000 gives one row of qty 4, or two
        // rows of 3 and 2.
        val grouped = sellEntries
            .filter { it.isCompletedSale() && it.matchesItemQuery(query) }
            .groupBy { entry ->
                ReportBestSellerGroupKey(
                    itemKey = entry.itemKey,
                    sellPrice = if (byPrice) entry.sellPrice else null,
                    discount = if (byDiscount) entry.discount else null,
                    discountType = if (byDiscount) entry.discountType else null,
                )
            }
            .map { (_, entries) ->
                val first = entries.first()
                // Taking the label from the first entry is enough, because discount and type are
                // part of the group key and shared by the whole group.
                val lineDiscountLabel = if (byDiscount) {
                    formatLineDiscountLabel(
                        discount = first.discount,
                        discountType = first.discountType,
                    )
                } else {
                    null
                }
                ReportTableRow(
                    rowKey = buildString {
                        // The row key repeats the group key's fields, so rows split by price or
                        // discount keep distinct keys.
                        append(first.itemKey)
                        if (byPrice) {
                            append("|p=")
                            append(first.sellPrice)
                        }
                        if (byDiscount) {
                            append("|d=")
                            append(first.discount)
                            append("|t=")
                            append(first.discountType)
                        }
                    },
                    displayValues = mutableMapOf(
                        "item_code" to orDash(first.itemCode),
                        "item_name" to first.itemDisplayName,
                        "quantity" to formatCompactAmount(entries.sumOf { it.quantity }),
                        "revenue" to currency(entries.sumOf { it.lineTotalPrice }),
                    ).apply {
                        if (byPrice) {
                            put("sell_price", currency(first.sellPrice))
                        }
                        if (byDiscount) {
                            put("discount", orDash(lineDiscountLabel))
                        }
                    },
                    numberSortValues = mutableMapOf(
                        "quantity" to entries.sumOf { it.quantity },
                        "revenue" to entries.sumOf { it.lineTotalPrice },
                    ).apply {
                        if (byPrice) {
                            put("sell_price", first.sellPrice)
                        }
                        if (byDiscount) {
                            put("discount", first.lineDiscountTotal)
                        }
                    },
                    textSortValues = mutableMapOf(
                        "item_code" to first.itemCode.orEmpty(),
                        "item_name" to first.itemDisplayName,
                    ).apply {
                        if (byDiscount) {
                            put("discount", lineDiscountLabel.orEmpty())
                        }
                    },
                )
            }
            .sortedByDescending { it.numberSortValues["quantity"] ?: 0.0 }

        // Rows are sorted by quantity descending, so the first row is the top seller. Ties keep
        // the groupBy encounter order because the sort is stable. With no matching sales this is
        // null and the card shows "-".
        val topSellingItem = grouped.firstOrNull()
        // Summing row totals gives the same figure as summing the filtered entries. An empty list
        // yields 0.0.
        val totalQuantity = grouped.sumOf { it.numberSortValues["quantity"] ?: 0.0 }
        val totalRevenue = grouped.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        // Column keys must match the displayValues keys. Optional columns sit between name and
        // quantity.
        val columns = buildList {
            add(ReportTableColumn(key = "item_code", label = "Kode", widthDp = 140))
            add(ReportTableColumn(key = "item_name", label = "Barang", widthDp = 260))
            if (byPrice) {
                add(ReportTableColumn(key = "sell_price", label = "Harga Jual", type = ReportTableColumnType.CURRENCY, widthDp = 150))
            }
            if (byDiscount) {
                add(ReportTableColumn(key = "discount", label = "Diskon", widthDp = 140))
            }
            add(ReportTableColumn(key = "quantity", label = "Qty", type = ReportTableColumnType.NUMBER, widthDp = 120))
            add(ReportTableColumn(key = "revenue", label = "Penjualan", type = ReportTableColumnType.CURRENCY, widthDp = 150))
        }

        return ReportTabContent.Table(
            title = "Laporan Produk Terlaris",
            columns = columns,
            rows = grouped,
            emptyMessage = "Belum ada data produk terlaris pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard(
                    title = "Produk Teratas",
                    value = topSellingItem?.displayValues?.get("item_name") ?: "-",
                ),
                ReportSummaryCard(
                    title = "Total Qty",
                    value = formatCompactAmount(totalQuantity),
                ),
                ReportSummaryCard(
                    title = "Total Penjualan",
                    value = currency(totalRevenue),
                ),
            ),
        )
    }
}
