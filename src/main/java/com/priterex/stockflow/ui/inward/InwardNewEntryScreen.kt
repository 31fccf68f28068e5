/*
 * Runs a two-step Compose form for recording inward stock. Step 1 collects the group, dates,
 * product, SKU, custom detail pairs, supplier, quantity and invoice data; step 2 collects photos,
 * shows a summary and submits. The screen collects the view model's newEntryState and passes each
 * snapshot to Step1Content or Step2Content according to its step value. Edits go back through
 * InwardViewModel calls rather than being held locally. Gallery, camera and permission results
 * arrive in top-level handlers that share one remembered Uri holder, and every photo passes a MIME
 * check before its Uri string reaches the view model.
 */
package com.priterex.stockflow.ui.inward

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.data.model.InwardStep1State
import com.priterex.stockflow.ui.components.ImagePreviewDialog
import com.priterex.stockflow.ui.components.ImageSourceDialog
import com.priterex.stockflow.ui.components.PhotoUploadGrid
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.AccentAlert
import com.priterex.stockflow.ui.theme.Error
import com.priterex.stockflow.ui.theme.GlassColors
import com.priterex.stockflow.ui.theme.OnSurface
import com.priterex.stockflow.ui.theme.OnSurfaceVariant
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.accentAlert
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.neutral
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.util.DateFormatter
import com.priterex.stockflow.util.NumberFormatter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Entry point for the new-entry flow. onBack leaves the screen from step 1, and onComplete is
 * passed through to the view model's approveEntry when step 2 is submitted.
 */
@Composable
fun InwardNewEntryScreen(
    onComplete: () -> Unit,
    onBack: () -> Unit,
    viewModel: InwardViewModel = hiltViewModel()
) {
    // The State object is kept as well as the delegated value because onPreviewSelected reads
    // state.value when a thumbnail is tapped. That way it sees the current photo list rather than
    // the snapshot captured when the lambda was composed.
    val stateHolder = viewModel.newEntryState.collectAsState()
    val state by stateHolder
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Auto-scroll to bottom when new dynamic field is added
    val dynamicFieldsCount = state.step1.dynamicFields.size
    // Keyed on the row count, so this runs on first composition and again on every add or remove.
    // It scrolls to whatever maxValue is when the effect starts.
    LaunchedEffect(dynamicFieldsCount) {
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    // Within this screen, only ImageSourceDialog's onDismiss clears this flag. Step 2's add-photo
    // callback sets it.
    var showImageSourceDialog by remember { mutableStateOf(false) }
    // This is set by onCameraClick or by onCameraPermissionResult before TakePicture is launched. The
    // camera callback reads it back to find where the photo was written, so it must be set before
    // every camera launch.
    val tempPhotoUri = remember { mutableStateOf<Uri?>(null) }
    // The holder is kept alongside the delegated var because onPreviewSelected is a plain function
    // that must write through the MutableState itself. A null value means no preview is open.
    val activePreviewState = remember { mutableStateOf<String?>(null) }
    var activePreviewImageUri by activePreviewState

    // GetContent hands back a null Uri when the picker is cancelled, and onGalleryResult drops
    // that case.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        onGalleryResult(context = context, viewModel = viewModel, uri = uri)
    }

    // TakePicture reports only a Boolean. The image lands at the Uri given to launch, so the
    // callback reads that Uri back from tempPhotoUri.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        onCameraResult(tempPhotoUri = tempPhotoUri, context = context, viewModel = viewModel, success = success)
    }

    // If permission is granted here, onCameraPermissionResult starts the camera itself. It needs
    // the same holder as onCameraClick so the camera callback sees the new file Uri.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        onCameraPermissionResult(
            cameraLauncher = cameraLauncher,
            context = context,
            tempPhotoUri = tempPhotoUri,
            isGranted = granted
        )
    }

    // The dialog's gallery and camera callbacks only start launchers. The photo itself arrives
    // later in the launcher callbacks declared above.
    if (showImageSourceDialog) {
        ImageSourceDialog(
            onDismiss = { showImageSourceDialog = false },
            onGalleryClick = { onGalleryClick(galleryLauncher) },
            onCameraClick = {
                onCameraClick(
                    context = context,
                    cameraLauncher = cameraLauncher,
                    permissionLauncher = permissionLauncher,
                    tempPhotoUri = tempPhotoUri
                )
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(com.priterex.stockflow.ui.theme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // On step 1 the back arrow leaves the screen through onBack. On any other step it calls
        // goBackToStep1 on the view model instead of leaving.
        StockFlowTopAppBar(
            title = "Inward Stock",
            onBack = if (state.step == 1) onBack else { { viewModel.goBackToStep1() } }
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Constrain column content width to 600.dp
            Column(
                modifier = Modifier.widthIn(max = 600.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Step Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both header texts come straight from state.step; for example, step 2 reads
                    // "Step 2 of 2" and "2/2".
                    Text(
                        text = "Step ${state.step} of 2",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Surface(
                        shape = com.priterex.stockflow.ui.theme.StockFlowShapeTokens.statusPill,
                        color = primary.copy(alpha = 0.12f)
                    ) {
                        Text(
                            text = "${state.step}/2",
                            color = primary,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Progress Bar (50% on Step 1, 100% on Step 2)
                val targetProgress = if (state.step == 1) 0.5f else 1.0f
                // The bar is driven by targetProgress through a lambda, so it shows a fixed 0.5 or
                // 1.0 with no animation between steps.
                LinearProgressIndicator(
                    progress = { targetProgress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = primary,
                    trackColor = com.priterex.stockflow.ui.theme.surfaceContainerHigh
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The label is derived from the same fraction: 0.5f * 100 = 50 gives "50%
                // Complete", and 1.0f gives "100% Complete".
                Text(
                    text = "${(targetProgress * 100).toInt()}% Complete",
                    style = MaterialTheme.typography.labelSmall,
                    color = neutral
                )

                // The banner appears only while the view model holds a non-null error string, and
                // it stays above both steps.
                if (state.error != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = com.priterex.stockflow.ui.theme.StockFlowShapeTokens.input,
                        color = error.copy(alpha = 0.08f),
                        border = BorderStroke(1.dp, error.copy(alpha = 0.15f))
                    ) {
                        // orEmpty is needed because state is a delegated local, and Kotlin does
                        // not smart-cast properties read through a delegate even right after the
                        // null check.
                        Text(
                            text = state.error.orEmpty(),
                            color = error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Only a step value of exactly 1 shows the first form. Every other value renders
                // step 2.
                if (state.step == 1) {
                    Step1Content(
                        viewModel = viewModel,
                        state = state
                    )
                } else {
                    // Preview taps pass only an index. onPreviewSelected resolves it to a Uri string
                    // from the current state, and a non-null result opens the preview dialog
                    // below.
                    Step2Content(
                        viewModel = viewModel,
                        state = state,
                        onComplete = onComplete,
                        onAddPhoto = { showImageSourceDialog = true },
                        onPhotoClick = { index ->
                            onPreviewSelected(
                                state = stateHolder,
                                activePreview = activePreviewState,
                                index = index
                            )
                        }
                    )
                }

                // The footer and trailing spacer sit inside the scrolling column, so they scroll
                // with the form content.
                StockFlowFooter()
                Spacer(modifier = Modifier.height(80.dp))
            }
        }
    }

    // Preview Dialog
    val previewUri = activePreviewImageUri
    // The preview is drawn after the main Column, so it is composed above the form. Dismissing it
    // clears the Uri, which removes the dialog on the next recomposition.
    if (previewUri != null) {
        ImagePreviewDialog(
            imageUri = previewUri,
            onDismiss = { activePreviewImageUri = null }
        )
    }
}

// Photo selection, camera and permission handling
// of the inward new-entry screen.
private fun uiState(state: State<InwardNewEntryUiState>): InwardNewEntryUiState = state.value

/**
 * Plain read and write helpers over the shared holder. They let the non-composable handlers below
 * get and set the camera file Uri.
 */
private fun tempPhotoUri(state: MutableState<Uri?>) = state.value
private fun setTempPhotoUri(state: MutableState<Uri?>, uri: Uri?) { state.value = uri }

/**
 * Writing null here closes the preview. A Uri string opens ImagePreviewDialog for that photo.
 */
private fun setActivePreviewImageUri(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Decides whether a picked or captured image may be stored. The resolver's reported type is tried
 * first, and that covers content Uris from the gallery and from FileProvider.
 */
private fun validateImageAndAdd(context: Context, viewModel: InwardViewModel, uri: Uri) {
    val resolver = context.contentResolver
    var mimeType = resolver.getType(uri)
    // The extension fallback applies only to file: Uris with no resolver type. For example, a path
    // ending ".PNG" is lowercased to "png" and looked up as image/png. A path without a dot gives
    // an empty extension.
    if (mimeType == null && uri.scheme == "file") {
        val extension = uri.path?.substringAfterLast('.', "")?.lowercase() ?: ""
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    
    // When no type could be found, finalMime is empty. An empty string starts with none of the
    // allowed prefixes, so the file is rejected.
    val finalMime = mimeType ?: ""
    val allowedMimeTypes = listOf("image/jpeg", "image/png", "image/webp")
    
    // A prefix match lets a type carrying extra parameters after the base type through. Something
    // like image/gif matches none of the three, so the user gets a toast and nothing is added.
    if (allowedMimeTypes.none { finalMime.startsWith(it) }) {
        Toast.makeText(context, "Unsupported file format. Please select JPEG, PNG, or WebP.", Toast.LENGTH_LONG).show()
        return
    }
    
    // Store as URI string
    viewModel.addPhotoUri(uri.toString())
}

/**
 * A null Uri means the picker closed without a choice, and nothing happens.
 */
internal fun onGalleryResult(context: Context, viewModel: InwardViewModel, uri: Uri?) {
    uri?.let {
        validateImageAndAdd(context, viewModel, it)
    }
}

internal fun onCameraResult(
    tempPhotoUri: MutableState<Uri?>,
    context: Context,
    viewModel: InwardViewModel,
    success: Boolean
) {
    // A false result, such as a cancelled capture, adds nothing. The holder keeps the old Uri
    // until the next launch overwrites it, so the value is only trusted when success is true.
    if (success) {
        tempPhotoUri(tempPhotoUri)?.let { uri ->
            validateImageAndAdd(context, viewModel, uri)
        }
    }
}

/**
 * Builds a content Uri for a not-yet-written JPEG in the app cache, which the camera then fills.
 * The name has second resolution, so two captures in the same second get the same file name.
 */
private fun createTempPictureUri(context: Context): Uri? {
    return try {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val photoFile = File(context.cacheDir, "JPEG_$timeStamp.jpg")
        // The authority string must match a FileProvider declared for this app, with a path
        // covering cacheDir. Otherwise getUriForFile throws, and the catch below shows a toast and
        // returns null.
        FileProvider.getUriForFile(
            context,
            "com.priterex.stockflow.fileprovider",
            photoFile
        )
    } catch (e: Exception) {
        Toast.makeText(context, "Unable to access camera: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        null
    }
}

/**
 * Runs after the system permission prompt. When the permission is granted, it repeats what
 * onCameraClick does on its granted branch, so the user does not have to tap the camera option
 * again.
 */
internal fun onCameraPermissionResult(
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    context: Context,
    tempPhotoUri: MutableState<Uri?>,
    isGranted: Boolean
) {
    // If createTempPictureUri returns null, the camera is not launched and the holder is left
    // unchanged.
    if (isGranted) {
        createTempPictureUri(context)?.let { uri ->
            setTempPhotoUri(tempPhotoUri, uri)
            // The holder is written before launch so that onCameraResult, running after the camera
            // returns, reads this exact file Uri.
            cameraLauncher.launch(uri)
        }
    } else {
        // A denial only shows a toast; the camera is never started on this path.
        Toast.makeText(context, "Camera permission denied", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Handles the camera choice from ImageSourceDialog. If CAMERA is already granted, it creates the
 * file Uri and launches at once. Otherwise it requests the permission, and the launch happens
 * later in onCameraPermissionResult.
 */
internal fun onCameraClick(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    tempPhotoUri: MutableState<Uri?>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        createTempPictureUri(context)?.let { uri ->
            setTempPhotoUri(tempPhotoUri, uri)
            cameraLauncher.launch(uri)
        }
    } else {
        // No Uri is created on this branch; onCameraPermissionResult creates one only after a
        // grant.
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

internal fun onGalleryClick(galleryLauncher: ManagedActivityResultLauncher<String, Uri?>) {
    galleryLauncher.launch("image/*")
}

/**
 * Maps a tapped grid index to the stored Uri string. getOrNull turns an index past the end into
 * null, which leaves the preview closed; for example, index 3 with two photos yields null.
 */
internal fun onPreviewSelected(
    state: State<InwardNewEntryUiState>,
    activePreview: MutableState<String?>,
    index: Int
) {
    setActivePreviewImageUri(activePreview, uiState(state).step2.selectedPhotoUris.getOrNull(index))
}

// Step 1 of a new inward entry: group selection, then the item, supplier and invoice fields
// once a group is chosen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Step1Content(viewModel: InwardViewModel, state: InwardNewEntryUiState) {
    // Short alias for the step-1 field values and their per-field error messages, read throughout
    // this composable.
    val s = state.step1
    val context = LocalContext.current

    // Both flags are local UI state. Neither is saved in the view model, so they reset when this
    // composable leaves composition.
    var groupExpanded by remember { mutableStateOf(false) }
    var showCreateGroupDialog by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Group",
            modifier = Modifier.padding(bottom = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant,
        )
        // The anchor field is read-only with a no-op onValueChange. Its text comes only from
        // state.selectedGroup, so a group can be picked but not typed.
        ExposedDropdownMenuBox(
            expanded = groupExpanded,
            onExpandedChange = { groupExpanded = it },
        ) {
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                readOnly = true,
                enabled = true,
                singleLine = true,
                value = state.selectedGroup?.name ?: "",
                onValueChange = {},
                placeholder = { Text("Select a group", style = MaterialTheme.typography.bodyMedium) },
                shape = StockFlowShapeTokens.input,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Primary,
                    unfocusedBorderColor = OutlineVariant,
                ),
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = groupExpanded)
                },
            )
            ExposedDropdownMenu(
                expanded = groupExpanded,
                onDismissRequest = { groupExpanded = false },
            ) {
                // Each listed group is passed to selectGroup. What that sets is decided by the
                // view model, and this UI only reads back state.selectedGroup.
                state.groups.forEach { group ->
                    DropdownMenuItem(
                        text = { Text(group.name) },
                        onClick = {
                            viewModel.selectGroup(group)
                            groupExpanded = false
                        },
                    )
                }
                // The create entry closes the menu before raising the dialog flag, so the dropdown
                // and the dialog are never open together.
                DropdownMenuItem(
                    text = {
                        Text("+ Create new group", color = Primary)
                    },
                    onClick = {
                        groupExpanded = false
                        showCreateGroupDialog = true
                    },
                )
            }
        }
    }

    if (showCreateGroupDialog) {
        // The name is remembered inside the if block, so it is dropped when the dialog closes, and
        // a reopened dialog starts empty.
        var newGroupName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreateGroupDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (newGroupName.isNotBlank()) {
                            // Blank input is ignored and the dialog stays open. Otherwise the name
                            // is trimmed before creation; for example, "  Steel  " becomes
                            // "Steel".
                            viewModel.createNewGroup(newGroupName.trim())
                            showCreateGroupDialog = false
                        }
                    },
                ) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showCreateGroupDialog = false }) { Text("Cancel") }
            },
            title = { Text("New Group") },
            text = {
                StockFlowTextField(
                    value = newGroupName,
                    onValueChange = { newGroupName = it },
                    label = "Group Name",
                )
            },
        )
    }

    // Every field below is hidden until a group is selected, so step 1 can only advance with a
    // group chosen.
    if (state.selectedGroup != null) {
        Spacer(Modifier.height(16.dp))

        Text(
            "Inward Date",
            modifier = Modifier.padding(bottom = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant,
        )
        // The date field is read-only and changes only through the picker. Its red border and
        // supporting text follow inwardDateError.
        OutlinedTextField(
            value = s.inwardDate,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            placeholder = { Text("Select date") },
            trailingIcon = {
                IconButton(
                    onClick = {
                        val calendar = Calendar.getInstance()
                        DatePickerDialog(
                            context,
                            { _, year, month, dayOfMonth ->
                                calendar.set(year, month, dayOfMonth)
                                // DatePickerDialog gives a zero-based month, which Calendar.set
                                // takes as is. The format then writes day/month/year with
                                // two-digit day and month.
                                viewModel.updateInwardDate(
                                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
                                )
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                        ).show()
                    },
                ) {
                    Icon(Icons.Default.DateRange, contentDescription = "Pick date", tint = Primary)
                }
            },
            isError = s.inwardDateError != null,
            supportingText = s.inwardDateError?.let { msg -> { Text(msg) } },
            shape = StockFlowShapeTokens.input,
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = Primary,
                focusedBorderColor = if (s.inwardDateError != null) AccentAlert else Primary,
                unfocusedBorderColor = if (s.inwardDateError != null) AccentAlert else OutlineVariant,
                focusedLabelColor = Primary,
                unfocusedLabelColor = OnSurfaceVariant,
            ),
        )

        Spacer(Modifier.height(16.dp))
        // Shown but not editable. Its value and error come only from the view model's step-1
        // state.
        StockFlowTextField(
            value = s.inwardNumber,
            onValueChange = {},
            label = "Inward Number",
            error = s.inwardNumberError,
            readOnly = true,
        )

        Spacer(Modifier.height(16.dp))
        // Each keystroke goes to the view model, and the field redraws from the returned state, so
        // the view model's state is the single source of the text.
        StockFlowTextField(
            value = s.productName,
            onValueChange = { viewModel.updateProductName(it) },
            label = "Product Name",
            error = s.productNameError,
        )

        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The SKU can be typed or filled by generateSku. Both paths write the same state field
            // that this text box shows.
            StockFlowTextField(
                value = s.sku,
                onValueChange = { viewModel.updateSku(it) },
                label = "SKU",
                error = s.skuError,
                modifier = Modifier.weight(1f),
            )
            TextButton(
                onClick = { viewModel.generateSku() },
                modifier = Modifier.padding(top = 24.dp),
            ) {
                Text("Generate", color = Primary)
            }
        }

        Spacer(Modifier.height(24.dp))
        Text(
            "Item Details",
            modifier = Modifier.padding(bottom = 8.dp),
            style = MaterialTheme.typography.titleSmall,
            color = OnSurface,
            fontWeight = FontWeight.Bold,
        )
        // Each row is a (name, value) pair addressed by list index. An edit to one half sends the
        // row's current other half, so both halves stay together.
        s.dynamicFields.forEachIndexed { index, (key, value) ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                StockFlowTextField(
                    value = key,
                    onValueChange = { viewModel.updateDynamicField(index, it, value) },
                    label = "Detail name",
                    modifier = Modifier.weight(1f),
                )
                StockFlowTextField(
                    value = value,
                    onValueChange = { viewModel.updateDynamicField(index, key, it) },
                    label = "Detail value",
                    modifier = Modifier.weight(1f),
                )
                // Removing by index shifts every later row up by one. The LaunchedEffect in the
                // screen also fires on the changed count.
                IconButton(
                    onClick = { viewModel.removeDynamicField(index) },
                    modifier = Modifier.padding(top = 24.dp),
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Remove", tint = OnSurfaceVariant)
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        // Adding a row changes dynamicFields.size, and that change is what triggers the
        // scroll-to-bottom effect in InwardNewEntryScreen.
        OutlinedButton(
            onClick = { viewModel.addDynamicField() },
            modifier = Modifier.fillMaxWidth(),
            shape = StockFlowShapeTokens.button,
            border = BorderStroke(1.dp, Primary),
        ) {
            Text("+ Add Detail", color = Primary)
        }

        Spacer(Modifier.height(24.dp))
        Text(
            "Supplier Details",
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.titleSmall,
            color = OnSurface,
            fontWeight = FontWeight.Bold,
        )
        StockFlowTextField(
            value = s.supplierName,
            onValueChange = { viewModel.updateSupplierName(it) },
            label = "Supplier Name",
            error = s.supplierNameError,
        )
        // Quantity stays a string in state. The number keyboard only limits the keys offered, and
        // Step2SummaryColumn parses the text later.
        StockFlowTextField(
            value = s.quantityInward,
            onValueChange = { viewModel.updateQuantity(it) },
            label = "Quantity",
            error = s.quantityError,
            keyboardType = KeyboardType.Number,
        )

        Spacer(Modifier.height(16.dp))
        Text(
            "Invoice Details",
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.titleSmall,
            color = OnSurface,
            fontWeight = FontWeight.Bold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Invoice Date",
                    modifier = Modifier.padding(bottom = 6.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = OnSurfaceVariant,
                )

                // The Calendar and the dialog are remembered once. The dialog first opens on the
                // date of first composition, then keeps the last date the user picked, because the
                // same dialog object is reused.
                val calendar = remember { Calendar.getInstance() }
                val datePickerDialog = remember {
                    DatePickerDialog(
                        context,
                        { _, year, month, dayOfMonth ->
                            calendar.set(year, month, dayOfMonth)
                            // Same day/month/year formatting as the inward date, so both dates
                            // reach the view model as text in one shape.
                            viewModel.updateInvoiceDate(
                                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
                            )
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                    )
                }
                // The read-only field consumes taps itself, so open the picker on press release.
                val interactionSource = remember { MutableInteractionSource() }
                // The collector lives as long as this interaction source, and it opens the
                // remembered picker for each press release reported by the field.
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect { interaction ->
                        if (interaction is androidx.compose.foundation.interaction.PressInteraction.Release) {
                            datePickerDialog.show()
                        }
                    }
                }
                OutlinedTextField(
                    value = s.invoiceDate,
                    onValueChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { datePickerDialog.show() },
                    isError = s.invoiceDateError != null,
                    supportingText = s.invoiceDateError?.let { msg -> { Text(msg) } },
                    readOnly = true,
                    enabled = true,
                    placeholder = { Text("Select date") },
                    trailingIcon = {
                        IconButton(onClick = { datePickerDialog.show() }) {
                            Icon(Icons.Default.DateRange, contentDescription = "Pick date", tint = Primary)
                        }
                    },
                    shape = StockFlowShapeTokens.input,
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = Primary,
                        focusedBorderColor = if (s.invoiceDateError != null) AccentAlert else Primary,
                        unfocusedBorderColor = if (s.invoiceDateError != null) AccentAlert else OutlineVariant,
                        focusedLabelColor = Primary,
                        unfocusedLabelColor = OnSurfaceVariant,
                    ),
                    interactionSource = interactionSource,
                )
            }
            // Shares the row with the invoice date; each takes half the width through weight(1f).
            StockFlowTextField(
                value = s.invoiceNo,
                onValueChange = { viewModel.updateInvoiceNo(it) },
                label = "Invoice Number",
                error = s.invoiceNoError,
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(Modifier.height(24.dp))
        // Moving to step 2 is left to goToStep2. This screen only redraws from the step and error
        // values the view model sets.
        PrimaryButton(text = "Next →", onClick = { viewModel.goToStep2() })
    }
}

// Date pickers, dynamic field helpers and the second step of the inward entry form
// with its photo grid and submit button.
@Composable
private fun Step2Content(
    viewModel: InwardViewModel,
    state: InwardNewEntryUiState,
    onComplete: () -> Unit,
    onAddPhoto: () -> Unit,
    onPhotoClick: (Int) -> Unit,
) {
    // The step-1 values are read here only for the summary card, and the context is kept for the
    // content resolver used at submit.
    val step2 = state.step2
    val step1 = state.step1
    val step2Context = LocalContext.current
    Text(
        text = "Visual Verification",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = "Please upload high-resolution photos of the product and its packaging to verify condition before finalizing entry.",
        style = MaterialTheme.typography.bodySmall,
        color = onSurfaceVariant,
    )
    Spacer(modifier = Modifier.height(16.dp))

    // The grid shows the stored Uri strings. Removals go to the view model by index, and taps go
    // to onPhotoClick, which resolves the index against current state.
    PhotoUploadGrid(
        photoUris = step2.selectedPhotoUris,
        onAddPhoto = onAddPhoto,
        onRemovePhoto = { index -> viewModel.removePhoto(index) },
        onPhotoClick = onPhotoClick,
    )

    Spacer(modifier = Modifier.height(24.dp))

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = StockFlowShapeTokens.glassCard,
        color = GlassColors.cardBackground,
        shadowElevation = 1.dp,
    ) {
        // The summary is read-only and shows the step-1 values as they are held in state.
        Step2SummaryColumn(step1)
    }

    Spacer(modifier = Modifier.height(12.dp))

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = StockFlowShapeTokens.input,
        color = primary.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, primary.copy(alpha = 0.1f)),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                tint = primary,
                modifier = Modifier.size(16.dp).padding(top = 2.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Ensure all mandatory fields from production data are correctly filled. Inward logs are tracked and auditable as per operational standards.",
                style = MaterialTheme.typography.labelSmall,
                color = primary.copy(alpha = 0.8f),
            )
        }
    }

    Spacer(modifier = Modifier.height(24.dp))

    // The submission error appears only when non-null and sits directly above the submit button.
    step2.submissionError?.let { error ->
        Text(text = error, color = accentAlert, style = MaterialTheme.typography.bodySmall)
        Spacer(modifier = Modifier.height(12.dp))
    }

    // isLoading follows step2.isSubmitting from the view model. Each tap calls
    // approveEntryAndNotify with the context captured above.
    PrimaryButton(
        text = "Submit Inward",
        onClick = { approveEntryAndNotify(viewModel, step2Context, onComplete) },
        modifier = Modifier.fillMaxWidth(),
        isLoading = step2.isSubmitting,
        icon = Icons.Outlined.CheckCircle,
    )
}

@Composable
private fun Step2SummaryColumn(step1: InwardStep1State) {
  // Lays out the step-1 values as label and value rows under a title and divider.
  Column(
      modifier = Modifier
          .padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start) {
      Text("Entry Details Summary", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
      Spacer(Modifier.height(8.dp))
      HorizontalDivider(color = GlassColors.divider)
      Spacer(Modifier.height(8.dp))
      DetailRow("Group", step1.groupName)
      DetailRow("Inward Number", step1.inwardNumber)
      DetailRow("Inward Date", step1.inwardDate)
      DetailRow("Product Name", step1.productName)
      DetailRow("Product SKU", step1.sku)
      DetailRow("Supplier Name", step1.supplierName)
      // Quantity is parsed only for display: "25" becomes 25 before formatting, while empty or
      // non-numeric text shows as the formatted 0.
      DetailRow("Quantity Inward", NumberFormatter.formatNumber(step1.quantityInward.toIntOrNull() ?: 0))
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
  // SpaceBetween pushes the label to the left edge and the value to the right edge of each
  // full-width row.
  Row(
      modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top) {
      Text(label, color = onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
      Text(value, color = onSurface, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall
      )
    }
}

// Approves the entry, handing the view model the content resolver of the step's context.
private fun approveEntryAndNotify(viewModel: InwardViewModel, step2Context: Context, onComplete: () -> Unit) {
  // The content resolver lets the view model open the stored photo Uris. onComplete is handed over
  // as a callback, so when it runs is decided inside approveEntry.
  viewModel.approveEntry(onComplete, step2Context.contentResolver)
}
