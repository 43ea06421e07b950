package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import java.time.LocalDate

// Builds the content of a single report tab from the database and the current filter.
// Members used here that are declared elsewhere in the class:
//   private fun buildSellingContent(sellEntries: List<ReportSellEntryRecord>, creditOnly: Boolean, filter: ReportFilterState): ReportTabContent.Table
//   private fun payHeaderFromRow(row: SelectReportPayHeadersInRange): ReportPayHeaderRecord
//   private fun sellEntryFromRow(row: SelectReportSellEntriesInRange): ReportSellEntryRecord
//   private fun buyEntryFromRow(row: SelectReportBuyEntriesInRange): ReportBuyEntryRecord
internal class JvmReportRepository : ReportRepository {

    /**
     * Each branch reads every matching row into memory with executeAsList before building. Only
     * the builder sees the rest of the filter; the queries receive just its start and end dates.
     */
    private fun loadReportContent(
        tab: ReportTab,
        filter: ReportFilterState,
        database: IxvarelMaxDatabase,
    ): ReportTabContent {
        val queries = database.ixvarelMaxDatabaseQueries

        // The when is the return value, so it must cover every ReportTab. A new tab will not
        // compile until it gets a branch here.
        return when (tab) {
            ReportTab.SELLING -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                buildSellingContent(
                    sellEntries = sellEntries,
                    creditOnly = false,
                    filter = filter,
                )
            }

            // This loads the same rows as SELLING. Only creditOnly = true differs, so narrowing
            // happens inside buildSellingContent, not in the query.
            ReportTab.CREDIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                buildSellingContent(
                    sellEntries = sellEntries,
                    creditOnly = true,
                    filter = filter,
                )
            }

            ReportTab.BUYING -> {
                val buyEntries = queries
                    .selectReportBuyEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyEntryFromRow)
                buildBuyingContent(buyEntries, filter)
            }

            // Buy entries, sell entries and pay headers are each read by a separate query over the
            // same filter range.
            ReportTab.INCOME -> {
                val buyEntries = queries
                    .selectReportBuyEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyEntryFromRow)
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildIncomeContent(
                    buyEntries = buyEntries,
                    sellEntries = sellEntries,
                    payHeaders = payHeaders,
                    filter = filter,
                )
            }

            // Buy-side payment entries are loaded alongside pay headers. They come from their own
            // query, not from the buy entries used by BUYING.
            ReportTab.DAILY -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                val buyPayEntries = queries
                    .selectReportBuyPayEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyPayEntryFromRow)

                buildDailyContent(payHeaders, buyPayEntries)
            }

            // The queries match DAILY exactly; only the builder differs.
            ReportTab.MONTHLY -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                val buyPayEntries = queries
                    .selectReportBuyPayEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::buyPayEntryFromRow)

                buildMonthlyContent(payHeaders, buyPayEntries)
            }

            // No date range is queried, so the filter reaches only the builder.
            ReportTab.STOCK -> {
                val stockItems = queries
                    .selectReportStockItems()
                    .executeAsList()
                    .map(::stockItemFromRow)

                buildStockContent(stockItems, filter)
            }

            // Stock is read without any date range. Only the sales history is limited, and that
            // limit comes from the current day rather than the filter.
            ReportTab.FORECAST_30_DAYS -> {
                val stockItems = queries
                    .selectReportStockItems()
                    .executeAsList()
                    .map(::stockItemFromRow)

                // Sales of the last 90 days, independent of the filter's date range.
                val forecastStartDate = LocalDate.now().minusDays(89L).toString()
                // The window is 89 days back plus today, so it spans 90 calendar days when both
                // ends are counted. LocalDate.toString gives ISO yyyy-MM-dd text, the same string
                // form the filter dates are passed in.
                val forecastEndDate = LocalDate.now().toString()
                val sellEntries = queries
                    .selectReportSellEntriesInRange(forecastStartDate, forecastEndDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)

                buildForecast30DaysContent(
                    stockItems = stockItems,
                    sellEntries = sellEntries,
                    filter = filter,
                )
            }

            ReportTab.SUMMARY -> {
                // The filter's date range is not applied to this tab, and buildSummaryContent
                // receives no filter at all.
                val payHeaders = queries
                    .selectReportPayHeadersInRange("", "")
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildSummaryContent(payHeaders)
            }

            ReportTab.CUSTOMER -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerContent(payHeaders, filter)
            }

            ReportTab.CUSTOMER_CREDIT -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerCreditContent(payHeaders, filter)
            }

            // Sell entries and pay headers are read over the same range and combined in the
            // builder. PRODUCT and PROFIT load the same pair.
            ReportTab.CUSTOMER_PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildCustomerProfitContent(sellEntries, payHeaders, filter)
            }

            ReportTab.BEST_SELLER -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)

                buildBestSellerContent(sellEntries, filter)
            }

            ReportTab.PRODUCT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildProductContent(sellEntries, payHeaders, filter)
            }

            // The rows come from the filter range, but buildDailyProfitContent is not given the
            // filter itself.
            ReportTab.DAILY_PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildDailyProfitContent(sellEntries, payHeaders)
            }

            ReportTab.PROFIT -> {
                val sellEntries = queries
                    .selectReportSellEntriesInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::sellEntryFromRow)
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildProfitContent(sellEntries, payHeaders, filter)
            }

            ReportTab.PAYMENT_METHOD -> {
                val payHeaders = queries
                    .selectReportPayHeadersInRange(filter.startDate, filter.endDate)
                    .executeAsList()
                    .map(::payHeaderFromRow)

                buildPaymentMethodContent(payHeaders, filter)
            }
        }
    }
}
