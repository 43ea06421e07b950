/*
 * Resolves desktop entitlement access for the logged-in session, passing true for both of the
 * repository's flag arguments.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot

internal suspend fun AppViewModel.resolveDesktopAccess(current: AppUiState.LoggedIn): DesktopEntitlementSnapshot {
    return desktopEntitlementRepository.resolveAccess(
        current.session,
        true,
        true,
    )
}
