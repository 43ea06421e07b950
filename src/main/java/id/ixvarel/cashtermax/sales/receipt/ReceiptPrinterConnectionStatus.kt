/*
 * Carries a receipt printer's connection state plus an optional message and target name.
 */
package id.ixvarel.cashtermax.sales.receipt

data class ReceiptPrinterConnectionStatus(
    val state: ReceiptPrinterConnectionState = ReceiptPrinterConnectionState.NOT_REQUIRED,
    val message: String? = null,
    val targetName: String? = null,
) {
    /**
     * True for every state except NOT_REQUIRED, which is also the default.
     */
    val requiresManualConnection: Boolean
        get() = state != ReceiptPrinterConnectionState.NOT_REQUIRED
}
