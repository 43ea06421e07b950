/*
 * Renders the full-screen item editor as a stateless composable: every value shown comes from the
 * passed ItemEditorUiState, and every edit or button press goes out through one of the callback
 * parameters, so nothing typed here is held locally. The screen shows a header card with close,
 * delete and save actions and an optional error card. Below them it shows either a loading card or
 * five editor sections built with ManagedItemEditorSection. The wholesale and choice-price
 * sections draw one card per list row and report edits by row index, falling back to
 * ManagedItemEditorEmptyState when a list is empty. A validation dialog is layered over everything
 * whenever the state carries a validation message.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each text field reads its value from state and passes the raw string, unparsed, to the matching
 * callback. The caller must feed the updated state back in, because a field shows only what state
 * holds and typed characters would otherwise vanish on the next recomposition. The list-row
 * callbacks take the row index first and the new value second.
 */
@Composable
fun ManagedItemDetailScreen(
    state: ItemEditorUiState,
    onDismissRequest: () -> Unit,
    onDismissValidationDialog: () -> Unit,
    onRegenerateAutoItemCode: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
    onItemCodeChange: (String) -> Unit,
    onItemNameChange: (String) -> Unit,
    onBuyPriceChange: (String) -> Unit,
    onSellPriceChange: (String) -> Unit,
    onUnitChange: (String) -> Unit,
    onStockEnabledChange: (Boolean) -> Unit,
    onDiscountChange: (String) -> Unit,
    onDiscountTypeChange: (Int) -> Unit,
    onPacketBuyPriceChange: (String) -> Unit,
    onPacketBuyQuantityChange: (String) -> Unit,
    onPacketSellPriceChange: (String) -> Unit,
    onPacketSellQuantityChange: (String) -> Unit,
    onAddWholesalePrice: () -> Unit,
    onRemoveWholesalePrice: (Int) -> Unit,
    onWholesaleMinimumQuantityChange: (Int, String) -> Unit,
    onWholesaleSellPriceChange: (Int, String) -> Unit,
    onAddMultiPrice: () -> Unit,
    onRemoveMultiPrice: (Int) -> Unit,
    onMultiPriceDescriptionChange: (Int, String) -> Unit,
    onMultiPriceSellPriceChange: (Int, String) -> Unit
) {
    // Remembered across recompositions so the scroll position survives state changes such as a
    // field edit or the saving flag flipping.
    val scrollState = rememberScrollState()
    // The dialog is composed only while validationDialogMessage is non-null. Tapping outside it
    // and pressing the confirm button both call onDismissValidationDialog. The dialog reappears on
    // every recomposition until the caller clears the message in state.
    state.validationDialogMessage?.let { dialogMessage ->
        AlertDialog(
            onDismissRequest = onDismissValidationDialog,
            confirmButton = {
                TextButton(onClick = onDismissValidationDialog) {
                    Text(text = "OK")
                }
            },
            title = {
                Text(text = "Validasi")
            },
            text = {
                Text(text = dialogMessage)
            }
        )
    }

    // Modifier order matters here: verticalScroll comes before padding, so the 24dp padding lies
    // inside the scrolling content and scrolls with it rather than framing a fixed viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The header card stays visible in every state, including loading, so the close action is
        // always reachable.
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
                // weight(1f) gives the heading column whatever width the buttons leave, so long
                // text wraps instead of pushing the actions off screen.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // isNewItem picks both this heading and the helper line below it.
                    Text(
                        text = if (state.isNewItem) "Barang Baru" else "Detail Barang",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = if (state.isNewItem) {
                            "Isi data barang lalu simpan untuk menambah barang baru."
                        } else {
                            "Perbarui data barang, harga, dan variasi harga penjualan."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Close is blocked only while saving or deleting, not while loading, so the user
                // can still leave while the item details are loading.
                TextButton(
                    enabled = !state.isSaving && !state.isDeleting,
                    onClick = onDismissRequest
                ) {
                    Text(text = "Tutup")
                }
                // Delete appears only for an existing item that has an itemUid. A new item, or an
                // existing one whose uid is null, shows no delete button at all.
                if (!state.isNewItem && state.itemUid != null) {
                    // Delete and save share the same guard: each is disabled while a save, delete
                    // or load is in progress, so a second request cannot be started from here
                    // while one of these flags is set.
                    OutlinedButton(
                        enabled = !state.isSaving && !state.isDeleting && !state.isLoading,
                        onClick = onDelete
                    ) {
                        // While deleting, the label switches to progress text, and the disabled
                        // state above keeps the button from being pressed again.
                        Text(text = if (state.isDeleting) "Menghapus..." else "Hapus")
                    }
                }
                // Save does not check field contents itself. It only calls onSave, and any
                // validation result comes back through validationDialogMessage or errorMessage in
                // state.
                Button(
                    enabled = !state.isSaving && !state.isDeleting && !state.isLoading,
                    onClick = onSave
                ) {
                    Text(text = if (state.isSaving) "Menyimpan..." else "Simpan")
                }
            }
        }

        // The error card sits outside the loading branch, so an error message stays visible both
        // while loading and while editing.
        state.errorMessage?.let { errorMessage ->
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                Text(
                    modifier = Modifier.padding(16.dp),
                    text = errorMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }

        // While isLoading is true, none of the five editor sections is composed and only the
        // spinner card is shown. The same flag disables save and delete in the header.
        if (state.isLoading) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner and caption stack vertically with 12dp between them, and the
                    // surrounding Box centres the pair in a 48dp-padded band.
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        androidx.compose.material3.CircularProgressIndicator()
                        Text(
                            text = "Memuat detail barang",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        } else {
            // Each section below is a ManagedItemEditorSection. The children of its lambda are
            // stacked by that helper's inner Column with 12dp spacing under the section header.
            ManagedItemEditorSection(
                title = "Informasi Utama",
                subtitle = "Kode, nama, dan satuan barang."
            ) {
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.itemCode,
                    onValueChange = onItemCodeChange,
                    label = { Text(text = "Kode barang") },
                    singleLine = true
                )
                // Regenerating the automatic code is offered only for new items. For an existing
                // item, the code can still be changed by hand through the field above.
                if (state.isNewItem) {
                    TextButton(
                        modifier = Modifier.align(Alignment.Start),
                        onClick = onRegenerateAutoItemCode
                    ) {
                        Text(text = "Buat ulang kode otomatis")
                    }
                }
                // Name and unit are plain single-line text. Whether an empty value is accepted is
                // decided by whoever handles onSave, not here.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.itemName,
                    onValueChange = onItemNameChange,
                    label = { Text(text = "Nama barang") },
                    singleLine = true
                )
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.unit,
                    onValueChange = onUnitChange,
                    label = { Text(text = "Satuan") },
                    singleLine = true
                )
            }

            ManagedItemEditorSection(
                title = "Harga dan Stok",
                subtitle = "Harga beli, harga jual, dan status stok."
            ) {
                // Price fields bind to the raw input strings, so partial or non-numeric text
                // reaches the callback exactly as typed. Any parsing into numbers happens outside
                // this composable.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.buyPriceInput,
                    onValueChange = onBuyPriceChange,
                    label = { Text(text = "Harga beli") },
                    singleLine = true
                )
                // The sell price is the base price. The wholesale and choice-price rows further
                // down carry their own separate sell-price inputs.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.sellPriceInput,
                    onValueChange = onSellPriceChange,
                    label = { Text(text = "Harga jual") },
                    singleLine = true
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = "Kelola stok",
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            text = "Matikan jika barang ini tidak memakai kontrol stok.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The switch only reports the new checked value. Nothing else on this screen
                    // reacts to it, since the stock field below is read-only whatever the switch
                    // says.
                    Switch(
                        checked = state.stockEnabled,
                        onCheckedChange = onStockEnabledChange
                    )
                }
                // Stock is display-only here. enabled = false, readOnly and the no-op
                // onValueChange together mean currentStockDisplay can never be edited from this
                // screen.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.currentStockDisplay,
                    onValueChange = {},
                    enabled = false,
                    readOnly = true,
                    label = { Text(text = "Stok saat ini") },
                    singleLine = true
                )
            }

            ManagedItemEditorSection(
                title = "Diskon Barang",
                subtitle = "Diskon otomatis per barang saat transaksi."
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A chip is selected only when discountType equals that chip's constant, and
                    // clicking it sends that constant. A discountType matching neither constant
                    // leaves both chips unselected.
                    FilterChip(
                        selected = state.discountType == SALE_DISCOUNT_TYPE_NOMINAL,
                        onClick = { onDiscountTypeChange(SALE_DISCOUNT_TYPE_NOMINAL) },
                        label = { Text(text = "Nominal") }
                    )
                    FilterChip(
                        selected = state.discountType == SALE_DISCOUNT_TYPE_PERCENT,
                        onClick = { onDiscountTypeChange(SALE_DISCOUNT_TYPE_PERCENT) },
                        label = { Text(text = "Persen") }
                    )
                }
                // The label shows the percent form only when discountType equals
                // SALE_DISCOUNT_TYPE_PERCENT. Any other value, including one matching neither
                // chip, shows the nominal label. The input text is passed through unchanged in
                // both cases.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.discountInput,
                    onValueChange = onDiscountChange,
                    label = { Text(text = if (state.discountType == SALE_DISCOUNT_TYPE_PERCENT) "Diskon (%)" else "Diskon nominal") },
                    singleLine = true
                )
            }

            ManagedItemEditorSection(
                title = "Harga Paket",
                subtitle = "Opsional untuk penjualan paketan."
            ) {
                // The four packet fields pair a price with a base quantity, once for buying and
                // once for selling. Each is forwarded as raw text, and this screen requires none
                // of them.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.packetBuyPriceInput,
                    onValueChange = onPacketBuyPriceChange,
                    label = { Text(text = "Harga beli paket") },
                    singleLine = true
                )
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.packetBuyQuantityInput,
                    onValueChange = onPacketBuyQuantityChange,
                    label = { Text(text = "Jumlah dasar beli") },
                    singleLine = true
                )
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.packetSellPriceInput,
                    onValueChange = onPacketSellPriceChange,
                    label = { Text(text = "Harga jual paket") },
                    singleLine = true
                )
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.packetSellQuantityInput,
                    onValueChange = onPacketSellQuantityChange,
                    label = { Text(text = "Jumlah dasar jual") },
                    singleLine = true
                )
            }

            // Passing both actionLabel and onAction makes the section header show its add button.
            ManagedItemEditorSection(
                title = "Harga Grosir",
                subtitle = "Harga otomatis berdasarkan jumlah beli minimum.",
                actionLabel = "Tambah Harga Grosir",
                onAction = onAddWholesalePrice
            ) {
                // An empty list shows a single placeholder line instead of any row cards.
                if (state.wholesalePrices.isEmpty()) {
                    ManagedItemEditorEmptyState(message = "Belum ada harga grosir.")
                } else {
                    // Rows are identified only by their position, because every callback captures
                    // index. For example, with three rows, removing row 0 turns the former rows 1
                    // and 2 into rows 0 and 1, relabels them 1 and 2, and later edits go to those
                    // new positions.
                    state.wholesalePrices.forEachIndexed { index, row ->
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant
                            )
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The displayed number is one-based, so index 0 is shown as 1.
                                Text(
                                    text = "Harga grosir ${index + 1}",
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // The minimum quantity is also kept as raw text, so the caller
                                // receives the index together with whatever string is currently in
                                // the field.
                                OutlinedTextField(
                                    modifier = Modifier.fillMaxWidth(),
                                    value = row.minimumQuantityInput,
                                    onValueChange = { value -> onWholesaleMinimumQuantityChange(index, value) },
                                    label = { Text(text = "Minimal beli") },
                                    singleLine = true
                                )
                                OutlinedTextField(
                                    modifier = Modifier.fillMaxWidth(),
                                    value = row.sellPriceInput,
                                    onValueChange = { value -> onWholesaleSellPriceChange(index, value) },
                                    label = { Text(text = "Harga jual") },
                                    singleLine = true
                                )
                                // Removal sends only the index, so the caller must apply it to the
                                // same list order that was used for this rendering.
                                TextButton(onClick = { onRemoveWholesalePrice(index) }) {
                                    Text(text = "Hapus Harga Grosir")
                                }
                            }
                        }
                    }
                }
            }

            ManagedItemEditorSection(
                title = "Harga Pilihan",
                subtitle = "Pilihan harga manual yang bisa dipakai saat transaksi.",
                actionLabel = "Tambah Harga Pilihan",
                onAction = onAddMultiPrice
            ) {
                if (state.multiPrices.isEmpty()) {
                    ManagedItemEditorEmptyState(message = "Belum ada harga pilihan.")
                } else {
                    // These rows use the same index-based scheme as the wholesale rows:
                    // description edits, price edits and removal all address a row by its current
                    // position in multiPrices.
                    state.multiPrices.forEachIndexed { index, row ->
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant
                            )
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Text(
                                    text = "Harga pilihan ${index + 1}",
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // The description is free text that labels this choice. It is
                                // forwarded together with the row index on every change.
                                OutlinedTextField(
                                    modifier = Modifier.fillMaxWidth(),
                                    value = row.description,
                                    onValueChange = { value -> onMultiPriceDescriptionChange(index, value) },
                                    label = { Text(text = "Deskripsi") },
                                    singleLine = true
                                )
                                // This row's price input is separate from the base sell price and
                                // from the wholesale prices, and it is reported through its own
                                // callback.
                                OutlinedTextField(
                                    modifier = Modifier.fillMaxWidth(),
                                    value = row.sellPriceInput,
                                    onValueChange = { value -> onMultiPriceSellPriceChange(index, value) },
                                    label = { Text(text = "Harga jual") },
                                    singleLine = true
                                )
                                TextButton(onClick = { onRemoveMultiPrice(index) }) {
                                    Text(text = "Hapus Harga Pilihan")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps caller content in a titled card. The header row holds the title and subtitle on the left
 * and an optional text button on the right. content() is invoked inside the card's Column, so its
 * children stack with 12dp spacing below the header.
 */
@Composable
private fun ManagedItemEditorSection(
    title: String,
    subtitle: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the title and subtitle take the space the optional button
                // leaves, so long subtitles wrap beside it.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The action button appears only when both the label and the callback are given;
                // either one alone renders nothing. The first three sections pass neither, so they
                // have no header button.
                if (actionLabel != null && onAction != null) {
                    TextButton(onClick = onAction) {
                        Text(text = actionLabel)
                    }
                }
            }
            // Content is invoked last, so caller-supplied fields and rows always appear beneath
            // the header row.
            content()
        }
    }
}

/**
 * Placeholder line shown in place of a row list when that list is empty. It uses the same small,
 * muted style as the section subtitles.
 */
@Composable
private fun ManagedItemEditorEmptyState(message: String) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
