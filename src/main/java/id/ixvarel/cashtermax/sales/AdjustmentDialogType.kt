/*
 * Lists the two adjustment dialog kinds, discount and tax, and is visible only within its module.
 */
package id.ixvarel.cashtermax.sales

internal enum class AdjustmentDialogType { DISCOUNT, TAX }
