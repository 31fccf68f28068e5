/*
 * Shows one inventory item in Compose, loaded by id through the injected view model, with inline
 * editing of description, unit price and low-stock threshold, and a dialog that records a product
 * test with photo attachments. The main composable collects detailState and allItems from the view
 * model, while remembered local state holds the dialog flags, the chosen group and reference
 * number, the defect flag, the notes and the attached photo Uris. Photos come from the gallery
 * through GetContent, or from the camera through TakePicture into a cache file exposed by
 * FileProvider, after a permission request if CAMERA is not granted yet. The test dialog matches
 * the chosen group and reference number against allItems to find the item whose result is sent to
 * recordTestResult. Standalone dropdown composables and small MutableState helpers follow, and the
 * Context and File extensions at the end supply the capture file, its Uri and the permission
 * check.
 */
package com.priterex.stockflow.ui.inventory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.ui.components.ErrorState
import com.priterex.stockflow.ui.components.ImagePreviewDialog
import com.priterex.stockflow.ui.components.ImageSourceDialog
import com.priterex.stockflow.ui.components.LoadingState
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.ProductThumbnail
import com.priterex.stockflow.ui.components.SecondaryButton
import com.priterex.stockflow.ui.components.StatusPill
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.GlassColors
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.neutral
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.outline
import com.priterex.stockflow.ui.theme.outlineVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.util.DateFormatter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws the item's details and then, after the main column, the test dialog, the image preview and
 * the image-source dialog, so they are composed over the screen. onNavigateToOutward receives the
 * item's id from Record Sale, and onBack goes to the top bar's back action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryDetailScreen(
    itemId: String,
    onNavigateToOutward: (String) -> Unit,
    onNavigateToFaulty: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: InventoryViewModel = hiltViewModel()
) {
    // Every emission of detailState recomposes the screen. The loading flag, error, item, editing
    // flag and the edit strings all come from this one state object.
    val detailState by viewModel.detailState.collectAsState()
    // showTestDialog both composes the test dialog and keys the effect that prefills its form.
    var showTestDialog by remember { mutableStateOf(false) }
    // A non-null value opens ImagePreviewDialog. It holds either a stored photo URL of the item or
    // the string form of an attached Uri.
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    var showImageSourceDialog by remember { mutableStateOf(false) }
    // Set just before each camera launch, so that the TakePicture callback, which reports only
    // success, knows which Uri the camera wrote to.
    var tempPhotoUri by remember { mutableStateOf<Uri?>(null) }
    // Kept as a MutableState, not a delegate, so that lambdas read and write .value directly. Each
    // change assigns a new list built with + or filter, and that new list is what triggers
    // recomposition.
    val testPhotoUris = remember { mutableStateOf<List<Uri>>(emptyList()) }

    // GetContent yields null when the user backs out, and listOfNotNull turns that into an empty
    // list. For example, [a] + listOfNotNull(null) leaves [a].
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? -> testPhotoUris.value = testPhotoUris.value + listOfNotNull(uri) }

    // The Uri is appended only when the capture succeeded and tempPhotoUri was set. A cancelled
    // capture leaves the list unchanged.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (success && tempPhotoUri != null) { testPhotoUris.value = testPhotoUris.value + tempPhotoUri!! }
    }

    // When the permission is granted, this takes the same steps as the direct camera path: a new
    // cache file, its FileProvider Uri, then the camera launch. When it is denied, nothing
    // happens.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            val photoFile = context.createImageFile()
            tempPhotoUri = photoFile.toUriUsingFileProvider(context)
            cameraLauncher.launch(tempPhotoUri!!)
        }
    }

    // These four values form the test dialog's fields. They outlive the dialog because they are
    // remembered at screen level, and the effect below resets them whenever the dialog opens.
    var selectedGroup by remember { mutableStateOf("") }
    var selectedRefNo by remember { mutableStateOf("") }
    var isDefective by remember { mutableStateOf(false) }
    var testNotes by remember { mutableStateOf("") }

    // Runs when the dialog opens, and again if the item is replaced while the dialog is open. It
    // preselects the item's own group and reference number and clears the status and notes. When
    // the dialog closes the effect still runs, but the condition is false, so the form is kept as
    // it was.
    LaunchedEffect(showTestDialog, detailState.item) {
        val currentItem = detailState.item
        if (showTestDialog && currentItem != null) {
            selectedGroup = currentItem.groupName
            selectedRefNo = currentItem.referenceNo
            isDefective = false
            testNotes = ""
        }
    }

    // Keyed on itemId, so a recomposition does not reload the item. Only a different id calls
    // loadItemDetail again.
    LaunchedEffect(itemId) {
        viewModel.loadItemDetail(itemId)
    }

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        // The Edit action is passed only while not editing. In edit mode both the icon and the
        // callback are null, so the bar receives no action.
        StockFlowTopAppBar(
            title = "Product Details",
            onBackClick = onBack,
            actionIcon = if (!detailState.isEditing) Icons.Outlined.Edit else null,
            onActionClick = if (!detailState.isEditing) viewModel::startEditing else null
        )

        // The order of the branches decides precedence: loading beats error, and error beats item.
        // For example, when isLoading is true and a previous item is still present, only
        // LoadingState is shown. When none of the three applies, nothing is drawn below the bar.
        when {
            detailState.isLoading -> LoadingState()
            // Retry calls loadItemDetail again with the same itemId.
            detailState.error != null -> ErrorState(detailState.error!!, onRetry = { viewModel.loadItemDetail(itemId) })
            detailState.item != null -> {
                // Read once into a local so that every section of the column below uses the same
                // item instance.
                val item = detailState.item!!
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    // Item metadata
                    Text(text = item.productName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = onSurface)
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "SKU: ${item.sku}", style = MaterialTheme.typography.bodyMedium, color = neutral)
                        Text(text = "  •  ", color = outline)
                        Text(text = item.groupName, style = MaterialTheme.typography.bodySmall, color = primary, fontWeight = FontWeight.Medium)
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))

                    // Only the first stored photo is shown. Tapping it opens the preview with that
                    // same URL string.
                    if (item.photoUrls.isNotEmpty()) {
                        ProductThumbnail(
                            photoUrl = item.photoUrls.first(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                                .clickable { activePreviewImageUri = item.photoUrls.first() }
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        // A negative stock count is shown as 0, so -3 displays as "0". A null or
                        // blank supplier displays as an em dash.
                        StatItem(label = "Stock", value = maxOf(0, item.stockQuantity).toString())
                        StatItem(label = "Supplier", value = if (item.supplier.isNullOrBlank()) "—" else item.supplier)
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Each date line appears only when its value is present. The check date brings
                    // its own 4dp spacer, so no gap is left when that date is missing.
                    if (item.dateAdded != null) {
                        Text(
                            "Added: ${DateFormatter.formatFull(item.dateAdded)}",
                            style = MaterialTheme.typography.bodySmall,
                            color = onSurfaceVariant
                        )
                    }
                    
                    if (item.lastCheckDate != null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "Product Checked: ${DateFormatter.formatFull(item.lastCheckDate!!)}",
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Medium,
                            color = onSurfaceVariant
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider()
                    Spacer(modifier = Modifier.height(16.dp))

                    Text("Description", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // In edit mode the three fields show the view model's edit strings, and each
                    // keystroke is sent back through its update method, so the text on screen is
                    // whatever the view model holds. The keyboard types are input hints only; the
                    // values stay strings here.
                    if (detailState.isEditing) {
                        StockFlowTextField(
                            value = detailState.editDescription,
                            onValueChange = { viewModel.updateEditDescription(it) },
                            label = "Description",
                            singleLine = false,
                            maxLines = 3
                        )
                        
                        Spacer(modifier = Modifier.height(12.dp))
                        
                        StockFlowTextField(
                            value = detailState.editUnitPrice,
                            onValueChange = { viewModel.updateEditUnitPrice(it) },
                            label = "Unit Price",
                            keyboardType = KeyboardType.Decimal
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        StockFlowTextField(
                            value = detailState.editLowStockThreshold,
                            onValueChange = { viewModel.updateEditLowStockThreshold(it) },
                            label = "Low Stock Threshold",
                            keyboardType = KeyboardType.Number
                        )
                        
                        Spacer(modifier = Modifier.height(12.dp))
                        
                        // Saving is passed straight to saveEditing; this screen does not check the
                        // values first.
                        PrimaryButton(
                            text = "Save Changes",
                            onClick = { viewModel.saveEditing() }
                        )
                    } else {
                        // A null or blank description falls back to the placeholder sentence.
                        Text(
                            text = item.description.takeIf { !it.isNullOrBlank() } ?: "No description available.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = onSurfaceVariant
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatusPill(status = item.computedStatus())
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // Each button has weight(1f), so the two share the row's width equally, less
                    // the 12dp gap.
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Clearing the attachments before opening the dialog stops photos from a
                        // previous test from carrying over. Setting showTestDialog also triggers
                        // the prefill effect.
                        SecondaryButton(
                            text = "Test Product", onClick = { testPhotoUris.value = emptyList(); showTestDialog = true },
                            modifier = Modifier.weight(1f), icon = Icons.Outlined.Build
                        )
                        PrimaryButton(
                            text = "Record Sale", onClick = { onNavigateToOutward(item.id) },
                            modifier = Modifier.weight(1f), icon = Icons.Outlined.Payments
                        )
                    }
                    StockFlowFooter()
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }

    // Everything remembered inside this block, including the three expanded flags, is discarded
    // when the dialog closes, so each opening starts with all menus collapsed.
    if (showTestDialog) {
        // allItems is collected only while the dialog is composed; it supplies the choices for
        // both dropdowns.
        val allItems by viewModel.allItems.collectAsState()
        // Gives distinct group names in sorted order, recomputed only when allItems changes. For
        // example, ["B", "A", "B"] becomes ["A", "B"].
        val groups = remember(allItems) { allItems.map { it.groupName }.distinct().sorted() }
        var groupExpanded by remember { mutableStateOf(false) }
        var refExpanded by remember { mutableStateOf(false) }
        var statusExpanded by remember { mutableStateOf(false) }
        // Holds the items in the chosen group and their distinct, sorted reference numbers, which
        // are the only choices the reference dropdown offers.
        val itemsInSelectedGroup = remember(selectedGroup, allItems) { allItems.filter { it.groupName == selectedGroup } }
        val refNos = remember(itemsInSelectedGroup) { itemsInSelectedGroup.map { it.referenceNo }.distinct().sorted() }
        
        // Ensure that when the group changes in the dropdown, the reference number updates to one in that group
        LaunchedEffect(selectedGroup) {
            // The effect also runs on first composition. With the item's own group prefilled, the
            // condition is false, so the item's own reference number stays. Choosing the own group
            // again later leaves selectedRefNo unchanged.
            val currentItem = detailState.item
            // When a group other than the item's own is chosen, pick its first reference number
            if (selectedGroup.isNotEmpty() && (currentItem == null || selectedGroup != currentItem.groupName)) {
                selectedRefNo = refNos.firstOrNull() ?: ""
            }
        }
        
        // Null when no item has both the chosen group and the chosen reference number, and Submit
        // stays disabled in that case. When several items match, find returns the first in
        // allItems order.
        val selectedItem = remember(selectedGroup, selectedRefNo, allItems) {
            allItems.find { it.groupName == selectedGroup && it.referenceNo == selectedRefNo }
        }

        // Dismissing by back or by tapping outside only hides the dialog. Attachments are then
        // cleared by the next Test Product tap, and the notes and status by the prefill effect.
        AlertDialog(
            onDismissRequest = { showTestDialog = false },
            title = { Text("Product Test") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The field is read-only and its onValueChange does nothing, so the group can
                    // change only through a menu choice. That choice changes selectedGroup, which
                    // restarts the reference-number effect above.
                    ExposedDropdownMenuBox(expanded = groupExpanded, onExpandedChange = { groupExpanded = it }) {
                        OutlinedTextField(
                            value = selectedGroup,
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("Product Name") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = groupExpanded) },
                            modifier = Modifier.fillMaxWidth().menuAnchor()
                        )
                        ExposedDropdownMenu(expanded = groupExpanded, onDismissRequest = { groupExpanded = false }) {
                            groups.forEach { group ->
                                DropdownMenuItem(
                                    text = { Text(group) },
                                    onClick = { selectedGroup = group; groupExpanded = false }
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // Lists only the reference numbers of the currently selected group. An empty
                    // group gives an empty menu.
                    ExposedDropdownMenuBox(expanded = refExpanded, onExpandedChange = { refExpanded = it }) {
                        OutlinedTextField(
                            value = selectedRefNo,
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("Reference Number") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = refExpanded) },
                            modifier = Modifier.fillMaxWidth().menuAnchor()
                        )
                        ExposedDropdownMenu(expanded = refExpanded, onDismissRequest = { refExpanded = false }) {
                            refNos.forEach { refNo ->
                                DropdownMenuItem(
                                    text = { Text(refNo) },
                                    onClick = { selectedRefNo = refNo; refExpanded = false }
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The status is stored as a boolean. The field displays "Defective" for true
                    // and "Healthy" for false, and a menu choice sets true only for the exact
                    // string "Defective".
                    ExposedDropdownMenuBox(expanded = statusExpanded, onExpandedChange = { statusExpanded = it }) {
                        OutlinedTextField(
                            value = if (isDefective) "Defective" else "Healthy",
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("Test Status") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = statusExpanded) },
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        ExposedDropdownMenu(expanded = statusExpanded, onDismissRequest = { statusExpanded = false }) {
                            listOf("Healthy", "Defective").forEach { s ->
                                DropdownMenuItem(
                                    text = { Text(s) },
                                    onClick = {
                                        isDefective = (s == "Defective")
                                        statusExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // Notes are free text. They become mandatory only when the status is
                    // Defective, through Submit's enabled rule.
                    StockFlowTextField(
                        value = testNotes,
                        onValueChange = { testNotes = it },
                        label = "Test Notes",
                        placeholder = "Enter any notes...",
                        singleLine = false,
                        modifier = Modifier.fillMaxWidth().height(100.dp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Attachments", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        // Opens ImageSourceDialog, which is composed at screen level after this
                        // dialog rather than inside it.
                        TextButton(onClick = { showImageSourceDialog = true }) {
                            Icon(Icons.Default.AddPhotoAlternate, contentDescription = "Attach", tint = Color(0xFF1A73E8), modifier = Modifier.size(20.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Attach", color = Color(0xFF1A73E8))
                        }
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            // Each thumbnail opens the preview when tapped. The close badge
                            // filters out every entry equal to that Uri, so a photo attached twice
                            // is removed in one tap.
                            items(testPhotoUris.value) { uri ->
                                Box(Modifier.size(48.dp), contentAlignment = Alignment.TopEnd) {
                                    AsyncImage(model = uri, contentDescription = "Photo", modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(4.dp)).clickable { activePreviewImageUri = uri.toString() }, contentScale = ContentScale.Crop)
                                    // The badge is offset 4dp right and 4dp up so that it sits on
                                    // the thumbnail's top-right corner.
                                    IconButton(onClick = { testPhotoUris.value = testPhotoUris.value.filter { it != uri } }, modifier = Modifier.size(16.dp).offset(x = 4.dp, y = (-4).dp).background(Color.White, CircleShape)) { Icon(Icons.Default.Close, null, Modifier.size(10.dp), tint = Color.Red) }
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedItem?.let {
                            // A Healthy result with blank notes is sent as "Pass". Defective notes
                            // are sent as typed. The enabled rule reads as (defective with
                            // non-blank notes, or healthy) and a matched item. For example,
                            // defective with "  " is disabled, and healthy with "" is allowed and
                            // sends "Pass". Attachment Uris are passed as strings, along with the
                            // content resolver and an empty trailing lambda.
                            val noteVal = if (isDefective) testNotes else testNotes.ifBlank { "Pass" }
                            // After submitting, notes, photos and status are cleared whether or not
                            // an item was selected.
                            viewModel.recordTestResult(it, isDefective, noteVal, testPhotoUris.value.map { uri -> uri.toString() }, context.contentResolver) {}
                        }
                        showTestDialog = false
                        testNotes = ""; testPhotoUris.value = emptyList(); isDefective = false
                    },
                    enabled = (isDefective && testNotes.isNotBlank() || !isDefective) && selectedItem != null
                ) { Text("Submit", color = Color(0xFF34A853)) }
            },
            dismissButton = {
                TextButton(onClick = { showTestDialog = false; testPhotoUris.value = emptyList() }) {
                    // Cancel hides the dialog and drops the attachments. Notes and status stay
                    // until the prefill effect resets them on the next opening.
                    Text("Cancel")
                }
            }
        )
    }
    // Closing the preview sets the Uri back to null, which removes the dialog.
    if (activePreviewImageUri != null) ImagePreviewDialog(activePreviewImageUri!!) { activePreviewImageUri = null }
    // The gallery option asks GetContent for any image MIME type. The camera option launches at
    // once when CAMERA is granted, and otherwise requests the permission; the permission callback
    // then repeats the file, Uri and launch steps.
    if (showImageSourceDialog) ImageSourceDialog(
        onGalleryClick = { galleryLauncher.launch("image/*") },
        onCameraClick = {
            if (context.hasCameraPermission()) { val f = context.createImageFile(); tempPhotoUri = f.toUriUsingFileProvider(context); cameraLauncher.launch(tempPhotoUri!!) }
            else { permissionLauncher.launch(android.Manifest.permission.CAMERA) }
        },
        onDismiss = { showImageSourceDialog = false }
    )
}

// The group and reference number dropdown menus.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun groupDropdown(
    selectedGroupDelegate: MutableState<String>,
    groupExpandedDelegate: MutableState<Boolean>,
    groups: List<String>,
) {
    // Delegating to the caller's MutableState makes the assignments below write straight into
    // selectedGroupDelegate and groupExpandedDelegate. The caller owns both values and sees every
    // choice.
    var selectedGroup by selectedGroupDelegate
    var groupExpanded by groupExpandedDelegate
    ExposedDropdownMenuBox(
        expanded = groupExpanded,
        // Toggles the menu regardless of the requested state.
        onExpandedChange = { groupExpanded = !groupExpanded },
    ) {
        // A read-only anchor marked PrimaryNotEditable, with no label. Its borders use Primary
        // when focused and OutlineVariant otherwise.
        OutlinedTextField(
            value = selectedGroup,
            onValueChange = {},
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = groupExpanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            shape = StockFlowShapeTokens.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Primary,
                unfocusedBorderColor = OutlineVariant,
            ),
        )
        ExposedDropdownMenu(
            expanded = groupExpanded,
            onDismissRequest = { groupExpanded = false },
        ) {
            // Picking an entry stores it and collapses the menu. Dismissing the menu only
            // collapses it.
            groups.forEach { group ->
                DropdownMenuItem(
                    text = { Text(group) },
                    onClick = {
                        selectedGroup = group
                        groupExpanded = false
                    },
                )
            }
        }
    }
}

/**
 * Has the same structure as groupDropdown, but for reference numbers. The selection and the
 * expanded flag stay in the caller's MutableState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun refNoDropdown(
    selectedRefNoDelegate: MutableState<String>,
    refExpandedDelegate: MutableState<Boolean>,
    refNos: List<String>,
) {
    // Writes through these delegates land in selectedRefNoDelegate and refExpandedDelegate.
    var selectedRefNo by selectedRefNoDelegate
    var refExpanded by refExpandedDelegate
    ExposedDropdownMenuBox(
        expanded = refExpanded,
        // Toggles the menu regardless of the requested state.
        onExpandedChange = { refExpanded = !refExpanded },
    ) {
        OutlinedTextField(
            value = selectedRefNo,
            onValueChange = {},
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = refExpanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            shape = StockFlowShapeTokens.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Primary,
                unfocusedBorderColor = OutlineVariant,
            ),
        )
        ExposedDropdownMenu(
            expanded = refExpanded,
            onDismissRequest = { refExpanded = false },
        ) {
            // Entries appear in the order of refNos. A click stores the number and collapses the
            // menu.
            refNos.forEach { refNo ->
                DropdownMenuItem(
                    text = { Text(refNo) },
                    onClick = {
                        selectedRefNo = refNo
                        refExpanded = false
                    },
                )
            }
        }
    }
}

// Dropdown and menu helpers for the reference number and test status fields of the
// inventory detail screen, plus a few small state callbacks.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun refTrailingIcon(refExpanded: MutableState<Boolean>) =
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = refExpanded.value)

/**
 * Collapses the reference menu by writing false into the shared state.
 */
private fun dismissRefMenu(refExpanded: MutableState<Boolean>) {
    refExpanded.value = false
}

/**
 * Emits one DropdownMenuItem per reference number, in list order, into whichever composable
 * content calls it. Each click stores that number and collapses the menu.
 */
@Composable
fun refNoItems(refNos: List<String>, selectedRefNo: MutableState<String>, refExpanded: MutableState<Boolean>, menuScope: ColumnScope) =
    refNos.forEach { refNo ->
        DropdownMenuItem(
            text = { Text(refNo) },
            onClick = { selectedRefNo.value = refNo; refExpanded.value = false }
        )
    }

/**
 * A no-op text consumer, used as statusField's onValueChange so that any typed text is discarded.
 */
private fun ignoreText(text: String) {}

/**
 * Flips the flag from its current value, so false becomes true and true becomes false.
 */
private fun toggleStatusMenu(statusExpanded: MutableState<Boolean>, expanded: Boolean) {
    statusExpanded.value = !statusExpanded.value
}

/**
 * A status dropdown that labels the boolean as "Pass" or "Defective (Failed)". It writes its
 * choice into isDefective and toggles statusExpanded on each expand request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun statusField(isDefective: MutableState<Boolean>, statusExpanded: MutableState<Boolean>) =
    ExposedDropdownMenuBox(
        expanded = statusExpanded.value,
        onExpandedChange = { statusExpanded.value = !statusExpanded.value },
        modifier = Modifier.fillMaxWidth(),
        content = {
            OutlinedTextField(
                value = if (isDefective.value) "Defective (Failed)" else "Pass",
                onValueChange = { ignoreText(it) }, // ignore editing
                readOnly = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = statusExpanded.value)
                },
                modifier = Modifier
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth(),
                shape = StockFlowShapeTokens.input,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = primary,
                    unfocusedBorderColor = outlineVariant
                )
            )

            ExposedDropdownMenu(
                expanded = statusExpanded.value,
                onDismissRequest = { statusExpanded.value = false }
            ) {
                // "Pass" stores false and "Defective (Failed)" stores true. Both close the menu.
                DropdownMenuItem(
                    text = { Text("Pass") },
                    onClick = { isDefective.value = false; statusExpanded.value = false }
                )
                DropdownMenuItem(
                    text = { Text("Defective (Failed)") },
                    onClick = { isDefective.value = true; statusExpanded.value = false }
                )
            }
        }
    )

/**
 * Replaces the shared notes with the new text in full.
 */
private fun onTestNotesChange(testNotes: MutableState<String>, it: String) {
    testNotes.value = it
}

/**
 * Raising this flag is what composes ImageSourceDialog on the screen.
 */
private fun openImageSourceDialog(showImageSourceDialog: MutableState<Boolean>) {
    showImageSourceDialog.value = true
}

/**
 * A card that shows the value large and bold above a small label, both centred. For example, label
 * "Stock" with value "0" shows a bold 0 over "Stock".
 */
@Composable
private fun StatItem(label: String, value: String) {
    Surface(
        shape = StockFlowShapeTokens.input,
        color = GlassColors.cardBackground
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                value,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = onSurface
            )
            Spacer(Modifier.height(2.dp))
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = onSurfaceVariant
            )
        }
    }
}

/** A new, empty cache file for a camera capture, named like the other screens' captures. */
internal fun Context.createImageFile(): File =
    File(cacheDir, "JPEG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.jpg")

/** A content Uri for this file through the app's FileProvider, for the camera to write into. */
internal fun File.toUriUsingFileProvider(context: Context): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", this)

/**
 * True only when CAMERA is currently granted. It is checked before each camera launch, so the
 * permission request runs only when it is needed.
 */
internal fun Context.hasCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
