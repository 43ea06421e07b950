/*
 * Stores and reads point-of-sale data in a per-account desktop database: a snapshot for the sales
 * screen, sale submission and editing, receipt loading, receipt and print settings, and cashier
 * accounts. Every public method derives the database path from the session's user id, opens its
 * own connection and closes the driver in a finally block, so no connection outlives a call. A
 * sale is written in one database transaction. The pay header goes in first, then one sell line
 * per cart line, and tracked stock is lowered as each line is written. Settings live as trimmed
 * key/value metadata rows, read through rawMetadataValue and metadataValue, with defaults and
 * ranges applied on read. Receipt layout also uses the device settings store and the stored logo
 * file.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.device.createDeviceSettingsStore
import id.ixvarel.cashtermax.sales.receipt.ReceiptItemOrder
import id.ixvarel.cashtermax.sales.receipt.ReceiptTemplate
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.sales.receipt.SalesReceipt
import id.ixvarel.cashtermax.sales.receipt.SalesReceiptLine
import id.ixvarel.cashtermax.sales.receipt.SalesReceiptStoreInfo
import id.ixvarel.cashtermax.sales.receipt.deleteStoredReceiptLogo
import id.ixvarel.cashtermax.sales.receipt.hasStoredReceiptLogo
import id.ixvarel.cashtermax.sales.receipt.overwriteStoredReceiptLogo
import id.ixvarel.cashtermax.sales.receipt.resolveStoredReceiptLogoPath
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/**
 * The device settings store is read only in loadReceiptStoreInfo, for the discount, tax and
 * credit-sale labels on receipts. Everything else comes from the account database.
 */
internal class JvmSalesRepository(
    private val deviceSettingsStore: DeviceSettingsStore = createDeviceSettingsStore(),
) : SalesRepository {
    /**
     * Builds everything the sales screen needs in one read pass: items and customers filtered by
     * the trimmed search text, payment methods, nominals, active and listed cashiers, settings,
     * entitlement and the newest pay reference. No transaction is opened, so each query sees the
     * database as it is when that query runs.
     */
    override suspend fun loadSnapshot(
        session: UserSession,
        itemSearchQuery: String,
        customerSearchQuery: String,
        itemLimit: Int,
        customerLimit: Int,
    ): SalesSnapshot {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        // The database is opened before the try block, so if opening fails there is no driver to
        // close; once it is open, the finally block closes it on every exit path.
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val dao = connection.database.ixvarelMaxDatabaseQueries
            val normalizedItemSearch = itemSearchQuery.trim()
            // The same trimmed text fills all three search parameters. The limit is clamped to
            // 1..60, so a limit of 0 fetches 1 item and 100 fetches 60.
            val items = dao.selectSellableItems(
                normalizedItemSearch,
                normalizedItemSearch,
                normalizedItemSearch,
                itemLimit.coerceIn(1, MAX_ITEM_LIMIT).toLong(),
            ).executeAsList().map { row ->
                    val wholesalePrices = connection.database.ixvarelMaxDatabaseQueries
                        .selectWholesalePricesByItemUid(row.uid)
                        .executeAsList()
                        .map { wholesaleRow ->
                            SaleWholesalePrice(
                                minimumQuantity = wholesaleRow.minimum_quantity,
                                sellPrice = wholesaleRow.item_sell_price,
                            )
                        }
                    // Two more queries run for each item, for its wholesale tiers and its
                    // multi-price options, so a full page of 60 items adds 120 queries. A missing
                    // or blank option description is shown with a fixed default label.
                    val multiPrices = connection.database.ixvarelMaxDatabaseQueries
                        .selectItemMultiPricesByItemUid(row.uid)
                        .executeAsList()
                        .map { multiPriceRow ->
                            SaleMultiPriceOption(
                                description = multiPriceRow.price_description?.trim().orEmpty()
                                    .ifBlank { "Harga pilihan" },
                                sellPrice = multiPriceRow.item_sell_price,
                            )
                        }

                    // Null columns get defaults: sell price 0.0, and stock tracking off unless
                    // stock_enable is exactly 1. Product type defaults to 1, and discount type to
                    // 1 before normalizeSaleDiscountType maps it.
                    SaleCatalogItem(
                        uid = row.uid,
                        itemCode = row.item_code,
                        itemName = row.item_name,
                        sellPrice = row.item_sell_price ?: 0.0,
                        buyPrice = row.item_buy_price,
                        availableStock = row.item_stock,
                        stockEnabled = (row.stock_enable ?: 0L) == 1L,
                        unit = row.unit,
                        productType = (row.product_type ?: 1L).toInt(),
                        discount = row.discount,
                        discountType = normalizeSaleDiscountType((row.discount_type ?: 1L).toInt()),
                        packetSellPrice = row.packet_sell_price,
                        packetSellQuantity = row.packet_sell_quantity,
                        wholesalePrices = wholesalePrices,
                        multiPrices = multiPrices,
                    )
                }
            // The customer query takes the trimmed text four times, once per parameter, and its
            // limit is clamped to 1..8. A null name becomes empty, while a blank phone or e-mail
            // becomes null.
            val normalizedCustomerSearch = customerSearchQuery.trim()
            val customers = dao.selectCustomersForLookup(
                normalizedCustomerSearch,
                normalizedCustomerSearch,
                normalizedCustomerSearch,
                normalizedCustomerSearch,
                customerLimit.coerceIn(1, MAX_CUSTOMER_LIMIT).toLong(),
            ).executeAsList().map { row ->
                SaleCustomerOption(
                    uid = row.uid,
                    name = row.customer_name?.trim().orEmpty(),
                    phone = row.customer_phone?.trim()?.ifBlank { null },
                    email = row.customer_email?.trim()?.ifBlank { null },
                )
            }
            // Payment methods that are null or blank after trimming are dropped rather than
            // offered as empty choices.
            val paymentMethods = dao.selectPaymentMethods()
                .executeAsList()
                .mapNotNull { it.payment_method?.trim()?.ifBlank { null } }
            val moneyNominals = dao.selectMoneyNominals()
                .executeAsList()
                .map { it.toDouble() }
            // A cashier row with a blank name yields null, the same as when no cashier is active.
            val activeCashier = dao.selectActiveCashier().executeAsOneOrNull()
                ?.let { row ->
                    val cashierName = row.cashier_name?.trim().orEmpty()
                    cashierName.takeIf { it.isNotBlank() }?.let {
                        ActiveCashier(id = row._id, name = it)
                    }
                }
            // Unlike the active cashier, every row is listed, with a fallback label for a blank
            // name. hasPin only tells whether a PIN is set and carries no PIN text. isActive is
            // true only when is_active equals 1.
            val cashiers = dao.selectCashiersForManage()
                .executeAsList()
                .map { row ->
                    SaleCashier(
                        id = row._id,
                        uid = row.uid,
                        name = row.cashier_name?.trim().orEmpty().ifBlank { "Kasir tanpa nama" },
                        hasPin = !row.cashier_pin.isNullOrBlank(),
                        isActive = (row.is_active ?: 0L) == 1L,
                        lastLogin = row.last_login?.trim()?.ifBlank { null },
                        lastLogout = row.last_logout?.trim()?.ifBlank { null },
                    )
                }

            // The helper reads below share this open connection and all finish before the finally
            // block closes it.
            return SalesSnapshot(
                entitlement = loadDesktopEntitlement(connection.database),
                printSettings = loadPrintSettings(connection.database),
                receiptIdentity = loadReceiptIdentity(connection.database, session.userId),
                paymentMethods = paymentMethods,
                moneyNominals = moneyNominals,
                activeCashier = activeCashier,
                cashiers = cashiers,
                items = items,
                customers = customers,
                latestReceiptUid = dao.selectLatestTrnPayReference().executeAsOneOrNull()?.uid,
            )
        } finally {
            // This ends the call's connection; the next call opens a fresh one.
            connection.driver.close()
        }
    }

    /**
     * Validates the cart, computes the totals in memory, then writes the header and lines in one
     * transaction, lowering tracked stock. A positive editPayId replaces that sale under the same
     * id. Any check that fails inside the transaction rolls back every write of the call,
     * including the customer save.
     */
    override suspend fun submitSale(
        session: UserSession,
        input: SubmitSaleInput,
    ): SubmitSaleResult {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            // This check and the empty-cart check run before the transaction opens, so either
            // failure happens with nothing written.
            val paymentMethod = input.paymentMethod.trim()
            check(paymentMethod.isNotEmpty()) { "Pilih cara bayar terlebih dahulu." }

            // Lines with zero or negative quantity are dropped without notice; the cart counts as
            // empty only when no line remains.
            val lines = input.lines
                .filter { it.quantity > 0.0 }
            check(lines.isNotEmpty()) { "Belum ada barang di keranjang." }

            // The subtotal sums line totals that are already net of their own line discounts and
            // floored at zero.
            val totalAmountBeforeDiscount = lines.sumOf { calculateLineTotal(it) }
            // The discount receives the subtotal as maxAmount, while the tax passes null.
            val transactionDiscountNominal = calculateTransactionAdjustmentNominal(
                value = input.transactionDiscountValue,
                mode = input.transactionDiscountMode,
                baseAmount = totalAmountBeforeDiscount,
                maxAmount = totalAmountBeforeDiscount.coerceAtLeast(0.0),
            )
            // Tax is computed on the subtotal after the transaction discount, floored at zero. For
            // example, a subtotal of 100000 with a 10000 discount nominal gives a taxable base of
            // 90000.
            val taxableBase = (totalAmountBeforeDiscount - transactionDiscountNominal).coerceAtLeast(0.0)
            val taxNominal = calculateTransactionAdjustmentNominal(
                value = input.taxValue,
                mode = input.taxMode,
                baseAmount = taxableBase,
                maxAmount = null,
            )
            // The grand total is the taxable base plus tax, and never goes below zero.
            val grandTotal = (taxableBase + taxNominal).coerceAtLeast(0.0)
            val payAmount = input.payAmount
            // A fresh uid is drawn even when editing, so an edited sale keeps its numeric id but
            // gets a new payUid.
            val payUid = UUID.randomUUID().toString()
            // Stored timestamps use the yyyy-MM-dd HH:mm:ss pattern, which formatReceiptDateTime
            // tries first when reading them back.
            val nowText = DATE_TIME_FORMATTER.format(LocalDateTime.now())

            // This is assigned inside the transaction lambda. A value of 0 or less is rejected by
            // the check after the header branch.
            var payId = 0L
            // A negative change marks a credit sale, and the shortfall becomes the receivable. A
            // total of 50000 paid with 30000 gives change -20000, isCreditSale true and receivable
            // 20000. The header stores the negative change as is.
            val changeAmount = payAmount - grandTotal
            val isCreditSale = changeAmount < 0.0
            val receivableAmount = if (isCreditSale) abs(changeAmount) else 0.0
            // An edit id of zero or less is treated as no edit, so the sale is inserted as new.
            val existingPayId = input.editPayId
                ?.takeIf { it > 0L }
            connection.database.transactionWithResult {
                val dao = connection.database.ixvarelMaxDatabaseQueries
                // The active cashier's id and name are copied into the header; with no active
                // cashier both stay null.
                val activeCashier = dao.selectActiveCashier().executeAsOneOrNull()
                // The customer is saved inside the transaction, so a later failing line check also
                // undoes a new or updated customer row.
                val persistedCustomer = persistCustomer(
                    database = connection.database,
                    customer = input.customer,
                    fallbackTimestamp = nowText,
                )
                // For a new sale both maps stay empty. lineStartStock then falls back to current
                // stock, and handOnFirstStartStocks receives an empty map.
                var originalStartStocks = emptyMap<String?, Double?>()
                var firstStarts = emptyMap<String, Double>()

                if (existingPayId == null) {
                    dao.insertTrnPay(
                        date_insert = nowText,
                        total_price = grandTotal,
                        pay = payAmount,
                        change = changeAmount,
                        customer_name = persistedCustomer?.name,
                        customer_email = persistedCustomer?.email,
                        customer_phone = persistedCustomer?.phone,
                        payment_method = paymentMethod,
                        sub_total = totalAmountBeforeDiscount,
                        discount_percent = if (input.transactionDiscountMode == SaleAdjustmentMode.PERCENT) {
                            // The percent is stored only in PERCENT mode, clamped to 0..100, so
                            // 150 is stored as 100. Other modes store 0.0 and leave the nominal to
                            // describe the discount.
                            input.transactionDiscountValue.coerceIn(0.0, 100.0)
                        } else {
                            0.0
                        },
                        discount_total_nominal = transactionDiscountNominal,
                        tax_name = if (taxNominal > 0.0) DEFAULT_TAX_NAME else null,
                        tax_percent = if (input.taxMode == SaleAdjustmentMode.PERCENT) {
                            // Tax follows the same percent rule. The tax name is written only when
                            // the tax nominal is positive.
                            input.taxValue.coerceIn(0.0, 100.0)
                        } else {
                            0.0
                        },
                        tax_nominal = taxNominal,
                        cashier_id = activeCashier?._id,
                        cashier_name = activeCashier?.cashier_name,
                        uid = payUid,
                    )
                    // The row id is read on the same connection, inside the transaction, right
                    // after the insert, so it is this header's id.
                    payId = dao.selectLastInsertedRowId().executeAsOne()
                } else {
                    // Editing removes the previous transaction first and re-inserts the header
                    // under the same id, so the receipt number shown to the user stays the same.
                    // Because this runs inside the transaction, a later failing check restores the
                    // removed rows.
                    // The sale keeps its date and each item's start stock, so its lines stay in
                    // their place among the item's transactions and the stock recap adds them up.
                    val originalDate = dao.selectTrnPayHeaderById(existingPayId).executeAsOneOrNull()?.date_insert
                    val originalLines = dao.selectTrnSellLinesByPayId(existingPayId).executeAsList()
                    // This map is keyed by item uid. When the original sale had several lines for
                    // one item, associate keeps the start stock of the last of them.
                    originalStartStocks = originalLines.associate { it.item_uid to it.start_stock }
                    // Gathered for both the old and the new item uids before deletion, and passed
                    // on only after all new lines are inserted.
                    firstStarts = firstStartStocks(connection.database, originalLines.map { it.item_uid } + lines.map { it.itemUid })
                    // handOnFirstStartStock = false leaves that step to the handOnFirstStartStocks
                    // call at the end of the transaction.
                    deleteSaleTransaction(connection.database, existingPayId, handOnFirstStartStock = false)
                    // The header is written under the old id with the same values a new sale gets,
                    // except for the date.
                    dao.insertTrnPayWithId(
                        _id = existingPayId,
                        date_insert = originalDate ?: nowText,
                        total_price = grandTotal,
                        pay = payAmount,
                        change = changeAmount,
                        customer_name = persistedCustomer?.name,
                        customer_email = persistedCustomer?.email,
                        customer_phone = persistedCustomer?.phone,
                        payment_method = paymentMethod,
                        sub_total = totalAmountBeforeDiscount,
                        discount_percent = if (input.transactionDiscountMode == SaleAdjustmentMode.PERCENT) {
                            input.transactionDiscountValue.coerceIn(0.0, 100.0)
                        } else {
                            0.0
                        },
                        discount_total_nominal = transactionDiscountNominal,
                        tax_name = if (taxNominal > 0.0) DEFAULT_TAX_NAME else null,
                        tax_percent = if (input.taxMode == SaleAdjustmentMode.PERCENT) {
                            input.taxValue.coerceIn(0.0, 100.0)
                        } else {
                            0.0
                        },
                        tax_nominal = taxNominal,
                        cashier_id = activeCashier?._id,
                        cashier_name = activeCashier?.cashier_name,
                        uid = payUid,
                    )
                    payId = existingPayId
                }
                // For a new sale this rejects a returned row id of 0 or less; in the edit branch
                // payId is the positive edit id.
                check(payId > 0L) { "Gagal membuat header transaksi." }

                // Each line is checked against the item as stored now. Any failure throws and
                // rolls back the header and every earlier line.
                lines.forEach { line ->
                    val currentItem = dao.selectSellableItemByUid(line.itemUid).executeAsOneOrNull()
                    checkNotNull(currentItem) {
                        "Item ${line.itemCode ?: line.itemUid} sudah tidak tersedia."
                    }
                    // A null status counts as active; only the value 1 passes.
                    check((currentItem.status ?: 1L) == 1L) {
                        "Item ${line.itemName ?: line.itemCode ?: line.itemUid} sudah nonaktif."
                    }
                    // Only product type 1 is accepted, with null treated as 1. Any other type
                    // rejects the whole sale.
                    val currentProductType = (currentItem.product_type ?: 1L).toInt()
                    check(currentProductType == 1) {
                        "Vertical slice ini baru mendukung item produk normal."
                    }

                    // Missing stock reads as 0.0. With tracking on, quantity may exceed stock only
                    // by STOCK_EPSILON: 5.0000005 against a stock of 5 passes, while 5.1 fails.
                    // Untracked items never fail this check.
                    val startingStock = currentItem.item_stock ?: 0.0
                    val stockEnabled = (currentItem.stock_enable ?: 0L) == 1L
                    check(!stockEnabled || line.quantity <= startingStock + STOCK_EPSILON) {
                        "Stok ${line.itemName ?: line.itemCode ?: line.itemUid} tidak cukup. " +
                            "Sisa ${formatAmount(startingStock)}."
                    }
                    val endingStock = if (stockEnabled) {
                        startingStock - line.quantity
                    } else {
                        startingStock
                    }

                    // The line's start stock comes from the original sale when editing, otherwise
                    // from current stock, and stock_end subtracts this sale's movement from it.
                    // With start 20, current 15 and quantity 3, the ending stock is 12 and
                    // stock_end is 20 + 12 - 15 = 17.
                    val lineStartStock = originalStartStocks[line.itemUid] ?: startingStock
                    // Only tracked items have their stock column rewritten.
                    if (stockEnabled) {
                        dao.updateMstItemStockByUid(
                            item_stock = endingStock,
                            uid = line.itemUid,
                        )
                    }

                    // Code, name, unit and buy price from the cart take precedence over the stored
                    // item's values. The line total is recomputed here, not taken from the input.
                    dao.insertTrnSell(
                        pay_id = payId,
                        item_uid = line.itemUid,
                        item_code = line.itemCode ?: currentItem.item_code,
                        item_name = line.itemName ?: currentItem.item_name,
                        sell_price = line.sellPrice,
                        quantity = line.quantity,
                        unit = line.unit ?: currentItem.unit,
                        total_price = calculateLineTotal(line),
                        stock_before = lineStartStock,
                        stock_end = lineStartStock + endingStock - startingStock,
                        item_product_type = currentProductType.toLong(),
                        item_multi_price = null,
                        item_buy_price = line.buyPrice ?: currentItem.item_buy_price,
                        discount = line.discount,
                        discount_type = normalizeSaleDiscountType(line.discountType).toLong(),
                        uid = UUID.randomUUID().toString(),
                    )
                }
                // This runs last in the transaction, after every new line exists, using the start
                // stocks gathered before deletion.
                handOnFirstStartStocks(connection.database, firstStarts)
            }

            // The result is built only after the transaction commits; if the transaction throws,
            // the exception propagates and this point is never reached.
            return SubmitSaleResult(
                payId = payId,
                payUid = payUid,
                lineCount = lines.size,
                totalAmount = grandTotal,
                changeAmount = changeAmount,
                receivableAmount = receivableAmount,
                isCreditSale = isCreditSale,
                message = when {
                    // Edit-plus-credit is tested first, so it wins over the plain edit and plain
                    // credit messages.
                    existingPayId != null && isCreditSale ->
                        "Penjualan piutang berhasil diperbarui. No. struk $payId."
                    existingPayId != null ->
                        "Penjualan berhasil diperbarui. No. struk $payId."
                    isCreditSale ->
                        "Penjualan tersimpan sebagai piutang. No. struk $payId."
                    else ->
                        "Penjualan berhasil disimpan. No. struk $payId."
                },
            )
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Loads a stored sale by its uid as a display receipt, with null amounts shown as 0.0 and
     * dates reformatted. A missing header or a header without lines throws, so callers get either
     * a complete receipt or an error.
     */
    override suspend fun loadReceipt(
        session: UserSession,
        payUid: String,
    ): SalesReceipt {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val header = connection.database.ixvarelMaxDatabaseQueries
                .selectReceiptHeaderByPayUid(payUid)
                .executeAsOneOrNull()
                ?: error("Struk transaksi tidak ditemukan.")

            // Lines are fetched by the header's numeric id, not by the uid passed in.
            val lines = connection.database.ixvarelMaxDatabaseQueries
                .selectReceiptLinesByPayId(header._id)
                .executeAsList()
                .map { row ->
                    SalesReceiptLine(
                        itemCode = row.item_code,
                        itemName = row.item_name,
                        sellPrice = row.sell_price ?: 0.0,
                        quantity = row.quantity ?: 0.0,
                        unit = row.unit,
                        totalPrice = row.total_price ?: 0.0,
                        discount = row.discount,
                        discountType = normalizeSaleDiscountType((row.discount_type ?: 1L).toInt()),
                    )
                }

            check(lines.isNotEmpty()) { "Detail struk transaksi belum tersedia." }

            // printedAt is the current time formatted to the storage pattern and then through
            // formatReceiptDateTime, so it matches the transaction date's style. storeInfo rereads
            // metadata, device labels and the logo path on every call.
            return SalesReceipt(
                payId = header._id,
                payUid = header.uid,
                transactionDate = formatReceiptDateTime(header.date_insert),
                printedAt = formatReceiptDateTime(DATE_TIME_FORMATTER.format(LocalDateTime.now())),
                customerName = header.customer_name,
                customerPhone = header.customer_phone,
                customerEmail = header.customer_email,
                paymentMethod = header.payment_method,
                cashierName = header.cashier_name,
                subTotal = header.sub_total ?: 0.0,
                discountTotalNominal = header.discount_total_nominal ?: 0.0,
                taxName = header.tax_name,
                taxPercent = header.tax_percent ?: 0.0,
                taxNominal = header.tax_nominal ?: 0.0,
                totalAmount = header.total_price ?: 0.0,
                payAmount = header.pay ?: 0.0,
                changeAmount = header.change ?: 0.0,
                storeInfo = loadReceiptStoreInfo(connection.database, session.userId),
                lines = lines,
            )
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Writes each setting as one metadata row: enums by name, the auto-preview flag as "1" or "0",
     * numbers as decimal text, and other flags through booleanMetadata. loadPrintSettings reads
     * the same keys and reapplies its ranges, so out-of-range values saved here are clamped or
     * replaced on the next load.
     */
    override suspend fun savePrintSettings(
        session: UserSession,
        settings: SalesPrintSettings,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_RECEIPT_TEMPLATE,
                value_ = settings.template.name,
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_RECEIPT_OUTPUT_MODE,
                value_ = settings.outputMode.name,
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_AUTO_OPEN_RECEIPT_PREVIEW,
                value_ = if (settings.autoOpenPreviewAfterSale) "1" else "0",
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINTER_PAPER_WIDTH,
                value_ = settings.printerPaperWidthMm.toString(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_NUMBER_OF_CHARACTERS,
                value_ = settings.numberOfCharacters.toString(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_NUMBER_OF_LINES_FEED,
                value_ = settings.numberOfLinesFeed.toString(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_NUMBER_OF_LINES_BETWEEN_ITEMS,
                value_ = settings.numberOfLinesBetweenItems.toString(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_RECEIPT_ITEM_ORDER,
                value_ = settings.receiptItemOrder.name,
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_ITEM_CODE,
                value_ = booleanMetadata(settings.printItemCode),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_ITEM_SEQUENCE,
                value_ = booleanMetadata(settings.printItemSequence),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_TRX_DATE,
                value_ = booleanMetadata(settings.printTransactionDate),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_PRINTED_DATE,
                value_ = booleanMetadata(settings.printPrintedDate),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_RECEIPT_NUMBER,
                value_ = booleanMetadata(settings.printReceiptNumber),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_NUMBER_OF_ITEMS,
                value_ = booleanMetadata(settings.printNumberOfItems),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_SHOW_CASHIER_ON_RECEIPT,
                value_ = booleanMetadata(settings.showCashierOnReceipt),
            )
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Stores the trimmed shop fields and the logo flag, then updates the logo file. An empty
     * footer is stored as an empty string and kept as such on load; only a missing footer row
     * falls back to the default text.
     */
    override suspend fun saveReceiptIdentity(
        session: UserSession,
        input: SaveReceiptIdentityInput,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_SHOP_NAME,
                value_ = input.shopName.trim(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_SHOP_ADDRESS,
                value_ = input.shopAddress.trim(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_SHOP_PHONE,
                value_ = input.shopPhone.trim(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_FOOTER,
                value_ = input.footer.trim(),
            )
            connection.database.ixvarelMaxDatabaseQueries.upsertMetadata(
                key = META_PRINT_LOGO,
                value_ = booleanMetadata(input.printLogo),
            )

            // Removal runs before the copy, so when both are requested the new logo is the one
            // left stored.
            if (input.removeStoredLogo) {
                deleteStoredReceiptLogo(session.userId)
            }
            // A blank source path is ignored; only a non-blank path replaces the stored logo.
            input.newLogoSourcePath?.trim()?.ifBlank { null }?.let { sourcePath ->
                overwriteStoredReceiptLogo(
                    userId = session.userId,
                    sourcePath = sourcePath,
                )
            }
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Creates an inactive cashier under a fresh uid and returns that uid. The name must be
     * non-blank after trimming. The PIN is optional, but if given it must be four digits matching
     * its confirmation; a failure throws before the insert.
     */
    override suspend fun createCashier(
        session: UserSession,
        input: CreateCashierInput,
    ): String {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val normalizedName = normalizeCashierName(input.name)
            val normalizedPin = normalizeCashierPin(input.pin, input.pinConfirmation)
            val uid = UUID.randomUUID().toString()
            connection.database.ixvarelMaxDatabaseQueries.insertCashier(
                cashier_name = normalizedName,
                cashier_pin = normalizedPin,
                last_login = null,
                last_logout = null,
                is_active = 0L,
                need_offline_login = 0L,
                modified_date = System.currentTimeMillis(),
                uid = uid,
            )
            return uid
        } finally {
            connection.driver.close()
        }
    }

    /**
     * The cashier is found by trimmed uid. When neither name nor PIN changes, the method returns
     * before any PIN check. Otherwise, a cashier with a PIN must supply the matching current PIN.
     */
    override suspend fun updateCashier(
        session: UserSession,
        input: UpdateCashierInput,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val existing = connection.database.ixvarelMaxDatabaseQueries.selectCashierByUid(input.uid.trim())
                .executeAsOneOrNull()
                ?: error("Kasir tidak ditemukan.")
            val normalizedName = normalizeCashierName(input.name)
            // A blank stored PIN counts as no PIN, so such a cashier can be changed without giving
            // a current PIN.
            val existingPin = existing.cashier_pin?.trim()?.ifBlank { null }
            // If new PIN and confirmation are both blank, the stored PIN is kept. Anything else
            // goes through the same four-digit and confirmation rules as creation.
            val normalizedPin = resolveUpdatedCashierPin(
                existingPin = existingPin,
                newPin = input.newPin,
                confirmation = input.pinConfirmation,
            )
            // The new name is compared with the trimmed stored name, so a name that differs only
            // by surrounding spaces counts as unchanged.
            val nameChanged = normalizedName != existing.cashier_name?.trim().orEmpty()
            val pinChanged = normalizedPin != existingPin
            if (!nameChanged && !pinChanged) {
                return
            }
            // This check comes after change detection, so an update that changes nothing never
            // needs the current PIN.
            if (!existingPin.isNullOrBlank()) {
                requireCashierCurrentPin(
                    existingPin = existingPin,
                    providedPin = input.currentPin,
                )
            }
            connection.database.ixvarelMaxDatabaseQueries.updateCashierByUid(
                cashier_name = normalizedName,
                cashier_pin = normalizedPin,
                modified_date = System.currentTimeMillis(),
                uid = existing.uid,
            )
        } finally {
            connection.driver.close()
        }
    }

    /**
     * The PIN is checked before the active flag, so a wrong PIN fails even for a cashier who is
     * already active. A correct PIN for an active cashier returns without writing.
     */
    override suspend fun activateCashier(
        session: UserSession,
        cashierUid: String,
        pin: String,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val existing = connection.database.ixvarelMaxDatabaseQueries.selectCashierByUid(cashierUid.trim())
                .executeAsOneOrNull()
                ?: error("Kasir tidak ditemukan.")
            val existingPin = existing.cashier_pin?.trim()?.ifBlank { null }
            if (!existingPin.isNullOrBlank()) {
                requireCashierCurrentPin(
                    existingPin = existingPin,
                    providedPin = pin,
                )
            }
            if ((existing.is_active ?: 0L) == 1L) {
                return
            }
            val timestamp = System.currentTimeMillis()
            val nowText = DATE_TIME_FORMATTER.format(LocalDateTime.now())
            // The logout of all active cashiers and the activation of the chosen one commit
            // together or not at all.
            connection.database.transaction {
                connection.database.ixvarelMaxDatabaseQueries.logoutAllActiveCashiers(
                    last_logout = nowText,
                    modified_date = timestamp,
                )
                // The activated row's modified_date is one millisecond after the logged-out rows',
                // so its change sorts later by that column.
                connection.database.ixvarelMaxDatabaseQueries.activateCashierByUid(
                    last_login = nowText,
                    modified_date = timestamp + 1,
                    uid = existing.uid,
                )
            }
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Logs out the cashier found by trimmed uid. A cashier whose is_active is not 1 is left
     * untouched, and no PIN is asked for.
     */
    override suspend fun logoutCashier(
        session: UserSession,
        cashierUid: String,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            val existing = connection.database.ixvarelMaxDatabaseQueries.selectCashierByUid(cashierUid.trim())
                .executeAsOneOrNull()
                ?: error("Kasir tidak ditemukan.")
            if ((existing.is_active ?: 0L) != 1L) {
                return
            }
            connection.database.ixvarelMaxDatabaseQueries.logoutCashierByUid(
                last_logout = DATE_TIME_FORMATTER.format(LocalDateTime.now()),
                modified_date = System.currentTimeMillis(),
                uid = existing.uid,
            )
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Deletes by trimmed uid without first checking that the cashier exists or asking for a PIN.
     */
    override suspend fun deleteCashier(
        session: UserSession,
        cashierUid: String,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            connection.database.ixvarelMaxDatabaseQueries.deleteCashierByUid(cashierUid.trim())
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Removes every cashier row in one statement, with no PIN check.
     */
    override suspend fun deleteAllCashiers(
        session: UserSession,
    ): Unit {
        val derivedPaths = resolveDesktopAccountDatabasePath(session.userId)
        val connection = openDesktopDatabase(derivedPaths)

        try {
            connection.database.ixvarelMaxDatabaseQueries.deleteAllCashiers()
        } finally {
            connection.driver.close()
        }
    }

    /**
     * Returns the normalized customer written to the header, or null for a null or wholly blank
     * customer, leaving the header's customer fields null. With a uid the existing row is updated;
     * otherwise a row is inserted under a fresh uid, dated with the sale's timestamp text. Both
     * branches write a balance of 0.
     */
    private fun persistCustomer(
        database: IxvarelMaxDatabase,
        customer: SaleCustomerInput?,
        fallbackTimestamp: String,
    ): SaleCustomerInput? {
        if (customer == null) return null
        val normalizedCustomer = customer.normalize() ?: return null
        val timestamp = System.currentTimeMillis()

        return if (normalizedCustomer.uid != null) {
            database.ixvarelMaxDatabaseQueries.updateCustomerByUid(
                customer_email = normalizedCustomer.email,
                customer_phone = normalizedCustomer.phone,
                customer_name = normalizedCustomer.name,
                customer_balance = 0L,
                lastupdate = timestamp,
                uid = normalizedCustomer.uid,
            )
            normalizedCustomer
        } else {
            val generatedUid = UUID.randomUUID().toString()
            database.ixvarelMaxDatabaseQueries.insertCustomer(
                customer_email = normalizedCustomer.email,
                customer_phone = normalizedCustomer.phone,
                customer_name = normalizedCustomer.name,
                date_ = fallbackTimestamp,
                customer_balance = 0L,
                lastupdate = timestamp,
                uid = generatedUid,
            )
            // The returned copy carries the generated uid, though the header stores only name,
            // e-mail and phone.
            normalizedCustomer.copy(uid = generatedUid)
        }
    }

    /**
     * Trims the fields and turns a blank phone, e-mail or uid into null. If name, phone and e-mail
     * are all empty, the result is null (no customer); a phone or e-mail without a name throws.
     */
    private fun SaleCustomerInput.normalize(): SaleCustomerInput? {
        val nextName = name.trim()
        val nextPhone = phone?.trim()?.ifBlank { null }
        val nextEmail = email?.trim()?.ifBlank { null }

        if (nextName.isBlank() && nextPhone == null && nextEmail == null) return null
        check(nextName.isNotBlank()) { "Nama pelanggan wajib diisi." }

        return copy(
            uid = uid?.trim()?.ifBlank { null },
            name = nextName,
            phone = nextPhone,
            email = nextEmail,
        )
    }

    /**
     * The stored value is the entitlement end in epoch milliseconds. A missing, non-numeric or
     * non-positive value gives UNVERIFIED with no message. A time before now gives EXPIRED, and
     * anything else, including exactly now, gives ACTIVE.
     */
    private fun loadDesktopEntitlement(
        database: IxvarelMaxDatabase,
    ): DesktopEntitlement {
        val activeUntilEpochMillis = database.ixvarelMaxDatabaseQueries
            .selectMetadataValue(META_DESKTOP_ENTITLEMENT_ACTIVE_UNTIL)
            .executeAsOneOrNull()
            ?.toLongOrNull()
            ?.takeIf { it > 0L }

        return when {
            activeUntilEpochMillis == null -> DesktopEntitlement(
                status = DesktopEntitlementStatus.UNVERIFIED,
                message = null,
            )
            activeUntilEpochMillis < System.currentTimeMillis() -> DesktopEntitlement(
                status = DesktopEntitlementStatus.EXPIRED,
                activeUntilEpochMillis = activeUntilEpochMillis,
                message = "Masa aktif desktop sudah habis.",
            )
            else -> DesktopEntitlement(
                status = DesktopEntitlementStatus.ACTIVE,
                activeUntilEpochMillis = activeUntilEpochMillis,
                message = "Masa aktif desktop masih berlaku.",
            )
        }
    }

    /**
     * Raw values are used, so stored empty strings stay empty and only a missing footer row takes
     * the default footer. The logo path is returned as an absolute path together with
     * hasStoredLogo.
     */
    private fun loadReceiptIdentity(
        database: IxvarelMaxDatabase,
        userId: String,
    ): ReceiptIdentitySettings = ReceiptIdentitySettings(
        shopName = rawMetadataValue(database, META_SHOP_NAME).orEmpty(),
        shopAddress = rawMetadataValue(database, META_SHOP_ADDRESS).orEmpty(),
        shopPhone = rawMetadataValue(database, META_SHOP_PHONE).orEmpty(),
        footer = rawMetadataValue(database, META_FOOTER) ?: DEFAULT_RECEIPT_FOOTER,
        printLogo = metadataValue(database, META_PRINT_LOGO).toBooleanMetadata() ?: false,
        hasStoredLogo = hasStoredReceiptLogo(userId),
        storedLogoFilePath = resolveStoredReceiptLogoPath(userId).toAbsolutePath().toString(),
    )

    /**
     * Blank shop fields and an empty footer become null. The logo prints only when its flag is on
     * and a regular file exists at the stored path. The currency symbol falls back to the default
     * when missing or blank.
     */
    private fun loadReceiptStoreInfo(
        database: IxvarelMaxDatabase,
        userId: String,
    ): SalesReceiptStoreInfo {
        val uiPreferences = deviceSettingsStore.loadDesktopUiPreferences()
        val printSettings = loadPrintSettings(database)
        val logoPath = resolveStoredReceiptLogoPath(userId)
            .takeIf(Files::isRegularFile)
        // The configured character count is first clamped to 15..48, or defaults to 31, and
        // charactersPerLineFor then applies the template rule.
        return SalesReceiptStoreInfo(
            shopName = rawMetadataValue(database, META_SHOP_NAME)?.ifBlank { null },
            shopAddress = rawMetadataValue(database, META_SHOP_ADDRESS)?.ifBlank { null },
            shopPhone = rawMetadataValue(database, META_SHOP_PHONE)?.ifBlank { null },
            footer = (rawMetadataValue(database, META_FOOTER) ?: DEFAULT_RECEIPT_FOOTER)
                .ifBlank { null },
            discountLabel = uiPreferences.transactionDiscountLabel,
            taxLabel = uiPreferences.taxLabel,
            creditSaleLabel = uiPreferences.creditSaleLabel,
            printLogo = metadataValue(database, META_PRINT_LOGO).toBooleanMetadata() ?: false &&
                logoPath != null,
            logoFilePath = logoPath?.toAbsolutePath()?.toString(),
            currencySymbol = metadataValue(database, META_CURRENCY)
                ?.ifBlank { null }
                ?: DEFAULT_CURRENCY_SYMBOL,
            charactersPerLine = charactersPerLineFor(
                printSettings = printSettings,
                configuredValue = metadataValue(database, META_NUMBER_OF_CHARACTERS)
                    ?.toIntOrNull()
                    ?.coerceIn(15, 48)
                    ?: DEFAULT_RECEIPT_CHARACTERS,
            ),
            printSettings = printSettings,
        )
    }

    /**
     * Every missing or invalid value gets a default. Paper width must be exactly 58 or 80,
     * otherwise 58. Line feed is clamped to 0..12 and lines between items to 0..5. Characters are
     * clamped to 15..80; when missing they follow the paper width, 48 for 80 mm and 31 otherwise.
     */
    private fun loadPrintSettings(
        database: IxvarelMaxDatabase,
    ): SalesPrintSettings {
        val printerPaperWidthMm = metadataValue(database, META_PRINTER_PAPER_WIDTH)
            ?.toIntOrNull()
            ?.takeIf { it == 58 || it == 80 }
            ?: DEFAULT_RECEIPT_PAPER_WIDTH_MM
        // Template and output mode fall back to a fresh SalesPrintSettings' values when missing or
        // when their parser returns null. Auto-open accepts "1" or "true" in any case and defaults
        // to true. Printed date also defaults to true, and the other flags to false.
        return SalesPrintSettings(
            template = metadataValue(database, META_RECEIPT_TEMPLATE)
                ?.let(::parseReceiptTemplate)
                ?: SalesPrintSettings().template,
            outputMode = metadataValue(database, META_RECEIPT_OUTPUT_MODE)
                ?.let(::parseReceiptOutputMode)
                ?: SalesPrintSettings().outputMode,
            autoOpenPreviewAfterSale = metadataValue(database, META_AUTO_OPEN_RECEIPT_PREVIEW)
                ?.let { it == "1" || it.equals("true", ignoreCase = true) }
                ?: true,
            printerPaperWidthMm = printerPaperWidthMm,
            numberOfCharacters = metadataValue(database, META_NUMBER_OF_CHARACTERS)
                ?.toIntOrNull()
                ?.coerceIn(15, 80)
                ?: defaultCharactersPerLineForPaperWidth(printerPaperWidthMm),
            numberOfLinesFeed = metadataValue(database, META_NUMBER_OF_LINES_FEED)
                ?.toIntOrNull()
                ?.coerceIn(0, 12)
                ?: DEFAULT_LINES_FEED,
            numberOfLinesBetweenItems = metadataValue(database, META_NUMBER_OF_LINES_BETWEEN_ITEMS)
                ?.toIntOrNull()
                ?.coerceIn(0, 5)
                ?: DEFAULT_LINES_BETWEEN_ITEMS,
            receiptItemOrder = metadataValue(database, META_RECEIPT_ITEM_ORDER)
                ?.let(::parseReceiptItemOrder)
                ?: DEFAULT_RECEIPT_ITEM_ORDER,
            printItemCode = metadataValue(database, META_PRINT_ITEM_CODE).toBooleanMetadata() ?: false,
            printItemSequence = metadataValue(database, META_PRINT_ITEM_SEQUENCE).toBooleanMetadata() ?: false,
            printTransactionDate = metadataValue(database, META_PRINT_TRX_DATE).toBooleanMetadata() ?: false,
            printPrintedDate = metadataValue(database, META_PRINT_PRINTED_DATE)?.toBooleanMetadata() ?: true,
            printReceiptNumber = metadataValue(database, META_PRINT_RECEIPT_NUMBER).toBooleanMetadata() ?: false,
            printNumberOfItems = metadataValue(database, META_PRINT_NUMBER_OF_ITEMS).toBooleanMetadata() ?: false,
            showCashierOnReceipt = metadataValue(database, META_SHOW_CASHIER_ON_RECEIPT).toBooleanMetadata() ?: false,
        )
    }

    /**
     * Thermal receipts use 15..48 characters. A4 raises the value to at least 48 and caps it at
     * 80, so a configured 31 becomes 48 and 60 stays 60.
     */
    private fun charactersPerLineFor(
        printSettings: SalesPrintSettings,
        configuredValue: Int,
    ): Int = when (printSettings.template) {
        ReceiptTemplate.THERMAL -> configuredValue.coerceIn(15, 48)
        ReceiptTemplate.A4 -> configuredValue
            .coerceAtLeast(DEFAULT_RECEIPT_A4_CHARACTERS)
            .coerceIn(32, 80)
    }

    /**
     * Paper 80 mm or wider gets the 48-character default and narrower paper gets 31;
     * loadPrintSettings only passes 58 or 80.
     */
    private fun defaultCharactersPerLineForPaperWidth(paperWidthMm: Int): Int =
        if (paperWidthMm >= 80) DEFAULT_RECEIPT_A4_CHARACTERS else DEFAULT_RECEIPT_CHARACTERS

    /**
     * Tries the full-second pattern, then the minute pattern, and reformats the first match for
     * display. Null or blank input gives null. Text that matches neither pattern is returned
     * trimmed but otherwise unchanged.
     */
    private fun formatReceiptDateTime(value: String?): String? {
        val normalized = value?.trim()?.ifBlank { null } ?: return null
        val parsed = sequenceOf(DATE_TIME_FORMATTER, DATE_TIME_MINUTE_FORMATTER)
            .mapNotNull { formatter ->
                runCatching { LocalDateTime.parse(normalized, formatter) }.getOrNull()
            }
            .firstOrNull()
            ?: return normalized
        return parsed.format(RECEIPT_DATE_TIME_FORMATTER)
    }

    /**
     * Treats a stored empty string as missing, so callers' defaults apply to it.
     */
    private fun metadataValue(
        database: IxvarelMaxDatabase,
        key: String,
    ): String? = rawMetadataValue(database, key)?.takeIf { it.isNotEmpty() }

    /**
     * Returns null when no row exists; an empty stored value stays an empty string.
     */
    private fun rawMetadataValue(
        database: IxvarelMaxDatabase,
        key: String,
    ): String? = database.ixvarelMaxDatabaseQueries.selectMetadataValue(key)
        .executeAsOneOrNull()
        ?.trim()

    /**
     * Shared by create and update, so both reject a name that is empty after trimming.
     */
    private fun normalizeCashierName(value: String): String {
        val normalized = value.trim()
        check(normalized.isNotEmpty()) { "Nama kasir wajib diisi." }
        return normalized
    }

    /**
     * Both inputs are trimmed before comparing, so surrounding spaces in either are ignored. A
     * valid PIN comes back trimmed, and an empty one comes back as null.
     */
    private fun normalizeCashierPin(
        pin: String,
        confirmation: String,
    ): String? {
        val normalizedPin = pin.trim()
        val normalizedConfirmation = confirmation.trim()
        // An empty PIN is allowed and becomes null. Otherwise the trimmed PIN must be exactly four
        // digits.
        check(normalizedPin.isEmpty() || (normalizedPin.length == 4 && normalizedPin.all { it in '0'..'9' })) {
            "PIN harus terdiri dari 4 digit."
        }
        check(normalizedPin == normalizedConfirmation) { "Konfirmasi PIN tidak sama." }
        return normalizedPin.ifEmpty { null }
    }

    /**
     * If only one of newPin and confirmation is blank, normalizeCashierPin sees a mismatch and
     * throws.
     */
    private fun resolveUpdatedCashierPin(
        existingPin: String?,
        newPin: String,
        confirmation: String,
    ): String? {
        if (newPin.isBlank() && confirmation.isBlank()) {
            return existingPin
        }

        return normalizeCashierPin(
            pin = newPin,
            confirmation = confirmation,
        )
    }

    /**
     * Exact text comparison of the trimmed input with the stored PIN, which callers pass already
     * trimmed.
     */
    private fun requireCashierCurrentPin(
        existingPin: String,
        providedPin: String,
    ) {
        check(providedPin.trim() == existingPin) { "PIN salah." }
    }

    /**
     * The discount scales with quantity. In percent mode, price 10000, quantity 3 and discount 10
     * give 3000; in nominal mode, 500 per unit over 3 units gives 1500. A missing or non-positive
     * discount gives 0.
     */
    private fun calculateLineDiscount(line: SaleLineInput): Double {
        val discount = line.discount ?: 0.0
        if (discount <= 0.0) return 0.0
        return if (normalizeSaleDiscountType(line.discountType) == SALE_DISCOUNT_TYPE_PERCENT) {
            discount / 100.0 * line.sellPrice * line.quantity
        } else {
            discount * line.quantity
        }
    }

    /**
     * Gross amount minus line discount, floored at 0, so 10000 x 3 less 3000 is 27000, and a
     * discount above the gross amount gives 0.
     */
    private fun calculateLineTotal(line: SaleLineInput): Double = (
        (line.sellPrice * line.quantity) - calculateLineDiscount(line)
        ).coerceAtLeast(0.0)

    /**
     * Whole amounts print without a fraction, so 12.0 prints 12 and 12.5 prints 12.5. Because
     * toLong truncates, values just above a whole number, within STOCK_EPSILON, also print as that
     * number.
     */
    private fun formatAmount(value: Double): String {
        val rounded = value.toLong()
        return if (abs(value - rounded) < STOCK_EPSILON) rounded.toString() else value.toString()
    }

    /**
     * Metadata keys are shared by the save and load methods; renaming one would stop the load
     * methods finding values stored under the old key.
     */
    private companion object {
        const val META_DESKTOP_ENTITLEMENT_ACTIVE_UNTIL =
            "desktop_entitlement_active_until_epoch_ms"
        const val META_SHOP_NAME = "shop_name"
        const val META_SHOP_ADDRESS = "shop_address"
        const val META_SHOP_PHONE = "shop_phone"
        const val META_FOOTER = "footer"
        const val META_PRINT_LOGO = "print_logo"
        const val META_CURRENCY = "currency"
        const val META_NUMBER_OF_CHARACTERS = "number_of_characters"
        const val META_RECEIPT_TEMPLATE = "receipt_template"
        const val META_RECEIPT_OUTPUT_MODE = "receipt_output_mode"
        const val META_AUTO_OPEN_RECEIPT_PREVIEW = "auto_open_receipt_preview_after_sale"
        const val META_PRINTER_PAPER_WIDTH = "printer_paper_width"
        const val META_NUMBER_OF_LINES_FEED = "number_of_lines_feed"
        const val META_NUMBER_OF_LINES_BETWEEN_ITEMS = "number_of_lines_between_items"
        const val META_RECEIPT_ITEM_ORDER = "receipt_item_order"
        const val META_PRINT_ITEM_CODE = "print_item_code"
        const val META_PRINT_ITEM_SEQUENCE = "print_item_sequence"
        const val META_PRINT_TRX_DATE = "print_trx_date"
        const val META_PRINT_PRINTED_DATE = "print_printed_date"
        const val META_PRINT_RECEIPT_NUMBER = "print_receipt_number"
        const val META_PRINT_NUMBER_OF_ITEMS = "print_number_of_items"
        const val META_SHOW_CASHIER_ON_RECEIPT = "show_cashier_on_receipt"
        /**
         * Upper bounds for the snapshot's item and customer query limits.
         */
        const val MAX_ITEM_LIMIT = 60
        const val MAX_CUSTOMER_LIMIT = 8
        /**
         * Tolerance for floating-point stock values, used by the sale stock check and by
         * formatAmount.
         */
        const val STOCK_EPSILON = 0.000001
        /**
         * Default for narrow thermal paper; 48 is used for 80 mm paper and as the A4 minimum.
         */
        const val DEFAULT_RECEIPT_CHARACTERS = 31
        const val DEFAULT_RECEIPT_A4_CHARACTERS = 48
        const val DEFAULT_RECEIPT_PAPER_WIDTH_MM = 58
        const val DEFAULT_LINES_FEED = 3
        const val DEFAULT_LINES_BETWEEN_ITEMS = 0
        val DEFAULT_RECEIPT_ITEM_ORDER = ReceiptItemOrder.NEWEST_FIRST
        const val DEFAULT_TAX_NAME = "PPN"
        /**
         * Storage pattern for sale and cashier timestamps; formatReceiptDateTime also accepts the
         * minute pattern below.
         */
        val DATE_TIME_FORMATTER: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val DATE_TIME_MINUTE_FORMATTER: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        /**
         * Display pattern with Indonesian-locale month abbreviations.
         */
        val RECEIPT_DATE_TIME_FORMATTER: DateTimeFormatter =
            DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.forLanguageTag("id-ID"))
        /**
         * The default symbol includes a trailing space and applies when no currency metadata is
         * set.
         */
        const val DEFAULT_CURRENCY_SYMBOL = "Rp "
        const val DEFAULT_RECEIPT_FOOTER =
            "Barang yang sudah dibeli tidak dapat ditukar / dikembalikan."
    }
}
