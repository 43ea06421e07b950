/*
 * Checks each receipt output of DesktopReceiptPrinter and DesktopReceiptPdfExporter against
 * something that really receives it: a print command's output file, a pseudo-terminal pair, a
 * PostScript stream, a drawn image and saved PDFs. receiptFor points the shared sampleReceipt at
 * one output mode. ESC/POS output is decoded one byte per character with ISO-8859-1. awaitTrue
 * polls for output that arrives from another process or thread.
 */
package id.ixvarel.cashtermax.sales.receipt

import com.russhwolf.settings.PreferencesSettings
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.text.PDFTextStripper
import java.awt.font.FontRenderContext
import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Paper
import java.awt.print.Printable
import java.awt.print.PrinterJob
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.prefs.Preferences
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Each output mode writes to a stand-in: the ESC/POS queue to stubs/lp (first on PATH, writing to
 * CASHTERMAX_LP_OUTPUT), the serial port to a socat pseudo-terminal pair, the system printer's
 * page to a PostScript stream, the PDF to a file.
 */
class ReceiptOutputTest {
    /**
     * A random Preferences node for each test instance holds the queue name and serial port path
     * that the printer reads.
     */
    private val store = DeviceSettingsStore(PreferencesSettings(Preferences.userRoot().node("receipt-${UUID.randomUUID()}")))
    private val printer = DesktopReceiptPrinter(store) {}

    /**
     * Copies the sample receipt three levels deep so that only the output mode changes.
     */
    private fun receiptFor(mode: ReceiptOutputMode) = sampleReceipt().let {
        it.copy(storeInfo = it.storeInfo.copy(printSettings = it.storeInfo.printSettings.copy(outputMode = mode)))
    }

    private fun assertEscPosReceipt(bytes: ByteArray) {
        val text = String(bytes, Charsets.ISO_8859_1)
        assertTrue(text.contains("\u001B@"), "ESC @ (printer init)")
        listOf("Toko Maju", "Kasir: Ani", "Potongan                Rp 2.100", "Kasbon                    Rp 979")
            .forEach { assertTrue(text.contains(it), it) }
    }

    // The receipt itself goes through the queue in ReceiptJobTest; this is the settings test print.
    @Test
    fun escPosQueueTestPrintGoesThroughLp() = runBlocking {
        // The output path comes from the environment when it is set and from a fixed default
        // otherwise. Deleting the file first makes sure the bytes read below come from this print.
        val output = Path.of(System.getenv("CASHTERMAX_LP_OUTPUT") ?: "/tmp/cashtermax-lp-output.bin")
        Files.deleteIfExists(output)
        store.setSelectedEscPosPrinterName("ESCPOS")

        // printTest needs only the settings, not a receipt, and its output names the selected
        // queue.
        assertTrue(printer.printTest(SalesPrintSettings(outputMode = ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE)).printed)
        val text = String(Files.readAllBytes(output), Charsets.ISO_8859_1)
        listOf("TEST PRINT", "Queue: ESCPOS").forEach { assertTrue(text.contains(it), it) }
    }

    @Test
    fun serialPortConnectsPrintsAndDisconnects() = runBlocking {
        val dir = Files.createTempDirectory("serial")
        val printerEnd = dir.resolve("ttyPRINTER")
        val readerEnd = dir.resolve("ttyREADER")
        // socat links two raw, no-echo pseudo-terminals under the temp folder. The printer writes
        // to one end, and the reader thread reads what comes out of the other.
        val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$printerEnd", "pty,raw,echo=0,link=$readerEnd")
            .redirectErrorStream(true).start()
        try {
            // socat creates the links asynchronously, so the test waits until both exist before
            // opening them.
            awaitTrue { Files.exists(printerEnd) && Files.exists(readerEnd) }
            val received = ByteArrayOutputStream()
            // The reader runs on a daemon thread because read blocks until data or end of stream
            // arrives. runCatching absorbs the error when socat is destroyed, and since both
            // threads touch received, every access is synchronized.
            thread(isDaemon = true) {
                runCatching {
                    FileInputStream(readerEnd.toFile()).use { input ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            synchronized(received) { received.write(buffer, 0, count) }
                        }
                    }
                }
            }
            store.setSelectedEscPosSerialPortPath(printerEnd.toString())
            val settings = SalesPrintSettings(outputMode = ReceiptOutputMode.ESC_POS_SERIAL_PORT)

            // The port reports disconnected until connect is called, and disconnected again after
            // disconnect.
            assertEquals(ReceiptPrinterConnectionState.DISCONNECTED, printer.getConnectionStatus(settings).state)
            assertEquals(ReceiptPrinterConnectionState.CONNECTED, printer.connect(settings).state)
            assertTrue(printer.print(receiptFor(ReceiptOutputMode.ESC_POS_SERIAL_PORT)).printed)
            // The footer is the last text on the receipt, so seeing it means the whole receipt has
            // arrived.
            awaitTrue { synchronized(received) { String(received.toByteArray(), Charsets.ISO_8859_1).contains("Terima kasih") } }
            assertEscPosReceipt(synchronized(received) { received.toByteArray() })
            assertEquals(ReceiptPrinterConnectionState.DISCONNECTED, printer.disconnect(settings).state)
        } finally {
            socat.destroy()
        }
    }

    @Test
    fun systemPrinterPageCarriesTheReceipt() {
        val output = Files.createTempFile("struk", ".ps")
        // first() throws if the JVM offers no PostScript stream print service.
        val factory = PrinterJob.lookupStreamPrintServices("application/postscript").first()
        Files.newOutputStream(output).use { stream ->
            val job = PrinterJob.getPrinterJob()
            job.printService = factory.getPrintService(stream)
            job.setPrintable(TextReceiptPrintable(ReceiptFormatter.format(sampleReceipt())))
            job.print()
        }
        val postScript = String(Files.readAllBytes(output), Charsets.ISO_8859_1)
        // A page that reached the stream starts with the PostScript header.
        assertTrue(postScript.startsWith("%!PS"))
        // Java's PostScript output writes each drawn line as a hex string.
        listOf("Toko Maju", "Kasbon                    Rp 979").forEach { line ->
            assertTrue(postScript.contains("<" + line.toByteArray().joinToString("") { "%02x".format(it) } + ">"), line)
        }
    }

    // 32 characters at 10 pt are wider than 58 mm paper: the font shrinks so the amounts are not cut off.
    @Test
    fun systemPrinterTextFitsNarrowPaper() {
        // The paper is 164 pt wide, and 156 pt of that is printable.
        val page = PageFormat().apply { paper = Paper().apply { setSize(164.0, 600.0); setImageableArea(4.0, 4.0, 156.0, 592.0) } }
        val graphics = BufferedImage(170, 600, BufferedImage.TYPE_INT_RGB).createGraphics()
        val text = ReceiptFormatter.format(sampleReceipt())
        TextReceiptPrintable(text).print(graphics, page, 0)
        // graphics.font is the font the printable left set, so every line measured in it must fit
        // the 156 pt width, with 0.01 of slack for rounding.
        assertTrue(text.lines().all { graphics.font.getStringBounds(it, FontRenderContext(null, true, true)).width <= 156.01 })
    }

    // With a logo on the first page, the next pages carry on at the line where the first one stopped.
    @Test
    fun systemPrinterPagesAfterALogoPrintEveryLine() {
        val page = PageFormat().apply { paper = Paper().apply { setSize(164.0, 208.0); setImageableArea(4.0, 4.0, 156.0, 200.0) } }
        // Thirty one-character lines and a 100 x 60 logo go on pages 200 pt tall. A new ARGB image
        // is fully transparent, so the logo adds no inked rows and only text is counted.
        val printable = TextReceiptPrintable(List(30) { "X" }.joinToString("\n"), BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB))
        var drawnLines = 0
        var pageIndex = 0
        while (true) {
            val image = BufferedImage(164, 208, BufferedImage.TYPE_INT_RGB)
            // print returns NO_SUCH_PAGE once the text is done, and pageIndex then stands one past
            // the last printed page.
            if (printable.print(image.createGraphics(), page, pageIndex++) == Printable.NO_SUCH_PAGE) break
            // Each drawn line is one band of inked rows on the black page.
            val inked = (0 until image.height).map { y -> (0 until image.width).any { x -> image.getRGB(x, y) and 0xFFFFFF != 0 } }
            // A band is counted only at its first inked row, where the row above is blank or
            // absent, so each drawn line counts once; the mask drops alpha, so any non-black pixel
            // inks a row.
            drawnLines += inked.indices.count { y -> inked[y] && (y == 0 || !inked[y - 1]) }
        }
        // A pageIndex above 2 means at least two pages were printed, and exactly 30 lines across
        // them means no line was lost or drawn twice.
        assertTrue(pageIndex > 2)
        assertEquals(30, drawnLines)
    }

    @Test
    fun pdfIsWrittenForThermalAndA4() {
        val exporter = DesktopReceiptPdfExporter()
        // Each template is checked for its expected page width and for the shop name, cashier line
        // and credit label in the extracted text.
        mapOf(ReceiptTemplate.THERMAL to 226.77f, ReceiptTemplate.A4 to PDRectangle.A4.width).forEach { (template, width) ->
            val receipt = sampleReceipt(SalesPrintSettings(template = template, showCashierOnReceipt = true))
            val file = Files.createTempFile("struk", ".pdf")
            PDDocument().use { document ->
                if (template == ReceiptTemplate.THERMAL) exporter.writeThermalPdf(document, receipt) else exporter.writeA4Pdf(document, receipt)
                document.save(file.toFile())
            }
            Loader.loadPDF(file.toFile()).use { document ->
                assertEquals(width, document.getPage(0).mediaBox.width, 0.01f)
                val text = PDFTextStripper().getText(document)
                listOf("Toko Maju", "Kasir: Ani", "Kasbon").forEach { assertTrue(text.contains(it), "$template: $it") }
            }
        }
    }

    /**
     * Polls every 20 ms and throws IllegalStateException after 10 seconds.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
