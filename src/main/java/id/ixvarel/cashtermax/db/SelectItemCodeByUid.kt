/*
 * Wraps a single item_code, which may be null.
 */
package id.ixvarel.cashtermax.db

data class SelectItemCodeByUid(
   val item_code: String?
)
