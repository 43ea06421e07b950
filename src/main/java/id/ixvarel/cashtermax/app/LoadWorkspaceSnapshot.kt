package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.workspace.WorkspaceSnapshot

/**
 * This does not switch dispatcher itself. refreshWorkspaceSummary runs it on the io dispatcher.
 */
internal suspend fun AppViewModel.loadWorkspaceSnapshot(session: UserSession): WorkspaceSnapshot {
    return workspaceRepository.snapshot(session)
}
