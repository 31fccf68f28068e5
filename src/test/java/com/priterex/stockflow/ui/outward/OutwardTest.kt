/*
 * Checks the sale flow against a stock of 8 units that each test seeds for a freshly signed-up
 * account. The flow is driven through the screen, through an inventory item, and through
 * OutwardViewModel alone. The screen test ends by reading from the repository the new stock level,
 * the sale record and its activity log entry.
 */
package com.priterex.stockflow.ui.outward

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import com.priterex.stockflow.tab
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OutwardTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = newRepository()
    /**
     * The tag is part of the product name, so a search for the tag and a text lookup both reach
     * this product.
     */
    private val hdmi = "HDMI 2m $tag"

    @Before
    fun signedInWithStock() {
        runBlocking {
            repository.signUp("outward.$tag@example.com", "Str0ng!pass").getOrThrow()
            repository.stockIn(hdmi, "HD-$tag", "Cables $tag", 8)
        }
        rule.waitForIdle()
    }

    private fun text(value: String) = rule.onNodeWithText(value)

    @Test
    fun saleDecrementsStockAndLogsIt() {
        rule.onNode(tab("Outward")).performClick()
        text("Tap to select a product").performClick()
        // The picker is scrolled until the tagged row is in the semantics tree, so it can be
        // clicked.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(hdmi))
        text(hdmi).performClick()
        // Each round finds the node showing the current count and clicks the third clickable
        // sibling beside it, going 1 → 2 → 3, which gives the 3 sold checked below.
        repeat(2) { text("${it + 1}").onSiblings().filter(hasClickAction())[2].performClick() }
        text("Stock available").performScrollTo().assertIsDisplayed()
        rule.onNodeWithContentDescription("Select date").performScrollTo().performClick()
        rule.runOnUiThread { (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Typing then clearing the buyer makes the empty field show its required error. Confirm
        // Sale must stay disabled until a name is typed.
        text("Buyer Name").performScrollTo().performTextInput("x")
        text("x").performTextReplacement("")
        text("Buyer name is required").assertIsDisplayed()
        text("Notes").performTextInput("counter sale")
        text("Confirm Sale").performScrollTo().assertIsNotEnabled()
        text("Buyer Name").performTextInput("Bob")
        text("Confirm Sale").performScrollTo().assertIsEnabled().performClick()
        rule.waitForIdle()
        val item = runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!! }
        // 8 − 3 leaves 5, which the repository marks LOW_STOCK.
        assertEquals(5 to "LOW_STOCK", item.stockQuantity to item.status)
        val sale = runBlocking { repository.observeOutwardSales().first() }.single { it.sku == "HD-$tag" }
        assertEquals(listOf<Any?>(3, "Bob", "counter sale"), listOf(sale.quantitySold, sale.buyerName, sale.notes))
        // The log entry is matched to the sale through relatedDocId, not by SKU.
        val log = runBlocking { repository.getActivityLogPage(limit = 100).getOrThrow() }.single { it.relatedDocId == sale.id }
        assertEquals("Outward", log.action)
    }

    @Test
    fun recordSaleFromInventoryPreselectsTheItem() {
        rule.onNode(tab("Inventory")).performClick()
        text("Search inventory…").performTextInput(tag)
        text(hdmi).performClick()
        // Record Sale on the item's detail must open the sale screen with that item already
        // chosen, shown by its SKU line and stock panel.
        text("Record Sale").performScrollTo().performClick()
        text("SKU: HD-$tag").assertIsDisplayed()
        text("Stock available").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun quantityRulesRefuseMoreThanTheStock() {
        // Asks for 9 of 8 units. The view model must report the shortfall and project 8 − 9 = −1
        // after the sale, and confirmSale must leave the stock at 8.
        val viewModel = OutwardViewModel(repository)
        val item = runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!! }
        rule.runOnUiThread {
            viewModel.selectProduct(item)
            viewModel.updateQuantity(9)
            viewModel.updateBillDate("01/03/2025")
            viewModel.updateBuyerName("Bob")
            viewModel.updateNotes("too many")
        }
        assertEquals("Only 8 units available", viewModel.uiState.value.quantityError)
        assertEquals(false to -1, viewModel.uiState.value.projection!!.isSufficient to viewModel.uiState.value.projection!!.quantityAfterSale)
        rule.runOnUiThread { viewModel.confirmSale {} }
        rule.waitForIdle()
        assertEquals(8, runBlocking { repository.getInventoryBySku("HD-$tag").getOrThrow()!!.stockQuantity })
    }
}
