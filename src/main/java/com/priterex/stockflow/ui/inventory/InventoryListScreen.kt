/*
 * Shows the inventory list, with a maintenance-test dialog that opens over it. The list reads the
 * view model's listState flow. It shows a unit total, a search bar, group chips, and then a
 * loading view, an error view, an empty view or the item rows; tapping a row calls the faulty or
 * detail navigation callback. The top bar action opens the dialog, which picks one item from the
 * view model's allItems by group and reference number and sends it through recordTestResult.
 * Photos come from the gallery or camera launchers, must pass validateTestImageAndAdd, and collect
 * in testPhotoUris; the camera first needs a FileProvider URI from createTempPictureUri and, if
 * not yet granted, the camera permission.
 */
package com.priterex.stockflow.ui.inventory

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.data.model.StockStatus
import com.priterex.stockflow.ui.components.CategoryFilterChips
import com.priterex.stockflow.ui.components.EmptyState
import com.priterex.stockflow.ui.components.SearchFilterBar
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.background
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.outlineVariant
import com.priterex.stockflow.ui.theme.primary

/**
 * Screen entry point: navigation is left to the caller through the three callbacks, which receive
 * an item or faulty-record id, and the view model defaults to the Hilt-provided instance, so tests
 * or previews can pass their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryListScreen(
    onNavigateToDetail: (String) -> Unit,
    onNavigateToFaulty: (String) -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: InventoryViewModel = hiltViewModel()
) {
    // Collecting as state recomposes the screen on every listState emission; the same snapshot
    // feeds both the list and the Submit button's isLoading check inside the dialog.
    val uiState by viewModel.listState.collectAsState()
    
    // The dialog state lives at screen level rather than inside the dialog, so group, reference
    // number, pass/fail and notes keep their values after the dialog closes and reappear on the
    // next opening; only testPhotoUris is cleared, by the top bar action, Cancel and a completed
    // submit.
    var showTestDialog by remember { mutableStateOf(false) }
    var testPhotoUris by remember { mutableStateOf(emptyList<String>()) }
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }
    var selectedGroup by remember { mutableStateOf("") }
    var selectedRefNo by remember { mutableStateOf("") }
    var isDefective by remember { mutableStateOf(false) }
    var testNotes by remember { mutableStateOf("") }
    
    val context = LocalContext.current

    var showImageSourceDialog by remember { mutableStateOf(false) }

    // Holds the URI handed to the camera, because the TakePicture result only reports a Boolean
    // and the callback needs to know which file to validate; it is set just before each launch.
    val tempPhotoUri = remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the user backs out, so nothing is added; a returned URI is
    // appended only if its MIME type passes validation.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            validateTestImageAndAdd(context, uri) { testPhotoUris = testPhotoUris + it }
        }
    }

    // TakePicture writes into the URI it was launched with; when success is false the list stays
    // unchanged and the stored URI is simply replaced on the next capture.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && tempPhotoUri.value != null) {
            validateTestImageAndAdd(context, tempPhotoUri.value!!) { testPhotoUris = testPhotoUris + it }
        }
    }

    // Runs only after a permission request; on grant it repeats the same create-URI-then-launch
    // steps as the direct camera path in the image source dialog, and if URI creation fails
    // createTempPictureUri has already shown its own toast.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            val pictureFile = createTempPictureUri(context)
            if (pictureFile != null) {
                tempPhotoUri.value = pictureFile
                cameraLauncher.launch(pictureFile)
            }
        } else {
            Toast.makeText(context, "Camera permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .background(background)) {
        
        StockFlowTopAppBar(
            title = "StockFlow",
            onNavigateToDashboard = onNavigateToDashboard,
            actionIcon = Icons.Outlined.Build,
            onActionClick = { 
                showTestDialog = true 
                testPhotoUris = emptyList()
            },
            actionLabel = "Inventory"
        )

        // Counts only the currently filtered items and clamps each negative quantity to zero, so
        // quantities 5, -2 and 3 give 8 units, not 6.
        val totalUnits = uiState.filteredItems.sumOf { maxOf(0, it.stockQuantity) }
        Text(
            text = "${com.priterex.stockflow.util.NumberFormatter.formatNumber(totalUnits)} Units",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = onSurface,
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        Spacer(modifier = Modifier.height(12.dp))

        SearchFilterBar(
            query = uiState.searchQuery,
            onQueryChange = viewModel::updateSearchQuery,
            placeholder = "Search inventory…",
            onFilterClick = {}
        )

        Spacer(modifier = Modifier.height(12.dp))

        CategoryFilterChips(
            categories = uiState.groups,
            selectedCategory = uiState.selectedGroup,
            onCategorySelected = viewModel::selectGroup
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Loading takes precedence over error, and the error view appears only when not loading;
        // only with neither does the list render.
        if (uiState.isLoading) {
            com.priterex.stockflow.ui.components.LoadingState()
        } else if (uiState.error != null) {
            com.priterex.stockflow.ui.components.ErrorState(
                message = uiState.error!!,
                onRetry = {}
            )
        } else {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The empty state is placed as a single item inside the LazyColumn, so the two
                // trailing spacers still follow it just as they follow real rows.
                if (uiState.filteredItems.isEmpty()) {
                    item {
                        EmptyState(
                            icon = Icons.Outlined.Inventory2,
                            title = "No Inventory Items",
                            subtitle = "No items found for the selected filter."
                        )
                    }
                } else {
                    // Rows are keyed by item id, and Compose requires these keys to be unique
                    // within the list, so two filtered items sharing an id would fail at layout
                    // time.
                    items(items = uiState.filteredItems, key = { it.id }) { item ->
                        InventoryItemRow(item, onNavigateToFaulty, onNavigateToDetail)
                    }
                }

                // With the 12dp arrangement spacing, these two spacers add about 132dp of blank
                // space after the last row.
                item { Spacer(modifier = Modifier.height(8.dp)) }
                
                item { Spacer(modifier = Modifier.height(100.dp)) }
            }
        }
    }

    // Test Trigger Dialog
    if (showTestDialog) {
        // allItems is collected only while the dialog is shown and is separate from filteredItems,
        // so the dialog offers every item regardless of the list's search text or selected group
        // chip.
        val allItemsList by viewModel.allItems.collectAsState()
        // Distinct, sorted group names, recomputed only when the item list changes; they drive the
        // group dropdown and the default selection below.
        val groupNames = remember(allItemsList) {
            allItemsList.map { it.groupName }.distinct().sorted()
        }
        
        var groupExpanded by remember { mutableStateOf(false) }
        var refNoExpanded by remember { mutableStateOf(false) }
        var statusExpanded by remember { mutableStateOf(false) }
        
        // Narrows the items to the chosen group; the reference-number list and its validity check
        // are both derived from this subset.
        val availableItemsForGroup = remember(selectedGroup, allItemsList) {
            allItemsList.filter { it.groupName == selectedGroup }
        }
        val refNoList = remember(availableItemsForGroup) {
            availableItemsForGroup.map { it.referenceNo }.distinct().sorted()
        }

        // Auto-sync state logic
        LaunchedEffect(selectedGroup, refNoList) {
            // Keeps the reference number valid for the current group: if it is blank or not in the
            // group's list it becomes the first entry, or blank when the group has none. Example:
            // group A with R1 and R2 selected as R2, then switching to group B whose only entry is
            // R3, sets R3.
            if (selectedGroup.isNotEmpty() && (selectedRefNo.isEmpty() || !refNoList.contains(selectedRefNo))) {
                selectedRefNo = if (refNoList.isNotEmpty()) refNoList.first() else ""
            }
        }

        // Chooses the first group when the dialog opens with none selected; keying on groupNames
        // lets it run again once allItems first delivers data. Setting selectedGroup then restarts
        // the effect above, which fills in the reference number.
        LaunchedEffect(showTestDialog, groupNames) {
            if (showTestDialog && selectedGroup.isEmpty() && groupNames.isNotEmpty()) {
                selectedGroup = groupNames.firstOrNull() ?: ""
            }
        }

        // The item the test applies to is the first in allItems order that matches both group and
        // reference number; null leaves Submit disabled and the name field showing its
        // placeholder.
        val selectedItemReady = remember(selectedGroup, selectedRefNo, allItemsList) {
            allItemsList.find { it.groupName == selectedGroup && it.referenceNo == selectedRefNo }
        }

        // Dismissing by tapping outside or pressing back only hides the dialog; the chosen photos
        // stay in state until the top bar action clears them on the next opening.
        AlertDialog(
            onDismissRequest = {
                showTestDialog = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedItemReady?.let { item ->
                            val noteVal = if (isDefective) testNotes else testNotes.ifBlank { "Pass" }
                            // A passing test with blank notes records "Pass"; any non-blank text
                            // in testNotes is sent as typed, including text entered earlier while
                            // Defective was selected, because the notes field only hides and does
                            // not clear. The content resolver goes along with the photo URI
                            // strings.
                            viewModel.recordTestResult(
                                inventoryItem = item,
                                isDefective = isDefective,
                                notes = noteVal,
                                photoUris = testPhotoUris,
                                contentResolver = context.contentResolver
                            ) {
                                // The dialog closes and photos clear only when the view model
                                // invokes this completion lambda, so it stays open while
                                // recordTestResult is still working.
                                showTestDialog = false
                                testPhotoUris = emptyList()
                            }
                        }
                    },
                    enabled = (isDefective && testNotes.isNotBlank() || !isDefective) && selectedItemReady != null && !uiState.isLoading
                ) {
                    // Submit is enabled only when an item is resolved, the list is not loading,
                    // and either the test passes or the defect notes contain non-space text;
                    // Defective with notes of "   " stays disabled.
                    Text("Submit")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showTestDialog = false
                        testPhotoUris = emptyList()
                    }
                ) {
                    Text("Cancel")
                }
            },
            title = {
                Text(
                    text = "Start Test",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(
                        text = "Run a maintenance test. If marked as Defective, it will reduce active stock by 1 unit and log it as faulty.",
                        style = MaterialTheme.typography.bodySmall,
                        color = onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // 1. Product group dropdown
                    Text("Product Group", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Each dropdown uses a read-only text field as its menu anchor, so the value
                    // changes only through the menu items; tapping toggles the expanded flag and
                    // dismissing clears it.
                    ExposedDropdownMenuBox(
                        expanded = groupExpanded,
                        onExpandedChange = { groupExpanded = !groupExpanded }
                    ) {
                        OutlinedTextField(
                            value = selectedGroup,
                            onValueChange = {},
                            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = groupExpanded) },
                            shape = StockFlowShapeTokens.input,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = primary, unfocusedBorderColor = outlineVariant)
                        )
                        ExposedDropdownMenu(
                            expanded = groupExpanded,
                            onDismissRequest = { groupExpanded = false }
                        ) {
                            // Choosing a group changes selectedGroup, which recomputes refNoList
                            // and restarts the sync effect, so the reference number follows
                            // automatically.
                            groupNames.forEach { g ->
                                DropdownMenuItem(
                                    text = { Text(g) },
                                    onClick = {
                                        selectedGroup = g
                                        groupExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))

                    // 2. Reference number Dropdown
                    Text("Reference Number", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
                    Spacer(modifier = Modifier.height(4.dp))
                    ExposedDropdownMenuBox(
                        expanded = refNoExpanded,
                        onExpandedChange = { refNoExpanded = !refNoExpanded }
                    ) {
                        OutlinedTextField(
                            value = selectedRefNo,
                            onValueChange = {},
                            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = refNoExpanded) },
                            shape = StockFlowShapeTokens.input,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = primary, unfocusedBorderColor = outlineVariant)
                        )
                        ExposedDropdownMenu(
                            expanded = refNoExpanded,
                            onDismissRequest = { refNoExpanded = false }
                        ) {
                            // Only reference numbers from the selected group are offered, so any
                            // pick here matches an item and selectedItemReady resolves.
                            refNoList.forEach { rn ->
                                DropdownMenuItem(
                                    text = { Text(rn) },
                                    onClick = {
                                        selectedRefNo = rn
                                        refNoExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))

                    // 3. Product Name Display
                    Text("Product Name", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Read-only display derived from the resolved item; it cannot be edited
                    // because the item comes only from the two selections above.
                    OutlinedTextField(
                        value = selectedItemReady?.productName ?: "No product selected",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        shape = StockFlowShapeTokens.input,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = onSurfaceVariant,
                            unfocusedTextColor = onSurfaceVariant,
                            focusedBorderColor = outlineVariant,
                            unfocusedBorderColor = outlineVariant
                        )
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // 4. Pass/Fail Selector
                    Text("Test Status", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
                    Spacer(modifier = Modifier.height(4.dp))
                    // The two menu entries map onto the single isDefective flag, and the field
                    // text is rebuilt from that flag on each recomposition.
                    ExposedDropdownMenuBox(
                        expanded = statusExpanded,
                        onExpandedChange = { statusExpanded = !statusExpanded }
                    ) {
                        OutlinedTextField(
                            value = if (isDefective) "Defective (Failed)" else "Pass",
                            onValueChange = {},
                            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = statusExpanded) },
                            shape = StockFlowShapeTokens.input,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = primary, unfocusedBorderColor = outlineVariant)
                        )
                        ExposedDropdownMenu(
                            expanded = statusExpanded,
                            onDismissRequest = { statusExpanded = false }
                        ) {
                            DropdownMenuItem(
                                text = { Text("Pass") },
                                onClick = {
                                    isDefective = false
                                    statusExpanded = false
                                }
                            )
                            DropdownMenuItem(
                                text = { Text("Defective (Failed)") },
                                onClick = {
                                    isDefective = true
                                    statusExpanded = false
                                }
                            )
                        }
                    }

                    // Test Notes Text box (shown on failure)
                    if (isDefective) {
                        // The notes field exists only while Defective is selected; switching back
                        // to Pass hides it but leaves testNotes unchanged.
                        Text("Test Details / Notes", style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
                        Spacer(modifier = Modifier.height(4.dp))
                        OutlinedTextField(
                            value = testNotes,
                            onValueChange = { testNotes = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Describe the failure or defect details") },
                            minLines = 2,
                            shape = StockFlowShapeTokens.input,
                            colors = OutlinedTextFieldDefaults.colors(
                                cursorColor = primary,
                                focusedBorderColor = primary
                            )
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Text(
                        text = "Test Verification Photos",
                        style = MaterialTheme.typography.labelMedium,
                        color = onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Adding a photo opens the source chooser dialog rather than a picker
                    // directly; tapping a photo stores its URI for the full-screen preview, and
                    // getOrNull ignores an index that is out of range.
                    com.priterex.stockflow.ui.components.PhotoUploadGrid(
                        photoUris = testPhotoUris,
                        onAddPhoto = { showImageSourceDialog = true },
                        onRemovePhoto = { index ->
                            testPhotoUris = testPhotoUris.toMutableList().apply {
                                // A new list is built and assigned so that the state change is
                                // detected; removeAt throws if the grid passes an index outside
                                // the current list.
                                removeAt(index)
                            }
                        },
                        onPhotoClick = { index ->
                            activePreviewImageUri = testPhotoUris.getOrNull(index)
                        }
                    )
                }
            }
        )
    }

    // The delegated state is copied into a local val so the null check can smart-cast it to a
    // non-null String for the preview dialog.
    val previewUri = activePreviewImageUri
    if (previewUri != null) {
        com.priterex.stockflow.ui.components.ImagePreviewDialog(
            imageUri = previewUri,
            onDismiss = { activePreviewImageUri = null }
        )
    }

    // The source chooser is drawn after the test dialog, so it appears on top of it; only its
    // onDismiss callback resets the flag here.
    if (showImageSourceDialog) {
        com.priterex.stockflow.ui.components.ImageSourceDialog(
            onDismiss = { showImageSourceDialog = false },
            onGalleryClick = { galleryLauncher.launch("image/*") },
            onCameraClick = {
                val hasCameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.CAMERA
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED

                if (hasCameraPermission) {
                    // With the permission already granted, the camera launches straight away; a
                    // null URI means createTempPictureUri failed and has shown a toast, so nothing
                    // launches.
                    val pictureFile = createTempPictureUri(context)
                    if (pictureFile != null) {
                        tempPhotoUri.value = pictureFile
                        cameraLauncher.launch(pictureFile)
                    }
                } else {
                    // Without the permission, the request goes out first and permissionLauncher's
                    // callback creates the URI and launches the camera on grant.
                    permissionLauncher.launch(android.Manifest.permission.CAMERA)
                }
            }
        )
    }
}

/**
 * Checks a picked or captured image's MIME type and passes the URI string to onValid only for
 * JPEG, PNG or WebP; any other type shows a toast and adds nothing. The content resolver's type is
 * used first; only file-scheme URIs fall back to the file extension, and anything still unknown
 * becomes an empty type, which matches no prefix.
 */
private fun validateTestImageAndAdd(context: android.content.Context, uri: Uri, onValid: (String) -> Unit) {
    val mimeType = context.contentResolver.getType(uri) ?: run {
        if (uri.scheme == "file") {
            val path = uri.path
            // An extension is taken only after the last dot and lowercased, so "shot.PNG" yields
            // "png" and then "image/png"; a path with no dot gives an empty extension, and an
            // unknown extension gives no type, which is rejected.
            val extension = path?.substringAfterLast('.', "")?.lowercase() ?: ""
            android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else null
    } ?: ""
    
    // The check is a prefix match, so a type string such as "image/jpeg; charset=binary" is still
    // accepted.
    val isAllowed = listOf("image/jpeg", "image/png", "image/webp").any {
        mimeType.startsWith(it)
    }
    
    if (isAllowed) {
        onValid(uri.toString())
    } else {
        Toast.makeText(context, "Unsupported file format. Please select JPEG, PNG, or WebP.", Toast.LENGTH_LONG).show()
    }
}

/**
 * Builds a JPEG file name from the current time in seconds inside the app's cache directory and
 * returns a content URI for it from FileProvider, which the camera app can write to. The file
 * itself is not created here; the camera creates it when it saves the picture.
 */
private fun createTempPictureUri(context: android.content.Context): Uri? {
    return try {
        val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
        val imageFileName = "JPEG_${timestamp}.jpg"
        val storageDir = context.cacheDir
        val imageFile = java.io.File(storageDir, imageFileName)
        // The authority must match the FileProvider declared in the manifest, and the cache
        // directory must be among its configured paths, or getUriForFile throws.
        androidx.core.content.FileProvider.getUriForFile(
            context,
            "com.priterex.stockflow.fileprovider",
            imageFile
        )
    } catch (e: Exception) {
        // Any failure is reported to the user and turned into null, and both camera paths then
        // skip the launch.
        Toast.makeText(context, "Unable to access camera: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        null
    }
}

/** One inventory row; a faulty row opens its faulty record, any other row the item's detail. */
@Composable
private fun InventoryItemRow(item: InventoryItem, onNavigateToFaulty: (String) -> Unit, onNavigateToDetail: (String) -> Unit) {
    // A faulty row navigates with faultyProductId, or with the item's own id when that is null;
    // every other row opens the item's detail.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { if (item.isFaulty) onNavigateToFaulty(item.faultyProductId ?: item.id) else onNavigateToDetail(item.id) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the first photo URL is shown; an item with no photos passes null to the thumbnail.
        com.priterex.stockflow.ui.components.ProductThumbnail(photoUrl = item.photoUrls.firstOrNull())
        Spacer(modifier = Modifier.width(12.dp))
        // The text column takes all the remaining width, so the status pill sits at the right edge
        // on every row.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.productName, style = MaterialTheme.typography.titleMedium)
            // The raw stockQuantity is shown here, so a negative value appears as is, unlike the
            // header total, which clamps it to zero.
            Text("${item.sku} · ${item.groupName} · ${item.stockQuantity} in stock", style = MaterialTheme.typography.bodySmall, color = onSurfaceVariant)
        }
        // The faulty flag overrides the computed stock status, so any faulty item shows
        // AWAITING_REPAIR whatever its quantity.
        com.priterex.stockflow.ui.components.StatusPill(if (item.isFaulty) StockStatus.AWAITING_REPAIR else item.computedStatus())
    }
}
