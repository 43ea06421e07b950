/*
 * A suspending callable object that delegates to SessionDatabaseHolder.closeAll, so it must be
 * called from a coroutine.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.db.SessionDatabaseHolder

internal class CloseAllSessionsAction(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) {
    suspend operator fun invoke() {
        sessionDatabaseHolder.closeAll()
    }
}
