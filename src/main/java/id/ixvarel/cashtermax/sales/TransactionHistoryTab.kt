/*
 * Lists the three history tabs, each carrying its display title.
 */
package id.ixvarel.cashtermax.sales

enum class TransactionHistoryTab(val title: String) {
    SALES("Penjualan"),
    CREDIT("Piutang"),
    PURCHASE("Pembelian")
}
