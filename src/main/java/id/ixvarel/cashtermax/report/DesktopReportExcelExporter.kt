/*
 * Exports one report tab to an .xlsx file chosen by the user. export first asks for a destination
 * through an AWT save dialog on the Swing dispatcher, then writeWorkbook builds an Apache POI
 * workbook on the IO dispatcher. The single sheet is created up front under a sanitized name, and
 * each content-specific writer fetches it again by calling buildSheetName on the same title, so
 * both lookups must give the same result. Every writer starts with writeCommonHeader, which
 * returns the next free row index, and then passes that index along through its own rows.
 */
package id.ixvarel.cashtermax.report

import java.awt.FileDialog
import java.awt.Frame
import java.nio.file.Path
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class DesktopReportExcelExporter : ReportExcelExporter {
    override suspend fun export(request: ReportExcelExportRequest): ReportExcelExportResult {
        // chooseDestination yields null when the dialog is closed without a choice, and that case
        // ends here with a not-exported result and no file.
        val destination = chooseDestination(request) ?: return ReportExcelExportResult(
            exported = false,
            message = "Export Excel dibatalkan.",
        )

        return writeWorkbook(request, destination)
    }

    /**
     * Takes the destination directly and shows no dialog, so the whole write path runs without any
     * user interaction.
     */
    internal suspend fun writeWorkbook(
        request: ReportExcelExportRequest,
        destination: Path,
    ): ReportExcelExportResult {
        return withContext(Dispatchers.IO) {
            // use closes the workbook on every exit, including the early Placeholder return and
            // any exception thrown while writing.
            XSSFWorkbook().use { workbook ->
                val styles = workbook.createStyles()
                // The writers below call getSheet(buildSheetName(title)) instead of receiving this
                // sheet, so they find it only because they sanitize the same title the same way.
                workbook.createSheet(buildSheetName(request.tab.title))

                when (val content = request.content) {
                    is ReportTabContent.Summary -> writeSummarySheet(
                        workbook = workbook,
                        request = request,
                        content = content,
                        sheetName = request.tab.title,
                        styles = styles,
                    )

                    is ReportTabContent.Table -> writeTableSheet(
                        workbook = workbook,
                        request = request,
                        content = content,
                        sheetName = request.tab.title,
                        styles = styles,
                    )

                    is ReportTabContent.Income -> writeIncomeSheet(
                        workbook = workbook,
                        request = request,
                        content = content,
                        sheetName = request.tab.title,
                        styles = styles,
                    )

                    is ReportTabContent.Placeholder -> {
                        // Leaves the use block before any stream is opened, so placeholder tabs
                        // never create or overwrite a file, even though a destination was already
                        // picked.
                        return@use ReportExcelExportResult(
                            exported = false,
                            message = content.message,
                        )
                    }
                }

                // The file is written only after every row is filled; nothing here catches an I/O
                // failure, so it propagates out of export instead of becoming a result.
                destination.toFile().outputStream().use(workbook::write)
                ReportExcelExportResult(
                    exported = true,
                    filePath = destination.toAbsolutePath().toString(),
                    message = "Laporan Excel berhasil disimpan.",
                )
            }
        }
    }

    private suspend fun chooseDestination(
        request: ReportExcelExportRequest,
    ): Path? = withContext(Dispatchers.Swing) {
        // A hidden Frame serves as the dialog's parent; the finally block disposes it even if
        // building the path throws.
        val owner = Frame()
        try {
            val dialog = FileDialog(owner, "Simpan Laporan Excel", FileDialog.SAVE).apply {
                file = buildDefaultFileName(request)
            }
            // A SAVE FileDialog is modal, so this call blocks until the user closes it, which is
            // why the function runs on the Swing dispatcher.
            dialog.isVisible = true

            // A null directory or a null file name is treated as a cancelled dialog.
            val selectedDirectory = dialog.directory ?: return@withContext null
            val selectedFile = dialog.file ?: return@withContext null
            // The chosen name is forced to end in .xlsx, so typing "januari" saves "januari.xlsx"
            // in the chosen directory.
            Path.of(selectedDirectory, normalizeXlsxName(selectedFile))
        } finally {
            owner.dispose()
        }
    }

    private fun writeSummarySheet(
        workbook: XSSFWorkbook,
        request: ReportExcelExportRequest,
        content: ReportTabContent.Summary,
        sheetName: String,
        styles: ReportWorkbookStyles,
    ) {
        val sheet = workbook.getSheet(buildSheetName(sheetName))
        var rowIndex = writeCommonHeader(
            sheet = sheet,
            request = request,
            note = content.note,
            styles = styles,
        )

        // Skips one row without creating it, leaving a blank spacer between the header block and
        // the table.
        rowIndex++
        val headerRow = sheet.createRow(rowIndex++)
        createTextCell(headerRow, 0, "Rangkuman", styles.header)
        createTextCell(headerRow, 1, "Nilai", styles.header)
        createTextCell(headerRow, 2, "Keterangan", styles.header)

        // Writes one row per card, and a missing supportingText becomes an empty cell so all three
        // columns are always filled.
        content.cards.forEach { card ->
            val row = sheet.createRow(rowIndex++)
            createTextCell(row, 0, card.title, styles.body)
            createTextCell(row, 1, card.value, styles.body)
            createTextCell(row, 2, card.supportingText.orEmpty(), styles.body)
        }

        autoSize(sheet, 3)
    }

    private fun writeTableSheet(
        workbook: XSSFWorkbook,
        request: ReportExcelExportRequest,
        content: ReportTabContent.Table,
        sheetName: String,
        styles: ReportWorkbookStyles,
    ) {
        val sheet = workbook.getSheet(buildSheetName(sheetName))
        var rowIndex = writeCommonHeader(
            sheet = sheet,
            request = request,
            note = content.note,
            styles = styles,
        )

        rowIndex++
        val headerRow = sheet.createRow(rowIndex++)
        content.columns.forEachIndexed { index, column ->
            createTextCell(headerRow, index, column.title, styles.header)
        }

        content.rows.forEach { rowData ->
            val row = sheet.createRow(rowIndex++)
            // CURRENCY and NUMBER columns prefer the numeric value stored under column.key in
            // numberSortValues, so Excel gets real numbers. When that value is absent they fall
            // back to the display text in body style. Every other column type is always written as
            // text.
            content.columns.forEachIndexed { columnIndex, column ->
                when (column.type) {
                    ReportTableColumnType.CURRENCY -> {
                        val numberValue = rowData.numberSortValues[column.key]
                        if (numberValue != null) {
                            createNumberCell(row, columnIndex, numberValue, styles.currency)
                        } else {
                            createTextCell(
                                row,
                                columnIndex,
                                rowData.displayValues[column.key].orEmpty(),
                                styles.body,
                            )
                        }
                    }

                    ReportTableColumnType.NUMBER -> {
                        val numberValue = rowData.numberSortValues[column.key]
                        if (numberValue != null) {
                            createNumberCell(row, columnIndex, numberValue, styles.number)
                        } else {
                            createTextCell(
                                row,
                                columnIndex,
                                rowData.displayValues[column.key].orEmpty(),
                                styles.body,
                            )
                        }
                    }

                    else -> {
                        createTextCell(
                            row,
                            columnIndex,
                            rowData.displayValues[column.key].orEmpty(),
                            styles.body,
                        )
                    }
                }
            }
        }

        // The summary block is added after a blank row only when there are summary cards; it
        // reuses columns 0 to 2.
        if (content.summaryCards.isNotEmpty()) {
            rowIndex++
            val titleRow = sheet.createRow(rowIndex++)
            createTextCell(titleRow, 0, "Rangkuman", styles.subHeader)
            content.summaryCards.forEach { card ->
                val row = sheet.createRow(rowIndex++)
                createTextCell(row, 0, card.title, styles.body)
                createTextCell(row, 1, card.value, styles.body)
                createTextCell(row, 2, card.supportingText.orEmpty(), styles.body)
            }
        }

        // Sizes at least three columns because the summary cards use columns 0 to 2 even when the
        // table has fewer columns.
        autoSize(sheet, maxOf(content.columns.size, 3))
    }

    private fun writeIncomeSheet(
        workbook: XSSFWorkbook,
        request: ReportExcelExportRequest,
        content: ReportTabContent.Income,
        sheetName: String,
        styles: ReportWorkbookStyles,
    ) {
        val sheet = workbook.getSheet(buildSheetName(sheetName))
        var rowIndex = writeCommonHeader(
            sheet = sheet,
            request = request,
            note = content.note,
            styles = styles,
        )

        // A row goes into the buying section only if its transaction equals "Pembelian" exactly,
        // and into the selling section below only if it equals "Penjualan". Rows with any other
        // label appear in neither section.
        rowIndex++
        rowIndex = writeIncomeSection(
            sheet = sheet,
            rowIndex = rowIndex,
            title = content.buyingSection.title,
            rows = content.exportRows.filter { it.transaction == "Pembelian" },
            footerLabel = content.buyingSection.footerLabel.orEmpty(),
            footerValue = content.totalBuying,
            styles = styles,
        )

        rowIndex++
        rowIndex = writeIncomeSection(
            sheet = sheet,
            rowIndex = rowIndex,
            title = content.sellingSection.title,
            rows = content.exportRows.filter { it.transaction == "Penjualan" },
            footerLabel = content.sellingSection.footerLabel.orEmpty(),
            footerValue = content.totalSelling,
            styles = styles,
        )

        // The result row follows a blank row. It is the last row, so the index is not advanced
        // afterwards.
        rowIndex++
        val resultRow = sheet.createRow(rowIndex)
        createTextCell(resultRow, 0, content.resultLabel, styles.subHeader)
        createNumberCell(resultRow, 1, content.resultAmount, styles.currency)

        // Eight matches the eight header columns written by writeIncomeSection.
        autoSize(sheet, 8)
    }

    private fun writeIncomeSection(
        sheet: Sheet,
        rowIndex: Int,
        title: String,
        rows: List<ReportIncomeExportRow>,
        footerLabel: String,
        footerValue: Double,
        styles: ReportWorkbookStyles,
    ): Int {
        // Returns the index just past the footer, so the caller can continue from there. For
        // example, starting at 5 with two rows uses rows 5 to 9 and returns 10.
        var currentRowIndex = rowIndex
        val titleRow = sheet.createRow(currentRowIndex++)
        createTextCell(titleRow, 0, title, styles.subHeader)

        val headerRow = sheet.createRow(currentRowIndex++)
        listOf("Transaksi", "Kode", "Barang", "Harga", "Qty", "Satuan", "Diskon", "Total")
            .forEachIndexed { index, value ->
                createTextCell(headerRow, index, value, styles.header)
            }

        rows.forEach { rowData ->
            val row = sheet.createRow(currentRowIndex++)
            createTextCell(row, 0, rowData.transaction, styles.body)
            createTextCell(row, 1, rowData.itemCode, styles.body)
            createTextCell(row, 2, rowData.itemName, styles.body)
            createNumberCell(row, 3, rowData.price, styles.currency)
            createNumberCell(row, 4, rowData.quantity, styles.number)
            createTextCell(row, 5, rowData.unit, styles.body)
            // A null discount still creates an empty text cell, so the Diskon column has a cell in
            // every row.
            rowData.discount?.let { createNumberCell(row, 6, it, styles.currency) }
                ?: createTextCell(row, 6, "", styles.body)
            createNumberCell(row, 7, rowData.totalPrice, styles.currency)
        }

        val footerRow = sheet.createRow(currentRowIndex++)
        createTextCell(footerRow, 0, footerLabel, styles.subHeader)
        createNumberCell(footerRow, 1, footerValue, styles.currency)
        return currentRowIndex
    }

    private fun writeCommonHeader(
        sheet: Sheet,
        request: ReportExcelExportRequest,
        note: String?,
        styles: ReportWorkbookStyles,
    ): Int {
        // The header always starts at row 0 and adds optional rows only when they apply. A
        // date-range tab with no search and no note uses rows 0 to 2 and returns 3.
        var rowIndex = 0

        val titleRow = sheet.createRow(rowIndex++)
        createTextCell(titleRow, 0, request.tab.title, styles.title)

        // Start and end dates appear in their string form, joined by "s.d.".
        if (request.tab.supportsDateRange) {
            val periodRow = sheet.createRow(rowIndex++)
            createTextCell(
                row = periodRow,
                columnIndex = 0,
                value = "Periode: ${request.filter.startDate} s.d. ${request.filter.endDate}",
                style = styles.meta,
            )
        }

        // A whitespace-only query counts as no search and adds no row.
        if (request.filter.searchQuery.isNotBlank()) {
            val searchRow = sheet.createRow(rowIndex++)
            createTextCell(
                row = searchRow,
                columnIndex = 0,
                value = "Pencarian: ${request.filter.searchQuery}",
                style = styles.meta,
            )
        }

        // The note uses the metaWrap style, unlike the other meta lines.
        if (!note.isNullOrBlank()) {
            val noteRow = sheet.createRow(rowIndex++)
            createTextCell(noteRow, 0, note, styles.metaWrap)
        }

        // Uses the local clock at write time, so two exports of the same data differ in this row.
        val generatedRow = sheet.createRow(rowIndex++)
        createTextCell(
            row = generatedRow,
            columnIndex = 0,
            value = "Dibuat: " + java.time.LocalDateTime.now().format(
                EXPORT_DATE_TIME_FORMATTER,
            ),
            style = styles.meta,
        )

        return rowIndex
    }

    private fun createTextCell(
        row: Row,
        columnIndex: Int,
        value: String,
        style: XSSFCellStyle,
    ) {
        row.createCell(columnIndex).apply {
            setCellValue(value)
            cellStyle = style
        }
    }

    /**
     * Differs from createTextCell only in the Double overload of setCellValue, which makes the
     * cell numeric so the currency and number styles apply to it.
     */
    private fun createNumberCell(
        row: Row,
        columnIndex: Int,
        value: Double,
        style: XSSFCellStyle,
    ) {
        row.createCell(columnIndex).apply {
            setCellValue(value)
            cellStyle = style
        }
    }

    private fun autoSize(
        sheet: Sheet,
        columnCount: Int,
    ) {
        // autoSizeColumn fits each column to its content, and very long text such as wrapped notes
        // is then capped at the width set below.
        for (index in 0 until columnCount) {
            sheet.autoSizeColumn(index)
            val currentWidth = sheet.getColumnWidth(index)
            // Column widths are in 1/256 of a character; cap at 60 characters.
            val maxWidth = 60 * 256
            if (currentWidth > maxWidth) {
                sheet.setColumnWidth(index, maxWidth)
            }
        }
    }

    private fun buildDefaultFileName(request: ReportExcelExportRequest): String {
        // Lowercases with the default locale and turns each run of characters outside a-z0-9 into
        // a single hyphen, then trims hyphens at the ends. For example, "Laba Rugi" becomes
        // "laba-rugi". A title with no ASCII letters or digits leaves an empty slug, giving
        // "laporan--<timestamp>.xlsx".
        val slug = request.tab.title
            .lowercase(Locale.getDefault())
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
        val timestamp = java.time.LocalDateTime.now().format(FILE_NAME_TIMESTAMP_FORMATTER)
        return "laporan-$slug-$timestamp.xlsx"
    }

    private fun normalizeXlsxName(value: String): String {
        // The check ignores case, so "Data.XLSX" is kept as it is, while "data.xls" becomes
        // "data.xls.xlsx".
        return if (value.lowercase(Locale.getDefault()).endsWith(".xlsx")) {
            value
        } else {
            "$value.xlsx"
        }
    }

    // Excel sheet names may not contain : \ / * ? [ ] and are limited to 31 characters.
    private fun buildSheetName(value: String): String {
        // Each forbidden character becomes a space before trimming, so "Stok/Gudang" becomes "Stok
        // Gudang". A title that ends up blank falls back to "Laporan", and anything longer than 31
        // characters is cut.
        val sanitized = value.replace(Regex("[:\\\\/*?\\[\\]]"), " ").trim()
        return sanitized.ifBlank { "Laporan" }.take(31)
    }
}
