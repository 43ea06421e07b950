package id.ixvarel.cashtermax.auth

/**
 * Sessions come back nullable, so callers must handle having none.
 */
interface SessionRepository {
    suspend fun getCachedSession(): UserSession?
    suspend fun signInWithGoogle(): UserSession?
    suspend fun signOut()
}
