/*
 * Drives the stock-in screens of MainActivity under Robolectric with a Compose test rule, and
 * checks each result on screen and through a repository from newRepository. enterHdmi walks the
 * whole two-step form, including a gallery pick answered through Robolectric's activity shadow.
 * The first test runs that walk twice to see a new SKU created and then topped up. The other tests
 * work InwardViewModel directly, or seed an entry with stockIn and read it back in the list and
 * detail.
 */
package com.priterex.stockflow.ui.inward

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import com.priterex.stockflow.tab
import com.priterex.stockflow.util.ImageCompressor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InwardTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Six hex characters of a random UUID, upper-cased. They go into the e-mail, group name and
     * SKU, so filtering by SKU picks out only this test's rows, whatever else the store holds.
     */
    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = newRepository()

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

    private fun text(value: String) = rule.onNodeWithText(value)

    private fun tap(value: String) = text(value).performScrollTo().performClick()

    /**
     * Clicks the index-th "Pick date" button in layout order, then presses the positive button of
     * the last dialog Robolectric saw, accepting whatever date it opened with.
     */
    private fun pickDate(index: Int) {
        rule.onAllNodesWithContentDescription("Pick date")[index].performScrollTo().performClick()
        rule.runOnUiThread { (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        rule.waitForIdle()
    }

    /** Fills step 1 and 2 of the new-entry screen for HDMI 2m and submits it. */
    private fun enterHdmi(quantity: String, newGroup: Boolean) {
        rule.onNode(tab("Inward")).performClick()
        rule.onNodeWithContentDescription("Add Stock").performClick()
        text("Select a group").performClick()
        if (newGroup) {
            tap("+ Create new group")
            text("Group Name").performTextInput("Cables $tag")
            text("OK").performClick()
        } else {
            tap("Cables $tag")
        }
        pickDate(0)
        text("Product Name").performTextInput("HDMI 2m")
        text("SKU").performTextInput("HD-$tag")
        pickDate(1)
        text("Invoice Number").performTextInput("INV-7")
        text("Quantity").performTextReplacement(quantity)
        tap("+ Add Detail")
        text("Detail name").performTextInput("Colour")
        text("Detail value").performTextInput("Black")
        // The first Next comes before any supplier is typed, so the supplier-required error must
        // show; the second Next follows the fix.
        tap("Next →")
        text("Supplier name is required").performScrollTo().assertIsDisplayed()
        text("Supplier Name").performTextInput("Acme")
        tap("Next →")
        rule.onNodeWithContentDescription("Add photo (0/6)").performScrollTo().performClick()
        text("Upload from Gallery").performClick()
        // The gallery choice starts an activity for result, which Robolectric records instead of
        // launching. The test writes an 8 by 8 PNG to the cache, gets a content URI for it through
        // the FileProvider authority, and answers that same request with RESULT_OK.
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult
        val photo = File(rule.activity.cacheDir, "photo_$tag.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val uri = FileProvider.getUriForFile(rule.activity, "com.priterex.stockflow.fileprovider", photo)
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        // performScrollTo fails when no node has this description, so this checks that the photo
        // count rose to 1.
        rule.onNodeWithContentDescription("Add photo (1/6)").performScrollTo()
        tap("Submit Inward")
        // Photos are compressed on the IO dispatcher; the screen closes once the entry is approved.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText("Step 2 of 2").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun newEntryFromTheScreenCreatesThenIncrementsStock() {
        // The first run creates the group with 5 units; the second reuses it and adds 3, so stock
        // reads 5 + 3 = 8.
        enterHdmi("5", newGroup = true)
        text("HDMI 2m").assertIsDisplayed()
        assertEquals(5, runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!!.stockQuantity })
        enterHdmi("3", newGroup = false)
        assertEquals(8, runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!!.stockQuantity })
        // The expected [3, 5] puts the newest entry first, so entries.first() below is the second
        // submission.
        val entries = runBlocking { repository.observeInwardEntries().first() }.filter { it.sku == "HD-$tag" }
        assertEquals(listOf(3, 5), entries.map { it.quantityInward })
        val entry = entries.first()
        assertEquals(listOf("APPROVED", "Acme", "Black"), listOf(entry.status, entry.supplierName, entry.dynamicFields["Colour"]))
        // Only the date's shape is checked, because the dialog's default date is not fixed.
        assertTrue(entry.invoiceDate.matches(Regex("\\d{2}/\\d{2}/\\d{4}")))
        assertEquals(1, entry.photoUrls.size)
        val logs = runBlocking { repository.getActivityLogPage(limit = 100).getOrThrow() }
        assertEquals(2, logs.count { it.sku == "HD-$tag" && it.action == "Inward" })
    }

    @Test
    fun step1RowsAndPhotoLimit() {
        // Works a view model built apart from the screen. Two detail rows are added, the first is
        // renamed and the second removed, leaving one row; seven photo URIs are offered but only
        // six are kept.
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
            repository.stockIn("USB hub $tag", "UH-$tag", "Hubs $tag", 2, invoiceNo = "INV-9", invoiceDate = "04/03/2025")
        }
        rule.onNode(tab("Inward")).performClick()
        rule.onNodeWithText("USB hub $tag").performScrollTo().assertIsDisplayed().performClick()
        rule.onNodeWithText("04/03/2025").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("INV-9").assertIsDisplayed()
    }
}
