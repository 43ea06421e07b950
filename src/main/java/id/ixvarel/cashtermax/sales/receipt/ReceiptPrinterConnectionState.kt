/*
 * Printer connection states, from not required through disconnected and connecting to connected.
 */
package id.ixvarel.cashtermax.sales.receipt

enum class ReceiptPrinterConnectionState {
    NOT_REQUIRED,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
}
