/*
 * Renders customer picker rows inside a lazy list. Each row receives a click callback that passes
 * its own customer to onSelectCustomer. The caller supplies the item key function, so row identity
 * across list updates depends on that function.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember

// Customer rows of the picker dialog, separated by dividers except after the last one.
internal fun LazyListScope.customerSuggestionItems(
    customerSuggestions: List<SaleCustomerOption>,
    key: (Int, SaleCustomerOption) -> Any,
    onSelectCustomer: (SaleCustomerOption) -> Unit,
) {
    // remember keyed on both the callback and the customer makes a row build a new lambda only
    // when either changes, and otherwise reuse the one it has.
    itemsIndexed(customerSuggestions, key = key) { index, customer ->
        CustomerSuggestionRow(
            customer,
            remember(onSelectCustomer, customer) {
                { onSelectCustomer(customer) }
            },
        )
        if (index < customerSuggestions.lastIndex) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )
        }
    }
}
