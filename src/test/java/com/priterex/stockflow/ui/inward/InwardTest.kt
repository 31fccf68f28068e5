package com.priterex.stockflow.ui.inward

import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.firebase.auth.FirebaseAuth
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.data.remote.AuthSource
import com.priterex.stockflow.data.remote.FirestoreSource
import com.priterex.stockflow.data.repository.StockRepository
import com.priterex.stockflow.util.CryptoManager
import com.priterex.stockflow.util.ImageCompressor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InwardTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = StockRepository(AuthSource(CryptoManager()), FirestoreSource())

    @Before
    fun signedIn() = runBlocking {
        repository.signUp("inward.$tag@example.com", "Str0ng!pass").getOrThrow()
        repository.updateDisplayName("Ann").getOrThrow()
        rule.waitForIdle()
    }

    private fun onMain(block: () -> Unit) {
        rule.runOnUiThread(block)
        rule.waitForIdle()
    }

    @Test
    fun newEntryChecksStep1ThenSubmitCreatesAndIncrementsStock() {
        // Each entry is made on a new screen, with its own view model, as the app does.
        var viewModel = InwardViewModel(repository, ImageCompressor(rule.activity))
        val photo = File(rule.activity.cacheDir, "photo_$tag.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        fun submit(quantity: String) {
            viewModel = InwardViewModel(repository, ImageCompressor(rule.activity))
            onMain {
                viewModel.createNewGroup("Cables $tag")
                viewModel.updateProductName("HDMI 2m")
                viewModel.updateSku("HD-$tag")
                viewModel.updateInwardDate("01/03/2025")
                viewModel.updateInvoiceDate("02/03/2025")
                viewModel.updateInvoiceNo("INV-7")
                viewModel.updateQuantity(quantity)
                viewModel.addDynamicField()
                viewModel.updateDynamicField(0, "Colour", "Black")
            }
            onMain { viewModel.updateSupplierName(""); viewModel.goToStep2() }
            assertEquals(1, viewModel.newEntryState.value.step)
            assertEquals("Supplier name is required", viewModel.newEntryState.value.step1.supplierNameError)
            onMain { viewModel.updateSupplierName("Acme"); viewModel.goToStep2() }
            assertEquals(2, viewModel.newEntryState.value.step)
            onMain { viewModel.addPhotoUri(FileProvider.getUriForFile(rule.activity, "com.priterex.stockflow.fileprovider", photo).toString()) }
            var completed = false
            onMain { viewModel.approveEntry({ completed = true }, rule.activity.contentResolver) }
            // Photos are compressed on the IO dispatcher, so the submit ends off the main thread.
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); completed || viewModel.newEntryState.value.step2.submissionError != null }
            assertTrue(viewModel.newEntryState.value.step2.submissionError ?: "", completed)
        }
        submit("5")
        assertEquals(5, runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!!.stockQuantity })
        submit("3")
        assertEquals(8, runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!!.stockQuantity })
        val entry = viewModel.listState.value.entries.first { it.sku == "HD-$tag" }
        assertEquals(listOf("APPROVED", "02/03/2025", "Black"), listOf(entry.status, entry.invoiceDate, entry.dynamicFields["Colour"]))
        assertEquals(1, entry.photoUrls.size)
    }

    @Test
    fun step1RowsAndPhotoLimit() {
        val viewModel = InwardViewModel(repository, ImageCompressor(rule.activity))
        onMain {
            viewModel.addDynamicField(); viewModel.addDynamicField()
            viewModel.updateDynamicField(0, "Colour", "")
            viewModel.removeDynamicField(1)
            repeat(7) { viewModel.addPhotoUri("file:///p$it.jpg") }
        }
        assertEquals(listOf("Colour" to ""), viewModel.newEntryState.value.step1.dynamicFields)
        assertEquals(6, viewModel.newEntryState.value.step2.selectedPhotoUris.size)
        onMain { viewModel.goToStep2() }
        assertEquals(1, viewModel.newEntryState.value.step)
    }

    @Test
    fun listAndDetailShowTheEntry() {
        runBlocking {
            val groupId = repository.createGroup("Hubs $tag").getOrThrow()
            val entry = InwardStockEntry(productName = "USB hub $tag", sku = "UH-$tag", groupId = groupId, groupName = "Hubs $tag",
                supplierName = "Acme", invoiceNo = "INV-9", invoiceDate = "04/03/2025", quantityInward = 2)
            val id = repository.createInwardEntry(entry).getOrThrow()
            repository.approveInwardEntry(entry.copy(id = id), "u1", "Ann", emptyList(), emptyList()).getOrThrow()
        }
        rule.onNode(hasText("Inward") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        rule.onNodeWithText("USB hub $tag").performScrollTo().assertIsDisplayed().performClick()
        rule.onNodeWithText("04/03/2025").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("INV-9").assertIsDisplayed()
    }
}
