package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.workspace.WorkspaceSnapshot

/**
 * Opens the workspace for the logged-in session only; no sync runs here.
 */
internal suspend fun AppViewModel.loadWorkspaceSnapshotInternal(
    current: AppUiState.LoggedIn,
): WorkspaceSnapshot {
    return workspaceRepository.open(current.session)
}
