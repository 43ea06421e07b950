/*
 * Shows a dialog that edits draft copies of the receipt print settings and the printer device
 * settings, plus the chosen ESC/POS queue name and serial port path. Every control writes only to
 * local remembered state. The two buttons run collect, which folds the numeric text fields back
 * into the drafts and hands the results to onSave or onSaveWithTest. The output mode decides which
 * printer controls appear, while the paper, receipt content and ESC/POS sections are always shown.
 * Small private helpers draw the section titles, chip choices, switches, digit-only fields and the
 * printer or port list.
 */
package id.ixvarel.cashtermax.sales.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.device.DesktopPrinterCashDrawer
import id.ixvarel.cashtermax.device.DesktopPrinterCommandProfile
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopPrinterTextEncoding

/**
 * Edits a copy of the print settings and the printer device settings; nothing is kept until Save.
 * The ESC/POS queue and the serial port can be picked from the lists or typed, because
 * pseudo-terminals and some queues are not listed.
 */
@Composable
fun PrintSettingsDialog(
    printSettings: SalesPrintSettings,
    desktopPrinterDeviceSettings: DesktopPrinterDeviceSettings,
    printerOptions: List<ReceiptPrinterOption>,
    isLoadingPrinterOptions: Boolean,
    lastSystemPrinterName: String?,
    selectedEscPosPrinterName: String?,
    serialPortOptions: List<ReceiptPrinterOption>,
    isLoadingSerialPortOptions: Boolean,
    selectedEscPosSerialPortPath: String?,
    onDismiss: () -> Unit,
    onSave: (SalesPrintSettings, DesktopPrinterDeviceSettings, String?, String?) -> Unit,
    onSaveWithTest: (SalesPrintSettings, DesktopPrinterDeviceSettings, String?, String?) -> Unit
) {
    // Each draft is remembered with the value it copies as its key. If the caller passes a new
    // printSettings or device settings while the dialog is open, that draft and its text fields
    // reset, and unsaved edits are lost.
    var settings by remember(printSettings) { mutableStateOf(printSettings) }
    var device by remember(desktopPrinterDeviceSettings) { mutableStateOf(desktopPrinterDeviceSettings) }
    // A null name becomes empty text for editing. collect turns blank text back into null, so
    // clearing the field saves null.
    var printerName by remember(selectedEscPosPrinterName) { mutableStateOf(selectedEscPosPrinterName.orEmpty()) }
    var serialPortPath by remember(selectedEscPosSerialPortPath) { mutableStateOf(selectedEscPosSerialPortPath.orEmpty()) }
    // Numbers are held as text so a field can be empty mid-edit, and they are parsed only when a
    // button is pressed.
    var numberOfCharactersInput by remember(printSettings) { mutableStateOf(printSettings.numberOfCharacters.toString()) }
    var linesFeedInput by remember(printSettings) { mutableStateOf(printSettings.numberOfLinesFeed.toString()) }
    var linesBetweenItemsInput by remember(printSettings) { mutableStateOf(printSettings.numberOfLinesBetweenItems.toString()) }
    var baudRateInput by remember(desktopPrinterDeviceSettings) { mutableStateOf(desktopPrinterDeviceSettings.serialBaudRate.toString()) }
    var chunkSizeInput by remember(desktopPrinterDeviceSettings) { mutableStateOf(desktopPrinterDeviceSettings.serialChunkSizeBytes.toString()) }
    var chunkDelayInput by remember(desktopPrinterDeviceSettings) { mutableStateOf(desktopPrinterDeviceSettings.serialChunkDelayMs.toString()) }
    var connectDelayInput by remember(desktopPrinterDeviceSettings) { mutableStateOf(desktopPrinterDeviceSettings.serialConnectDelayMs.toString()) }

    // Unparseable numbers keep the value the dialog opened with.
    fun collect(action: (SalesPrintSettings, DesktopPrinterDeviceSettings, String?, String?) -> Unit) {
        // The fallbacks read from the drafts, whose numeric fields no control changes, so they
        // still hold the opened values. Because the fields accept digits only, parsing fails only
        // for empty text or a value too large for Int. An empty characters field or 99999999999
        // keeps the old value, while 0 is passed on as 0. Names are trimmed, and blank ones become
        // null.
        action(
            settings.copy(
                numberOfCharacters = numberOfCharactersInput.trim().toIntOrNull() ?: settings.numberOfCharacters,
                numberOfLinesFeed = linesFeedInput.trim().toIntOrNull() ?: settings.numberOfLinesFeed,
                numberOfLinesBetweenItems = linesBetweenItemsInput.trim().toIntOrNull() ?: settings.numberOfLinesBetweenItems,
            ),
            device.copy(
                serialBaudRate = baudRateInput.trim().toIntOrNull() ?: device.serialBaudRate,
                serialChunkSizeBytes = chunkSizeInput.trim().toIntOrNull() ?: device.serialChunkSizeBytes,
                serialChunkDelayMs = chunkDelayInput.trim().toIntOrNull() ?: device.serialChunkDelayMs,
                serialConnectDelayMs = connectDelayInput.trim().toIntOrNull() ?: device.serialConnectDelayMs,
            ),
            printerName.trim().ifBlank { null },
            serialPortPath.trim().ifBlank { null },
        )
    }

    // Nothing in this dialog closes it after collect runs. It dismisses only through onDismiss, so
    // closing after a save is left to the save callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons send the same four values and differ only in which callback
                // receives them.
                OutlinedButton(onClick = { collect(onSaveWithTest) }) {
                    Text(text = "Simpan & Test Print")
                }
                Button(onClick = { collect(onSave) }) {
                    Text(text = "Simpan")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Batal")
            }
        },
        title = { Text(text = "Atur Cetak") },
        text = {
            Column(
                modifier = Modifier
                    .widthIn(min = 480.dp)
                    .heightIn(max = 640.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                PrintSettingsSection("Template")
                PrintSettingsChoices(ReceiptTemplate.entries, settings.template, { it.name }) {
                    settings = settings.copy(template = it)
                }
                PrintSettingsSection("Mode Output")
                PrintSettingsChoices(ReceiptOutputMode.entries, settings.outputMode, ::describeOutputMode) {
                    settings = settings.copy(outputMode = it)
                }

                // Only the current mode's fields are shown, but all drafts stay in state.
                // Switching to SYSTEM_PRINTER after typing a queue name or serial path still saves
                // those values, and serial numbers edited earlier are still collected.
                when (settings.outputMode) {
                    ReceiptOutputMode.SYSTEM_PRINTER -> {
                        Text(
                            text = "Printer dipilih di dialog cetak sistem. Terakhir dipakai: ${lastSystemPrinterName ?: "-"}",
                            style = MaterialTheme.typography.bodySmall
                        )
                        // In system printer mode the list is informational only: no chip is
                        // selected and none can be tapped.
                        PrinterOptionList(printerOptions, isLoadingPrinterOptions, selectedName = null, onSelect = null)
                    }

                    ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> {
                        OutlinedTextField(
                            value = printerName,
                            onValueChange = { printerName = it },
                            label = { Text(text = "Nama printer queue ESC/POS") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // A chip tap overwrites the typed queue name. A chip is highlighted only
                        // when the field text equals its name exactly, so hand-typed trailing
                        // spaces remove the highlight even though collect trims them.
                        PrinterOptionList(printerOptions, isLoadingPrinterOptions, printerName) { printerName = it }
                    }

                    ReceiptOutputMode.ESC_POS_SERIAL_PORT -> {
                        OutlinedTextField(
                            value = serialPortPath,
                            onValueChange = { serialPortPath = it },
                            label = { Text(text = "Port serial (mis. /dev/ttyUSB0 atau COM3)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The port list works like the queue list. The four serial number fields
                        // below appear only in this mode.
                        PrinterOptionList(serialPortOptions, isLoadingSerialPortOptions, serialPortPath) { serialPortPath = it }
                        PrintSettingsNumberField("Baud rate", baudRateInput) { baudRateInput = it }
                        PrintSettingsNumberField("Ukuran chunk (byte)", chunkSizeInput) { chunkSizeInput = it }
                        PrintSettingsNumberField("Jeda antar chunk (ms)", chunkDelayInput) { chunkDelayInput = it }
                        PrintSettingsNumberField("Jeda setelah terhubung (ms)", connectDelayInput) { connectDelayInput = it }
                    }
                }

                PrintSettingsSection("Kertas")
                // Only 58 and 80 mm are offered. A stored width of any other value shows no chip
                // selected until one is tapped.
                PrintSettingsChoices(listOf(58, 80), settings.printerPaperWidthMm, { "$it mm" }) {
                    settings = settings.copy(printerPaperWidthMm = it)
                }
                // Characters per line is entered separately and is not derived from the paper
                // width chosen above.
                PrintSettingsNumberField("Jumlah karakter per baris", numberOfCharactersInput) { numberOfCharactersInput = it }
                PrintSettingsNumberField("Baris kosong di akhir struk", linesFeedInput) { linesFeedInput = it }
                PrintSettingsNumberField("Baris kosong antar barang", linesBetweenItemsInput) { linesBetweenItemsInput = it }
                PrintSettingsSection("Urutan Barang")
                // The label tests only NEWEST_FIRST, so any other entry is labelled as oldest
                // first.
                PrintSettingsChoices(
                    ReceiptItemOrder.entries,
                    settings.receiptItemOrder,
                    { if (it == ReceiptItemOrder.NEWEST_FIRST) "Terbaru dulu" else "Terlama dulu" }
                ) {
                    settings = settings.copy(receiptItemOrder = it)
                }

                PrintSettingsSection("Isi Struk")
                // Each switch replaces one flag in the draft through copy and leaves the other
                // fields as they were.
                PrintSettingsSwitch("Buka preview setelah transaksi", settings.autoOpenPreviewAfterSale) {
                    settings = settings.copy(autoOpenPreviewAfterSale = it)
                }
                PrintSettingsSwitch("Cetak kode barang", settings.printItemCode) {
                    settings = settings.copy(printItemCode = it)
                }
                PrintSettingsSwitch("Cetak nomor urut barang", settings.printItemSequence) {
                    settings = settings.copy(printItemSequence = it)
                }
                PrintSettingsSwitch("Cetak tanggal transaksi", settings.printTransactionDate) {
                    settings = settings.copy(printTransactionDate = it)
                }
                PrintSettingsSwitch("Cetak tanggal cetak", settings.printPrintedDate) {
                    settings = settings.copy(printPrintedDate = it)
                }
                PrintSettingsSwitch("Cetak nomor struk", settings.printReceiptNumber) {
                    settings = settings.copy(printReceiptNumber = it)
                }
                PrintSettingsSwitch("Cetak jumlah barang", settings.printNumberOfItems) {
                    settings = settings.copy(printNumberOfItems = it)
                }
                PrintSettingsSwitch("Tampilkan nama kasir", settings.showCashierOnReceipt) {
                    settings = settings.copy(showCashierOnReceipt = it)
                }

                PrintSettingsSection("Printer ESC/POS")
                // Command profile, text encoding and cash drawer are shown by raw enum name, edit
                // the device draft, and appear in every output mode.
                PrintSettingsChoices(DesktopPrinterCommandProfile.entries, device.commandProfile, { it.name }) {
                    device = device.copy(commandProfile = it)
                }
                PrintSettingsChoices(DesktopPrinterTextEncoding.entries, device.textEncoding, { it.name }) {
                    device = device.copy(textEncoding = it)
                }
                PrintSettingsChoices(DesktopPrinterCashDrawer.entries, device.cashDrawer, { it.name }) {
                    device = device.copy(cashDrawer = it)
                }
                PrintSettingsSwitch("Inisialisasi printer", device.printerInit) {
                    device = device.copy(printerInit = it)
                }
                PrintSettingsSwitch("Potong kertas otomatis", device.autoCutPaper) {
                    device = device.copy(autoCutPaper = it)
                }
            }
        }
    )
}

/**
 * This is an exhaustive when expression, so adding an output mode fails to compile until it gets a
 * label here.
 */
private fun describeOutputMode(mode: ReceiptOutputMode): String = when (mode) {
    ReceiptOutputMode.SYSTEM_PRINTER -> "Printer Sistem"
    ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE -> "ESC/POS Queue"
    ReceiptOutputMode.ESC_POS_SERIAL_PORT -> "ESC/POS Serial"
}

@Composable
private fun PrintSettingsSection(title: String) {
    Text(text = title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

/**
 * Draws one chip per option and highlights the one equal to selected. A tap only calls onSelect,
 * so the highlight moves once the caller updates its draft. FlowRow wraps the chips onto new lines
 * when they do not fit and needs this opt-in.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun <T> PrintSettingsChoices(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(text = label(option)) }
            )
        }
    }
}

@Composable
private fun PrintSettingsSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all spare width, which pushes the switch to the end of the
        // row.
        Text(text = label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun PrintSettingsNumberField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    // Every non-digit character is dropped before the change is passed on. Typing 1a2-3 stores
    // 123, pasting 9,600 stores 9600, and a minus sign never gets in, so no negative value can be
    // entered.
    OutlinedTextField(
        value = value,
        onValueChange = { given -> onValueChange(given.filter { it.isDigit() }) },
        label = { Text(text = label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Lists the printers or ports found; a tap puts the name in the field above. Without onSelect the
 * list only informs.
 */
@Composable
private fun PrinterOptionList(
    options: List<ReceiptPrinterOption>,
    isLoading: Boolean,
    selectedName: String?,
    onSelect: ((String) -> Unit)?
) {
    // Loading is checked first, so the loading text replaces the list even when options already
    // exist. The empty message shows only after loading ends.
    when {
        isLoading -> Text(text = "Memuat daftar...", style = MaterialTheme.typography.bodySmall)
        options.isEmpty() -> Text(text = "Tidak ada yang ditemukan.", style = MaterialTheme.typography.bodySmall)
        else -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Chips are disabled when onSelect is null. Each label joins the name and summary with
            // a dash and leaves out a null summary.
            options.forEach { option ->
                FilterChip(
                    selected = option.name == selectedName,
                    enabled = onSelect != null,
                    onClick = { onSelect?.invoke(option.name) },
                    label = { Text(text = listOfNotNull(option.name, option.summary).joinToString(" - ")) }
                )
            }
        }
    }
}
