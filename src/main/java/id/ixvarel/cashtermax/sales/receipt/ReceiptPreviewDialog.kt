/*
 * Shows a modal preview of a sales receipt before it is printed or saved, rendering the text from
 * ReceiptFormatter.format in a monospace font and, when rememberReceiptLogoPreviewImage returns a
 * bitmap, the logo above it. The logo pixel width passed to that call depends on the receipt's
 * print template. The dialog keeps no state of its own: the caller owns the isPrinting and
 * isSavingPdf flags and the three callbacks. While either flag is true, the close, cancel, save
 * and print buttons are all disabled and the matching button shows progress text. The window's own
 * dismiss request still goes straight to onDismissRequest.
 */
package id.ixvarel.cashtermax.sales.receipt

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Pixel width requested for the logo preview under the thermal template; internal, so other code
 * in this module can use the same value.
 */
internal const val THERMAL_PREVIEW_LOGO_WIDTH_PX = 370
/**
 * Pixel width requested for the logo preview under the A4 template; private to this file.
 */
private const val A4_PREVIEW_LOGO_WIDTH_PX = 960

@Composable
fun ReceiptPreviewDialog(
    receipt: SalesReceipt,
    isPrinting: Boolean,
    isSavingPdf: Boolean,
    onDismissRequest: () -> Unit,
    onPrintReceipt: () -> Unit,
    onSavePdf: () -> Unit
) {
    // Not wrapped in remember, so the receipt is formatted again on every recomposition of this
    // dialog.
    val previewText = ReceiptFormatter.format(receipt)
    // The when has no else branch, so it must cover every template; a new template value needs a
    // width here and a label further down.
    val logoPreviewImage = rememberReceiptLogoPreviewImage(
        receipt,
        when (receipt.storeInfo.printSettings.template) {
            ReceiptTemplate.THERMAL -> THERMAL_PREVIEW_LOGO_WIDTH_PX
            ReceiptTemplate.A4 -> A4_PREVIEW_LOGO_WIDTH_PX
        }
    )

    // Without the platform default width the card can take 78% of the window, so A4 lines do not wrap.
    Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The card fills 78% of the dialog window's width and 90% of its height.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.78f)
                .fillMaxHeight(0.9f),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // SpaceBetween keeps the title block on the left and pushes the close button to
                // the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "Preview Struk",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "Struk akan dicetak sesuai mode output yang sedang aktif di pengaturan cetak desktop.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Maps the active template to a readable label, using the same exhaustive
                        // when as the logo width above.
                        Text(
                            text = "Template: ${
                                when (receipt.storeInfo.printSettings.template) {
                                    ReceiptTemplate.THERMAL -> "Thermal / ESC-POS"
                                    ReceiptTemplate.A4 -> "Invoice / A4"
                                }
                            }",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // This note depends only on the printLogo setting, so it can appear even
                        // when no logo image was loaded for the preview.
                        if (receipt.storeInfo.printLogo) {
                            Text(
                                text = "Logo struk aktif dan akan ikut dicetak pada output yang mendukung gambar.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // Disabled while printing or saving, so the dialog cannot be closed through
                    // this button mid-operation.
                    TextButton(
                        onClick = onDismissRequest,
                        enabled = !isPrinting && !isSavingPdf
                    ) {
                        Text("Tutup")
                    }
                }

                // weight(1f) gives this card all the height left after the header and footer rows,
                // so only the receipt body scrolls and the action buttons stay visible.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = true),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerLowest
                    )
                ) {
                    // verticalScroll comes before padding, so the 18 dp padding scrolls together
                    // with the content.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState())
                            .padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // A null image skips the logo section entirely and leaves only the text.
                        if (logoPreviewImage != null) {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                // With a 160 dp height cap and ContentScale.Fit, a tall logo is
                                // scaled down with its aspect ratio kept instead of being cropped.
                                Image(
                                    bitmap = logoPreviewImage,
                                    contentDescription = "Logo struk",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(max = 160.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        // Lets the user select and copy the preview text.
                        SelectionContainer {
                            // A monospace font keeps the formatter's space-padded columns lined
                            // up.
                            Text(
                                text = previewText,
                                modifier = Modifier.fillMaxWidth(),
                                fontFamily = FontFamily.Monospace,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }

                // Footer row with the actions; every button uses the same busy check, so only one
                // operation can start at a time.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        onClick = onDismissRequest,
                        enabled = !isPrinting && !isSavingPdf
                    ) {
                        Text("Batal")
                    }
                    OutlinedButton(
                        onClick = onSavePdf,
                        enabled = !isPrinting && !isSavingPdf
                    ) {
                        // Shows progress text only while a PDF save is running.
                        Text(if (isSavingPdf) "Menyimpan PDF..." else "Simpan PDF")
                    }
                    Button(
                        onClick = onPrintReceipt,
                        enabled = !isPrinting && !isSavingPdf
                    ) {
                        // Shows progress text only while printing is running.
                        Text(if (isPrinting) "Mencetak..." else "Cetak Sekarang")
                    }
                }
            }
        }
    }
}
