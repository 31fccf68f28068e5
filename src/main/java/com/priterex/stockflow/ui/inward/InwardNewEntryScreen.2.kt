package com.priterex.stockflow.ui.inward

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.priterex.stockflow.ui.theme.Error
import com.priterex.stockflow.ui.theme.Primary
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Photo selection, camera and permission handling, and the step and error labels
// of the inward new-entry screen.
private fun uiState(state: State<InwardNewEntryUiState>): InwardNewEntryUiState = state.value

private fun showImageSourceDialog(state: MutableState<Boolean>) = state.value
private fun setShowImageSourceDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun tempPhotoUri(state: MutableState<Uri?>) = state.value
private fun setTempPhotoUri(state: MutableState<Uri?>, uri: Uri?) { state.value = uri }

private fun activePreviewImageUri(state: MutableState<String?>) = state.value
private fun setActivePreviewImageUri(state: MutableState<String?>, value: String?) { state.value = value }

private fun validateImageAndAdd(context: Context, viewModel: InwardViewModel, uri: Uri) {
    val resolver = context.contentResolver
    var mimeType = resolver.getType(uri)
    // Content resolvers often report no type for file: URIs, so the type is taken from the file
    // extension instead.
    if (mimeType == null && uri.scheme == "file") {
        val extension = uri.path?.substringAfterLast('.', "")?.lowercase() ?: ""
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    
    val finalMime = mimeType ?: ""
    val allowedMimeTypes = listOf("image/jpeg", "image/png", "image/webp")
    
    // An unknown type becomes the empty string, which matches none of the allowed types and is
    // rejected. The prefix check also accepts types that carry trailing parameters.
    if (allowedMimeTypes.none { finalMime.startsWith(it) }) {
        Toast.makeText(context, "Unsupported file format. Please select JPEG, PNG, or WebP.", Toast.LENGTH_LONG).show()
        return
    }
    
    // Store as URI string
    viewModel.addPhotoUri(uri.toString())
}

internal fun onImagePicked(context: Context, viewModel: InwardViewModel, uri: Uri?) {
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
    if (success) {
        // The camera result carries no URI, so the one stored before launch is read back. On
        // failure or cancel, nothing is added.
        tempPhotoUri(tempPhotoUri)?.let { uri ->
            validateImageAndAdd(context, viewModel, uri)
        }
    }
}

private fun createTempPictureUri(context: Context): Uri? {
    return try {
        // Names have one-second resolution, so two captures in the same second share one cache
        // file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val photoFile = File(context.cacheDir, "JPEG_$timeStamp.jpg")
        // The authority must match a FileProvider declared for the app, and the cache directory
        // must be among its configured paths, or this throws and the toast below is shown.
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

internal fun onCameraPermissionResult(
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    context: Context,
    tempPhotoUri: MutableState<Uri?>,
    isGranted: Boolean
) {
    if (isGranted) {
        createTempPictureUri(context)?.let { uri ->
            setTempPhotoUri(tempPhotoUri, uri)
            cameraLauncher.launch(uri)
        }
    } else {
        Toast.makeText(context, "Camera permission denied", Toast.LENGTH_SHORT).show()
    }
}

internal fun dismissImageSourceDialog(state: MutableState<Boolean>) {
    setShowImageSourceDialog(state, false)
}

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
        // A grant continues in onCameraPermissionResult, which creates the URI and launches the
        // camera.
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

internal fun onGalleryClick(galleryLauncher: ManagedActivityResultLauncher<String, Uri?>) {
    // The picker admits any image type. GIF and other formats still fail validation afterwards.
    galleryLauncher.launch("image/*")
}

@Composable
internal fun stepLabel(state: State<InwardNewEntryUiState>) {
    Text(
        if (uiState(state).step == 1) "Details" else "Photos & Submit",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = Primary,
        fontWeight = FontWeight.Medium
    )
}

internal fun progressValue(progress: Float): Float = progress

@Composable
internal fun errorText(state: State<InwardNewEntryUiState>) {
    Text(
        uiState(state).error!!,
        modifier = Modifier.padding(12.dp),
        color = Error,
        style = MaterialTheme.typography.bodySmall
    )
}

internal fun showImageSource(state: MutableState<Boolean>) {
    setShowImageSourceDialog(state, true)
}

internal fun onPreviewSelected(
    state: State<InwardNewEntryUiState>,
    activePreview: MutableState<String?>,
    index: Int
) {
    // getOrNull makes an out-of-range index clear the preview instead of throwing.
    setActivePreviewImageUri(activePreview, uiState(state).step2.selectedPhotoUris.getOrNull(index))
}

internal fun clearActivePreview(activePreview: MutableState<String?>) {
    setActivePreviewImageUri(activePreview, null)
}
