package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.db.SelectReportBuyEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportBuyPayEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportSellEntriesInRange
import id.ixvarel.cashtermax.db.SelectReportStockItems
import id.ixvarel.cashtermax.sales.normalizeSaleDiscountType

/**
 * Turns rows from the report queries into report records, replacing SQL nulls with defaults where
 * a record field needs a value.
 */
internal class JvmReportRepository : ReportRepository {

    /**
     * Missing numeric columns become 0.0 and a missing date an empty string, so totals summed over
     * these records count a null as zero. The stored discount type is narrowed with toInt before
     * it is normalized, and a null type is passed on as null.
     */
    private fun sellEntryFromRow(row: SelectReportSellEntriesInRange) = ReportSellEntryRecord(
        sell_row_id = row.sell_row_id,
        sell_uid = row.sell_uid,
        pay_row_id = row.pay_row_id,
        pay_uid = row.pay_uid,
        date_insert = row.date_insert.orEmpty(),
        pay_total_price = row.pay_total_price ?: 0.0,
        pay = row.pay ?: 0.0,
        change = row.change ?: 0.0,
        customer_name = row.customer_name,
        customer_email = row.customer_email,
        customer_phone = row.customer_phone,
        payment_method = row.payment_method,
        sub_total = row.sub_total ?: 0.0,
        discount_total_percent = row.discount_total_percent ?: 0.0,
        discount_total_nominal = row.discount_total_nominal ?: 0.0,
        tax_name = row.tax_name,
        tax_percent = row.tax_percent ?: 0.0,
        tax_nominal = row.tax_nominal ?: 0.0,
        cashier_name = row.cashier_name,
        item_uid = row.item_uid,
        item_code = row.item_code,
        item_name = row.item_name,
        sell_price = row.sell_price ?: 0.0,
        quantity = row.quantity ?: 0.0,
        unit = row.unit,
        line_total_price = row.line_total_price ?: 0.0,
        start_stock = row.start_stock ?: 0.0,
        end_stock = row.end_stock ?: 0.0,
        buy_price_mst = row.buy_price_mst ?: 0.0,
        discount = row.discount ?: 0.0,
        discount_type = normalizeSaleDiscountType(row.discount_type?.toInt()),
    )

    /**
     * Unlike the sell mapping, buy price, stock and discount keep their nullable values here; only
     * the sell price falls back to 0.0.
     */
    private fun stockItemFromRow(row: SelectReportStockItems) = ReportStockItemRecord(
        _id = row._id,
        uid = row.uid,
        item_code = row.item_code,
        item_name = row.item_name,
        item_buy_price = row.item_buy_price,
        item_sell_price = row.item_sell_price ?: 0.0,
        item_stock = row.item_stock,
        // Stock tracking is on only when the stored flag is exactly 1
        stock_enable = (row.stock_enable ?: 0L) == 1L,
        unit = row.unit,
        discount = row.discount,
        discount_type = normalizeSaleDiscountType(row.discount_type?.toInt()),
    )

    private fun buyPayEntryFromRow(row: SelectReportBuyPayEntriesInRange) = ReportBuyPayEntryRecord(
        _id = row._id,
        uid = row.uid,
        date_insert = row.date_insert.orEmpty(),
        total_price = row.total_price ?: 0.0,
    )

    /**
     * A missing pay_id becomes 0L, so a buy row without a payment reads as pay id 0 rather than
     * null.
     */
    private fun buyEntryFromRow(row: SelectReportBuyEntriesInRange) = ReportBuyEntryRecord(
        buy_row_id = row.buy_row_id,
        buy_uid = row.buy_uid,
        pay_id = row.pay_id ?: 0L,
        item_uid = row.item_uid,
        item_code = row.item_code,
        item_name = row.item_name,
        date_insert = row.date_insert.orEmpty(),
        buy_price = row.buy_price ?: 0.0,
        quantity = row.quantity ?: 0.0,
        unit = row.unit,
        total_price = row.total_price ?: 0.0,
        start_stock = row.start_stock ?: 0.0,
        end_stock = row.end_stock ?: 0.0,
        sell_id = row.sell_id,
    )
}
