package com.priterex.stockflow.ui.inventory

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.outlineVariant
import com.priterex.stockflow.ui.theme.primary

// Dropdown and menu helpers for the reference number and test status fields of the
// inventory detail screen, plus a few small state callbacks.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun refTrailingIcon(refExpanded: MutableState<Boolean>) =
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = refExpanded.value)

private fun dismissRefMenu(refExpanded: MutableState<Boolean>) {
    refExpanded.value = false
}

/**
 * Builds one item per entry, including duplicates. An empty list gives an empty menu. A pick
 * stores the value and closes the menu in the same click.
 */
@Composable
fun refNoItems(refNos: List<String>, selectedRefNo: MutableState<String>, refExpanded: MutableState<Boolean>, menuScope: ColumnScope) =
    refNos.forEach { refNo ->
        DropdownMenuItem(
            text = { Text(refNo) },
            onClick = { selectedRefNo.value = refNo; refExpanded.value = false }
        )
    }

/**
 * Typed input is dropped. The read-only field shows only the label chosen from the menu.
 */
private fun ignoreText(text: String) {}

/**
 * Flips whatever is stored and never reads the passed expanded value, so two calls in one event
 * leave the menu as it was.
 */
private fun toggleStatusMenu(statusExpanded: MutableState<Boolean>, expanded: Boolean) {
    statusExpanded.value = !statusExpanded.value
}

/**
 * The field text comes only from isDefective, so the status is always one of the two labels.
 * Picking an item or dismissing closes the menu. Toggling, like toggleStatusMenu, ignores the
 * requested state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun statusField(isDefective: MutableState<Boolean>, statusExpanded: MutableState<Boolean>) =
    ExposedDropdownMenuBox(
        expanded = statusExpanded.value,
        onExpandedChange = { statusExpanded.value = !statusExpanded.value },
        modifier = Modifier.fillMaxWidth(),
        content = {
            OutlinedTextField(
                value = if (isDefective.value) "Defective (Failed)" else "Pass",
                onValueChange = { ignoreText(it) }, // ignore editing
                readOnly = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = statusExpanded.value)
                },
                modifier = Modifier
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                    .fillMaxWidth(),
                shape = StockFlowShapeTokens.input,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = primary,
                    unfocusedBorderColor = outlineVariant
                )
            )

            ExposedDropdownMenu(
                expanded = statusExpanded.value,
                onDismissRequest = { statusExpanded.value = false }
            ) {
                DropdownMenuItem(
                    text = { Text("Pass") },
                    onClick = { isDefective.value = false; statusExpanded.value = false }
                )
                DropdownMenuItem(
                    text = { Text("Defective (Failed)") },
                    onClick = { isDefective.value = true; statusExpanded.value = false }
                )
            }
        }
    )

/**
 * Stores every edit unchanged. Empty text is kept as is.
 */
private fun onTestNotesChange(testNotes: MutableState<String>, it: String) {
    testNotes.value = it
}

/**
 * Only opens the dialog, and calling it while shown changes nothing.
 */
private fun openImageSourceDialog(showImageSourceDialog: MutableState<Boolean>) {
    showImageSourceDialog.value = true
}
