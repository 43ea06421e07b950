/*
 * Builds the JVM session repository, with one Json instance shared by the runtime config loader,
 * the auth API service, the Google auth client and the repository.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.device.createDeviceSettingsStore
import id.ixvarel.cashtermax.network.createIxvarelJson

fun createSessionRepository(deviceSettingsStore: DeviceSettingsStore?): SessionRepository {
    val json = createIxvarelJson()
    // When the passed store is null, a newly created default device settings store is used
    // instead.
    return JvmSessionRepository(
        deviceSettingsStore = deviceSettingsStore ?: createDeviceSettingsStore(),
        authClient = DesktopGoogleAuthClient(
            configLoader = DesktopAuthConfigLoader(
                runtimeConfigLoader = DesktopRuntimeConfigLoader(json = json),
            ),
            json = json,
            authApiService = KtorDesktopAuthApiService(json = json),
        ),
        json = json,
    )
}
