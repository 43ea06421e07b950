/*
 * Function object that takes a ReportTab and passes it to the report view model's selectTab.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.report.ReportTab
import id.ixvarel.cashtermax.report.ReportViewModel

private class SelectReportTabAction(
    private val viewModel: ReportViewModel,
) : (ReportTab) -> Unit {
    override fun invoke(tab: ReportTab) {
        viewModel.selectTab(tab)
    }
}
