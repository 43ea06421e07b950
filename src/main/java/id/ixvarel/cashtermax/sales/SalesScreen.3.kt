package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.DesktopUiPreferences

// Helpers that take a trimmed label from the settings screen, replace a blank label with the
// default label, and pass the updated desktop UI preferences to the save callback.
internal fun saveTransactionDiscountLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    // A blank or whitespace-only label falls back to the constructor default, not to the currently
    // saved label, so clearing the field restores the default.
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().transactionDiscountLabel }
    // Only this label changes; copy carries every other preference over unchanged.
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(transactionDiscountLabel = normalizedLabel)
    )
}

internal fun saveTaxLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().taxLabel }
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(taxLabel = normalizedLabel)
    )
}

internal fun saveCreditSaleLabel(
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    desktopUiPreferences: DesktopUiPreferences,
    label: String
) {
    val normalizedLabel = label.trim().ifBlank { DesktopUiPreferences().creditSaleLabel }
    onSaveDesktopUiPreferences(
        desktopUiPreferences.copy(creditSaleLabel = normalizedLabel)
    )
}
