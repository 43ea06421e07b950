/*
 * Keeps one open desktop database per user id, opened on first use and reused until that user's
 * session or all sessions are closed. One mutex serializes opening, running blocks and closing, so
 * a close cannot overlap a running block. A separate per-user counter flow lets observers react
 * when writers report changes.
 */
package id.ixvarel.cashtermax.db

import id.ixvarel.cashtermax.auth.UserSession
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class JvmSessionDatabaseHolder : SessionDatabaseHolder {

    private data class ActiveSession(
        val connection: DesktopDatabaseConnection,
    )

    private val mutex = Mutex()
    /**
     * Keyed by userId; a plain map is enough because every access happens under the mutex.
     */
    private val sessions = mutableMapOf<String, ActiveSession>()
    // Observers and writers reach it from different threads.
    private val changeFlows = ConcurrentHashMap<String, MutableStateFlow<Long>>()

    override suspend fun <T> withDatabase(
        session: UserSession,
        block: (IxvarelMaxDatabase) -> T,
    ): T = mutex.withLock {
        val activeSession = sessions.getOrPut(session.userId) {
            val path = resolveDesktopAccountDatabasePath(session.userId)
            ActiveSession(openDesktopDatabase(path))
        }
        block(activeSession.connection.database)
    }

    override fun observeDataChanges(userId: String): Flow<Long> =
        ensureChangeFlow(userId).asStateFlow()

    override fun notifyDataChanged(userId: String) {
        val flow = ensureChangeFlow(userId)
        // Incrementing gives each notification a new value, such as 0 to 1, because a StateFlow
        // does not emit a value equal to its current one.
        flow.update { it + 1L }
    }

    override suspend fun closeSession(userId: String) {
        mutex.withLock {
            // An unknown userId does nothing, and the user's change flow stays in changeFlows.
            sessions.remove(userId)?.connection?.driver?.close()
        }
    }

    override suspend fun closeAll() {
        mutex.withLock {
            sessions.values.forEach { it.connection.driver.close() }
            sessions.clear()
        }
    }

    private fun ensureChangeFlow(userId: String): MutableStateFlow<Long> =
        changeFlows.getOrPut(userId) { MutableStateFlow(0L) }
}
