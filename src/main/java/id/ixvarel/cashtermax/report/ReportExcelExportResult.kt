/*
 * Carries an export outcome: a success flag, an optional file path and a message.
 */
package id.ixvarel.cashtermax.report

data class ReportExcelExportResult(
    val exported: Boolean,
    val filePath: String? = null,
    val message: String,
)
