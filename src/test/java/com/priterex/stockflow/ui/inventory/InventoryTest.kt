/*
 * Tests the Inventory tab's list and item detail screens. Before each test a new account signs up,
 * two items are stocked under this test's tag in separate groups, and the tab is opened. The tests
 * cover the search and group filters, editing price and threshold, and recording healthy and
 * defective tests, then check the repository afterwards. They wait for idle after each submit so
 * the writes land before they are read.
 */
package com.priterex.stockflow.ui.inventory

import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import com.priterex.stockflow.tab
import java.io.File
import java.util.Date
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

@RunWith(RobolectricTestRunner::class)
class InventoryTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = newRepository()
    private val hdmi = "HDMI 2m $tag"
    private val hub = "USB hub $tag"

    private fun stock(name: String, sku: String, group: String, quantity: Int, photoUrls: List<String> = emptyList()) = runBlocking { repository.stockIn(name, sku, group, quantity, photoUrls = photoUrls) }

    /**
     * Reads the item fresh from the repository, so the asserts see stored values.
     */
    private fun item(sku: String): InventoryItem = runBlocking { repository.getInventoryBySku(sku).getOrThrow()!! }

    @Before
    fun signedInWithTwoItems() {
        runBlocking { repository.signUp("inventory.$tag@example.com", "Str0ng!pass").getOrThrow() }
        stock(hdmi, "HD-$tag", "Cables $tag", 5)
        stock(hub, "UH-$tag", "Hubs $tag", 2)
        rule.onNode(tab("Inventory")).performClick()
    }

    private fun text(value: String) = rule.onNodeWithText(value)

    /**
     * Searching for the tag first narrows the list to this test's items, so the name can be found.
     */
    private fun openItem(name: String) {
        text("Search inventory…").performTextInput(tag)
        text(name).performClick()
    }

    @Test
    fun listFiltersBySearchAndGroup() {
        text("Search inventory…").performTextInput("hub $tag")
        text(hub).assertIsDisplayed()
        text(hdmi).assertDoesNotExist()
        // The field is found by its own text, which clears the search before the group filter is
        // used.
        text("hub $tag").performTextReplacement("")
        // Picks the group chip, which shows only that group's items.
        text("Cables $tag").performScrollTo().performClick()
        text(hdmi).assertIsDisplayed()
        text(hub).assertDoesNotExist()
    }

    @Test
    fun editPriceAndThresholdKeepsOldValueForBadInput() {
        openItem(hdmi)
        rule.onNodeWithContentDescription("Product Details").performClick()
        text("Unit Price").performTextReplacement("12.5")
        text("Low Stock Threshold").performTextReplacement("3")
        text("Save Changes").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(12.5 to 3, item("HD-$tag").let { it.unitPrice to it.lowStockThreshold })
        rule.onNodeWithContentDescription("Product Details").performClick()
        // "abc" is not a number, so the saved threshold stays 3.
        text("Low Stock Threshold").performTextReplacement("abc")
        text("Save Changes").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(3, item("HD-$tag").lowStockThreshold)
    }

    @Test
    fun recordPassThenDefectiveRaisesFaultyRow() {
        openItem(hdmi)
        // A test submitted with the default choice, Healthy, is recorded as PASS with the typed
        // notes.
        text("Test Product").performScrollTo().performClick()
        text("Test Notes").performTextInput("ok")
        text("Submit").performClick()
        rule.waitForIdle()
        val pass = runBlocking { repository.getLatestTestReport("HD-$tag").getOrThrow()!! }
        assertEquals("PASS" to "ok", pass.result to pass.notes)

        text("Test Product").performScrollTo().performClick()
        // Tapping Healthy opens the choice, where Defective is picked.
        text("Healthy").performClick()
        text("Defective").performClick()
        text("Test Notes").performTextInput("broken screen")
        text("Submit").performClick()
        rule.waitForIdle()
        // A defective result takes one unit out: 5 becomes 4.
        assertEquals(4, item("HD-$tag").stockQuantity)
        val faulty = runBlocking { repository.observeFaultyProducts().first() }.single { it.sku == "HD-$tag" }
        assertEquals("AWAITING_REPAIR" to "broken screen", faulty.status to faulty.inspectionNotes)
        // Goes back out of the item; the faulty row must then be reachable by scrolling.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        val faultyRow = hasText(hdmi) and hasText("Awaiting Repair")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(faultyRow)
        rule.onNode(faultyRow).assertIsDisplayed()
    }

    @Test
    fun detailHealthyTestWithoutNotesPassesAndDefectiveNeedsNotes() {
        openItem(hdmi)
        text("Test Product").performScrollTo().performClick()
        text("Healthy").performClick()
        text("Defective").performClick()
        // A defective result without notes cannot be submitted.
        text("Submit").assertIsNotEnabled()
        text("Defective").performClick()
        text("Healthy").performClick()
        text("Submit").performClick()
        rule.waitForIdle()
        val pass = runBlocking { repository.getLatestTestReport("HD-$tag").getOrThrow()!! }
        // With no notes typed, a healthy result stores "Pass" as its notes.
        assertEquals("PASS" to "Pass", pass.result to pass.notes)
    }

    @Test
    fun listStartTestAfterADefectTestsTheHealthyItem() {
        // After the reported issue, the lamp's latest report is a failure; the submit from the
        // list must replace it with a pass.
        stock("Floor lamp $tag", "FL-$tag", "Lamps $tag", 3)
        runBlocking { repository.reportIssueFromInventory(item("FL-$tag"), "flickers", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow() }
        rule.onNodeWithContentDescription("Inventory").performClick()
        // The first node with the DropdownList role is opened. The Lamps group is then picked
        // inside its popup rather than from the same text elsewhere on screen.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList))[0].performClick()
        rule.onNode(hasText("Lamps $tag") and hasAnyAncestor(isPopup())).performScrollTo().performClick()
        text("Submit").performClick()
        // Waits until no Start Test node remains before reading the report.
        rule.waitUntil { rule.onAllNodesWithText("Start Test").fetchSemanticsNodes().isEmpty() }
        val report = runBlocking { repository.getLatestTestReport("FL-$tag").getOrThrow()!! }
        assertEquals("PASS" to "Pass", report.result to report.notes)
    }

    @Test
    fun failedTestRecordKeepsTheItemsPhotos() {
        // A real temp file gives the photo a file: URI that the test can check afterwards.
        val photo = File.createTempFile("lamp", ".jpg")
        stock("Desk lamp $tag", "DL-$tag", "Lamps $tag", 2, listOf(Uri.fromFile(photo).toString()))
        openItem("Desk lamp $tag")
        text("Test Product").performScrollTo().performClick()
        // 501 characters is one over the notes limit of 500.
        text("Test Notes").performTextInput("x".repeat(501))
        text("Submit").performClick()
        rule.waitUntil { rule.onAllNodesWithText("Test notes must be 500 characters or less").fetchSemanticsNodes().isNotEmpty() }
        // The rejected submit leaves the item's photo file in place.
        assertTrue(photo.exists())
    }
}
