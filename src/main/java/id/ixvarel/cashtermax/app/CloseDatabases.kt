/*
 * Closes the workspace repository, then calls closeAll on the session database holder.
 */
package id.ixvarel.cashtermax.app

internal suspend fun AppViewModel.closeDatabases() {
    workspaceRepository.close()
    sessionDatabaseHolder.closeAll()
}
