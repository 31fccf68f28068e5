/*
 * Drives the sign-up, sign-in, password-reset and dashboard screens of MainActivity under
 * Robolectric, finding nodes by their visible text. Each test begins signed out, so the app shows
 * the sign-in form. The helpers type into fields and tap buttons, waiting for idle after each
 * submit so the auth call and the screen change settle before any assert. Some tests also write
 * through the repository or read Firestore directly, then compare that data with what the screen
 * shows.
 */
package com.priterex.stockflow

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.google.firebase.auth.FirebaseAuth
import com.priterex.stockflow.data.remote.FirestoreSource
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthAndDashboardTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit makes a new instance for each test, so each test signs up under its own address.
     */
    private val tag = UUID.randomUUID().toString().take(6)
    private val email = "ann.$tag@example.company"
    private val password = "Str0ng!pass"

    @Before
    fun signedOut() {
        // Sign-out runs on the UI thread, and waiting for idle lets the app settle on the sign-in
        // form first.
        rule.runOnUiThread { FirebaseAuth.getInstance().signOut() }
        rule.waitForIdle()
    }

    private fun text(value: String) = rule.onNodeWithText(value)

    /**
     * Scrolling first brings buttons below the fold into view before the click.
     */
    private fun tap(value: String) = text(value).performScrollTo().performClick()

    private fun signUpAnn() {
        tap("No account? Create one")
        text("Name").performTextInput("Ann")
        text("Email").performTextInput(email)
        text("Password").performTextInput(password)
        tap("Sign Up")
        rule.waitForIdle()
    }

    private fun signIn(withPassword: String) {
        text("Email").performTextInput(email)
        text("Password").performTextInput(withPassword)
        tap("Sign In")
        rule.waitForIdle()
    }

    @Test
    fun signUpLandsOnDashboardAndWritesTheUser() {
        tap("No account? Create one")
        text("Password").performTextInput("short")
        tap("Sign Up")
        text("Name is required").assertIsDisplayed()
        // The rule text is matched as a substring and only the first match is checked, as the
        // message may show in more than one node.
        rule.onAllNodesWithText("Password must be at least 8 characters", substring = true)[0].assertIsDisplayed()
        text("Name").performTextInput("Ann")
        text("Email").performTextInput(email)
        text("Password").performTextInput("Str0ng!pass")
        tap("Sign Up")
        rule.waitForIdle()
        text("Ann").assertIsDisplayed()
        text("Inventory").assertIsDisplayed()
        // Reads back the user record that sign-up wrote under the new account's uid, to check its
        // name and e-mail.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val user = runBlocking { FirestoreSource().getUser(uid).getOrThrow()!! }
        assertEquals("Ann" to email, user.name to user.email)
    }

    @Test
    fun signInChecksFieldsAndPasswordThenSignOutReturns() {
        signUpAnn()
        text("Ann").performClick()
        text("Sign Out").performClick()
        rule.waitForIdle()
        // Submitting with both fields empty shows the e-mail rule.
        tap("Sign In")
        text("Email is required").assertIsDisplayed()
        signIn("Wr0ng!pass")
        // A wrong password shows the auth service's own error text on the form.
        text("The password is invalid or the user does not have a password.").assertIsDisplayed()
        text("Password").performTextInput("x")
        text("Show password").performClick()
        text("Hide password").assertIsDisplayed()
        text("Sign In").assertIsDisplayed()
    }

    @Test
    fun signInWithTheRightPasswordOpensDashboard() {
        signUpAnn()
        // Signs out through Firebase directly rather than the UI; the sign-in form then takes the
        // saved password.
        rule.runOnUiThread { FirebaseAuth.getInstance().signOut() }
        rule.waitForIdle()
        signIn(password)
        text("Ann").assertIsDisplayed()
    }

    @Test
    fun passwordResetFromSignInAndFromDashboard() {
        signUpAnn()
        text("Ann").performClick()
        text("Sign Out").performClick()
        text("Forgot password?").performScrollTo().performClick()
        text("Send link").performClick()
        // An empty reset dialog reports a blank e-mail, and the first node with that text is
        // checked.
        rule.onAllNodesWithText("Email cannot be blank")[0].assertIsDisplayed()
        // Two nodes read "Email": the form's field comes first and the dialog's second.
        rule.onAllNodesWithText("Email")[1].performTextInput(email)
        text("Send link").performClick()
        text("Reset link sent to $email").assertIsDisplayed()
        text("Close").performClick()
        // The dialog's field is the form's e-mail, so only the password is left to type.
        text("Password").performTextInput(password)
        tap("Sign In")
        text("Ann").performClick()
        text("Reset Password").performClick()
        rule.waitForIdle()
        // The dashboard's reset is confirmed by a toast, which is read through Robolectric's
        // ShadowToast.
        assertEquals("Password reset link sent to $email", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dashboardShowsTheCountsTheDataLayerHolds() {
        val repository = newRepository()
        runBlocking {
            // Stocks 5 units and sells 2 before signing up, so the dashboard opens with this data
            // already written.
            repository.stockIn("HDMI 2m", "HD-$tag", "Cables $tag", 5)
            val item = repository.getInventoryBySku("HD-$tag").getOrThrow()!!
            repository.recordSale(item.id, item.productName, item.sku, 2, buyerName = "Bob", notes = null, currentStock = 5, userId = "u1", userName = "Ann").getOrThrow()
        }
        signUpAnn()
        // Other tests' writes land in the same store, so the expected numbers come from
        // getDashboardStats, not constants.
        val stats = runBlocking { repository.getDashboardStats().getOrThrow() }
        rule.onAllNodesWithText(stats.totalStock.toString())[0].assertIsDisplayed()
        text("Sold Today").assertIsDisplayed()
        rule.onAllNodesWithText(stats.soldToday.toString())[0].assertIsDisplayed()
        val sale = "Ann recorded a sale for HDMI 2m (HD-$tag) — 2 units"
        // Scrolls the single scrollable container until the sale's entry is in view, so that it
        // can be clicked.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(sale))
        text(sale).performClick()
        rule.waitForIdle()
        // Tapping the entry opens a test report for its product; no test has been logged for it,
        // hence "No Test".
        text("Test Report: HDMI 2m").assertIsDisplayed()
        text("No Test").assertIsDisplayed()
    }
}
