/*
 * Defines the string keys used with DeviceSettingsStore, grouped by dotted prefixes such as app,
 * session, entitlement, printer, ui, pin and window. Every key is a compile-time constant except
 * the entitlement cache key, which is built for each user.
 */
package id.ixvarel.cashtermax.device

object DeviceSettingsKeys {
    const val APP_LANGUAGE_PREFERENCE = "app.language_preference"
    const val SESSION_JSON = "session.user_session"
    private const val DESKTOP_ENTITLEMENT_CACHE_PREFIX = "entitlement.desktop."

    /**
     * The user id is appended directly to the prefix, so "u42" gives "entitlement.desktop.u42",
     * and each user gets a separate cache entry.
     */
    fun desktopEntitlementCache(userId: String): String = DESKTOP_ENTITLEMENT_CACHE_PREFIX + userId
    const val LAST_SYSTEM_PRINTER_NAME = "printer.last_system_printer_name"
    const val SELECTED_ESC_POS_PRINTER_NAME = "printer.selected_esc_pos_printer_name"
    const val SELECTED_ESC_POS_SERIAL_PORT_PATH = "printer.selected_esc_pos_serial_port_path"
    /**
     * Serial printer settings share the "printer.serial." prefix, which keeps them apart from the
     * printer selection keys above.
     */
    const val PRINTER_SERIAL_BAUD_RATE = "printer.serial.baud_rate"
    const val PRINTER_SERIAL_CHUNK_SIZE_BYTES = "printer.serial.chunk_size_bytes"
    const val PRINTER_SERIAL_CHUNK_DELAY_MS = "printer.serial.chunk_delay_ms"
    const val PRINTER_SERIAL_CONNECT_DELAY_MS = "printer.serial.connect_delay_ms"
    const val PRINTER_COMMAND_PROFILE = "printer.command_profile"
    const val PRINTER_TEXT_ENCODING = "printer.text_encoding"
    const val PRINTER_AUTO_CUT_PAPER = "printer.auto_cut_paper"
    const val PRINTER_INIT = "printer.init"
    const val PRINTER_CASH_DRAWER = "printer.cash_drawer"
    const val UI_COMPACT_SALES_LAYOUT = "ui.compact_sales_layout"
    const val UI_SHOW_SALES_HEADER_CARDS = "ui.show_sales_header_cards"
    const val UI_TRANSACTION_DISCOUNT_LABEL = "ui.transaction_discount_label"
    const val UI_TAX_LABEL = "ui.tax_label"
    const val UI_CREDIT_SALE_LABEL = "ui.credit_sale_label"
    const val UI_ITEM_MANAGEMENT_SORT_OPTION = "ui.item_management_sort_option"
    const val UI_REPORT_FILTER_START_DATE = "ui.report_filter_start_date"
    const val UI_REPORT_FILTER_END_DATE = "ui.report_filter_end_date"
    const val UI_REPORT_BEST_SELLER_SHOW_SELL_PRICE = "ui.report_best_seller_show_sell_price"
    const val UI_REPORT_BEST_SELLER_SHOW_DISCOUNT = "ui.report_best_seller_show_discount"
    const val UI_AUTO_UPDATE_PURCHASE_ITEM_BUY_PRICE = "ui.auto_update_purchase_item_buy_price"
    const val PIN_VALUE = "pin.value"
    const val PIN_REQUIRE_ITEM_MANAGEMENT = "pin.require_item_management"
    const val PIN_REQUIRE_REPORTS = "pin.require_reports"
    /**
     * The six window keys are read, written and removed as a group by the main-window preference
     * functions. The two position keys are always written or removed together.
     */
    const val WINDOW_MAIN_WIDTH_DP = "window.main.width_dp"
    const val WINDOW_MAIN_HEIGHT_DP = "window.main.height_dp"
    const val WINDOW_MAIN_POSITION_X_DP = "window.main.position_x_dp"
    const val WINDOW_MAIN_POSITION_Y_DP = "window.main.position_y_dp"
    const val WINDOW_MAIN_PLACEMENT = "window.main.placement"
    const val WINDOW_ACTIVE_COUNT = "window.active_count"
}
