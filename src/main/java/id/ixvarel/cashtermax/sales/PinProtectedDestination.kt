package id.ixvarel.cashtermax.sales

/**
 * Private, so only code in this file can use these values.
 */
private enum class PinProtectedDestination {
    ITEM_MANAGEMENT,
    REPORT,
    PIN_SETTINGS
}
