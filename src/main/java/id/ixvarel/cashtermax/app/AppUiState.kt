/*
 * Models the app's top-level states as a sealed set, so an exhaustive when covers loading, logged
 * out, access blocked and logged in without an else.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.workspace.WorkspaceSnapshot

sealed interface AppUiState {
    data class Loading(val message: String) : AppUiState

    data class LoggedOut(val login: LoginUiState = LoginUiState()) : AppUiState

    data class AccessBlocked(
        val session: UserSession,
        val entitlement: DesktopEntitlementSnapshot,
    ) : AppUiState

    /**
     * Optional fields default to idle values, so construction and copy need only set what changed.
     */
    data class LoggedIn(
        val session: UserSession,
        val entitlement: DesktopEntitlementSnapshot,
        val workspace: WorkspaceSnapshot,
        val isSyncing: Boolean = false,
        val isCheckingProcessEntitlement: Boolean = false,
        val processBlockedEntitlement: DesktopEntitlementSnapshot? = null,
        val syncMessage: String? = null,
        val salesRefreshVersion: Long = 0L,
    ) : AppUiState
}
