/*
 * Edits the receipt shop identity beside a live sample receipt built from the unsaved form. Field
 * values live in local state seeded once from sales.receiptIdentity and are copied back from it
 * after each finished save, signalled by receiptIdentityMutationVersion. Logo choices stay as two
 * pending values, a picked source path and a remove-stored flag. These drive the preview, the
 * status text and the SaveReceiptIdentityInput passed to onSave. Picking runs in a coroutine
 * through ReplaceReceiptLogo or ChooseReceiptLogo, and ReceiptFormatter renders the sample text.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.sales.receipt.ReceiptFormatter
import id.ixvarel.cashtermax.sales.receipt.SalesReceipt
import id.ixvarel.cashtermax.sales.receipt.SalesReceiptLine
import id.ixvarel.cashtermax.sales.receipt.SalesReceiptStoreInfo
import id.ixvarel.cashtermax.sales.receipt.THERMAL_PREVIEW_LOGO_WIDTH_PX
import id.ixvarel.cashtermax.sales.receipt.rememberReceiptLogoPreviewImage
import kotlinx.coroutines.launch

/**
 * Shop identity fields with a sample receipt beside them. A picked logo is only copied into the
 * account when the identity is saved; removal of the stored logo is likewise only requested.
 */
@Composable
fun ReceiptIdentityScreen(
    sales: SalesUiState,
    onBack: () -> Unit,
    onSave: (SaveReceiptIdentityInput) -> Unit
) {
    val identity = sales.receiptIdentity
    // Form fields are seeded only at first composition; later identity changes reach them only
    // through the mutation-version effect below.
    var shopName by remember { mutableStateOf(identity.shopName) }
    var shopAddress by remember { mutableStateOf(identity.shopAddress) }
    var shopPhone by remember { mutableStateOf(identity.shopPhone) }
    var footer by remember { mutableStateOf(identity.footer) }
    var printLogo by remember { mutableStateOf(identity.printLogo) }
    // Blank means no new logo has been picked; otherwise it holds the path the picker returned.
    val selectedLogoSourcePath = remember { mutableStateOf("") }
    // True only when the stored logo should be dropped on save; ReplaceReceiptLogo sets it back to
    // false when a file is picked.
    val removeStoredLogoRequested = remember { mutableStateOf(false) }
    // Picker calls are suspending, so they run in this scope, which lives as long as the screen's
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // After a finished save the form shows what is now stored.
    LaunchedEffect(sales.receiptIdentityMutationVersion) {
        // Version 0 is the value before any save, so the first composition keeps the seeded
        // fields. Each later bump overwrites edits made in the meantime and drops both pending
        // logo choices.
        if (sales.receiptIdentityMutationVersion > 0L) {
            shopName = sales.receiptIdentity.shopName
            shopAddress = sales.receiptIdentity.shopAddress
            shopPhone = sales.receiptIdentity.shopPhone
            footer = sales.receiptIdentity.footer
            printLogo = sales.receiptIdentity.printLogo
            selectedLogoSourcePath.value = ""
            removeStoredLogoRequested.value = false
        }
    }

    // The stored logo shows until a new one is picked or its removal is requested.
    val sampleLogoFilePath = selectedLogoSourcePath.value.ifBlank { null }
        ?: identity.storedLogoFilePath.takeIf { identity.hasStoredLogo && !removeStoredLogoRequested.value }
    // A fixed sample sale of one 10000 item paid exactly, so only the store block reflects the
    // form. Header fields are trimmed and blanks become null, and printLogo is on only when the
    // switch is on and a logo path exists. For example, with the switch on and a removal requested
    // but no new pick, printLogo is false.
    val sampleReceipt = SalesReceipt(
        payId = 1L,
        payUid = "contoh",
        transactionDate = null,
        printedAt = null,
        customerName = null,
        customerPhone = null,
        customerEmail = null,
        paymentMethod = "Tunai",
        cashierName = sales.activeCashierName,
        subTotal = 10000.0,
        discountTotalNominal = 0.0,
        taxName = null,
        taxPercent = 0.0,
        taxNominal = 0.0,
        totalAmount = 10000.0,
        payAmount = 10000.0,
        changeAmount = 0.0,
        storeInfo = SalesReceiptStoreInfo(
            shopName = shopName.trim().ifBlank { null },
            shopAddress = shopAddress.trim().ifBlank { null },
            shopPhone = shopPhone.trim().ifBlank { null },
            footer = footer.trim().ifBlank { null },
            printLogo = printLogo && sampleLogoFilePath != null,
            logoFilePath = sampleLogoFilePath,
            printSettings = sales.printSettings,
            charactersPerLine = sales.printSettings.numberOfCharacters,
        ),
        lines = listOf(
            SalesReceiptLine(
                itemCode = "BRG-001",
                itemName = "Barang contoh",
                sellPrice = 10000.0,
                quantity = 1.0,
                unit = "pcs",
                totalPrice = 10000.0,
                discount = null,
                discountType = SALE_DISCOUNT_TYPE_NOMINAL,
            )
        ),
    )
    // Built from the same sample receipt and the thermal preview width; a null result draws no
    // image above the text.
    val logoPreview = rememberReceiptLogoPreviewImage(sampleReceipt, THERMAL_PREVIEW_LOGO_WIDTH_PX)
    // A picked logo outranks a pending removal, which outranks the stored logo. A pick after a
    // removal request shows the new path, because ReplaceReceiptLogo clears the flag.
    val logoStatus = when {
        selectedLogoSourcePath.value.isNotBlank() -> "Logo baru: ${selectedLogoSourcePath.value}"
        removeStoredLogoRequested.value -> "Logo tersimpan akan dihapus saat disimpan."
        identity.hasStoredLogo -> "Logo tersimpan dipakai."
        else -> "Belum ada logo."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = "Identitas Struk",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Nama toko, alamat, telepon, catatan kaki dan logo yang dicetak di struk.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Closing and saving are both locked while a save is running.
                TextButton(
                    enabled = !sales.isSavingReceiptIdentity,
                    onClick = onBack
                ) {
                    Text(text = "Tutup")
                }
                // Fields go out untrimmed, unlike in the preview. No pick is sent as a null path,
                // and the removal flag is sent as it stands.
                Button(
                    enabled = !sales.isSavingReceiptIdentity,
                    onClick = {
                        onSave(
                            SaveReceiptIdentityInput(
                                shopName = shopName,
                                shopAddress = shopAddress,
                                shopPhone = shopPhone,
                                footer = footer,
                                printLogo = printLogo,
                                newLogoSourcePath = selectedLogoSourcePath.value.ifBlank { null },
                                removeStoredLogo = removeStoredLogoRequested.value,
                            )
                        )
                    }
                ) {
                    Text(text = if (sales.isSavingReceiptIdentity) "Menyimpan..." else "Simpan")
                }
            }
        }

        // Messages come from the shared sales state and have no close action on this screen.
        sales.errorMessage?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.error)
        }
        sales.infoMessage?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.primary)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Name and phone are single-line fields; address and footer allow several lines.
                OutlinedTextField(
                    value = shopName,
                    onValueChange = { shopName = it },
                    label = { Text(text = "Nama toko") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = shopAddress,
                    onValueChange = { shopAddress = it },
                    label = { Text(text = "Alamat") },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = shopPhone,
                    onValueChange = { shopPhone = it },
                    label = { Text(text = "Telepon") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = footer,
                    onValueChange = { footer = it },
                    label = { Text(text = "Catatan kaki") },
                    modifier = Modifier.fillMaxWidth()
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "Cetak logo")
                    Switch(checked = printLogo, onCheckedChange = { printLogo = it })
                }
                Text(
                    text = logoStatus,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The button is disabled during a save, so a pick cannot change the pending
                    // logo while a save is in progress.
                    OutlinedButton(
                        enabled = !sales.isSavingReceiptIdentity,
                        onClick = {
                            coroutineScope.launch {
                                // Which picker runs depends only on whether a stored logo exists;
                                // both receive the same two pending-logo states.
                                if (identity.hasStoredLogo) {
                                    ReplaceReceiptLogo(selectedLogoSourcePath, removeStoredLogoRequested)()
                                } else {
                                    ChooseReceiptLogo(selectedLogoSourcePath, removeStoredLogoRequested)()
                                }
                            }
                        }
                    ) {
                        Text(text = if (identity.hasStoredLogo) "Ganti Logo" else "Pilih Logo")
                    }
                    // Enabled only when there is a stored or a picked logo. It drops any pick and
                    // requests removal only when a stored logo exists; for example, a pick with no
                    // stored logo just returns the status to "Belum ada logo.".
                    OutlinedButton(
                        enabled = !sales.isSavingReceiptIdentity &&
                            (identity.hasStoredLogo || selectedLogoSourcePath.value.isNotBlank()),
                        onClick = {
                            selectedLogoSourcePath.value = ""
                            removeStoredLogoRequested.value = identity.hasStoredLogo
                        }
                    ) {
                        Text(text = "Hapus Logo")
                    }
                }
            }

            // The preview is held between 280 and 420 dp wide, and its text is monospaced so lines
            // laid out by character count stay aligned.
            Card(
                modifier = Modifier.widthIn(min = 280.dp, max = 420.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLowest)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "Contoh Struk", fontWeight = FontWeight.SemiBold)
                    logoPreview?.let { image ->
                        Image(bitmap = image, contentDescription = "Logo struk")
                    }
                    Text(
                        text = ReceiptFormatter.format(sampleReceipt),
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
