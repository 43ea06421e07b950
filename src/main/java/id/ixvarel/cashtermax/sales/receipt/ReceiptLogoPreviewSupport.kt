/*
 * Composable that caches the scaled logo preview and reloads it from disk only when the logo flag,
 * logo path, print template or width limit changes.
 */
package id.ixvarel.cashtermax.sales.receipt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap

@Composable
fun rememberReceiptLogoPreviewImage(
    receipt: SalesReceipt,
    maxWidthPx: Int,
): ImageBitmap? {
    val logoEnabled = receipt.storeInfo.printLogo
    val logoPath = receipt.storeInfo.logoFilePath
    val template = receipt.storeInfo.printSettings.template
    // Other receipt fields are not keys, so a new receipt with the same four values reuses the
    // cached bitmap.
    return remember(logoEnabled, logoPath, template, maxWidthPx) {
        loadReceiptLogoPreviewImage(receipt, maxWidthPx)
    }
}
