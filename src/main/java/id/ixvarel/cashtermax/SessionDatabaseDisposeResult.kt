/*
 * Closes the holder's session databases when a Compose DisposableEffect is disposed.
 */
package id.ixvarel.cashtermax

import androidx.compose.runtime.DisposableEffectResult

import id.ixvarel.cashtermax.db.SessionDatabaseHolder

import kotlinx.coroutines.runBlocking

internal class SessionDatabaseDisposeResult(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) : DisposableEffectResult {
    override fun dispose() {
        // Dispose cannot suspend, so runBlocking blocks the calling thread until closeAll returns.
        runBlocking {
            sessionDatabaseHolder.closeAll()
        }
    }
}
