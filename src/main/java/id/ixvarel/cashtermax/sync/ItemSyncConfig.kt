/*
 * Holds the API key and the base URL, which ItemSyncConfigLoader always ends with a slash.
 */
package id.ixvarel.cashtermax.sync

internal data class ItemSyncConfig(
    val firebaseApiKey: String,
    val baseUrl: String
)
