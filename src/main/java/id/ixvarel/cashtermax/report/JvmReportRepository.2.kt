package id.ixvarel.cashtermax.report

import java.time.LocalDate

internal class JvmReportRepository : ReportRepository {

    // Suggests a purchase quantity per stocked item, based on sales over the last 90 days,
    // so that stock covers the next 30 days.
    private fun buildForecast30DaysContent(
        stocks: List<ReportStockItemRecord>,
        sellEntries: List<ReportSellEntryRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        // The windows depend on the system clock's current date, so the result changes from day to
        // day.
        val today = LocalDate.now()
        val latestStart = today.minusDays(29)
        val middleStart = today.minusDays(59)
        val middleEnd = today.minusDays(30)
        val oldestStart = today.minusDays(89)
        val oldestEnd = today.minusDays(60)
        val query = normalizedSearch(filter.searchQuery)
        val quantityByItemUidAndDate = sellEntries
            .groupBy { it.itemUid.orEmpty() }
            .mapValues { (_, rows) ->
                rows.groupBy { it.date }
                    .mapValues { (_, dailyRows) -> dailyRows.sumOf { it.quantity } }
            }
        val rows = stocks
            .asSequence()
            .filter { it.active && it.trackStock && !it.deleted }
            .filter { stock -> query.isEmpty() || stock.name.contains(query, ignoreCase = true) }
            .mapNotNull { stock ->
                val dailyMap = quantityByItemUidAndDate[stock.uid].orEmpty()
                fun rangeDemand(start: LocalDate, end: LocalDate): Double =
                    dailyMap
                        .filterKeys { it >= start.toString() && it <= end.toString() }
                        .values
                        .sumOf { it }

                val demandOldest = rangeDemand(oldestStart, oldestEnd)
                val demandMiddle = rangeDemand(middleStart, middleEnd)
                val demandLatest = rangeDemand(latestStart, today)
                // The three windows are inclusive, do not overlap, and together cover today minus
                // 89 through today, which is exactly 90 days. Example: 45 sold in that span gives
                // 0.5 per day.
                val averageDailySales = (demandOldest + demandMiddle + demandLatest) / 90.0
                // Rounds up so a fractional need still buys a whole unit. Example: 10 sold gives
                // 0.111 × 30 = 3.33, so 4 are required.
                val requiredStock = kotlin.math.ceil(averageDailySales * 30.0).toInt()
                val needToBuy = requiredStock - stock.stock
                // Items whose current stock already covers the 30-day need are left out of the
                // table.
                if (needToBuy <= 0) return@mapNotNull null
                val qtyBuy = needToBuy.toDouble()
                val buyPrice = stock.buyPrice.toDouble()
                val totalPrice = qtyBuy * buyPrice
                ReportTableRow(
                    id = stock.uid,
                    cells = mapOf(
                        "item" to stock.name,
                        "stock" to stock.stock.toString(),
                        "qty_buy" to qtyBuy.formatCompactAmount(),
                        "buy_price" to buyPrice.currency(),
                        "total_price" to totalPrice.currency(),
                    ),
                    numberSortValues = mapOf(
                        "stock" to stock.stock.toDouble(),
                        "qty_buy" to qtyBuy,
                        "buy_price" to buyPrice,
                        "total_price" to totalPrice,
                    ),
                )
            }
            .sortedByDescending { it.numberSortValues["total_price"] ?: 0.0 }
            .toList()
        val columns = listOf(
            ReportTableColumn("item", "Barang", weight = 280),
            ReportTableColumn("stock", "Stok", ReportTableColumnType.NUMBER, 110),
            ReportTableColumn("qty_buy", "Qty Beli", ReportTableColumnType.NUMBER, 120),
            ReportTableColumn("buy_price", "Harga Beli", ReportTableColumnType.CURRENCY, 140),
            ReportTableColumn("total_price", "Total harga", ReportTableColumnType.CURRENCY, 150),
        )
        val totalQty = rows.sumOf { it.numberSortValues["qty_buy"] ?: 0.0 }
        // Totals come from the same numeric values used for sorting, so the summary matches the
        // rows.
        val totalPrice = rows.sumOf { it.numberSortValues["total_price"] ?: 0.0 }
        return ReportTabContent.Table(
            title = "Forecast 30 hari",
            columns = columns,
            rows = rows,
            emptyMessage = "Tidak ada barang yang perlu dibeli untuk perkiraan 30 hari ke depan.",
            summaryCards = listOf(
                ReportSummaryCard("Jumlah Barang", rows.size.toString()),
                ReportSummaryCard("Total Qty Beli", totalQty.formatCompactAmount()),
                ReportSummaryCard("Total Harga", totalPrice.currency()),
            ),
            description = "Menampilkan barang yang perlu dibeli agar perkiraan stok mencukupi sampai 30 hari ke depan.\n" +
                "Hanya menampilkan barang dengan Hitung Stok yang diaktifkan.",
        )
    }
}
