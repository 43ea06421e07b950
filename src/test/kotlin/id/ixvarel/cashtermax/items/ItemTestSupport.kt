package id.ixvarel.cashtermax.items

import java.nio.file.Files
import java.nio.file.Path
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Writes a one-sheet .xlsx: numbers become numeric cells, anything else text cells, null no cell.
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
                    else -> row.createCell(column).setCellValue(value.toString())
                }
            }
        }
        Files.newOutputStream(path).use(workbook::write)
    }
    return path
}
