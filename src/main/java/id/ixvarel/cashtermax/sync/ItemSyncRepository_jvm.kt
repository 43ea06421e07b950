/*
 * Exposes the sync logger and a factory that builds JvmItemSyncRepository with its config loader
 * and Ktor API service.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.DesktopRuntimeConfigLoader
import id.ixvarel.cashtermax.network.createIxvarelJson
import kotlinx.serialization.json.Json
import java.util.logging.Logger

internal val SYNC_LOGGER: Logger =
    Logger.getLogger("IxvarelMaxSync")

fun createItemSyncRepository(): ItemSyncRepository {
    // The repository, runtime config loader and API service all receive this one Json instance, so
    // they share its settings.
    val json: Json = createIxvarelJson()
    return JvmItemSyncRepository(
        json = json,
        configLoader = ItemSyncConfigLoader(DesktopRuntimeConfigLoader(json = json)),
        syncApiService = KtorSyncApiService(json = json)
    )
}
