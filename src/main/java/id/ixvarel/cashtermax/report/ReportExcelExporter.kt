/*
 * Suspending contract that turns a report export request into an export result.
 */
package id.ixvarel.cashtermax.report

interface ReportExcelExporter {
    suspend fun export(request: ReportExcelExportRequest): ReportExcelExportResult
}
