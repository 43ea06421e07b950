package id.ixvarel.cashtermax.device

fun createDeviceSettingsStore(): DeviceSettingsStore = DeviceSettingsStore()

/**
 * Case-insensitive. Any other text, including empty, yields null, so a bad stored value stays
 * distinct from false.
 */
internal fun parseBoolean(rawValue: String): Boolean? = when (rawValue.lowercase()) {
    "true" -> true
    "false" -> false
    else -> null
}

/**
 * valueOf matches exact constant names and throws otherwise; runCatching turns that into null
 * instead of an exception.
 */
internal fun parsePrinterCommandProfile(rawValue: String): DesktopPrinterCommandProfile? =
    runCatching { DesktopPrinterCommandProfile.valueOf(rawValue) }.getOrNull()

internal fun parsePrinterTextEncoding(rawValue: String): DesktopPrinterTextEncoding? =
    runCatching { DesktopPrinterTextEncoding.valueOf(rawValue) }.getOrNull()

internal fun parsePrinterCashDrawer(rawValue: String): DesktopPrinterCashDrawer? =
    runCatching { DesktopPrinterCashDrawer.valueOf(rawValue) }.getOrNull()

internal fun parseItemManagementSortOption(rawValue: String): ItemManagementSortOption? =
    runCatching { ItemManagementSortOption.valueOf(rawValue) }.getOrNull()
