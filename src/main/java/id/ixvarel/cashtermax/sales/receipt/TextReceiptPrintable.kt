package id.ixvarel.cashtermax.sales.receipt

import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Printable

/**
 * Simple Printable that renders the formatted receipt text with a monospace font.
 */
internal class TextReceiptPrintable(
    rawText: String,
    private val logoImage: BufferedImage? = null
) : Printable {
    private companion object {
        const val FONT_SIZE = 10
        const val LINE_HEIGHT_MULTIPLIER = 1.2
        const val LOGO_BOTTOM_MARGIN = 12
        const val ESTIMATED_LINE_HEIGHT_POINTS = 15.0
    }

    /**
     * Normalising CRLF first keeps a stray carriage return off the end of each drawn line.
     */
    private val lines = rawText.replace("\r\n", "\n").split('\n')

    /**
     * Estimate how many printable points this receipt occupies once laid out
     * on [imageableWidthPoints] of paper at [ESTIMATED_LINE_HEIGHT_POINTS]
     * per text line.
     */
    fun estimateContentHeightPoints(imageableWidthPoints: Double): Double {
        val logoHeight = logoImage?.let { image ->
            val ratio = (imageableWidthPoints / image.width).coerceAtMost(1.0)
            // The ratio is capped at 1, so narrow logos keep their natural height; a 400-wide
            // image on 200 points counts half its height.
            image.height * ratio + LOGO_BOTTOM_MARGIN
        } ?: 0.0
        return logoHeight + lines.size * ESTIMATED_LINE_HEIGHT_POINTS
    }

    override fun print(graphics: Graphics, pageFormat: PageFormat, pageIndex: Int): Int {
        val g2d = graphics as Graphics2D
        val font = Font(Font.MONOSPACED, Font.PLAIN, FONT_SIZE)
        val pageWidth = pageFormat.imageableWidth.toInt().coerceAtLeast(1)
        // The font is scaled down so the widest line fits the paper (31 characters at 10 pt are wider
        // than 58 mm), so the amounts on the right are not cut off. Fractional advances are drawn and
        // measured alike, so the scaled width is the width the line really has.
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
        val widestLine = lines.maxOf { font.getStringBounds(it, g2d.fontRenderContext).width }.coerceAtLeast(1.0)
        g2d.font = if (widestLine > pageWidth) font.deriveFont((FONT_SIZE * pageWidth / widestLine).toFloat()) else font
        val fm = g2d.fontMetrics
        // Truncating could fall below the font height; e.g. height 13 gives 15.
        val lineHeight = (fm.height * LINE_HEIGHT_MULTIPLIER).toInt().coerceAtLeast(fm.height)
        val pageHeight = pageFormat.imageableHeight.toInt()

        // Scale the logo to fit the printable width. Later pages need its height too, to know
        // where the first page stopped.
        val scaledLogo = if (logoImage != null) {
            scaleImageToMaxWidth(logoImage, pageWidth)
        } else {
            null
        }
        val logoPageHeight = if (scaledLogo != null) scaledLogo.height + LOGO_BOTTOM_MARGIN else 0

        // Each page takes at least one line, so pagination always advances and ends.
        val linesPerPage = (pageHeight / lineHeight).coerceAtLeast(1)
        val firstPageLines = ((pageHeight - logoPageHeight) / lineHeight).coerceAtLeast(1)
        val startLine = if (pageIndex == 0) {
            0
        } else {
            firstPageLines + (pageIndex - 1) * linesPerPage
        }
        // Empty text still splits into one blank line, so page 0 always exists.
        if (startLine >= lines.size) return Printable.NO_SUCH_PAGE
        val maxLinesThisPage = if (pageIndex == 0) firstPageLines else linesPerPage
        val endExclusive = minOf(startLine + maxLinesThisPage, lines.size)

        var y = pageFormat.imageableY.toInt()
        val x = pageFormat.imageableX.toInt()
        if (pageIndex == 0 && scaledLogo != null) {
            val logoX = x + ((pageWidth - scaledLogo.width) / 2).coerceAtLeast(0)
            g2d.drawImage(scaledLogo, logoX, y, null)
            y += scaledLogo.height + LOGO_BOTTOM_MARGIN
        }
        // drawString takes the baseline, so the first line drops by the ascent.
        y += fm.ascent
        for (i in startLine until endExclusive) {
            g2d.drawString(lines[i], x, y)
            y += lineHeight
        }
        return Printable.PAGE_EXISTS
    }
}
