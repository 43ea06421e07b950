/*
 * Immutable bundle of the data a sale works with: entitlement, print and receipt settings, payment
 * options, cashiers, catalog, customers and the latest receipt id. Only the active cashier and the
 * receipt id may be null.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings

data class SalesSnapshot(
    val entitlement: DesktopEntitlement,
    val printSettings: SalesPrintSettings,
    val receiptIdentity: ReceiptIdentitySettings,
    val paymentMethods: List<String>,
    val moneyNominals: List<Double>,
    val activeCashier: ActiveCashier?,
    val cashiers: List<SaleCashier>,
    val items: List<SaleCatalogItem>,
    val customers: List<SaleCustomerOption>,
    val latestReceiptUid: String?,
)
