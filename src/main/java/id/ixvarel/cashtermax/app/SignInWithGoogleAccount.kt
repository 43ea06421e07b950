/*
 * Signs in through the session repository's Google flow and returns the resulting session.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.UserSession

internal suspend fun AppViewModel.signInWithGoogleAccount(): UserSession {
    return sessionRepository.signInWithGoogle()
}
