/*
 * Groups eight Apache POI XSSF cell styles into one value, so code can pass them together as a
 * unit instead of as separate arguments.
 */
package id.ixvarel.cashtermax.report

import org.apache.poi.xssf.usermodel.XSSFCellStyle

internal data class ReportWorkbookStyles(
    val title: XSSFCellStyle,
    val header: XSSFCellStyle,
    val subHeader: XSSFCellStyle,
    val body: XSSFCellStyle,
    val meta: XSSFCellStyle,
    val metaWrap: XSSFCellStyle,
    val number: XSSFCellStyle,
    val currency: XSSFCellStyle
)
