package id.ixvarel.cashtermax.localization

import java.util.Locale

// Captured once at class-load, before any applyPlatformLocale() call can mutate
// Locale.setDefault(). SYSTEM (no language tag) reverts to this locale even if a
// prior preference was already applied in this process lifetime.
private val startupDefaultLocale: Locale = Locale.getDefault()

internal fun applyPlatformLocale(languageTag: String?) {
    val locale = if (languageTag.isNullOrBlank()) {
        startupDefaultLocale
    } else {
        Locale.forLanguageTag(languageTag) ?: startupDefaultLocale
    }
    // Sets the JVM-wide default, so all later locale-sensitive formatting in this process follows
    // it.
    Locale.setDefault(locale)
}
