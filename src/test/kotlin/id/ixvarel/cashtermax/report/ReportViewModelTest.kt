/*
 * Checks every ReportViewModel tab against a fixed data set, through a real report repository on a
 * fresh TestAccount. Property initializers and init run in declaration order, so items are added,
 * the data is seeded, and only then are the repository wrapper and the view model built. The
 * wrapper throws while failLoads is set, which lets the test check load errors. load() switches
 * tab and search query on the main thread and waits for loading to end. The cards() and table()
 * helpers turn any content into title-to-value figures or a checked table. The last two tests
 * check the press helper used by date fields and the Excel exporter.
 */
package id.ixvarel.cashtermax.report

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.awaitUntil
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.sales.PurchaseLineInput
import id.ixvarel.cashtermax.sales.SaleAdjustmentMode
import id.ixvarel.cashtermax.sales.SaleCustomerInput
import id.ixvarel.cashtermax.sales.SaleLineInput
import id.ixvarel.cashtermax.sales.SubmitPurchaseInput
import id.ixvarel.cashtermax.sales.SubmitSaleInput
import id.ixvarel.cashtermax.sales.createPurchaseRepository
import id.ixvarel.cashtermax.sales.createSalesRepository
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.nio.file.Files
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Yesterday: Sari pays 25 x A1 at 2000 (cost 1000). Today: Budi buys 2 x A1 and 1 x B2 (5000) with
 * a 1000 discount and 10% tax (total 4400); Andi buys 1 x B2 on credit paying 400; 5 x A1 are
 * bought at 1000.
 */
class ReportViewModelTest {
    /**
     * A1 starts with 20 in stock at a buy price of 1000, and B2 with 10 at 500.
     */
    private val account = TestAccount()
    private val a1 = account.addItem("A1", 1000.0, 20.0)
    private val b2 = account.addItem("B2", 500.0, 10.0)
    private val today = LocalDate.now()
    private val yesterday = today.minusDays(1)

    /**
     * Yesterday's sale is inserted through the raw queries with an explicit timestamp. This
     * happens inside one transaction, so selectLastInsertedRowId returns the pay row just written,
     * which the sell row then references.
     */
    init {
        runBlocking {
            account.holder.withDatabase(account.session) { database ->
                val queries = database.ixvarelMaxDatabaseQueries
                database.transaction {
                    queries.insertTrnPay(
                        "$yesterday 09:00:00", 50000.0, 50000.0, 0.0, "Sari", null, null, "Tunai", 50000.0, 0.0, 0.0,
                        null, 0.0, 0.0, null, "Kasir", "pay-yesterday",
                    )
                    val payId = queries.selectLastInsertedRowId().executeAsOne()
                    queries.insertTrnSell(
                        payId, a1, "A1", "Barang A1", 2000.0, 25.0, "pcs", 50000.0, 45.0, 20.0, 1, null, 1000.0, 0.0, 1,
                        "sell-yesterday",
                    )
                }
            }
            // Budi's subtotal is 2 × 2000 + 1000 = 5000. Less the 1000 discount that is 4000, and
            // 10% tax brings it to 4400; he pays 5000. Andi's sale totals 1000 and he pays 400, so
            // 600 remains owed.
            sell("Budi", 5000.0, 1000.0, 10.0, line(a1, "A1", 2000.0, 1000.0, 2.0), line(b2, "B2", 1000.0, 500.0, 1.0))
            sell("Andi", 400.0, 0.0, 0.0, line(b2, "B2", 1000.0, 500.0, 1.0))
            // Buying 5 A1 at 1000 makes the day's purchases 5000 and raises A1's stock by 5.
            createPurchaseRepository(account.holder).submitPurchase(
                account.session,
                SubmitPurchaseInput(lines = listOf(PurchaseLineInput(a1, "A1", "Barang A1", 1000.0, 5.0, "pcs"))),
            )
        }
    }

    private var failLoads = false
    private val realRepository = createReportRepository(account.holder)
    private val repository = object : ReportRepository {
        override suspend fun loadReport(session: UserSession, tab: ReportTab, filter: ReportFilterState) =
            if (failLoads) error("Basis data terkunci") else realRepository.loadReport(session, tab, filter)
    }
    /**
     * The report range starts as yesterday through today.
     */
    private val viewModel = ReportViewModel(
        account.session, repository, account.holder, createReportExcelExporter(),
        ReportFilterState(startDate = yesterday.toString(), endDate = today.toString()),
    )

    @AfterTest
    fun dispose() = viewModel.dispose()

    private fun line(uid: String, code: String, price: Double, buyPrice: Double, quantity: Double) =
        SaleLineInput(uid, code, "Barang $code", price, buyPrice, quantity, "pcs", 1, 0.0, 1, true)

    private suspend fun sell(customer: String, pay: Double, discount: Double, taxPercent: Double, vararg lines: SaleLineInput) =
        createSalesRepository().submitSale(
            account.session,
            SubmitSaleInput(
                paymentMethod = "Tunai", payAmount = pay,
                transactionDiscountMode = SaleAdjustmentMode.NOMINAL, transactionDiscountValue = discount,
                taxMode = SaleAdjustmentMode.PERCENT, taxValue = taxPercent,
                lines = lines.toList(), customer = SaleCustomerInput(null, customer, null, null),
            ),
        )

    private fun load(tab: ReportTab, query: String = ""): ReportTabContent {
        ui {
            viewModel.selectTab(tab)
            viewModel.updateSearchQuery(query)
        }
        awaitUntil { !viewModel.uiState.isLoading }
        return viewModel.uiState.content
    }

    private fun ReportTabContent.table() = assertIs<ReportTabContent.Table>(this)

    /**
     * Summary content holds its cards directly. Any other content must be a table, and its summary
     * cards are used.
     */
    private fun ReportTabContent.cards(): Map<String, String> = when (this) {
        is ReportTabContent.Summary -> cards
        else -> table().summaryCards
    }.associate { it.title to it.value }

    @Test
    fun summaryStockAndForecastIgnoreTheRange() {
        val summary = load(ReportTab.SUMMARY).cards()
        // Today counts Budi's 5000 − 1000 = 4000, and yesterday counts Sari's 50000. Andi's credit
        // sale shows only as 1000 under Total Piutang, and total sales are 54000.
        assertEquals("Rp 4.000", summary["Hari ini"])
        assertEquals("Rp 50.000", summary["Kemarin"])
        assertEquals("Rp 1.000", summary["Total Piutang"])
        assertEquals("Rp 54.000", summary["Total Penjualan"])

        // A1: 20 - 2 + 5 = 23, B2: 10 - 1 - 1 = 8.
        assertEquals("Rp 27.000", load(ReportTab.STOCK).cards()["Nilai Stok"])
        val b2Only = load(ReportTab.STOCK, "b2").table()
        assertEquals(listOf("8"), b2Only.rows.map { it.displayValues["stock"] })

        // 27 A1 sold within the last 30 days against 23 in stock.
        val forecast = load(ReportTab.FORECAST_30_DAYS, "").table()
        // A1 sold 25 + 2 = 27 against 23 in stock, so the suggested purchase is 4, and 4 × 1000 =
        // 4000. B2 sold 2 against 8 in stock and is not listed.
        assertEquals(listOf(a1), forecast.rows.map { it.id })
        assertEquals(4.0, forecast.rows.single().numberSortValues["qty_buy"])
        assertEquals("Rp 4.000", forecast.cards()["Total Harga"])
    }

    @Test
    fun dailyMonthlyAndDailyProfitFollowTheRange() {
        val daily = load(ReportTab.DAILY).table()
        // Rows come newest first. Today's profit is 4000 in sales − 5000 in purchases = −1000, and
        // yesterday's is 50000, giving 49000 in all.
        assertEquals(listOf(today.toString(), yesterday.toString()), daily.rows.map { it.id })
        assertEquals(-1000.0, daily.rows.first().numberSortValues["profit"])
        assertEquals("Rp 49.000", daily.cards()["Profit"])
        val monthly = load(ReportTab.MONTHLY).cards()
        assertEquals(listOf("Rp 54.000", "Rp 5.000", "Rp 49.000"), listOf("Penjualan", "Pembelian", "Profit").map { monthly[it] })
        val dailyProfit = load(ReportTab.DAILY_PROFIT).cards()
        // Cost is 25 × 1000 yesterday plus 2 × 1000 + 500 today = 27500, so profit is 54000 −
        // 27500 = 26500. Starting the range today leaves 4000 − 2500 = 1500.
        assertEquals(listOf("Rp 27.500", "Rp 26.500"), listOf("Modal", "Profit").map { dailyProfit[it] })

        ui { viewModel.updateStartDate(today.toString()) }
        awaitUntil { !viewModel.uiState.isLoading }
        assertEquals("Rp 1.500", viewModel.uiState.content.cards()["Profit"])
    }

    @Test
    fun sellingCreditBuyingAndIncomeWithSearch() {
        val selling = load(ReportTab.SELLING).table()
        // Budi's two lines, his discount and tax rows, then Sari's line.
        assertEquals(5, selling.rows.size)
        // Rows 2 and 3 are Budi's discount (−1000) and tax (400). Subtotal is 54400 − 400 = 54000,
        // across 2 transactions, and Andi's credit sale is not among them.
        assertEquals(listOf(-1000.0, 400.0), selling.rows.slice(2..3).map { it.numberSortValues["total"] })
        val cards = selling.cards()
        assertEquals(listOf("Rp 54.000", "Rp 400", "Rp 54.400", "2"), listOf("Subtotal", "PPN", "Total", "Transaksi").map { cards[it] })
        assertEquals("Rp 50.000", load(ReportTab.SELLING, "sari").cards()["Total"])

        assertEquals("Rp 600", load(ReportTab.CREDIT).cards()["Sisa Piutang"])
        assertEquals("Rp 5.000", load(ReportTab.BUYING).cards()["Total Pembelian"])

        val income = assertIs<ReportTabContent.Income>(load(ReportTab.INCOME))
        assertEquals(listOf(5000.0, 54000.0, 49000.0), listOf(income.totalBuying, income.totalSelling, income.resultAmount))
        assertEquals("Laba", income.resultLabel)
        val b2Income = assertIs<ReportTabContent.Income>(load(ReportTab.INCOME, "B2"))
        // Filtered to B2, selling is Budi's single 1000 line and nothing was bought.
        assertEquals(listOf(0.0, 1000.0), listOf(b2Income.totalBuying, b2Income.totalSelling))
    }

    @Test
    fun productCustomerAndPaymentTabs() {
        val bestSeller = load(ReportTab.BEST_SELLER).table()
        assertEquals("Barang A1 [A1]", bestSeller.rows.first().displayValues["item_name"])
        // Total quantity is 25 + 2 A1 + 1 B2 = 28. Andi's unit is not counted.
        assertEquals("28", bestSeller.cards()["Total Qty"])
        ui { viewModel.updateBestSellerShowSellPrice(true) }
        awaitUntil { !viewModel.uiState.isLoading }
        assertTrue(viewModel.uiState.content.table().columns.any { it.key == "sell_price" })

        listOf(ReportTab.PRODUCT, ReportTab.PROFIT).forEach { tab ->
            val figures = load(tab).cards()
            assertEquals(listOf("Rp 54.000", "Rp 27.500", "Rp 26.500"), listOf("Penjualan", "Modal", "Profit").map { figures[it] })
        }
        assertEquals("Rp 54.400", load(ReportTab.CUSTOMER).cards()["Total"])
        // Andi's only sale is on credit, so the customer tab has no row for him. The
        // customer-credit tab shows the 1000 − 400 = 600 he still owes.
        assertEquals(0, load(ReportTab.CUSTOMER, "andi").table().rows.size)
        assertEquals("Rp 600", load(ReportTab.CUSTOMER_CREDIT, "andi").cards()["Sisa Piutang"])
        val customerProfit = load(ReportTab.CUSTOMER_PROFIT).table()
        // Sari's profit is 50000 − 25000 = 25000 and Budi's is 4000 − 2500 = 1500, larger first.
        assertEquals(listOf(25000.0, 1500.0), customerProfit.rows.map { it.numberSortValues["profit"] })
        val payments = load(ReportTab.PAYMENT_METHOD).cards()
        assertEquals(listOf("2", "Rp 54.400"), listOf("Total Transaksi", "Total").map { payments[it] })
    }

    @Test
    fun invalidFiltersAndFailedLoadsShowAMessageAndLaterChangesReload() {
        load(ReportTab.DAILY)
        // Month 13 does not parse, so the view model shows an error and the content falls back to
        // Placeholder instead of reloading.
        ui { viewModel.updateStartDate("2026-13-01") }
        awaitUntil { !viewModel.uiState.isLoading }
        assertEquals("Format tanggal mulai harus yyyy-MM-dd.", viewModel.uiState.errorMessage)
        assertIs<ReportTabContent.Placeholder>(viewModel.uiState.content)
        ui { viewModel.updateStartDate(today.plusDays(1).toString()) }
        awaitUntil { !viewModel.uiState.isLoading }
        assertEquals("Tanggal mulai tidak boleh melewati tanggal akhir.", viewModel.uiState.errorMessage)
        ui { viewModel.updateEndDate(" ") }
        awaitUntil { !viewModel.uiState.isLoading }
        assertEquals("Tanggal mulai dan tanggal akhir wajib diisi.", viewModel.uiState.errorMessage)
        // A tab without a range ignores the dates.
        load(ReportTab.STOCK)
        assertNull(viewModel.uiState.errorMessage)

        failLoads = true
        ui {
            viewModel.updateStartDate(yesterday.toString())
            viewModel.updateEndDate(today.toString())
        }
        awaitUntil { !viewModel.uiState.isLoading }
        // The thrown exception's message becomes the error. Once loads succeed again, a later tab
        // load clears it.
        assertEquals("Basis data terkunci", viewModel.uiState.errorMessage)
        failLoads = false
        assertEquals("Rp 5.000", load(ReportTab.BUYING).cards()["Total Pembelian"])
        assertNull(viewModel.uiState.errorMessage)
    }

    @Test
    fun aDateFieldOpensItsPickerOncePerPressWhileThePointerMovesDown() {
        var opened = 0
        val scene = ImageComposeScene(100, 100) {
            // The handler counts once per press. Moves while the pointer is down do not add to the
            // count, and a second press counts again even before it is released.
            Box(Modifier.fillMaxSize().pointerInput(Unit) { awaitPointerEventScope { awaitPressAndClick { opened++ } } })
        }
        try {
            scene.render()
            scene.sendPointerEvent(PointerEventType.Press, Offset(10f, 10f))
            scene.sendPointerEvent(PointerEventType.Move, Offset(12f, 11f))
            scene.sendPointerEvent(PointerEventType.Move, Offset(14f, 12f))
            scene.sendPointerEvent(PointerEventType.Release, Offset(14f, 12f))
            assertEquals(1, opened)
            scene.sendPointerEvent(PointerEventType.Press, Offset(20f, 20f))
            assertEquals(2, opened)
        } finally {
            scene.close()
        }
    }

    @Test
    fun exportWritesTheTabFiguresIntoOneSheet() {
        val exporter = DesktopReportExcelExporter()
        val selling = load(ReportTab.SELLING)
        val income = load(ReportTab.INCOME)
        val filter = viewModel.uiState.filter
        val sellingFile = Files.createTempFile("laporan", ".xlsx")
        val incomeFile = Files.createTempFile("laporan", ".xlsx")
        runBlocking {
            assertTrue(exporter.writeWorkbook(ReportExcelExportRequest(ReportTab.SELLING, filter, selling), sellingFile).exported)
            exporter.writeWorkbook(ReportExcelExportRequest(ReportTab.INCOME, filter, income), incomeFile)
        }
        XSSFWorkbook(sellingFile.toFile()).use { workbook ->
            val sheet = workbook.getSheet("Penjualan")
            assertEquals("Penjualan", sheet.getRow(0).getCell(0).stringCellValue)
            assertEquals("Periode: $yesterday s.d. $today", sheet.getRow(1).getCell(0).stringCellValue)
            // The header row is found by "Tanggal" in its first cell. The five selling rows follow
            // it, and their Total cells add up to 54400.
            val header = sheet.first { it.getCell(0)?.toString() == "Tanggal" }
            val totalColumn = header.first { it.stringCellValue == "Total" }.columnIndex
            val totals = (1..5).map { sheet.getRow(header.rowNum + it).getCell(totalColumn).numericCellValue }
            assertEquals(54400.0, totals.sum())
            assertTrue(sheet.any { it.getCell(0)?.toString() == "Total" && it.getCell(1)?.toString() == "Rp 54.400" })
        }
        XSSFWorkbook(incomeFile.toFile()).use { workbook ->
            val rows = workbook.getSheetAt(0).toList()
            val result = rows.last()
            assertEquals("Laba", result.getCell(0).stringCellValue)
            assertEquals(49000.0, result.getCell(1).numericCellValue)
            // The transaction discount row keeps its −1000 in column 7, and the last row carries
            // the Laba result of 49000.
            val disc = rows.single { it.getCell(1)?.toString() == "DISC-TOT" }
            assertEquals(-1000.0, disc.getCell(7).numericCellValue)
        }
    }
}
