/*
 * Closes the workspace, syncs items for the logged-in session, then reopens the workspace and
 * returns the sync result together with the reopened workspace.
 */
package id.ixvarel.cashtermax.app

internal suspend fun AppViewModel.syncAndReopenWorkspaceInternal(
    current: AppUiState.LoggedIn,
): AppViewModel.SyncExecution {
    // The close comes before the sync, so the workspace stays shut until syncing finishes.
    workspaceRepository.close()
    val syncResult = itemSyncRepository.syncItems(current.session)
    val workspace = workspaceRepository.open(current.session)
    return AppViewModel.SyncExecution(syncResult, workspace)
}
