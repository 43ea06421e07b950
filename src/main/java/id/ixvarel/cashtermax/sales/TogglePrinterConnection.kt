/*
 * Connects or disconnects the receipt printer using the given state's print settings, then writes
 * the outcome into the live uiState: on success, the returned status and a message; on failure, a
 * freshly read status and an error.
 */
package id.ixvarel.cashtermax.sales

internal suspend fun SalesViewModel.togglePrinterConnection(
    shouldConnect: Boolean,
    current: SalesUiState,
) {
    // Failure re-reads the printer's actual status instead of assuming one. Both paths clear
    // isTogglingPrinterConnection so the UI cannot stay stuck connecting.
    runCatching {
        // The printer calls use the settings in current, not the live uiState. If the returned
        // status has no message, the fallback text depends on shouldConnect.
        if (shouldConnect) receiptPrinter.connect(current.printSettings) else receiptPrinter.disconnect(current.printSettings)
    }.onSuccess { status ->
        uiState = uiState.copy(
            printerConnectionStatus = status,
            isTogglingPrinterConnection = false,
            errorMessage = null,
            infoMessage = status.message ?: if (shouldConnect) "Printer terhubung." else "Koneksi printer diputus.",
        )
    }.onFailure { throwable ->
        uiState = uiState.copy(
            printerConnectionStatus = receiptPrinter.getConnectionStatus(current.printSettings),
            isTogglingPrinterConnection = false,
            errorMessage = throwable.message ?: "Koneksi printer gagal.",
        )
    }
}

private class TogglePrinterConnection(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePrinterConnection()
    }
}
