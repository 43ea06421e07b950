package id.ixvarel.cashtermax.report

import java.time.LocalDate
import kotlin.math.max

internal class JvmReportRepository : ReportRepository {

    private fun ReportStockItemRecord.isStockEnabled(): Boolean = stockEnabled

    private fun ReportStockItemRecord.matchesStockQuery(query: String): Boolean =
        query.isBlank() || matchesQuery(query)

    /**
     * Returns null when stock already covers demand.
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
        // Missing stock counts as zero, so the full peak is suggested. A missing buy price makes
        // both prices zero.
        val currentStock = stock.stock ?: 0.0
        val buyPrice = stock.buyPrice ?: 0.0
        // An item with no sales sums zero in every window and so yields no row.
        val quantityByDate = quantityByItemUidAndDate[stock.uid].orEmpty()
        val oldestWindow = sumQuantityForRange(quantityByDate, oldestStart, oldestEnd)
        val middleWindow = sumQuantityForRange(quantityByDate, middleStart, middleEnd)
        val latestWindow = sumQuantityForRange(quantityByDate, latestStart, today)
        // The forecast takes the largest quantity sold in any of the three windows.
        val suggestedQuantity = max(oldestWindow, max(middleWindow, latestWindow))
        // Buy only the shortfall against the peak window, never a negative amount. For example,
        // windows of 4, 9 and 6 with 5 in stock suggest buying 4.
        val quantityToBuy = (suggestedQuantity - currentStock).coerceAtLeast(0.0)
        if (quantityToBuy <= 0.0) {
            return null
        }
        val totalPrice = quantityToBuy * buyPrice
        return ReportTableRow(
            stock.uid,
            mapOf(
                "item" to stock.buildForecastItemLabel(),
                "stock" to currentStock.formatCompactAmount(),
                "qty_buy" to quantityToBuy.formatCompactAmount(),
                "buy_price" to buyPrice.currency(),
                "total_price" to totalPrice.currency(),
            ),
            mapOf(
                "stock" to currentStock,
                "qty_buy" to quantityToBuy,
                "buy_price" to buyPrice,
                "total_price" to totalPrice,
            ),
            mapOf(
                "item" to stock.buildForecastItemSortKey(),
            ),
        )
    }

}
