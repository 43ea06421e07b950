/*
 * Repeats the closing steps of closeDatabases, then signs out through the session repository.
 */
package id.ixvarel.cashtermax.app

internal suspend fun AppViewModel.signOutAndClose() {
    workspaceRepository.close()
    sessionDatabaseHolder.closeAll()
    sessionRepository.signOut()
}
