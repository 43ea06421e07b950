/*
 * Maps a language preference to its locale tag and passes it to the platform locale setter; SYSTEM
 * gives a null tag.
 */
package id.ixvarel.cashtermax.localization

object AppLanguageManager {
    val defaultPreference = AppLanguagePreference.SYSTEM

    fun resolveLanguageTag(preference: AppLanguagePreference): String? = preference.languageTag

    fun applyPreference(preference: AppLanguagePreference) {
        applyPlatformLocale(resolveLanguageTag(preference))
    }
}
