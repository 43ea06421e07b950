/*
 * Renders the transaction history page from a single TransactionHistoryUiState and reports every
 * user action through callbacks, holding no state of its own. A header with back, reload and
 * delete-all actions comes first, then the error and info cards, then a row of tab chips with
 * search and row-limit fields, then the list beside an optional detail panel. Tapping a list card
 * asks for its detail, and the detail panel's edit button picks the sale or purchase callback by
 * the detail's subtype. Two confirmation dialogs, one for the selected transaction and one for
 * everything, are shown purely from flags in the state.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Transaction history: sales / credit / purchase tabs, search and row limit, the list, the
 * selected transaction's detail with edit and delete, and delete all with a typed confirmation.
 */
@Composable
fun TransactionHistoryScreen(
    uiState: TransactionHistoryUiState,
    onBack: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onSelectTab: (TransactionHistoryTab) -> Unit,
    onDeleteAllConfirmationInputChange: (String) -> Unit,
    onRequestDeleteAll: () -> Unit,
    onReload: () -> Unit,
    onEditSale: (TransactionHistorySaleDetail) -> Unit,
    onEditPurchase: (TransactionHistoryPurchaseDetail) -> Unit,
    onLimitInputChange: (String) -> Unit,
    onConfirmDeleteAll: () -> Unit,
    onDismissError: () -> Unit,
    onDismissInfo: () -> Unit,
    onOpenDetail: (TransactionHistoryEntry) -> Unit,
    onDismissDetail: () -> Unit,
    onRequestDeleteSelected: () -> Unit,
    onConfirmDeleteSelected: () -> Unit,
    onDismissDeleteSelected: () -> Unit,
    onDismissDeleteAll: () -> Unit,
    creditSaleLabel: String,
) {
    // This dialog is shown whenever its flag is set, whether or not the detail panel is open.
    // payId is read through a safe call, so the dialog still composes if selectedDetail is null.
    if (uiState.isDeleteSelectedConfirmationOpen) {
        AlertDialog(
            onDismissRequest = onDismissDeleteSelected,
            title = { Text(text = "Hapus Transaksi") },
            text = { Text(text = "Hapus transaksi No. ${uiState.selectedDetail?.payId}? Stok barangnya dikembalikan.") },
            confirmButton = { Button(onClick = onConfirmDeleteSelected) { Text(text = "Hapus") } },
            dismissButton = { TextButton(onClick = onDismissDeleteSelected) { Text(text = "Batal") } }
        )
    }
    // The two dialog flags are checked separately, so if both are set, two dialogs compose at
    // once. The confirm button here is enabled whatever has been typed. The typed text reaches the
    // state only through onDeleteAllConfirmationInputChange.
    if (uiState.isDeleteAllConfirmationOpen) {
        AlertDialog(
            onDismissRequest = onDismissDeleteAll,
            title = { Text(text = "Hapus Semua Transaksi") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(text = "Semua transaksi penjualan dan pembelian akan dihapus dan stok barang direset. Ketik HAPUS untuk melanjutkan.")
                    OutlinedTextField(
                        value = uiState.deleteAllConfirmationInput,
                        onValueChange = onDeleteAllConfirmationInputChange,
                        label = { Text(text = "Konfirmasi") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = onConfirmDeleteAll) { Text(text = "Hapus Semua") }
            },
            dismissButton = { TextButton(onClick = onDismissDeleteAll) { Text(text = "Batal") } }
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(text = "Riwayat Transaksi", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                    Text(
                        text = "Lihat, ubah, atau hapus transaksi penjualan, piutang, dan pembelian.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Back and delete-all are disabled while isMutating is true. Reload has no enabled
                // flag and can be tapped at any time.
                TextButton(enabled = !uiState.isMutating, onClick = onBack) { Text(text = "Kembali") }
                TextButton(onClick = onReload) { Text(text = "Muat Ulang") }
                OutlinedButton(enabled = !uiState.isMutating, onClick = onRequestDeleteAll) { Text(text = "Hapus Semua") }
            }
        }

        // Error and info messages are independent, so both cards can show together, and each is
        // cleared by its own dismiss callback.
        uiState.errorMessage?.let { PurchaseMessageCard(it, isError = true, onDismiss = onDismissError) }
        uiState.infoMessage?.let { PurchaseMessageCard(it, isError = false, onDismiss = onDismissInfo) }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // There is one chip per enum entry, in declaration order, labelled by its title. A tap
            // only calls onSelectTab, so the highlight moves once uiState.selectedTab changes.
            TransactionHistoryTab.entries.forEach { tab ->
                FilterChip(
                    selected = uiState.selectedTab == tab,
                    onClick = { onSelectTab(tab) },
                    label = { Text(text = tab.title) }
                )
            }
            OutlinedTextField(
                modifier = Modifier.weight(1f),
                value = uiState.searchQuery,
                onValueChange = onSearchQueryChange,
                label = { Text(text = "Cari transaksi") },
                singleLine = true
            )
            // The row limit is free text with no digit filter, so onLimitInputChange receives the
            // raw text as typed.
            OutlinedTextField(
                modifier = Modifier.width(140.dp),
                value = uiState.limitInput,
                onValueChange = onLimitInputChange,
                label = { Text(text = "Jumlah baris") },
                singleLine = true
            )
        }

        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The status text sits above the list rather than replacing it. The LazyColumn
                // below is composed in every case, so entries already in the state still show
                // under the loading text. The empty message appears only when not loading.
                if (uiState.isLoading) {
                    Text(text = "Memuat riwayat...", style = MaterialTheme.typography.bodySmall)
                } else if (uiState.entries.isEmpty()) {
                    Text(
                        text = "Belum ada transaksi.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys use entry.id, which must be unique within the list because LazyColumn
                    // rejects duplicate keys. isPurchase comes from the selected tab, not from the
                    // entry, so every card is formatted for the tab currently shown.
                    items(uiState.entries, key = { it.id }) { entry ->
                        TransactionHistoryEntryCard(
                            entry = entry,
                            isPurchase = uiState.selectedTab == TransactionHistoryTab.PURCHASE,
                            creditSaleLabel = creditSaleLabel,
                            onClick = { onOpenDetail(entry) }
                        )
                    }
                }
            }
            // The panel appears as soon as a detail load starts, before the detail arrives. Both
            // the panel and the list take weight(1f), so with the panel open they split the width
            // evenly. Without the panel, the list has the whole row.
            if (uiState.isDetailLoading || uiState.selectedDetail != null) {
                Card(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    // The detail is read once into a local, so the null check and the subtype
                    // checks in onEdit all apply to the same value.
                    val detail = uiState.selectedDetail
                    if (detail == null) {
                        Text(modifier = Modifier.padding(20.dp), text = "Memuat detail transaksi...")
                    } else {
                        TransactionHistoryDetailPanel(
                            detail = detail,
                            isMutating = uiState.isMutating,
                            creditSaleLabel = creditSaleLabel,
                            onEdit = {
                                when (detail) {
                                    is TransactionHistoryDetail.Sale -> onEditSale(detail.detail)
                                    is TransactionHistoryDetail.Purchase -> onEditPurchase(detail.detail)
                                }
                            },
                            onDelete = onRequestDeleteSelected,
                            onClose = onDismissDetail
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sale cards show the item count, the paid amount, the change or credit, and the customer and
 * payment method when present, joined by a vertical bar. Purchase cards show only the item count.
 * The header row carries the id, the date (empty when null) and the total.
 */
@Composable
private fun TransactionHistoryEntryCard(entry: TransactionHistoryEntry, isPurchase: Boolean, creditSaleLabel: String, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row {
                Text(modifier = Modifier.weight(1f), text = "No. ${entry.id} · ${entry.dateInsert.orEmpty()}", fontWeight = FontWeight.SemiBold)
                Text(text = "Rp ${formatCurrencyAmount(entry.totalPrice)}", fontWeight = FontWeight.SemiBold)
            }
            Text(
                text = if (isPurchase) {
                    "${entry.totalItem} barang"
                } else {
                    // Missing pay and change amounts count as 0.0. The sign of changeAmount picks
                    // the label and abs() drops the sign. For example, -15000.0 shows
                    // creditSaleLabel with 15000, 2000.0 shows Kembali with 2000, and null shows
                    // Kembali with 0. Blank customer names and payment methods become null through
                    // takeIf, and listOfNotNull then drops them.
                    listOfNotNull(
                        "${entry.totalItem} barang",
                        "Bayar Rp ${formatCurrencyAmount(entry.payAmount ?: 0.0)}",
                        // A credit sale shows what is owed under the credit label, as the receipt does.
                        "${if ((entry.changeAmount ?: 0.0) < 0.0) creditSaleLabel else "Kembali"} Rp ${formatCurrencyAmount(abs(entry.changeAmount ?: 0.0))}",
                        entry.customerName?.takeIf { it.isNotBlank() },
                        entry.paymentMethod?.takeIf { it.isNotBlank() },
                    ).joinToString(" | ")
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Builds the summary lines and item lines for the detail's subtype, then shows a header with
 * close, delete and edit, the summary, and a scrolling list of items. All three buttons are
 * disabled while isMutating is true.
 */
@Composable
private fun TransactionHistoryDetailPanel(
    detail: TransactionHistoryDetail,
    isMutating: Boolean,
    creditSaleLabel: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onClose: () -> Unit,
) {
    // Each line: its name, then quantity, unit and price.
    val summary: List<String>
    // Each when branch must assign both vals exactly once. Kotlin's definite-assignment check
    // rejects the code if a branch leaves either one unset.
    val lines: List<Pair<String, String>>
    when (detail) {
        is TransactionHistoryDetail.Sale -> {
            val sale = detail.detail
            // listOfNotNull drops the customer and cashier lines when those values are null. The
            // tax line falls back to the word Pajak when taxName is null. Inside the customer
            // line, null name, phone or email parts are skipped before the rest are joined with a
            // slash.
            summary = listOfNotNull(
                "Tanggal: ${sale.dateInsert.orEmpty()}",
                "Subtotal: Rp ${formatCurrencyAmount(sale.subTotal)}",
                "Diskon: Rp ${formatCurrencyAmount(sale.discountTotalNominal)}",
                "${sale.taxName ?: "Pajak"}: Rp ${formatCurrencyAmount(sale.taxNominal)}",
                "Total: Rp ${formatCurrencyAmount(sale.totalPrice)}",
                "Bayar: Rp ${formatCurrencyAmount(sale.payAmount)} (${sale.paymentMethod.orEmpty()})",
                "${if (sale.changeAmount < 0.0) creditSaleLabel else "Kembali"}: Rp ${formatCurrencyAmount(abs(sale.changeAmount))}",
                sale.customer?.let { "Pelanggan: ${listOfNotNull(it.name, it.phone, it.email).joinToString(" / ")}" },
                sale.cashierName?.let { "Kasir: $it" },
            )
            // The name falls back from itemName to itemCode to itemUid. Sale lines carry no line
            // total: quantity 2.0 at sellPrice 5000.0 shows both amounts but never 10000.
            lines = sale.lines.map { line ->
                (line.itemName ?: line.itemCode ?: line.itemUid) to
                    "${formatCompactAmount(line.quantity)} ${line.unit.orEmpty()} x Rp ${formatCurrencyAmount(line.sellPrice)}"
            }
        }
        is TransactionHistoryDetail.Purchase -> {
            val purchase = detail.detail
            // A purchase shows only its date and total, with no discount, tax or payment lines.
            summary = listOf(
                "Tanggal: ${purchase.dateInsert.orEmpty()}",
                "Total: Rp ${formatCurrencyAmount(purchase.totalPrice)}",
            )
            // Unlike sale lines, each purchase line ends with a subtotal computed here. For
            // example, quantity 3.0 at buyPrice 12000.0 ends with Rp and the formatted 36000.0.
            lines = purchase.lines.map { line ->
                (line.itemName ?: line.itemCode ?: line.itemUid) to
                    "${formatCompactAmount(line.quantity)} ${line.unit.orEmpty()} x Rp ${formatCurrencyAmount(line.buyPrice)} = Rp ${formatCurrencyAmount(line.quantity * line.buyPrice)}"
            }
        }
    }
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                modifier = Modifier.weight(1f),
                text = "Detail No. ${detail.payId}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            TextButton(enabled = !isMutating, onClick = onClose) { Text(text = "Tutup") }
            OutlinedButton(enabled = !isMutating, onClick = onDelete) { Text(text = "Hapus") }
            Button(enabled = !isMutating, onClick = onEdit) { Text(text = "Edit") }
        }
        summary.forEach { Text(text = it, style = MaterialTheme.typography.bodyMedium) }
        Text(text = "Barang", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each pair is destructured into its name and text. The items have no key, so they are
            // tracked by position.
            items(lines) { (name, text) ->
                Column {
                    Text(text = name, fontWeight = FontWeight.SemiBold)
                    Text(text = text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
