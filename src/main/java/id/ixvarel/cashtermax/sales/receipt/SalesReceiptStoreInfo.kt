/*
 * Holds the shop details, labels and print options that a sales receipt is built from.
 */
package id.ixvarel.cashtermax.sales.receipt

/**
 * Shop name, address, phone and footer must be given but may be null; every other field has a
 * default, such as 31 characters per line.
 */
data class SalesReceiptStoreInfo(
    val shopName: String?,
    val shopAddress: String?,
    val shopPhone: String?,
    val footer: String?,
    val discountLabel: String = "Diskon",
    val taxLabel: String = "PPN",
    val creditSaleLabel: String = "Hutang",
    val printLogo: Boolean = false,
    val logoFilePath: String? = null,
    val currencySymbol: String = "Rp ",
    val charactersPerLine: Int = 31,
    val printSettings: SalesPrintSettings = SalesPrintSettings()
)
