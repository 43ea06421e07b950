/*
 * Declares per-user database access: callers run a block against the database tied to a session,
 * and get its result back.
 */
package id.ixvarel.cashtermax.db

import id.ixvarel.cashtermax.auth.UserSession
import kotlinx.coroutines.flow.Flow

interface SessionDatabaseHolder {
    suspend fun <T> withDatabase(
        session: UserSession,
        block: (IxvarelMaxDatabase) -> T,
    ): T

    /**
     * Per-user change stream, meant to be paired with notifyDataChanged for the same userId.
     */
    fun observeDataChanges(userId: String): Flow<Long>

    fun notifyDataChanged(userId: String)
    suspend fun closeSession(userId: String)
    suspend fun closeAll()
}
