/*
 * Keeps one receipt logo per user as a PNG file in the folder of that user's desktop database, and
 * loads, scales and converts logo images for output. Saving decodes any image ImageIO can read,
 * converts it to ARGB and overwrites the stored file, and deleting removes the file if it exists.
 * Loading for output uses the receipt's own printLogo flag and logoFilePath rather than the
 * per-user path. Each image that leaves this file is TYPE_INT_ARGB.
 */
package id.ixvarel.cashtermax.sales.receipt

import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO

private const val RECEIPT_LOGO_FILE_NAME = "receipt-logo.png"

fun resolveStoredReceiptLogoPath(userId: String): Path {
    // Because the logo sits next to the account database, each userId gets its own
    // receipt-logo.png.
    val dir = resolveDesktopAccountDatabasePath(userId).parent
    return dir.resolve(RECEIPT_LOGO_FILE_NAME)
}

fun hasStoredReceiptLogo(userId: String): Boolean {
    return Files.isRegularFile(resolveStoredReceiptLogoPath(userId))
}

fun overwriteStoredReceiptLogo(
    userId: String,
    sourcePath: String,
) {
    val sourceFile = File(sourcePath)
    // ImageIO.read returns null when no reader accepts the file, and error turns that into an
    // IllegalStateException with a user-facing message.
    val image = ImageIO.read(sourceFile)
        ?: error("File logo tidak bisa dibaca sebagai gambar.")
    val targetPath = resolveStoredReceiptLogoPath(userId)
    // The directory is created first so a first save works before the folder exists.
    Files.createDirectories(targetPath.parent)
    val normalized = normalizeReceiptLogoImage(image)
    // ImageIO.write returns false when no PNG writer is available, and check then throws.
    // Otherwise any existing logo file is overwritten.
    check(ImageIO.write(normalized, "png", targetPath.toFile())) {
        "Format PNG untuk logo tidak tersedia di runtime desktop ini."
    }
}

fun deleteStoredReceiptLogo(userId: String) {
    Files.deleteIfExists(resolveStoredReceiptLogoPath(userId))
}

fun loadReceiptLogoForOutput(
    receipt: SalesReceipt,
    maxWidthPx: Int? = null,
): BufferedImage? {
    // This check and the three after it return null instead of throwing: logo disabled, no path,
    // not a regular file, or an image that cannot be decoded.
    if (!receipt.storeInfo.printLogo) return null
    val logoPath = receipt.storeInfo.logoFilePath ?: return null
    val logoFile = File(logoPath)
    if (!logoFile.isFile) return null
    val image = ImageIO.read(logoFile) ?: return null
    // With a width limit the image is scaled down, which also normalizes it; without a limit it
    // keeps its size and is only converted to ARGB.
    if (maxWidthPx != null) {
        return scaleImageToMaxWidth(image, maxWidthPx)
    }
    return normalizeReceiptLogoImage(image)
}

fun scaleImageToMaxWidth(
    image: BufferedImage,
    maxWidthPx: Int,
): BufferedImage {
    // A limit of zero or less, or an image that already fits, skips scaling. For example, a 300 px
    // wide logo with a limit of 370 stays 300 px wide.
    if (maxWidthPx <= 0 || image.width <= maxWidthPx) {
        return normalizeReceiptLogoImage(image)
    }
    // Example: 740x200 with a limit of 370 becomes 370x100, and 4000x3 gives a height of 0, which
    // is raised to 370x1.
    val targetWidth = maxWidthPx
    // Keep the aspect ratio, never going below one pixel high
    val targetHeight = (image.height.toDouble() * targetWidth / image.width).toInt().coerceAtLeast(1)
    return BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB).apply {
        val graphics = createGraphics()
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            // drawImage resamples to the target size, and the hints above request bicubic,
            // quality-first rendering.
            graphics.drawImage(image, 0, 0, targetWidth, targetHeight, null)
        } finally {
            graphics.dispose()
        }
    }
}

// Converts any image to TYPE_INT_ARGB, returning it unchanged if it already is
fun normalizeReceiptLogoImage(image: BufferedImage): BufferedImage {
    // The same instance comes back when its type already matches, so callers should not assume
    // they got a fresh copy.
    if (image.type == BufferedImage.TYPE_INT_ARGB) return image
    return BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB).also { converted ->
        val graphics = converted.createGraphics()
        try {
            // Drawing onto the new ARGB canvas converts the pixel format while keeping the width
            // and height.
            graphics.drawImage(image, 0, 0, null)
        } finally {
            graphics.dispose()
        }
    }
}
