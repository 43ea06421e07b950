/*
 * Drives one receipt from end to end through SalesViewModel. It saves a shop identity with a logo,
 * switches output to the ESC/POS system queue, sells one item and checks the preview that opens
 * after the sale. It then prints that preview and searches the bytes the queue received. Last, it
 * builds a second view model on the same account and settings store. Every view-model call runs
 * inside ui, and each step waits with awaitUntil on the state field it changes before the next
 * step reads it.
 */
package id.ixvarel.cashtermax.sales

import com.russhwolf.settings.PreferencesSettings
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.awaitUntil
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.sales.receipt.ReceiptOutputMode
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.prefs.Preferences
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Identity and print settings saved through the view model, a sale, its preview and its print to
 * the ESC/POS queue (stubs/lp first on PATH, writing to CASHTERMAX_LP_OUTPUT), then a restart.
 */
class ReceiptJobTest {
    private val account = TestAccount()
    /**
     * A Preferences node named with a random UUID keeps device settings apart between runs, and
     * the restarted view model reads this same store.
     */
    private val store = DeviceSettingsStore(PreferencesSettings(Preferences.userRoot().node("job-${UUID.randomUUID()}")))

    /**
     * Blocks until the first snapshot load ends, so callers see the stored identity and print
     * settings rather than the defaults.
     */
    private fun openViewModel() = SalesViewModel(
        account.session, createSalesRepository(), createReceiptPrinter(store), createReceiptPdfExporter(), {}, {},
    ).also { viewModel ->
        ui { viewModel.refreshSnapshot() }
        awaitUntil { !viewModel.uiState.isLoading }
    }

    @Test
    fun saleReceiptShowsTheIdentityAndPrintsToTheEscPosQueue() {
        val viewModel = openViewModel()
        val logo = Files.createTempFile("logo", ".png")
        // A blank 40 by 20 PNG is enough to give the identity a logo file.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo.toFile())
        ui {
            viewModel.saveReceiptIdentity(
                SaveReceiptIdentityInput("Toko Maju", "Jl. Melati 5", "0812", "Terima kasih", printLogo = true, newLogoSourcePath = logo.toString()),
            )
        }
        // The mutation version is the only sign that the asynchronous identity save has completed.
        awaitUntil { viewModel.uiState.receiptIdentityMutationVersion == 1L }
        assertTrue(viewModel.uiState.receiptIdentity.hasStoredLogo)
        ui { viewModel.savePrintSettings(viewModel.uiState.printSettings.copy(outputMode = ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE)) }
        awaitUntil { viewModel.uiState.infoMessage == "Pengaturan cetak disimpan." }

        account.addItem("A1", 1000.0, 5.0)
        ui { viewModel.updateSearch("A1") }
        awaitUntil { viewModel.uiState.catalogItems.isNotEmpty() }
        ui {
            viewModel.addItemToCart(viewModel.uiState.catalogItems.single())
            viewModel.updatePayAmountInput("5000")
            viewModel.processSale()
        }
        // The preview opens by itself after the sale.
        awaitUntil { viewModel.uiState.receiptPreview != null }
        val preview = ui { viewModel.uiState.receiptPreview!! }
        assertEquals("Toko Maju", preview.storeInfo.shopName)
        assertTrue(preview.storeInfo.printLogo && Files.isRegularFile(Path.of(preview.storeInfo.logoFilePath!!)))
        // The item sells at 2000 for one unit, so paying 5000 leaves 3000 change, printed below as
        // Rp 3.000.
        assertEquals(2000.0, preview.totalAmount)

        val output = Path.of(System.getenv("CASHTERMAX_LP_OUTPUT") ?: "/tmp/cashtermax-lp-output.bin")
        Files.deleteIfExists(output)
        // The print uses the queue named ESCPOS selected here.
        store.setSelectedEscPosPrinterName("ESCPOS")
        ui { viewModel.printReceipt() }
        awaitUntil { !viewModel.uiState.isPrintingReceipt }
        assertNull(ui { viewModel.uiState.errorMessage })
        // ISO-8859-1 maps each byte to one character, so control bytes and text can be searched as
        // one string.
        val bytes = String(Files.readAllBytes(output), Charsets.ISO_8859_1)
        // GS v 0 is the raster logo, followed by the receipt lines.
        listOf("\u001Dv0", "Toko Maju", "Barang A1", "Kembali", "Rp 3.000").forEach { assertTrue(bytes.contains(it), it) }
        viewModel.dispose()

        // Identity and print settings survive a restart.
        val restarted = openViewModel()
        assertEquals("Toko Maju", restarted.uiState.receiptIdentity.shopName)
        assertEquals(ReceiptOutputMode.ESC_POS_SYSTEM_QUEUE, restarted.uiState.printSettings.outputMode)
    }
}
