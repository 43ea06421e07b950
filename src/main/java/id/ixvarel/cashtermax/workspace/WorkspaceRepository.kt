/*
 * Contract for opening, re-reading and closing a user's workspace, returning summary snapshots.
 */
package id.ixvarel.cashtermax.workspace

import id.ixvarel.cashtermax.auth.UserSession

interface WorkspaceRepository {
    suspend fun open(session: UserSession): WorkspaceSnapshot
    suspend fun snapshot(session: UserSession): WorkspaceSnapshot
    suspend fun close()
}
