/*
 * Describes the three spreadsheet import choices, each carrying the text a menu or help screen
 * needs.
 */
package id.ixvarel.cashtermax.sales

/**
 * Each constant bundles a display title, a sample file location, a pipe-separated column list in
 * expected order, and extra formatting notes; all text is Indonesian.
 */
internal enum class ItemImportMenuAction(
    val title: String,
    val sampleUrl: String,
    val columnDescription: String,
    val additionalDescription: String,
) {
    /**
     * The item import takes the widest column set, and its notes cover the stock-counting flag and
     * the discount type code.
     */
    ITEMS(
        title = "Impor Barang",
        sampleUrl = "https://files.example/download/impor_barang.xlsx",
        columnDescription = "Kode | Nama Barang | Satuan | Harga Beli | Harga Jual | Diskon | Harga Beli Paket | Jumlah Beli Paket | Harga Jual Paket | Jumlah Jual Paket",
        additionalDescription = "Baris pertama adalah nama kolom. Hitung Stok diisi Ya atau Tidak. Tipe Diskon diisi angka 0 untuk persen atau 1 untuk nominal.",
    ),
    /**
     * Multi-price rows take a code, a price and a description, with a header row first.
     */
    MULTI_PRICE(
        title = "Impor Harga Multi",
        sampleUrl = "https://files.example/download/impor_harga_multi.xlsx",
        columnDescription = "Kode | Harga | Deskripsi",
        additionalDescription = "Baris pertama adalah nama kolom.",
    ),
    /**
     * Wholesale rows take a code, a minimum quantity and a price, matching
     * ItemExcelWholesalePriceRow.
     */
    WHOLESALE_PRICE(
        title = "Impor Harga Grosir",
        sampleUrl = "https://files.example/download/impor_harga_grosir.xlsx",
        columnDescription = "Kode | Minimal Kuantitas | Harga",
        additionalDescription = "Baris pertama adalah nama kolom.",
    ),
}
