/*
 * Renders the sales screen as one card, drawing everything from a `SalesUiState` and reporting
 * every user action through callbacks, so it holds no state of its own. Data flows down from the
 * state: entitlement status, optional cashier, info and error lines, then the search field,
 * catalog, payment methods, cart, pay amount, totals and the process button. Events flow up as the
 * tapped catalog item, a cart line's `itemUid`, a payment method string or raw typed text. Nothing
 * on screen changes until the caller feeds back an updated state, so even typed search text
 * appears only after `onSearchChange` leads to a new `searchQuery`.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Stateless entry point: the catalog callback receives the whole `SaleCatalogItem`, the cart
 * callbacks receive only `itemUid`, and the payment callback receives the method string exactly as
 * listed in `state.paymentMethods`.
 */
@Composable
fun SalesSection(
    state: SalesUiState,
    onSearchChange: (String) -> Unit,
    onAddItem: (SaleCatalogItem) -> Unit,
    onIncrementLine: (String) -> Unit,
    onDecrementLine: (String) -> Unit,
    onRemoveLine: (String) -> Unit,
    onSelectPaymentMethod: (String) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onProcessSale: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Penjualan",
                style = MaterialTheme.typography.titleLarge
            )
            // The `when` is used as a value, so it must cover every `DesktopEntitlementStatus`
            // constant; adding a status will not compile until a branch for it is added here.
            Text(
                text = when (state.entitlement.status) {
                    DesktopEntitlementStatus.ACTIVE -> "Masa aktif desktop aktif."
                    DesktopEntitlementStatus.EXPIRED -> "Masa aktif desktop habis. Tombol proses dikunci."
                    DesktopEntitlementStatus.UNVERIFIED -> "Entitlement desktop belum tersambung ke backend. Proses lokal sementara masih diizinkan."
                },
                color = if (state.entitlement.status == DesktopEntitlementStatus.EXPIRED) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.typography.bodyMedium
            )
            // Cashier, info and error lines are each shown only when their value is non-null, and
            // both messages can appear at once.
            state.activeCashierName?.let { cashierName ->
                Text(
                    text = "Kasir aktif: $cashierName",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            state.infoMessage?.let { info ->
                Text(
                    text = info,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            state.errorMessage?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Controlled field: its text is always `state.searchQuery`, so if the caller ignores
            // `onSearchChange`, typing has no visible effect.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = onSearchChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Cari item / SKU / UID") },
                supportingText = { Text("Ketik nama, kode, atau UID item.") },
                singleLine = true
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Katalog",
                    style = MaterialTheme.typography.titleMedium
                )
                // An empty catalog shows a loading text while `isLoading` is true and the no-match
                // text otherwise, including when the query is blank.
                if (state.catalogItems.isEmpty()) {
                    Text(
                        text = if (state.isLoading) "Memuat item..." else "Tidak ada item yang cocok dengan pencarian.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // At most `MAX_VISIBLE_CATALOG_ITEMS` rows are drawn in list order; with 30
                    // matches only the first 12 appear, and the rest can be reached only by
                    // narrowing the search.
                    state.catalogItems.take(MAX_VISIBLE_CATALOG_ITEMS).forEach { item ->
                        SaleCatalogRow(
                            item = item,
                            onAdd = { onAddItem(item) }
                        )
                    }
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Metode Pembayaran",
                    style = MaterialTheme.typography.titleMedium
                )
                if (state.paymentMethods.isEmpty()) {
                    Text(
                        text = "Belum ada metode pembayaran lokal.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // Every method gets its own row. The selected one is found by plain string
                    // equality, so two entries with the same text would both show as selected.
                    state.paymentMethods.forEach { method ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = method,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // The selected row still calls `onSelectPaymentMethod` when clicked,
                            // so the caller receives repeat selections of the current method.
                            if (state.selectedPaymentMethod == method) {
                                androidx.compose.material3.TextButton(
                                    onClick = { onSelectPaymentMethod(method) }
                                ) {
                                    Text(text = "Dipilih")
                                }
                            } else {
                                Button(onClick = { onSelectPaymentMethod(method) }) {
                                    Text(text = "Pilih")
                                }
                            }
                        }
                    }
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Keranjang",
                    style = MaterialTheme.typography.titleMedium
                )
                if (state.cartLines.isEmpty()) {
                    Text(
                        text = "Belum ada item di keranjang.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // Rows are emitted in list order without a composition key. Each row's buttons
                    // identify the line only by `itemUid`, so duplicate UIDs would send the same
                    // id from separate rows.
                    state.cartLines.forEach { line ->
                        CartLineRow(
                            line = line,
                            onIncrement = { onIncrementLine(line.itemUid) },
                            onDecrement = { onDecrementLine(line.itemUid) },
                            onRemove = { onRemoveLine(line.itemUid) }
                        )
                    }
                }
            }

            // The pay amount is passed on as the raw typed string; parsing and validation happen
            // outside this composable.
            OutlinedTextField(
                value = state.payAmountInput,
                onValueChange = onPayAmountChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nominal bayar") },
                singleLine = true
            )

            // The three figures are displayed exactly as supplied by the state and are not
            // recomputed from the cart lines here.
            Text(
                text = "Subtotal ${formatCompactAmount(state.subTotal)} | Disc ${formatCompactAmount(state.totalDiscount)} | Total ${formatCompactAmount(state.totalAmount)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )

            // Enablement depends only on `canProcessSale`, so the lock announced for EXPIRED and
            // any block during submission must already be reflected in that flag.
            Button(
                onClick = onProcessSale,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canProcessSale
            ) {
                // The label switches on `isSubmitting` independently of `enabled`, so the saving
                // text shows even if the button stays clickable.
                Text(if (state.isSubmitting) "Menyimpan transaksi..." else "Proses Penjualan")
            }
        }
    }
}

/**
 * One catalog entry: a weighted text column that fills the spare width, so the add button stays on
 * the right edge.
 */
@Composable
private fun SaleCatalogRow(
    item: SaleCatalogItem,
    onAdd: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title falls back from name to code to UID, so a row always has a title even when
            // name and code are null.
            Text(
                text = item.itemName ?: item.itemCode ?: item.uid,
                style = MaterialTheme.typography.bodyLarge
            )
            // `listOfNotNull` drops a null code, a null stock and a null or blank unit, while the
            // price part is always present. With code "A1", stock null and unit "pcs", three parts
            // remain: code, price and unit.
            Text(
                text = listOfNotNull(
                    item.itemCode,
                    "Rp ${formatCompactAmount(item.sellPrice)}",
                    item.availableStock?.let { "stok ${formatCompactAmount(it)}" },
                    item.unit?.takeIf { it.isNotBlank() }
                ).joinToString(" | "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Button(onClick = onAdd) {
            Text("+")
        }
    }
}

/**
 * One cart line: name plus quantity and total on the left, and decrement, increment and remove
 * buttons on the right, each forwarding to the callback bound to this line's `itemUid`.
 */
@Composable
private fun CartLineRow(
    line: SaleCartLine,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    onRemove: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Uses the same name, code and UID fallback as the catalog rows.
            Text(
                text = line.itemName ?: line.itemCode ?: line.itemUid,
                style = MaterialTheme.typography.bodyLarge
            )
            // The quantity and line total are shown as stored on the line and are not derived here
            // from price times quantity.
            Text(
                text = "Qty ${formatCompactAmount(line.quantity)} | Total ${formatCompactAmount(line.lineTotal)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decrement only forwards the tap; what happens at quantity one or zero is decided by
            // the caller.
            androidx.compose.material3.TextButton(onClick = onDecrement) {
                Text("-")
            }
            androidx.compose.material3.TextButton(onClick = onIncrement) {
                Text("+")
            }
            androidx.compose.material3.TextButton(onClick = onRemove) {
                Text("Hapus")
            }
        }
    }
}

/**
 * Caps the rendered catalog rows per composition and does not limit the search results held in the
 * state.
 */
private const val MAX_VISIBLE_CATALOG_ITEMS = 12
