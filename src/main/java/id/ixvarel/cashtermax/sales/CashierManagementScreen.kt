/*
 * Lets the operator manage cashiers. A fixed-width list on the left picks one, and the right pane
 * shows either a blank create form or the chosen cashier's activation or logout, edit and delete
 * controls. Everything typed is held in local Compose state and handed out only through the
 * callbacks, so the screen never changes sales itself. Delete and delete-all go through
 * confirmation dialogs, and every button that starts a change is disabled while isMutatingCashiers
 * is true. The PIN field, status pill and summary row helpers below keep the inputs and small
 * labels consistent.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Cashier list on the left, the selected cashier (or the new-cashier form) on the right. Every
 * change goes through the callbacks; the screen follows cashierMutationVersion to pick up the
 * focused cashier and clear its PIN fields after each finished change.
 */
@Composable
fun CashierManagementScreen(
    sales: SalesUiState,
    onBack: () -> Unit,
    onToggleCashierNameOnReceipt: (Boolean) -> Unit,
    onCreateCashier: (String, String, String) -> Unit,
    onUpdateCashier: (String, String, String, String, String) -> Unit,
    onActivateCashier: (String, String) -> Unit,
    onLogoutCashier: (String) -> Unit,
    onDeleteCashier: (String) -> Unit,
    onDeleteAllCashiers: () -> Unit
) {
    // Null means the create form is shown. A uid that is no longer in sales.cashiers also resolves
    // to a null selectedCashier, so the create form appears in that case too.
    var selectedCashierUid by remember { mutableStateOf<String?>(null) }
    // name, newPin and pinConfirmation are shared by the create and edit forms. Switching between
    // them without selectCashier would carry typed text across.
    var name by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var pinConfirmation by remember { mutableStateOf("") }
    // Sent only with an update, and shown only for a cashier that has a PIN. Otherwise it stays
    // empty after selectCashier.
    var currentPin by remember { mutableStateOf("") }
    // Sent with every activation. For a cashier without a PIN its field is never shown, so after
    // selectCashier it is passed as an empty string.
    var activationPin by remember { mutableStateOf("") }
    // Holds the cashier object at the moment Hapus Kasir was pressed, so the dialog names and
    // deletes that cashier even if the selection changes behind it.
    var isDeleteAllDialogOpen by remember { mutableStateOf(false) }
    var pendingDeleteCashier by remember { mutableStateOf<SaleCashier?>(null) }
    // Looked up again on every recomposition, so the right pane always shows the latest copy from
    // sales rather than a stale one.
    val selectedCashier = sales.cashiers.firstOrNull { it.uid == selectedCashierUid }

    // The single place that moves focus. It sets the uid, fills name from the matching cashier (or
    // "" for null or an unknown uid) and empties all four PIN fields. For example,
    // selectCashier(null) leaves a blank create form.
    fun selectCashier(uid: String?) {
        selectedCashierUid = uid
        name = sales.cashiers.firstOrNull { it.uid == uid }?.name.orEmpty()
        newPin = ""
        pinConfirmation = ""
        currentPin = ""
        activationPin = ""
    }

    // After each finished change the focus moves to the cashier the change named (none after a
    // delete), and the typed PINs are cleared.
    LaunchedEffect(sales.cashierMutationVersion) {
        // The effect also runs on first composition. Version 0 means no change has finished yet,
        // so nothing is reset. If the screen is opened when the version is already above zero, the
        // last focus uid is applied straight away.
        if (sales.cashierMutationVersion > 0L) {
            selectCashier(sales.cashierMutationFocusUid)
        }
    }

    // The dialog stays up while a cashier is pending. Both buttons and an outside dismiss clear
    // it, and confirm clears it before calling onDeleteCashier with the stored uid.
    pendingDeleteCashier?.let { cashier ->
        AlertDialog(
            onDismissRequest = { pendingDeleteCashier = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDeleteCashier = null
                    onDeleteCashier(cashier.uid)
                }) {
                    Text(text = "Hapus")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteCashier = null }) {
                    Text(text = "Batal")
                }
            },
            title = { Text(text = "Hapus Kasir") },
            text = { Text(text = "Hapus kasir ${cashier.name}?") }
        )
    }

    // Confirm closes the dialog first and then calls onDeleteAllCashiers. Nothing is deleted until
    // the second tap.
    if (isDeleteAllDialogOpen) {
        AlertDialog(
            onDismissRequest = { isDeleteAllDialogOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    isDeleteAllDialogOpen = false
                    onDeleteAllCashiers()
                }) {
                    Text(text = "Hapus Semua")
                }
            },
            dismissButton = {
                TextButton(onClick = { isDeleteAllDialogOpen = false }) {
                    Text(text = "Batal")
                }
            },
            title = { Text(text = "Hapus Semua Kasir") },
            text = { Text(text = "Semua data kasir akan dihapus.") }
        )
    }

    // The layout runs top to bottom: a header card, then any error and info messages, then the
    // list and detail panes filling the rest.
    Column(
        modifier = Modifier
            .fillMaxSize()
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
                        text = "Kasir",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Falls back to "-" when there is no active cashier name.
                    Text(
                        text = "Kasir aktif: ${sales.activeCashierName ?: "-"}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(text = "Nama kasir di struk")
                // This is a controlled switch: it only flips once the callback's owner updates
                // printSettings.showCashierOnReceipt.
                Switch(
                    checked = sales.printSettings.showCashierOnReceipt,
                    onCheckedChange = onToggleCashierNameOnReceipt
                )
                // Disabled while a change is running and when the list is empty, so the delete-all
                // dialog can't be opened with nothing to delete.
                OutlinedButton(
                    enabled = !sales.isMutatingCashiers && sales.cashiers.isNotEmpty(),
                    onClick = { isDeleteAllDialogOpen = true }
                ) {
                    Text(text = "Hapus Semua")
                }
                TextButton(onClick = onBack) {
                    Text(text = "Tutup")
                }
            }
        }

        // Error and info messages are independent, so both can show at once.
        sales.errorMessage?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.error)
        }
        sales.infoMessage?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.primary)
        }

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list pane is fixed at 280dp wide, and the detail pane takes the remaining width.
            Column(
                modifier = Modifier
                    .width(280.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Clears the selection and every field, which switches the right pane to the
                // create form.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { selectCashier(null) }
                ) {
                    Text(text = "Kasir Baru")
                }
                // Built once per composition from the current list and selection. Choosing a row
                // routes through selectCashier, so the name is refilled and the PINs are cleared
                // just as for focus changes.
                val listContent = CashierListPaneItemContent(
                    items = sales.cashiers,
                    selectedCashierUid = selectedCashierUid,
                    onSelectCashier = { cashier -> CashierSelectAction(::selectCashier, cashier)() }
                )
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows are keyed through CashierListPaneItemKey, given a uid extractor that
                    // casts each item to SaleCashier along with the same list whose size is the
                    // count.
                    items(
                        count = sales.cashiers.size,
                        key = CashierListPaneItemKey({ item -> (item as SaleCashier).uid }, sales.cashiers)
                    ) { index ->
                        listContent(this, index)
                    }
                }
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Create form: shown for no selection or for a selected uid that has vanished from
                // the list.
                if (selectedCashier == null) {
                    Text(
                        text = "Kasir Baru",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(text = "Nama kasir") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    CashierPinField("PIN (4 digit)", newPin) { newPin = it }
                    CashierPinField("Konfirmasi PIN", pinConfirmation) { pinConfirmation = it }
                    // Sends the name and both PINs exactly as typed. Nothing in this screen checks
                    // that the name is non-blank or that the two PINs match.
                    Button(
                        enabled = !sales.isMutatingCashiers,
                        onClick = { onCreateCashier(name, newPin, pinConfirmation) }
                    ) {
                        Text(text = "Simpan Kasir")
                    }
                } else {
                    Card(
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                    ) {
                        // The card body comes from CashierCardContent built with the selected
                        // cashier, invoked inside the card's content scope.
                        with(CashierCardContent(selectedCashier)) { invoke() }
                    }

                    Text(
                        text = if (selectedCashier.isActive) "Logout" else "Aktifkan Kasir",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    // An active cashier can only be logged out here. An inactive one gets the
                    // activation controls instead.
                    if (selectedCashier.isActive) {
                        OutlinedButton(
                            enabled = !sales.isMutatingCashiers,
                            onClick = { onLogoutCashier(selectedCashier.uid) }
                        ) {
                            Text(text = "Logout Kasir")
                        }
                    } else {
                        if (selectedCashier.hasPin) {
                            CashierPinField("PIN kasir", activationPin) { activationPin = it }
                        }
                        Button(
                            enabled = !sales.isMutatingCashiers,
                            onClick = { onActivateCashier(selectedCashier.uid, activationPin) }
                        ) {
                            Text(text = "Aktifkan")
                        }
                    }

                    Text(
                        text = "Ubah Kasir",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(text = "Nama kasir") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // An empty new PIN is labelled as keeping the current one. The empty strings
                    // are still passed to onUpdateCashier unchanged.
                    CashierPinField("PIN baru (kosongkan jika tetap)", newPin) { newPin = it }
                    CashierPinField("Konfirmasi PIN baru", pinConfirmation) { pinConfirmation = it }
                    // The current-PIN field exists only for cashiers with a PIN. For the rest,
                    // currentPin stays "" from selectCashier.
                    if (selectedCashier.hasPin) {
                        CashierPinField("PIN saat ini", currentPin) { currentPin = it }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Argument order is uid, name, new PIN, confirmation, current PIN.
                        Button(
                            enabled = !sales.isMutatingCashiers,
                            onClick = {
                                onUpdateCashier(selectedCashier.uid, name, newPin, pinConfirmation, currentPin)
                            }
                        ) {
                            Text(text = "Simpan Perubahan")
                        }
                        // Deletion only opens the confirmation dialog. The callback runs from the
                        // dialog's confirm button.
                        OutlinedButton(
                            enabled = !sales.isMutatingCashiers,
                            onClick = { pendingDeleteCashier = selectedCashier }
                        ) {
                            Text(text = "Hapus Kasir")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Digits only, at most four, shown masked.
 */
@Composable
private fun CashierPinField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    // Filtering happens before truncation, so pasted text keeps its first four digits. For
    // example, "12a345" becomes "1234" and "9 8-7" becomes "987". The parent state never holds a
    // non-digit.
    OutlinedTextField(
        value = value,
        onValueChange = { given -> onValueChange(given.filter { it.isDigit() }.take(4)) },
        label = { Text(text = label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun CashierStatusPill(
    text: String,
    containerColor: Color,
    contentColor: Color
) {
    // Clip comes before background so the colour follows the fully rounded shape, from
    // RoundedCornerShape(50) as a percent. Padding comes after, so it sits inside the coloured
    // area.
    Text(
        text = text,
        color = contentColor,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(containerColor)
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

@Composable
internal fun CashierSummaryRow(
    label: String,
    value: String
) {
    // SpaceBetween pins the label to the left edge and the value to the right across the full
    // width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
