/*
 * Keeps device-local settings in a key-value Settings backend, storing every value as a string and
 * parsing it back when read. Typed getters and putters wrap those raw strings. Each load method
 * rebuilds a preference object key by key, falling back to a field of a default-constructed
 * instance when a key is missing or cannot be parsed. Each save method writes the same keys back.
 * The top-level parse helpers return null instead of throwing, which is what lets the loaders fall
 * back.
 */
package id.ixvarel.cashtermax.device

import com.russhwolf.settings.Settings
import id.ixvarel.cashtermax.localization.AppLanguageManager
import id.ixvarel.cashtermax.localization.AppLanguagePreference

/**
 * Callers can pass their own Settings instance; otherwise the no-argument Settings() is used.
 */
class DeviceSettingsStore(
    private val settings: Settings = Settings()
) {
    fun getString(key: String): String? = settings.getStringOrNull(key)

    /**
     * Missing keys and unrecognised text both give null, so callers cannot tell them apart. For
     * example, "TRUE" reads as true but "yes" reads as null.
     */
    fun getBoolean(key: String): Boolean? = settings.getStringOrNull(key)?.let { parseBoolean(it) }

    /**
     * toIntOrNull gives null for non-numeric or out-of-range text. For example, "9600" gives 9600,
     * while "9600.0" and "99999999999" give null.
     */
    fun getInt(key: String): Int? = settings.getStringOrNull(key)?.toIntOrNull()

    fun getDouble(key: String): Double? = settings.getStringOrNull(key)?.toDoubleOrNull()

    fun putString(
        key: String,
        value: String
    ) {
        settings.putString(key, value)
    }

    fun putBoolean(
        key: String,
        value: Boolean
    ) {
        // Booleans are written as the text "true" or "false", so that getBoolean can read them
        // back through parseBoolean.
        settings.putString(key, value.toString())
    }

    fun putInt(
        key: String,
        value: Int
    ) {
        settings.putString(key, value.toString())
    }

    fun putDouble(
        key: String,
        value: Double
    ) {
        settings.putString(key, value.toString())
    }

    fun remove(key: String) {
        settings.remove(key)
    }

    fun loadDesktopUiPreferences(): DesktopUiPreferences {
        // Its fields supply the fallback for every key that is absent or unparseable.
        val defaults = DesktopUiPreferences()
        // The three labels are trimmed, and a blank label falls back to its default. The two
        // report dates also trim, but a missing date becomes "" rather than the default, and a
        // blank stored date stays blank. An unknown sort-option name falls back to the default
        // option.
        return DesktopUiPreferences(
            compactSalesLayout = getBoolean("ui.compact_sales_layout") ?: defaults.compactSalesLayout,
            showSalesHeaderCards = getBoolean("ui.show_sales_header_cards") ?: defaults.showSalesHeaderCards,
            transactionDiscountLabel = getString("ui.transaction_discount_label")?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: defaults.transactionDiscountLabel,
            taxLabel = getString("ui.tax_label")?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: defaults.taxLabel,
            creditSaleLabel = getString("ui.credit_sale_label")?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: defaults.creditSaleLabel,
            itemManagementSortOption = getString("ui.item_management_sort_option")
                ?.let { parseItemManagementSortOption(it) }
                ?: defaults.itemManagementSortOption,
            reportFilterStartDate = getString("ui.report_filter_start_date")?.trim()
                ?: "",
            reportFilterEndDate = getString("ui.report_filter_end_date")?.trim()
                ?: "",
            reportBestSellerShowSellPrice = getBoolean("ui.report_best_seller_show_sell_price")
                ?: defaults.reportBestSellerShowSellPrice,
            reportBestSellerShowDiscount = getBoolean("ui.report_best_seller_show_discount")
                ?: defaults.reportBestSellerShowDiscount,
            autoUpdatePurchaseItemBuyPrice = getBoolean("ui.auto_update_purchase_item_buy_price")
                ?: defaults.autoUpdatePurchaseItemBuyPrice
        )
    }

    fun loadDesktopPrinterDeviceSettings(): DesktopPrinterDeviceSettings {
        val defaults = DesktopPrinterDeviceSettings()
        // Stored numbers are clamped when loaded, not when saved. A baud rate of 300 loads as
        // 1200, a chunk size of 64 loads as 128, and a delay of -5 loads as 0. An unknown enum
        // name or a non-numeric value falls back to the default field.
        return DesktopPrinterDeviceSettings(
            serialBaudRate = getInt("printer.serial.baud_rate")?.coerceAtLeast(1_200)
                ?: defaults.serialBaudRate,
            serialChunkSizeBytes = getInt("printer.serial.chunk_size_bytes")?.coerceAtLeast(128)
                ?: defaults.serialChunkSizeBytes,
            serialChunkDelayMs = getInt("printer.serial.chunk_delay_ms")?.coerceAtLeast(0)
                ?: defaults.serialChunkDelayMs,
            serialConnectDelayMs = getInt("printer.serial.connect_delay_ms")?.coerceAtLeast(0)
                ?: defaults.serialConnectDelayMs,
            commandProfile = getString("printer.command_profile")
                ?.let { parsePrinterCommandProfile(it) }
                ?: defaults.commandProfile,
            textEncoding = getString("printer.text_encoding")
                ?.let { parsePrinterTextEncoding(it) }
                ?: defaults.textEncoding,
            autoCutPaper = getBoolean("printer.auto_cut_paper") ?: defaults.autoCutPaper,
            printerInit = getBoolean("printer.init") ?: defaults.printerInit,
            cashDrawer = getString("printer.cash_drawer")
                ?.let { parsePrinterCashDrawer(it) }
                ?: defaults.cashDrawer
        )
    }

    fun loadDesktopPinSettings(): DesktopPinSettings {
        val defaults = DesktopPinSettings()
        // Whitespace-only or missing PIN values both become "".
        val pin = getString("pin.value")?.trim()?.takeIf { it.isNotEmpty() }.orEmpty()
        // The && short-circuits, so with no PIN this flag is false whatever is stored. With a PIN
        // but no stored flag, the default's value is used.
        val requirePinForItemManagement =
            pin.isNotEmpty() && (getBoolean("pin.require_item_management")
                ?: defaults.requirePinForItemManagement)
        val requirePinForReports =
            pin.isNotEmpty() && (getBoolean("pin.require_reports")
                ?: defaults.requirePinForReports)
        return DesktopPinSettings(
            pin = pin,
            requirePinForItemManagement = requirePinForItemManagement,
            requirePinForReports = requirePinForReports
        )
    }

    /**
     * The default preference applies when no value is stored, or when fromStorageValue returns
     * null for the stored text.
     */
    fun loadAppLanguagePreference(): AppLanguagePreference =
        getString("app.language_preference")
            ?.let { storedValue -> AppLanguagePreference.fromStorageValue(storedValue) }
            ?: AppLanguageManager.defaultPreference

    fun saveDesktopUiPreferences(preferences: DesktopUiPreferences) {
        putBoolean("ui.compact_sales_layout", preferences.compactSalesLayout)
        putBoolean("ui.show_sales_header_cards", preferences.showSalesHeaderCards)
        // A blank label is replaced by the default label before writing, so a saved label is never
        // empty.
        putString(
            "ui.transaction_discount_label",
            preferences.transactionDiscountLabel.trim().ifEmpty { DesktopUiPreferences().transactionDiscountLabel }
        )
        putString(
            "ui.tax_label",
            preferences.taxLabel.trim().ifEmpty { DesktopUiPreferences().taxLabel }
        )
        putString(
            "ui.credit_sale_label",
            preferences.creditSaleLabel.trim().ifEmpty { DesktopUiPreferences().creditSaleLabel }
        )
        // The enum constant's name is stored and later read back with valueOf. If a constant is
        // renamed, old stored values fall back to the default.
        putString(
            "ui.item_management_sort_option",
            preferences.itemManagementSortOption.name
        )
        // The dates are stored trimmed and may be empty. The loader keeps an empty date as ""
        // rather than substituting a default.
        putString(
            "ui.report_filter_start_date",
            preferences.reportFilterStartDate.trim()
        )
        putString(
            "ui.report_filter_end_date",
            preferences.reportFilterEndDate.trim()
        )
        putBoolean(
            "ui.report_best_seller_show_sell_price",
            preferences.reportBestSellerShowSellPrice
        )
        putBoolean(
            "ui.report_best_seller_show_discount",
            preferences.reportBestSellerShowDiscount
        )
        putBoolean(
            "ui.auto_update_purchase_item_buy_price",
            preferences.autoUpdatePurchaseItemBuyPrice
        )
    }

    fun saveAppLanguagePreference(preference: AppLanguagePreference) {
        putString("app.language_preference", preference.storageValue)
    }

    /**
     * Values are written unclamped. For example, saving a chunk size of 0 stores "0", but it reads
     * back as 128.
     */
    fun saveDesktopPrinterDeviceSettings(settings: DesktopPrinterDeviceSettings) {
        putInt("printer.serial.baud_rate", settings.serialBaudRate)
        putInt("printer.serial.chunk_size_bytes", settings.serialChunkSizeBytes)
        putInt("printer.serial.chunk_delay_ms", settings.serialChunkDelayMs)
        putInt("printer.serial.connect_delay_ms", settings.serialConnectDelayMs)
        putString("printer.command_profile", settings.commandProfile.name)
        putString("printer.text_encoding", settings.textEncoding.name)
        putBoolean("printer.auto_cut_paper", settings.autoCutPaper)
        putBoolean("printer.init", settings.printerInit)
        putString("printer.cash_drawer", settings.cashDrawer.name)
    }

    fun saveDesktopPinSettings(settings: DesktopPinSettings) {
        val normalizedPin = settings.pin.trim()
        // Both require flags are forced to false when the trimmed PIN is empty. This matches the
        // rule the loader applies.
        val normalized = settings.copy(
            pin = normalizedPin,
            requirePinForItemManagement = settings.requirePinForItemManagement && normalizedPin.isNotEmpty(),
            requirePinForReports = settings.requirePinForReports && normalizedPin.isNotEmpty()
        )
        // An empty PIN removes the key instead of storing "". The loader treats a missing key and
        // a blank value the same way.
        if (normalized.pin.isEmpty()) {
            remove("pin.value")
        } else {
            putString("pin.value", normalized.pin)
        }
        putBoolean("pin.require_item_management", normalized.requirePinForItemManagement)
        putBoolean("pin.require_reports", normalized.requirePinForReports)
    }

    /**
     * The value is trimmed, and a blank result maps to null. A stored "  " therefore reads as if
     * nothing were saved.
     */
    fun getLastSystemPrinterName(): String? {
        return getString("printer.last_system_printer_name")?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun getSelectedEscPosPrinterName(): String? {
        return getString("printer.selected_esc_pos_printer_name")?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun getSelectedEscPosSerialPortPath(): String? {
        return getString("printer.selected_esc_pos_serial_port_path")?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * The name is stored as given, without trimming. The getter trims it on read, and
     * clearLastSystemPrinterName removes the key.
     */
    fun setLastSystemPrinterName(printerName: String) {
        putString("printer.last_system_printer_name", printerName)
    }

    fun setSelectedEscPosPrinterName(printerName: String) {
        putString("printer.selected_esc_pos_printer_name", printerName)
    }

    /**
     * A blank path saved here reads back as null from getSelectedEscPosSerialPortPath.
     */
    fun setSelectedEscPosSerialPortPath(portPath: String) {
        putString("printer.selected_esc_pos_serial_port_path", portPath)
    }

    fun clearLastSystemPrinterName() {
        remove("printer.last_system_printer_name")
    }

    fun clearSelectedEscPosPrinterName() {
        remove("printer.selected_esc_pos_printer_name")
    }

    fun clearSelectedEscPosSerialPortPath() {
        remove("printer.selected_esc_pos_serial_port_path")
    }
}

/**
 * Builds a store backed by the no-argument Settings().
 */
fun createDeviceSettingsStore(): DeviceSettingsStore = DeviceSettingsStore()

/**
 * Lowercasing makes the match case-insensitive, so "True" and "FALSE" parse. Any other text,
 * including "1" or " true", gives null.
 */
internal fun parseBoolean(rawValue: String): Boolean? = when (rawValue.lowercase()) {
    "true" -> true
    "false" -> false
    else -> null
}

/**
 * valueOf matches the exact, case-sensitive constant name and throws IllegalArgumentException for
 * anything else. runCatching turns that exception into null, so the loader uses its default.
 */
internal fun parsePrinterCommandProfile(rawValue: String): DesktopPrinterCommandProfile? =
    runCatching { DesktopPrinterCommandProfile.valueOf(rawValue) }.getOrNull()

/**
 * Same exact-name lookup as above. For example, a stored name with the wrong letter case gives
 * null.
 */
internal fun parsePrinterTextEncoding(rawValue: String): DesktopPrinterTextEncoding? =
    runCatching { DesktopPrinterTextEncoding.valueOf(rawValue) }.getOrNull()

internal fun parsePrinterCashDrawer(rawValue: String): DesktopPrinterCashDrawer? =
    runCatching { DesktopPrinterCashDrawer.valueOf(rawValue) }.getOrNull()

/**
 * Same exact-name lookup, used for the stored item-management sort option.
 */
internal fun parseItemManagementSortOption(rawValue: String): ItemManagementSortOption? =
    runCatching { ItemManagementSortOption.valueOf(rawValue) }.getOrNull()
