/*
 * Offers two ways to get a workspace snapshot: loadWorkspaceSnapshot asks the repository for a
 * snapshot of a session, while the Internal variant calls open for the logged-in state's session.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.workspace.WorkspaceSnapshot

internal suspend fun AppViewModel.loadWorkspaceSnapshot(session: UserSession): WorkspaceSnapshot {
    return workspaceRepository.snapshot(session)
}

internal suspend fun AppViewModel.loadWorkspaceSnapshotInternal(
    current: AppUiState.LoggedIn,
): WorkspaceSnapshot {
    return workspaceRepository.open(current.session)
}
