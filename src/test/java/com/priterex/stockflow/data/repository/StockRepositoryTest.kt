/*
 * Checks StockRepository's rules with no UI: sign-up and login checks, inward-entry cleaning and
 * SKU checks, approval and rejection, sales against stock, faulty-status checks, dashboard counts
 * and the latest test report per SKU. Each test runs its suspend calls inside runBlocking and
 * writes under SKUs that carry its own tag. Where totals include other tests' data, a test
 * compares readings taken before and after instead of fixed numbers.
 */
package com.priterex.stockflow.data.repository

import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.newRepository
import com.priterex.stockflow.stockIn
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// The stand-ins keep their data for the whole run, so every test writes under names of its own.
class StockRepositoryTest {
    /**
     * A plain repository with no activity or rule around it; its calls go straight to the data
     * sources.
     */
    private val repository = newRepository()
    private val tag = UUID.randomUUID().toString().take(6).uppercase()

    private suspend fun approvedEntry(sku: String, quantity: Int) = repository.stockIn("HDMI 2m", sku, "Cables $tag", quantity)

    @Test
    fun signUpAndLoginRules() = runBlocking {
        val email = "ann.$tag@example.com".lowercase()
        // A short password fails several rules at once, and the message names them, including
        // length and uppercase.
        val weak = repository.signUp(email, "short").exceptionOrNull()!!.message!!
        assertTrue(weak.contains("at least 8 characters") && weak.contains("uppercase"))
        assertEquals("Invalid email format", repository.signUp("ann@", "Str0ng!pass").exceptionOrNull()?.message)
        assertEquals(email, repository.signUp(email, "Str0ng!pass").getOrThrow().email)
        // Logs out so that the logins below start with no session.
        repository.logout()
        assertTrue(repository.login(email, "Wr0ng!pass").isFailure)
        assertEquals("Password cannot be empty", repository.login(email, "").exceptionOrNull()?.message)
        assertEquals(email, repository.login(email, "Str0ng!pass").getOrThrow().email)
        // With no display name set, the name reported is the e-mail.
        assertEquals(email, repository.getCurrentUserDisplayName())
    }

    @Test
    fun createInwardEntrySanitisesAndChecksSku() = runBlocking {
        // The angle brackets are stripped before the name is stored, so "<HDMI> 2m" reads back as
        // "HDMI 2m".
        val entry = InwardStockEntry(productName = "<HDMI> 2m", sku = "HD-$tag", quantityInward = 1)
        val id = repository.createInwardEntry(entry).getOrThrow()
        assertEquals("HDMI 2m", repository.getInwardEntry(id).getOrThrow()!!.productName)
        // Two characters is under the 3–50 range.
        assertEquals("SKU must be between 3 and 50 characters", repository.createInwardEntry(entry.copy(sku = "AB")).exceptionOrNull()?.message)
        // The space makes "AB 12" fail the character check, though its length is fine.
        assertEquals("SKU contains invalid characters", repository.createInwardEntry(entry.copy(sku = "AB 12")).exceptionOrNull()?.message)
        // Stripping leaves "<>" empty, so the blank check sees the cleaned name.
        assertEquals("Product name cannot be blank", repository.createInwardEntry(entry.copy(productName = "<>")).exceptionOrNull()?.message)
    }

    @Test
    fun approvalAddsThenIncrementsInventoryAndLogs() = runBlocking {
        val sku = "HD-$tag"
        // Two approvals of one SKU, 5 then 3, must give one inventory item holding 8.
        approvedEntry(sku, 5)
        approvedEntry(sku, 3)
        val item = repository.getInventoryBySku(sku).getOrThrow()!!
        assertEquals(8, item.stockQuantity)
        // Takes the first emission of the entries flow as the current list.
        val approved = repository.observeInwardEntries().first().filter { it.sku == sku }
        assertEquals(listOf("APPROVED", "APPROVED"), approved.map { it.status })
        val logs = repository.getActivityLogPage(limit = 100).getOrThrow().filter { it.sku == sku }
        // Each approval writes one Inward log.
        assertEquals(2, logs.count { it.action == "Inward" })
    }

    @Test
    fun rejectionRaisesAwaitingRepairFaultyProduct() = runBlocking {
        val groupId = repository.createGroup("Hubs $tag").getOrThrow()
        val entry = InwardStockEntry(productName = "USB hub", sku = "UH-$tag", groupId = groupId, groupName = "Hubs $tag", quantityInward = 1)
        val id = repository.createInwardEntry(entry).getOrThrow()
        repository.rejectInwardEntry(entry.copy(id = id), "u1", "Ann", "cracked case", emptyList(), emptyList()).getOrThrow()
        // single fails unless exactly one faulty row exists for the rejected SKU.
        val faulty = repository.observeFaultyProducts().first().single { it.sku == "UH-$tag" }
        assertEquals("AWAITING_REPAIR", faulty.status)
        assertEquals("cracked case", faulty.inspectionNotes)
        assertEquals("REJECTED", repository.getInwardEntry(id).getOrThrow()!!.status)
    }

    @Test
    fun recordSaleRefusesOverdraftAndRecomputesStatus() = runBlocking {
        val sku = "HD-$tag"
        approvedEntry(sku, 25)
        val item = repository.getInventoryBySku(sku).getOrThrow()!!
        val refused = repository.recordSale(item.id, item.productName, sku, 26, buyerName = "Bob", notes = null, currentStock = 25, userId = "u1", userName = "Ann")
        // Asking for 26 of 25 fails with both numbers in the message and leaves the stock
        // untouched.
        assertEquals("Insufficient stock: 25 available, 26 requested", refused.exceptionOrNull()?.message)
        assertEquals(25, repository.getInventoryItem(item.id).getOrThrow()!!.stockQuantity)
        repository.recordSale(item.id, item.productName, sku, 10, buyerName = "Bob", notes = "counter", currentStock = 25, userId = "u1", userName = "Ann").getOrThrow()
        val after = repository.getInventoryItem(item.id).getOrThrow()!!
        assertEquals(15, after.stockQuantity)
        // 25 − 10 leaves 15, which this item reports as LOW_STOCK.
        assertEquals("LOW_STOCK", after.status)
        assertEquals("Bob", repository.observeOutwardSales().first().single { it.sku == sku }.buyerName)
    }

    @Test
    fun faultyStatusMustBeKnown() = runBlocking {
        // Any faulty id, or "missing" when none exists; the status is rejected with the same
        // message either way.
        val faultyId = repository.observeFaultyProducts().first().firstOrNull()?.id ?: "missing"
        val result = repository.updateFaultyProductStatus(faultyId, "BROKEN", null, null, "u1", "Ann")
        assertEquals("Invalid status value: BROKEN", result.exceptionOrNull()?.message)
        // A known status on an unknown id still fails.
        assertTrue(repository.updateFaultyProductStatus("no-such-id", "SOLD", "SELL", "ok", "u1", "Ann").isFailure)
    }

    @Test
    fun dashboardCountsWhatWasWritten() = runBlocking {
        // Read through a new repository before and after, so only the differences are checked.
        val before = newRepository().getDashboardStats().getOrThrow()
        val sku = "HD-$tag"
        approvedEntry(sku, 7)
        repository.createInwardEntry(InwardStockEntry(productName = "Pending", sku = "PE-$tag", quantityInward = 1)).getOrThrow()
        val item = repository.getInventoryBySku(sku).getOrThrow()!!
        repository.recordSale(item.id, item.productName, sku, 2, buyerName = "Bob", notes = null, currentStock = 7, userId = "u1", userName = "Ann").getOrThrow()
        // The copy passes the 5 units left after the sale, and reporting the issue takes one more,
        // so the total grows by 7 − 2 − 1 = 4.
        repository.reportIssueFromInventory(item.copy(stockQuantity = 5), "broken", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow()
        val after = newRepository().getDashboardStats().getOrThrow()
        assertEquals(before.totalStock + 4, after.totalStock)
        assertEquals(before.soldToday + 2, after.soldToday)
        // The unapproved PE entry is the one new pending inspection.
        assertEquals(before.pendingInspections + 1, after.pendingInspections)
        assertEquals(before.faultyItems + 1, after.faultyItems)
    }

    @Test
    fun latestTestReportReadsPassFailedAndNone() = runBlocking {
        val sku = "HD-$tag"
        approvedEntry(sku, 3)
        // Before any test is logged the report still exists, with the result "NONE".
        assertEquals("NONE", repository.getLatestTestReport(sku).getOrThrow()!!.result)
        val item = repository.getInventoryBySku(sku).getOrThrow()!!
        repository.logTestPass(item, "ok", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow()
        val pass = repository.getLatestTestReport(sku).getOrThrow()!!
        assertEquals("PASS" to "ok", pass.result to pass.notes)
        Thread.sleep(5) // the latest log is the one with the later time
        repository.reportIssueFromInventory(item, "broken screen", "u1", "Ann", emptyList(), emptyList(), Date()).getOrThrow()
        val failed = repository.getLatestTestReport(sku).getOrThrow()!!
        // Reporting an issue counts as a failed test, and its notes become the report's notes.
        assertEquals("FAILED" to "broken screen", failed.result to failed.notes)
    }
}
