package com.priterex.stockflow.ui.inward

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.priterex.stockflow.ui.components.ImagePreviewDialog
import com.priterex.stockflow.ui.components.ImageSourceDialog
import com.priterex.stockflow.ui.components.StockFlowFooter
import com.priterex.stockflow.ui.components.StockFlowTopAppBar
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.neutral
import com.priterex.stockflow.ui.theme.primary

@Composable
fun InwardNewEntryScreen(
    onComplete: () -> Unit,
    onBack: () -> Unit,
    viewModel: InwardViewModel = hiltViewModel()
) {
    val state by viewModel.newEntryState.collectAsState()
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Auto-scroll to bottom when new dynamic field is added
    val dynamicFieldsCount = state.step1.dynamicFields.size
    // This runs on first composition and again whenever the field count changes, removals
    // included. Each run scrolls to whatever maxValue is at that moment.
    LaunchedEffect(dynamicFieldsCount) {
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    var showImageSourceDialog by remember { mutableStateOf(false) }
    // This is set by launchCamera or by onPermissionResult before TakePicture is launched. The
    // camera callback reads it back to find where the photo was written, so it must be set before
    // every camera launch.
    var tempPhotoUri by remember { mutableStateOf<Uri?>(null) }
    var activePreviewImageUri by remember { mutableStateOf<String?>(null) }

    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        onGalleryResult(context = context, viewModel = viewModel, uri = uri)
    }

    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        onCameraResult(tempPhotoUri = tempPhotoUri, context = context, viewModel = viewModel, success = success)
    }

    // If permission is granted here, onPermissionResult starts the camera itself. It needs the
    // same setter as launchCamera so the camera callback sees the new file Uri.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        onPermissionResult(
            cameraLauncher = cameraLauncher,
            context = context,
            setTempPhotoUri = { tempPhotoUri = it },
            granted = granted
        )
    }

    if (showImageSourceDialog) {
        ImageSourceDialog(
            onDismiss = { showImageSourceDialog = false },
            onGallery = { galleryLauncher.launch("image/*") },
            onCamera = {
                launchCamera(
                    context = context,
                    cameraLauncher = cameraLauncher,
                    permissionLauncher = permissionLauncher,
                    setTempPhotoUri = { tempPhotoUri = it }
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
        // On step 2, back returns to step 1 through the view model instead of leaving the screen.
        // Only step 1 calls onBack.
        StockFlowTopAppBar(
            title = "Inward Stock",
            onBack = if (state.step == 1) onBack else { { viewModel.goBackToStep1() } }
        )

        // imePadding comes before verticalScroll, so the keyboard shrinks the scroll viewport and
        // lower fields can be scrolled above it. CenterHorizontally centres the inner column once
        // it reaches its 600.dp cap.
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
                // The bar and the label below share targetProgress. Step 1 gives 0.5 (shown as
                // "50% Complete"), and any other step value gives 1.0 ("100% Complete").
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
                Text(
                    text = "${(targetProgress * 100).toInt()}% Complete",
                    style = MaterialTheme.typography.labelSmall,
                    color = neutral
                )

                if (state.error != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = com.priterex.stockflow.ui.theme.StockFlowShapeTokens.input,
                        color = error.copy(alpha = 0.08f),
                        border = BorderStroke(1.dp, error.copy(alpha = 0.15f))
                    ) {
                        // state is a delegated property, so the null check above does not
                        // smart-cast state.error. orEmpty supplies the String that Text needs.
                        Text(
                            text = state.error.orEmpty(),
                            color = error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                    // When the error banner shows, this adds to the 24.dp spacer after it, giving
                    // 36.dp before the step content.
                    Spacer(modifier = Modifier.height(12.dp))
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Any step value other than 1 renders Step2Content.
                if (state.step == 1) {
                    Step1Content(
                        viewModel = viewModel,
                        state = state
                    )
                } else {
                    // Preview taps pass only an index. onPreviewChange resolves it to a Uri string
                    // from the current state, and a non-null result opens the preview dialog
                    // below.
                    Step2Content(
                        viewModel = viewModel,
                        state = state,
                        onComplete = onComplete,
                        onAddPhotoClick = { showImageSourceDialog = true },
                        onPreviewChange = { index ->
                            onPreviewChange(
                                state = state,
                                index = index,
                                setPreviewUri = { activePreviewImageUri = it }
                            )
                        }
                    )
                }

                StockFlowFooter()
                Spacer(modifier = Modifier.height(80.dp))
            }
        }
    }

    // Preview Dialog
    val previewUri = activePreviewImageUri
    // activePreviewImageUri is a delegated var, so it cannot be smart-cast. The local previewUri
    // copy is what lets the dialog receive a non-null String.
    if (previewUri != null) {
        ImagePreviewDialog(
            uriString = previewUri,
            onDismiss = { activePreviewImageUri = null }
        )
    }
}
