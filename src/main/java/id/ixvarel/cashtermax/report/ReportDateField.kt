package id.ixvarel.cashtermax.report

/**
 * Private at top level, so only code in this file can use it.
 */
private enum class ReportDateField {
    START,
    END,
}
