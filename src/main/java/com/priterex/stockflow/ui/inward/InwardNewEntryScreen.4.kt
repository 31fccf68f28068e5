package com.priterex.stockflow.ui.inward

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.ColumnScope
import com.priterex.stockflow.data.model.InwardStep1State
import com.priterex.stockflow.data.model.ProductGroup
import com.priterex.stockflow.ui.theme.OnSurfaceVariant
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens

/**
 * Declared on ExposedDropdownMenuBoxScope because menuAnchor and ExposedDropdownMenu are only
 * available inside that scope.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ExposedDropdownMenuBoxScope.GroupDropdownField(
    step1: InwardStep1State,
    expanded: MutableState<Boolean>,
    state: InwardNewEntryUiState,
    viewModel: InwardViewModel,
    showCreateGroupDialog: MutableState<Boolean>
) {
    // Read-only anchor field; the group is chosen from the menu below.
    OutlinedTextField(
        value = step1.groupName,
        onValueChange = { },
        readOnly = true,
        placeholder = { Text("Group") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        modifier = Modifier
            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            .fillMaxWidth(),
        shape = StockFlowShapeTokens.input,
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = Primary,
            focusedBorderColor = Primary,
            unfocusedBorderColor = OutlineVariant,
            focusedLabelColor = Primary,
            unfocusedLabelColor = OnSurfaceVariant
        )
    )
    // Tapping outside or pressing back only collapses the menu; the selected group is left
    // unchanged.
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerLowest)
    ) {
        ExposedMenuContent(state, viewModel, expanded, showCreateGroupDialog)
    }
}

@Composable
private fun ColumnScope.ExposedMenuContent(
    state: InwardNewEntryUiState,
    viewModel: InwardViewModel,
    expanded: MutableState<Boolean>,
    showCreateGroupDialog: MutableState<Boolean>
) {
    // Each item's click lambda is remembered per viewModel and group, so recomposition reuses it.
    // Selecting a group also collapses the menu.
    state.groups.forEach { group: ProductGroup ->
        val onMenuGroupClick = remember(viewModel, group) {
            {
                viewModel.selectGroup(group)
                expanded.value = false
            }
        }
        DropdownMenuItem(
            text = { Text(group.name) },
            onClick = onMenuGroupClick
        )
    }
    // When groups is empty, only the divider and the create item appear.
    HorizontalDivider()
    // Remembered with no keys, so this lambda keeps the state objects captured on first
    // composition.
    val onAddGroupClick = remember {
        {
            showCreateGroupDialog.value = true
            expanded.value = false
        }
    }
    DropdownMenuItem(
        text = { Text("+ Create new group") },
        onClick = onAddGroupClick
    )
}

/**
 * The typed text lives in the caller's state, which CreateGroupButton reads from.
 */
@Composable
private fun Step1NewGroupField(newGroupName: MutableState<String>) {
    OutlinedTextField(
        value = newGroupName.value,
        onValueChange = { newGroupName.value = it },
        label = { Text("New group name") },
        singleLine = true,
        shape = StockFlowShapeTokens.input
    )
}

@Composable
private fun CreateGroupButton(
    viewModel: InwardViewModel,
    newGroupName: MutableState<String>,
    showCreateGroupDialog: MutableState<Boolean>
) {
    // Blank or whitespace-only names are ignored and the dialog stays open. A valid name is passed
    // as typed, without trimming.
    TextButton(
        onClick = {
            if (newGroupName.value.isNotBlank()) {
                viewModel.createNewGroup(newGroupName.value)
                showCreateGroupDialog.value = false
            }
        },
        content = { Text("Create") }
    )
}

/**
 * Cancel only hides the dialog and leaves newGroupName as typed.
 */
@Composable
private fun CancelGroupButton(showCreateGroupDialog: MutableState<Boolean>) {
    TextButton(
        onClick = { showCreateGroupDialog.value = false },
        content = { Text("Cancel") }
    )
}
