/*
 * Declares suspending push and pull calls, each given the server base URL and an authorization
 * string per request.
 */
package id.ixvarel.cashtermax.sync

interface SyncApiService {
    suspend fun push(
        baseUrl: String,
        authorization: String,
        request: SyncPushRequest,
    ): SyncPushResponse

    suspend fun pull(
        baseUrl: String,
        authorization: String,
        request: SyncPullRequest,
    ): SyncPullResponse

    /**
     * The result is nullable, so callers must handle getting no token back.
     */
    suspend fun refreshFirebaseIdToken(
        apiKey: String,
        refreshToken: String,
    ): String?
}
