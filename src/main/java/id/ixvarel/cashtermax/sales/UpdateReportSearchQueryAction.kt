/*
 * Function object that passes search text unchanged to updateSearchQuery on the report view model.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.report.ReportViewModel

private class UpdateReportSearchQueryAction(
    private val viewModel: ReportViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
