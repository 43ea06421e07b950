package id.ixvarel.cashtermax.auth

/**
 * Each field is null when no source gives a usable value.
 */
data class DesktopRuntimeConfig(
    val googleDesktopClientId: String? = null,
    val googleDesktopClientSecret: String? = null,
    val firebaseApiKey: String? = null,
    val firebaseProjectId: String? = null,
    val syncBaseUrl: String? = null,
    val googleServices: GoogleServicesSummary? = null
)
