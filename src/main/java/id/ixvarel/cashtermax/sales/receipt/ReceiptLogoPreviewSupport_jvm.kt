/*
 * Converts the scaled output logo into a Compose ImageBitmap for preview, or returns null when no
 * logo can be loaded.
 */
package id.ixvarel.cashtermax.sales.receipt

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

internal fun loadReceiptLogoPreviewImage(
    receipt: SalesReceipt,
    maxWidthPx: Int,
): ImageBitmap? {
    return loadReceiptLogoForOutput(receipt, maxWidthPx)?.toComposeImageBitmap()
}
