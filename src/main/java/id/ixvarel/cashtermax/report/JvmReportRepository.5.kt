package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.sales.calculateSaleLineDiscount

internal class JvmReportRepository : ReportRepository {

    private fun buildIncomeContent(
        buyEntries: List<ReportBuyEntryRecord>,
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Income {
        // Normalized once and reused by both filters and by the blank-search check that decides
        // whether the discount row is added.
        val queryNormalized = normalizedSearch(filter.searchQuery)

        val filteredBuyEntries = buyEntries.filter { it.matchesQuery(queryNormalized) }
        // Null code, name or unit become "" here, so null and empty values merge into one group.
        // buyPrice is part of the key, so one item bought at two prices gives two rows.
        val buyingAggregates = filteredBuyEntries.groupBy {
            ReportIncomeBuyKey(
                itemCode = it.itemCode.orEmpty(),
                itemName = it.itemName.orEmpty(),
                buyPrice = it.buyPrice,
                unit = it.unit.orEmpty()
            )
        }.map { (key, rows) ->
            ReportIncomeBuyAggregate(
                itemCode = key.itemCode,
                itemName = key.itemName,
                buyPrice = key.buyPrice,
                unit = key.unit,
                quantity = rows.sumOf { it.quantity },
                totalPrice = rows.sumOf { it.totalPrice }
            )
        }.sortedByDescending { it.totalPrice }

        // Only completed sales are counted. These rows are matched with matchesItemQuery, while
        // purchases use matchesQuery.
        val filteredSellEntries = sellEntries
            .filter { it.isCompletedSale() && it.matchesItemQuery(queryNormalized) }
        val sellingAggregates = filteredSellEntries.groupBy {
            ReportIncomeSellKey(
                itemCode = it.itemCode.orEmpty(),
                itemName = it.itemName.orEmpty(),
                sellPrice = it.sellPrice,
                unit = it.unit.orEmpty(),
                discount = it.discount,
                discountType = it.discountType
            )
        }.map { (key, rows) ->
            val quantity = rows.sumOf { it.quantity }
            // totalPrice sums each row's own line total, while discountTotal is recomputed once
            // from the summed quantity. Because discount and discountType are part of the group
            // key, every row in a group shares one discount rule.
            ReportIncomeSellAggregate(
                itemCode = key.itemCode,
                itemName = key.itemName,
                sellPrice = key.sellPrice,
                unit = key.unit,
                quantity = quantity,
                discount = key.discount,
                discountType = key.discountType,
                totalPrice = rows.sumOf { it.lineTotalPrice },
                discountTotal = calculateSaleLineDiscount(
                    sellPrice = key.sellPrice,
                    quantity = quantity,
                    discount = key.discount,
                    discountType = key.discountType
                )
            )
        }.sortedByDescending { it.totalPrice }.toMutableList()

        // Transaction-level discounts are shown as one negative selling row when no search is active.
        val totalDiscountFromPayHeaders = payHeaders
            .filter { it.change >= 0.0 }
            .sumOf { it.discountTotalNominal }
        // Added after the sort, so this row always sits last whatever its size. Only pay headers
        // with non-negative change count. It also lowers totalSelling, so the profit/loss result
        // and the export include it. Example: discounts of 5000 and 2000 give one row priced and
        // totalled at -7000.
        if (queryNormalized.isBlank() && totalDiscountFromPayHeaders > 0.0) {
            sellingAggregates.add(
                ReportIncomeSellAggregate(
                    itemCode = "DISC-TOT",
                    itemName = "Discount",
                    sellPrice = -totalDiscountFromPayHeaders,
                    unit = "",
                    quantity = 1.0,
                    discount = 0.0,
                    discountType = 1,
                    totalPrice = -totalDiscountFromPayHeaders,
                    discountTotal = 0.0
                )
            )
        }

        val buyingSection = ReportTableSection(
            title = "Pembelian",
            columns = listOf(
                ReportTableColumn("item", "Barang", minWidth = 260),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, minWidth = 140),
                ReportTableColumn("quantity", "Qty", minWidth = 140),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, minWidth = 150)
            ),
            rows = buyingAggregates.map { aggregate ->
                ReportTableRow(
                    key = "buy-${aggregate.itemCode}-${aggregate.itemName}-${aggregate.buyPrice}",
                    values = mapOf(
                        "item" to aggregate.displayItem,
                        "price" to currency(aggregate.buyPrice),
                        "quantity" to aggregate.displayQuantity,
                        "total" to currency(aggregate.totalPrice)
                    ),
                    numericValues = mapOf(
                        "price" to aggregate.buyPrice,
                        "quantity" to aggregate.quantity,
                        "total" to aggregate.totalPrice
                    ),
                    sortValues = mapOf(
                        "item" to aggregate.sortItemKey,
                        "quantity" to aggregate.displayQuantity
                    )
                )
            },
            emptyMessage = "Belum ada data pembelian pada rentang tanggal ini.",
            totalLabel = "Total Pembelian",
            totalValue = currency(buyingAggregates.sumOf { it.totalPrice })
        )
        val sellingSection = ReportTableSection(
            title = "Penjualan",
            columns = listOf(
                ReportTableColumn("item", "Barang", minWidth = 260),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, minWidth = 140),
                ReportTableColumn("quantity", "Qty", minWidth = 140),
                ReportTableColumn("discount", "Diskon", ReportTableColumnType.CURRENCY, minWidth = 140),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, minWidth = 150)
            ),
            rows = sellingAggregates.map { aggregate ->
                ReportTableRow(
                    key = "sell-${aggregate.itemCode}-${aggregate.itemName}-${aggregate.sellPrice}-${aggregate.discount}-${aggregate.discountType}",
                    values = mapOf(
                        "item" to aggregate.displayItem,
                        "price" to currency(aggregate.sellPrice),
                        "quantity" to aggregate.displayQuantity,
                        "discount" to currency(aggregate.discountTotal),
                        "total" to currency(aggregate.totalPrice)
                    ),
                    numericValues = mapOf(
                        "price" to aggregate.sellPrice,
                        "quantity" to aggregate.quantity,
                        "discount" to aggregate.discountTotal,
                        "total" to aggregate.totalPrice
                    ),
                    sortValues = mapOf(
                        "item" to aggregate.sortItemKey,
                        "quantity" to aggregate.displayQuantity
                    )
                )
            },
            emptyMessage = "Belum ada data penjualan pada rentang tanggal ini.",
            totalLabel = "Total Penjualan",
            totalValue = currency(sellingAggregates.sumOf { it.totalPrice })
        )

        // These repeat the sums used for each section's totalValue, so the section totals always
        // match totalPurchase and totalSale.
        val totalBuying = buyingAggregates.sumOf { it.totalPrice }
        val totalSelling = sellingAggregates.sumOf { it.totalPrice }
        // A tie counts as "Laba" with an amount of zero. Each branch subtracts the smaller total,
        // so resultAmount is never negative. Example: selling 150000 and buying 100000 give "Laba"
        // 50000.
        val isLaba = totalSelling >= totalBuying
        val reportLabel = if (isLaba) "Laba" else "Rugi"
        val reportAmount = if (isLaba) totalSelling - totalBuying else totalBuying - totalSelling
        val exportRows = buildList {
            buyingAggregates.forEach { item ->
                add(
                    ReportIncomeExportRow(
                        tipe = "Pembelian",
                        kodeBarang = item.itemCode,
                        namaBarang = item.itemName,
                        harga = item.buyPrice,
                        qty = item.quantity,
                        satuan = item.unit,
                        diskon = null,
                        total = item.totalPrice
                    )
                )
            }
            // Export rows list every purchase first, then every sale, including the discount row.
            // diskon is null for purchases and discountTotal for sales.
            sellingAggregates.forEach { item ->
                add(
                    ReportIncomeExportRow(
                        tipe = "Penjualan",
                        kodeBarang = item.itemCode,
                        namaBarang = item.itemName,
                        harga = item.sellPrice,
                        qty = item.quantity,
                        satuan = item.unit,
                        diskon = item.discountTotal,
                        total = item.totalPrice
                    )
                )
            }
        }
        return ReportTabContent.Income(
            sectionTitle = "Laporan Rugi Laba",
            purchaseSection = buyingSection,
            saleSection = sellingSection,
            totalPurchase = totalBuying,
            totalSale = totalSelling,
            resultLabel = reportLabel,
            resultAmount = reportAmount,
            exportRows = exportRows,
            note = "Bagian pembelian dan penjualan mengikuti pola laporan Kasira Android."
        )
    }
}
