package com.priterex.stockflow.ui.inward

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterex.stockflow.data.model.InwardStep1State
import com.priterex.stockflow.ui.theme.GlassColors
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.onSurfaceVariant
import com.priterex.stockflow.util.NumberFormatter

@Composable
private fun Step2SummaryColumn(step1: InwardStep1State) {
  // Read-only view of the step-one fields.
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
      // quantityInward is text, so a blank, non-numeric or out-of-Int-range value such as "12.5"
      // or "3000000000" falls back to 0 and shows as a formatted 0 rather than failing.
      DetailRow("Quantity Inward", NumberFormatter.formatNumber(step1.quantityInward.toIntOrNull() ?: 0))
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
  // SpaceBetween pins the label to the left edge and the value to the right, so values line up
  // across rows.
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
  // onComplete is not called here; it is passed on, so when completion runs depends on
  // approveEntry.
  viewModel.approveEntry(onComplete, step2Context.contentResolver)
}
