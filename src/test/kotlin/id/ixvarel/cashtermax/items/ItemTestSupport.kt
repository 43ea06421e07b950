/*
 * Builds small spreadsheets for the item tests, so each test can state its rows inline as plain
 * lists.
 */
package id.ixvarel.cashtermax.items

import java.nio.file.Files
import java.nio.file.Path
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Writes a one-sheet .xlsx: numbers become numeric cells, text after "=" a formula cell whose result
 * is stored with it, as a spreadsheet saves it, anything else text cells, null no cell.
 */
internal fun writeXlsx(path: Path, vararg rows: List<Any?>): Path {
    XSSFWorkbook().use { workbook ->
        val sheet = workbook.createSheet("Data")
        rows.forEachIndexed { rowIndex, values ->
            val row = sheet.createRow(rowIndex)
            values.forEachIndexed { column, value ->
                when (value) {
                    null -> Unit
                    is Number -> row.createCell(column).setCellValue(value.toDouble())
                    is String if value.startsWith("=") -> row.createCell(column).setCellFormula(value.drop(1))
                    else -> row.createCell(column).setCellValue(value.toString())
                }
            }
        }
        // Without this pass, formula cells would hold no stored result for the importer to read.
        workbook.creationHelper.createFormulaEvaluator().evaluateAll()
        Files.newOutputStream(path).use(workbook::write)
    }
    return path
}
