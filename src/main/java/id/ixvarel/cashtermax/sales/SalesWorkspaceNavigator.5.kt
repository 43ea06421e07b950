package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.report.ReportExcelExporter
import id.ixvarel.cashtermax.report.ReportFilterState
import id.ixvarel.cashtermax.report.ReportRepository
import id.ixvarel.cashtermax.report.ReportScreen
import id.ixvarel.cashtermax.report.ReportViewModel

// Builds the report screen's composable content: its remembered view model,
// its disposable effect, and the callbacks it passes to the report screen.
fun NavGraphBuilder.salesWorkspaceNavGraph(
    session: UserSession,
    reportRepository: ReportRepository,
    sessionDatabaseHolder: SessionDatabaseHolder,
    reportExcelExporter: ReportExcelExporter,
    desktopUiPreferences: DesktopUiPreferences,
    navController: NavHostController,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
) {
    composable("report") {
        val userId = session.userId
        // The saved filter dates fall back to the filter's defaults when blank.
        val reportViewModel = remember(userId, reportRepository, sessionDatabaseHolder, reportExcelExporter) {
            // The view model is rebuilt only when the user id, repository, database holder or
            // exporter changes. Later preference changes are not keys, so the saved filter only
            // seeds its first state.
            ReportViewModel(
                session,
                reportRepository,
                sessionDatabaseHolder,
                reportExcelExporter,
                ReportFilterState(
                    startDate = desktopUiPreferences.reportFilterStartDate.ifBlank { ReportFilterState().startDate },
                    endDate = desktopUiPreferences.reportFilterEndDate.ifBlank { ReportFilterState().endDate },
                    bestSellerShowSellPrice = desktopUiPreferences.reportBestSellerShowSellPrice,
                    bestSellerShowDiscount = desktopUiPreferences.reportBestSellerShowDiscount,
                ),
            )
        }
        // Keyed on the view model, so the old instance is disposed when a new one replaces it or
        // when the screen leaves composition.
        DisposableEffect(reportViewModel) {
            onDispose {
                reportViewModel.dispose()
            }
        }
        val uiState = reportViewModel.uiState
        // Rebuilt only when the nav controller changes. Leaving the screen pops the back stack and
        // does not navigate to a fixed route.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        // Remembering the method reference keeps the same callback across recompositions until the
        // view model changes.
        val onSectionSelect = remember(reportViewModel) { reportViewModel::selectTab }
        // The preferences are a key so that copy() starts from the latest saved values. Otherwise
        // each save would overwrite fields changed since this lambda was made.
        val onStartDateChange: (String) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            // The view model is updated first, and then the same value is saved so
                            // the next visit starts with it.
                            reportViewModel.updateStartDate(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportFilterStartDate = value
                                )
                            )
                        }
                    }
                }
        val onEndDateChange: (String) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateEndDate(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportFilterEndDate = value
                                )
                            )
                        }
                    }
                }
        val onQueryChange = remember(reportViewModel) { reportViewModel::updateSearchQuery }
        val onShowSellPriceChange: (Boolean) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateBestSellerShowSellPrice(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportBestSellerShowSellPrice = value
                                )
                            )
                        }
                    }
                }
        val onShowDiscountChange: (Boolean) -> Unit = remember(reportViewModel, onSaveDesktopUiPreferences, desktopUiPreferences) {
                    { value -> run {
                            reportViewModel.updateBestSellerShowDiscount(value)
                            onSaveDesktopUiPreferences(
                                desktopUiPreferences.copy(
                                    reportBestSellerShowDiscount = value
                                )
                            )
                        }
                    }
                }
        val onExport = remember(reportViewModel) { reportViewModel::exportCurrentReport }
        ReportScreen(
            uiState,
            onBack,
            onSectionSelect,
            onStartDateChange,
            onEndDateChange,
            onQueryChange,
            onShowSellPriceChange,
            onShowDiscountChange,
            onExport,
        )
    }
}
