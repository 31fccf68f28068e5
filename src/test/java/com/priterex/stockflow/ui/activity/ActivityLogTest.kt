/*
 * Tests the activity log screen and ActivityLogViewModel. Before each test the repository signs up
 * a user named Ann, then writes an inward, a sale and a passed test under this test's tag, and
 * each of these is logged. The UI test opens the log from the dashboard and taps into an entry.
 * The other tests build the view model directly, call loadMore and selectFilter on the UI thread,
 * and inspect uiState after waiting for idle.
 */
package com.priterex.stockflow.ui.activity

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.google.firebase.firestore.FirebaseFirestore
import com.priterex.stockflow.MainActivity
import com.priterex.stockflow.data.model.ActivityLog
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityLogTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tag = UUID.randomUUID().toString().take(6).uppercase()
    private val repository = newRepository()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun signedInAfterInwardSaleAndTest() {
        runBlocking {
            repository.signUp("activity.$tag@example.com", "Str0ng!pass").getOrThrow()
            repository.updateDisplayName("Ann").getOrThrow()
            repository.stockIn("HDMI $tag", "HD-$tag", "Cables $tag", 8)
            val item = repository.getInventoryBySku("HD-$tag").getOrThrow()!!
            repository.recordSale(item.id, item.productName, item.sku, 3, buyerName = "Bob", notes = null, currentStock = 8, userId = "u1", userName = "Ann").getOrThrow()
            repository.logTestPass(item, "ok", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow()
        }
        rule.waitForIdle()
    }

    private fun text(value: String) = rule.onNodeWithText(value)

    /**
     * Loads page after page until hasMore turns false, so the filters see every stored log, old
     * ones included.
     */
    private fun viewModelWithAllPages() = ActivityLogViewModel(repository).also { viewModel ->
        rule.waitForIdle()
        while (viewModel.uiState.value.hasMore) {
            rule.runOnUiThread { viewModel.loadMore() }
            rule.waitForIdle()
        }
    }

    @Test
    fun logListsNewestFirstUnderDateHeadingsAndOpensTheTestReport() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("View all"))
        text("View all").performClick()
        text("Today").assertIsDisplayed()
        // The description of the logged test pass, as the list shows it.
        val tested = "Ann tested HDMI $tag (HD-$tag) - Status: PASS. Notes: ok"
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(tested))
        text(tested).performClick()
        text("Test Report: HDMI $tag").assertIsDisplayed()
        text("Pass").assertIsDisplayed()
        text("Notes: ok").assertIsDisplayed()
        text("Close").performClick()
        rule.onNodeWithContentDescription("StockFlow").performClick()
        text("Yesterday").performClick()
        text("No matching logs").assertIsDisplayed()
    }

    @Test
    fun pagesAppendWithoutRepeats() {
        // Adds 70 more passes for the same item, so there is more than one page to load.
        runBlocking { repeat(70) { repository.logTestPass(repository.getInventoryBySku("HD-$tag").getOrThrow()!!, "run $it", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow() } }
        val viewModel = ActivityLogViewModel(repository)
        rule.waitForIdle()
        val first = viewModel.uiState.value.activities
        assertEquals(50, first.size)
        rule.runOnUiThread { viewModel.loadMore() }
        rule.waitForIdle()
        val two = viewModel.uiState.value.activities
        // loadMore appends: the first 50 entries stay as they were and in order, and the list
        // reaches 70.
        assertEquals(first, two.take(50))
        assertEquals(70, two.size)
        // No id repeats across the pages.
        assertEquals(two.size, two.map { it.id }.toSet().size)
        // No entry's createdAt is before the next one's, so the list runs newest first.
        assertTrue(two.zipWithNext().all { (a, b) -> !a.createdAt!!.before(b.createdAt) })
    }

    @Test
    fun timeFiltersKeepTheirWindows() {
        // Writes straight to the activityLog collection, bypassing the repository, so that
        // createdAt can be set in the past.
        val logs = FirebaseFirestore.getInstance().collection("activityLog")
        // document() makes the id first, and the same id goes into the stored log.
        fun write(description: String, createdAt: Date) = logs.document().let { it.set(ActivityLog(id = it.id, action = "Inward", description = description, createdAt = createdAt)) }
        write("yesterday $tag", Date(System.currentTimeMillis() - day))
        // 400 days back lies outside yesterday but inside two years.
        write("last year $tag", Date(System.currentTimeMillis() - 400 * day))
        val viewModel = viewModelWithAllPages()
        fun shown(filter: LogTimeFilter): List<String> {
            rule.runOnUiThread { viewModel.selectFilter(filter) }
            // Keeps only the two entries written here; the setup's descriptions also contain the
            // tag but begin with "Ann".
            return viewModel.uiState.value.filteredActivities.map { it.description }.filter { tag in it && " " in it && !it.startsWith("Ann") }
        }
        assertEquals(listOf("yesterday $tag"), shown(LogTimeFilter.YESTERDAY))
        assertEquals(emptyList<String>(), shown(LogTimeFilter.TODAY))
        // Newest first: yesterday's entry, then last year's.
        assertEquals(listOf("yesterday $tag", "last year $tag"), shown(LogTimeFilter.PAST_2_YEARS))
        assertEquals(listOf("yesterday $tag", "last year $tag"), shown(LogTimeFilter.ALL))
    }
}
