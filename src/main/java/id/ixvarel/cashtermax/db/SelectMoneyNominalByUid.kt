/*
 * Carries a nullable money nominal alongside a non-null updated_at value.
 */
package id.ixvarel.cashtermax.db

data class SelectMoneyNominalByUid (
    val money_nominal: Long?,
    val updated_at: Long
)
