/*
 * Tests the Faulty screen. Before each test a new account is signed up, two products are stocked
 * and reported defective, leaving two rows awaiting repair, and the Faulty tab is opened. One test
 * makes a Sell decision through the UI and checks the stored row and its log. The other sets a
 * status through the repository and checks that the status chips narrow the list.
 */
package com.priterex.stockflow.ui.faulty

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import com.priterex.stockflow.tab
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaultyTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = newRepository()
    private val hdmi = "HDMI 2m $tag"

    /**
     * Stocks 2 units and reports an issue on the item, which raises a faulty row.
     */
    private fun reportDefect(name: String, sku: String, notes: String) = runBlocking {
        repository.stockIn(name, sku, "Cables $tag", 2)
        val item = repository.getInventoryBySku(sku).getOrThrow()!!
        repository.reportIssueFromInventory(item, notes, "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow()
    }

    @Before
    fun signedInWithTwoDefects() {
        // The UI then opens signed in, so the Faulty tab can be reached.
        runBlocking { repository.signUp("faulty.$tag@example.com", "Str0ng!pass").getOrThrow() }
        reportDefect(hdmi, "HD-$tag", "broken screen")
        reportDefect("USB hub $tag", "UH-$tag", "dead port")
        // tab matches the bottom bar's Tab role, not other "Faulty" text.
        rule.onNode(tab("Faulty")).performClick()
    }

    private fun text(value: String) = rule.onNodeWithText(value)

    @Test
    fun sellDecisionChangesStatusAndIsLogged() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(hdmi))
        // Matching name and status together picks this product's row.
        rule.onNode(hasText(hdmi) and hasText("Awaiting Repair")).performClick()
        // Confirm stays disabled until a decision is picked.
        text("Confirm Status Change").performScrollTo().assertIsNotEnabled()
        text("Sell").performScrollTo().performClick()
        text("Decision Comments (Optional)").performTextInput("refurbished")
        text("Confirm Status Change").performScrollTo().assertIsEnabled().performClick()
        rule.waitForIdle()
        val faulty = runBlocking { repository.observeFaultyProducts().first() }.single { it.sku == "HD-$tag" }
        // Sell maps to status SOLD and action SELL, with the typed comments stored.
        assertEquals(listOf("SOLD", "SELL", "refurbished"), listOf(faulty.status, faulty.requiredAction, faulty.decisionComments))
        // The change is logged as Maintenance and linked to the faulty row by relatedDocId.
        val log = runBlocking { repository.getActivityLogPage(limit = 100).getOrThrow() }.first { it.relatedDocId == faulty.id }
        assertEquals("Maintenance", log.action)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(hdmi))
        rule.onNode(hasText(hdmi) and hasText("Sold")).assertIsDisplayed()
    }

    @Test
    fun statusFilterNarrowsTheList() {
        runBlocking {
            val hub = repository.observeFaultyProducts().first().single { it.sku == "UH-$tag" }
            // Discards the hub through the repository, so only the hub matches the Discarded chip.
            repository.updateFaultyProductStatus(hub.id, "DISCARDED", "DISCARD", null, "u1", "Ann").getOrThrow()
        }
        // The chip row comes before the list, so the first match is the filter chip.
        rule.onAllNodesWithText("Discarded")[0].performClick()
        text("USB hub $tag").assertIsDisplayed()
        text(hdmi).assertDoesNotExist()
        // The first "Awaiting Repair" node is the chip, by the same order as the Discarded chip
        // above.
        rule.onAllNodesWithText("Awaiting Repair")[0].performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(hdmi))
        text("USB hub $tag").assertDoesNotExist()
    }
}
