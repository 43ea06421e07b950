/*
 * Returns the session repository's cached session, which may be null.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.UserSession

internal suspend fun AppViewModel.restoreCachedSession(): UserSession? {
    return sessionRepository.getCachedSession()
}
