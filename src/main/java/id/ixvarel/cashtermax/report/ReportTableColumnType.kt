/*
 * Value kinds for report columns; NUMBER and CURRENCY default to end alignment.
 */
package id.ixvarel.cashtermax.report

enum class ReportTableColumnType {
    TEXT,
    NUMBER,
    CURRENCY,
    DATE,
    DATETIME,
}
