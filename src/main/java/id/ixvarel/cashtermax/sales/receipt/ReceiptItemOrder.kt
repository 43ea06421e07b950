/*
 * Two orderings for receipt items: newest first or oldest first.
 */
package id.ixvarel.cashtermax.sales.receipt

enum class ReceiptItemOrder {
    NEWEST_FIRST,
    OLDEST_FIRST
}
