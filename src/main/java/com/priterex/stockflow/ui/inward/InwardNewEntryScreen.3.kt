package com.priterex.stockflow.ui.inward

import android.app.DatePickerDialog
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterex.stockflow.ui.components.StockFlowTextField
import com.priterex.stockflow.ui.components.PrimaryButton
import com.priterex.stockflow.ui.theme.AccentAlert
import com.priterex.stockflow.ui.theme.OnSurface
import com.priterex.stockflow.ui.theme.OnSurfaceVariant
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Step 1 of a new inward entry: group selection, then the item, supplier and invoice fields
// once a group is chosen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Step1Content(viewModel: InwardViewModel, state: InwardNewEntryUiState) {
    val s = state.step1
    val context = LocalContext.current

    // Plain remember, not rememberSaveable: the open menu and the create dialog are both lost on a
    // configuration change.
    var groupExpanded by remember { mutableStateOf(false) }
    var showCreateGroupDialog by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Group",
            modifier = Modifier.padding(bottom = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant,
        )
        ExposedDropdownMenuBox(
            expanded = groupExpanded,
            onExpandedChange = { groupExpanded = it },
        ) {
            // Read-only, so the only way to set a group is through the menu. With no selection the
            // empty value lets the placeholder show.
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
                // Groups appear in the order the state lists them. Picking one closes the menu
                // straight away.
                state.groups.forEach { group ->
                    DropdownMenuItem(
                        text = { Text(group.name) },
                        onClick = {
                            viewModel.selectGroup(group)
                            groupExpanded = false
                        },
                    )
                }
                // Always the last entry, even when there are no groups. The menu is closed first
                // so it does not stay open under the dialog.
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
        // Remembered inside the if, so the name is dropped when the dialog closes and starts empty
        // on every reopen.
        var newGroupName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreateGroupDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (newGroupName.isNotBlank()) {
                            viewModel.createAndSelectGroup(newGroupName.trim())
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

    // Nothing past the group picker is shown until a group is selected. Clearing the selection
    // hides these fields again without resetting their values.
    if (state.selectedGroup != null) {
        Spacer(Modifier.height(16.dp))

        Text(
            "Inward Date",
            modifier = Modifier.padding(bottom = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant,
        )
        // The field cannot be typed into, so the date only arrives through the picker button. An
        // error recolours both border states with AccentAlert.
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
                                // DatePickerDialog reports a zero-based month, and Calendar.set
                                // expects the same, so no adjustment is made. Month 2 is formatted
                                // as "03". The pattern always yields a two-digit day and month and
                                // a four-digit year, separated by slashes.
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
        // Read-only with edits discarded, so the value shown only changes through the view model.
        StockFlowTextField(
            value = s.inwardNumber,
            onValueChange = {},
            label = "Inward Number",
            error = s.inwardNumberError,
            readOnly = true,
        )

        Spacer(Modifier.height(16.dp))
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
            // Typed input and the Generate button both write the same SKU through the view model.
            // Whichever ran last wins.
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
        // Rows are addressed by position. Each edit sends both halves, taking the untouched half
        // from this composition. Removing a row shifts the index of every row after it.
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
                IconButton(
                    onClick = { viewModel.removeDynamicField(index) },
                    modifier = Modifier.padding(top = 24.dp),
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Remove", tint = OnSurfaceVariant)
                }
            }
            Spacer(Modifier.height(8.dp))
        }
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

                // Shared with the remembered dialog below. Each pick overwrites it, and only its
                // time is read when formatting.
                val calendar = remember { Calendar.getInstance() }
                // The dialog is built once and kept across recompositions, so its initial date is
                // the day of first composition. Its callback keeps the context and view model
                // captured at that time. Reopening the same instance shows the date picked last
                // rather than today.
                val datePickerDialog = remember {
                    DatePickerDialog(
                        context,
                        { _, year, month, dayOfMonth ->
                            calendar.set(year, month, dayOfMonth)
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
                // Keyed on the remembered source, so one collector runs for as long as this field
                // stays composed. It is cancelled when the field leaves, for example when the
                // group is cleared.
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect { interaction ->
                        if (interaction is androidx.compose.foundation.interaction.PressInteraction.Release) {
                            datePickerDialog.show()
                        }
                    }
                }
                // The whole field is a tap target, as is the trailing icon. The press collector
                // above covers taps that the read-only text area takes for itself.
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
            StockFlowTextField(
                value = s.invoiceNo,
                onValueChange = { viewModel.updateInvoiceNo(it) },
                label = "Invoice Number",
                error = s.invoiceNoError,
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(Modifier.height(24.dp))
        // This only forwards the tap. Whether the screen moves on is left to the view model.
        PrimaryButton(text = "Next →", onClick = { viewModel.goToStep2() })
    }
}
