/*
 * Declares each UI text of the app as a lazily built StringResource and then registers them all by
 * their short names. Every resource carries two ResourceItems that point into packed .cvr files
 * under MD. One is qualified by LanguageQualifier("en") and the other has no qualifier, which
 * Compose resources uses when no qualified item matches the current language. An item names a
 * file, a byte offset and a byte count, so each text is read as a slice of that file.
 * _collectCommonMainString0Resources reads every property, which forces each lazy and fills a map
 * keyed by the short name.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dalrinex.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Shared prefix for every item path below. The values-en and values folders under it differ only
 * by the qualifier their items carry. Changing this prefix moves every path at once.
 */
private const val MD: String = "composeResources/dalrinex.composeapp.generated.resources/"

/**
 * Entries in each .cvr file sit back to back with one byte between them. Here the English slice is
 * bytes 0 to 131 and the next entry starts at 133. The unqualified slice is bytes 0 to 139 and the
 * next entry starts at 141.
 */
internal val Res.string.access_blocked_purchase_info: StringResource by lazy {
      // The first argument is the id with its "string:" prefix. The second is the bare key, which
      // the collect function also uses as its map key.
      StringResource("string:access_blocked_purchase_info", "access_blocked_purchase_info", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 0, 132),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 0, 140),
      ))
    }

/**
 * Worked: 0 + 132 + 1 = 133 in the English file and 0 + 140 + 1 = 141 in the unqualified one. The
 * two files' offsets drift apart wherever their texts differ in length.
 */
internal val Res.string.access_blocked_title: StringResource by lazy {
      StringResource("string:access_blocked_title", "access_blocked_title", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 133, 64),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 141, 72),
      ))
    }

/**
 * Both texts are 29 bytes, yet the offsets are 198 and 214. The earlier entries were longer in the
 * unqualified file: 133 + 64 + 1 = 198, while 141 + 72 + 1 = 214.
 */
internal val Res.string.common_cancel: StringResource by lazy {
      StringResource("string:common_cancel", "common_cancel", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 198, 29),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 214, 29),
      ))
    }

/**
 * lazy builds this StringResource on its first read and returns the same instance afterwards. It
 * uses lazy's default synchronized initialization, so concurrent first reads still get one object.
 */
internal val Res.string.common_checking: StringResource by lazy {
      StringResource("string:common_checking", "common_checking", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 228, 39),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 244, 39),
      ))
    }

/**
 * 228 + 39 + 1 = 268 and 244 + 39 + 1 = 284. Each offset is the previous entry's offset plus its
 * size plus one, so the gap between the files stays 16 bytes.
 */
internal val Res.string.common_close: StringResource by lazy {
      StringResource("string:common_close", "common_close", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 268, 28),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 284, 28),
      ))
    }

/**
 * The sizes differ here, 38 against 34. From the next entry on, the gap between the two files'
 * offsets shrinks from 16 to 12 bytes: 297 + 38 + 1 = 336 and 313 + 34 + 1 = 348.
 */
internal val Res.string.common_loading: StringResource by lazy {
      StringResource("string:common_loading", "common_loading", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 297, 38),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 313, 34),
      ))
    }

internal val Res.string.common_sign_out: StringResource by lazy {
      StringResource("string:common_sign_out", "common_sign_out", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 336, 35),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 348, 31),
      ))
    }

/**
 * 336 + 35 + 1 = 372 and 348 + 31 + 1 = 380. Entries keep the same alphabetical order in both
 * files, which is why one chain of offsets per file is enough.
 */
internal val Res.string.common_try_again: StringResource by lazy {
      StringResource("string:common_try_again", "common_try_again", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 372, 36),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 380, 36),
      ))
    }

/**
 * The English slice runs from 409 for 65 bytes and the unqualified one from 417 for 69 bytes.
 * Editing either text shifts every later offset in that file only.
 */
internal val Res.string.desktop_access_active: StringResource by lazy {
      StringResource("string:desktop_access_active", "desktop_access_active", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 409, 65),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 417, 69),
      ))
    }

/**
 * 409 + 65 + 1 = 475 and 417 + 69 + 1 = 487. The item sizes are byte counts, so they need not
 * match a character count of the text.
 */
internal val Res.string.desktop_access_expired_at_unix: StringResource by lazy {
      StringResource("string:desktop_access_expired_at_unix", "desktop_access_expired_at_unix", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 475, 70),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 487, 74),
      ))
    }

internal val Res.string.desktop_access_offline: StringResource by lazy {
      StringResource("string:desktop_access_offline", "desktop_access_offline", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 546, 90),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 562, 94),
      ))
    }

/**
 * This is the longest English slice so far: 114 bytes from offset 637, so its last byte is 750.
 * The unqualified item spans 118 bytes from 657.
 */
internal val Res.string.desktop_access_process_blocked_message: StringResource by lazy {
      StringResource("string:desktop_access_process_blocked_message", "desktop_access_process_blocked_message", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 637, 114),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 657, 118),
      ))
    }

/**
 * 637 + 114 + 1 = 752 and 657 + 118 + 1 = 776. Both slices are 60 bytes long.
 */
internal val Res.string.desktop_access_process_blocked_retry: StringResource by lazy {
      StringResource("string:desktop_access_process_blocked_retry", "desktop_access_process_blocked_retry", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 752, 60),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 776, 60),
      ))
    }

internal val Res.string.desktop_access_process_blocked_title: StringResource by lazy {
      StringResource("string:desktop_access_process_blocked_title", "desktop_access_process_blocked_title", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 813, 76),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 837, 88),
      ))
    }

/**
 * 813 + 76 + 1 = 890 and 837 + 88 + 1 = 926. The 88-byte unqualified title above widens the gap
 * between the files from 24 to 36 bytes.
 */
internal val Res.string.help_open_whatsapp: StringResource by lazy {
      StringResource("string:help_open_whatsapp", "help_open_whatsapp", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 890, 46),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 926, 46),
      ))
    }

internal val Res.string.help_title: StringResource by lazy {
      StringResource("string:help_title", "help_title", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 937, 26),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 973, 30),
      ))
    }

/**
 * 937 + 26 + 1 = 964 and 973 + 30 + 1 = 1004. From here the unqualified file runs 40 bytes ahead.
 */
internal val Res.string.menu_cashier: StringResource by lazy {
      StringResource("string:menu_cashier", "menu_cashier", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 964, 32),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1004, 28),
      ))
    }

internal val Res.string.menu_display_settings: StringResource by lazy {
      StringResource("string:menu_display_settings", "menu_display_settings", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 997, 53),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1033, 57),
      ))
    }

internal val Res.string.menu_help: StringResource by lazy {
      StringResource("string:menu_help", "menu_help", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1051, 25),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1091, 29),
      ))
    }

/**
 * 1051 + 25 + 1 = 1077 and 1091 + 29 + 1 = 1121. A wrong size in any item cuts or overruns its
 * text and lands on the neighbouring entry's bytes.
 */
internal val Res.string.menu_item_management: StringResource by lazy {
      StringResource("string:menu_item_management", "menu_item_management", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1077, 44),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1121, 48),
      ))
    }

internal val Res.string.menu_more: StringResource by lazy {
      StringResource("string:menu_more", "menu_more", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1122, 25),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1170, 29),
      ))
    }

/**
 * 1122 + 25 + 1 = 1148 and 1170 + 29 + 1 = 1200. Each ResourceItem is read on its own, so the two
 * files never need equal lengths.
 */
internal val Res.string.menu_pin_settings: StringResource by lazy {
      StringResource("string:menu_pin_settings", "menu_pin_settings", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1148, 41),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1200, 45),
      ))
    }

internal val Res.string.menu_print_settings: StringResource by lazy {
      StringResource("string:menu_print_settings", "menu_print_settings", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1190, 47),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1246, 51),
      ))
    }

/**
 * The two slices have equal size, 33 bytes, at 1238 and 1298. The 60-byte gap between the files
 * set by the earlier entries carries through unchanged.
 */
internal val Res.string.menu_purchase: StringResource by lazy {
      StringResource("string:menu_purchase", "menu_purchase", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1238, 33),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1298, 33),
      ))
    }

internal val Res.string.menu_receipt_identity: StringResource by lazy {
      StringResource("string:menu_receipt_identity", "menu_receipt_identity", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1272, 53),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1332, 49),
      ))
    }

/**
 * 1272 + 53 + 1 = 1326 and 1332 + 49 + 1 = 1382. Here the English text is longer than the
 * unqualified one, so the gap narrows to 56.
 */
internal val Res.string.menu_refresh: StringResource by lazy {
      StringResource("string:menu_refresh", "menu_refresh", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1326, 32),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1382, 32),
      ))
    }

internal val Res.string.menu_refresh_data: StringResource by lazy {
      StringResource("string:menu_refresh_data", "menu_refresh_data", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1359, 41),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1415, 45),
      ))
    }

internal val Res.string.menu_report: StringResource by lazy {
      StringResource("string:menu_report", "menu_report", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1401, 31),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1461, 31),
      ))
    }

/**
 * 1401 + 31 + 1 = 1433 and 1461 + 31 + 1 = 1493. The English slice is 60 bytes and the unqualified
 * one 56.
 */
internal val Res.string.menu_transaction_history: StringResource by lazy {
      StringResource("string:menu_transaction_history", "menu_transaction_history", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1433, 60),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1493, 56),
      ))
    }

/**
 * This is one of three PIN unlock messages, each in its own slice. 1433 + 60 + 1 = 1494 and 1493 +
 * 56 + 1 = 1550.
 */
internal val Res.string.pin_unlock_item_management_message: StringResource by lazy {
      StringResource("string:pin_unlock_item_management_message", "pin_unlock_item_management_message", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1494, 90),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1550, 98),
      ))
    }

internal val Res.string.pin_unlock_pin_settings_message: StringResource by lazy {
      StringResource("string:pin_unlock_pin_settings_message", "pin_unlock_pin_settings_message", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1585, 87),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1649, 95),
      ))
    }

/**
 * 1585 + 87 + 1 = 1673 and 1649 + 95 + 1 = 1745. The unqualified offsets now lead by 72.
 */
internal val Res.string.pin_unlock_report_message: StringResource by lazy {
      StringResource("string:pin_unlock_report_message", "pin_unlock_report_message", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1673, 73),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1745, 81),
      ))
    }

internal val Res.string.pin_unlock_title: StringResource by lazy {
      StringResource("string:pin_unlock_title", "pin_unlock_title", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1747, 36),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1827, 40),
      ))
    }

/**
 * 1747 + 36 + 1 = 1784 and 1827 + 40 + 1 = 1868. Both slices are 40 bytes.
 */
internal val Res.string.pin_unlock_wrong: StringResource by lazy {
      StringResource("string:pin_unlock_wrong", "pin_unlock_wrong", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1784, 40),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1868, 40),
      ))
    }

/**
 * 1784 + 40 + 1 = 1825 and 1868 + 40 + 1 = 1909. The full and _short variants that follow are
 * separate entries with their own slices, not cuts of one text.
 */
internal val Res.string.sales_bottom_connect: StringResource by lazy {
      StringResource("string:sales_bottom_connect", "sales_bottom_connect", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1825, 48),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1909, 52),
      ))
    }

internal val Res.string.sales_bottom_connect_short: StringResource by lazy {
      StringResource("string:sales_bottom_connect_short", "sales_bottom_connect_short", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1874, 46),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1962, 46),
      ))
    }

/**
 * 1874 + 46 + 1 = 1921 and 1962 + 46 + 1 = 2009. Both slices are 55 bytes.
 */
internal val Res.string.sales_bottom_disconnect: StringResource by lazy {
      StringResource("string:sales_bottom_disconnect", "sales_bottom_disconnect", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1921, 55),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2009, 55),
      ))
    }

internal val Res.string.sales_bottom_disconnect_short: StringResource by lazy {
      StringResource("string:sales_bottom_disconnect_short", "sales_bottom_disconnect_short", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 1977, 53),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2065, 49),
      ))
    }

/**
 * 1977 + 53 + 1 = 2031 and 2065 + 49 + 1 = 2115. Both slices are 58 bytes.
 */
internal val Res.string.sales_bottom_preparing: StringResource by lazy {
      StringResource("string:sales_bottom_preparing", "sales_bottom_preparing", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2031, 58),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2115, 58),
      ))
    }

internal val Res.string.sales_bottom_preparing_short: StringResource by lazy {
      StringResource("string:sales_bottom_preparing_short", "sales_bottom_preparing_short", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2090, 52),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2174, 56),
      ))
    }

internal val Res.string.sales_bottom_print: StringResource by lazy {
      StringResource("string:sales_bottom_print", "sales_bottom_print", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2143, 46),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2231, 42),
      ))
    }

/**
 * 2143 + 46 + 1 = 2190 and 2231 + 42 + 1 = 2274. Both slices are 74 bytes, kept as their own entry
 * next to sales_bottom_print.
 */
internal val Res.string.sales_bottom_print_content_description: StringResource by lazy {
      StringResource("string:sales_bottom_print_content_description", "sales_bottom_print_content_description", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2190, 74),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2274, 74),
      ))
    }

internal val Res.string.sales_bottom_printer_connection: StringResource by lazy {
      StringResource("string:sales_bottom_printer_connection", "sales_bottom_printer_connection", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2265, 63),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2349, 59),
      ))
    }

/**
 * 2265 + 63 + 1 = 2329 and 2349 + 59 + 1 = 2409.
 */
internal val Res.string.sales_bottom_printer_processing: StringResource by lazy {
      StringResource("string:sales_bottom_printer_processing", "sales_bottom_printer_processing", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2329, 67),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2409, 67),
      ))
    }

internal val Res.string.sales_bottom_printer_processing_short: StringResource by lazy {
      StringResource("string:sales_bottom_printer_processing_short", "sales_bottom_printer_processing_short", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2397, 65),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2477, 61),
      ))
    }

/**
 * 2397 + 65 + 1 = 2463 and 2477 + 61 + 1 = 2539.
 */
internal val Res.string.sales_bottom_printing: StringResource by lazy {
      StringResource("string:sales_bottom_printing", "sales_bottom_printing", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2463, 57),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2539, 53),
      ))
    }

internal val Res.string.sales_bottom_printing_short: StringResource by lazy {
      StringResource("string:sales_bottom_printing_short", "sales_bottom_printing_short", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2521, 51),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2593, 51),
      ))
    }

/**
 * 2521 + 51 + 1 = 2573 and 2593 + 51 + 1 = 2645. The English slice is 40 bytes and the unqualified
 * one 36.
 */
internal val Res.string.sales_bottom_process: StringResource by lazy {
      StringResource("string:sales_bottom_process", "sales_bottom_process", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2573, 40),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2645, 36),
      ))
    }

internal val Res.string.sales_bottom_processing: StringResource by lazy {
      StringResource("string:sales_bottom_processing", "sales_bottom_processing", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2614, 51),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2682, 47),
      ))
    }

/**
 * 2614 + 51 + 1 = 2666 and 2682 + 47 + 1 = 2730. The unqualified slice is 8 bytes longer than the
 * English one.
 */
internal val Res.string.sales_compact_cart_tab: StringResource by lazy {
      StringResource("string:sales_compact_cart_tab", "sales_compact_cart_tab", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2666, 46),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2730, 54),
      ))
    }

internal val Res.string.sales_compact_summary_tab: StringResource by lazy {
      StringResource("string:sales_compact_summary_tab", "sales_compact_summary_tab", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2713, 45),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2785, 45),
      ))
    }

/**
 * 2713 + 45 + 1 = 2759 and 2785 + 45 + 1 = 2831.
 */
internal val Res.string.stock_insufficient_title: StringResource by lazy {
      StringResource("string:stock_insufficient_title", "stock_insufficient_title", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2759, 56),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2831, 56),
      ))
    }

/**
 * This is the last entry. The English slice ends before byte 2816 + 86 = 2902 and the unqualified
 * one before 2888 + 102 = 2990.
 */
internal val Res.string.support_whatsapp_label: StringResource by lazy {
      StringResource("string:support_whatsapp_label", "support_whatsapp_label", setOf(
        ResourceItem(setOf(LanguageQualifier("en")), "${MD}values-en/strings.commonMain.cvr", 2816, 86),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2888, 102),
      ))
    }

/**
 * Puts each resource into the caller's map under its bare key. Reading each property here runs its
 * lazy initializer, so every StringResource exists once this returns. map.put replaces any earlier
 * value with the same key, and all keys here are distinct.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // The key is the second StringResource argument, not the id with the "string:" prefix. A lookup
  // by "string:access_blocked_purchase_info" would miss.
  map.put("access_blocked_purchase_info", Res.string.access_blocked_purchase_info)
  map.put("access_blocked_title", Res.string.access_blocked_title)
  map.put("common_cancel", Res.string.common_cancel)
  map.put("common_checking", Res.string.common_checking)
  map.put("common_close", Res.string.common_close)
  map.put("common_loading", Res.string.common_loading)
  map.put("common_sign_out", Res.string.common_sign_out)
  map.put("common_try_again", Res.string.common_try_again)
  map.put("desktop_access_active", Res.string.desktop_access_active)
  map.put("desktop_access_expired_at_unix", Res.string.desktop_access_expired_at_unix)
  map.put("desktop_access_offline", Res.string.desktop_access_offline)
  map.put("desktop_access_process_blocked_message", Res.string.desktop_access_process_blocked_message)
  map.put("desktop_access_process_blocked_retry", Res.string.desktop_access_process_blocked_retry)
  map.put("desktop_access_process_blocked_title", Res.string.desktop_access_process_blocked_title)
  map.put("help_open_whatsapp", Res.string.help_open_whatsapp)
  map.put("help_title", Res.string.help_title)
  map.put("menu_cashier", Res.string.menu_cashier)
  map.put("menu_display_settings", Res.string.menu_display_settings)
  map.put("menu_help", Res.string.menu_help)
  map.put("menu_item_management", Res.string.menu_item_management)
  map.put("menu_more", Res.string.menu_more)
  map.put("menu_pin_settings", Res.string.menu_pin_settings)
  map.put("menu_print_settings", Res.string.menu_print_settings)
  map.put("menu_purchase", Res.string.menu_purchase)
  map.put("menu_receipt_identity", Res.string.menu_receipt_identity)
  map.put("menu_refresh", Res.string.menu_refresh)
  map.put("menu_refresh_data", Res.string.menu_refresh_data)
  map.put("menu_report", Res.string.menu_report)
  map.put("menu_transaction_history", Res.string.menu_transaction_history)
  map.put("pin_unlock_item_management_message", Res.string.pin_unlock_item_management_message)
  map.put("pin_unlock_pin_settings_message", Res.string.pin_unlock_pin_settings_message)
  map.put("pin_unlock_report_message", Res.string.pin_unlock_report_message)
  // A name left out of this list would still work through its property, but not through a lookup
  // in this map.
  map.put("pin_unlock_title", Res.string.pin_unlock_title)
  map.put("pin_unlock_wrong", Res.string.pin_unlock_wrong)
  map.put("sales_bottom_connect", Res.string.sales_bottom_connect)
  map.put("sales_bottom_connect_short", Res.string.sales_bottom_connect_short)
  map.put("sales_bottom_disconnect", Res.string.sales_bottom_disconnect)
  map.put("sales_bottom_disconnect_short", Res.string.sales_bottom_disconnect_short)
  map.put("sales_bottom_preparing", Res.string.sales_bottom_preparing)
  map.put("sales_bottom_preparing_short", Res.string.sales_bottom_preparing_short)
  map.put("sales_bottom_print", Res.string.sales_bottom_print)
  map.put("sales_bottom_print_content_description", Res.string.sales_bottom_print_content_description)
  map.put("sales_bottom_printer_connection", Res.string.sales_bottom_printer_connection)
  map.put("sales_bottom_printer_processing", Res.string.sales_bottom_printer_processing)
  map.put("sales_bottom_printer_processing_short", Res.string.sales_bottom_printer_processing_short)
  map.put("sales_bottom_printing", Res.string.sales_bottom_printing)
  map.put("sales_bottom_printing_short", Res.string.sales_bottom_printing_short)
  map.put("sales_bottom_process", Res.string.sales_bottom_process)
  map.put("sales_bottom_processing", Res.string.sales_bottom_processing)
  map.put("sales_compact_cart_tab", Res.string.sales_compact_cart_tab)
  map.put("sales_compact_summary_tab", Res.string.sales_compact_summary_tab)
  map.put("stock_insufficient_title", Res.string.stock_insufficient_title)
  // Keys are added in alphabetical order, matching the order of the properties above and of their
  // byte offsets.
  map.put("support_whatsapp_label", Res.string.support_whatsapp_label)
}
