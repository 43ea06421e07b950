/*
 * Converts stored receipt and metadata strings to typed values and back, returning null rather
 * than throwing on unknown text, and supplies the JVM repository factory.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.sales.receipt.ReceiptItemOrder
import id.ixvarel.cashtermax.sales.receipt.ReceiptOutputMode
import id.ixvarel.cashtermax.sales.receipt.ReceiptTemplate

internal fun parseReceiptTemplate(value: String): ReceiptTemplate? =
    runCatching { ReceiptTemplate.valueOf(value) }.getOrNull()

internal fun parseReceiptOutputMode(value: String): ReceiptOutputMode? =
    runCatching { ReceiptOutputMode.valueOf(value) }.getOrNull()

/**
 * Accepts trimmed lowercase spellings first, so " Newest_First " gives NEWEST_FIRST; anything else
 * must match an enum name exactly, untrimmed.
 */
internal fun parseReceiptItemOrder(value: String): ReceiptItemOrder? {
    val normalized = value.trim().lowercase()
    return when (normalized) {
        "newest_first" -> ReceiptItemOrder.NEWEST_FIRST
        "oldest_first" -> ReceiptItemOrder.OLDEST_FIRST
        else -> runCatching { ReceiptItemOrder.valueOf(value) }.getOrNull()
    }
}

/**
 * "TRUE " or "1" gives true; null, blank or "yes" gives null.
 */
internal fun String?.toBooleanMetadata(): Boolean? =
    when (this?.trim()?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }

internal fun booleanMetadata(value: Boolean): String = if (value) "1" else "0"

fun createSalesRepository(): SalesRepository = JvmSalesRepository()
