package id.ixvarel.cashtermax.sales

internal suspend fun SalesViewModel.togglePrinterConnection(
    shouldConnect: Boolean,
    current: SalesUiState,
) {
    // Failure re-reads the printer's actual status instead of assuming one. Both paths clear
    // isPrinterConnecting so the UI cannot stay stuck connecting.
    runCatching {
        if (shouldConnect) receiptPrinter.connect(current.printSettings) else receiptPrinter.disconnect(current.printSettings)
    }.onSuccess { status ->
        uiState = uiState.copy(
            printerStatus = status,
            isPrinterConnecting = false,
            errorMessage = null,
            successMessage = status.message ?: if (shouldConnect) "Printer terhubung." else "Koneksi printer diputus.",
        )
    }.onFailure { throwable ->
        uiState = uiState.copy(
            printerStatus = receiptPrinter.getConnectionStatus(current.printSettings),
            isPrinterConnecting = false,
            errorMessage = throwable.message ?: "Koneksi printer gagal.",
        )
    }
}
