package id.ixvarel.cashtermax.report

/**
 * Internal, so the report screen can use it.
 */
internal enum class ReportDateField {
    START,
    END,
}
