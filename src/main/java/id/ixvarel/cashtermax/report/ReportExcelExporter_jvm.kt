/*
 * Builds the shared set of cell styles for Excel report workbooks, and provides the exporter
 * factory and two timestamp formatters. The header, number and currency styles start as clones of
 * one bordered body style, then change alignment, fill or data format. Styles belong to the
 * workbook that created them, so each workbook needs its own set.
 */
package id.ixvarel.cashtermax.report

import java.time.format.DateTimeFormatter
import java.util.Locale
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFFont
import org.apache.poi.xssf.usermodel.XSSFWorkbook

internal fun Workbook.createStyles(): ReportWorkbookStyles {
    // The cast throws ClassCastException for any non-XSSF workbook, so only .xlsx workbooks can be
    // styled here.
    val xssfWorkbook = this as XSSFWorkbook
    val dataFormat = xssfWorkbook.creationHelper.createDataFormat()

    fun font(block: XSSFFont.() -> Unit): XSSFFont {
        return xssfWorkbook.createFont().apply(block)
    }

    fun style(block: XSSFCellStyle.() -> Unit): XSSFCellStyle {
        return xssfWorkbook.createCellStyle().apply(block)
    }

    val titleFont = font {
        bold = true
        fontHeightInPoints = 14
    }
    val headerFont = font {
        bold = true
    }

    // Other styles clone this one, and body reuses this same instance.
    val bodyBase = style {
        alignment = HorizontalAlignment.LEFT
        verticalAlignment = VerticalAlignment.TOP
        borderBottom = BorderStyle.THIN
        borderTop = BorderStyle.THIN
        borderLeft = BorderStyle.THIN
        borderRight = BorderStyle.THIN
    }

    return ReportWorkbookStyles(
        title = style { setFont(titleFont) },
        header = style {
            // Cloning first copies the borders, so the changes below go into a new style and
            // bodyBase stays unchanged.
            cloneStyleFrom(bodyBase)
            setFont(headerFont)
            fillForegroundColor = IndexedColors.GREY_25_PERCENT.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
        },
        subHeader = style { setFont(headerFont) },
        body = bodyBase,
        meta = style { },
        metaWrap = style { wrapText = true },
        number = style {
            cloneStyleFrom(bodyBase)
            alignment = HorizontalAlignment.RIGHT
            // Adds grouping separators and shows at most two decimal places.
            this.dataFormat = dataFormat.getFormat("#,##0.##")
        },
        currency = style {
            cloneStyleFrom(bodyBase)
            alignment = HorizontalAlignment.RIGHT
            // Always shows two decimals after a literal Rp prefix, so 1500 shows as Rp 1,500.00.
            this.dataFormat = dataFormat.getFormat("\"Rp\" #,##0.00")
        }
    )
}

fun createReportExcelExporter(): ReportExcelExporter = DesktopReportExcelExporter()

internal val EXPORT_DATE_TIME_FORMATTER: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.forLanguageTag("id-ID"))

internal val FILE_NAME_TIMESTAMP_FORMATTER: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
