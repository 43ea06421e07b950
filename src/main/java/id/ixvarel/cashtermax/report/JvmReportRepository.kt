package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.sales.normalizeSaleDiscountType
import java.time.LocalDate
import java.time.YearMonth

/**
 * Builds report content from the database of the given user session.
 */
internal class JvmReportRepository(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) : ReportRepository {
    override suspend fun loadReport(
        session: UserSession,
        tab: ReportTab,
        filter: ReportFilterState,
    ): ReportTabContent {
        // Unsupported tabs return a placeholder without opening the session database.
        if (!tab.isSupported()) {
            return ReportTabContent.Placeholder(
                title = tab.title,
                message = tab.unsupportedMessage ?: "Laporan ini belum tersedia.",
            )
        }
        return sessionDatabaseHolder.withDatabase(session) { database ->
            database.loadReportContent(tab = tab, filter = filter)
        }
    }

    /**
     * Dates come from LocalDate.now() in the system default time zone, so day and month boundaries
     * follow the device clock.
     */
    private fun buildSummaryContent(
        payHeaders: List<ReportPayHeaderRecord>,
    ): ReportTabContent.Summary {
        // A negative change marks a credit sale. Zero change counts as paid, so every header lands
        // in exactly one of the two lists.
        val salesPays = payHeaders.filter { it.change >= 0.0 }
        val creditPays = payHeaders.filter { it.change < 0.0 }
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        // Eight days back is the weekday of yesterday one week earlier, because this figure is
        // compared with yesterday's total, not today's.
        val sameWeekDayLastWeek = today.minusDays(8)
        val currentMonth = YearMonth.from(today)
        val lastMonth = currentMonth.minusMonths(1)
        val monthBeforeLast = currentMonth.minusMonths(2)
        // Clamps the day to the previous month's length, so 31 March maps to 28 or 29 February.
        // The "Bulan ini" note then sums from the first of that month up to this date.
        val sameDateLastMonth = currentMonth.minusMonths(1).atDay(
            today.dayOfMonth.coerceAtMost(currentMonth.minusMonths(1).lengthOfMonth()),
        )

        val summaryCards = listOf(
            ReportSummaryCard(
                label = "Hari ini",
                value = sumNetSalesForDate(salesPays, today).currency(),
                note = "Total penjualan hari ini sejauh ini.",
            ),
            ReportSummaryCard(
                label = "Kemarin",
                value = sumNetSalesForDate(salesPays, yesterday).currency(),
                note = "Dibanding hari yang sama minggu lalu: ${sumNetSalesForDate(salesPays, sameWeekDayLastWeek).currency()}.",
            ),
            ReportSummaryCard(
                label = "Bulan ini",
                value = sumNetSalesForMonth(salesPays, currentMonth).currency(),
                note = "Dibanding tanggal yang sama bulan lalu: ${sumNetSalesUntilDate(salesPays, sameDateLastMonth.minusDays((sameDateLastMonth.dayOfMonth - 1).toLong()), sameDateLastMonth).currency()}.",
            ),
            ReportSummaryCard(
                label = "Bulan lalu",
                value = sumNetSalesForMonth(salesPays, lastMonth).currency(),
                note = "Dibanding bulan sebelumnya: ${sumNetSalesForMonth(salesPays, monthBeforeLast).currency()}.",
            ),
            ReportSummaryCard(
                label = "Total Piutang",
                value = creditPays.sumOf { it.netSubtotal }.currency(),
                note = "Akumulasi transaksi piutang yang tersimpan di data lokal.",
            ),
            ReportSummaryCard(
                label = "Total Penjualan",
                value = salesPays.sumOf { it.netSubtotal }.currency(),
                note = "Akumulasi seluruh transaksi lunas di data lokal.",
            ),
        )

        return ReportTabContent.Summary(
            cards = summaryCards,
            note = "Rangkuman memakai data lokal yang sudah tersimpan.",
        )
    }

    private fun buildStockContent(
        stocks: List<ReportStockItemRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // A blank query keeps every item. Otherwise the normalized query is matched per item.
        val rows = stocks.filter { stock ->
            query.isBlank() || stock.matchesQuery(query)
        }.map { stock ->
            // Discount type 0 is shown as a percentage, anything else as a rupiah amount.
            val discountValue = when {
                (stock.discount ?: 0.0) <= 0.0 -> "-"
                normalizeSaleDiscountType(stock.discountType) == 0 -> "${(stock.discount ?: 0.0).formatCompactAmount()}%"
                else -> "Rp ${(stock.discount ?: 0.0).formatCurrencyAmount()}"
            }
            // Display strings and sort keys are kept apart. Currency columns sort on the raw
            // numbers, and "stock_enabled" sorts as "1"/"0" rather than on the Indonesian labels.
            ReportTableRow(
                id = stock.uid,
                values = mapOf(
                    "item_code" to stock.itemCode.orDash(),
                    "item_name" to stock.itemName.orDash(),
                    "unit" to stock.unit.orDash(),
                    "buy_price" to stock.buyPrice?.currency().orDash(),
                    "sell_price" to stock.sellPrice.currency(),
                    "discount" to discountValue,
                    "stock_enabled" to if (stock.stockEnabled) "Ya" else "Tidak",
                    "stock" to (stock.stock ?: 0.0).formatCompactAmount(),
                    "stock_value" to ((stock.buyPrice ?: 0.0) * (stock.stock ?: 0.0)).currency(),
                ),
                numberSortValues = mapOf(
                    "buy_price" to (stock.buyPrice ?: 0.0),
                    "sell_price" to stock.sellPrice,
                    "stock" to (stock.stock ?: 0.0),
                    "stock_value" to (stock.buyPrice ?: 0.0) * (stock.stock ?: 0.0),
                ),
                sortValues = mapOf(
                    "item_code" to stock.itemCode.orEmpty(),
                    "item_name" to stock.itemName.orEmpty(),
                    "unit" to stock.unit.orEmpty(),
                    "stock_enabled" to if (stock.stockEnabled) "1" else "0",
                ),
            )
        }
        // Sums only the rows that passed the search, so the total follows the filter. A missing
        // buy price or stock counts as zero.
        val totalStockValue = rows.sumOf { it.numberSortValues["stock_value"] ?: 0.0 }
        val reportColumns = listOf(
            ReportTableColumn("item_code", "Kode", width = 140),
            ReportTableColumn("item_name", "Barang", width = 240),
            ReportTableColumn("unit", "Satuan", width = 120),
            ReportTableColumn("buy_price", "Harga Beli", type = ReportTableColumnType.CURRENCY, width = 140),
            ReportTableColumn("sell_price", "Harga Jual", type = ReportTableColumnType.CURRENCY, width = 140),
            ReportTableColumn("discount", "Diskon Barang", width = 150),
            ReportTableColumn("stock_enabled", "Stok Aktif", width = 110),
            ReportTableColumn("stock", "Stok", type = ReportTableColumnType.NUMBER, width = 110),
            ReportTableColumn("stock_value", "Nilai Stok", type = ReportTableColumnType.CURRENCY, width = 150),
        )
        val summaryCards = listOf(
            ReportSummaryCard("Jumlah Barang", rows.size.toString()),
            ReportSummaryCard("Nilai Stok", totalStockValue.currency()),
        )

        return ReportTabContent.Table(
            title = "Laporan Stok",
            columns = reportColumns,
            rows = rows,
            emptyMessage = "Belum ada data barang yang cocok dengan pencarian.",
            summaryCards = summaryCards,
        )
    }

}
