/*
 * Saves a formatted sales receipt as a PDF at a location the user picks. export first asks
 * chooseDestination for a path on the Swing dispatcher; a dismissed dialog returns an unexported
 * result and nothing is written. Otherwise it builds the document on the IO dispatcher with the
 * thermal or A4 writer, chosen by the store's print template, and saves it. Both writers turn
 * ReceiptFormatter text into lines, draw an optional logo scaled to the content width, and print
 * the lines in Courier after sanitize. The thermal writer sizes one tall page to fit the content,
 * while the A4 writer splits the lines across as many pages as needed.
 */
package id.ixvarel.cashtermax.sales.receipt

import java.awt.FileDialog
import java.awt.Frame
import java.nio.file.Path
import kotlin.math.floor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.swing.Swing

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory

internal class DesktopReceiptPdfExporter : ReceiptPdfExporter {
    override suspend fun export(receipt: SalesReceipt): ReceiptPdfExportResult {
        // A null path means the user cancelled, so no document is created.
        val destination = chooseDestination(receipt)
            ?: return ReceiptPdfExportResult(
                exported = false,
                filePath = null,
                message = "Simpan PDF dibatalkan.",
            )

        // Building and saving run off the UI thread; use closes the document even if a writer or
        // save throws.
        withContext(Dispatchers.IO) {
            PDDocument().use { document ->
                when (receipt.storeInfo.printSettings.template) {
                    ReceiptTemplate.THERMAL -> writeThermalPdf(document, receipt)
                    ReceiptTemplate.A4 -> writeA4Pdf(document, receipt)
                }
                document.save(destination.toFile())
            }
        }

        return ReceiptPdfExportResult(
            exported = true,
            filePath = destination.toAbsolutePath().toString(),
            message = "PDF struk berhasil disimpan.",
        )
    }

    private suspend fun chooseDestination(receipt: SalesReceipt): Path? =
        withContext(Dispatchers.Swing) {
            // A temporary invisible Frame owns the dialog and is disposed in finally, even if
            // showing the dialog throws.
            val ownerFrame = Frame()
            try {
                FileDialog(ownerFrame, "Simpan PDF Struk", FileDialog.SAVE).apply {
                    file = buildDefaultFileName(receipt)
                    // FileDialog is modal, so this blocks until the user closes it, and directory
                    // and file can be read right after.
                    isVisible = true
                }.let { dialog ->
                    val directory = dialog.directory ?: return@withContext null
                    val fileName = dialog.file ?: return@withContext null
                    // Adds the extension if it is missing: "struk-7" becomes "struk-7.pdf", while
                    // "A.PDF" is kept as is.
                    Path.of(directory, normalizePdfName(fileName))
                }
            } finally {
                ownerFrame.dispose()
            }
        }

    internal fun writeThermalPdf(document: PDDocument, receipt: SalesReceipt) {
        val logo = loadReceiptLogoForOutput(receipt, maxWidthPx = THERMAL_PDF_LOGO_WIDTH_PX)
        val content = ReceiptFormatter.format(receipt).replace("\r\n", "\n")
        val lines = content.split('\n')
        val font = PDType1Font(Standard14Fonts.FontName.COURIER)
        val fontSize = 9f
        val lineHeight = 12f
        val margin = 16f
        val receiptWidth = 226.77f
        val logoMaxWidth = receiptWidth - (margin * 2)
        // The scale makes the logo fill the content width of 226.77 - 32 = 194.77 pt, so a 400x200
        // logo gets a scale of about 0.487 and a height of about 97.4 pt.
        val logoScale = logo?.let { logoMaxWidth / it.width } ?: 1f
        val logoDrawHeight = logo?.height?.times(logoScale) ?: 0f
        val logoGap = if (logo != null) 12f else 0f
        // The page grows with the content: 10 lines and no logo give 32 + 120 + 9 + 20 = 181 pt.
        val receiptHeight = margin * 2 + logoDrawHeight + logoGap + (lines.size.coerceAtLeast(1) * lineHeight) + fontSize + 20f
        val page = PDPage(PDRectangle(receiptWidth, receiptHeight))
        document.addPage(page)
        PDPageContentStream(document, page).use { stream ->
            var y = receiptHeight - margin

            if (logo != null) {
                val pdImage = LosslessFactory.createFromImage(document, logo)
                stream.drawImage(pdImage, margin, y - logoDrawHeight, logoMaxWidth, logoDrawHeight)
                y -= logoDrawHeight + logoGap
            }

            stream.setFont(font, fontSize)
            stream.beginText()
            // The first baseline sits one font size below y; each later newLineAtOffset is
            // relative to the previous line, so -lineHeight steps down one line.
            stream.newLineAtOffset(margin, y - fontSize)
            lines.forEachIndexed { index, line ->
                if (index > 0) {
                    stream.newLineAtOffset(0f, -lineHeight)
                }
                // PDFBox showText throws for characters the font cannot encode, so each line is
                // sanitized first.
                stream.showText(sanitize(line))
            }
            stream.endText()
        }
    }

    internal fun writeA4Pdf(document: PDDocument, receipt: SalesReceipt) {
        val logo = loadReceiptLogoForOutput(receipt, maxWidthPx = 960)
        val content = ReceiptFormatter.format(receipt).replace("\r\n", "\n")
        val lines = content.split('\n')
        val font = PDType1Font(Standard14Fonts.FontName.COURIER)
        val fontSize = 10f
        val lineHeight = 14f
        val margin = 40f
        val pageSize = PDRectangle.A4
        val logoMaxWidth = pageSize.width - (margin * 2)
        val logoScale = logo?.let { logoMaxWidth / it.width } ?: 1f
        val logoHeight = logo?.height?.times(logoScale) ?: 0f
        val logoGap = if (logo != null) 16f else 0f
        val availableHeight = pageSize.height - (margin * 2) - logoHeight - logoGap
        // Without a logo, floor((841.89 - 80) / 14) gives 54 lines per page; the floor of 1 keeps
        // the loop advancing even when a tall logo leaves no room for text.
        val linesPerPage = floor(availableHeight / lineHeight).toInt().coerceAtLeast(1)
        var startIndex = 0

        while (startIndex < lines.size) {
            // With 60 lines and 54 per page, the pages cover [0,54) and then [54,60).
            val endIndex = minOf(startIndex + linesPerPage, lines.size)
            val page = PDPage(pageSize)
            document.addPage(page)
            PDPageContentStream(document, page).use { stream ->
                var y = pageSize.height - margin

                // The logo is drawn only on the first page.
                if (startIndex == 0 && logo != null) {
                    val pdImage = LosslessFactory.createFromImage(document, logo)
                    stream.drawImage(pdImage, margin, y - logoHeight, logoMaxWidth, logoHeight)
                    y -= (logoHeight + logoGap)
                }

                stream.setFont(font, fontSize)
                stream.beginText()
                stream.newLineAtOffset(margin, y - fontSize)
                for (index in startIndex until endIndex) {
                    if (index > startIndex) {
                        stream.newLineAtOffset(0f, -lineHeight)
                    }
                    stream.showText(sanitize(lines[index]))
                }
                stream.endText()
            }
            startIndex = endIndex
        }
    }

    private fun buildDefaultFileName(receipt: SalesReceipt): String =
        "struk-${receipt.payId}.pdf"

    /**
     * The check ignores case, so ".PDF" also counts as a PDF extension.
     */
    private fun normalizePdfName(value: String): String =
        if (value.lowercase().endsWith(".pdf")) value else "$value.pdf"

    // Keeps only printable ASCII, which the standard Courier font can encode.
    private fun sanitize(value: String): String = buildString(value.length) {
        value.forEach { character ->
            when {
                // For example, "Rp\t1.000é" becomes "Rp 1.000?"; a no-break space also becomes a
                // space.
                character == '\t' -> append(' ')
                character.code in 32..126 -> append(character)
                character == '\u00A0' -> append(' ')
                else -> append('?')
            }
        }
    }
}
