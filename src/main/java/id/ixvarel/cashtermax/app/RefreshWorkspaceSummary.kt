/*
 * Reloads the workspace snapshot on the IO dispatcher and stores it in the logged-in state, but
 * only if the same user is logged in both before and after the load.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppViewModel.refreshWorkspaceSummary(session: UserSession) {
    val latest = uiState as? AppUiState.LoggedIn ?: return
    if (latest.session.userId != session.userId) return
    // Any failure while loading is caught and yields null, so the refresh quietly stops and the
    // state stays unchanged.
    val snapshot = runCatching {
        withContext(IxvarelDispatchers.io) { loadWorkspaceSnapshot(session) }
    }.getOrNull() ?: return
    // The user may have changed while the snapshot was loading.
    val current = uiState as? AppUiState.LoggedIn ?: return
    if (current.session.userId != session.userId) return
    uiState = current.copy(workspace = snapshot)
}
