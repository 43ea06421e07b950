/*
 * Lists the label dialog kinds; credit sale is the only one.
 */
package id.ixvarel.cashtermax.sales

internal enum class LabelDialogType {
    CREDIT_SALE,
}
