/*
 * Turns sales receipts and test prints into printer output on a desktop host, choosing one of
 * three routes from the output mode in the print settings: a Java print job shown through the
 * system print dialog, raw ESC/POS bytes piped to the `lp` command for a named queue, or raw
 * ESC/POS bytes written to a serial port. Both ESC/POS routes share one byte builder. It sets the
 * charset and code table, applies the command profile, adds an optional centered logo and writes
 * the text lines. It ends with a feed, an optional cut and an optional drawer kick. Serial
 * printing needs connect to open and remember a port first; that port and its name are mutable
 * state on the instance, cleared by disconnect or by a reconnect to a different port. Selections
 * and tuning values come from the optional settings store, with default settings used when it is
 * absent.
 */
package id.ixvarel.cashtermax.sales.receipt

import com.fazecast.jSerialComm.SerialPort
import com.github.anastaciocintra.escpos.EscPos
import com.github.anastaciocintra.escpos.EscPosConst
import com.github.anastaciocintra.escpos.Style
import com.github.anastaciocintra.escpos.image.BitonalThreshold
import com.github.anastaciocintra.escpos.image.CoffeeImageImpl
import com.github.anastaciocintra.escpos.image.EscPosImage
import com.github.anastaciocintra.escpos.image.RasterBitImageWrapper

import id.ixvarel.cashtermax.device.DesktopPrinterCashDrawer
import id.ixvarel.cashtermax.device.DesktopPrinterCommandProfile
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopPrinterTextEncoding
import id.ixvarel.cashtermax.device.DeviceSettingsStore

import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Paper
import java.awt.print.PrinterException
import java.awt.print.PrinterJob
import java.io.ByteArrayOutputStream
import java.io.IOException

import javax.print.PrintServiceLookup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When deviceSettingsStore is null, the getters return null, the setters do nothing and device
 * settings fall back to defaults. onLastPrinterChanged receives the service name after a
 * successful system-dialog print that reports a non-blank printer name.
 */
class DesktopReceiptPrinter(
    private val deviceSettingsStore: DeviceSettingsStore?,
    private val onLastPrinterChanged: (String) -> Unit,
) : ReceiptPrinter {
    /**
     * Set together with connectedSerialPortName at the end of a successful connect and cleared
     * together by closeSerialConnection. Serial printing uses it only while it is open and its
     * name equals the currently selected path.
     */
    private var connectedSerialPort: SerialPort? = null
    /**
     * Compared against the stored selection, so changing the selected path makes an open port
     * count as disconnected until connect runs again.
     */
    private var connectedSerialPortName: String? = null

    /**
     * Dispatches on the receipt's own output mode. The system-printer branch runs on the caller's
     * dispatcher and blocks it while the print dialog is open. The ESC/POS branches switch to
     * Dispatchers.IO for the blocking process and serial writes.
     */
    override suspend fun print(receipt: SalesReceipt): ReceiptPrintResult {
        return when (receipt.storeInfo.printSettings.outputMode) {
            ReceiptOutputMode.SYSTEM_PRINTER -> printWithSystemDialog(receipt)
            ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> withContext(Dispatchers.IO) {
                printEscPosQueue(receipt)
            }
            ReceiptOutputMode.ESC_POS_SERIAL_PORT -> withContext(Dispatchers.IO) {
                printEscPosSerialPort(receipt)
            }
        }
    }

    /**
     * Builds a plain-text summary of the current settings and prints it through the route those
     * settings select. On ESC/POS routes it gets a centered heading and TEST_PRINT_FEED_LINES
     * instead of the receipt's feed count. No Thermal-template check is made here, unlike print.
     */
    override suspend fun printTest(settings: SalesPrintSettings): ReceiptPrintResult {
        val printerSettings = loadPrinterDeviceSettings()
        val payloadText = buildPrinterTestText(settings, printerSettings)
        return when (settings.outputMode) {
            ReceiptOutputMode.SYSTEM_PRINTER -> {
                // No logo is passed, so only text is printed; whether the page is sized as thermal
                // paper still depends on settings.template.
                printTextWithSystemDialog(
                    title = "Ixvarel Max Test Print",
                    text = payloadText,
                    printSettings = settings,
                )
            }
            // Uses the same lp route as receipts, so the Windows check and the queue-selection
            // check apply here too.
            ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> withContext(Dispatchers.IO) {
                printEscPosQueuePayload(
                    payload = buildEscPosTestPayload(payloadText, printerSettings),
                    jobName = "Ixvarel Max Test Print",
                )
            }
            ReceiptOutputMode.ESC_POS_SERIAL_PORT -> withContext(Dispatchers.IO) {
                val payload = buildEscPosTestPayload(payloadText, printerSettings)
                // Requires an earlier connect to the selected port, otherwise
                // printEscPosSerialPayload throws before anything is written.
                printEscPosSerialPayload(
                    payload = payload,
                    successMessage = getSelectedEscPosSerialPortPath()
                        ?.let { "Test print ESC/POS berhasil dikirim ke port serial $it." }
                        ?: "Test print ESC/POS berhasil dikirim ke port serial.",
                )
            }
        }
    }

    /**
     * Lists every print service the JVM reports, drops duplicate names and sorts
     * case-insensitively. restoreLastSelectedPrinter matches stored names against the same lookup.
     */
    override fun listAvailablePrinterOptions(): List<ReceiptPrinterOption> {
        return PrintServiceLookup.lookupPrintServices(null, null)
            .map { service ->
                ReceiptPrinterOption(
                    name = service.name,
                    summary = "Printer sistem desktop",
                )
            }
            .distinctBy(ReceiptPrinterOption::name)
            .sortedBy { it.name.lowercase() }
    }

    override fun getSelectedEscPosPrinterName(): String? {
        return deviceSettingsStore?.getSelectedEscPosPrinterName()
    }

    override fun listAvailableSerialPortOptions(): List<ReceiptPrinterOption> {
        // Builds one option per port that jSerialComm reports, keyed by systemPortName, which is
        // the name later passed to SerialPort.getCommPort. The summary joins the non-blank
        // descriptive name and description with " | ". Identical texts collapse to one entry, and
        // a fixed label is used when both are blank.
        return SerialPort.getCommPorts()
            .map { port ->
                ReceiptPrinterOption(
                    name = port.systemPortName,
                    summary = listOfNotNull(
                        port.descriptivePortName?.takeIf(String::isNotBlank),
                        port.portDescription?.takeIf(String::isNotBlank),
                    ).distinct().joinToString(" | ").ifBlank { "Port serial sistem" },
                )
            }
            .distinctBy(ReceiptPrinterOption::name)
            .sortedBy { it.name.lowercase() }
    }

    /**
     * A null or blank name clears the selection, so a blank value is never written to the store.
     */
    override fun setSelectedEscPosPrinterName(printerName: String?) {
        if (printerName.isNullOrBlank()) {
            deviceSettingsStore?.clearSelectedEscPosPrinterName()
        } else {
            deviceSettingsStore?.setSelectedEscPosPrinterName(printerName)
        }
    }

    override fun getSelectedEscPosSerialPortPath(): String? {
        return deviceSettingsStore?.getSelectedEscPosSerialPortPath()
    }

    /**
     * Same rule as the printer name: null or blank clears the stored path instead of saving it.
     */
    override fun setSelectedEscPosSerialPortPath(portPath: String?) {
        if (portPath.isNullOrBlank()) {
            deviceSettingsStore?.clearSelectedEscPosSerialPortPath()
        } else {
            deviceSettingsStore?.setSelectedEscPosSerialPortPath(portPath)
        }
    }

    /**
     * Computes status from the stored selection and the in-memory port without touching hardware.
     * Only the serial mode reports CONNECTED or DISCONNECTED; the other two modes report
     * NOT_REQUIRED.
     */
    override fun getConnectionStatus(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        return when (printSettings.outputMode) {
            ReceiptOutputMode.SYSTEM_PRINTER -> ReceiptPrinterConnectionStatus(
                state = ReceiptPrinterConnectionState.NOT_REQUIRED,
                message = "Mode printer sistem tidak membutuhkan koneksi manual.",
                targetName = deviceSettingsStore?.getLastSystemPrinterName(),
            )

            // Reports NOT_REQUIRED even with no queue selected; the missing selection shows up
            // only in the message and fails later at print time.
            ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> {
                val selectedPrinter = getSelectedEscPosPrinterName()
                ReceiptPrinterConnectionStatus(
                    state = ReceiptPrinterConnectionState.NOT_REQUIRED,
                    message = selectedPrinter?.let { "Struk akan dikirim ke printer queue $it." }
                        ?: "Pilih printer queue ESC/POS terlebih dahulu.",
                    targetName = getSelectedEscPosPrinterName(),
                )
            }

            ReceiptOutputMode.ESC_POS_SERIAL_PORT -> {
                val selectedPortName = getSelectedEscPosSerialPortPath()
                when {
                    // Checked first, so the message asks for a port before any connection state is
                    // examined.
                    selectedPortName.isNullOrBlank() -> ReceiptPrinterConnectionStatus(
                        state = ReceiptPrinterConnectionState.DISCONNECTED,
                        message = "Pilih port Bluetooth / USB serial terlebih dahulu.",
                    )

                    // Connected requires the remembered port to still be open and to have been
                    // opened for the path selected now. For example, switching the selection to
                    // another port without reconnecting falls through to DISCONNECTED.
                    connectedSerialPort?.isOpen == true && connectedSerialPortName == selectedPortName -> {
                        ReceiptPrinterConnectionStatus(
                            state = ReceiptPrinterConnectionState.CONNECTED,
                            message = "Printer terhubung ke $selectedPortName.",
                            targetName = selectedPortName,
                        )
                    }

                    else -> ReceiptPrinterConnectionStatus(
                        state = ReceiptPrinterConnectionState.DISCONNECTED,
                        message = "Printer belum terhubung ke $selectedPortName.",
                        targetName = selectedPortName,
                    )
                }
            }
        }
    }

    /**
     * Only the serial mode opens anything; other modes just return their status. Reconnecting to
     * the already open, still selected port is a no-op.
     */
    override suspend fun connect(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        if (printSettings.outputMode != ReceiptOutputMode.ESC_POS_SERIAL_PORT) {
            return getConnectionStatus(printSettings)
        }
        return withContext(Dispatchers.IO) {
            val portName = getSelectedEscPosSerialPortPath()
                ?: error("Pilih port Bluetooth / USB serial dulu di Atur Cetak.")
            val printerSettings = loadPrinterDeviceSettings()

            if (connectedSerialPort?.isOpen == true && connectedSerialPortName == portName) {
                return@withContext getConnectionStatus(printSettings)
            }

            // Closing first releases a port opened for an earlier selection and clears both
            // fields. A failure further down therefore leaves the instance disconnected rather
            // than pointing at the old port.
            closeSerialConnection()

            // 8 data bits, one stop bit, no parity, no flow control, blocking writes.
            val serialPort = SerialPort.getCommPort(portName).apply {
                // A parameter or timeout failure throws before openPort, so nothing is opened or
                // remembered.
                if (!setComPortParameters(printerSettings.serialBaudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY)) {
                    error("Parameter serial untuk $portName tidak bisa diterapkan.")
                }
                setFlowControl(SerialPort.FLOW_CONTROL_DISABLED)
                // With write-blocking mode and a zero timeout, writeBytes waits until it can
                // return; writePayloadWithChunking still checks the count it returns.
                if (!setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0)) {
                    error("Timeout serial untuk $portName tidak bisa diterapkan.")
                }
            }

            // On failure the unopened port object is dropped, and the fields stay null from
            // closeSerialConnection.
            if (!serialPort.openPort()) {
                error("Port serial $portName tidak bisa dibuka.")
            }

            // The port is stored only after the configured settle delay, so getConnectionStatus
            // reports CONNECTED only once that wait is over.
            sleepAfterConnect(printerSettings.serialConnectDelayMs, portName)

            connectedSerialPort = serialPort
            connectedSerialPortName = portName
            getConnectionStatus(printSettings)
        }
    }

    /**
     * Closes any held port whatever the output mode, then reports status for the given settings.
     */
    override suspend fun disconnect(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        return withContext(Dispatchers.IO) {
            closeSerialConnection()
            getConnectionStatus(printSettings)
        }
    }

    /**
     * Prints the formatted receipt text with the logo loaded for output; the job title carries the
     * payment id.
     */
    private fun printWithSystemDialog(receipt: SalesReceipt): ReceiptPrintResult {
        return printTextWithSystemDialog(
            title = "Ixvarel Max ${receipt.payId}",
            text = ReceiptFormatter.format(receipt),
            printSettings = receipt.storeInfo.printSettings,
            logoImage = loadReceiptLogoForOutput(receipt),
        )
    }

    private fun printTextWithSystemDialog(
        title: String,
        text: String,
        printSettings: SalesPrintSettings,
        logoImage: BufferedImage? = null,
    ): ReceiptPrintResult {
        val printable = TextReceiptPrintable(
            rawText = text,
            logoImage = logoImage,
        )
        // A PrinterJob lookup failure is rewrapped as IllegalStateException, the same type used
        // for the other failures in this class.
        val printerJob = try {
            PrinterJob.getPrinterJob()
        } catch (exception: PrinterException) {
            throw IllegalStateException("Printer desktop tidak tersedia: ${exception.message}", exception)
        }

        printerJob.jobName = title
        // Preselects the service saved after the previous successful print, if it is still
        // installed, so the dialog opens on it.
        restoreLastSelectedPrinter(printerJob)
        setPrintableWithSystemPageFormat(
            printerJob = printerJob,
            printable = printable,
            printSettings = printSettings,
        )

        // printDialog blocks until the user confirms or cancels. Cancelling returns printed =
        // false instead of throwing.
        val accepted = printerJob.printDialog()
        if (!accepted) {
            return ReceiptPrintResult(
                printed = false,
                message = "Cetak dibatalkan.",
            )
        }

        try {
            // Setting the printable again after the dialog reapplies the computed thermal page
            // format to the job as it stands after the user's choices in the dialog.
            setPrintableWithSystemPageFormat(
                printerJob = printerJob,
                printable = printable,
                printSettings = printSettings,
            )
            printerJob.print()
        } catch (exception: PrinterException) {
            throw IllegalStateException("Gagal mengirim struk ke printer: ${exception.message}", exception)
        }

        // Reading the chosen service name is wrapped in runCatching, so a failure there cannot
        // turn a completed print into an error. A missing or blank name skips saving and the
        // callback and gives the generic success message.
        val printerName = runCatching { printerJob.printService?.name }
            .getOrNull()
            ?.takeIf(String::isNotBlank)
        if (printerName != null) {
            deviceSettingsStore?.setLastSystemPrinterName(printerName)
            onLastPrinterChanged(printerName)
        }
        return ReceiptPrintResult(
            printed = true,
            message = printerName?.let { "Struk berhasil dikirim ke printer $it." } ?: "Struk berhasil dikirim ke printer.",
        )
    }

    /**
     * Non-thermal templates are rejected before any bytes are built.
     */
    private fun printEscPosQueue(receipt: SalesReceipt): ReceiptPrintResult {
        check(receipt.storeInfo.printSettings.template == ReceiptTemplate.THERMAL) {
            "Mode ESC/POS hanya mendukung template Thermal / ESC-POS."
        }

        val payload = buildEscPosPayload(receipt, loadPrinterDeviceSettings())
        return printEscPosQueuePayload(payload, jobName = "Ixvarel Max ${receipt.payId}")
    }

    // Sends the payload unmodified to the selected queue through `lp -o raw`.
    private fun printEscPosQueuePayload(payload: ByteArray, jobName: String): ReceiptPrintResult {
        // Checked before the selection, so Windows hosts get the platform message even when no
        // queue is chosen.
        check(!isWindowsHost()) {
            "Mode ESC/POS raw ke printer queue belum didukung di Windows. Gunakan Printer Sistem atau ESC/POS Bluetooth / USB Serial."
        }
        val printerName = getSelectedEscPosPrinterName()
            ?: error("Pilih printer ESC/POS dulu di Atur Cetak.")
        // lp gets the queue name as destination and the job name as title. A launch failure, such
        // as the command being absent, becomes IllegalStateException.
        val process = try {
            ProcessBuilder(
                "lp",
                "-d",
                printerName,
                "-t",
                jobName,
                "-o",
                "raw",
            )
                .redirectErrorStream(true)
                .start()
        } catch (exception: IOException) {
            throw IllegalStateException(
                "Gagal membuka perintah print raw desktop. Pastikan sistem mengenali printer ini sebagai printer sistem.",
                exception,
            )
        }

        // The payload goes to lp's standard input, and closing the stream through use signals end
        // of input so lp can finish.
        process.outputStream.use { output ->
            output.write(payload)
            output.flush()
        }

        // redirectErrorStream merges error output into this stream. It is read to the end before
        // waitFor, so the child cannot stall on a full pipe.
        val processOutput = process.inputStream.bufferedReader().use { it.readText().trim() }
        val exitCode = process.waitFor()
        // A non-zero exit fails with lp's own output when there is any, otherwise with a generic
        // message naming the queue; on success, non-blank output replaces the default message.
        if (exitCode != 0) {
            throw IllegalStateException(processOutput.ifBlank { "Gagal mengirim ESC/POS raw ke printer $printerName." })
        }
        return ReceiptPrintResult(
            printed = true,
            message = processOutput.ifBlank { "Struk ESC/POS berhasil dikirim ke printer $printerName." },
        )
    }

    private fun printEscPosSerialPort(receipt: SalesReceipt): ReceiptPrintResult {
        check(receipt.storeInfo.printSettings.template == ReceiptTemplate.THERMAL) {
            "Mode ESC/POS serial hanya mendukung template Thermal / ESC-POS."
        }

        // Settings are loaded here to build the payload and loaded again inside
        // printEscPosSerialPayload for the chunking values.
        val printerSettings = loadPrinterDeviceSettings()
        val payload = buildEscPosPayload(receipt, printerSettings)
        return printEscPosSerialPayload(
            payload = payload,
            successMessage = getSelectedEscPosSerialPortPath()
                ?.let { "Struk ESC/POS berhasil dikirim ke port serial $it." }
                ?: "Struk ESC/POS berhasil dikirim ke port serial.",
        )
    }

    private fun printEscPosSerialPayload(
        payload: ByteArray,
        successMessage: String,
    ): ReceiptPrintResult {
        val portName = getSelectedEscPosSerialPortPath()
            ?: error("Pilih port Bluetooth / USB serial dulu di Atur Cetak.")

        // Printing never opens a port itself. It uses only the port connect remembered, and only
        // while it is open and matches the selected path, so a changed selection needs another
        // connect.
        val serialPort = connectedSerialPort?.takeIf { it.isOpen && connectedSerialPortName == portName }
            ?: error("Hubungkan printer serial ke $portName terlebih dahulu.")
        val printerSettings = loadPrinterDeviceSettings()

        writePayloadWithChunking(
            serialPort = serialPort,
            payload = payload,
            chunkSizeBytes = printerSettings.serialChunkSizeBytes,
            chunkDelayMs = printerSettings.serialChunkDelayMs,
            portName = portName,
        )
        return ReceiptPrintResult(
            printed = true,
            message = successMessage,
        )
    }

    /**
     * Close errors are swallowed so both fields are cleared in every case; a port that is already
     * closed is not closed again.
     */
    private fun closeSerialConnection() {
        runCatching {
            connectedSerialPort?.takeIf { it.isOpen }?.closePort()
        }
        connectedSerialPort = null
        connectedSerialPortName = null
    }

    /**
     * Does nothing when no name is stored, the service is no longer listed, or the job rejects the
     * service.
     */
    private fun restoreLastSelectedPrinter(printerJob: PrinterJob) {
        val lastPrinterName = deviceSettingsStore?.getLastSystemPrinterName() ?: return
        val targetService = PrintServiceLookup.lookupPrintServices(null, null)
            .find { service -> service.name == lastPrinterName }
            ?: return
        runCatching { printerJob.printService = targetService }
    }

    private fun setPrintableWithSystemPageFormat(
        printerJob: PrinterJob,
        printable: TextReceiptPrintable,
        printSettings: SalesPrintSettings,
    ) {
        // A null format means the template is not Thermal, and the job keeps its default page
        // format.
        val pageFormat = buildThermalSystemPageFormat(printable, printSettings)
        if (pageFormat == null) {
            printerJob.setPrintable(printable)
        } else {
            printerJob.setPrintable(printable, pageFormat)
        }
    }

    // Sizes the page to the paper width and the estimated content height, clamped to a min/max length.
    private fun buildThermalSystemPageFormat(
        printable: TextReceiptPrintable,
        printSettings: SalesPrintSettings,
    ): PageFormat? {
        if (printSettings.template != ReceiptTemplate.THERMAL) {
            return null
        }

        // The imageable width is the paper width minus a 4-point margin on each side, floored at 1
        // so a very narrow paper cannot give a zero or negative area.
        val paperWidthPoints = millimetersToPrinterPoints(printSettings.printerPaperWidthMm.toDouble())
        val imageableMarginPoints = SYSTEM_THERMAL_MARGIN_POINTS
        val imageableWidthPoints = (paperWidthPoints - (imageableMarginPoints * 2)).coerceAtLeast(1.0)
        val estimatedContentHeightPoints = printable.estimateContentHeightPoints(imageableWidthPoints)
        // Page height is the content estimate plus 8 points of margin plus 12 points of padding,
        // clamped between the converted 120 mm and 1000 mm. Example: an estimate of 300 points
        // gives 320 points before clamping. A short receipt is raised to the minimum length and a
        // very long one is cut down to the maximum.
        val paperHeightPoints = (estimatedContentHeightPoints + (imageableMarginPoints * 2) + SYSTEM_THERMAL_BOTTOM_PADDING_POINTS)
            .coerceIn(
                minimumValue = millimetersToPrinterPoints(MIN_SYSTEM_THERMAL_HEIGHT_MM),
                maximumValue = millimetersToPrinterPoints(MAX_SYSTEM_THERMAL_HEIGHT_MM),
            )
        // Recomputed from the clamped height, so when the maximum applies, the imageable area is
        // shorter than the estimated content.
        val imageableHeightPoints = (paperHeightPoints - (imageableMarginPoints * 2)).coerceAtLeast(1.0)

        val paper = Paper().apply {
            setSize(paperWidthPoints, paperHeightPoints)
            setImageableArea(
                imageableMarginPoints,
                imageableMarginPoints,
                imageableWidthPoints,
                imageableHeightPoints,
            )
        }

        return PageFormat().apply {
            orientation = PageFormat.PORTRAIT
            this.paper = paper
        }
    }

    private fun buildEscPosPayload(
        receipt: SalesReceipt,
        printerSettings: DesktopPrinterDeviceSettings,
    ): ByteArray {
        val text = normalizeEscPosText(ReceiptFormatter.format(receipt))
        // The logo width cap follows paper width: 80 mm or more gives 520 px, anything narrower
        // gives 370 px, so 58 mm gives 370 and 80 mm gives 520.
        val logoImage = loadReceiptLogoForOutput(
            receipt = receipt,
            maxWidthPx = if (receipt.storeInfo.printSettings.printerPaperWidthMm >= 80) {
                THERMAL_LOGO_MAX_WIDTH_80MM
            } else {
                THERMAL_LOGO_MAX_WIDTH_58MM
            },
        )

        // Byte order is setup and profile bytes, the centered logo if any, the left-aligned
        // receipt lines, then feed, cut and drawer kick. The array is taken once the EscPos block
        // has ended.
        return ByteArrayOutputStream().use { output ->
            EscPos(output).use { escPos ->
                configureEscPos(escPos, printerSettings)
                writeEscPosLogo(escPos, logoImage)
                writeEscPosLines(
                    escPos = escPos,
                    lines = text.lineSequence().toList(),
                    justification = EscPosConst.Justification.Left_Default,
                    printerSettings = printerSettings,
                )
                finalizeEscPosDocument(
                    escPos = escPos,
                    requestedFeedLines = receipt.storeInfo.printSettings.numberOfLinesFeed,
                    autoCutPaper = printerSettings.autoCutPaper,
                    cashDrawer = printerSettings.cashDrawer,
                )
            }
            output.toByteArray()
        }
    }

    private fun buildEscPosTestPayload(
        text: String,
        printerSettings: DesktopPrinterDeviceSettings,
    ): ByteArray {
        val normalizedText = normalizeEscPosText(text)
        return ByteArrayOutputStream().use { output ->
            EscPos(output).use { escPos ->
                configureEscPos(escPos, printerSettings)
                // Two centered heading lines come first; the empty string put before the body
                // leaves a blank line between them and the settings text.
                writeEscPosLines(
                    escPos = escPos,
                    lines = listOf("CASHSTER MAX", "TEST PRINT"),
                    justification = EscPosConst.Justification.Center,
                    printerSettings = printerSettings,
                )
                writeEscPosLines(
                    escPos = escPos,
                    lines = listOf("") + normalizedText.lineSequence().toList(),
                    justification = EscPosConst.Justification.Left_Default,
                    printerSettings = printerSettings,
                )
                finalizeEscPosDocument(
                    escPos = escPos,
                    requestedFeedLines = TEST_PRINT_FEED_LINES,
                    autoCutPaper = printerSettings.autoCutPaper,
                    cashDrawer = printerSettings.cashDrawer,
                )
            }
            output.toByteArray()
        }
    }

    /**
     * A missing store and a null result both fall back to default-constructed settings.
     */
    private fun loadPrinterDeviceSettings(): DesktopPrinterDeviceSettings {
        return deviceSettingsStore?.loadDesktopPrinterDeviceSettings()
            ?: DesktopPrinterDeviceSettings()
    }

    // Writes the payload in chunks of at least 128 bytes, pausing between chunks when a delay is set.
    private fun writePayloadWithChunking(
        serialPort: SerialPort,
        payload: ByteArray,
        chunkSizeBytes: Int,
        chunkDelayMs: Int,
        portName: String,
    ) {
        // Example: a 300-byte payload with a configured size of 100 is raised to 128 and written
        // as 128, 128 and 44 bytes at offsets 0, 128 and 256. The delay falls only between writes,
        // not after the last one.
        val chunkSize = chunkSizeBytes.coerceAtLeast(128)
        var offset = 0
        while (offset < payload.size) {
            val length = minOf(chunkSize, payload.size - offset)
            val written = serialPort.writeBytes(payload, length, offset)
            // A short write stops the transfer with an exception. Bytes already sent are not taken
            // back, so the printer may have received part of the document.
            check(written >= length) {
                "Data ESC/POS yang terkirim ke $portName tidak lengkap (${written}/${length} pada offset $offset)."
            }
            offset += length
            if (chunkDelayMs > 0 && offset < payload.size) {
                Thread.sleep(chunkDelayMs.toLong())
            }
        }
    }

    private fun configureEscPos(
        escPos: EscPos,
        printerSettings: DesktopPrinterDeviceSettings,
    ) {
        // Charset name and code table both come from the one encoding setting, so host-side
        // encoding and the printer's table are chosen as a pair.
        escPos.setCharsetName(resolveCharsetName(printerSettings.textEncoding))
        escPos.setCharacterCodeTable(resolveCharacterCodeTable(printerSettings.textEncoding))
        if (printerSettings.printerInit) {
            escPos.initializePrinter()
        }
        // Every profile's bytes follow TEXT_NORMAL, so the print mode is reset before font or
        // spacing bytes are sent.
        escPos.write(TEXT_NORMAL, 0, TEXT_NORMAL.size)
        // ESCPOS_LEGACY sends line spacing but no font selection; ESCPOS_GENERIC sends the font
        // but no spacing.
        when (printerSettings.commandProfile) {
            DesktopPrinterCommandProfile.ESCPOS_GENERIC -> {
                escPos.write(TEXT_FONT_A, 0, TEXT_FONT_A.size)
            }

            DesktopPrinterCommandProfile.ESCPOS_SAFE -> {
                escPos.write(LINE_SPACE_24, 0, LINE_SPACE_24.size)
                escPos.write(TEXT_FONT_A, 0, TEXT_FONT_A.size)
            }

            DesktopPrinterCommandProfile.ESCPOS_LEGACY -> {
                escPos.write(LINE_SPACE_30, 0, LINE_SPACE_30.size)
            }

        }
    }

    private fun writeEscPosLines(
        escPos: EscPos,
        lines: List<String>,
        justification: EscPosConst.Justification,
        printerSettings: DesktopPrinterDeviceSettings,
    ) {
        // The Style spacing matches what configureEscPos sent for the same profile: 24 for
        // ESCPOS_SAFE and 30 for ESCPOS_LEGACY, while ESCPOS_GENERIC resets it.
        val style = Style().setJustification(justification)
        when (printerSettings.commandProfile) {
            DesktopPrinterCommandProfile.ESCPOS_GENERIC -> {
                style.resetLineSpacing()
            }

            DesktopPrinterCommandProfile.ESCPOS_SAFE -> {
                style.setLineSpacing(24)
            }

            DesktopPrinterCommandProfile.ESCPOS_LEGACY -> {
                style.setLineSpacing(30)
            }

        }
        // Every line, empty ones included, ends with a line feed, so blank lines in the text keep
        // their vertical gaps.
        lines.forEach { line ->
            escPos.writeLF(style, line)
        }
    }

    private fun finalizeEscPosDocument(
        escPos: EscPos,
        requestedFeedLines: Int,
        autoCutPaper: Boolean,
        cashDrawer: DesktopPrinterCashDrawer,
    ) {
        // Negative requests count as 0, and the result is never below DEFAULT_TRAILING_FEED_LINES.
        // Examples: 1 gives 3, 5 gives 5, -2 gives 3, and the test print's 4 gives 4.
        val feedLinesBeforeCut = maxOf(DEFAULT_TRAILING_FEED_LINES, requestedFeedLines.coerceAtLeast(0))
        escPos.feed(feedLinesBeforeCut)
        if (autoCutPaper) {
            escPos.cut(EscPos.CutMode.FULL)
        }
        // The drawer kick is sent after the optional cut, and flush comes last so every byte
        // reaches the underlying output.
        when (cashDrawer) {
            DesktopPrinterCashDrawer.NONE -> Unit
            DesktopPrinterCashDrawer.TYPE_1 -> escPos.write(CASH_DRAWER_KICK_2, 0, CASH_DRAWER_KICK_2.size)
            DesktopPrinterCashDrawer.TYPE_2 -> escPos.write(CASH_DRAWER_KICK_5, 0, CASH_DRAWER_KICK_5.size)
            DesktopPrinterCashDrawer.PIN_2_100MS -> escPos.write(CASH_DRAWER_KICK_2_100MS, 0, CASH_DRAWER_KICK_2_100MS.size)
            DesktopPrinterCashDrawer.PIN_5_100MS -> escPos.write(CASH_DRAWER_KICK_5_100MS, 0, CASH_DRAWER_KICK_5_100MS.size)
            DesktopPrinterCashDrawer.PIN_2_200MS -> escPos.write(CASH_DRAWER_KICK_2_200MS, 0, CASH_DRAWER_KICK_2_200MS.size)
            DesktopPrinterCashDrawer.PIN_5_200MS -> escPos.write(CASH_DRAWER_KICK_5_200MS, 0, CASH_DRAWER_KICK_5_200MS.size)
        }
        escPos.flush()
    }

    /**
     * A zero or negative delay skips waiting. An interruption restores the thread's interrupt flag
     * before throwing, so callers can still see it.
     */
    private fun sleepAfterConnect(delayMs: Int, portName: String) {
        if (delayMs <= 0) {
            return
        }
        try {
            Thread.sleep(delayMs.toLong())
        } catch (exception: InterruptedException) {
            Thread.currentThread().interrupt()
            throw IllegalStateException("Menunggu printer $portName siap terputus.", exception)
        }
    }

    // Drops carriage returns and turns tabs and non-breaking spaces into plain spaces.
    private fun normalizeEscPosText(value: String): String {
        // Example: "A\tB\r\n" becomes "A B\n"; all other characters pass through unchanged.
        return buildString(value.length) {
            value.forEach { character ->
                when (character) {
                    '\r' -> Unit
                    '\n' -> append('\n')
                    '\t' -> append(' ')
                    '\u00A0' -> append(' ')
                    else -> append(character)
                }
            }
        }
    }

    /**
     * Lists the mode, the route-specific target and, for serial, the tuning values, then the
     * shared device settings, and ends with a line confirming that raw data arrived. Missing
     * selections print as "-".
     */
    private fun buildPrinterTestText(
        settings: SalesPrintSettings,
        printerSettings: DesktopPrinterDeviceSettings,
    ): String {
        return buildString {
            append("Mode: ${settings.outputMode.name}").append('\n')
            when (settings.outputMode) {
                ReceiptOutputMode.SYSTEM_PRINTER -> {
                    append("Printer sistem desktop").append('\n')
                }

                ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> {
                    append("Queue: ").append(getSelectedEscPosPrinterName() ?: "-").append('\n')
                }

                ReceiptOutputMode.ESC_POS_SERIAL_PORT -> {
                    append("Port: ").append(getSelectedEscPosSerialPortPath() ?: "-").append('\n')
                    append("Baud: ").append(printerSettings.serialBaudRate).append('\n')
                    append("Chunk: ").append(printerSettings.serialChunkSizeBytes).append(" byte").append('\n')
                    append("Delay chunk: ").append(printerSettings.serialChunkDelayMs).append(" ms").append('\n')
                    append("Delay connect: ").append(printerSettings.serialConnectDelayMs).append(" ms").append('\n')
                }
            }
            append("Template: ").append(settings.template.name).append('\n')
            append("Profile: ").append(printerSettings.commandProfile.name).append('\n')
            append("Encoding: ").append(printerSettings.textEncoding.name).append('\n')
            append("Printer init: ").append(if (printerSettings.printerInit) "ON" else "OFF").append('\n')
            append("Auto cut: ").append(if (printerSettings.autoCutPaper) "ON" else "OFF").append('\n')
            append("Cash drawer: ").append(describeCashDrawer(printerSettings.cashDrawer)).append('\n')
            append('\n')
            append("Jika tulisan ini keluar, transport printer sudah menerima raw data.").append('\n')
        }
    }

    private fun writeEscPosLogo(
        escPos: EscPos,
        logoImage: BufferedImage?,
    ) {
        if (logoImage == null) {
            return
        }

        // The logo is converted to black and white with a bitonal threshold, printed centered as a
        // raster image, and followed by one feed line before the text.
        escPos.write(
            RasterBitImageWrapper().setJustification(EscPosConst.Justification.Center),
            EscPosImage(CoffeeImageImpl(logoImage), BitonalThreshold()),
        )
        escPos.feed(1)
    }

    /**
     * Used only in the test text. The TYPE values map to three-byte kick commands and the PIN
     * values to five-byte ones in finalizeEscPosDocument.
     */
    private fun describeCashDrawer(cashDrawer: DesktopPrinterCashDrawer): String {
        return when (cashDrawer) {
            DesktopPrinterCashDrawer.NONE -> "Tidak digunakan"
            DesktopPrinterCashDrawer.TYPE_1 -> "Cash Drawer Tipe 1 (Legacy)"
            DesktopPrinterCashDrawer.TYPE_2 -> "Cash Drawer Tipe 2 (Legacy)"
            DesktopPrinterCashDrawer.PIN_2_100MS -> "Cash Drawer Pin 2 (100 ms)"
            DesktopPrinterCashDrawer.PIN_5_100MS -> "Cash Drawer Pin 5 (100 ms)"
            DesktopPrinterCashDrawer.PIN_2_200MS -> "Cash Drawer Pin 2 (200 ms)"
            DesktopPrinterCashDrawer.PIN_5_200MS -> "Cash Drawer Pin 5 (200 ms)"
        }
    }

    /**
     * Kept in step with resolveCharsetName, one case per encoding; a new encoding must be added to
     * both when expressions.
     */
    private fun resolveCharacterCodeTable(encoding: DesktopPrinterTextEncoding): EscPos.CharacterCodeTable {
        return when (encoding) {
            DesktopPrinterTextEncoding.CP437 -> EscPos.CharacterCodeTable.CP437_USA_Standard_Europe
            DesktopPrinterTextEncoding.CP850 -> EscPos.CharacterCodeTable.CP850_Multilingual
            DesktopPrinterTextEncoding.CP858 -> EscPos.CharacterCodeTable.CP858_Euro
            DesktopPrinterTextEncoding.CP1252 -> EscPos.CharacterCodeTable.WPC1252
            DesktopPrinterTextEncoding.CP852 -> EscPos.CharacterCodeTable.CP852_Latin2
        }
    }

    /**
     * Java charset names paired one-for-one with the printer tables chosen in
     * resolveCharacterCodeTable.
     */
    private fun resolveCharsetName(encoding: DesktopPrinterTextEncoding): String {
        return when (encoding) {
            DesktopPrinterTextEncoding.CP437 -> "IBM437"
            DesktopPrinterTextEncoding.CP850 -> "IBM850"
            DesktopPrinterTextEncoding.CP858 -> "IBM00858"
            DesktopPrinterTextEncoding.CP1252 -> "windows-1252"
            DesktopPrinterTextEncoding.CP852 -> "IBM852"
        }
    }

    /**
     * Matches any os.name containing "Windows" in any letter case; a missing property counts as
     * not Windows.
     */
    private fun isWindowsHost(): Boolean {
        return System.getProperty("os.name")?.contains("Windows", ignoreCase = true) == true
    }

    private companion object {
        /**
         * Minimum feed before the cut; a larger value from the receipt settings or the test print
         * wins.
         */
        private const val DEFAULT_TRAILING_FEED_LINES = 3
        private const val TEST_PRINT_FEED_LINES = 4
        /**
         * Margin applied on all four sides of the thermal page; the bottom padding below is added
         * on top of the margin.
         */
        private const val SYSTEM_THERMAL_MARGIN_POINTS = 4.0
        private const val SYSTEM_THERMAL_BOTTOM_PADDING_POINTS = 12.0
        /**
         * Page length bounds in millimetres, converted to printer points before clamping.
         */
        private const val MIN_SYSTEM_THERMAL_HEIGHT_MM = 120.0
        private const val MAX_SYSTEM_THERMAL_HEIGHT_MM = 1000.0
        /**
         * Logo pixel caps, chosen by paper width in buildEscPosPayload.
         */
        private const val THERMAL_LOGO_MAX_WIDTH_58MM = 370
        private const val THERMAL_LOGO_MAX_WIDTH_80MM = 520

        // ESC ! 0: reset print mode.
        private val TEXT_NORMAL = byteArrayOf(27, 33, 0)
        // ESC M 0: select Font A.
        private val TEXT_FONT_A = byteArrayOf(27, 77, 0)

        // ESC 3 n: set line spacing to n dots.
        private val LINE_SPACE_24 = byteArrayOf(27, 51, 24)
        private val LINE_SPACE_30 = byteArrayOf(27, 51, 30)

        // ESC p m [t1 t2]: drawer kick pulse on pin 2 (m = 0) or pin 5 (m = 1).
        private val CASH_DRAWER_KICK_2 = byteArrayOf(0x1B, 0x70, 0x00)
        private val CASH_DRAWER_KICK_5 = byteArrayOf(0x1B, 0x70, 0x01)
        private val CASH_DRAWER_KICK_2_100MS = byteArrayOf(0x1B, 0x70, 0x00, 50, 50)
        private val CASH_DRAWER_KICK_5_100MS = byteArrayOf(0x1B, 0x70, 0x01, 50, 50)
        private val CASH_DRAWER_KICK_2_200MS = byteArrayOf(0x1B, 0x70, 0x00, 100, 100)
        private val CASH_DRAWER_KICK_5_200MS = byteArrayOf(0x1B, 0x70, 0x01, 100, 100)
    }
}
