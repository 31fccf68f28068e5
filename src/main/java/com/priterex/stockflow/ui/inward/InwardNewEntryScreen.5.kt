package com.priterex.stockflow.ui.inward

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterex.stockflow.ui.components.PhotoUploadGrid
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.theme.GlassColors
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.accentAlert
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.util.DateFormatter
import java.util.Calendar

// Date pickers, dynamic field helpers and the second step of the inward entry form
// with its photo grid and submit button.
private fun closeCreateGroupDialog(showCreateGroupDialog: MutableState<Boolean>) {
    showCreateGroupDialog.value = false
}

private fun ignoreError(error: String) {
}

@Composable
private fun ErrorHint(error: String) {
    Text(
        text = error,
        color = accentAlert,
    )
}

@Composable
private fun DatePickerTrailingButton(
    datePickerContext: Context,
    viewModel: InwardViewModel,
) {
    IconButton(
        onClick = {
            val calendar = Calendar.getInstance()
            val datePicker = DatePickerDialog(
                datePickerContext,
                { _, year, month, day ->
                    calendar.set(year, month, day)
                    // Calendar and DatePickerDialog both use a zero-based month, so the picked
                    // month passes through unchanged. The time of day stays that of the click.
                    viewModel.updateInwardDate(DateFormatter.formatDate(calendar.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
            )
            datePicker.show()
        },
    ) {
        Icon(Icons.Outlined.DateRange, contentDescription = "Pick Date", tint = onSurfaceVariant)
    }
}

private fun updateDynamicFieldKey(
    viewModel: InwardViewModel,
    index: Int,
    field: Pair<String, String>,
    value: String,
) {
    // The pair is (key, value). Editing the key resends the current value so the entry keeps it.
    viewModel.updateDynamicField(index, value, field.second)
}

private fun updateDynamicFieldValue(
    viewModel: InwardViewModel,
    index: Int,
    field: Pair<String, String>,
    value: String,
) {
    // Editing the value resends the current key so the entry's key is kept.
    viewModel.updateDynamicField(index, field.first, value)
}

private fun removeDynamicFieldAt(
    viewModel: InwardViewModel,
    index: Int,
) {
    viewModel.removeDynamicField(index)
}

private fun updateInvoiceDateCalendar(calendar: Calendar, year: Int, month: Int, day: Int) {
    // The month is zero-based as delivered by DatePickerDialog. Fields other than year, month and
    // day keep their previous values.
    calendar.set(year, month, day)
}
private fun applyInvoiceDate(viewModel: InwardViewModel, calendar: Calendar) {
    // The invoice date is stored as the formatted string, not as the Calendar.
    viewModel.updateInvoiceDate(DateFormatter.formatDate(calendar.time))
}
private fun openDatePicker(dialog: DatePickerDialog) {
    dialog.show()
}
@Composable
private fun InvoiceDatePickerButton(datePicker: DatePickerDialog) {
    IconButton(onClick = { openDatePicker(datePicker) }) {
        Icon(Icons.Outlined.DateRange, contentDescription = "Pick Date", tint = onSurfaceVariant)
    }
}

@Composable
private fun Step2Content(
    viewModel: InwardViewModel,
    state: InwardNewEntryUiState,
    onComplete: () -> Unit,
    onAddPhoto: () -> Unit,
    onPhotoClick: (Int) -> Unit,
) {
    val step2 = state.step2
    val step1 = state.step1
    // The context is captured during composition because LocalContext.current cannot be read
    // inside the non-composable onClick lambda.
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
        // Step 1 data is shown here so it can be checked before submitting.
        Step2PreviewContent(step1)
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

    // The error text and its spacer appear only while submissionError is non-null. Otherwise the
    // button follows the 24dp spacer directly.
    step2.submissionError?.let { error ->
        Text(text = error, color = accentAlert, style = MaterialTheme.typography.bodySmall)
        Spacer(modifier = Modifier.height(12.dp))
    }

    PrimaryButton(
        text = "Submit Inward",
        onClick = {
            viewModel.submitInward(context = step2Context, onSuccess = {
                onComplete()
            })
        },
        modifier = Modifier.fillMaxWidth(),
        isLoading = step2.isSubmitting,
        leadingIcon = Icons.Outlined.CheckCircle,
    )
}
