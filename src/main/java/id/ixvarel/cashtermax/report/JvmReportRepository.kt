/*
 * Builds the content of each report tab from the sales, purchase and stock rows stored in a user
 * session's database. loadReport returns a placeholder for tabs that are not supported. For every
 * other tab it runs loadReportContent through the session's database holder. That method picks the
 * queries the tab needs, maps each result row into a report record with null columns defaulted,
 * and passes the records and the filter to one build…Content method. Each builder groups, sums and
 * search-filters the records in memory and returns table, income or summary content: display
 * strings, numeric and text sort values, columns, summary cards and an optional note. Most
 * builders count a pay header with negative change as credit (piutang) and any other header as a
 * settled sale.
 */
package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.SelectReportBuyEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportBuyPayEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportPayHeadersInRange
import id.ixvarel.cashtermax.db.SelectReportSellEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportStockItems
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.sales.SALE_DISCOUNT_TYPE_NOMINAL
import id.ixvarel.cashtermax.sales.SALE_DISCOUNT_TYPE_PERCENT
import id.ixvarel.cashtermax.sales.calculateSaleLineDiscount
import id.ixvarel.cashtermax.sales.normalizeSaleDiscountType
import java.nio.file.Path
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import kotlin.math.max

private const val OPTION_ALL_DATES: Long = -1L

private data class ReportRangeBounds(
    val start: LocalDate,
    val endExclusive: LocalDate,
    val startMillis: Long,
    val endExclusiveMillis: Long
)

/**
 * One selectable filter choice, an id paired with the name shown for it; ReportFilterCatalog holds
 * lists of these.
 */
data class ReportFilterOption(
    val id: Long,
    val name: String
)

/**
 * Stock choices for a selling filter; label holds the Indonesian text shown for each choice.
 */
enum class SellingStockFilter(
    val label: String
) {
    ALL("Semua stok"),
    AVAILABLE("Ada stok"),
    OUT_OF_STOCK("Stok habis")
}

/**
 * Choices for filtering petty cash mutations. label is the text shown, and recordTypeName is the
 * record type name each choice carries. ALL has null here because it names no single type.
 */
enum class PettyCashTypeFilter(
    val label: String,
    val recordTypeName: String?
) {
    ALL("Semua mutasi", null),
    INCOME("Kas masuk", "KAS_MASUK"),
    EXPENSE("Kas keluar", "KAS_KELUAR")
}

/**
 * Option lists for the report filter pickers. Every list defaults to empty, so a catalog built
 * with no arguments offers no choices.
 */
data class ReportFilterCatalog(
    val paymentMethods: List<ReportFilterOption> = emptyList(),
    val bundlings: List<ReportFilterOption> = emptyList(),
    val pettyCashMethods: List<ReportFilterOption> = emptyList(),
    val cashiers: List<ReportFilterOption> = emptyList()
)

private data class ReportReceiptMeta(
    val displayDateTime: String,
    val dateTime: LocalDateTime
)

private data class ReportReceiptTotals(
    val payTotalPrice: Double,
    val netSubtotal: Double,
    val grossSubtotal: Double
)

/**
 * Builds report content from the database of the given user session.
 * reportResourcesDir may be null, and it defaults to null.
 */
internal class JvmReportRepository(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
    private val reportResourcesDir: Path? = null
) : ReportRepository {
    /**
     * Entry point required by ReportRepository. It returns a Placeholder for unsupported tabs
     * without touching the database. Otherwise it delegates to loadReportContent with the database
     * supplied for this session, and returns whatever content that method builds.
     */
    override suspend fun loadReport(
        session: UserSession,
        tab: ReportTab,
        filter: ReportFilterState,
    ): ReportTabContent {
        if (!tab.isSupported) {
            // The tab's own unsupported message is used when present, with a generic "not yet
            // available" text as the fallback for a null message.
            return ReportTabContent.Placeholder(
                title = tab.title,
                message = tab.unsupportedMessage ?: "Laporan ini belum tersedia.",
            )
        }
        // All query work happens inside withDatabase for the given session, so every builder below
        // reads from that session's database and never from another user's.
        return sessionDatabaseHolder.withDatabase(session) { database ->
            loadReportContent(tab = tab, filter = filter, database = database)
        }
    }

    /**
     * Builds six summary cards from the given pay headers and takes no filter. It computes every
     * period relative to LocalDate.now(). Daily and monthly figures are sums of netSubtotal over
     * settled headers. The receivables card sums netSubtotal over credit headers.
     */
    private fun buildSummaryContent(
        payHeaders: List<ReportPayHeaderRecord>,
    ): ReportTabContent.Summary {
        // The two filters split the headers by the sign of change. Zero change counts as a settled
        // sale, so an exactly paid receipt lands in salesPays and never in creditPays.
        val salesPays = payHeaders.filter { it.change >= 0.0 }
        val creditPays = payHeaders.filter { it.change < 0.0 }
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        // Eight days before today is seven days before yesterday, so the "Kemarin" card compares
        // yesterday with the same weekday one week earlier. For example, if today is a Wednesday,
        // yesterday is Tuesday and today minus 8 is the Tuesday before.
        val sameWeekDayLastWeek = today.minusDays(8)
        val currentMonth = YearMonth.from(today)
        val lastMonth = currentMonth.minusMonths(1)
        val monthBeforeLast = currentMonth.minusMonths(2)
        // The day of month is clamped to the length of last month, so atDay never gets an invalid
        // day. For example, on the 31st of a month that follows a 30-day month, the comparison
        // date becomes the 30th of last month.
        val sameDateLastMonth = currentMonth.minusMonths(1).atDay(
            today.dayOfMonth.coerceAtMost(currentMonth.minusMonths(1).lengthOfMonth()),
        )

        // The "Bulan ini" card compares month-to-date sales with last month from its first day up
        // to sameDateLastMonth. Subtracting dayOfMonth − 1 days walks back to day 1. For example,
        // on the 15th the comparison covers the 1st to the 15th of last month, both ends
        // inclusive.
        val summaryCards = listOf(
            ReportSummaryCard(
                title = "Hari ini",
                value = currency(sumNetSalesForDate(salesPays, today)),
                supportingText = "Total penjualan hari ini sejauh ini.",
            ),
            ReportSummaryCard(
                title = "Kemarin",
                value = currency(sumNetSalesForDate(salesPays, yesterday)),
                supportingText = "Dibanding hari yang sama minggu lalu: ${currency(sumNetSalesForDate(salesPays, sameWeekDayLastWeek))}.",
            ),
            ReportSummaryCard(
                title = "Bulan ini",
                value = currency(sumNetSalesForMonth(salesPays, currentMonth)),
                supportingText = "Dibanding tanggal yang sama bulan lalu: ${currency(sumNetSalesUntilDate(salesPays, sameDateLastMonth.minusDays((sameDateLastMonth.dayOfMonth - 1).toLong()), sameDateLastMonth))}.",
            ),
            ReportSummaryCard(
                title = "Bulan lalu",
                value = currency(sumNetSalesForMonth(salesPays, lastMonth)),
                supportingText = "Dibanding bulan sebelumnya: ${currency(sumNetSalesForMonth(salesPays, monthBeforeLast))}.",
            ),
            ReportSummaryCard(
                title = "Total Piutang",
                value = currency(creditPays.sumOf { it.netSubtotal }),
                supportingText = "Akumulasi transaksi piutang yang tersimpan di data lokal.",
            ),
            ReportSummaryCard(
                title = "Total Penjualan",
                value = currency(salesPays.sumOf { it.netSubtotal }),
                supportingText = "Akumulasi seluruh transaksi lunas di data lokal.",
            ),
        )

        // The summary carries a fixed note saying it uses locally stored data.
        return ReportTabContent.Summary(
            cards = summaryCards,
            note = "Rangkuman memakai data lokal yang sudah tersimpan.",
        )
    }

    /**
     * Builds the stock table from every stock item, filtered only by the search text. The filter's
     * dates do not apply, because stock is a current state.
     */
    private fun buildStockContent(
        stocks: List<ReportStockItemRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        // The same normalized query feeds both the blank check and matchesQuery. A blank query
        // keeps every item and skips matching entirely.
        val query = filter.searchQuery.normalizedSearch()
        val rows = stocks.filter { stock ->
            query.isBlank() || stock.matchesQuery(query)
        }.map { stock ->
            // Discount type 0 is shown as a percentage, anything else as a rupiah amount.
            val discountValue = when {
                (stock.discount ?: 0.0) <= 0.0 -> "-"
                // A missing or non-positive discount already returned "-" above. This branch only
                // formats real discounts, as "10%" for the normalized percent type or as "Rp
                // 5.000"-style amounts for any other type.
                normalizeSaleDiscountType(stock.discountType) == SALE_DISCOUNT_TYPE_PERCENT -> "${formatCompactAmount(stock.discount ?: 0.0)}%"
                else -> "Rp ${formatCurrencyAmount(stock.discount ?: 0.0)}"
            }
            // Stock value is buy price times stock, each counted as 0 when null. For example, buy
            // price 5,000 and stock 3 give 15,000, but an item with no buy price shows "-" as its
            // price and 0 as its value. stock_enabled is sorted as the text "1"/"0" so enabled
            // items group together.
            ReportTableRow(
                id = stock.uid,
                displayValues = mapOf(
                    "item_code" to stock.itemCode.orDash(),
                    "item_name" to stock.itemName.orDash(),
                    "unit" to stock.unit.orDash(),
                    "buy_price" to stock.buyPrice?.let(::currency).orDash(),
                    "sell_price" to currency(stock.sellPrice),
                    "discount" to discountValue,
                    "stock_enabled" to if (stock.stockEnabled) "Ya" else "Tidak",
                    "stock" to formatCompactAmount(stock.stock ?: 0.0),
                    "stock_value" to currency((stock.buyPrice ?: 0.0) * (stock.stock ?: 0.0)),
                ),
                numberSortValues = mapOf(
                    "buy_price" to (stock.buyPrice ?: 0.0),
                    "sell_price" to stock.sellPrice,
                    "stock" to (stock.stock ?: 0.0),
                    "stock_value" to (stock.buyPrice ?: 0.0) * (stock.stock ?: 0.0),
                ),
                textSortValues = mapOf(
                    "item_code" to stock.itemCode.orEmpty(),
                    "item_name" to stock.itemName.orEmpty(),
                    "unit" to stock.unit.orEmpty(),
                    "stock_enabled" to if (stock.stockEnabled) "1" else "0",
                ),
            )
        }
        // The total is read back from each row's numeric stock_value. It therefore matches exactly
        // what the rows show, and it shrinks when the search hides items.
        val totalStockValue = rows.sumOf { it.numberSortValues["stock_value"] ?: 0.0 }
        val reportColumns = listOf(
            ReportTableColumn("item_code", "Kode", minWidthDp = 140),
            ReportTableColumn("item_name", "Barang", minWidthDp = 240),
            ReportTableColumn("unit", "Satuan", minWidthDp = 120),
            ReportTableColumn("buy_price", "Harga Beli", type = ReportTableColumnType.CURRENCY, minWidthDp = 140),
            ReportTableColumn("sell_price", "Harga Jual", type = ReportTableColumnType.CURRENCY, minWidthDp = 140),
            ReportTableColumn("discount", "Diskon Barang", minWidthDp = 150),
            ReportTableColumn("stock_enabled", "Stok Aktif", minWidthDp = 110),
            ReportTableColumn("stock", "Stok", type = ReportTableColumnType.NUMBER, minWidthDp = 110),
            ReportTableColumn("stock_value", "Nilai Stok", type = ReportTableColumnType.CURRENCY, minWidthDp = 150),
        )
        // "Jumlah Barang" counts the rows left after searching, not all items in the database.
        val summaryCards = listOf(
            ReportSummaryCard("Jumlah Barang", rows.size.toString()),
            ReportSummaryCard("Nilai Stok", currency(totalStockValue)),
        )

        // The Table is built with named arguments and no note; the empty message is written for a
        // search that matched nothing.
        return ReportTabContent.Table(
            title = "Laporan Stok",
            columns = reportColumns,
            rows = rows,
            emptyMessage = "Belum ada data barang yang cocok dengan pencarian.",
            summaryCards = summaryCards,
        )
    }

    // Suggests a purchase quantity per stocked item, based on sales over the last 90 days,
    // so that stock covers the next 30 days.
    private fun buildForecast30DaysContent(
        stocks: List<ReportStockItemRecord>,
        sellEntries: List<ReportSellEntryRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        // The 90 days ending today are split into three 30-day windows, each inclusive at both
        // ends. For example, latest is today−29..today, middle is today−59..today−30 and oldest is
        // today−89..today−60, so the windows touch without overlap and together match the 90-day
        // query in loadReportContent.
        val today = LocalDate.now()
        val latestStart = today.minusDays(29)
        val middleStart = today.minusDays(59)
        val middleEnd = today.minusDays(30)
        val oldestStart = today.minusDays(89)
        val oldestEnd = today.minusDays(60)
        // A blank query makes matchesStockQuery keep every stock-enabled item.
        val query = filter.searchQuery.normalizedSearch()
        // Sold quantities are indexed first by item uid and then by sale date, so buildForecastRow
        // can sum any date range per item. Entries with a null item uid are grouped under the
        // empty string key.
        val quantityByItemUidAndDate = sellEntries
            .groupBy { it.itemUid.orEmpty() }
            .mapValues { (_, rows) ->
                rows.groupBy { it.date }
                    .mapValues { (_, dailyRows) -> dailyRows.sumOf { it.quantity } }
            }
        // Only items with stock tracking enabled and matching the search are considered.
        // mapNotNull drops items whose current stock already covers the forecast. The remaining
        // rows are ordered by purchase cost, most expensive first.
        val rows = stocks
            .asSequence()
            .filter { it.isStockEnabled() }
            .filter { stock -> stock.matchesStockQuery(query) }
            .mapNotNull { stock ->
                buildForecastRow(
                    quantityByItemUidAndDate,
                    oldestStart,
                    oldestEnd,
                    middleStart,
                    middleEnd,
                    latestStart,
                    today,
                    stock,
                )
            }
            .sortedByDescending { it.numberSortValues["total_price"] ?: 0.0 }
            .toList()
        // These columns pass type and minimum width positionally, in that order, after key and
        // title.
        val columns = listOf(
            ReportTableColumn("item", "Barang", minWidthDp = 280),
            ReportTableColumn("stock", "Stok", ReportTableColumnType.NUMBER, 110),
            ReportTableColumn("qty_buy", "Qty Beli", ReportTableColumnType.NUMBER, 120),
            ReportTableColumn("buy_price", "Harga Beli", ReportTableColumnType.CURRENCY, 140),
            ReportTableColumn("total_price", "Total harga", ReportTableColumnType.CURRENCY, 150),
        )
        // Both totals are read from each row's numeric map, so they cover only the rows that need
        // buying.
        val totalQty = rows.sumOf { it.numberSortValues["qty_buy"] ?: 0.0 }
        val totalPrice = rows.sumOf { it.numberSortValues["total_price"] ?: 0.0 }
        // The table is titled as a 30-day forecast. Its note states that only items with stock
        // counting enabled are listed.
        return ReportTabContent.Table(
            title = "Forecast 30 hari",
            columns = columns,
            rows = rows,
            emptyMessage = "Tidak ada barang yang perlu dibeli untuk perkiraan 30 hari ke depan.",
            summaryCards = listOf(
                ReportSummaryCard("Jumlah Barang", rows.size.toString()),
                ReportSummaryCard("Total Qty Beli", formatCompactAmount(totalQty)),
                ReportSummaryCard("Total Harga", currency(totalPrice)),
            ),
            note = "Menampilkan barang yang perlu dibeli agar perkiraan stok mencukupi sampai 30 hari ke depan.\n" +
                "Hanya menampilkan barang dengan Hitung Stok yang diaktifkan.",
        )
    }

    // Builds the monthly report tab content from pay headers and buy-pay entries.
    private fun buildMonthlyContent(
        payHeaders: List<ReportPayHeaderRecord>,
        buyPayEntries: List<ReportBuyPayEntryRecord>
    ): ReportTabContent.Table {
        // Revenue per calendar month is the sum of netSubtotal over settled headers only. Credit
        // headers (negative change) add nothing here, even if they fall inside the range.
        val revenueByMonth = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.sumOf { it.netSubtotal } }
        // The transaction count is kept as a Double so it fits the Double-valued numberSortValues
        // map, and it is turned back to Int for display.
        val transactionCountByMonth = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.size.toDouble() }
        // Purchases are summed per month from every buy-pay entry, with no sign filter, because
        // buy entries carry no change value.
        val purchaseByMonth = buyPayEntries
            .groupBy { YearMonth.from(it.date) }
            .mapValues { (_, values) -> values.sumOf { it.totalPrice } }

        // The month set is the union of sales and purchase months, sorted newest first. A month
        // with only purchases still gets a row, with zero revenue and zero transactions.
        val rows = (revenueByMonth.keys + purchaseByMonth.keys)
            .toSortedSet(compareByDescending { it })
            .map { month ->
                val revenue = revenueByMonth[month] ?: 0.0
                val purchase = purchaseByMonth[month] ?: 0.0
                // Profit here is revenue minus purchase spending for the month, not minus cost of
                // goods sold. For example, 12,000,000 sold and 9,500,000 bought give 2,500,000,
                // and a month with only purchases shows a negative profit.
                val profitDisplay = revenue - purchase
                val transactionCount = transactionCountByMonth[month] ?: 0.0
                ReportTableRow(
                    id = month.toString(),
                    displayValues = mapOf(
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
                    textSortValues = mapOf("month" to month.toString())
                )
            }

        // Summary totals are summed from the rows' numeric values, so they equal the column sums
        // shown in the table.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalPurchase = rows.sumOf { it.numberSortValues["purchase"] ?: 0.0 }
        val totalProfit = rows.sumOf { it.numberSortValues["profit"] ?: 0.0 }

        // The month column is typed DATE and sorts on the YearMonth text, which is in year-month
        // order and so sorts chronologically as a string.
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
            note = "Penjualan memakai subtotal setelah diskon transaksi. Pembelian diambil dari transaksi pembelian yang tersimpan di data lokal."
        )
    }

    private fun buildDailyContent(
        payHeaders: List<ReportPayHeaderRecord>,
        buyPayEntries: List<ReportBuyPayEntryRecord>
    ): ReportTabContent.Table {
        // Headers with negative change are left out of revenue and of the transaction
        // count. A date whose only headers have negative change gets a row only if it has
        // purchases.
        val revenueByDate = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { it.date }
            .mapValues { (_, pays) -> pays.sumOf { it.netSubtotal } }
        // Counted over the same settled headers as revenue, so a day's transaction count and its
        // revenue describe the same receipts.
        val transactionCountByDate = payHeaders
            .filter { it.change >= 0.0 }
            .groupBy { it.date }
            .mapValues { (_, pays) -> pays.size.toDouble() }
        // Purchase totals per day come from buy-pay entries and are not filtered by sign.
        val purchaseByDate = buyPayEntries
            .groupBy { it.date }
            .mapValues { (_, rows) -> rows.sumOf { it.totalPrice } }

        // Newest date first, covering every date that has sales or purchases.
        val rows = (revenueByDate.keys + purchaseByDate.keys)
            .toSortedSet(compareByDescending<LocalDate> { it })
            .map { date ->
                val revenue = revenueByDate[date] ?: 0.0
                val purchase = purchaseByDate[date] ?: 0.0
                val transactionCount = transactionCountByDate[date] ?: 0.0
                // The row is built positionally: id as the ISO date text, then display values,
                // numeric sort values, and text sort values. Profit is revenue minus that day's
                // purchases.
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

        // Totals are taken from the rows, so the profit card equals total revenue minus total
        // purchases across all listed days.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalPurchase = rows.sumOf { it.numberSortValues["purchase"] ?: 0.0 }
        val totalProfit = rows.sumOf { it.numberSortValues["profit"] ?: 0.0 }

        // Positional arguments are title, columns, rows, empty message and summary cards; this
        // table passes no note.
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

    /**
     * Builds the purchase detail table with one row per buy entry, kept in the order the query
     * returned them, and limited to entries matching the search.
     */
    private fun buildBuyingContent(
        buyEntries: List<ReportBuyEntryRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // Unlike the stock tab, there is no blank-query short circuit here. Which entries survive
        // an empty query is decided entirely by ReportBuyEntryRecord.matchesQuery.
        val visibleEntries = buyEntries.filter { it.matchesQuery(query) }

        // Each row is keyed by the buy entry's uid. The date sorts on the dateTime text, and a
        // null code, name or unit becomes "-" on screen and an empty sort key.
        val rows = visibleEntries.map { entry ->
            ReportTableRow(
                entry.buyUid,
                mapOf(
                    "date" to entry.displayDateTime,
                    "item_code" to entry.itemCode.orDash(),
                    "item_name" to entry.itemName.orDash(),
                    "buy_price" to currency(entry.buyPrice),
                    "quantity" to formatCompactAmount(entry.quantity),
                    "unit" to entry.unit.orDash(),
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

        // Quantity and money totals are summed from the filtered entries, not from the row maps,
        // but both cover the same set.
        val totalQty = visibleEntries.sumOf { it.quantity }
        val totalBuying = visibleEntries.sumOf { it.totalPrice }
        // Transactions are counted as distinct payId values. buyEntryFromRow maps a null pay_id to
        // 0, so all such entries count together as a single transaction.
        val transactionCount = visibleEntries.map { it.payId }.distinct().size

        // The table shows nine columns, with start and end stock per line, and four summary cards:
        // total spend, total quantity, distinct transactions and the raw row count.
        return ReportTabContent.Table(
            "Laporan Pembelian",
            listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATETIME, 170),
                ReportTableColumn("item_code", "Kode", minWidthDp = 140),
                ReportTableColumn("item_name", "Barang", minWidthDp = 260),
                ReportTableColumn("buy_price", "Harga Beli", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("quantity", "Qty", ReportTableColumnType.NUMBER, 110),
                ReportTableColumn("unit", "Satuan", minWidthDp = 120),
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

    /**
     * Builds the profit-and-loss report: purchases and completed sales are each aggregated per
     * item and price, transaction discounts are folded in as a negative selling line, and the
     * label and amount say whether selling exceeds buying.
     */
    private fun buildIncomeContent(
        buyEntries: List<ReportBuyEntryRecord>,
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Income {
        val queryNormalized = filter.searchQuery.normalizedSearch()

        val filteredBuyEntries = buyEntries.filter { it.matchesQuery(queryNormalized) }
        // Buy entries that share code, name, buy price and unit collapse into one aggregate. For
        // example, two purchases of the same item at 10,000, for 2 and 3 units, become one line
        // with quantity 5 and total 50,000. The same item bought at another price stays a separate
        // line.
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

        // Only completed sales are counted here; credit sales do not enter the selling side.
        val filteredSellEntries = sellEntries
            .filter { it.isCompletedSale && it.matchesItemQuery(queryNormalized) }
        // The selling key also includes the line discount and its type, so the same item sold at
        // the same price with different discounts stays on separate lines.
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
            // totalPrice sums the stored line totals. discountTotal is recomputed once on the
            // summed quantity through calculateSaleLineDiscount, so it is not a sum of per-line
            // stored discounts.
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
        // Transaction discounts cannot be assigned to single items, so they are added only when no
        // search is active. They appear as one line with quantity 1 and a negative price and
        // total, and that line lowers totalSelling by the same amount.
        if (queryNormalized.isBlank() && totalDiscountFromPayHeaders > 0.0) {
            sellingAggregates.add(
                ReportIncomeSellAggregate(
                    itemCode = "DISC-TOT",
                    itemName = "Discount",
                    sellPrice = -totalDiscountFromPayHeaders,
                    unit = "",
                    quantity = 1.0,
                    discount = 0.0,
                    discountType = SALE_DISCOUNT_TYPE_NOMINAL,
                    totalPrice = -totalDiscountFromPayHeaders,
                    discountTotal = 0.0
                )
            )
        }

        // The row id joins code, name and buy price so that aggregates split by price get distinct
        // ids. Quantity is sorted both numerically and by its display text.
        val buyingSection = ReportTableSection(
            title = "Pembelian",
            columns = listOf(
                ReportTableColumn("item", "Barang", minWidthDp = 260),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, minWidthDp = 140),
                ReportTableColumn("quantity", "Qty", minWidthDp = 140),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, minWidthDp = 150)
            ),
            rows = buyingAggregates.map { aggregate ->
                ReportTableRow(
                    id = "buy-${aggregate.itemCode}-${aggregate.itemName}-${aggregate.buyPrice}",
                    displayValues = mapOf(
                        "item" to aggregate.displayItem,
                        "price" to currency(aggregate.buyPrice),
                        "quantity" to aggregate.displayQuantity,
                        "total" to currency(aggregate.totalPrice)
                    ),
                    numberSortValues = mapOf(
                        "price" to aggregate.buyPrice,
                        "quantity" to aggregate.quantity,
                        "total" to aggregate.totalPrice
                    ),
                    textSortValues = mapOf(
                        "item" to aggregate.sortItemKey,
                        "quantity" to aggregate.displayQuantity
                    )
                )
            },
            emptyMessage = "Belum ada data pembelian pada rentang tanggal ini.",
            footerLabel = "Total Pembelian",
            footerValue = currency(buyingAggregates.sumOf { it.totalPrice })
        )
        // The selling row id also carries the discount and its type, matching the grouping key, so
        // every aggregate has its own id, including the DISC-TOT line.
        val sellingSection = ReportTableSection(
            title = "Penjualan",
            columns = listOf(
                ReportTableColumn("item", "Barang", minWidthDp = 260),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, minWidthDp = 140),
                ReportTableColumn("quantity", "Qty", minWidthDp = 140),
                ReportTableColumn("discount", "Diskon", ReportTableColumnType.CURRENCY, minWidthDp = 140),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, minWidthDp = 150)
            ),
            rows = sellingAggregates.map { aggregate ->
                ReportTableRow(
                    id = "sell-${aggregate.itemCode}-${aggregate.itemName}-${aggregate.sellPrice}-${aggregate.discount}-${aggregate.discountType}",
                    displayValues = mapOf(
                        "item" to aggregate.displayItem,
                        "price" to currency(aggregate.sellPrice),
                        "quantity" to aggregate.displayQuantity,
                        "discount" to currency(aggregate.discountTotal),
                        "total" to currency(aggregate.totalPrice)
                    ),
                    numberSortValues = mapOf(
                        "price" to aggregate.sellPrice,
                        "quantity" to aggregate.quantity,
                        "discount" to aggregate.discountTotal,
                        "total" to aggregate.totalPrice
                    ),
                    textSortValues = mapOf(
                        "item" to aggregate.sortItemKey,
                        "quantity" to aggregate.displayQuantity
                    )
                )
            },
            emptyMessage = "Belum ada data penjualan pada rentang tanggal ini.",
            footerLabel = "Total Penjualan",
            footerValue = currency(sellingAggregates.sumOf { it.totalPrice })
        )

        // Both totals include every aggregate, so the negative discount line, when present,
        // already reduces totalSelling before the comparison.
        val totalBuying = buyingAggregates.sumOf { it.totalPrice }
        val totalSelling = sellingAggregates.sumOf { it.totalPrice }
        // A tie counts as Laba (profit), and the amount is always non-negative. For example,
        // selling 120,000 against buying 100,000 gives Laba 20,000, while selling 80,000 against
        // buying 100,000 gives Rugi 20,000.
        val isLaba = totalSelling >= totalBuying
        val reportLabel = if (isLaba) "Laba" else "Rugi"
        val reportAmount = if (isLaba) totalSelling - totalBuying else totalBuying - totalSelling
        // Export rows list every buying aggregate first, then every selling aggregate, in the same
        // order as the sections. Purchases carry a null discount, and sales carry their recomputed
        // discountTotal.
        val exportRows = buildList {
            buyingAggregates.forEach { item ->
                add(
                    ReportIncomeExportRow(
                        transaction = "Pembelian",
                        itemCode = item.itemCode,
                        itemName = item.itemName,
                        price = item.buyPrice,
                        quantity = item.quantity,
                        unit = item.unit,
                        discount = null,
                        totalPrice = item.totalPrice
                    )
                )
            }
            sellingAggregates.forEach { item ->
                add(
                    ReportIncomeExportRow(
                        transaction = "Penjualan",
                        itemCode = item.itemCode,
                        itemName = item.itemName,
                        price = item.sellPrice,
                        quantity = item.quantity,
                        unit = item.unit,
                        discount = item.discountTotal,
                        totalPrice = item.totalPrice
                    )
                )
            }
        }
        // Income content carries both sections, both raw totals, the label and amount, and the
        // flat export rows.
        return ReportTabContent.Income(
            title = "Laporan Rugi Laba",
            buyingSection = buyingSection,
            sellingSection = sellingSection,
            totalBuying = totalBuying,
            totalSelling = totalSelling,
            resultLabel = reportLabel,
            resultAmount = reportAmount,
            exportRows = exportRows,
            note = "Bagian pembelian dan penjualan mengikuti pola laporan Kasira Android."
        )
    }

    /**
     * Builds the receipt-style sales table, or the credit table when creditOnly is true. Each
     * receipt gets its item lines followed by optional virtual rows for the transaction discount
     * and the tax.
     */
    private fun buildSellingContent(
        sellEntries: List<ReportSellEntryRecord>,
        creditOnly: Boolean,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // One group per payment, newest first
        val groupedEntries = sellEntries
            .filter { entry ->
                if (creditOnly) entry.isCreditSale else entry.isCompletedSale
            }
            .groupBy { it.payUid }
            .values
            .sortedByDescending { it.first().dateTime }
            .filter { entries ->
                val header = entries.first()
                // Matching is per receipt. If the header or any line matches, the whole group is
                // kept, so a search for one item still shows every line of that receipt.
                query.isBlank() ||
                    header.matchesReportQuery(query) ||
                    entries.any { it.matchesReportQuery(query) }
            }
        val rows = buildList {
            groupedEntries.forEach { entries ->
                val header = entries.first()
                var showHeaderFields = true
                // One row per sale line, keyed by the line's uid. The receipt column shows the pay
                // row id, and quantity shows amount and unit, trimmed when the unit is missing.
                entries.forEach { entry ->
                    add(
                        ReportTableRow(
                            id = entry.sellUid,
                            displayValues = mapOf(
                                "date" to entry.displayDateTime,
                                "receipt" to entry.payRowId.toString(),
                                "item" to entry.itemDisplayName,
                                "quantity" to "${formatCompactAmount(entry.quantity)} ${entry.unit.orEmpty()}".trim(),
                                "price" to currency(entry.sellPrice),
                                "discount" to formatLineDiscountLabel(entry.discount, entry.discountType),
                                "total" to currency(entry.lineTotalPrice),
                                "start_stock" to formatCompactAmount(entry.startStock),
                                "end_stock" to formatCompactAmount(entry.endStock),
                                "customer" to entry.customerDisplayName,
                                "payment" to entry.paymentMethod.orDash(),
                                "cashier" to entry.cashierName.orDash()
                            ),
                            numberSortValues = mapOf(
                                "receipt" to entry.payRowId.toDouble(),
                                "quantity" to entry.quantity,
                                "price" to entry.sellPrice,
                                "discount" to entry.lineDiscountTotal,
                                "total" to entry.lineTotalPrice,
                                "start_stock" to entry.startStock,
                                "end_stock" to entry.endStock
                            ),
                            textSortValues = mapOf(
                                "date" to entry.dateTime.toString(),
                                "item" to entry.itemDisplayName,
                                "customer" to entry.customerDisplayName,
                                "payment" to (entry.paymentMethod ?: ""),
                                "cashier" to (entry.cashierName ?: "")
                            )
                        )
                    )
                    showHeaderFields = false
                }

                // Transaction-level discount as virtual row
                if (header.discountTotalNominal > 0) {
                    // Added after the item lines when the receipt has a transaction discount.
                    // Price and total are negative, so the table's column sum nets the discount
                    // out. The item sort key "zz_discount" is meant to place these rows late in an
                    // item sort.
                    add(
                        ReportTableRow(
                            id = "discount-${header.payUid}",
                            displayValues = mapOf(
                                "date" to header.displayDateTime,
                                "receipt" to header.payRowId.toString(),
                                "item" to buildTransactionDiscountLabel(header),
                                "quantity" to "1",
                                "price" to currency(-header.discountTotalNominal),
                                "discount" to "-",
                                "total" to currency(-header.discountTotalNominal),
                                "start_stock" to "0",
                                "end_stock" to "0",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            ),
                            numberSortValues = mapOf(
                                "receipt" to header.payRowId.toDouble(),
                                "quantity" to 1.0,
                                "price" to -header.discountTotalNominal,
                                "discount" to 0.0,
                                "total" to -header.discountTotalNominal,
                                "start_stock" to 0.0,
                                "end_stock" to 0.0
                            ),
                            textSortValues = mapOf(
                                "date" to header.dateTime.toString(),
                                "item" to "zz_discount",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            )
                        )
                    )
                }

                // Tax as virtual row
                if (header.taxNominal > 0) {
                    // Tax is added the same way, but as a positive amount, with the sort key
                    // "zz_tax" and the id "tax-" plus the pay uid.
                    add(
                        ReportTableRow(
                            id = "tax-${header.payUid}",
                            displayValues = mapOf(
                                "date" to header.displayDateTime,
                                "receipt" to header.payRowId.toString(),
                                "item" to buildTaxLabel(header),
                                "quantity" to "1",
                                "price" to currency(header.taxNominal),
                                "discount" to "-",
                                "total" to currency(header.taxNominal),
                                "start_stock" to "0",
                                "end_stock" to "0",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            ),
                            numberSortValues = mapOf(
                                "receipt" to header.payRowId.toDouble(),
                                "quantity" to 1.0,
                                "price" to header.taxNominal,
                                "discount" to 0.0,
                                "total" to header.taxNominal,
                                "start_stock" to 0.0,
                                "end_stock" to 0.0
                            ),
                            textSortValues = mapOf(
                                "date" to header.dateTime.toString(),
                                "item" to "zz_tax",
                                "customer" to "",
                                "payment" to "",
                                "cashier" to ""
                            )
                        )
                    )
                }
            }
        }

        // The first entry of each kept group stands in for the receipt header. Summary cards are
        // therefore summed once per receipt, not once per line.
        val visibleHeaders = groupedEntries.map { it.first() }
        // For credit receipts the remaining balance is the negated change. For example, a 100,000
        // receipt paid 60,000 has change −40,000, which shows 40,000 as "Sisa Piutang".
        val summary = if (creditOnly) {
            listOf(
                ReportSummaryCard("Total Belanja", currency(visibleHeaders.sumOf { it.payTotalPrice })),
                ReportSummaryCard("Sudah Dibayar", currency(visibleHeaders.sumOf { it.pay })),
                ReportSummaryCard("Sisa Piutang", currency(visibleHeaders.sumOf { -it.change })),
                ReportSummaryCard("Transaksi", visibleHeaders.size.toString())
            )
        } else {
            // For settled sales the cards split subtotal and VAT (PPN), with the total taken from
            // payTotalPrice.
            listOf(
                ReportSummaryCard("Subtotal", currency(visibleHeaders.sumOf { it.netSubtotal })),
                ReportSummaryCard("PPN", currency(visibleHeaders.sumOf { it.taxNominal })),
                ReportSummaryCard("Total", currency(visibleHeaders.sumOf { it.payTotalPrice })),
                ReportSummaryCard("Transaksi", visibleHeaders.size.toString())
            )
        }

        // Title and empty message follow creditOnly, while the columns stay the same in both
        // modes.
        return ReportTabContent.Table(
            title = if (creditOnly) "Laporan Piutang" else "Laporan Penjualan",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATETIME, 170),
                ReportTableColumn("receipt", "Struk", ReportTableColumnType.NUMBER, 100),
                ReportTableColumn("item", "Barang", minWidthDp = 240),
                ReportTableColumn("quantity", "Qty", minWidthDp = 110),
                ReportTableColumn("price", "Harga", ReportTableColumnType.CURRENCY, 130),
                ReportTableColumn("discount", "Diskon", minWidthDp = 120),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 130),
                ReportTableColumn("start_stock", "Stok Awal", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("end_stock", "Stok Akhir", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("customer", "Pelanggan", minWidthDp = 190),
                ReportTableColumn("payment", "Cara Bayar", minWidthDp = 150),
                ReportTableColumn("cashier", "Kasir", minWidthDp = 150)
            ),
            rows = rows,
            emptyMessage = if (creditOnly) {
                "Belum ada transaksi piutang pada rentang tanggal ini."
            } else {
                "Belum ada transaksi penjualan pada rentang tanggal ini."
            },
            summaryCards = summary,
            note = "Diskon transaksi dan pajak ditampilkan sebagai baris tersendiri, mengikuti pola laporan Android."
        )
    }

    /**
     * Builds the best-seller report table: filters completed sales, groups them by item
     * (optionally also by sell price and discount), totals each group, and assembles
     * the columns, rows and summary cards.
     */
    private fun buildBestSellerContent(
        sellEntries: List<ReportSellEntryRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        // The two flags decide whether sell price and line discount become part of the grouping
        // key and extra columns.
        val query = filter.searchQuery.normalizedSearch()
        val byPrice = filter.bestSellerShowSellPrice
        val byDiscount = filter.bestSellerShowDiscount
        // A switched-off dimension is set to null in the key, so it never splits groups. For
        // example, an item sold at 10,000 and 12,000 forms one row normally but two rows when
        // byPrice is on.
        val grouped = sellEntries
            .filter { it.isCompletedSale && it.matchesItemQuery(query) }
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
                // The discount label comes from the group's first entry, which is representative
                // because the discount is part of the key when byDiscount is on.
                val lineDiscountLabel = if (byDiscount) {
                    formatLineDiscountLabel(
                        discount = first.discount,
                        discountType = first.discountType,
                    )
                } else {
                    null
                }
                // The id is the item key plus the active dimensions, as in "key|p=…|d=…|t=…", so
                // it is unique per group.
                ReportTableRow(
                    id = buildString {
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
                        "item_code" to first.itemCode.orDash(),
                        "item_name" to first.itemDisplayName,
                        "quantity" to formatCompactAmount(entries.sumOf { it.quantity }),
                        "revenue" to currency(entries.sumOf { it.lineTotalPrice }),
                    ).apply {
                        // Optional display cells are added only for active dimensions, keeping the
                        // cells in step with the columns built below.
                        if (byPrice) {
                            put("sell_price", currency(first.sellPrice))
                        }
                        if (byDiscount) {
                            put("discount", lineDiscountLabel.orDash())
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

        // Rows are sorted by quantity, highest first, so the first row is the top seller. Equal
        // quantities keep their grouping order, because sortedByDescending is stable. An empty
        // list shows "-".
        val topSellingItem = grouped.firstOrNull()
        val totalQuantity = grouped.sumOf { it.numberSortValues["quantity"] ?: 0.0 }
        val totalRevenue = grouped.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        // Column order is code, name, the optional price and discount, then quantity and revenue,
        // which mirrors the optional map entries above.
        val columns = buildList {
            add(ReportTableColumn(key = "item_code", title = "Kode", minWidthDp = 140))
            add(ReportTableColumn(key = "item_name", title = "Barang", minWidthDp = 260))
            if (byPrice) {
                add(ReportTableColumn(key = "sell_price", title = "Harga Jual", type = ReportTableColumnType.CURRENCY, minWidthDp = 150))
            }
            if (byDiscount) {
                add(ReportTableColumn(key = "discount", title = "Diskon", minWidthDp = 140))
            }
            add(ReportTableColumn(key = "quantity", title = "Qty", type = ReportTableColumnType.NUMBER, minWidthDp = 120))
            add(ReportTableColumn(key = "revenue", title = "Penjualan", type = ReportTableColumnType.CURRENCY, minWidthDp = 150))
        }

        // The table passes no note, and its three cards are the top item's name, total quantity
        // and total revenue.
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

    /**
     * Builds the product table with revenue, cost and profit per item over completed sales, plus
     * an optional negative row for transaction discounts.
     */
    private fun buildProductContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // Each item key becomes one row. Cost is the sum of the entries' costTotal, and profit is
        // revenue minus that cost.
        val rows = buildList {
            sellEntries
                .filter { it.isCompletedSale && it.matchesItemQuery(query) }
                .groupBy { it.itemKey }
                .values
                .map { entries ->
                    val first = entries.first()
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
            // The discount row is added only when there is no search and the settled headers carry
            // a positive discount sum. It has zero cost, so its profit equals its negative
            // revenue.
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
        // Rows are ordered by revenue, highest first. With its negative revenue, the discount row
        // normally ends up at the bottom.
        val sortedRows = rows.sortedByDescending { it.numberSortValues["revenue"] }
        val completedSellEntries = sellEntries.filter { it.isCompletedSale && it.matchesItemQuery(query) }
        val totalRevenue = payHeaders
            .filter { it.change >= 0.0 }
            .sumOf { it.netSubtotal }
        val totalCost = completedSellEntries.sumOf { it.costTotal }
        // The table has six columns, and "Jumlah Produk" counts the sorted rows, the discount row
        // included.
        return ReportTabContent.Table(
            "Laporan Produk",
            listOf(
                ReportTableColumn("item_code", "Kode", minWidthDp = 140),
                ReportTableColumn("item_name", "Barang", minWidthDp = 260),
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
     * Builds one row per customer from settled headers matching the customer search. It shows
     * transaction count, subtotal, tax and total.
     */
    private fun buildCustomerContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // Headers are grouped by customerKey. The first header of each group supplies the
        // displayed name.
        val rows = payHeaders
            .filter { it.change >= 0.0 && it.matchesCustomerQuery(query) }
            .groupBy { it.customerKey }
            .values
            .map { pays ->
                val first = pays.first()
                val subtotal = pays.sumOf { it.netSubtotal }
                val tax = pays.sumOf { it.taxNominal }
                // The row total sums totalPrice, while the subtotal column sums netSubtotal, so
                // the two can differ by tax and discounts.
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
        // Summary cards are summed from the rows. The transaction count is stored as a Double and
        // printed as an integer.
        return ReportTabContent.Table(
            "Laporan Pelanggan",
            listOf(
                ReportTableColumn("customer", "Pelanggan", minWidthDp = 240),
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

    /**
     * Builds one row per customer with outstanding credit, taken only from headers whose change is
     * negative, ordered by remaining balance.
     */
    private fun buildCustomerCreditContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        val rows = payHeaders
            .asSequence()
            .filter { it.change < 0.0 }
            .filter { payHeader -> payHeader.matchesCustomerQuery(query) }
            .groupBy { it.customerKey }
            .values
            .map { groupedPayHeaders ->
                val sample = groupedPayHeaders.first()
                val totalPurchase = groupedPayHeaders.sumOf { it.totalPrice }
                val totalPaid = groupedPayHeaders.sumOf { it.pay }
                // Remaining credit is the negated change summed over the customer's credit
                // headers. Two receipts with change −30,000 and −20,000 give 50,000.
                val remaining = groupedPayHeaders.sumOf { -it.change }
                ReportTableRow(
                    id = sample.customerKey,
                    displayValues = mapOf(
                        "customer" to sample.customerDisplayName,
                        "total" to currency(totalPurchase),
                        "pay" to currency(totalPaid),
                        "remaining" to currency(remaining)
                    ),
                    numberSortValues = mapOf(
                        "total" to totalPurchase,
                        "pay" to totalPaid,
                        "remaining" to remaining
                    ),
                    textSortValues = mapOf("customer" to sample.customerDisplayName)
                )
            }
            .sortedByDescending { it.numberSortValues["remaining"] ?: 0.0 }

        // The four cards are all summed from the rows, so they cover only customers that matched
        // the search.
        return ReportTabContent.Table(
            title = "Laporan Piutang Pelanggan",
            columns = listOf(
                ReportTableColumn("customer", "Pelanggan", minWidthDp = 240),
                ReportTableColumn("total", "Total Belanja", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("pay", "Sudah Dibayar", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("remaining", "Sisa Piutang", ReportTableColumnType.CURRENCY, 150)
            ),
            rows = rows,
            emptyMessage = "Belum ada piutang pelanggan pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Jumlah Pelanggan", rows.size.toString()),
                ReportSummaryCard("Total Belanja", currency(rows.sumOf { it.numberSortValues["total"] ?: 0.0 })),
                ReportSummaryCard("Sudah Dibayar", currency(rows.sumOf { it.numberSortValues["pay"] ?: 0.0 })),
                ReportSummaryCard("Sisa Piutang", currency(rows.sumOf { it.numberSortValues["remaining"] ?: 0.0 }))
            )
        )
    }

    /**
     * Builds one row per date, payment method and cashier from settled headers, with a transaction
     * count and total amount.
     */
    private fun buildPaymentMethodContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // The search matches either the payment method or the cashier name by case-insensitive
        // substring; a null field is treated as empty text.
        val rows = payHeaders
            .asSequence()
            .filter { it.change >= 0.0 }
            .filter { payHeader ->
                query.isBlank() ||
                    payHeader.paymentMethod.orEmpty().contains(query, ignoreCase = true) ||
                    payHeader.cashierName.orEmpty().contains(query, ignoreCase = true)
            }
            .groupBy {
                // The Triple key gives one row per day, method and cashier. Null method and
                // cashier become empty text here and are displayed as "-".
                Triple(it.date, it.paymentMethod.orEmpty(), it.cashierName.orEmpty())
            }
            .entries
            .sortedByDescending { it.key.first }
            .map { (groupKey, groupedPayHeaders) ->
                val (date, paymentMethod, cashierName) = groupKey
                val totalTransactions = groupedPayHeaders.size
                val totalAmount = groupedPayHeaders.sumOf { it.totalPrice }

                ReportTableRow(
                    id = "$date|$paymentMethod|$cashierName",
                    displayValues = mapOf(
                        "date" to date.format(DATE_UI_FORMATTER),
                        "payment" to paymentMethod.ifBlank { "-" },
                        "cashier" to cashierName.ifBlank { "-" },
                        "trx" to totalTransactions.toString(),
                        "total" to currency(totalAmount)
                    ),
                    numberSortValues = mapOf(
                        "trx" to totalTransactions.toDouble(),
                        "total" to totalAmount
                    ),
                    textSortValues = mapOf(
                        "date" to date.toString(),
                        "payment" to paymentMethod,
                        "cashier" to cashierName
                    )
                )
            }

        // "Cara Bayar Aktif" counts distinct displayed payment texts across all rows, so a method
        // that appears on several dates counts once.
        return ReportTabContent.Table(
            title = "Laporan Cara Bayar",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 160),
                ReportTableColumn("payment", "Cara Bayar", minWidthDp = 160),
                ReportTableColumn("cashier", "Kasir", minWidthDp = 150),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 150)
            ),
            rows = rows,
            emptyMessage = "Belum ada data cara bayar pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Cara Bayar Aktif", rows.map { it.displayValues["payment"] ?: "" }.distinct().size.toString()),
                ReportSummaryCard("Total Transaksi", rows.sumOf { it.numberSortValues["trx"] ?: 0.0 }.toInt().toString()),
                ReportSummaryCard("Total", currency(rows.sumOf { it.numberSortValues["total"] ?: 0.0 }))
            )
        )
    }

    /**
     * Builds the per-day, per-item profit table from completed sales, plus one negative discount
     * row per day when no search is active.
     */
    private fun buildProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()

        val rows = buildList {
            // Entries are grouped by the pair of sale date and item key, and newest dates come
            // first. Each group's revenue, cost and profit are summed just as in the product tab.
            sellEntries
                .filter { it.isCompletedSale && it.matchesItemQuery(query) }
                .groupBy { it.date to it.itemKey }
                .entries
                .sortedByDescending { it.key.first }
                .forEach { (key, entries) ->
                    val (date, _) = key
                    val first = entries.first()
                    val quantity = entries.sumOf { it.quantity }
                    val revenue = entries.sumOf { it.lineTotalPrice }
                    val cost = entries.sumOf { it.costTotal }
                    add(
                        ReportTableRow(
                            id = "$date-${first.itemKey}",
                            displayValues = mapOf(
                                "date" to date.format(DATE_UI_FORMATTER),
                                "item_code" to first.itemCode.orDash(),
                                "item_name" to first.itemDisplayName,
                                "quantity" to formatCompactAmount(quantity),
                                "revenue" to currency(revenue),
                                "cost" to currency(cost),
                                "profit" to currency(revenue - cost)
                            ),
                            numberSortValues = mapOf(
                                "quantity" to quantity,
                                "revenue" to revenue,
                                "cost" to cost,
                                "profit" to revenue - cost
                            ),
                            textSortValues = mapOf(
                                "date" to date.toString(),
                                "item_code" to first.itemCode.orEmpty(),
                                "item_name" to first.itemDisplayName
                            )
                        )
                    )
                }

            // For each date with discounted settled headers, one DISC-TOT row is added after all
            // item rows. Its revenue and profit are the negated day discount, and its cost is
            // zero.
            if (query.isBlank()) {
                payHeaders
                    .filter { it.change >= 0.0 && it.discountTotalNominal > 0.0 }
                    .groupBy { it.date }
                    .forEach { (date, pays) ->
                        val discountTotal = pays.sumOf { it.discountTotalNominal }
                        add(
                            ReportTableRow(
                                id = "discount-$date",
                                displayValues = mapOf(
                                    "date" to date.format(DATE_UI_FORMATTER),
                                    "item_code" to "DISC-TOT",
                                    "item_name" to "Diskon transaksi",
                                    "quantity" to "1",
                                    "revenue" to currency(-discountTotal),
                                    "cost" to currency(0.0),
                                    "profit" to currency(-discountTotal)
                                ),
                                numberSortValues = mapOf(
                                    "quantity" to 1.0,
                                    "revenue" to -discountTotal,
                                    "cost" to 0.0,
                                    "profit" to -discountTotal
                                ),
                                textSortValues = mapOf(
                                    "date" to date.toString(),
                                    "item_code" to "DISC-TOT",
                                    "item_name" to "zz_discount"
                                )
                            )
                        )
                    }
            }
        }
        val totalRevenue = payHeaders.filter { it.change >= 0.0 }.sumOf { it.netSubtotal }
        val totalCost = sellEntries
            .filter { it.isCompletedSale && it.matchesItemQuery(query) }
            .sumOf { it.costTotal }
        // The last card counts the data rows, discount rows included.
        return ReportTabContent.Table(
            title = "Laporan Profit",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 160),
                ReportTableColumn("item_code", "Kode", minWidthDp = 140),
                ReportTableColumn("item_name", "Barang", minWidthDp = 240),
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

    // Builds the daily profit tab: cost of completed sales is totalled per pay uid,
    // pay headers are grouped by date (newest first) and each day gets revenue, cost and profit.
    private fun buildDailyProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
    ): ReportTabContent.Table {
        // Cost of completed sales is totalled per pay uid. Below it is looked up by the header's
        // uid, which joins line costs to their receipt.
        val costByPayUid = sellEntries
            .filter { it.isCompletedSale }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.costTotal } }

        // Only settled headers are grouped. Days are sorted newest first on the LocalDate key.
        val dayGroups = payHeaders
            .filter { it.change >= 0 }
            .groupBy { it.date }
            .entries
            .sortedByDescending { it.key }

        val rows = dayGroups.map { (date, groupedPays) ->
            val revenue = groupedPays.sumOf { it.netSubtotal }
            // A header with no completed sale lines finds no entry in the map and adds zero cost.
            val cost = groupedPays.sumOf { costByPayUid[it.uid] ?: 0.0 }
            ReportTableRow(
                id = date.toString(),
                displayValues = mapOf(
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
                textSortValues = mapOf("date" to date.toString()),
            )
        }

        // Both totals come from the rows. The profit card is their difference, which equals the
        // sum of the daily profits.
        val totalRevenue = rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 }
        val totalCost = rows.sumOf { it.numberSortValues["cost"] ?: 0.0 }

        // The note states that daily profit follows the subtotal after transaction discounts.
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
            note = "Profit harian mengikuti subtotal setelah diskon transaksi.",
        )
    }

    private val cacheLock = Any()
    private val sellEntryCache = mutableMapOf<LocalDate, Pair<Long, List<ReportSellEntryRecord>>>()
    private val payHeaderCache = mutableMapOf<LocalDate, Pair<Long, List<ReportPayHeaderRecord>>>()

    /**
     * Builds per-customer profit: revenue from settled headers, cost and quantity from completed
     * sale lines joined by pay uid, ordered by profit.
     */
    private fun buildCustomerProfitContent(
        sellEntries: List<ReportSellEntryRecord>,
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState,
    ): ReportTabContent.Table {
        val query = filter.searchQuery.normalizedSearch()
        // The per-invoice maps ignore the search. The query narrows customers through the header
        // filter below, not individual lines.
        val costsPerInvoice = sellEntries
            .filter { it.isCompletedSale }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.costTotal } }
        // Quantity uses the same grouping as cost, so both figures cover the same completed lines
        // of each receipt.
        val completedQuantityByInvoice = sellEntries
            .filter { it.isCompletedSale }
            .groupBy { it.payUid }
            .mapValues { (_, entries) -> entries.sumOf { it.quantity } }

        val rows = payHeaders
            .filter { it.change >= 0.0 && it.matchesCustomerQuery(query) }
            .groupBy { payHeader -> payHeader.customerKey }
            .map { (customerKey, relatedPayHeaders) ->
                val firstPayHeader = relatedPayHeaders.first()
                val revenue = relatedPayHeaders.sumOf { it.netSubtotal }
                // A receipt without completed lines contributes zero cost and zero quantity, but
                // its netSubtotal still counts as revenue.
                val cost = relatedPayHeaders.sumOf { payHeader ->
                    costsPerInvoice[payHeader.uid] ?: 0.0
                }
                val quantity = relatedPayHeaders.sumOf { payHeader ->
                    completedQuantityByInvoice[payHeader.uid] ?: 0.0
                }
                // For example, revenue 500,000 across a customer's receipts and line costs of
                // 350,000 give a profit of 150,000, which also drives the descending sort.
                val profit = revenue - cost

                ReportTableRow(
                    id = customerKey,
                    displayValues = mapOf(
                        "customer" to firstPayHeader.customerDisplayName,
                        "quantity" to formatCompactAmount(quantity),
                        "revenue" to currency(revenue),
                        "cost" to currency(cost),
                        "profit" to currency(profit),
                    ),
                    numberSortValues = mapOf(
                        "quantity" to quantity,
                        "revenue" to revenue,
                        "cost" to cost,
                        "profit" to profit,
                    ),
                    textSortValues = mapOf(
                        "customer" to firstPayHeader.customerDisplayName,
                    ),
                )
            }
            .sortedByDescending { it.numberSortValues["profit"] ?: 0.0 }

        // The summary cards cover customer count, quantity, revenue and profit, all summed from
        // the rows. There is no separate cost card.
        return ReportTabContent.Table(
            title = "Laporan Profit Pelanggan",
            columns = listOf(
                ReportTableColumn("customer", "Pelanggan", minWidthDp = 240),
                ReportTableColumn("quantity", "Qty", type = ReportTableColumnType.NUMBER, minWidthDp = 110),
                ReportTableColumn("revenue", "Penjualan", type = ReportTableColumnType.CURRENCY, minWidthDp = 150),
                ReportTableColumn("cost", "Modal", type = ReportTableColumnType.CURRENCY, minWidthDp = 150),
                ReportTableColumn("profit", "Profit", type = ReportTableColumnType.CURRENCY, minWidthDp = 150),
            ),
            rows = rows,
            emptyMessage = "Belum ada data profit pelanggan pada rentang tanggal ini.",
            summaryCards = listOf(
                ReportSummaryCard("Jumlah Pelanggan", rows.size.toString()),
                ReportSummaryCard("Total Qty", formatCompactAmount(rows.sumOf { it.numberSortValues["quantity"] ?: 0.0 })),
                ReportSummaryCard("Penjualan", currency(rows.sumOf { it.numberSortValues["revenue"] ?: 0.0 })),
                ReportSummaryCard("Profit", currency(rows.sumOf { it.numberSortValues["profit"] ?: 0.0 })),
            ),
        )
    }

    /**
     * Sums netSubtotal of the headers dated exactly on date. The summary tab passes only settled
     * headers here.
     */
    private fun sumNetSalesForDate(
        pays: List<ReportPayHeaderRecord>,
        date: LocalDate,
    ): Double {
        return pays
            .filter { it.date == date }
            .sumOf { it.netSubtotal }
    }

    /**
     * Matches by calendar month, so any header dated in that month counts regardless of its day.
     */
    private fun sumNetSalesForMonth(
        pays: List<ReportPayHeaderRecord>,
        month: YearMonth,
    ): Double {
        return pays
            .filter { YearMonth.from(it.date) == month }
            .sumOf { it.netSubtotal }
    }

    /**
     * Both ends are inclusive, because the test uses a closed LocalDate range. For example, the
     * 1st to the 15th covers 15 days.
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

    /**
     * Maps a pay-header query row into a record. Each null amount becomes 0.0, so a header with no
     * stored change counts as settled under every change >= 0.0 filter. Nullable text fields stay
     * null.
     */
    private fun payHeaderFromRow(row: SelectReportPayHeadersInRange): ReportPayHeaderRecord {
        return ReportPayHeaderRecord(
            rowId = row.`_id`,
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

    /**
     * Turns rows from the report queries into report records, replacing SQL nulls with defaults where
     * a record field needs a value.
     *
     * Missing numeric columns become 0.0 and a missing date an empty string, so totals summed over
     * these records count a null as zero. The stored discount type is narrowed with toInt before
     * it is normalized, and a null type is passed on as null.
     */
    private fun sellEntryFromRow(row: SelectReportSellEntriesInRange) = ReportSellEntryRecord(
        sellRowId = row.sell_row_id,
        sellUid = row.sell_uid,
        payRowId = row.pay_row_id,
        payUid = row.pay_uid,
        dateInsert = row.date_insert.orEmpty(),
        payTotalPrice = row.pay_total_price ?: 0.0,
        pay = row.pay ?: 0.0,
        change = row.change ?: 0.0,
        customerName = row.customer_name,
        customerEmail = row.customer_email,
        customerPhone = row.customer_phone,
        paymentMethod = row.payment_method,
        subTotal = row.sub_total ?: 0.0,
        discountTotalPercent = row.discount_total_percent ?: 0.0,
        discountTotalNominal = row.discount_total_nominal ?: 0.0,
        taxName = row.tax_name,
        taxPercent = row.tax_percent ?: 0.0,
        taxNominal = row.tax_nominal ?: 0.0,
        cashierName = row.cashier_name,
        itemUid = row.item_uid,
        itemCode = row.item_code,
        itemName = row.item_name,
        sellPrice = row.sell_price ?: 0.0,
        quantity = row.quantity ?: 0.0,
        unit = row.unit,
        lineTotalPrice = row.line_total_price ?: 0.0,
        startStock = row.start_stock ?: 0.0,
        endStock = row.end_stock ?: 0.0,
        buyPriceMst = row.buy_price_mst ?: 0.0,
        discount = row.discount ?: 0.0,
        discountType = normalizeSaleDiscountType(row.discount_type?.toInt()),
    )

    /**
     * Buy price, stock and discount stay nullable here, unlike sell price, so callers can tell a
     * missing value apart from zero and show "-" for it.
     */
    private fun stockItemFromRow(row: SelectReportStockItems) = ReportStockItemRecord(
        rowId = row._id,
        uid = row.uid,
        itemCode = row.item_code,
        itemName = row.item_name,
        buyPrice = row.item_buy_price,
        sellPrice = row.item_sell_price ?: 0.0,
        stock = row.item_stock,
        // Stock tracking is on only when the stored flag is exactly 1
        stockEnabled = (row.stock_enable ?: 0L) == 1L,
        unit = row.unit,
        discount = row.discount,
        discountType = normalizeSaleDiscountType(row.discount_type?.toInt()),
    )

    /**
     * A buy-pay row keeps only its id, uid, date and total. A null total counts as 0.0 in the
     * daily and monthly purchase sums.
     */
    private fun buyPayEntryFromRow(row: SelectReportBuyPayEntriesInRange) = ReportBuyPayEntryRecord(
        rowId = row._id,
        uid = row.uid,
        dateInsert = row.date_insert.orEmpty(),
        totalPrice = row.total_price ?: 0.0,
    )

    /**
     * A null pay_id becomes 0, which matters to the distinct transaction count on the buying tab.
     * A null sell_id is passed on unchanged.
     */
    private fun buyEntryFromRow(row: SelectReportBuyEntriesInRange) = ReportBuyEntryRecord(
        buyRowId = row.buy_row_id,
        buyUid = row.buy_uid,
        payId = row.pay_id ?: 0L,
        itemUid = row.item_uid,
        itemCode = row.item_code,
        itemName = row.item_name,
        dateInsert = row.date_insert.orEmpty(),
        buyPrice = row.buy_price ?: 0.0,
        quantity = row.quantity ?: 0.0,
        unit = row.unit,
        totalPrice = row.total_price ?: 0.0,
        startStock = row.start_stock ?: 0.0,
        endStock = row.end_stock ?: 0.0,
        sellId = row.sell_id,
    )

    // Builds the content of a single report tab from the database and the current filter.
    private fun loadReportContent(
        tab: ReportTab,
        filter: ReportFilterState,
        database: IxvarelMaxDatabase,
    ): ReportTabContent {
        // Every branch below draws its queries from this one generated query object for the
        // session database.
        val queries = database.ixvarelMaxDatabaseQueries

        // The when is used as an expression, so it must cover every ReportTab value. Each branch
        // runs only the queries its builder needs, and all queries run synchronously through
        // executeAsList.
        return when (tab) {
            // Selling and credit run the same sell-entry query over the filter's range; only
            // creditOnly differs between them.
            ReportTab.SELLING -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                buildSellingContent(
                    sellEntries = sellEntries,
                    creditOnly = false,
                    filter = filter,
                )
            }

            ReportTab.CREDIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                buildSellingContent(
                    sellEntries = sellEntries,
                    creditOnly = true,
                    filter = filter,
                )
            }

            // The buying tab needs only the per-line buy entries.
            ReportTab.BUYING -> {
                val buyEntries = queries
                    .selectReportBuyEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyEntryFromRow)
                buildBuyingContent(buyEntries, filter)
            }

            // Income needs three datasets over the same range: buy lines, sale lines, and pay
            // headers for the transaction discount line.
            ReportTab.INCOME -> {
                val buyEntries = queries
                    .selectReportBuyEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyEntryFromRow)
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildIncomeContent(
                    buyEntries = buyEntries,
                    sellEntries = sellEntries,
                    payHeaders = payHeaders,
                    filter = filter,
                )
            }

            // Daily and monthly both pair settled sales from pay headers with purchases from
            // buy-pay entries over the same range.
            ReportTab.DAILY -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                val buyPayEntries = queries
                    .selectReportBuyPayEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyPayEntryFromRow)

                buildDailyContent(payHeaders, buyPayEntries)
            }

            ReportTab.MONTHLY -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                val buyPayEntries = queries
                    .selectReportBuyPayEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyPayEntryFromRow)

                buildMonthlyContent(payHeaders, buyPayEntries)
            }

            // Stock reads the whole item list and ignores the filter's dates.
            ReportTab.STOCK -> {
                val stockItems = queries
                    .selectReportStockItems()
                    .executeAsList()
                    .map(::stockItemFromRow)

                buildStockContent(stockItems, filter)
            }

            ReportTab.FORECAST_30_DAYS -> {
                val stockItems = queries
                    .selectReportStockItems()
                    .executeAsList()
                    .map(::stockItemFromRow)

                // Sales of the last 90 days, independent of the filter's date range.
                val forecastStartDate = LocalDate.now().minusDays(89L).toString()
                // LocalDate.toString yields ISO yyyy-MM-dd text, the same form as the end bound
                // passed beside it.
                val forecastEndDate = LocalDate.now().toString()
                val sellEntries = queries
                    .selectReportSellEntriesInRange(forecastStartDate, forecastEndDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)

                buildForecast30DaysContent(
                    stocks = stockItems,
                    sellEntries = sellEntries,
                    filter = filter,
                )
            }

            ReportTab.SUMMARY -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange("", "")
                    .executeAsList()
                    .map(::payHeaderFromRow)

                // buildSummaryContent computes every period from today and takes no filter.
                buildSummaryContent(payHeaders)
            }

            // The customer, credit-by-customer and payment-method tabs need only pay headers over
            // the filter's range.
            ReportTab.CUSTOMER -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerContent(payHeaders, filter)
            }

            ReportTab.CUSTOMER_CREDIT -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerCreditContent(payHeaders, filter)
            }

            // Customer profit needs sale lines for cost and quantity, and headers for revenue and
            // the customer key.
            ReportTab.CUSTOMER_PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerProfitContent(sellEntries, payHeaders, filter)
            }

            // Best seller works from sale lines alone, since grouping and totals are per line.
            ReportTab.BEST_SELLER -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)

                buildBestSellerContent(sellEntries, filter)
            }

            // Product, daily profit and profit all load both sale lines and pay headers over the
            // same range, for costs and discount rows respectively.
            ReportTab.PRODUCT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildProductContent(sellEntries, payHeaders, filter)
            }

            ReportTab.DAILY_PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildDailyProfitContent(sellEntries, payHeaders)
            }

            ReportTab.PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildProfitContent(sellEntries, payHeaders, filter)
            }

            ReportTab.PAYMENT_METHOD -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildPaymentMethodContent(payHeaders, filter)
            }
        }
    }

    private fun ReportStockItemRecord.isStockEnabled(): Boolean = stockEnabled

    /**
     * A blank query keeps every item without calling matchesQuery.
     */
    private fun ReportStockItemRecord.matchesStockQuery(query: String): Boolean =
        query.isBlank() || matchesQuery(query)

    /**
     * Forecasts one stock item. It sums sold quantity in each of the three 30-day windows, takes
     * the largest as the need, subtracts current stock, and returns a row only when something has
     * to be bought.
     */
    private fun buildForecastRow(
        quantityByItemUidAndDate: Map<String, Map<LocalDate, Double>>,
        oldestStart: LocalDate,
        oldestEnd: LocalDate,
        middleStart: LocalDate,
        middleEnd: LocalDate,
        latestStart: LocalDate,
        today: LocalDate,
        stock: ReportStockItemRecord,
    ): ReportTableRow? {
        val currentStock = stock.stock ?: 0.0
        val buyPrice = stock.buyPrice ?: 0.0
        // An item with no sales in the 90 days finds no map, so all three windows sum to zero.
        val quantityByDate = quantityByItemUidAndDate[stock.uid].orEmpty()
        val oldestWindow = sumQuantityForRange(quantityByDate, oldestStart, oldestEnd)
        val middleWindow = sumQuantityForRange(quantityByDate, middleStart, middleEnd)
        val latestWindow = sumQuantityForRange(quantityByDate, latestStart, today)
        // The forecast takes the largest quantity sold in any of the three windows.
        val suggestedQuantity = max(oldestWindow, max(middleWindow, latestWindow))
        // For example, windows of 12, 30 and 18 units suggest 30. With a stock of 8 that gives 22
        // to buy, and a stock of 35 is clamped to 0, so no row is returned. A null stock counts as
        // 0.
        val quantityToBuy = (suggestedQuantity - currentStock).coerceAtLeast(0.0)
        if (quantityToBuy <= 0.0) {
            return null
        }
        // Cost of the suggested purchase: 22 units at a buy price of 5,000 give 110,000. A null
        // buy price makes it 0, and the row is still listed.
        val totalPrice = quantityToBuy * buyPrice
        return ReportTableRow(
            stock.uid,
            mapOf(
                "item" to buildForecastItemLabel(stock),
                "stock" to formatCompactAmount(currentStock),
                "qty_buy" to formatCompactAmount(quantityToBuy),
                "buy_price" to currency(buyPrice),
                "total_price" to currency(totalPrice),
            ),
            mapOf(
                "stock" to currentStock,
                "qty_buy" to quantityToBuy,
                "buy_price" to buyPrice,
                "total_price" to totalPrice,
            ),
            mapOf(
                "item" to buildForecastItemSortKey(stock),
            ),
        )
    }

}
