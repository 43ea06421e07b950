/*
 * Maps emitted page indexes to tabs and ignores indexes that are out of range. It calls
 * onSelectTab only when the tab differs from the current selection.
 */
package id.ixvarel.cashtermax.report

import kotlin.enums.EnumEntries
import kotlinx.coroutines.flow.FlowCollector

internal class ReportTabPageCollector(
    private val tabs: EnumEntries<ReportTab>,
    private val state: ReportUiState,
    private val onSelectTab: (ReportTab) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val nextTab = tabs.getOrNull(value) ?: return
        if (nextTab != state.selectedTab) {
            onSelectTab(nextTab)
        }
    }
}
