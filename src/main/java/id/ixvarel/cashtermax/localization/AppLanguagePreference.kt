/*
 * Language choices, each with the string it is stored as and its locale tag; SYSTEM carries no
 * tag.
 */
package id.ixvarel.cashtermax.localization

enum class AppLanguagePreference(
    val storageValue: String,
    val languageTag: String?,
) {
    SYSTEM(
        storageValue = "system",
        languageTag = null,
    ),
    ENGLISH(
        storageValue = "english",
        languageTag = "en",
    ),
    INDONESIAN(
        storageValue = "indonesian",
        languageTag = "id",
    );

    companion object {
        fun fromStorageValue(rawValue: String?): AppLanguagePreference {
            val normalizedValue = rawValue?.trim()?.lowercase()
            // Input is trimmed and lowercased first, so " English " matches ENGLISH; null, blank
            // or unknown values fall back to SYSTEM.
            return entries.firstOrNull { it.storageValue == normalizedValue } ?: SYSTEM
        }
    }
}
