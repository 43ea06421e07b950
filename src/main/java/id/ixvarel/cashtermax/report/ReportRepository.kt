/*
 * Declares the suspending source that builds one tab's report content for a user session and a
 * filter state.
 */
package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.auth.UserSession

interface ReportRepository {
    suspend fun loadReport(
        session: UserSession,
        tab: ReportTab,
        filter: ReportFilterState,
    ): ReportTabContent
}
