/*
 * Checks the desktop purchase importer against small .xlsx files built by writeXlsx, comparing its
 * parsed rows or its failure message with the exact expected values. The first test covers
 * accepted header spellings, skipped blank rows, formula results, comma decimals and numeric
 * codes. The second checks that row errors are gathered into one message. The last reads back the
 * sample sheet the app offers for download.
 */
package id.ixvarel.cashtermax.purchase

import id.ixvarel.cashtermax.sales.DesktopPurchaseExcelImporter
import id.ixvarel.cashtermax.sales.PurchaseExcelImportRow
import id.ixvarel.cashtermax.sales.writePurchaseImportSample
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class DesktopPurchaseExcelImporterTest {
    private val importer = DesktopPurchaseExcelImporter()

    @Test
    fun readsRowsUnderAnyAcceptedHeaderAndSkipsBlankRowsAndFormulasGiveTheirResult() {
        // The header sits on sheet row 2 under an empty first row, so data starts at row 3 and the
        // row numbers reported are sheet rows. Row 4 is blank and is skipped. "1,5" is read as
        // 1.5, and the numeric code comes back as the digit string with no decimal part or
        // exponent.
        val file = writeXlsx(
            emptyList(),
            listOf("kode", "Nama Barang", "QTY", "Harga-Beli"),
            listOf("00123", "=\"Gu\"&\"la\"", "=4/2", 12000),
            listOf(""),
            listOf("X-9", null, "1,5"),
            listOf(8991234567890, null, 3),
        )
        assertEquals(
            listOf(
                PurchaseExcelImportRow(3, "00123", "Gula", 2.0, 12000.0),
                PurchaseExcelImportRow(5, "X-9", null, 1.5, null),
                PurchaseExcelImportRow(6, "8991234567890", null, 3.0, null),
            ),
            importer.parseRows(file),
        )
    }

    @Test
    fun rejectsFilesWithMissingColumnsRowErrorsOrNoRows() {
        // A sheet with no column matching the item code is rejected before any row is read, and
        // the message names the header to use.
        val noCode = writeXlsx(listOf("Nama", "Jumlah"), listOf("Gula", 1))
        assertEquals(
            "Kolom kode barang tidak ditemukan. Gunakan header: Kode Barang.",
            assertFailsWith<IllegalStateException> { importer.parseRows(noCode) }.message,
        )
        // Every row is checked before failing, and each error carries its sheet row number. Row 3
        // has no code. Row 4 breaks two rules, so it gives two lines.
        val badRows = writeXlsx(
            listOf("Kode Barang", "Jumlah", "Harga Beli"),
            listOf("A1", 1, 1000),
            listOf(null, 2),
            listOf("B2", 0, -5),
        )
        assertEquals(
            "File Excel belum valid.\nBaris 3: kode barang wajib diisi.\n" +
                "Baris 4: jumlah harus lebih besar dari 0.\nBaris 4: harga beli harus lebih besar dari 0.",
            assertFailsWith<IllegalStateException> { importer.parseRows(badRows) }.message,
        )
        // A sheet with only a header gives its own message rather than an empty list.
        val headerOnly = writeXlsx(listOf("Kode Barang", "Jumlah"))
        assertEquals(
            "File Excel tidak memiliki baris pembelian.",
            assertFailsWith<IllegalStateException> { importer.parseRows(headerOnly) }.message,
        )
    }

    @Test
    fun downloadedSampleIsReadBackByTheImporter() {
        // The sample keeps its header on row 1, so its two example rows come back as rows 2 and 3.
        val sample = Files.createTempFile("contoh", ".xlsx").also(::writePurchaseImportSample)
        assertEquals(
            listOf(
                PurchaseExcelImportRow(2, "BRG001", "Contoh Barang A", 10.0, 5000.0),
                PurchaseExcelImportRow(3, "BRG002", "Contoh Barang B", 2.5, 12500.0),
            ),
            importer.parseRows(sample),
        )
    }
}
