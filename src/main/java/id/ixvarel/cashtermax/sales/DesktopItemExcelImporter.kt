/*
 * Lets a desktop user pick an .xlsx file and reads the first sheet into item, multi-price or
 * wholesale-price rows. importXlsx shows a native file dialog on the Swing thread and then parses
 * on the IO dispatcher. parseRows opens the workbook, takes the first row holding any cell as the
 * header, and hands off by import type. Each parser maps normalized header text to column indexes
 * through alias lists, reads every later non-blank row, and collects per-row messages. Any
 * collected message, or an empty result, ends in an IllegalStateException, so a returned result is
 * either a cancel or a success.
 */
package id.ixvarel.cashtermax.sales

import java.awt.FileDialog
import java.awt.Frame
import java.math.BigDecimal
import java.nio.file.Path
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * A formula cell has the type of the result the spreadsheet stored for it. The item and purchase
 * importers read cells by it.
 */
internal val Cell.resultType: CellType
    get() = if (cellType == CellType.FORMULA) cachedFormulaResultType else cellType

/**
 * Reads an Excel file chosen through an AWT dialog; the parsing state (sheet, header row,
 * formatter) is passed from method to method and never kept in fields.
 */
internal class DesktopItemExcelImporter : ItemExcelImporter {
    override suspend fun importXlsx(type: ItemExcelImportType): ItemExcelImportResult {
        // A closed or cancelled dialog is not an error: it gives an unsuccessful result with a
        // message and no path.
        val source = chooseSource(type) ?: return ItemExcelImportResult(
            false,
            filePath = null,
            type = type,
            message = "Impor Excel dibatalkan."
        )
        // File reading and parsing leave the Swing thread; exceptions from parseRows are not
        // caught here and reach the caller.
        return withContext(Dispatchers.IO) {
            parseRows(source, type)
        }
    }

    /**
     * Runs on the Swing event thread. A hidden Frame serves as the dialog's owner and is disposed
     * in the finally block, so it is released on cancel and on failure alike.
     */
    private suspend fun chooseSource(type: ItemExcelImportType): Path? = withContext(Dispatchers.Swing) {
        val owner = Frame()
        try {
            val dialog = FileDialog(owner, type.fileDialogTitle, FileDialog.LOAD).apply {
                // The name is lowercased before the check, so "DATA.XLSX" is listed as well as
                // "data.xlsx".
                setFilenameFilter { _, name -> name.lowercase(Locale.getDefault()).endsWith(".xlsx") }
            }
            // For a LOAD dialog this call returns only after the user picks a file or closes the
            // dialog.
            dialog.isVisible = true
            // A null directory or file name means the dialog was cancelled.
            val directory = dialog.directory ?: return@withContext null
            val file = dialog.file ?: return@withContext null
            Path.of(directory, file)
        } finally {
            owner.dispose()
        }
    }

    /**
     * Both the input stream and the workbook are closed by use, even when parsing throws.
     */
    internal fun parseRows(source: Path, type: ItemExcelImportType): ItemExcelImportResult {
        source.toFile().inputStream().use { input ->
            XSSFWorkbook(input).use { workbook ->
                val sheet = workbook.getSheetAt(0) ?: error("Sheet pertama tidak ditemukan.")
                // The formatter renders non-numeric cells as text in the default locale, a formula
                // cell by its stored result; numeric cells are read as plain numbers by readString.
                val formatter = DataFormatter(Locale.getDefault()).apply { setUseCachedValuesForFormulaCells(true) }
                // The header is the first row with any cell, so a title line above the real
                // headers becomes the header row, and resolving required columns then fails with
                // "Kolom ... tidak ditemukan."
                val headerRow = sheet.findHeaderRow() ?: error("Header Excel tidak ditemukan.")
                // The when covers every import type, so a new type needs its own branch here.
                return when (type) {
                    ItemExcelImportType.ITEMS -> parseItemRows(source, sheet, headerRow, formatter)
                    ItemExcelImportType.MULTI_PRICE -> parseMultiPriceRows(source, sheet, headerRow, formatter)
                    ItemExcelImportType.WHOLESALE_PRICE -> parseWholesalePriceRows(source, sheet, headerRow, formatter)
                }
            }
        }
    }

    /**
     * Code, name and sell price columns are required; every other column may be absent and then
     * takes a default.
     */
    private fun parseItemRows(
        source: Path,
        sheet: Sheet,
        headerRow: Row,
        formatter: DataFormatter
    ): ItemExcelImportResult {
        val columns = headerRow.resolveItemColumns(formatter)
        val errors = mutableListOf<String>()
        val rows = mutableListOf<ItemExcelItemRow>()
        // Rows run from just below the header to lastRowNum inclusive; getRow gives null for rows
        // never written, and those are skipped.
        for (index in (headerRow.rowNum + 1)..sheet.lastRowNum) {
            val row = sheet.getRow(index) ?: continue
            if (row.isBlank(formatter)) continue
            // rowNumber matches the number Excel shows: sheet index 4 is reported as "Baris 5".
            val rowNumber = index + 1
            val itemCode = row.readString(columns.itemCode, formatter)
            val itemName = row.readString(columns.itemName, formatter)
            val unitName = columns.unit?.let { row.readString(it, formatter) }.orEmpty()
            // The default covers both a missing column and an empty or unreadable cell, since
            // readNumber's null falls through to 0.0.
            val buyPrice = columns.buyPrice?.let { row.readNumber(it, formatter) } ?: 0.0
            // Stays nullable so that an empty or unreadable price can be reported by the checks
            // below.
            val sellPrice = row.readNumber(columns.sellPrice, formatter)
            // Only 0 (percent) and 1 (nominal) are accepted; anything else falls back to nominal.
            val discountType = columns.discountType
                ?.let { row.readInt(it, formatter) }
                ?.takeIf { it == SALE_DISCOUNT_TYPE_PERCENT || it == SALE_DISCOUNT_TYPE_NOMINAL }
                ?: SALE_DISCOUNT_TYPE_NOMINAL
            val discount = columns.discount?.let { row.readNumber(it, formatter) } ?: 0.0
            val stockEnabled = columns.stockEnabled?.let { row.readBoolean(it, formatter) } ?: false
            // Unlike the other numbers, stock keeps null for a missing column or an empty cell
            // rather than becoming 0.
            val stock = columns.stock?.let { row.readNumber(it, formatter) }
            val packetBuyPrice = columns.packetBuyPrice?.let { row.readNumber(it, formatter) } ?: 0.0
            val packetBuyQuantity = columns.packetBuyQuantity?.let { row.readNumber(it, formatter) } ?: 0.0
            val packetSellPrice = columns.packetSellPrice?.let { row.readNumber(it, formatter) } ?: 0.0
            val packetSellQuantity = columns.packetSellQuantity?.let { row.readNumber(it, formatter) } ?: 0.0
            // Each check stands alone, so one row can add several messages, for example a blank
            // code and a zero price.
            when {
                itemCode.isBlank() -> errors += "Baris $rowNumber: kode barang wajib diisi."
            }
            when {
                itemName.isBlank() -> errors += "Baris $rowNumber: nama barang wajib diisi."
            }
            when {
                sellPrice == null || sellPrice <= 0.0 -> errors += "Baris $rowNumber: harga jual harus lebih besar dari 0."
            }
            when {
                buyPrice < 0.0 -> errors += "Baris $rowNumber: harga beli tidak boleh minus."
            }
            when {
                discount < 0.0 -> errors += "Baris $rowNumber: diskon tidak boleh minus."
            }
            when {
                discountType == SALE_DISCOUNT_TYPE_PERCENT && discount > 100.0 -> errors += "Baris $rowNumber: diskon persen maksimal 100."
            }
            when {
                // A nominal discount must not exceed the price: price 5000 with discount 6000 is
                // rejected.
                discountType == SALE_DISCOUNT_TYPE_NOMINAL && sellPrice != null && discount > sellPrice ->
                    errors += "Baris $rowNumber: diskon nominal tidak boleh lebih besar dari harga jual."
            }
            // Only rows with the required fields are built, but validate throws whenever any
            // message was collected, so a row that failed only the discount or buy price checks
            // still stops the whole import.
            if (itemCode.isNotBlank() && itemName.isNotBlank() && sellPrice != null && sellPrice > 0.0) {
                rows += ItemExcelItemRow(
                    rowNumber = rowNumber,
                    itemCode = itemCode,
                    itemName = itemName,
                    unit = unitName,
                    buyPrice = buyPrice,
                    sellPrice = sellPrice,
                    discount = discount,
                    discountType = discountType,
                    stockEnabled = stockEnabled,
                    stock = stock,
                    packetBuyPrice = packetBuyPrice,
                    packetBuyQuantity = packetBuyQuantity,
                    packetSellPrice = packetSellPrice,
                    packetSellQuantity = packetSellQuantity
                )
            }
        }
        // Throws on any message or on zero rows, so what follows always reports success.
        errors.validate(rows, "barang")
        return ItemExcelImportResult(
            true,
            filePath = source.toAbsolutePath().toString(),
            type = ItemExcelImportType.ITEMS,
            itemRows = rows,
            message = "${rows.size} baris barang berhasil dibaca dari Excel."
        )
    }

    /**
     * Every row needs a code, a price above 0 and a non-blank description; several rows may name
     * the same code.
     */
    private fun parseMultiPriceRows(
        source: Path,
        sheet: Sheet,
        headerRow: Row,
        formatter: DataFormatter
    ): ItemExcelImportResult {
        val columns = headerRow.resolveMultiPriceColumns(formatter)
        val errors = mutableListOf<String>()
        val rows = mutableListOf<ItemExcelMultiPriceRow>()
        for (index in (headerRow.rowNum + 1)..sheet.lastRowNum) {
            val row = sheet.getRow(index) ?: continue
            if (row.isBlank(formatter)) continue
            val rowNumber = index + 1
            val itemCode = row.readString(columns.itemCode, formatter)
            val sellPrice = row.readNumber(columns.sellPrice, formatter)
            val description = row.readString(columns.description, formatter)
            when {
                itemCode.isBlank() -> errors += "Baris $rowNumber: kode barang wajib diisi."
            }
            when {
                sellPrice == null || sellPrice <= 0.0 -> errors += "Baris $rowNumber: harga harus lebih besar dari 0."
            }
            when {
                description.isBlank() -> errors += "Baris $rowNumber: deskripsi harga wajib diisi."
            }
            if (itemCode.isNotBlank() && sellPrice != null && sellPrice > 0.0 && description.isNotBlank()) {
                rows += ItemExcelMultiPriceRow(rowNumber, itemCode, sellPrice, description)
            }
        }
        errors.validate(rows, "harga multi")
        return ItemExcelImportResult(
            true,
            filePath = source.toAbsolutePath().toString(),
            type = ItemExcelImportType.MULTI_PRICE,
            multiPriceRows = rows,
            message = "${rows.size} baris harga multi berhasil dibaca dari Excel."
        )
    }

    /**
     * The minimum quantity only has to be above 0, so a fractional value such as 2.5 passes.
     */
    private fun parseWholesalePriceRows(
        source: Path,
        sheet: Sheet,
        headerRow: Row,
        formatter: DataFormatter
    ): ItemExcelImportResult {
        val columns = headerRow.resolveWholesalePriceColumns(formatter)
        val errors = mutableListOf<String>()
        val rows = mutableListOf<ItemExcelWholesalePriceRow>()
        for (index in (headerRow.rowNum + 1)..sheet.lastRowNum) {
            val row = sheet.getRow(index) ?: continue
            if (row.isBlank(formatter)) continue
            val rowNumber = index + 1
            val itemCode = row.readString(columns.itemCode, formatter)
            val minimumQuantity = row.readNumber(columns.minimumQuantity, formatter)
            val sellPrice = row.readNumber(columns.sellPrice, formatter)
            when {
                itemCode.isBlank() -> errors += "Baris $rowNumber: kode barang wajib diisi."
            }
            when {
                minimumQuantity == null || minimumQuantity <= 0.0 -> errors += "Baris $rowNumber: minimal kuantitas harus lebih besar dari 0."
            }
            when {
                sellPrice == null || sellPrice <= 0.0 -> errors += "Baris $rowNumber: harga harus lebih besar dari 0."
            }
            if (itemCode.isNotBlank() && minimumQuantity != null && minimumQuantity > 0.0 && sellPrice != null && sellPrice > 0.0) {
                rows += ItemExcelWholesalePriceRow(rowNumber, itemCode, minimumQuantity, sellPrice)
            }
        }
        errors.validate(rows, "harga grosir")
        return ItemExcelImportResult(
            true,
            filePath = source.toAbsolutePath().toString(),
            type = ItemExcelImportType.WHOLESALE_PRICE,
            wholesalePriceRows = rows,
            message = "${rows.size} baris harga grosir berhasil dibaca dari Excel."
        )
    }

    /**
     * physicalNumberOfCells counts cells present in the file, so a row holding only an empty but
     * defined cell can be chosen as the header.
     */
    private fun Sheet.findHeaderRow(): Row? =
        (firstRowNum..lastRowNum)
            .asSequence()
            .mapNotNull { index -> getRow(index) }
            .firstOrNull { row -> row.physicalNumberOfCells > 0 }

    /**
     * Aliases are tried in order and must match a whole normalized header: "Harga Jual (Rp)"
     * becomes "hargajualrp" and matches no sell price alias.
     */
    private fun Row.resolveItemColumns(formatter: DataFormatter): ItemColumns {
        val headers = toHeaderMap(formatter)
        return ItemColumns(
            itemCode = headers.findRequiredColumn("Kode Barang", "kodebarang", "kode", "code", "itemcode", "barcode", "sku"),
            itemName = headers.findRequiredColumn("Nama Barang", "namabarang", "barang", "name", "itemname", "nama"),
            unit = headers.findColumn("satuan", "unit"),
            buyPrice = headers.findColumn("hargabeli", "buyprice", "modal"),
            sellPrice = headers.findRequiredColumn("Harga Jual", "hargajual", "sellprice", "harga"),
            discount = headers.findColumn("diskon", "discount"),
            stockEnabled = headers.findColumn("hitungstok", "stokaktif", "stockenable", "stockenabled", "countstock"),
            discountType = headers.findColumn("tipediskon", "diskontipe", "discounttype"),
            packetBuyPrice = headers.findColumn("hargabelipaket", "packetbuyprice"),
            packetBuyQuantity = headers.findColumn("jumlahbelipaket", "packetbuyquantity"),
            packetSellPrice = headers.findColumn("hargajualpaket", "packetsellprice"),
            packetSellQuantity = headers.findColumn("jumlahjualpaket", "packetsellquantity"),
            stock = headers.findColumn("stok", "stock", "jumlahstok")
        )
    }

    /**
     * The price column also accepts the plain "harga" header, tried before the sell price names.
     */
    private fun Row.resolveMultiPriceColumns(formatter: DataFormatter): MultiPriceColumns {
        val headers = toHeaderMap(formatter)
        return MultiPriceColumns(
            itemCode = headers.findRequiredColumn("Kode Barang", "kodebarang", "kode", "code", "itemcode", "barcode", "sku"),
            sellPrice = headers.findRequiredColumn("Harga", "harga", "price", "hargajual", "sellprice"),
            description = headers.findRequiredColumn("Deskripsi", "deskripsi", "keterangan", "description", "pricedescription")
        )
    }

    /**
     * The bare "qty" alias comes late in the list, so it is used only when no more specific
     * minimum quantity header exists.
     */
    private fun Row.resolveWholesalePriceColumns(formatter: DataFormatter): WholesalePriceColumns {
        val headers = toHeaderMap(formatter)
        return WholesalePriceColumns(
            itemCode = headers.findRequiredColumn("Kode Barang", "kodebarang", "kode", "code", "itemcode", "barcode", "sku"),
            minimumQuantity = headers.findRequiredColumn(
                "Minimal Kuantitas",
                "minimalkuantitas",
                "minimalqty",
                "minqty",
                "minimumqty",
                "minimumquantity",
                "qty",
                "jumlahminimum"
            ),
            sellPrice = headers.findRequiredColumn("Harga", "harga", "price", "hargajual", "sellprice")
        )
    }

    /**
     * For an empty row firstCellNum and lastCellNum are both -1, so the range is empty. When two
     * headers normalize alike, toMap keeps the later one, so the rightmost column wins.
     */
    private fun Row.toHeaderMap(formatter: DataFormatter): Map<String, Int> =
        (firstCellNum until lastCellNum)
            .mapNotNull { column ->
                val key = normalizeHeader(readString(column, formatter))
                // Blank headers are left out so that they can never match an alias.
                if (key.isBlank()) null else key to column
            }
            .toMap()

    /**
     * displayName is used only in the error message; matching uses the aliases alone.
     */
    private fun Map<String, Int>.findRequiredColumn(displayName: String, vararg aliases: String): Int =
        findColumn(*aliases) ?: error("Kolom $displayName tidak ditemukan.")

    /**
     * The first alias present wins, whatever the column order in the sheet.
     */
    private fun Map<String, Int>.findColumn(vararg aliases: String): Int? =
        aliases.firstNotNullOfOrNull { alias -> this[normalizeHeader(alias)] }

    /**
     * Lowercases in the default locale and drops every character that is not a letter or digit:
     * "Kode Barang" becomes "kodebarang".
     */
    private fun normalizeHeader(value: String): String =
        value.lowercase(Locale.getDefault()).filter { it.isLetterOrDigit() }

    /**
     * A row whose cells all read as blank or spaces-only is skipped before any check, so it adds
     * no message.
     */
    private fun Row.isBlank(formatter: DataFormatter): Boolean =
        (firstCellNum until lastCellNum).all { column -> readString(column, formatter).isBlank() }

    /**
     * The value is trimmed, so a cell holding only spaces reads as blank. A missing cell reads as
     * "". A numeric cell reads as its plain number, so a long code is not turned into 8.99E+12.
     */
    private fun Row.readString(column: Int, formatter: DataFormatter): String =
        getCell(column)?.let { cell ->
            if (cell.resultType == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
                // BigDecimal.valueOf goes through Double.toString: 12.50 reads as "12.5", and
                // 100.0 becomes 1E+2 after stripping but is printed back as "100".
                BigDecimal.valueOf(cell.numericCellValue).stripTrailingZeros().toPlainString()
            } else {
                // Date-formatted numbers and all other cell types use the formatter's displayed
                // text.
                formatter.formatCellValue(cell)
            }
        }?.trim().orEmpty()

    /**
     * Numeric cells, and formulas with a numeric result, return their stored value unformatted.
     * Any other cell type goes through its locale-formatted text before parsing. A missing cell
     * gives null.
     */
    private fun Row.readNumber(column: Int, formatter: DataFormatter): Double? {
        val cell = getCell(column) ?: return null
        // The stored value is returned, not the displayed one: a cell showing 10% gives 0.1.
        if (cell.resultType == CellType.NUMERIC) return cell.numericCellValue
        // Text cells, including blank ones, are passed to parseInputAmount, and its result, null
        // included, is returned as is.
        return parseInputAmount(formatter.formatCellValue(cell))
    }

    /**
     * toInt truncates toward zero: 1.9 reads as 1 and 0.7 as 0.
     */
    private fun Row.readInt(column: Int, formatter: DataFormatter): Int? =
        readNumber(column, formatter)?.toInt()

    /**
     * Only the listed tokens count as true; "tidak", "no" or an empty cell read as false.
     */
    private fun Row.readBoolean(column: Int, formatter: DataFormatter): Boolean =
        readString(column, formatter).trim().lowercase(Locale.getDefault()) in setOf("ya", "yes", "true", "1", "y")

    /**
     * Messages come before the row count check, so a sheet with errors never reports "tidak
     * memiliki baris".
     */
    private fun List<String>.validate(rows: List<Any>, label: String) {
        if (isNotEmpty()) {
            error(
                buildString {
                    append("File Excel belum valid.")
                    // Each of the first ten messages goes on its own line: 13 messages show ten
                    // lines and then "Dan 3 error lainnya."
                    this@validate.take(MAX_ERROR_COUNT).forEach { appendLine().append(it) }
                    if (size > MAX_ERROR_COUNT) appendLine().append("Dan ${size - MAX_ERROR_COUNT} error lainnya.")
                }
            )
        }
        if (rows.isEmpty()) error("File Excel tidak memiliki baris $label.")
    }

    private companion object {
        /**
         * Caps the messages listed in one validation error; the rest are only counted.
         */
        const val MAX_ERROR_COUNT = 10
    }

    /**
     * Non-null fields are the required columns; a null field means the header was not found.
     */
    private data class ItemColumns(
        val itemCode: Int,
        val itemName: Int,
        val unit: Int?,
        val buyPrice: Int?,
        val sellPrice: Int,
        val discount: Int?,
        val stockEnabled: Int?,
        val discountType: Int?,
        val packetBuyPrice: Int?,
        val packetBuyQuantity: Int?,
        val packetSellPrice: Int?,
        val packetSellQuantity: Int?,
        val stock: Int?
    )

    /**
     * All three columns are required, so every field is a plain index.
     */
    private data class MultiPriceColumns(
        val itemCode: Int,
        val sellPrice: Int,
        val description: Int
    )

    /**
     * All three columns are required; a missing header fails before any row is read.
     */
    private data class WholesalePriceColumns(
        val itemCode: Int,
        val minimumQuantity: Int,
        val sellPrice: Int
    )
}
