package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.db.CashtermaxQueries
import id.ixvarel.cashtermax.db.SelectReportPayHeadersInRange
import java.time.LocalDate
import java.time.YearMonth

private class JvmReportRepository(
    private val queries: CashtermaxQueries,
    private val storeId: Long,
) : ReportRepository {
    /**
     * The cache maps below are plain mutable maps with no locking of their own. Concurrent access
     * has to go through cacheLock.
     */
    private val cacheLock = Any()
    private val sellEntryCache = mutableMapOf<LocalDate, Pair<Long, List<ReportSellEntryRecord>>>()
    private val payHeaderCache = mutableMapOf<LocalDate, Pair<Long, List<ReportPayHeaderRecord>>>()
    private val expenseCache = mutableMapOf<YearMonth, Pair<Long, List<ReportExpenseRecord>>>()
    private val sellEntryRangeCache = mutableMapOf<RangeKey, Pair<Long, List<ReportSellEntryRecord>>>()
    private val payHeaderRangeCache = mutableMapOf<RangeKey, Pair<Long, List<ReportPayHeaderRecord>>>()

    private fun buildCustomerProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // Only completed-sale entries count toward cost. They are keyed by payUid so they can be
        // matched to a header uid below.
        val costsPerInvoice = sellEntries
            .filter { it.isCompletedSale() }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.costTotal } }
        val completedQuantityByInvoice = sellEntries
            .filter { it.isCompletedSale() }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.quantity } }

        // Headers with negative change are dropped before grouping, so they add nothing to
        // revenue, cost, quantity or the summary totals.
        val rows = payHeaders
            .filter { it.change >= 0.0 && it.matchesCustomerQuery(query) }
            .groupBy { payHeader -> payHeader.customerKey }
            .map { (customerKey, relatedPayHeaders) ->
                val firstPayHeader = relatedPayHeaders.first()
                val revenue = relatedPayHeaders.sumOf { it.netSubtotal }
                // An invoice with no completed entries adds 0 cost, so its whole net subtotal
                // counts as profit.
                val cost = relatedPayHeaders.sumOf { payHeader ->
                    costsPerInvoice[payHeader.uid] ?: 0.0
                }
                val quantity = relatedPayHeaders.sumOf { payHeader ->
                    completedQuantityByInvoice[payHeader.uid] ?: 0.0
                }
                // For example, revenue 150000 and cost 100000 give a profit of 50000. Profit goes
                // negative when cost exceeds revenue.
                val profit = revenue - cost

                ReportTableRow(
                    id = customerKey,
                    values = mapOf(
                        "customer" to firstPayHeader.customerDisplayName,
                        "quantity" to quantity.formatCompactAmount(),
                        "revenue" to revenue.currency(),
                        "cost" to cost.currency(),
                        "profit" to profit.currency(),
                    ),
                    numberSortValues = mapOf(
                        "quantity" to quantity,
                        "revenue" to revenue,
                        "cost" to cost,
                        "profit" to profit,
                    ),
                    searchValues = mapOf(
                        "customer" to firstPayHeader.customerDisplayName,
                    ),
                )
            }
            .sortedByDescending { it.numberSortValues["profit"] ?: 0.0 }

        // The summary cards add up the built rows, so they follow the same filtering as the table.
        // The customer count is the number of distinct customer keys.
        return ReportTabContent.Table(
            title = "Laporan Profit Pelanggan",
            columns = listOf(
                ReportTableColumn("customer", "Pelanggan", widthDp = 240),
                ReportTableColumn("quantity", "Qty", type = ReportTableColumnType.NUMBER, widthDp = 110),
                ReportTableColumn("revenue", "Penjualan", type = ReportTableColumnType.CURRENCY, widthDp = 150),
                ReportTableColumn("cost", "Modal", type = ReportTableColumnType.CURRENCY, widthDp = 150),
                ReportTableColumn("profit", "Profit", type = ReportTableColumnType.CURRENCY, widthDp = 150),
            ),
            rows = rows,
            emptyText = "Belum ada data profit pelanggan pada rentang tanggal ini.",
            summary = listOf(
                ReportSummaryCard("Jumlah Pelanggan", rows.size.toString()),
                ReportSummaryCard("Total Qty", rows.sumOf { it.numberSortValues["quantity"] ?: 0.0 }.formatCompactAmount()),
                ReportSummaryCard("Penjualan", rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }.currency()),
                ReportSummaryCard("Profit", rows.sumOf { it.numberSortValues["profit"] ?: 0.0 }.currency()),
            ),
        )
    }

    private fun sumNetSalesForDate(
        pays: List<ReportPayHeaderRecord>,
        date: LocalDate,
    ): Double {
        return pays
            .filter { it.date == date }
            .sumOf { it.netSubtotal }
    }

    private fun sumNetSalesForMonth(
        pays: List<ReportPayHeaderRecord>,
        month: YearMonth,
    ): Double {
        // The year must match as well as the month, so the same month in another year is excluded.
        return pays
            .filter { YearMonth.from(it.date) == month }
            .sumOf { it.netSubtotal }
    }

    /**
     * Both ends of the range are inclusive, so sales on startDate and on endDate are both counted.
     */
    private fun sumNetSalesUntilDate(
        pays: List<ReportPayHeaderRecord>,
        startDate: LocalDate,
        endDate: LocalDate,
    ): Double {
        return pays
            .filter { it.date in startDate..endDate }
            .sumOf { it.netSubtotal }
    }

    private fun payHeaderFromRow(row: SelectReportPayHeadersInRange): ReportPayHeaderRecord {
        // Missing numeric columns become 0.0 and a missing date_insert becomes an empty string.
        // The customer, payment, tax and cashier text fields are passed through as they are.
        return ReportPayHeaderRecord(
            id = row.`_id`,
            uid = row.uid,
            dateInsert = row.date_insert.orEmpty(),
            totalPrice = row.total_price ?: 0.0,
            pay = row.pay ?: 0.0,
            change = row.change ?: 0.0,
            customerName = row.customer_name,
            customerEmail = row.customer_email,
            customerPhone = row.customer_phone,
            paymentMethod = row.payment_method,
            subTotal = row.sub_total ?: 0.0,
            discountTotalNominal = row.discount_total_nominal ?: 0.0,
            discountTotalPercent = row.discount_total_percent ?: 0.0,
            taxName = row.tax_name,
            taxPercent = row.tax_percent ?: 0.0,
            taxNominal = row.tax_nominal ?: 0.0,
            cashierName = row.cashier_name,
        )
    }
}
