package id.ixvarel.cashtermax.auth

/**
 * The cached session comes back nullable, so callers must handle having none.
 */
interface SessionRepository {
    suspend fun getCachedSession(): UserSession?
    suspend fun signInWithGoogle(onBrowserUnavailable: (String) -> Unit = {}): UserSession
    suspend fun signOut()
}
