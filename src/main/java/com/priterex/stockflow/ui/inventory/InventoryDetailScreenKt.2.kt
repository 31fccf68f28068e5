@file:OptIn(ExperimentalMaterial3Api::class)

package com.priterex.stockflow.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.priterex.stockflow.data.model.InventoryItem
import com.priterex.stockflow.ui.components.PhotoUploadGrid
import com.priterex.stockflow.ui.theme.OnSurfaceVariant
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens

// Content of the InventoryDetailScreen maintenance test form: the column with the
// test fields, dropdowns, defective-status notes and verification photo grid.
@Composable
fun InventoryDetailContent(
    selectedItem: InventoryItem?,
    groupExpandedState: MutableState<Boolean>,
    selectedGroupState: MutableState<String?>,
    groups: List<String>,
    refExpandedState: MutableState<Boolean>,
    selectedRefNoState: MutableState<String?>,
    refNos: List<String>,
    statusExpandedState: MutableState<Boolean>,
    isDefectiveState: MutableState<Boolean>,
    testNotesState: MutableState<String>,
    testPhotoUrisState: MutableState<List<String>>,
    showImageSourceDialogState: MutableState<Boolean>,
    activePreviewImageUriState: MutableState<String?>
) {
    // These delegates read and write the caller's MutableState objects, so every change made here
    // lands in state the parent owns. This function keeps no state of its own, and the values
    // outlive its recompositions.
    var groupExpanded by groupExpandedState
    var selectedGroup by selectedGroupState
    var refExpanded by refExpandedState
    var selectedRefNo by selectedRefNoState
    var statusExpanded by statusExpandedState
    var isDefective by isDefectiveState
    var testNotes by testNotesState
    var testPhotoUris by testPhotoUrisState
    var showImageSourceDialog by showImageSourceDialogState
    var activePreviewImageUri by activePreviewImageUriState

    // The column scrolls vertically, so the form still fits on short screens once the notes field
    // and the photo grid expand it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "Run a maintenance test. If marked as Defective, it will reduce active stock by 1 unit and log it as faulty.",
            style = MaterialTheme.typography.bodySmall,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Dropdown Product Group
        Text(
            text = "Product Group",
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The box drives expansion through onExpandedChange. The menu's dismiss request (tap
        // outside or back) forces groupExpanded to false.
        ExposedDropdownMenuBox(
            expanded = groupExpanded,
            onExpandedChange = { groupExpanded = it }
        ) {
            ExposedDropdownMenu(
                expanded = groupExpanded,
                onDismissRequest = { groupExpanded = false },
                shape = StockFlowShapeTokens.itemCard,
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                shadowElevation = 8.dp
            ) {
                // Picking an entry stores the group name and closes the menu in the same click. An
                // empty groups list opens a menu with no items and leaves selectedGroup unchanged.
                groups.forEach { group ->
                    DropdownMenuItem(
                        text = { Text(group) },
                        onClick = {
                            selectedGroup = group
                            groupExpanded = false
                        },
                        shape = StockFlowShapeTokens.small
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Dropdown Reference Number
        Text(
            text = "Reference Number",
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(4.dp))
        ExposedDropdownMenuBox(
            expanded = refExpanded,
            onExpandedChange = { refExpanded = it }
        ) {
            ExposedDropdownMenu(
                expanded = refExpanded,
                onDismissRequest = { refExpanded = false },
                shape = StockFlowShapeTokens.itemCard,
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                shadowElevation = 8.dp
            ) {
                // Same pattern as the group menu. The chosen string goes into selectedRefNo, and
                // an empty refNos list offers nothing to pick.
                refNos.forEach { refNo ->
                    DropdownMenuItem(
                        text = { Text(refNo) },
                        onClick = {
                            selectedRefNo = refNo
                            refExpanded = false
                        },
                        shape = StockFlowShapeTokens.small
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Product Name (read-only)
        Text(
            text = "Product Name",
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(4.dp))
        // This field is display-only. onValueChange ignores input, and a null selectedItem shows
        // placeholder text instead of a product name.
        OutlinedTextField(
            value = selectedItem?.productName ?: "No product selected",
            onValueChange = { },
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            shape = StockFlowShapeTokens.input,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = OnSurfaceVariant,
                unfocusedTextColor = OnSurfaceVariant,
                focusedBorderColor = OutlineVariant,
                unfocusedBorderColor = OutlineVariant
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Status Dropdown
        Text(
            text = "Test Status",
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(4.dp))
        ExposedDropdownMenuBox(
            expanded = statusExpanded,
            onExpandedChange = { statusExpanded = it }
        ) {
            ExposedDropdownMenu(
                expanded = statusExpanded,
                onDismissRequest = { statusExpanded = false },
                shape = StockFlowShapeTokens.itemCard,
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                shadowElevation = 8.dp
            ) {
                // Both status entries write the single isDefective flag and close the menu. The
                // status is therefore always exactly one of the two values, with no unset state.
                DropdownMenuItem(
                    text = { Text("Working Perfect") },
                    onClick = {
                        isDefective = false
                        statusExpanded = false
                    },
                    shape = StockFlowShapeTokens.small
                )
                DropdownMenuItem(
                    text = { Text("Defective") },
                    onClick = {
                        isDefective = true
                        statusExpanded = false
                    },
                    shape = StockFlowShapeTokens.small
                )
            }
        }

        // The notes field only appears while the status is Defective. Switching back to Working
        // Perfect hides it but leaves testNotes unchanged, so earlier text is still held in state
        // and reappears if Defective is chosen again.
        if (isDefective) {
            Text(
                text = "Test Details / Notes",
                style = MaterialTheme.typography.labelMedium,
                color = OnSurfaceVariant
            )
            Spacer(modifier = Modifier.height(4.dp))
            OutlinedTextField(
                value = testNotes,
                onValueChange = { testNotes = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(
                        text = "Describe the error detected during this maintenance test...",
                        style = MaterialTheme.typography.bodySmall
                    )
                },
                minLines = 2,
                shape = StockFlowShapeTokens.input,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Primary,
                    cursorColor = Primary
                )
            )

            Spacer(modifier = Modifier.height(16.dp))
        }

        // Photo verification uploads
        Text(
            text = "Test Verification Photos",
            style = MaterialTheme.typography.labelMedium,
            color = OnSurfaceVariant
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Removal builds a new list with filterIndexed instead of mutating the old one. The state
        // then holds a new instance, which triggers recomposition. An index outside the list
        // removes nothing. Preview uses getOrNull, so a stale or out-of-range index sets the
        // preview to null rather than throwing. The add callback only raises showImageSourceDialog
        // and never touches testPhotoUris itself.
        PhotoUploadGrid(
            uris = testPhotoUris,
            onAddImageClicked = {
                // Show the source dialog
                showImageSourceDialog = true
            },
            onRemoveImage = { index -> testPhotoUris = testPhotoUris.filterIndexed { i, _ -> i != index } },
            onPreviewImage = { index -> activePreviewImageUri = testPhotoUris.getOrNull(index) }
        )
    }
}
