/*
 * Describes one serializable sync change, using snake_case JSON keys for the table name and update
 * time.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Data and source default to null, so incoming JSON may leave them out.
 */
@Serializable
data class SyncEventPayload(
    @SerialName("table_name")
    val tableName: String,
    val uid: String,
    val operation: String,
    @SerialName("updated_at")
    val updatedAt: Long,
    val data: JsonObject? = null,
    val source: String? = null,
)
