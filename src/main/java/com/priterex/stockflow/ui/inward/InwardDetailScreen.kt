/*
 * Shows the full record of one inward stock entry. The screen reads the view model's detail state
 * and starts a load keyed on the entry id. It then shows one of four views: loading, error, not
 * found, or the entry's content. The content lists fixed fields through DetailRow, optional item
 * detail rows and a photo grid. Tapping a photo sets a local preview URI, and that URI opens a
 * dialog drawn outside the main column. The screen never fills detailState itself, so data only
 * arrives through loadInwardDetail.
 */
package com.priterex.stockflow.ui.inward

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.ImagePreviewDialog
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.PhotoGridView
import com.priterex.stockflow.ui.components.StatusPillFromString
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.util.DateFormatter
import com.priterex.stockflow.util.NumberFormatter

@Composable
fun InwardDetailScreen(
    entryId: String?,
    onBack: () -> Unit,
    viewModel: InwardViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each emission of detailState, and its isLoading,
    // error and entry fields decide which branch renders.
    val state by viewModel.detailState.collectAsState()

    // Null means no preview is open. Because this uses remember and not rememberSaveable, an open
    // preview is lost when the activity is recreated.
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }

    // Keying on entryId reruns the load only when the id changes, not on every recomposition. A
    // null id never triggers a load, so the screen shows whatever detailState already holds.
    LaunchedEffect(entryId) {
        if (entryId != null) {
            viewModel.loadInwardDetail(entryId)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        StockFlowTopAppBar(
            title = "Inward Entry Details",
            onBack = onBack
        )

        // The checks run in order, so a state that is both loading and errored shows the loading
        // view, and the error appears only after isLoading turns false.
        if (state.isLoading) {
            LoadingState()
        } else if (state.error != null) {
            // The !! holds because of the null check on the line above. Retry repeats the same
            // load call, and it does nothing when entryId is null.
            ErrorState(message = state.error!!, onRetry = { if (entryId != null) viewModel.loadInwardDetail(entryId) })
        } else {
            val entry = state.entry
            // This branch runs when nothing is loading, there is no error and no entry is present,
            // as happens when entryId is null and nothing was loaded before.
            if (entry == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = "Entry not found", color = onSurfaceVariant)
                }
            } else {
                // verticalScroll comes before padding, so the 16dp padding scrolls along with the
                // content instead of staying fixed.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                ) {
                    // Status Header Banner
                    StatusPillFromString(rawStatus = entry.status)
                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = entry.productName,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "SKU: ${entry.sku}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = onSurfaceVariant
                    )

                    Spacer(modifier = Modifier.height(20.dp))
                    HorizontalDivider()
                    Spacer(modifier = Modifier.height(16.dp))

                    // Basic details table grid
                    Surface(
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.surfaceContainerLowest
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            DetailRow(label = "Inward Number", value = entry.inwardNumber)
                            // ifBlank turns an empty or whitespace-only date into a dash. Fields
                            // such as inwardNumber or invoiceNo are shown exactly as stored, even
                            // when blank.
                            DetailRow(label = "Inward Date", value = entry.inwardDate.ifBlank { "—" })
                            DetailRow(label = "Product Name", value = entry.productName)
                            DetailRow(label = "SKU", value = entry.sku)
                            DetailRow(label = "Group", value = entry.groupName)
                            DetailRow(label = "Supplier Name", value = entry.supplierName)
                            // The quantity goes through NumberFormatter rather than being printed
                            // directly, so its display depends on that formatter.
                            DetailRow(label = "Quantity Inward", value = NumberFormatter.formatNumber(entry.quantityInward))
                            DetailRow(label = "Invoice No", value = entry.invoiceNo)
                            DetailRow(label = "Invoice Date", value = entry.invoiceDate.ifBlank { "—" })
                            // createdAt is formatted by DateFormatter.formatFull, while the inward
                            // and invoice dates above are shown as their raw strings.
                            DetailRow(label = "Created At", value = DateFormatter.formatFull(entry.createdAt))
                            
                            // Resolve Inspected By name mapping: a 28-character value without
                            // spaces or '@' is treated as a user id rather than a readable name
                            val currentUserId = viewModel.currentUserId
                            val resolvedInspectedBy =
                                if (entry.inspectedBy.length == 28 && !entry.inspectedBy.contains(" ") && !entry.inspectedBy.contains("@")) {
                                    // Only an id equal to the signed-in user's id resolves to a
                                    // real name. The order is display name, then email, then
                                    // "Staff". For example, a matching id with a null display name
                                    // shows the email, and any other user's id shows "Staff".
                                    if (entry.inspectedBy == currentUserId) {
                                        viewModel.currentUserDisplayName ?: viewModel.currentUserEmail ?: "Staff"
                                    } else {
                                        "Staff"
                                    }
                                } else {
                                    // Values that fail the id test are shown as stored, such as
                                    // names with spaces or email addresses. A blank value becomes
                                    // a dash.
                                    entry.inspectedBy.ifBlank { "—" }
                                }
                            DetailRow(label = "Inspected By", value = resolvedInspectedBy)
                        }
                    }

                    // Dynamic fields listing
                    if (entry.dynamicFields.isNotEmpty()) {
                        // This whole section is skipped when there are no dynamic fields, so no
                        // empty card or heading appears.
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Item Details",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Surface(
                            shape = MaterialTheme.shapes.medium,
                            color = MaterialTheme.colorScheme.surfaceContainerLowest
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                // Each key/value pair becomes one row, labelled by its key, in the
                                // collection's iteration order.
                                entry.dynamicFields.forEach { (key, value) ->
                                    DetailRow(label = key, value = value)
                                }
                            }
                        }
                    }

                    // Gallery Images
                    if (entry.photoUrls.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Visual Verification",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // A tapped photo opens the preview. The same index
                        // is looked up in originalPhotoUrls first, falling back to photoUrls when
                        // the original list has no item at that index. If neither has one, the
                        // preview stays closed.
                        PhotoGridView(
                            photoUrls = entry.photoUrls,
                            onPhotoClick = { index -> activePreviewImageUri = entry.originalPhotoUrls.getOrNull(index) ?: entry.photoUrls.getOrNull(index) }
                        )
                    }

                    // The footer and the final spacer sit inside the scrolling column, so they
                    // appear after the last section shown, whichever optional sections are
                    // present.
                    StockFlowFooter()
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }

    // Preview dialog
    if (activePreviewImageUri != null) {
        // The dialog is drawn after the outer Column and outside the loading and error branches.
        // The !! holds because of the null check just above. Dismissing sets the URI back to null,
        // which removes the dialog on the next recomposition.
        ImagePreviewDialog(
            imageUri = activePreviewImageUri!!,
            onDismiss = { activePreviewImageUri = null }
        )
    }
}

/**
 * Places a label on the left and its value on the right, with SpaceBetween pushing them to
 * opposite edges. The value is capped at 200dp wide, so long text wraps instead of crowding out
 * the label. Top alignment keeps the label level with the first line of a wrapped value.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = onSurfaceVariant
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall,
            color = onSurface,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.widthIn(max = 200.dp)
        )
    }
}
