package id.ixvarel.cashtermax.sales

// Lines already in the cart add the imported quantity and take the imported price and stock;
// imported lines that are new to the cart are placed before the existing ones.
private fun mergeImportedCartLines(
    existingLines: List<PurchaseCartLine>,
    importedLines: List<PurchaseCartLine>
): List<PurchaseCartLine> {
    // With duplicate uids among imports, the last line wins when updating an existing line.
    val importedByUid = importedLines.associateBy { it.itemUid }
    val updatedExisting = existingLines.map { existing ->
        importedByUid[existing.itemUid]?.let { importedLine ->
            existing.copy(
                buyPriceInput = importedLine.buyPriceInput,
                quantityInput = formatCompactAmount(existing.quantity + importedLine.quantity),
                stock = importedLine.stock,
                stockEnabled = importedLine.stockEnabled
            )
        } ?: existing
    }
    val existingUids = existingLines.map { it.itemUid }.toSet()
    // Imported duplicates of a new uid are all kept here, unmerged.
    val appendedImports = importedLines.filterNot { it.itemUid in existingUids }
    return appendedImports + updatedExisting
}

private fun PurchaseCatalogItem.toPurchaseCartLine(): PurchaseCartLine {
    return PurchaseCartLine(
        itemUid = uid,
        itemCode = itemCode,
        itemName = itemName,
        buyPriceInput = formatCompactAmount(buyPrice),
        quantityInput = "1",
        unit = unit,
        stock = stock,
        stockEnabled = stockEnabled
    )
}

private fun isDecimalInputCandidate(value: String): Boolean {
    // An empty string passes, since all() is true with no characters.
    return value.all { it.isDigit() || it == '.' || it == ',' }
}

/**
 * Null becomes an empty string, so codes compare case- and whitespace-insensitively.
 */
private fun String?.normalizedItemCode(): String {
    return this
        ?.trim()
        ?.lowercase()
        .orEmpty()
}
