/*
 * Signals that an item code is already taken, keeping the conflicting code for callers.
 */
package id.ixvarel.cashtermax.sales

internal class DuplicateItemCodeException(
    val itemCode: String
) : IllegalStateException(
    "Kode barang \"$itemCode\" sudah dipakai. Gunakan kode lain lalu simpan kembali."
)
