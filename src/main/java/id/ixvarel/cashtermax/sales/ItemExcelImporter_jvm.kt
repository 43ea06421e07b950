/*
 * Gives each import kind its own file-dialog title and provides the factory that callers use to
 * get the desktop importer.
 */
package id.ixvarel.cashtermax.sales

internal val ItemExcelImportType.fileDialogTitle: String
    get() = when (this) {
        ItemExcelImportType.ITEMS -> "Pilih File Excel Barang"
        ItemExcelImportType.MULTI_PRICE -> "Pilih File Excel Harga Multi"
        ItemExcelImportType.WHOLESALE_PRICE -> "Pilih File Excel Harga Grosir"
    }

fun createItemExcelImporter(): ItemExcelImporter = DesktopItemExcelImporter()
