/*
 * Lists the receipt output routes: a system printer, ESC/POS through a system queue, or ESC/POS
 * over a serial port.
 */
package id.ixvarel.cashtermax.sales.receipt

enum class ReceiptOutputMode {
    SYSTEM_PRINTER,
    ESC_POS_SYSTEM_QUEUE,
    ESC_POS_SERIAL_PORT,
}
