/*
 * Builds the JVM update repository from a Ktor-based API client, whose HTTP client shares one JSON
 * instance, and a config loader rooted at the working directory.
 */
package id.ixvarel.cashtermax.update

import id.ixvarel.cashtermax.network.createIxvarelHttpClient
import id.ixvarel.cashtermax.network.createIxvarelJson

fun createDesktopAppUpdateRepository(): DesktopAppUpdateRepository {
    val json = createIxvarelJson()
    return JvmDesktopAppUpdateRepository(
        api = KtorDesktopAppUpdateApi(createIxvarelHttpClient(json)),
        configLoader = DesktopAppUpdateConfigLoader(),
    )
}

private const val UPDATE_ENDPOINT = "get_desktop_app_update.php"

private const val WINDOWS_PLATFORM = "windows"
