/*
 * Groups a workspace owner's identity and sign-in provider with the workspace's database path, its
 * record counts and a list of item previews.
 */
package id.ixvarel.cashtermax.workspace

data class WorkspaceSnapshot(
    val ownerUserId: String,
    val ownerEmail: String,
    val ownerDisplayName: String,
    val authProvider: String,
    val databasePath: String,
    val itemCount: Long,
    val paymentMethodCount: Long,
    val cashierCount: Long,
    val transactionCount: Long,
    val pendingSyncCount: Long,
    val itemPreview: List<ItemPreview>,
)
