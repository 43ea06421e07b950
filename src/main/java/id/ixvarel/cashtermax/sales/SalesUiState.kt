/*
 * Holds the sales screen state and the pure pricing and formatting helpers it relies on. Catalog
 * items become cart lines through toCartLine. The state's getters derive, on every access, the
 * subtotals, the transaction discount, the taxable base, the tax and the total, and each value
 * feeds the next. Discount and tax are kept as raw text plus a mode and pass through
 * calculateTransactionAdjustmentNominal, which parses, clamps and caps them. The boolean getters
 * and the button label read the busy flags, so actions report unavailable while a listed flag is
 * set.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionState
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionStatus
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.sales.receipt.SalesReceipt
import kotlin.math.abs
import kotlin.math.round

/**
 * Tolerance under which formatCompactAmount treats a value as a whole number.
 */
private const val AMOUNT_EPSILON = 0.000001

/**
 * Arguments are positional, so their order must match SaleCartLine's constructor. Quantity
 * defaults to one unit.
 */
fun SaleCatalogItem.toCartLine(quantity: Double = 1.0): SaleCartLine =
    SaleCartLine(
        uid,
        itemCode,
        itemName,
        sellPrice,
        buyPrice,
        quantity,
        unit,
        productType,
        discount,
        discountType,
        stockEnabled,
        availableStock,
        packetSellPrice,
        packetSellQuantity,
        wholesalePrices,
        multiPrices,
    )

fun calculateSaleLineDiscount(
    sellPrice: Double,
    quantity: Double,
    discount: Double?,
    discountType: Int,
): Double {
    // A null discount, a zero discount or a negative one all give no line discount.
    val safeDiscount = discount ?: 0.0
    if (safeDiscount <= 0.0) return 0.0
    // Discount type 0 is a percentage of the line price, anything else a nominal per unit.
    return if (normalizeSaleDiscountType(discountType) == SALE_DISCOUNT_TYPE_PERCENT) {
        // Example: a price of 10000, quantity 2 and a 10 percent discount give 0.10 × 10000 × 2 =
        // 2000.
        safeDiscount / 100.0 * sellPrice * quantity
    } else {
        // Example: a nominal discount of 500 on quantity 2 gives 1000, whatever the price.
        safeDiscount * quantity
    }
}

fun formatCompactAmount(value: Double): String =
    // Rounded, not truncated, so 28.999999999999996 from floating-point math still shows as 29.
    if (abs(value - round(value)) < AMOUNT_EPSILON) {
        // A near-integer value prints with no decimal point. For example, 29.0000000001 prints as
        // "29".
        round(value).toLong().toString()
    } else if (value.isFinite()) {
        // toPlainString avoids exponent notation in the output.
        value.toBigDecimal().toPlainString()
    } else {
        // Reached only for NaN and the infinities. For these, value - round(value) is NaN, so the
        // first check fails.
        value.toString()
    }

// Groups thousands with '.' and uses ',' as the decimal separator.
fun formatCurrencyAmount(value: Double): String {
    // Example: 1234567.5 gives "1234567.5". The integer digits become "1.234.567", so the result
    // is "1.234.567,5".
    val plain = formatCompactAmount(value)
    // This splits on the decimal point from formatCompactAmount, before any grouping dots exist.
    val sections = plain.split(".")
    val integerPart = sections.firstOrNull().orEmpty()
    val isNegative = integerPart.startsWith("-")
    val digits = integerPart.removePrefix("-")
    // Reversing, chunking by three and reversing back groups digits from the right, so 1234
    // becomes "1.234". An empty integer part becomes "0".
    val grouped = digits
        .reversed()
        .chunked(3)
        .joinToString(".")
        .reversed()
        .ifEmpty { "0" }
    // Trailing zeros are dropped. A fraction made only of zeros leaves no comma at all.
    val fractionPart = sections.getOrNull(1).orEmpty().trimEnd('0')
    val numberPart = when {
        fractionPart.isEmpty() -> grouped
        else -> "$grouped,$fractionPart"
    }
    return (if (isNegative) "-" else "") + numberPart
}

fun calculateTransactionAdjustmentNominal(
    rawInput: String,
    mode: SaleAdjustmentMode,
    baseAmount: Double,
    maxAmount: Double? = null,
): Double =
    // Unparseable input gives 0.
    calculateTransactionAdjustmentNominal(parseInputAmount(rawInput) ?: 0.0, mode, baseAmount, maxAmount)

/**
 * Shared by the transaction discount and the tax. For a percentage, the input is limited to 0..100
 * and applied to a non-negative base.
 */
fun calculateTransactionAdjustmentNominal(
    value: Double,
    mode: SaleAdjustmentMode,
    baseAmount: Double,
    maxAmount: Double? = null,
): Double {
    // Negative input is raised to 0.
    val parsed = value.coerceAtLeast(0.0)
    val nominal = when (mode) {
        SaleAdjustmentMode.NOMINAL -> parsed
        // Example: an input of 150 in percent mode is limited to 100, so the result equals the
        // whole base.
        SaleAdjustmentMode.PERCENT -> parsed.coerceAtMost(100.0) / 100.0 * baseAmount.coerceAtLeast(0.0)
    }
    return if (maxAmount != null) {
        // A negative cap acts as 0, so the result is then 0.
        nominal.coerceAtMost(maxAmount.coerceAtLeast(0.0))
    } else {
        nominal
    }
}

/**
 * Discount, tax and pay amounts are stored as the user typed them. Every total below is recomputed
 * from cartLines and those inputs on each read.
 */
data class SalesUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val searchQuery: String = "",
    val customerLookupQuery: String = "",
    val catalogItems: List<SaleCatalogItem> = emptyList(),
    val customerSuggestions: List<SaleCustomerOption> = emptyList(),
    val customerDraft: SaleCustomerDraft = SaleCustomerDraft(),
    val paymentMethods: List<String> = emptyList(),
    val moneyNominals: List<Double> = emptyList(),
    val cashiers: List<SaleCashier> = emptyList(),
    val selectedPaymentMethod: String? = null,
    val cartLines: List<SaleCartLine> = emptyList(),
    val transactionDiscountMode: SaleAdjustmentMode = SaleAdjustmentMode.NOMINAL,
    val transactionDiscountInput: String = "",
    val taxMode: SaleAdjustmentMode = SaleAdjustmentMode.NOMINAL,
    val taxInput: String = "",
    val payAmountInput: String = "",
    val editingPayId: Long? = null,
    val latestReceiptUid: String? = null,
    val receiptPreview: SalesReceipt? = null,
    val printSettings: SalesPrintSettings = SalesPrintSettings(),
    val receiptIdentity: ReceiptIdentitySettings = ReceiptIdentitySettings(),
    val printerConnectionStatus: ReceiptPrinterConnectionStatus = ReceiptPrinterConnectionStatus(),
    val isTogglingPrinterConnection: Boolean = false,
    val isPreparingReceiptPreview: Boolean = false,
    val isPrintingReceipt: Boolean = false,
    val isTestingPrinter: Boolean = false,
    val isSavingReceiptPdf: Boolean = false,
    val isSavingReceiptIdentity: Boolean = false,
    val isMutatingCashiers: Boolean = false,
    val receiptIdentityMutationVersion: Long = 0L,
    val cashierMutationVersion: Long = 0L,
    val cashierMutationFocusUid: String? = null,
    val entitlement: DesktopEntitlement = DesktopEntitlement(DesktopEntitlementStatus.UNVERIFIED),
    val activeCashierName: String? = null,
    val stockInsufficientDialogMessage: String? = null,
    val errorMessage: String? = null,
    val infoMessage: String? = null
) {
    // Gross subtotal: sum of sell price × quantity before any discount.
    val grossSubTotal: Double
        get() = cartLines.sumOf { it.sellPrice * it.quantity }

    // Total diskon per-line.
    val lineDiscountTotal: Double
        get() = cartLines.sumOf { it.lineDiscount }

    // Subtotal net setelah diskon per-line. Tidak diubah diskon transaksi.
    val subTotal: Double
        get() = cartLines.sumOf { it.lineTotal }

    // Diskon transaksi: input diterapkan ke subTotal sebagai basis, dibatasi maksimal subTotal.
    val transactionDiscountNominal: Double
        get() = calculateTransactionAdjustmentNominal(
            rawInput = transactionDiscountInput,
            mode = transactionDiscountMode,
            baseAmount = subTotal,
            maxAmount = subTotal.coerceAtLeast(0.0)
        )

    // This holds only the transaction-level discount. lineDiscountTotal is not added in.
    val totalDiscount: Double
        get() = transactionDiscountNominal

    // Tax is taken from taxableBaseAmount, with no upper limit.
    val taxNominal: Double
        get() = calculateTransactionAdjustmentNominal(
            rawInput = taxInput,
            mode = taxMode,
            baseAmount = taxableBaseAmount,
            maxAmount = null
        )

    // Worked chain: a subTotal of 100000 with a 10 percent discount gives a base of 90000. An 11
    // percent tax then adds 9900, so the total is 99900.
    val taxableBaseAmount: Double
        get() = (subTotal - transactionDiscountNominal).coerceAtLeast(0.0)

    val totalAmount: Double
        get() = (taxableBaseAmount + taxNominal).coerceAtLeast(0.0)

    // A sale needs at least one cart line and a non-blank payment method, and no submission may be
    // running.
    val canProcessSale: Boolean
        get() = cartLines.isNotEmpty() && !selectedPaymentMethod.isNullOrBlank() && !isSubmitting

    // Printing needs a receipt id and requires every listed submit, preview, print, test, PDF and
    // toggle flag to be false.
    val canPrintReceipt: Boolean
        get() = latestReceiptUid != null &&
            !isSubmitting &&
            !isPreparingReceiptPreview &&
            !isPrintingReceipt &&
            !isTestingPrinter &&
            !isSavingReceiptPdf &&
            !isTogglingPrinterConnection

    // The printer-connection toggle is offered only when the printer status requires a manual
    // connection. The same busy flags must all be false.
    val canTogglePrinterConnection: Boolean
        get() = printerConnectionStatus.requiresManualConnection &&
            !isSubmitting &&
            !isPrintingReceipt &&
            !isTestingPrinter &&
            !isPreparingReceiptPreview &&
            !isSavingReceiptPdf &&
            !isTogglingPrinterConnection

    // Checks run in order, so a running test print outranks a toggle in progress, and both outrank
    // the connection state.
    val printerConnectionButtonLabel: String
        get() = when {
            isTestingPrinter -> "Test Print..."
            isTogglingPrinterConnection -> "Memproses Printer..."
            printerConnectionStatus.state == ReceiptPrinterConnectionState.CONNECTED -> "Putuskan Printer"
            printerConnectionStatus.requiresManualConnection -> "Hubungkan Printer"
            else -> "Printer"
        }
}
