/*
 * Lists each report tab with its display title and its per-tab settings: whether a date range
 * applies, the hint for its search field, and whether the tab is supported. A null searchHint
 * leaves a tab with no hint text. isSupported and unsupportedMessage are optional, so a tab could
 * be marked unavailable and given a reason.
 */
package id.ixvarel.cashtermax.report

/**
 * Every entry below keeps the defaults of isSupported true and unsupportedMessage null, so all
 * tabs count as supported.
 */
enum class ReportTab(
    val title: String,
    val supportsDateRange: Boolean,
    val searchHint: String? = null,
    val isSupported: Boolean = true,
    val unsupportedMessage: String? = null,
) {
    /**
     * Only SUMMARY, FORECAST_30_DAYS and STOCK set supportsDateRange to false; every other entry
     * takes a date range.
     */
    SUMMARY("Rangkuman", supportsDateRange = false),
    FORECAST_30_DAYS(
        "Forecast 30 hari",
        supportsDateRange = false,
        searchHint = "Cari kode atau nama barang",
    ),
    STOCK(
        "Stok",
        supportsDateRange = false,
        searchHint = "Cari kode atau nama barang",
    ),
    /**
     * MONTHLY, DAILY, SUMMARY and DAILY_PROFIT set no searchHint, so theirs stays null.
     */
    MONTHLY("Bulanan", supportsDateRange = true),
    DAILY("Harian", supportsDateRange = true),

    SELLING(
        "Penjualan",
        supportsDateRange = true,
        searchHint = "Cari barang atau pelanggan",
    ),
    CREDIT(
        "Piutang",
        supportsDateRange = true,
        searchHint = "Cari barang atau pelanggan",
    ),
    BUYING(
        "Pembelian",
        supportsDateRange = true,
        searchHint = "Cari kode atau nama barang",
    ),
    INCOME(
        "Rugi Laba",
        supportsDateRange = true,
        searchHint = "Cari kode atau nama barang",
    ),
    BEST_SELLER(
        "Terlaris",
        supportsDateRange = true,
        searchHint = "Cari barang",
    ),
    PRODUCT(
        "Produk",
        supportsDateRange = true,
        searchHint = "Cari barang",
    ),
    CUSTOMER(
        "Pelanggan",
        supportsDateRange = true,
        searchHint = "Cari pelanggan",
    ),
    CUSTOMER_CREDIT(
        "Piutang Pelanggan",
        supportsDateRange = true,
        searchHint = "Cari pelanggan",
    ),
    PAYMENT_METHOD(
        "Cara Bayar",
        supportsDateRange = true,
        searchHint = "Cari cara bayar atau kasir",
    ),
    PROFIT(
        "Profit",
        supportsDateRange = true,
        searchHint = "Cari barang",
    ),
    DAILY_PROFIT(
        "Profit Harian",
        supportsDateRange = true,
    ),
    CUSTOMER_PROFIT(
        "Profit Pelanggan",
        supportsDateRange = true,
        searchHint = "Cari pelanggan",
    ),
}
