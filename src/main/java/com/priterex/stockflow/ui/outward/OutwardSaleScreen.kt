/*
 * Builds the Compose form for recording an outward sale. The form state lives in OutwardViewModel:
 * the screen collects its uiState, inventoryItems and isLoadingInventory flows and sends every
 * edit back through the view model's update methods. The only state held here is a remembered
 * Calendar and DatePickerDialog for the bill date. A product is chosen through
 * ProductPickerDialog, which is shown only while uiState.showProductPicker is true and reports the
 * choice through selectProduct. Confirm Sale hands onComplete to confirmSale, so the view model
 * decides whether and when the caller is told the sale finished.
 */
package com.priterex.stockflow.ui.outward

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.ProductThumbnail
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.accentAlert
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.outlineVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.ui.theme.success
import com.priterex.stockflow.util.DateFormatter
import java.util.Calendar

/**
 * A non-null prefilledItemId is handed to the view model so a product can be preselected. Every
 * other value shown on screen is read from uiState, and no edit is kept locally.
 */
@Composable
fun OutwardSaleScreen(
    prefilledItemId: String?,
    onComplete: () -> Unit,
    onBack: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: OutwardViewModel = hiltViewModel()
) {
    // Each collectAsState recomposes the screen on every new emission. The delegated properties
    // cannot be smart-cast, which is why later null checks copy values into locals or use !!.
    val uiState by viewModel.uiState.collectAsState()
    val inventoryItems by viewModel.inventoryItems.collectAsState()
    val isLoadingInventory by viewModel.isLoadingInventory.collectAsState()
    val context = LocalContext.current

    // Auto-select product if pre-filled
    LaunchedEffect(prefilledItemId) {
        // A null id means the screen was opened without a product, so nothing is preselected and
        // the user must use the picker. The enclosing effect is keyed on the id, so recompositions
        // do not repeat the call; only a different id does.
        if (prefilledItemId != null) {
            viewModel.setPrefilledProduct(prefilledItemId)
        }
    }

    // The outer column does not scroll, so the top app bar stays fixed while the inner column
    // scrolls beneath it.
    Column(modifier = Modifier.fillMaxSize().background(background)) {
        StockFlowTopAppBar(
            subtitle = "StockFlow",
            onBackClick = onBack,
            section = "Outward Stock"
        )

        // imePadding comes before verticalScroll so the keyboard shrinks the scrolling viewport
        // and lower fields can be scrolled above it. The padding placed after the scroll modifier
        // insets the scrolled content rather than the viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // widthIn(max = 600.dp) followed by fillMaxWidth fills narrow screens but stops at
            // 600dp on wide ones. The parent's CenterHorizontally then centres the capped column.
            Column(
                modifier = Modifier.widthIn(max = 600.dp).fillMaxWidth()
            ) {
                Text(
                    text = "Record a new sale and update inventory",
                    style = MaterialTheme.typography.bodyMedium,
                    color = onSurfaceVariant
                )

                Spacer(Modifier.height(24.dp))

                // Product Selector
                Text("Select Product", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant, modifier = Modifier.padding(bottom = 6.dp))
                // The whole card is the tap target for the picker; the dialog appears only once
                // uiState.showProductPicker becomes true.
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.showProductPicker() },
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerLowest
                ) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Copying the selection into a local val allows the smart cast to
                        // non-null, which the delegated uiState property cannot provide.
                        val selected = uiState.selectedProduct
                        if (selected != null) {
                            // An empty photoUrls list gives null here, so only the first photo is
                            // ever passed to the thumbnail.
                            ProductThumbnail(photoUrl = selected.photoUrls.firstOrNull())
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(selected.productName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                                Text("SKU: ${selected.sku}", style = MaterialTheme.typography.bodySmall, color = onSurfaceVariant)
                            }
                        } else {
                            Icon(Icons.Outlined.Inventory2, contentDescription = null, tint = onSurfaceVariant)
                            Spacer(Modifier.width(12.dp))
                            Text("Tap to select a product", style = MaterialTheme.typography.bodyMedium, color = onSurfaceVariant, modifier = Modifier.weight(1f))
                        }
                        // The expand icon is drawn in both branches, so the card looks tappable
                        // with or without a selection.
                        Icon(Icons.Outlined.ExpandMore, contentDescription = "Select", tint = onSurfaceVariant)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Quantity Selector
                if (uiState.selectedProduct != null) {
                    Text("Quantity", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant, modifier = Modifier.padding(bottom = 6.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Minus is disabled at 1, so these buttons cannot take the quantity below
                        // 1. For example, 2 becomes 1 after one tap and the button then disables.
                        IconButton(
                            onClick = { viewModel.updateQuantity(uiState.quantity - 1) },
                            enabled = uiState.quantity > 1
                        ) {
                            Icon(Icons.Outlined.Remove, contentDescription = null)
                        }
                        Text(
                            text = uiState.quantity.toString(),
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.width(48.dp),
                            textAlign = TextAlign.Center
                        )
                        // Plus stays enabled while quantity is below the product's stockQuantity;
                        // with stock 5 it disables at 5. The ?: true fallback applies only when no
                        // product is selected, which this branch already rules out.
                        IconButton(
                            onClick = { viewModel.updateQuantity(uiState.quantity + 1) },
                            enabled = uiState.selectedProduct?.let { uiState.quantity < it.stockQuantity } ?: true
                        ) {
                            Icon(Icons.Outlined.Add, contentDescription = null)
                        }
                    }
                    // The banner appears only when the view model has produced a projection. Its
                    // tint and text both switch on isSufficient.
                    uiState.projection?.let { proj ->
                        Spacer(Modifier.height(8.dp))
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (proj.isSufficient) success.copy(alpha = 0.08f) else error.copy(alpha = 0.08f)
                        ) {
                            Text(
                                text = if (proj.isSufficient) "Stock available" else "Insufficient stock for ${uiState.quantity} units",
                                color = if (proj.isSufficient) success else error,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(12.dp)
                            )
                        }
                    }
                    // The !! follows the null check because uiState.quantityError cannot be
                    // smart-cast.
                    if (uiState.quantityError != null) {
                        Spacer(Modifier.height(4.dp))
                        Text(uiState.quantityError!!, color = accentAlert, style = MaterialTheme.typography.bodySmall)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // === DATE PICKER ===
                val calendar = remember { Calendar.getInstance() }
                // remember without keys builds the dialog once. It captures the first context and
                // view model and opens at the creation day; later opens reuse this same dialog
                // instance.
                val datePickerDialog = remember {
                    DatePickerDialog(
                        context,
                        { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
                            calendar.set(year, month, dayOfMonth)
                            // Only the formatted string reaches the view model, and the field
                            // shows it back through uiState.billDate.
                            viewModel.updateBillDate(DateFormatter.formatDate(calendar.time))
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                }

                // The no-op onValueChange together with readOnly means the picker callback is the
                // only way the bill date text changes.
                OutlinedTextField(
                    value = uiState.billDate,
                    onValueChange = { },
                    label = { Text("Bill Date") },
                    placeholder = { Text("Select date") },
                    modifier = Modifier.fillMaxWidth().clickable { datePickerDialog.show() },
                    readOnly = true,
                    enabled = true,
                    trailingIcon = {
                        IconButton(onClick = { datePickerDialog.show() }) {
                            // The trailing icon opens the same remembered dialog as a tap on the
                            // field.
                            Icon(Icons.Outlined.CalendarMonth, contentDescription = "Select date")
                        }
                    },
                    isError = uiState.billDateError != null,
                    supportingText = uiState.billDateError?.let {
                        { Text(it, color = accentAlert) }
                    },
                    shape = StockFlowShapeTokens.input,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        focusedBorderColor = if (uiState.billDateError != null) accentAlert else primary,
                        unfocusedBorderColor = if (uiState.billDateError != null) accentAlert else outlineVariant,
                        focusedLabelColor = primary,
                        unfocusedLabelColor = onSurfaceVariant,
                        cursorColor = primary,
                    ),
                    // The field is read-only, so a tap on it opens the date picker
                    interactionSource = remember { MutableInteractionSource() }.apply {
                        // The effect is keyed on the remembered interaction source, so a single
                        // collector runs while the field is composed. Every press Release, meaning
                        // the end of a tap on the read-only field, shows the dialog.
                        LaunchedEffect(this) {
                            interactions.collect {
                                if (it is PressInteraction.Release) {
                                    datePickerDialog.show()
                                }
                            }
                        }
                    }
                )

                // Reference number, material condition, buyer name and notes below forward every
                // keystroke to their view model update method. Only buyer name and notes receive
                // an error string from uiState.
                Spacer(Modifier.height(16.dp))

                // Product Reference No
                StockFlowTextField(
                    value = uiState.productRefNo,
                    onValueChange = { viewModel.updateProductRefNo(it) },
                    label = "Product Reference No"
                )

                Spacer(Modifier.height(16.dp))

                // Material Condition
                StockFlowTextField(
                    value = uiState.materialCondition,
                    onValueChange = { viewModel.updateMaterialCondition(it) },
                    label = "Material Condition (as on date)",
                    singleLine = false,
                    maxLines = 2
                )

                Spacer(Modifier.height(16.dp))

                // Buyer Name
                StockFlowTextField(
                    value = uiState.buyerName,
                    onValueChange = { viewModel.updateBuyerName(it) },
                    label = "Buyer Name",
                    error = uiState.buyerNameError
                )

                Spacer(Modifier.height(16.dp))

                // Notes
                StockFlowTextField(
                    value = uiState.notes,
                    onValueChange = { viewModel.updateNotes(it) },
                    label = "Notes",
                    error = uiState.notesError,
                    singleLine = false,
                    maxLines = 3
                )

                // The delivery row below is fixed text and reads no state.
                Spacer(Modifier.height(16.dp))

                // Est. Delivery display
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Outlined.LocalShipping, contentDescription = null, tint = onSurfaceVariant, modifier = Modifier.size(16.dp))
                    Text("Est. Delivery — Transaction Pending Verification", style = MaterialTheme.typography.bodySmall, color = onSurfaceVariant)
                }

                Spacer(Modifier.height(24.dp))

                // A submission error from the last confirm attempt is shown just above the button,
                // and !! follows the null check for the same smart-cast reason.
                if (uiState.submissionError != null) {
                    Text(uiState.submissionError!!, color = accentAlert, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(12.dp))
                }

                // The button is enabled only while uiState.isValid is true and shows its loading
                // state while isSubmitting is true.
                PrimaryButton(
                    text = "Confirm Sale",
                    onClick = { viewModel.confirmSale(onComplete) },
                    enabled = uiState.isValid,
                    isLoading = uiState.isSubmitting,
                    icon = Icons.Outlined.CheckCircle
                )

                // The footer and trailing spacer are placed inside the scrolled column, so they
                // appear only after scrolling to the end.
                StockFlowFooter()
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // Product Picker Dialog
    if (uiState.showProductPicker) {
        // The dialog is placed outside the form columns and drawn while the flag is set. onSelect
        // only calls selectProduct, so whether the picker closes after a choice depends on the
        // view model. onDismiss handles both outside taps and the Close button.
        ProductPickerDialog(
            items = inventoryItems,
            isLoading = isLoadingInventory,
            onSelect = { viewModel.selectProduct(it) },
            onDismiss = { viewModel.hideProductPicker() }
        )
    }
}

/**
 * The dialog is stateless: it renders the list it is given and reports the choice or dismissal
 * through its callbacks.
 */
@Composable
private fun ProductPickerDialog(
    items: List<InventoryItem>,
    isLoading: Boolean,
    onSelect: (InventoryItem) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Select Product") },
        text = {
            when {
                // Loading is checked before emptiness, so an empty list that is still loading
                // shows the loading state rather than "No inventory items available."
                isLoading -> LoadingState()
                items.isEmpty() -> Text("No inventory items available.", color = onSurfaceVariant)
                else -> {
                    LazyColumn {
                        // Rows are keyed by item id, so ids must be unique within the list because
                        // LazyColumn rejects duplicate keys. Stable keys keep each row's identity
                        // when the list changes.
                        items(items, key = { it.id }) { item ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { onSelect(item) }.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // As on the selection card, only the first photo URL is used, or
                                // null when the item has none.
                                ProductThumbnail(photoUrl = item.photoUrls.firstOrNull())
                                Spacer(Modifier.width(12.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(item.productName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                                    // Stock is shown for every row and no item is filtered out, so
                                    // zero-stock products can still be picked here.
                                    Text("SKU: ${item.sku} • Stock: ${item.stockQuantity}", style = MaterialTheme.typography.bodySmall, color = onSurfaceVariant)
                                }
                                // The chevron has no click handler of its own; the whole row's
                                // clickable performs the selection.
                                Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } }
    )
}
