/*
 * Shows one faulty stock item and lets the user choose what happens to it (sell or discard), add
 * optional comments and confirm the status change. FaultyDetailScreen reads detailState from
 * FaultyViewModel, asks the view model to load the item by id, and shows the loading, error or
 * item content in that order of priority. Every user choice goes back to the view model through
 * selectAction, updateDecisionComments and confirmStatusChange, and the screen only renders the
 * decision state it gets back. A local image URI opens a full-size preview dialog drawn on top of
 * the column, and ActionOption is the selectable card used for each action.
 */
package com.priterex.stockflow.ui.faulty

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import com.priterex.stockflow.data.model.FaultyAction
import com.priterex.stockflow.data.model.StockStatus
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.ImagePreviewDialog
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.PhotoGridView
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.StatusPill
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.AccentAlert
import com.priterex.stockflow.ui.theme.Background
import com.priterex.stockflow.ui.theme.OnSurfaceVariant
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.SurfaceVariant

/**
 * Stateless except for the preview URI: item data, the chosen action, the comments and the
 * submission flags all come from viewModel.detailState, so changes to them belong in the view
 * model.
 */
@Composable
fun FaultyDetailScreen(
    faultyId: String,
    onBack: () -> Unit,
    onConfirmed: () -> Unit,
    viewModel: FaultyViewModel = hiltViewModel()
) {
    // Collecting as state makes the screen recompose on each new detailState emission.
    val detailState by viewModel.detailState.collectAsState()

    // Keyed on faultyId, so the load runs once per id rather than on every recomposition, and runs
    // again when a different id is passed in.
    LaunchedEffect(faultyId) { viewModel.loadFaultyDetail(faultyId) }

    // Null means no preview dialog; a non-null URI shows the dialog. Plain remember keeps this
    // only while the composable stays in the composition.
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        StockFlowTopAppBar(title = "Update Status", onBack = onBack, actionIcon = Icons.Outlined.MoreVert, onActionClick = {})
        // Branch order matters: isLoading wins over error and item, so a state with both loading
        // and error set shows the spinner. If none of the three holds, only the top bar is drawn.
        when {
            detailState.isLoading -> LoadingState()
            // detailState is a delegated property, so Kotlin cannot smart-cast error after the
            // null check and it is read again with !!.
            detailState.error != null -> ErrorState(message = detailState.error!!, onRetry = { viewModel.loadFaultyDetail(faultyId) })
            detailState.item != null -> {
                // Copied into locals once so the rest of the block reads a single snapshot instead
                // of the delegated property each time.
                val item = detailState.item!!
                val decision = detailState.decision

                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Surface(shape = RoundedCornerShape(12.dp), color = AccentAlert.copy(alpha = 0.08f)) {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Outlined.Warning, null, Modifier.size(24.dp), tint = AccentAlert)
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text("Current Status:", style = MaterialTheme.typography.bodySmall, color = OnSurfaceVariant)
                                // The status string is matched by exact enum constant name;
                                // valueOf is case-sensitive, so "awaiting_repair" or an unknown
                                // value throws and falls back to AWAITING_REPAIR.
                                StatusPill(status = try { StockStatus.valueOf(item.status) } catch (e: Exception) { StockStatus.AWAITING_REPAIR })
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    Text(item.productName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    // A null serialNumber renders as "#N/A".
                    Text("SKU: ${item.sku} • Serial: #${item.serialNumber ?: "N/A"}", style = MaterialTheme.typography.bodyMedium, color = OnSurfaceVariant)

                    Spacer(Modifier.height(20.dp))

                    // Inspection notes
                    Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceContainerLowest) {
                        Column(Modifier.padding(16.dp)) {
                            Text("Inspection Notes", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(8.dp))
                            // The notes are wrapped in literal quote marks; this is display only.
                            Text("\"${item.inspectionNotes}\"", style = MaterialTheme.typography.bodyMedium, color = OnSurfaceVariant)
                        }
                    }

                    // Photos
                    if (item.photoUrls.isNotEmpty()) {
                        Spacer(Modifier.height(16.dp))
                        Text("Visual Verification", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(8.dp))
                        // The grid shows photoUrls, but a tap previews originalPhotoUrls at the
                        // same index when it exists. For example, with 3 display URLs and 2
                        // originals, tapping index 2 falls back to photoUrls[2]. An index beyond
                        // both lists yields null, so no dialog opens.
                        PhotoGridView(
                            photoUrls = item.photoUrls,
                            onPhotoClick = { idx -> 
                                activePreviewImageUri = item.originalPhotoUrls.getOrNull(idx) ?: item.photoUrls.getOrNull(idx)
                            }
                        )
                    }

                    Spacer(Modifier.height(24.dp))

                    // Required Action
                    Text("Required Action", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))

                    // Selection is derived from decision.selectedAction. Because it holds one
                    // value, at most one card is highlighted, and the view model decides what a
                    // repeated tap does.
                    ActionOption(
                        icon = Icons.Outlined.Payments,
                        title = FaultyAction.SELL.label,
                        description = "Sell item",
                        isSelected = decision.selectedAction == FaultyAction.SELL,
                        onClick = { viewModel.selectAction(FaultyAction.SELL) }
                    )

                    Spacer(Modifier.height(8.dp))

                    ActionOption(
                        icon = Icons.Outlined.Delete,
                        title = FaultyAction.DISCARD.label,
                        description = "Permanently remove from inventory",
                        isSelected = decision.selectedAction == FaultyAction.DISCARD,
                        onClick = { viewModel.selectAction(FaultyAction.DISCARD) }
                    )

                    Spacer(Modifier.height(16.dp))

                    // The text lives in the decision state, so each keystroke goes through
                    // updateDecisionComments and comes back as the new value.
                    StockFlowTextField(
                        value = decision.decisionComments,
                        onValueChange = viewModel::updateDecisionComments,
                        label = "Decision Comments (Optional)",
                        singleLine = false,
                        maxLines = 3
                    )

                    Spacer(Modifier.height(8.dp))

                    // A failed submission shows its message just above the confirm button and
                    // stays until the view model clears it.
                    if (decision.submissionError != null) {
                        Text(decision.submissionError!!, color = AccentAlert, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                    }

                    Spacer(Modifier.height(16.dp))

                    // Enablement comes from decision.isValid. onConfirmed is handed to the view
                    // model, which decides when to call it, so navigation away happens only from
                    // there.
                    PrimaryButton(
                        text = "Confirm Status Change",
                        onClick = { viewModel.confirmStatusChange(onConfirmed) },
                        enabled = decision.isValid,
                        isLoading = decision.isSubmitting,
                        trailingIcon = Icons.Outlined.ChevronRight
                    )

                    StockFlowFooter()
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }

    // Composed after the main Column, so the dialog is independent of the loading, error or item
    // branches and overlays whichever one is showing.
    if (activePreviewImageUri != null) {
        // activePreviewImageUri is a delegated local, so !! is needed after the null check;
        // dismissing sets it back to null to close the dialog.
        ImagePreviewDialog(
            imageUri = activePreviewImageUri!!,
            onDismiss = { activePreviewImageUri = null }
        )
    }
}

/**
 * A selectable action card whose look (border, tint, background and check mark) depends only on
 * isSelected; the tap is forwarded unchanged to the caller.
 */
@Composable
private fun ActionOption(icon: ImageVector, title: String, description: String, isSelected: Boolean, onClick: () -> Unit) {
    // A selected card gets a 2dp Primary border and a faint Primary fill; otherwise it gets a 1dp
    // OutlineVariant border. The click covers the full card width.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).then(if (isSelected) Modifier.border(2.dp, Primary, RoundedCornerShape(12.dp)) else Modifier.border(1.dp, OutlineVariant, RoundedCornerShape(12.dp))),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) Primary.copy(alpha = 0.05f) else MaterialTheme.colorScheme.surfaceContainerLowest
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(if (isSelected) Primary.copy(alpha = 0.12f) else SurfaceVariant), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(22.dp), tint = if (isSelected) Primary else OnSurfaceVariant)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the title and description all remaining width, pushing the check
            // mark to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(description, style = MaterialTheme.typography.bodySmall, color = OnSurfaceVariant)
            }
            if (isSelected) {
                // RoundedCornerShape(50) means 50 percent corners, so the badge around the check
                // mark is drawn as a circle.
                Surface(shape = RoundedCornerShape(50), color = Primary) {
                    Text("✓", color = androidx.compose.ui.graphics.Color.White, modifier = Modifier.padding(4.dp))
                }
            }
        }
    }
}
