/*
 * Declares one suspending call that syncs items for a session and returns an ItemSyncResult.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.UserSession

interface ItemSyncRepository {
    suspend fun syncItems(session: UserSession): ItemSyncResult
}
