/*
 * Lets the user pick an .xlsx purchase file and turns its first sheet into validated purchase
 * rows, and also writes a sample workbook in the layout the reader expects. importXlsx picks the
 * file on the Swing dispatcher, then parses it on the IO dispatcher. Parsing finds the header row,
 * maps header aliases to column indices and reads each data row through shared cell readers. Every
 * row is checked before anything is returned, and any error ends the whole import with one
 * combined message.
 */
package id.ixvarel.cashtermax.sales

import java.awt.FileDialog
import java.awt.Frame
import java.io.FilenameFilter
import java.math.BigDecimal
import java.nio.file.Path
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

internal class DesktopPurchaseExcelImporter : PurchaseExcelImporter {
    override suspend fun importXlsx(): PurchaseExcelImportResult {
        // Only a dismissed dialog gives a result with imported = false, a null path and no rows.
        val selectedFile = chooseSource() ?: return PurchaseExcelImportResult(
            imported = false,
            filePath = null,
            rows = emptyList(),
            message = "Impor Excel dibatalkan.",
        )
        // Parsing runs off the UI thread. Invalid files throw out of importXlsx; only cancellation
        // returns imported = false.
        return withContext(Dispatchers.IO) {
            val rows = parseRows(selectedFile)
            PurchaseExcelImportResult(
                imported = true,
                filePath = selectedFile.toAbsolutePath().toString(),
                rows = rows,
                message = "${rows.size} baris pembelian berhasil dibaca dari Excel.",
            )
        }
    }

    /**
     * A throwaway Frame owns the modal dialog and is disposed in finally even if showing the
     * dialog throws. A null directory or file is taken as cancel and returns null.
     */
    private suspend fun chooseSource(): Path? = withContext(Dispatchers.Swing) {
        val owner = Frame()
        try {
            val chooser = FileDialog(owner, "Pilih File Pembelian Excel", FileDialog.LOAD)
            chooser.filenameFilter = FilenameFilter { _, name ->
                name.lowercase(Locale.getDefault()).endsWith(".xlsx")
            }
            chooser.isVisible = true
            val directory = chooser.directory ?: return@withContext null
            val file = chooser.file ?: return@withContext null
            Path.of(directory, file)
        } finally {
            owner.dispose()
        }
    }

    /**
     * Reads only the first sheet. Errors are collected across all rows instead of stopping at the
     * first, so one message can report many bad rows.
     */
    internal fun parseRows(source: Path): List<PurchaseExcelImportRow> {
        source.toFile().inputStream().use { stream ->
            XSSFWorkbook(stream).use { workbook ->
                val sheet = workbook.getSheetAt(0) ?: error("Sheet pertama tidak ditemukan.")
                // A formula cell is read by the result the spreadsheet stored for it.
                val formatter = DataFormatter(Locale.getDefault()).apply { setUseCachedValuesForFormulaCells(true) }
                // The header is the first existing row with any physical cell, so a title line
                // above the real headers would be taken as the header.
                val headerRow = sheet.findHeaderRow() ?: error("Header Excel tidak ditemukan.")
                val columns = headerRow.resolveColumns(formatter)
                val rows = mutableListOf<PurchaseExcelImportRow>()
                val errors = mutableListOf<String>()

                // The range includes lastRowNum. Missing rows and rows whose cells all read blank
                // are skipped without an error.
                for (rowIndex in headerRow.rowNum + 1..sheet.lastRowNum) {
                    val row = sheet.getRow(rowIndex) ?: continue
                    if (row.isBlank(formatter)) continue

                    // Converts the zero-based index to the spreadsheet's own numbering: index 4 is
                    // reported as "Baris 5".
                    val rowNumber = rowIndex + 1
                    val itemCode = row.readString(columns.itemCode, formatter)
                    // A missing name column and a blank name both give null.
                    val itemName = columns.itemName?.let { row.readString(it, formatter) }.orEmpty().ifBlank { null }
                    val quantity = row.readNumber(columns.quantity, formatter)
                    val buyPrice = columns.buyPrice?.let { row.readNumber(it, formatter) }

                    // The checks are independent, so one row can add up to three messages.
                    if (itemCode.isBlank()) {
                        errors += "Baris $rowNumber: kode barang wajib diisi."
                    }
                    if (quantity == null || quantity <= 0) {
                        errors += "Baris $rowNumber: jumlah harus lebih besar dari 0."
                    }
                    if (buyPrice != null && buyPrice <= 0) {
                        errors += "Baris $rowNumber: harga beli harus lebih besar dari 0."
                    }

                    // Repeats the three checks so that only a row passing all of them is kept.
                    if (
                        itemCode.isNotBlank() &&
                        quantity != null &&
                        quantity > 0 &&
                        (buyPrice == null || buyPrice > 0)
                    ) {
                        rows += PurchaseExcelImportRow(
                            rowNumber = rowNumber,
                            itemCode = itemCode,
                            itemName = itemName,
                            quantity = quantity,
                            buyPrice = buyPrice,
                        )
                    }
                }

                // With 13 errors, the first 10 are listed, followed by "Dan 3 error lainnya.".
                if (errors.isNotEmpty()) {
                    val preview = errors.take(MAX_ERROR_COUNT).joinToString(separator = "\n")
                    val moreErrors = if (errors.size > MAX_ERROR_COUNT) {
                        "\nDan ${errors.size - MAX_ERROR_COUNT} error lainnya."
                    } else {
                        ""
                    }
                    error("File Excel belum valid.\n$preview$moreErrors")
                }
                // A sheet with a header but no data rows fails here.
                check(rows.isNotEmpty()) { "File Excel tidak memiliki baris pembelian." }
                return rows
            }
        }
    }

    private fun Sheet.findHeaderRow() =
        (firstRowNum..lastRowNum).asSequence()
            .mapNotNull { rowIndex -> getRow(rowIndex) }
            .firstOrNull { row -> row.physicalNumberOfCells > 0 }

    private fun Row.resolveColumns(formatter: DataFormatter): PurchaseExcelColumns {
        // Maps each normalized header to its column index. If two headers normalize to the same
        // key, the later column wins. lastCellNum is one past the last cell, and it is -1 for a
        // row with no cells, which the negative-index skip handles.
        val headers = buildMap {
            for (cellIndex in firstCellNum.toInt()..lastCellNum.toInt()) {
                if (cellIndex < 0) continue
                val header = readString(cellIndex, formatter).normalizeHeader()
                if (header.isNotBlank()) put(header, cellIndex)
            }
        }

        // Aliases are tried in order and the first match wins. With both "Harga" and "Harga Beli"
        // present, "hargabeli" is chosen. Code and quantity columns are required; price and name
        // columns are optional.
        val itemCode = headers.findColumn("kodebarang", "kode", "itemcode", "barcode", "sku")
            ?: error("Kolom kode barang tidak ditemukan. Gunakan header: Kode Barang.")
        val quantity = headers.findColumn("jumlah", "qty", "kuantitas", "quantity", "jml")
            ?: error("Kolom jumlah tidak ditemukan. Gunakan header: Jumlah.")
        val buyPrice = headers.findColumn("hargabeli", "harga", "buyprice", "price", "modal")
        val itemName = headers.findColumn("namabarang", "barang", "itemname", "nama")
        return PurchaseExcelColumns(
            itemCode = itemCode,
            itemName = itemName,
            quantity = quantity,
            buyPrice = buyPrice,
        )
    }

    private fun Map<String, Int>.findColumn(vararg aliases: String): Int? =
        aliases.firstNotNullOfOrNull { alias -> this[alias] }

    /**
     * Lowercases the text and drops anything that is not a letter or digit: "Kode Barang" becomes
     * "kodebarang" and "Qty." becomes "qty".
     */
    private fun String.normalizeHeader(): String =
        lowercase(Locale.getDefault())
            .filter { char -> char.isLetterOrDigit() }

    /**
     * A row is blank when every cell reads empty after trimming, and also when the row has no
     * cells at all.
     */
    private fun Row.isBlank(formatter: DataFormatter): Boolean {
        for (cellIndex in firstCellNum.toInt()..lastCellNum.toInt()) {
            if (cellIndex < 0) continue
            if (readString(cellIndex, formatter).isNotBlank()) return false
        }
        return true
    }

    /**
     * A missing cell reads as "". A numeric formula result also takes the plain-number path, so
     * 12.50 becomes "12.5". Other cells use the formatter's display text, trimmed.
     */
    private fun Row.readString(cellIndex: Int, formatter: DataFormatter): String {
        val cell = getCell(cellIndex) ?: return ""
        // A numeric cell reads as its plain number, so a long code is not turned into 8.99E+12.
        if (cell.resultType == CellType.NUMERIC) return BigDecimal.valueOf(cell.numericCellValue).stripTrailingZeros().toPlainString()
        return formatter.formatCellValue(cell).trim()
    }

    private fun Row.readNumber(cellIndex: Int, formatter: DataFormatter): Double? {
        val cell = getCell(cellIndex) ?: return null
        // Numeric cells, and formulas with a numeric result, use the raw double, so locale display
        // formatting is bypassed. Other cells are parsed from their text, and a null result fails
        // the quantity check.
        if (cell.resultType == CellType.NUMERIC) {
            return cell.numericCellValue
        }
        return parseInputAmount(formatter.formatCellValue(cell))
    }

    /**
     * Zero-based column indices. The optional columns are null when their header is absent.
     */
    private data class PurchaseExcelColumns(
        val itemCode: Int,
        val itemName: Int?,
        val quantity: Int,
        val buyPrice: Int?,
    )

    private companion object {
        /**
         * The maximum number of row errors listed in one failure message.
         */
        const val MAX_ERROR_COUNT = 10
    }
}

/**
 * The purchase import's sample download: a save dialog, then a workbook in the layout the
 * importer reads (Kode Barang | Nama Barang | Jumlah | Harga Beli, codes as text cells).
 */
fun downloadPurchaseImportSample() {
    // Unlike chooseSource, this does not switch dispatcher, so the dialog runs on the caller's
    // thread.
    val owner = Frame()
    try {
        val chooser = FileDialog(owner, "Simpan Contoh File Pembelian", FileDialog.SAVE)
        chooser.file = "contoh-impor-pembelian.xlsx"
        chooser.isVisible = true
        val directory = chooser.directory ?: return
        val file = chooser.file ?: return
        // Adds the extension only when it is missing: "data" becomes "data.xlsx", while
        // "Data.XLSX" is kept as typed.
        writePurchaseImportSample(Path.of(directory, if (file.endsWith(".xlsx", ignoreCase = true)) file else "$file.xlsx"))
    } finally {
        owner.dispose()
    }
}

internal fun writePurchaseImportSample(target: Path) {
    XSSFWorkbook().use { workbook ->
        val sheet = workbook.createSheet("Pembelian")
        // Doubles become numeric cells and everything else becomes a text cell, so the codes are
        // stored as text.
        val rows = listOf(
            listOf("Kode Barang", "Nama Barang", "Jumlah", "Harga Beli"),
            listOf("BRG001", "Contoh Barang A", 10.0, 5000.0),
            listOf("BRG002", "Contoh Barang B", 2.5, 12500.0),
        )
        rows.forEachIndexed { rowIndex, values ->
            val row = sheet.createRow(rowIndex)
            values.forEachIndexed { cellIndex, value ->
                val cell = row.createCell(cellIndex)
                if (value is Double) cell.setCellValue(value) else cell.setCellValue(value.toString())
            }
        }
        // Writes the workbook through a file output stream opened on the chosen path.
        target.toFile().outputStream().use(workbook::write)
    }
}
