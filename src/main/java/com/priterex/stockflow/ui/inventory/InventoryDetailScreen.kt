package com.priterex.stockflow.ui.inventory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.priterex.stockflow.ui.theme.OutlineVariant
import com.priterex.stockflow.ui.theme.Primary
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens

// The group and reference number dropdown menus.

@Composable
fun groupDropdown(
    selectedGroupDelegate: MutableState<String>,
    groupExpandedDelegate: MutableState<Boolean>,
    groups: List<String>,
) {
    // The caller owns both states; these delegates write straight back to them, so the caller must
    // remember them for the selection to survive recomposition.
    var selectedGroup by selectedGroupDelegate
    var groupExpanded by groupExpandedDelegate
    ExposedDropdownMenuBox(
        expanded = groupExpanded,
        // Toggles the menu regardless of the requested state.
        onExpandedChange = { groupExpanded = !groupExpanded },
    ) {
        // The field is read-only and ignores typing, so the value changes only when a menu item is
        // picked.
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
        // This menu resolves from the ExposedDropdownMenuBox scope, so it works only inside this
        // lambda.
        ExposedDropdownMenu(
            expanded = groupExpanded,
            onDismissRequest = { groupExpanded = false },
        ) {
            // An empty list opens an empty menu and leaves the selection unchanged. Duplicate
            // names show as separate items that select the same string.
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
 * Same structure as groupDropdown, applied to reference numbers.
 */
@Composable
fun refNoDropdown(
    selectedRefNoDelegate: MutableState<String>,
    refExpandedDelegate: MutableState<Boolean>,
    refNos: List<String>,
) {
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
            // Picking an item both stores it and closes the menu, so the field shows the new value
            // at once.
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
