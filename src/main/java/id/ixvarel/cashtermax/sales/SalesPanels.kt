/*
 * Renders the sales screen in Compose: a catalog panel for item search, keyboard- and
 * scanner-driven suggestion picking and the editable cart; a summary panel for payment method,
 * discount, tax, totals, change or credit and customer entry; and header cards with account, sync,
 * cashier, access and update status. All business data comes in through SalesUiState and plain
 * parameters, and every edit goes back out through callbacks, so the panels keep only short-lived
 * UI state. That state is the typed search text, the pending scan, the suggestion highlight,
 * uncommitted quantity and price text, and which rename dialog is open. Every item pick goes
 * through finishSelection, which adds the item, clears the query and asks for focus back so the
 * next scan lands in the search field.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import kotlin.math.abs

/**
 * Search field with suggestions (arrows move the highlight, Enter adds it; a scanned code followed
 * by Enter adds the item whose code matches once its search has loaded) above the cart lines.
 */
@Composable
internal fun SalesCatalogPanel(
    modifier: Modifier,
    compactMode: Boolean,
    sales: SalesUiState,
    onSearchChange: (String) -> Unit,
    onAddItem: (SaleCatalogItem) -> Unit,
    onSelectCartLineMultiPrice: (String, SaleMultiPriceOption?) -> Unit,
    onUpdateCartLineQuantity: (String, String) -> Unit,
    onUpdateCartLineSellPrice: (String, String) -> Unit,
    onIncrementCartLine: (String) -> Unit,
    onDecrementCartLine: (String) -> Unit,
    onRemoveCartLine: (String) -> Unit,
) {
    // The text on screen, kept apart from sales.searchQuery because the view model's query only
    // catches up after onSearchChange; the gap between the two tells whether the loaded results
    // are stale. It is seeded from searchQuery only on first composition.
    val latestSearchInput = remember { mutableStateOf(sales.searchQuery) }
    // A trimmed query whose Enter found no match yet; the empty string means nothing is pending.
    // Every keystroke clears it, so an old scan cannot add an item after the text has changed.
    val pendingScannerSubmit = remember { mutableStateOf("") }
    // Set to true by finishSelection and reset by the effect below, which then requests focus.
    val shouldRefocusSearch = remember { mutableStateOf(false) }
    // Index into matchingItems. It is reset to 0 on every text change, and the arrow keys keep it
    // inside the list bounds.
    val highlightedIndex = remember { mutableIntStateOf(0) }
    // Enter uses the highlighted suggestion only after an arrow key was pressed; otherwise it
    // falls back to scannerMatch. This keeps a scanner's Enter from taking whatever row sits at
    // index 0.
    val hasNavigatedSuggestions = remember { mutableStateOf(false) }
    // Remembered so the same requester survives recomposition; it is attached to the search field
    // below.
    val searchFocusRequester = remember { FocusRequester() }
    // Suggestions belong to the text on screen only once the search for it has loaded.
    val matchingItems =
        if (latestSearchInput.value.isBlank() || sales.searchQuery != latestSearchInput.value || sales.isLoading) {
            // Example: the field shows "ab" while searchQuery is still "a", or a search is
            // loading. The list is then empty, so no suggestions or no-match text appear, and
            // Enter stores the query as pending instead of adding anything.
            emptyList()
        } else {
            sales.catalogItems
        }

    // A scanned code waits here until its search result arrives, then the item with that code (or
    // the only result) is added.
    LaunchedEffect(pendingScannerSubmit.value, matchingItems) {
        // The effect restarts whenever the pending text or the list changes. Results that arrive
        // after Enter therefore run it again with the fresh list.
        val pending = pendingScannerSubmit.value
        // With no results the pending value stays in place and waits for the next list. Typing
        // clears it.
        if (pending.isNotEmpty() && matchingItems.isNotEmpty()) {
            // When results exist but none has the scanned code and there is more than one, the
            // pending scan is dropped, so a later list change cannot add something unrelated.
            scannerMatch(matchingItems, pending)?.let { item ->
                finishSelection(onAddItem, onSearchChange, pendingScannerSubmit, shouldRefocusSearch, latestSearchInput, item)
            } ?: run { pendingScannerSubmit.value = "" }
        }
    }
    // Keyed on the flag, so the effect runs after the recomposition that set it. By then the focus
    // requester is attached to the field.
    LaunchedEffect(shouldRefocusSearch.value) {
        if (shouldRefocusSearch.value) {
            // Resetting before requesting focus lets the next finishSelection flip the key to true
            // again and restart this effect. Without the reset the key would stay true and later
            // selections would not refocus.
            shouldRefocusSearch.value = false
            searchFocusRequester.requestFocus()
        }
    }

    // Padding and spacing shrink in compact mode, and the suggestion list height cap does too.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(if (compactMode) 12.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compactMode) 8.dp else 12.dp),
        ) {
            // Each edit updates the screen text, drops any pending scan and the highlight state,
            // then forwards the text so the view model starts a search for it.
            OutlinedTextField(
                value = latestSearchInput.value,
                onValueChange = { value ->
                    latestSearchInput.value = value
                    pendingScannerSubmit.value = ""
                    highlightedIndex.intValue = 0
                    hasNavigatedSuggestions.value = false
                    onSearchChange(value)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(searchFocusRequester)
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown is handled, so a key release never repeats an action.
                        // Returning true consumes the key so the field does not also act on it;
                        // other keys return false and reach the field as usual.
                        when (event.key) {
                            Key.DirectionDown -> {
                                if (matchingItems.isNotEmpty()) {
                                    // Example: with 3 suggestions and index 2, Down keeps 2. With
                                    // no suggestions the key is consumed but neither the index nor
                                    // the navigation flag changes.
                                    highlightedIndex.intValue = (highlightedIndex.intValue + 1).coerceAtMost(matchingItems.lastIndex)
                                    hasNavigatedSuggestions.value = true
                                }
                                true
                            }
                            Key.DirectionUp -> {
                                // Clamped at 0, so Up from the first row stays there.
                                highlightedIndex.intValue = (highlightedIndex.intValue - 1).coerceAtLeast(0)
                                hasNavigatedSuggestions.value = true
                                true
                            }
                            // Order of choice: the highlighted suggestion (only after arrow
                            // navigation), then a code match or single result for the trimmed
                            // text, then deferral. Example: a scanner types "A100" and presses
                            // Enter before its search loads; matchingItems is empty, so "A100"
                            // becomes pending and the effect above adds the item once results
                            // arrive.
                            Key.Enter, Key.NumPadEnter -> {
                                val query = latestSearchInput.value.trim()
                                // getOrNull returns null for an index past the current list, so a
                                // stale index falls through to scannerMatch.
                                val highlighted = matchingItems.getOrNull(highlightedIndex.intValue)
                                    ?.takeIf { hasNavigatedSuggestions.value }
                                val item = highlighted ?: scannerMatch(matchingItems, query)
                                if (item != null) {
                                    finishSelection(onAddItem, onSearchChange, pendingScannerSubmit, shouldRefocusSearch, latestSearchInput, item)
                                } else if (query.isNotEmpty()) {
                                    // A blank query does nothing here, but the Enter is still
                                    // consumed.
                                    pendingScannerSubmit.value = query
                                }
                                true
                            }
                            else -> false
                        }
                    },
                label = { Text("Cari / scan item") },
                supportingText = { Text("Ketik nama atau kode item, lalu Enter.") },
                singleLine = true,
            )

            // Suggestions appear only for loaded results of the current text. The else branch
            // shows the no-match text only when such a loaded search for non-blank text returned
            // nothing, so nothing is shown while a search is running.
            if (matchingItems.isNotEmpty()) {
                val suggestionItem = SearchToolbarSuggestionItem(
                    items = matchingItems,
                    onAddItem = onAddItem,
                    onSearchChange = onSearchChange,
                    matchingItems = matchingItems,
                    highlightedIndex = highlightedIndex,
                    hasNavigatedSuggestions = hasNavigatedSuggestions,
                    pendingScannerSubmit = pendingScannerSubmit,
                    shouldRefocusSearch = shouldRefocusSearch,
                    latestSearchInput = latestSearchInput,
                )
                // The height cap keeps long result lists scrolling inside the card instead of
                // pushing the cart down.
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = if (compactMode) 200.dp else 280.dp)) {
                    // The key lambda handed in maps each item to its uid, so rows keep their
                    // identity when results change order.
                    items(
                        count = matchingItems.size,
                        key = SearchToolbarItemKey({ _, item -> item.uid }, matchingItems),
                        contentType = SearchToolbarItemContentType(matchingItems),
                    ) { index -> suggestionItem(this, index) }
                }
            } else if (latestSearchInput.value.isNotBlank() && !sales.isLoading && sales.searchQuery == latestSearchInput.value) {
                Text(
                    text = "Tidak ada item yang cocok dengan pencarian.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Text(text = "Keranjang", style = MaterialTheme.typography.titleMedium)
            // An empty cart shows a placeholder instead of the list.
            if (sales.cartLines.isEmpty()) {
                Text(
                    text = "Belum ada item di keranjang.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Adapts the panel's uid-based callbacks to line-based ones: each cart row deals
                // in its SaleCartLine, and the caller still receives only itemUid.
                val cartLineItems = SalesCatalogCartLineItems(
                    items = sales.cartLines,
                    onSelectCartLineMultiPrice = { line, price -> onSelectCartLineMultiPrice(line.itemUid, price) },
                    onUpdateCartLineQuantity = { line, value -> onUpdateCartLineQuantity(line.itemUid, value) },
                    onUpdateCartLineSellPrice = { line, value -> onUpdateCartLineSellPrice(line.itemUid, value) },
                    onIncrementCartLine = { line -> onIncrementCartLine(line.itemUid) },
                    onDecrementCartLine = { line -> onDecrementCartLine(line.itemUid) },
                    onRemoveCartLine = { line -> onRemoveCartLine(line.itemUid) },
                )
                // weight(1f) gives the cart list the height left in the column, so the list
                // scrolls while the search field stays in view.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keyed by itemUid so each CartLineCard keeps its remembered editor state when
                    // other lines are added or removed. LazyColumn keys must be unique, so this
                    // relies on one line per itemUid.
                    items(
                        count = sales.cartLines.size,
                        key = { index -> sales.cartLines[index].itemUid },
                        contentType = SalesCatalogItemContentType(SalesCatalogDefaultContentType, sales.cartLines),
                    ) { index -> cartLineItems(this, index) }
                }
            }
        }
    }
}

/**
 * The item whose code equals the scanned text, or the only result of its search.
 */
private fun scannerMatch(items: List<SaleCatalogItem>, query: String): SaleCatalogItem? {
    // Blank text returns null, so an empty Enter never adds a lone result.
    if (query.isBlank()) return null
    // An exact code match, ignoring case, wins over the single-result fallback. Examples: results
    // [A1, A10] with query "a1" give A1; a sole result Y for query "X" gives Y; two results with
    // no code match give null.
    return items.firstOrNull { it.itemCode.equals(query, ignoreCase = true) } ?: items.singleOrNull()
}

/**
 * Adds the item, clears the search (screen text and query) and asks for the focus back, so the next
 * scan goes into the search field.
 */
internal fun finishSelection(
    onAddItem: (SaleCatalogItem) -> Unit,
    onSearchChange: (String) -> Unit,
    pendingScannerSubmit: MutableState<String>,
    shouldRefocusSearch: MutableState<Boolean>,
    latestSearchInput: MutableState<String>,
    item: SaleCatalogItem,
) {
    // Adding comes first. Clearing the pending scan right after stops the effect above from adding
    // the same item again when the list changes.
    onAddItem(item)
    pendingScannerSubmit.value = ""
    latestSearchInput.value = ""
    // Clearing the view model's query as well as the screen text empties matchingItems, which
    // closes the suggestion list.
    onSearchChange("")
    // The flag only takes effect through the LaunchedEffect in SalesCatalogPanel, which requests
    // focus and resets it.
    shouldRefocusSearch.value = true
}

/**
 * One suggestion row: a secondaryContainer background when highlighted, a click callback, the name
 * and details on the left, and the sell price on the right.
 */
@Composable
internal fun SuggestionRow(
    item: SaleCatalogItem,
    isHighlighted: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isHighlighted) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Falls back from name to code to uid, so a row is never blank even when name and code
            // are null.
            Text(text = item.itemName ?: item.itemCode ?: item.uid, style = MaterialTheme.typography.bodyLarge)
            // Only non-null parts are joined. Stock appears only when stockEnabled is true and a
            // stock value is known, and a blank unit is left out. Example: code "A1", stock
            // disabled, unit "pcs" gives "A1 | pcs".
            Text(
                text = listOfNotNull(
                    item.itemCode,
                    item.availableStock?.takeIf { item.stockEnabled }?.let { "stok ${formatCompactAmount(it)}" },
                    item.unit?.takeIf { it.isNotBlank() },
                ).joinToString(" | "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(text = "Rp ${formatCurrencyAmount(item.sellPrice)}", style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * One cart line: price mode (normal, a multi-price or back to normal), manual sell price, quantity
 * typed (Enter/Tab or leaving the field commits) or changed with +/−, and remove.
 */
@Composable
internal fun CartLineCard(
    line: SaleCartLine,
    onSelectMultiPrice: (SaleMultiPriceOption?) -> Unit,
    onQuantityChange: (String) -> Unit,
    onSellPriceChange: (String) -> Unit,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    onRemove: () -> Unit,
) {
    // The quantity as the view model holds it. Keying the remembered state on it resets both
    // quantity states whenever the quantity changes from outside, such as through + or −.
    val quantityText = formatCompactAmount(line.quantity)
    // The last committed text, so Enter followed by leaving the field commits once.
    val quantityInput = remember(line.itemUid, quantityText) { mutableStateOf(quantityText) }
    // The cursor starts at the end of the text so typing appends to the current quantity.
    val quantityEditor = remember(line.itemUid, quantityText) {
        mutableStateOf(TextFieldValue(quantityText, TextRange(quantityText.length)))
    }
    val commitQuantity = remember(onQuantityChange, quantityInput) {
        CartLineCardCommitQuantity({ value ->
            onQuantityChange(value)
            // A refused quantity (stock dialog, invalid number) leaves the line as it was: show its quantity again.
            quantityInput.value = quantityText
            // These reset values use the quantityText captured when this lambda was remembered. If
            // the view model accepts the new quantity, the changed quantityText re-keys the states
            // above with the new value anyway.
            quantityEditor.value = TextFieldValue(quantityText, TextRange(quantityText.length))
        }, quantityInput)
    }
    // The manual price field edits the base sell price of the selected mode, not the line total.
    val sellPriceText = formatCompactAmount(line.selectedBaseSellPrice)
    // Also keyed on priceMode, so switching between Normal and a multi-price replaces any typed
    // price with the one the new mode yields.
    val sellPriceEditor = remember(line.itemUid, sellPriceText, line.priceMode) {
        mutableStateOf(TextFieldValue(sellPriceText, TextRange(sellPriceText.length)))
    }
    // An unchanged price is not committed, so Tab through the field keeps the current price mode.
    val commitSellPrice: (String) -> Unit = { value -> if (value.trim() != sellPriceText) onSellPriceChange(value) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Same name, code, uid fallback as the suggestion row.
                    Text(text = line.itemName ?: line.itemCode ?: line.itemUid, style = MaterialTheme.typography.bodyLarge)
                    // Shows the unit price under the active price label; the line total sits on
                    // the right.
                    Text(
                        text = listOfNotNull(
                            line.itemCode,
                            "${line.activePriceLabel}: Rp ${formatCurrencyAmount(line.sellPrice)}",
                            line.unit?.takeIf { it.isNotBlank() },
                        ).joinToString(" | "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(text = "Rp ${formatCurrencyAmount(line.lineTotal)}", style = MaterialTheme.typography.titleSmall)
            }
            // Price choices appear only when the item has multi-prices. Normal sends null, which
            // the caller takes as a return to the normal price.
            if (line.multiPrices.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    PriceChoiceButton(
                        text = "Normal",
                        selected = line.priceMode == SalePriceMode.NORMAL,
                        onClick = { onSelectMultiPrice(null) },
                    )
                    // An option is marked selected only in MULTI_PRICE mode and only when it
                    // equals selectedMultiPrice by SaleMultiPriceOption's equals.
                    line.multiPrices.forEach { option ->
                        PriceChoiceButton(
                            text = "${option.description} (${formatCurrencyAmount(option.sellPrice)})",
                            selected = line.priceMode == SalePriceMode.MULTI_PRICE && line.selectedMultiPrice == option,
                            onClick = { onSelectMultiPrice(option) },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // + and − call the caller directly; the quantity that comes back re-keys the
                // editor with the new value.
                TextButton(onClick = onDecrement) { Text("-") }
                // Typing only changes the local editor. The key handler or losing focus sends the
                // text, and the commit lambda decides whether anything is sent.
                OutlinedTextField(
                    value = quantityEditor.value,
                    onValueChange = { quantityEditor.value = it },
                    modifier = Modifier
                        .width(110.dp)
                        .onPreviewKeyEvent(QuantityEditorKeyHandler(commitQuantity, quantityEditor))
                        .onFocusChanged { state -> if (!state.isFocused) commitQuantity(quantityEditor.value.text) },
                    label = { Text("Qty") },
                    singleLine = true,
                )
                TextButton(onClick = onIncrement) { Text("+") }
                // The price field commits only through its key handler; leaving it does not send
                // the typed price.
                OutlinedTextField(
                    value = sellPriceEditor.value,
                    onValueChange = { sellPriceEditor.value = it },
                    modifier = Modifier.weight(1f).onPreviewKeyEvent(SellPriceKeyHandler(commitSellPrice, sellPriceEditor)),
                    label = { Text("Harga jual") },
                    singleLine = true,
                )
                // Removal goes straight to the caller with no confirmation here.
                TextButton(onClick = onRemove) { Text("Hapus") }
            }
        }
    }
}

/**
 * Sends the typed quantity only when it differs from the last one sent.
 */
internal fun commitQuantity(
    onUpdateQuantity: (String) -> Unit,
    quantityInput: MutableState<String>,
    value: String,
) {
    // Trimming makes " 3 " equal to "3". Example: last sent "2", typed " 2 " returns early; typed
    // "3" stores "3" and sends it.
    val normalized = value.trim()
    if (normalized == quantityInput.value) return
    // The value is stored before the callback runs, so a second call with the same text, such as
    // Enter followed by focus loss, returns early.
    quantityInput.value = normalized
    onUpdateQuantity(normalized)
}

@Composable
private fun PriceChoiceButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // A filled button marks the selected choice and an outlined one the rest; price modes, payment
    // methods and adjustment modes all use this.
    if (selected) {
        Button(onClick = onClick) { Text(text) }
    } else {
        OutlinedButton(onClick = onClick) { Text(text) }
    }
}

/**
 * Payment method, quick cash nominals, pay amount, discount and tax with their modes, totals with
 * change or credit, the three renamable labels, the customer lookup and new-customer fields, and
 * the view model's messages.
 */
@Composable
internal fun SalesSummaryPanel(
    modifier: Modifier,
    compactMode: Boolean,
    sales: SalesUiState,
    balanceAmount: Double,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (Double) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (SaleAdjustmentMode) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (SaleAdjustmentMode) -> Unit,
    onPayAmountChange: (String) -> Unit,
    transactionDiscountLabel: String,
    onSaveTransactionDiscountLabel: (String) -> Unit,
    taxLabel: String,
    onSaveTaxLabel: (String) -> Unit,
    creditSaleLabel: String,
    onSaveCreditSaleLabel: (String) -> Unit,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (SaleCustomerOption) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
) {
    // Which rename dialog is open: discount or tax here, the credit label in the state below. null
    // means closed.
    var adjustmentLabelDialog by remember { mutableStateOf<AdjustmentDialogType?>(null) }
    var labelDialog by remember { mutableStateOf<LabelDialogType?>(null) }

    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // The whole summary scrolls on small windows. The customer suggestion list inside it has a
        // max height, which a LazyColumn needs inside a vertically scrolling parent.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(if (compactMode) 12.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(if (compactMode) 8.dp else 12.dp),
        ) {
            // View-model messages sit at the top; info and error can show together.
            sales.infoMessage?.let { info ->
                Text(text = info, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
            sales.errorMessage?.let { error ->
                Text(text = error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Text(text = "Metode Pembayaran", style = MaterialTheme.typography.titleMedium)
            // With no payment methods a placeholder shows and no method can be picked.
            if (sales.paymentMethods.isEmpty()) {
                Text(
                    text = "Belum ada metode pembayaran lokal.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Selection is by string equality between the method and
                    // selectedPaymentMethod.
                    sales.paymentMethods.forEach { method ->
                        PriceChoiceButton(
                            text = method,
                            selected = sales.selectedPaymentMethod == method,
                            onClick = { onSelectPaymentMethod(method) },
                        )
                    }
                }
            }

            // Discount and tax share AdjustmentRow. Each passes its own label, input, mode and
            // computed nominal, and its rename button opens the matching dialog.
            AdjustmentRow(
                label = transactionDiscountLabel,
                value = sales.transactionDiscountInput,
                mode = sales.transactionDiscountMode,
                nominal = sales.transactionDiscountNominal,
                onValueChange = onTransactionDiscountInputChange,
                onSelectMode = onSelectTransactionDiscountMode,
                onRename = { adjustmentLabelDialog = AdjustmentDialogType.DISCOUNT },
            )
            AdjustmentRow(
                label = taxLabel,
                value = sales.taxInput,
                mode = sales.taxMode,
                nominal = sales.taxNominal,
                onValueChange = onTaxInputChange,
                onSelectMode = onSelectTaxMode,
                onRename = { adjustmentLabelDialog = AdjustmentDialogType.TAX },
            )

            // These lines only show amounts already computed in SalesUiState; the panel does no
            // arithmetic.
            SummaryLine("Subtotal", sales.subTotal)
            SummaryLine(transactionDiscountLabel, sales.transactionDiscountNominal)
            SummaryLine(taxLabel, sales.taxNominal)
            SummaryLine("Total", sales.totalAmount, emphasized = true)

            // The pay amount is the raw text from state; every edit goes to the caller, and the
            // quick nominal buttons below set it through their own callback.
            OutlinedTextField(
                value = sales.payAmountInput,
                onValueChange = onPayAmountChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nominal bayar") },
                singleLine = true,
            )
            // FlowRow wraps the nominal buttons onto new rows; it needs the experimental layout
            // opt-in.
            if (sales.moneyNominals.isNotEmpty()) {
                @OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
                androidx.compose.foundation.layout.FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    sales.moneyNominals.forEach { nominal ->
                        OutlinedButton(onClick = { onSelectMoneyNominal(nominal) }) {
                            Text(formatCurrencyAmount(nominal))
                        }
                    }
                }
            }
            // A negative balance is the part left unpaid, which is recorded as credit.
            if (balanceAmount < 0.0) {
                // Example: balanceAmount −25000 shows the credit label with 25000 in the error
                // color. A zero or positive balance shows the change line instead.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "$creditSaleLabel: Rp ${formatCurrencyAmount(abs(balanceAmount))}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.weight(1f),
                    )
                    // Only the credit label is renamed from here; it has its own dialog state.
                    TextButton(onClick = { labelDialog = LabelDialogType.CREDIT_SALE }) { Text("Ubah label") }
                }
            } else {
                SummaryLine("Kembalian", balanceAmount, emphasized = true)
            }

            Text(text = "Pelanggan", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = sales.customerLookupQuery,
                onValueChange = onCustomerLookupQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Cari pelanggan") },
                singleLine = true,
            )
            // Customer suggestions appear only for a non-blank lookup query that has results.
            if (sales.customerLookupQuery.isNotBlank() && sales.customerSuggestions.isNotEmpty()) {
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp)) {
                    // Each row is keyed by the customer's uid.
                    customerSuggestionItems(
                        customerSuggestions = sales.customerSuggestions,
                        key = { _, customer -> customer.uid },
                        onSelectCustomer = onSelectCustomer,
                    )
                }
            }
            // The draft fields show state and send each keystroke to the caller; they keep no
            // local copy.
            OutlinedTextField(
                value = sales.customerDraft.name,
                onValueChange = onCustomerNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nama pelanggan") },
                singleLine = true,
            )
            OutlinedTextField(
                value = sales.customerDraft.phone,
                onValueChange = onCustomerPhoneChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("No. HP") },
                singleLine = true,
            )
            OutlinedTextField(
                value = sales.customerDraft.email,
                onValueChange = onCustomerEmailChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                singleLine = true,
            )
            // The clear button shows when the draft has any typed value or refers to an existing
            // customer through a non-null uid.
            if (sales.customerDraft.hasAnyValue || sales.customerDraft.uid != null) {
                TextButton(onClick = onClearCustomerDraft) { Text("Hapus pelanggan") }
            }
        }
    }

    // The dialog picks the label and save callback by type. Saving or dismissing sets the state
    // back to null, which closes it.
    adjustmentLabelDialog?.let { type ->
        LabelRenameDialog(
            currentLabel = if (type == AdjustmentDialogType.DISCOUNT) transactionDiscountLabel else taxLabel,
            onDismiss = { adjustmentLabelDialog = null },
            onSave = { label ->
                if (type == AdjustmentDialogType.DISCOUNT) onSaveTransactionDiscountLabel(label) else onSaveTaxLabel(label)
                adjustmentLabelDialog = null
            },
        )
    }
    // Only CREDIT_SALE is ever set here, so the dialog ignores the value and always edits the
    // credit label.
    labelDialog?.let {
        LabelRenameDialog(
            currentLabel = creditSaleLabel,
            onDismiss = { labelDialog = null },
            onSave = { label ->
                onSaveCreditSaleLabel(label)
                labelDialog = null
            },
        )
    }
}

/**
 * One adjustment input row: the value field, % and Rp mode buttons, and a rename button.
 */
@Composable
private fun AdjustmentRow(
    label: String,
    value: String,
    mode: SaleAdjustmentMode,
    nominal: Double,
    onValueChange: (String) -> Unit,
    onSelectMode: (SaleAdjustmentMode) -> Unit,
    onRename: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In PERCENT mode the supporting text shows the computed amount. Example: input "10", mode
        // PERCENT and nominal 5000 show "= Rp " followed by the formatted 5000. NOMINAL mode shows
        // no supporting text.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            supportingText = if (mode == SaleAdjustmentMode.PERCENT) {
                { Text("= Rp ${formatCurrencyAmount(nominal)}") }
            } else {
                null
            },
            singleLine = true,
        )
        // The trailing lambda is the button's onClick; it sends the mode even when that mode is
        // already selected.
        PriceChoiceButton(text = "%", selected = mode == SaleAdjustmentMode.PERCENT) {
            onSelectMode(SaleAdjustmentMode.PERCENT)
        }
        PriceChoiceButton(text = "Rp", selected = mode == SaleAdjustmentMode.NOMINAL) {
            onSelectMode(SaleAdjustmentMode.NOMINAL)
        }
        TextButton(onClick = onRename) { Text("Ubah label") }
    }
}

/**
 * Label on the left and amount on the right; emphasized lines use titleMedium for both.
 */
@Composable
private fun SummaryLine(label: String, amount: Double, emphasized: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        val style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
        Text(text = label, style = style)
        Text(text = "Rp ${formatCurrencyAmount(amount)}", style = style)
    }
}

@Composable
private fun LabelRenameDialog(
    currentLabel: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Remembered per currentLabel, so the dialog starts from the label in effect when it opens.
    // The text is passed to onSave exactly as typed, blank included.
    var label by remember(currentLabel) { mutableStateOf(currentLabel) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ubah label") },
        text = {
            OutlinedTextField(value = label, onValueChange = { label = it }, label = { Text("Label") }, singleLine = true)
        },
        confirmButton = { Button(onClick = { onSave(label) }) { Text("Simpan") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

/**
 * One customer suggestion: the display label, then contact details when there are any.
 */
@Composable
internal fun CustomerSuggestionRow(
    customer: SaleCustomerOption,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(text = customer.displayLabel, style = MaterialTheme.typography.bodyLarge)
        // Joins phone and email that are non-null; with both null the contact line is left out.
        val contact = listOfNotNull(customer.phone, customer.email).joinToString(" | ")
        if (contact.isNotEmpty()) {
            Text(text = contact, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * User, local item and pending-sync counts, active cashier, access status and the update notice
 * with its download button.
 */
@Composable
internal fun SalesHeaderCards(
    userDisplayName: String,
    userEmail: String,
    localItemCount: Long,
    pendingSyncCount: Long,
    activeCashierName: String?,
    desktopAccessEntitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    onDownloadUpdate: () -> Unit,
) {
    // Four equal-width cards through weight(1f).
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // A blank display name falls back to a generic title.
        HeaderCard(modifier = Modifier.weight(1f), title = userDisplayName.ifBlank { "Pengguna" }, body = userEmail)
        HeaderCard(
            modifier = Modifier.weight(1f),
            title = "Data lokal",
            body = "Item: $localItemCount | Menunggu sinkron: $pendingSyncCount",
        )
        HeaderCard(modifier = Modifier.weight(1f), title = "Kasir aktif", body = activeCashierName ?: "-")
        // A non-blank entitlement message takes precedence; otherwise the status name and the
        // active period are joined, and the period is left out when null.
        HeaderCard(
            modifier = Modifier.weight(1f),
            title = "Masa aktif desktop",
            body = desktopAccessEntitlement.message?.takeIf { it.isNotBlank() }
                ?: listOfNotNull(desktopAccessEntitlement.status.name, desktopAccessEntitlement.activePeriodUtc).joinToString(" | "),
        )
    }
    // The update banner shows only when there is a summary message.
    desktopAppUpdateState.summaryMessage?.let { message ->
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = message, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The download button needs both an available update and a non-null URL; otherwise
                // only the message shows.
                if (desktopAppUpdateState.isUpdateAvailable && desktopAppUpdateState.downloadUrl != null) {
                    Button(onClick = onDownloadUpdate) { Text("Unduh") }
                }
            }
        }
    }
}

/**
 * A titled card with a muted body line, used for each header cell.
 */
@Composable
private fun HeaderCard(modifier: Modifier, title: String, body: String) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = title, style = MaterialTheme.typography.titleSmall)
            Text(text = body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
