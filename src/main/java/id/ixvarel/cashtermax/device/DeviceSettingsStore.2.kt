package id.ixvarel.cashtermax.device

fun createDeviceSettingsStore(): DeviceSettingsStore = DeviceSettingsStore()

/**
 * Case-insensitive. Any other text, including empty, yields null, so a bad stored value stays
 * distinct from false.
 */
private fun parseBoolean(rawValue: String): Boolean? = when (rawValue.lowercase()) {
    "true" -> true
    "false" -> false
    else -> null
}

/**
 * valueOf matches exact constant names and throws otherwise; runCatching turns that into null
 * instead of an exception.
 */
private fun parsePrinterCommandProfile(rawValue: String): DesktopPrinterCommandProfile? =
    runCatching { DesktopPrinterCommandProfile.valueOf(rawValue) }.getOrNull()

private fun parsePrinterTextEncoding(rawValue: String): DesktopPrinterTextEncoding? =
    runCatching { DesktopPrinterTextEncoding.valueOf(rawValue) }.getOrNull()

private fun parsePrinterCashDrawer(rawValue: String): DesktopPrinterCashDrawer? =
    runCatching { DesktopPrinterCashDrawer.valueOf(rawValue) }.getOrNull()

private fun parseItemManagementSortOption(rawValue: String): ItemManagementSortOption? =
    runCatching { ItemManagementSortOption.valueOf(rawValue) }.getOrNull()
