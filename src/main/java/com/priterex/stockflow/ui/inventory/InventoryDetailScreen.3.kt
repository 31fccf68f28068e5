package com.priterex.stockflow.ui.inventory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.ui.theme.GlassColors
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import java.io.File

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun InventoryDetailScreen(
    deviceId: String,
    onNavigateToInvoice: (String) -> Unit,
    onNavigateToCustomer: (String) -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: InventoryViewModel = viewModel()
) {
    val context = LocalContext.current

    // Creates a content Uri for the camera to write the captured photo into, or null on failure.
    fun createTempPictureUri(context: Context): Uri? = try {
        // The file lives in the cache directory, so the system may reclaim it once it is no longer
        // needed.
        val imageFile = File.createTempFile("test_photo_", ".jpg", context.cacheDir)
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for this app. Otherwise getUriForFile throws and the catch returns null.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", imageFile)
    } catch (e: Exception) {
        null
    }

    var showTestDialog by remember { mutableStateOf(false) }

    // Test form state
    var isDefective by remember { mutableStateOf(false) }
    var testNotes by remember { mutableStateOf("") }
    var testPhotoUris by remember { mutableStateOf<List<String>>(emptyList()) }

    var showImageSourceDialog by remember { mutableStateOf(false) }
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }
    var tempPhotoUri by remember { mutableStateOf<Uri?>(null) }

    val uiState by viewModel.uiState.collectAsState()
    // This is null until the view model resolves the device, and Save stays disabled while it is
    // null.
    val selectedItem: InventoryItem? = uiState.selectedItem

    // Keyed on deviceId, so a new id replaces the selection, and leaving the screen clears it so
    // the view model does not keep this device selected.
    DisposableEffect(deviceId) {
        viewModel.setSelectedDeviceId(deviceId)
        onDispose { viewModel.clearSelectedDeviceId() }
    }

    // Photo pickers
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { success ->
            if (success) tempPhotoUri?.let {
                // Assigning a new list, rather than mutating in place, is what changes the state
                // and triggers recomposition. The photo is added only when the camera reports
                // success and a target Uri was set.
                testPhotoUris = testPhotoUris
                    .toMutableList()
                    .apply { add(it.toString()) }
            }
        }
    )
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted -> if (isGranted) tempPhotoUri?.let { cameraLauncher.launch(it) } }
    )
    // A null Uri means the user backed out of the picker, so nothing is added.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri -> uri?.let { testPhotoUris = testPhotoUris.toMutableList()
            .apply { add(it.toString()) } } }
    )

    // ── Dialogs ──────────────────────────────────────────────────────────────

    if (showTestDialog) {
        // Any dismissal, outside tap or Cancel, drops the attached photos.
        AlertDialog(
            onDismissRequest = {
                showTestDialog = false
                testPhotoUris = emptyList()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val targetItem = selectedItem ?: return@TextButton
                        // A passing test without notes is saved as "Pass"
                        val notesToSave = if (isDefective) testNotes else testNotes.ifBlank { "Pass" }
                        viewModel.recordTestResult(
                            targetItem,
                            isDefective,
                            notesToSave,
                            testPhotoUris,
                            context.contentResolver
                        ) {
                            // These run as the completion callback of recordTestResult, so the
                            // dialog closes and the photos clear only when the view model invokes
                            // it.
                            showTestDialog = false
                            testPhotoUris = emptyList()
                        }
                    },
                    // Defective results require notes
                    enabled = (!isDefective || testNotes.isNotBlank())
                        && selectedItem != null
                        && !uiState.isLoading
                ) {
                    Text("Save")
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
            title = { Text("Record Test") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weight lets the label take the free space, which pushes the switch
                        // to the row's end.
                        Text("Defective", modifier = Modifier.weight(1f))
                        Switch(checked = isDefective, onCheckedChange = { isDefective = it })
                    }
                    OutlinedTextField(
                        value = testNotes,
                        onValueChange = { testNotes = it },
                        label = { Text("Notes") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    TextButton(onClick = { showImageSourceDialog = true }) {
                        Text("Add Photo")
                    }
                    TestPhotoGallery(
                        photoUris = testPhotoUris,
                        onRemovePhoto = { index ->
                            testPhotoUris = testPhotoUris.toMutableList().apply { removeAt(index) }
                        },
                        onPhotoClick = { index ->
                            activePreviewImageUri = testPhotoUris.getOrNull(index)
                        }
                    )
                }
            }
        )
    }

    activePreviewImageUri?.let { previewUri ->
        ImagePreviewDialog(
            imageUri = previewUri,
            onDismiss = { activePreviewImageUri = null }
        )
    }

    if (showImageSourceDialog) {
        ImageSourceDialog(
            onDismiss = { showImageSourceDialog = false },
            onGalleryClick = { galleryLauncher.launch("image/*") },
            onCameraClick = {
                val hasPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    // Each capture gets a fresh temp file. If the file or Uri can't be created,
                    // the camera is not launched and no photo is added.
                    createTempPictureUri(context)?.let { uri ->
                        tempPhotoUri = uri
                        cameraLauncher.launch(uri)
                    }
                } else {
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
        )
    }
}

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
            // This small gap separates the value from its label beneath it.
            Spacer(Modifier.height(2.dp))
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = onSurfaceVariant
            )
        }
    }
}

@Composable
private fun StatusChip(status: String) {
    val normalized = status.trim().uppercase()
    // Trimmed and uppercased so values like " sold" or "Passed" still match. Unknown statuses fall
    // back to the neutral card colours.
    val (bg, fg) = when (normalized) {
        "SOLD" -> Pair(SoldBg, SoldBgFg)
        "DEFECTIVE" -> Pair(DefectiveBg, DefectiveFg)
        "PASSED" -> Pair(PassedBg, PassedFg)
        else -> Pair(GlassColors.cardBackground, onSurfaceVariant)
    }
    Surface(
        shape = StockFlowShapeTokens.chip,
        color = bg,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // Shows the status as given, not the normalized form used for colour lookup.
        Text(
            status,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = fg
        )
    }
}

@Composable
private fun DetailInfoRow(
    icon: ImageVector,
    label: String,
    value: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The icon is decorative, so accessibility services read only the label and value.
        Icon(icon, contentDescription = null, tint = GlassColors.primary)
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = onSurfaceVariant)
            Text(
                value,
                style = MaterialTheme.typography.bodyLarge,
                color = onSurface,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
