package id.ixvarel.cashtermax.report

internal class JvmReportRepository : ReportRepository {

    private fun buildCustomerCreditContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)
        // Headers are grouped by customerKey, and the first header in each group supplies the
        // display name for the whole row.
        val rows = payHeaders
            .asSequence()
            .filter { it.change < 0.0 }
            .filter { payHeader -> payHeader.matchesCustomerQuery(query) }
            .groupBy { it.customerKey }
            .values
            .map { groupedPayHeaders ->
                val sample = groupedPayHeaders.first()
                val totalPurchase = groupedPayHeaders.sumOf { it.totalPrice }
                val totalPaid = groupedPayHeaders.sumOf { it.pay }
                // A negative change means the customer paid less than the total, so negating it
                // gives the amount still owed. For example, a total of 100000 with 60000 paid has
                // change -40000, which adds 40000 to remaining.
                val remaining = groupedPayHeaders.sumOf { -it.change }
                ReportTableRow(
                    key = sample.customerKey,
                    displayValues = mapOf(
                        "customer" to sample.customerDisplayName,
                        "total" to currency(totalPurchase),
                        "pay" to currency(totalPaid),
                        "remaining" to currency(remaining)
                    ),
                    numberSortValues = mapOf(
                        "total" to totalPurchase,
                        "pay" to totalPaid,
                        "remaining" to remaining
                    ),
                    filterValues = mapOf("customer" to sample.customerDisplayName)
                )
            }
            .sortedByDescending { it.numberSortValues["remaining"] ?: 0.0 }

        return ReportTabContent.Table(
            title = "Laporan Piutang Pelanggan",
            columns = listOf(
                ReportTableColumn("customer", "Pelanggan", width = 240),
                ReportTableColumn("total", "Total Belanja", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("pay", "Sudah Dibayar", ReportTableColumnType.CURRENCY, 150),
                ReportTableColumn("remaining", "Sisa Piutang", ReportTableColumnType.CURRENCY, 150)
            ),
            rows = rows,
            emptyMessage = "Belum ada piutang pelanggan pada rentang tanggal ini.",
            summary = listOf(
                ReportSummaryCard("Jumlah Pelanggan", rows.size.toString()),
                ReportSummaryCard("Total Belanja", currency(rows.sumOf { it.numberSortValues["total"] ?: 0.0 })),
                ReportSummaryCard("Sudah Dibayar", currency(rows.sumOf { it.numberSortValues["pay"] ?: 0.0 })),
                ReportSummaryCard("Sisa Piutang", currency(rows.sumOf { it.numberSortValues["remaining"] ?: 0.0 }))
            )
        )
    }

    private fun buildPaymentMethodContent(
        payHeaders: List<ReportPayHeaderRecord>,
        filter: ReportFilterState
    ): ReportTabContent.Table {
        val query = normalizedSearch(filter.searchQuery)
        // Only fully paid headers (change >= 0) count here, so credit sales appear only in the
        // customer credit report and are never counted twice.
        val rows = payHeaders
            .asSequence()
            .filter { it.change >= 0.0 }
            .filter { payHeader ->
                query.isBlank() ||
                    payHeader.paymentMethod.orEmpty().contains(query, ignoreCase = true) ||
                    payHeader.cashierName.orEmpty().contains(query, ignoreCase = true)
            }
            .groupBy {
                // One row per date, method and cashier. orEmpty merges a null method or cashier
                // with an empty one, and both display as "-".
                Triple(it.date, it.paymentMethod.orEmpty(), it.cashierName.orEmpty())
            }
            .entries
            .sortedByDescending { it.key.first }
            .map { (groupKey, groupedPayHeaders) ->
                val (date, paymentMethod, cashierName) = groupKey
                // This counts pay headers, and each header is treated as one transaction.
                val totalTransactions = groupedPayHeaders.size
                // This sums totalPrice, not pay, so any change handed back is not included in the
                // amount.
                val totalAmount = groupedPayHeaders.sumOf { it.totalPrice }

                ReportTableRow(
                    key = "$date|$paymentMethod|$cashierName",
                    displayValues = mapOf(
                        "date" to date.format(DATE_UI_FORMATTER),
                        "payment" to paymentMethod.ifBlank { "-" },
                        "cashier" to cashierName.ifBlank { "-" },
                        "trx" to totalTransactions.toString(),
                        "total" to currency(totalAmount)
                    ),
                    numberSortValues = mapOf(
                        "trx" to totalTransactions.toDouble(),
                        "total" to totalAmount
                    ),
                    filterValues = mapOf(
                        "date" to date.toString(),
                        "payment" to paymentMethod,
                        "cashier" to cashierName
                    )
                )
            }

        // The summary is computed from the built rows, so it always matches the table. With no
        // rows, the counts show 0 and the totals show zero currency.
        return ReportTabContent.Table(
            title = "Laporan Cara Bayar",
            columns = listOf(
                ReportTableColumn("date", "Tanggal", ReportTableColumnType.DATE, 160),
                ReportTableColumn("payment", "Cara Bayar", width = 160),
                ReportTableColumn("cashier", "Kasir", width = 150),
                ReportTableColumn("trx", "Transaksi", ReportTableColumnType.NUMBER, 120),
                ReportTableColumn("total", "Total", ReportTableColumnType.CURRENCY, 150)
            ),
            rows = rows,
            emptyMessage = "Belum ada data cara bayar pada rentang tanggal ini.",
            summary = listOf(
                ReportSummaryCard("Cara Bayar Aktif", rows.map { it.displayValues["payment"] ?: "" }.distinct().size.toString()),
                ReportSummaryCard("Total Transaksi", rows.sumOf { it.numberSortValues["trx"] ?: 0.0 }.toInt().toString()),
                ReportSummaryCard("Total", currency(rows.sumOf { it.numberSortValues["total"] ?: 0.0 }))
            )
        )
    }

}
