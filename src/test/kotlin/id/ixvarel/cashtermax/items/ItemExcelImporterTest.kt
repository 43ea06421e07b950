/*
 * Feeds generated .xlsx sheets to the desktop Excel importer and checks the parsed rows or the
 * rejection message. The checks cover header matching, cell conversion, skipping of blank rows,
 * required headers, per-row validation and the cap on listed errors. parse writes a fresh sheet
 * into the temp directory and parses it for the given import type. parseError expects an
 * IllegalStateException and returns its message.
 */
package id.ixvarel.cashtermax.items

import id.ixvarel.cashtermax.sales.DesktopItemExcelImporter
import id.ixvarel.cashtermax.sales.ItemExcelImportType
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class ItemExcelImporterTest {
    @TempDir
    lateinit var dir: Path

    private val importer = DesktopItemExcelImporter()

    private fun parse(type: ItemExcelImportType, vararg rows: List<Any?>) =
        importer.parseRows(writeXlsx(dir.resolve("sheet.xlsx"), *rows), type)

    private fun parseError(type: ItemExcelImportType, vararg rows: List<Any?>): String =
        assertFailsWith<IllegalStateException> { parse(type, *rows) }.message.orEmpty()

    @Test
    fun headersMatchIgnoringCaseSpacesAndPunctuationNumericCodesStayPlainAndFormulasGiveTheirResult() {
        // These headers differ from the expected names in case, underscore and a doubled space,
        // yet all match. The 13-digit code is a numeric cell and must come back as its digits.
        // Both formulas yield their stored results.
        val result = parse(
            ItemExcelImportType.ITEMS,
            listOf("KODE", "nama_barang", "Harga  Jual", "Hitung Stok", "Stok", "Tipe Diskon", "Diskon"),
            listOf(8991234567890L, "=\"Teh \"&\"Botol\"", "=2*2500", "Ya", 12, 0, 10),
            listOf(),
            listOf("A-2", "Kopi", "7500", "tidak", null, null, null),
        )
        assertEquals(listOf("8991234567890", "A-2"), result.itemRows.map { it.itemCode })
        val (tea, coffee) = result.itemRows
        // The blank row is skipped; row numbers are those Excel shows.
        assertEquals(listOf(2, 4), result.itemRows.map { it.rowNumber })
        assertEquals(listOf(true, false), listOf(tea.stockEnabled, coffee.stockEnabled))
        assertEquals(12.0, tea.stock)
        // A blank stock cell gives null, and a blank discount type becomes 1.
        assertEquals(null, coffee.stock)
        // Type 0 is a percent discount and type 1 a nominal one, as the error texts in the next
        // test show.
        assertEquals(0 to 10.0, tea.discountType to tea.discount)
        assertEquals(1, coffee.discountType)
        assertEquals(listOf("Teh Botol", "Kopi"), result.itemRows.map { it.itemName })
        assertEquals(listOf(5000.0, 7500.0), result.itemRows.map { it.sellPrice })
    }

    @Test
    fun missingRequiredHeaderOrDataRowsRejectTheFile() {
        assertEquals(
            "Kolom Harga Jual tidak ditemukan.",
            parseError(ItemExcelImportType.ITEMS, listOf("Kode", "Nama Barang", "Harga Beli"), listOf("A", "B", 1)),
        )
        assertEquals(
            "File Excel tidak memiliki baris harga grosir.",
            parseError(ItemExcelImportType.WHOLESALE_PRICE, listOf("Kode", "Minimal Kuantitas", "Harga")),
        )
    }

    @Test
    fun anyBadRowRejectsTheFileAndOnlyTenErrorsAreListed() {
        val message = parseError(
            ItemExcelImportType.ITEMS,
            listOf("Kode", "Nama Barang", "Harga Jual", "Harga Beli", "Tipe Diskon", "Diskon"),
            listOf("A-1", "", 5000, 0, 1, 0),
            listOf("A-2", "Kopi", 0, 0, 1, 0),
            listOf("A-3", "Susu", 5000, -1, 0, 150),
            listOf("A-4", "Roti", 5000, 0, 1, 6000),
            listOf("A-5", "Gula", 5000, 0, 1, 0),
        )
        // Every row is checked and all errors are gathered in row order. Row 4 fails twice, and
        // the valid last row adds nothing.
        assertEquals(
            listOf(
                "File Excel belum valid.",
                "Baris 2: nama barang wajib diisi.",
                "Baris 3: harga jual harus lebih besar dari 0.",
                "Baris 4: harga beli tidak boleh minus.",
                "Baris 4: diskon persen maksimal 100.",
                "Baris 5: diskon nominal tidak boleh lebih besar dari harga jual.",
            ),
            message.lines(),
        )

        // Twelve rows with empty descriptions give 12 errors. The message holds the heading, the
        // first 10 errors and one line counting the other 2, which makes 12 lines.
        val manyErrors = parseError(
            ItemExcelImportType.MULTI_PRICE,
            listOf("Kode", "Harga", "Deskripsi"),
            *Array(12) { listOf("A-$it", 1000, "") },
        )
        assertEquals(12, manyErrors.lines().size)
        assertTrue(manyErrors.endsWith("Dan 2 error lainnya."))
    }
}
