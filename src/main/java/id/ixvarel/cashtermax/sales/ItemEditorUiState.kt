/*
 * Holds one immutable snapshot of an item editor form: text inputs, busy flags, editable wholesale
 * and multi-price lists, and optional error or validation messages, updated through copy().
 */
package id.ixvarel.cashtermax.sales

/**
 * Defaults describe a blank new item with no uid, stock enabled showing "0", nominal discount,
 * empty price lists and no messages; prices, quantities and discount stay raw strings.
 */
data class ItemEditorUiState(
    val itemUid: String? = null,
    val isNewItem: Boolean = true,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isDeleting: Boolean = false,
    val itemCode: String = "",
    val itemName: String = "",
    val buyPriceInput: String = "",
    val sellPriceInput: String = "",
    val unit: String = "",
    val stockEnabled: Boolean = true,
    val currentStockDisplay: String = "0",
    val discountInput: String = "",
    val discountType: Int = SALE_DISCOUNT_TYPE_NOMINAL,
    val packetBuyPriceInput: String = "",
    val packetBuyQuantityInput: String = "",
    val packetSellPriceInput: String = "",
    val packetSellQuantityInput: String = "",
    val wholesalePrices: List<EditableWholesalePrice> = emptyList(),
    val multiPrices: List<EditableMultiPrice> = emptyList(),
    val errorMessage: String? = null,
    val validationDialogMessage: String? = null,
)
