/*
 * Lays out the main area of the sales screen. It picks one of two arrangements from the available
 * width and the compactSalesLayout preference: a tab strip showing one panel at a time, or the
 * catalog and summary panels side by side. Sale state and preferences flow down into
 * SalesHeaderCards, SalesCatalogPanel and SalesSummaryPanel. User actions flow back up through the
 * callbacks, passed on unchanged, except the three label saves, which go through the save* helpers
 * together with the current desktopUiPreferences. The selected compact tab lives in the
 * caller-owned compactContentTab state, which this code both reads and writes.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

/**
 * Declared on BoxWithConstraintsScope so maxWidth is available, which means callers must invoke it
 * inside a BoxWithConstraints. It switches between a tabbed compact layout and a side-by-side wide
 * layout.
 */
@Composable
internal fun BoxWithConstraintsScope.SalesScreenContent(
    desktopUiPreferences: DesktopUiPreferences,
    userDisplayName: String,
    userEmail: String,
    localItemCount: Long,
    pendingSyncCount: Long,
    sales: SalesUiState,
    desktopAccessEntitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    onDownloadUpdate: () -> Unit,
    onSearchChange: (String) -> Unit,
    onAddItem: (SaleCatalogItem) -> Unit,
    onSelectCartLineMultiPrice: (String, SaleMultiPriceOption?) -> Unit,
    onUpdateCartLineQuantity: (String, String) -> Unit,
    onUpdateCartLineSellPrice: (String, String) -> Unit,
    onIncrementCartLine: (String) -> Unit,
    onDecrementCartLine: (String) -> Unit,
    onRemoveCartLine: (String) -> Unit,
    balanceAmount: Double,
    onSelectPaymentMethod: (String) -> Unit,
    onSelectMoneyNominal: (Double) -> Unit,
    onTransactionDiscountInputChange: (String) -> Unit,
    onSelectTransactionDiscountMode: (SaleAdjustmentMode) -> Unit,
    onTaxInputChange: (String) -> Unit,
    onSelectTaxMode: (SaleAdjustmentMode) -> Unit,
    onPayAmountChange: (String) -> Unit,
    onSaveDesktopUiPreferences: (DesktopUiPreferences) -> Unit,
    compactContentTab: MutableState<SalesCompactContentTab>,
    onCustomerLookupQueryChange: (String) -> Unit,
    onSelectCustomer: (SaleCustomerOption) -> Unit,
    onCustomerNameChange: (String) -> Unit,
    onCustomerPhoneChange: (String) -> Unit,
    onCustomerEmailChange: (String) -> Unit,
    onClearCustomerDraft: () -> Unit,
) {
        // 1180.dp is measured against the incoming constraints, before the content padding below
        // is applied.
        val wideLayout = maxWidth >= 1180.dp
        // The preference can only force compact mode on. It cannot force the wide layout below the
        // width threshold, because narrow widths always go compact.
        val adaptiveCompactMode = desktopUiPreferences.compactSalesLayout || !wideLayout
        // Padding and spacing follow adaptiveCompactMode, not wideLayout. For example, a 1400dp
        // window with compactSalesLayout set gets wideLayout true but adaptiveCompactMode true, so
        // it uses the 12dp padding, the 10dp spacing and the tabbed layout even though the wide
        // layout would fit.
        val contentPadding = if (adaptiveCompactMode) 12.dp else 20.dp
        // The same spacing value is used twice: between the Column's children (header, tab strip,
        // content box or Row) and between the two panels in the wide Row. In compact mode the
        // header is absent, so it only separates the tab strip from the content box.
        val sectionSpacing = if (adaptiveCompactMode) 10.dp else 16.dp

        // fillMaxSize comes before padding, so the children get maxWidth minus twice
        // contentPadding. The child order is fixed: optional header cards first, then either the
        // tab strip with its content box or the wide Row. Only the last of these is weighted, so
        // it takes whatever height the earlier ones leave.
        Column(
            modifier = Modifier.fillMaxSize().padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(sectionSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // In compact mode the header cards are never shown, even when showSalesHeaderCards is
            // true, so that the tab content keeps more height.
            if (desktopUiPreferences.showSalesHeaderCards && !adaptiveCompactMode) {
                // Only activeCashierName is taken from the sale state; every other header value
                // comes straight from this function's parameters. Within this function
                // onDownloadUpdate is passed nowhere else, so whenever the header is hidden
                // (compact mode or the preference off), this layout offers no way to trigger it.
                SalesHeaderCards(
                    userDisplayName = userDisplayName,
                    userEmail = userEmail,
                    localItemCount = localItemCount,
                    pendingSyncCount = pendingSyncCount,
                    activeCashierName = sales.activeCashierName,
                    desktopAccessEntitlement = desktopAccessEntitlement,
                    desktopAppUpdateState = desktopAppUpdateState,
                    onDownloadUpdate = onDownloadUpdate,
                )
            }

            // Only one panel is in the composition at a time. Switching tabs, or crossing between
            // the compact and wide branches, removes the other panel, so anything a panel keeps
            // with remember would be discarded while it is off screen. State that must persist
            // belongs in sales or in the callbacks' owner.
            if (adaptiveCompactMode) {
                // The tab state is hoisted to the caller as a MutableState, so the selected tab
                // survives recompositions and switches between the compact and wide layouts.
                val selectedTab = compactContentTab.value
                // The tab strip receives cartLineCount, the number of cart lines rather than total
                // quantity.
                CompactSalesContentTabs(
                    selectedTab = selectedTab,
                    cartLineCount = sales.cartLines.size,
                    onSelectTab = { compactContentTab.value = it },
                )
                // weight(1f) gives the tab content all height left after the optional header and
                // the tab strip. Without it the panels would size to their content.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // This reads the state again instead of using selectedTab; both reads return
                    // the same value within one composition.
                    when (compactContentTab.value) {
                        // The CART tab shows the catalog panel, which also receives every
                        // cart-line callback, so editing quantities, prices and multi-price
                        // options happens on this tab. It gets the same callbacks as the wide
                        // branch; only compactMode and the modifier differ, so a change to one
                        // branch's argument list usually has to be made in the other as well.
                        SalesCompactContentTab.CART -> SalesCatalogPanel(
                            modifier = Modifier.fillMaxSize(),
                            compactMode = true,
                            sales = sales,
                            onSearchChange = onSearchChange,
                            onAddItem = onAddItem,
                            onSelectCartLineMultiPrice = onSelectCartLineMultiPrice,
                            onUpdateCartLineQuantity = onUpdateCartLineQuantity,
                            onUpdateCartLineSellPrice = onUpdateCartLineSellPrice,
                            onIncrementCartLine = onIncrementCartLine,
                            onDecrementCartLine = onDecrementCartLine,
                            onRemoveCartLine = onRemoveCartLine,
                        )

                        // Both paths save labels through the save* helpers, each with the current
                        // preferences plus the new label.
                        SalesCompactContentTab.SUMMARY -> SalesSummaryPanel(
                            modifier = Modifier.fillMaxSize(),
                            compactMode = true,
                            sales = sales,
                            balanceAmount = balanceAmount,
                            onSelectPaymentMethod = onSelectPaymentMethod,
                            onSelectMoneyNominal = onSelectMoneyNominal,
                            onTransactionDiscountInputChange = onTransactionDiscountInputChange,
                            onSelectTransactionDiscountMode = onSelectTransactionDiscountMode,
                            onTaxInputChange = onTaxInputChange,
                            onSelectTaxMode = onSelectTaxMode,
                            onPayAmountChange = onPayAmountChange,
                            transactionDiscountLabel = desktopUiPreferences.transactionDiscountLabel,
                            onSaveTransactionDiscountLabel = { saveTransactionDiscountLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                            taxLabel = desktopUiPreferences.taxLabel,
                            onSaveTaxLabel = { saveTaxLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                            creditSaleLabel = desktopUiPreferences.creditSaleLabel,
                            onSaveCreditSaleLabel = { saveCreditSaleLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                            onCustomerLookupQueryChange = onCustomerLookupQueryChange,
                            onSelectCustomer = onSelectCustomer,
                            onCustomerNameChange = onCustomerNameChange,
                            onCustomerPhoneChange = onCustomerPhoneChange,
                            onCustomerEmailChange = onCustomerEmailChange,
                            onClearCustomerDraft = onClearCustomerDraft,
                        )
                    }
                }
            } else {
                // The Row takes the remaining height in the same way as the compact Box.
                Row(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(sectionSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The width is split 1.7 : 1 between catalog and summary. For example, at
                    // 1180.dp there is 1180 - 2×20 padding - 16 spacing = 1124dp, which gives
                    // about 708dp for the catalog and 416dp for the summary.
                    SalesCatalogPanel(
                        modifier = Modifier.weight(1.7f).fillMaxHeight(),
                        compactMode = false,
                        sales = sales,
                        onSearchChange = onSearchChange,
                        onAddItem = onAddItem,
                        onSelectCartLineMultiPrice = onSelectCartLineMultiPrice,
                        onUpdateCartLineQuantity = onUpdateCartLineQuantity,
                        onUpdateCartLineSellPrice = onUpdateCartLineSellPrice,
                        onIncrementCartLine = onIncrementCartLine,
                        onDecrementCartLine = onDecrementCartLine,
                        onRemoveCartLine = onRemoveCartLine,
                    )
                    // Both panels use fillMaxHeight so they line up at the same height inside the
                    // weighted Row.
                    SalesSummaryPanel(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        compactMode = false,
                        sales = sales,
                        balanceAmount = balanceAmount,
                        onSelectPaymentMethod = onSelectPaymentMethod,
                        onSelectMoneyNominal = onSelectMoneyNominal,
                        onTransactionDiscountInputChange = onTransactionDiscountInputChange,
                        onSelectTransactionDiscountMode = onSelectTransactionDiscountMode,
                        onTaxInputChange = onTaxInputChange,
                        onSelectTaxMode = onSelectTaxMode,
                        onPayAmountChange = onPayAmountChange,
                        transactionDiscountLabel = desktopUiPreferences.transactionDiscountLabel,
                        onSaveTransactionDiscountLabel = { saveTransactionDiscountLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                        taxLabel = desktopUiPreferences.taxLabel,
                        onSaveTaxLabel = { saveTaxLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                        creditSaleLabel = desktopUiPreferences.creditSaleLabel,
                        onSaveCreditSaleLabel = { saveCreditSaleLabel(onSaveDesktopUiPreferences, desktopUiPreferences, it) },
                        onCustomerLookupQueryChange = onCustomerLookupQueryChange,
                        onSelectCustomer = onSelectCustomer,
                        onCustomerNameChange = onCustomerNameChange,
                        onCustomerPhoneChange = onCustomerPhoneChange,
                        onCustomerEmailChange = onCustomerEmailChange,
                        onClearCustomerDraft = onClearCustomerDraft,
                    )
                }
            }
        }
}
