/*
 * Builds a JVM entitlement repository from a settings store, one shared JSON instance, two Ktor
 * API services and a config loader layered over the runtime config loader.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.device.createDeviceSettingsStore
import id.ixvarel.cashtermax.network.createIxvarelJson
import id.ixvarel.cashtermax.sync.KtorSyncApiService

fun createDesktopEntitlementRepository(
    store: DeviceSettingsStore? = null,
): DesktopEntitlementRepository {
    // Without a store argument, a new default store is created on each call.
    val resolvedStore = store ?: createDeviceSettingsStore()
    // This one instance reaches every collaborator below.
    val jsonInstance = createIxvarelJson()
    val runtimeConfigLoader = DesktopRuntimeConfigLoader(json = jsonInstance)
    return JvmDesktopEntitlementRepository(
        deviceSettingsStore = resolvedStore,
        json = jsonInstance,
        apiService = KtorDesktopEntitlementApiService(jsonInstance),
        refreshApiService = KtorSyncApiService(jsonInstance),
        configLoader = DesktopEntitlementConfigLoader(runtimeConfigLoader),
    )
}
