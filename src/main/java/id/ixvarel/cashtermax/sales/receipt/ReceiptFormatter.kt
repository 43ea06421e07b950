/*
 * Turns a SalesReceipt into plain monospaced text for either a narrow thermal layout or a wider A4
 * layout, choosing between them by the store's print template. Both layouts write line by line
 * into one StringBuilder through private extension helpers, and share wrap, leftRight and
 * summaryLine to fit text to a fixed character width. The thermal path reads many print settings,
 * such as item order, numbering, spacing and which header fields to show; the A4 path ignores them
 * and always uses the receipt's stored line order. Each layout trims trailing whitespace off the
 * finished string before returning it.
 */
package id.ixvarel.cashtermax.sales.receipt

import id.ixvarel.cashtermax.sales.calculateSaleLineDiscount
import id.ixvarel.cashtermax.sales.formatCompactAmount
import id.ixvarel.cashtermax.sales.formatCurrencyAmount

object ReceiptFormatter {
    fun format(receipt: SalesReceipt): String {
        return when (receipt.storeInfo.printSettings.template) {
            ReceiptTemplate.THERMAL -> formatThermal(receipt)
            ReceiptTemplate.A4 -> formatA4(receipt)
        }
    }

    private fun formatThermal(receipt: SalesReceipt): String {
        val settings = receipt.storeInfo.printSettings
        // Width is clamped to 15..48 characters, so a setting of 0 or 100 still gives a usable
        // layout.
        val width = receipt.storeInfo.charactersPerLine.coerceIn(15, 48)
        val currency = receipt.storeInfo.currencySymbol.ifBlank { "Rp " }
        val builder = StringBuilder()

        builder.appendNonBlank(receipt.storeInfo.shopName)
        builder.appendNonBlank(receipt.storeInfo.shopAddress)
        builder.appendNonBlank(receipt.storeInfo.shopPhone)

        if (settings.printTransactionDate) {
            builder.appendLabelValue("Tgl", receipt.transactionDate)
        }
        if (settings.showCashierOnReceipt) {
            builder.appendLabelValue("Kasir", receipt.cashierName)
        }
        // The customer label is wrapped with continuation lines indented under the value, so with
        // width 32 the 11-character "Pelanggan: " prefix leaves 21 characters per line.
        builder.appendWrappedLabelValue("Pelanggan", receipt.buildCustomerLabel(), width)
        if (settings.printNumberOfItems) {
            builder.appendLabelValue("Jumlah Item", receipt.lines.size.toString())
        }
        if (settings.printReceiptNumber) {
            builder.appendLabelValue("No. Struk", receipt.payId.toString())
        }
        builder.appendLine(repeatChar('=', width))

        // asReversed gives a reversed view of the list, so the sequence numbers below follow the
        // printed order rather than the stored order.
        val orderedLines = when (settings.receiptItemOrder) {
            ReceiptItemOrder.NEWEST_FIRST -> receipt.lines.asReversed()
            ReceiptItemOrder.OLDEST_FIRST -> receipt.lines
        }

        orderedLines.forEachIndexed { index, line ->
            val prefix = if (settings.printItemSequence) "${index + 1}. " else ""
            val itemIndent = prefix.length
            // Falls back from a non-blank name to a non-blank item code and then to the literal
            // "Barang", so every line prints some label.
            val itemName = line.itemName?.trim()?.takeIf { it.isNotEmpty() }
                ?: line.itemCode?.trim()?.takeIf { it.isNotEmpty() } ?: "Barang"
            if (settings.printItemCode) {
                // Item codes get their own lines above the name; the blank filter drops the single
                // empty string that wrap returns for a missing code.
                wrap(line.itemCode?.trim().orEmpty(), (width - 10).coerceAtLeast(1))
                    .filter { it.isNotBlank() }
                    .forEach { builder.appendLine(it) }
            }
            // Names and codes use width - 10, and continuation lines are indented by the prefix
            // length so they sit under the text after "1. ".
            builder.appendWrappedItemName(itemName, prefix, (width - 10).coerceAtLeast(1))

            val qtyAndPrice = "${line.buildQuantityLabel()} x ${formatReceiptNumber(line.sellPrice)}"
            // The quantity line is indented to match the item name, and
            // appendLegacyRightAlignedLine counts that indent when it pads.
            if (itemIndent > 0) builder.append(" ".repeat(itemIndent))
            builder.appendLegacyRightAlignedLine(qtyAndPrice, formatReceiptNumber(line.totalPrice), width)
            builder.append('\n')

            val discount = calculateSaleLineDiscount(
                sellPrice = line.sellPrice,
                quantity = line.quantity,
                discount = line.discount,
                discountType = line.discountType
            )
            // Only a positive discount gets a line, so zero-discount items take a single quantity
            // row.
            if (discount > 0.0) {
                builder.appendLine("(Disc. ${formatReceiptNumber(discount)})")
            }

            // Blank spacer lines go only between items, never after the last one, so the closing
            // separator directly follows the final item.
            if (index < orderedLines.lastIndex) {
                repeat(settings.numberOfLinesBetweenItems.coerceAtLeast(0)) {
                    builder.appendLine()
                }
            }
        }

        builder.appendLine(repeatChar('=', width))
        // The subtotal row appears only when a discount or tax row follows it; otherwise it would
        // just repeat the total.
        val hasSummary = receipt.discountTotalNominal > 0.0 || receipt.taxNominal > 0.0
        if (hasSummary) {
            builder.appendLine(summaryLine("Sub Total", currency, receipt.subTotal, width))
            if (receipt.discountTotalNominal > 0.0) {
                builder.appendLine(
                    summaryLine(
                        receipt.storeInfo.discountLabel.ifBlank { "Diskon" },
                        currency,
                        receipt.discountTotalNominal,
                        width
                    )
                )
            }
            if (receipt.taxNominal > 0.0) {
                val taxLabel = receipt.storeInfo.taxLabel.ifBlank {
                    receipt.taxName ?: "PPN"
                }
                builder.appendLine(
                    summaryLine(
                        taxLabel.buildTaxLabel(receipt.taxPercent),
                        currency,
                        receipt.taxNominal,
                        width
                    )
                )
            }
        }

        builder.appendLine(summaryLine("Total", currency, receipt.totalAmount, width))
        builder.appendLine(summaryLine("Bayar", currency, receipt.payAmount, width))
        builder.appendLine(
            summaryLine(
                if (receipt.changeAmount < 0.0) {
                    receipt.storeInfo.creditSaleLabel.ifBlank { "Hutang" }
                } else {
                    "Kembali"
                },
                currency,
                if (receipt.changeAmount < 0.0) receipt.receivableAmount else receipt.changeAmount,
                width
            )
        )

        builder.appendLine("")
        receipt.storeInfo.footer?.trim()?.takeIf { it.isNotEmpty() }?.let { footer ->
            wrap(footer, width).forEach { builder.appendLine(it) }
        }
        if (settings.printPrintedDate) {
            val printedAt = receipt.printedAt?.takeIf { it.isNotBlank() }
            if (printedAt != null) {
                // The printed-at text replaces the closing '=' line rather than adding a line
                // under it.
                builder.appendCenteredSeparatorText(printedAt, width)
            } else {
                builder.append(repeatChar('=', width))
            }
        } else {
            builder.append(repeatChar('=', width))
        }
        repeat(settings.numberOfLinesFeed.coerceAtLeast(0)) {
            builder.appendLine()
        }

        // trimEnd strips all trailing whitespace, including any blank lines appended by the feed
        // loop just above.
        return builder.toString().trimEnd()
    }

    private fun formatA4(receipt: SalesReceipt): String {
        // A4 allows a wider clamp of 32..80 and prints header fields without checking any print
        // settings; appendLabelValue still skips blank values.
        val width = receipt.storeInfo.charactersPerLine.coerceIn(32, 80)
        val currency = receipt.storeInfo.currencySymbol.ifBlank { "Rp " }
        val builder = StringBuilder()

        receipt.storeInfo.shopName?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.appendCentered(it, width) }
        receipt.storeInfo.shopAddress?.trim()?.takeIf { it.isNotEmpty() }?.let { address ->
            wrap(address, width).forEach { builder.appendCentered(it, width) }
        }
        receipt.storeInfo.shopPhone?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.appendCentered(it, width) }
        builder.appendLine("")
        builder.appendLabelValue("Tanggal", receipt.transactionDate)
        builder.appendLabelValue("No. Struk", receipt.payId.toString())
        builder.appendLabelValue("Kasir", receipt.cashierName)
        builder.appendLabelValue("Pelanggan", receipt.buildCustomerLabel())
        builder.appendLabelValue("Cara Bayar", receipt.paymentMethod)
        builder.appendLine(repeatChar('-', width))
        // The "Barang"/"Total" heading uses leftRight, the same alignment as each item's detail
        // row, so the totals column lines up.
        builder.appendLine(leftRight("Barang", "Total", width))
        builder.appendLine(repeatChar('-', width))

        receipt.lines.forEachIndexed { index, line ->
            val itemName = line.itemName?.trim()?.takeIf { it.isNotEmpty() }
                ?: line.itemCode?.trim()?.takeIf { it.isNotEmpty() } ?: "Barang"
            wrap(itemName, width).forEach { builder.appendLine(it) }
            val detail = "${line.buildQuantityLabel()} x ${formatReceiptNumber(line.sellPrice)}"
            builder.appendLine(leftRight(detail, formatReceiptNumber(line.totalPrice), width))
            if (index < receipt.lines.lastIndex) {
                builder.appendLine()
            }
        }

        builder.appendLine(repeatChar('-', width))
        builder.appendLine(summaryLine("Subtotal", currency, receipt.subTotal, width))
        if (receipt.discountTotalNominal > 0.0) {
            builder.appendLine(
                summaryLine(
                    receipt.storeInfo.discountLabel.ifBlank { "Diskon" },
                    currency,
                    receipt.discountTotalNominal,
                    width
                )
            )
        }
        if (receipt.taxNominal > 0.0) {
            builder.appendLine(
                summaryLine(
                    (receipt.storeInfo.taxLabel.ifBlank { receipt.taxName ?: "PPN" })
                        .buildTaxLabel(receipt.taxPercent),
                    currency,
                    receipt.taxNominal,
                    width
                )
            )
        }
        builder.appendLine(summaryLine("Total", currency, receipt.totalAmount, width))
        builder.appendLine(summaryLine("Bayar", currency, receipt.payAmount, width))
        builder.appendLine(
            summaryLine(
                if (receipt.changeAmount < 0.0) {
                    receipt.storeInfo.creditSaleLabel.ifBlank { "Hutang" }
                } else {
                    "Kembali"
                },
                currency,
                if (receipt.changeAmount < 0.0) receipt.receivableAmount else receipt.changeAmount,
                width
            )
        )

        // The footer block, including its spacer and separator, is only written when the footer
        // has non-blank text.
        receipt.storeInfo.footer?.trim()?.takeIf { it.isNotEmpty() }?.let { footer ->
            builder.appendLine("")
            builder.appendLine(repeatChar('-', width))
            wrap(footer, width).forEach { builder.appendLine(it) }
        }

        return builder.toString().trimEnd()
    }

    private fun StringBuilder.appendNonBlank(value: String?) {
        value?.trim()?.takeIf { it.isNotEmpty() }?.let { appendLine(it) }
    }

    private fun StringBuilder.appendLabelValue(label: String, value: String?) {
        value?.trim()?.takeIf { it.isNotEmpty() }?.let { appendLine("$label: $it") }
    }

    /**
     * Writes nothing for a null or blank value, so the label never appears with an empty value.
     */
    private fun StringBuilder.appendWrappedLabelValue(label: String, value: String?, width: Int) {
        val text = value?.trim() ?: return
        if (text.isEmpty()) return
        val prefix = "$label: "
        val wrapped = wrap(text, (width - prefix.length).coerceAtLeast(1))
        wrapped.forEachIndexed { index, line ->
            if (index == 0) {
                appendLine(prefix + line)
            } else {
                append(" ".repeat(prefix.length))
                appendLine(line)
            }
        }
    }

    private fun StringBuilder.appendCentered(value: String, width: Int) {
        val text = value.trim()
        // Padding is floored and kept non-negative, so text longer than the width is printed flush
        // left, and no trailing spaces are added.
        val padding = ((width - text.length) / 2).coerceAtLeast(0)
        appendLine(" ".repeat(padding) + text)
    }

    /**
     * Writes one row of '=' with the text in the middle and no line break; width 32 with a
     * 10-character text gives 10 '=', a space, the text, a space and 10 '='. Text longer than
     * width - 2 gets no '=' and overruns the width.
     */
    private fun StringBuilder.appendCenteredSeparatorText(value: String, width: Int) {
        val text = value.trim()
        val innerGap = width - text.length - 2
        val remaining = innerGap.coerceAtLeast(0)
        val left = remaining / 2
        val right = remaining - left
        append("=".repeat(left))
        append(' ')
        append(text)
        append(' ')
        append("=".repeat(right))
    }

    private fun StringBuilder.appendWrappedItemName(value: String, prefix: String, width: Int) {
        val wrapped = wrap(value, (width - prefix.length).coerceAtLeast(1))
        wrapped.forEachIndexed { index, line ->
            if (index == 0) {
                appendLine(prefix + line)
            } else {
                append(" ".repeat(prefix.length))
                appendLine(line)
            }
        }
    }

    /**
     * Pads the left text with spaces so the right text ends at column width. When the last newline
     * sits after index width - 10, the current line length is length - start, which counts the
     * newline itself, so width + 1 is used. For example, width 32, a 3-space indent, a 9-character
     * left text and a 6-character right text give leftWidth 13, spaceWidth 20 and 14 spaces, for
     * 32 columns in total. When the last newline is at or before width - 10, start itself is used
     * as the measure. At least one space is always written.
     */
    private fun StringBuilder.appendLegacyRightAlignedLine(left: String, right: String, width: Int) {
        append(left)
        val start = lastIndexOf("\n")
        val leftWidth = if (start > width - 10) length - start else start
        val spaceWidth = width + 1 - leftWidth
        repeat((spaceWidth - right.length).coerceAtLeast(1)) { append(' ') }
        append(right)
    }

    private fun SalesReceipt.buildCustomerLabel(): String? {
        val name = customerName?.trim().orEmpty()
        val contact = listOfNotNull(
            customerPhone?.trim()?.takeIf { it.isNotEmpty() },
            customerEmail?.trim()?.takeIf { it.isNotEmpty() }
        ).joinToString(" / ")
        return when {
            name.isNotEmpty() && contact.isNotEmpty() -> "$name ($contact)"
            name.isNotEmpty() -> name
            contact.isNotEmpty() -> contact
            else -> null
        }
    }

    private fun SalesReceiptLine.buildQuantityLabel(): String {
        // The unit is appended after a space only when it is non-blank, so a line with no unit
        // prints just the number.
        val quantityText = formatCompactAmount(quantity)
        val unitText = unit?.trim()?.takeIf { it.isNotEmpty() }
        return unitText?.let { "$quantityText $it" } ?: quantityText
    }

    private fun String.buildTaxLabel(percent: Double): String {
        // A blank label becomes "Pajak", and a positive rate is appended, so a label of "PPN" with
        // 11.0 comes out as the label, a space, the compact-formatted 11 and a percent sign.
        val taxName = trim().ifEmpty { "Pajak" }
        return if (percent > 0.0) {
            "$taxName ${formatCompactAmount(percent)}%"
        } else {
            taxName
        }
    }

    private fun summaryLine(label: String, currency: String, amount: Double, width: Int): String {
        val value = "$currency${formatCurrencyAmount(amount)}"
        return leftRight(label, value, width)
    }

    /**
     * Both sides are trimmed before measuring. If they cannot fit with at least one space between
     * them, the right side moves to its own line, and the returned string then holds an embedded
     * newline.
     */
    private fun leftRight(left: String, right: String, width: Int): String {
        val cleanLeft = left.trim()
        val cleanRight = right.trim()
        val gap = width - cleanLeft.length - cleanRight.length
        return if (gap >= 1) {
            "$cleanLeft${" ".repeat(gap)}$cleanRight"
        } else {
            "$cleanLeft\n$cleanRight"
        }
    }

    /**
     * Breaks at the last space, '/' or '-' inside the first width characters, or hard-cuts at
     * width when none is found past index 0. For example, "Kopi Susu Gula Aren" at width 10 breaks
     * at index 9, giving "Kopi Susu" and "Gula Aren". A '/' or '-' break character starts the next
     * line, and an empty input yields one empty string.
     */
    private fun wrap(value: String, width: Int): List<String> {
        val text = value.trim()
        if (text.length <= width) return listOf(text)
        val lines = mutableListOf<String>()
        var remaining = text
        while (remaining.length > width) {
            var breakAt = remaining.substring(0, width)
                .run { listOf(lastIndexOf(' '), lastIndexOf('/'), lastIndexOf('-')).maxOrNull() ?: -1 }
            if (breakAt <= 0) breakAt = width
            lines += remaining.substring(0, breakAt).trimEnd()
            remaining = remaining.substring(breakAt).trimStart()
        }
        if (remaining.isNotEmpty()) lines += remaining
        return lines
    }

    private fun formatReceiptNumber(value: Double): String = formatCurrencyAmount(value)

    /**
     * A negative count becomes 0, so an unusual width gives an empty string instead of an
     * exception.
     */
    private fun repeatChar(value: Char, count: Int): String = buildString(count.coerceAtLeast(0)) {
        repeat(count.coerceAtLeast(0)) { append(value) }
    }
}
