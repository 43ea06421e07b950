/*
 * No-argument function object that calls exportCurrentReport on the report view model from the
 * report package.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.report.ReportViewModel

private class ExportCurrentReportAction(
    private val viewModel: ReportViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.exportCurrentReport()
    }
}
