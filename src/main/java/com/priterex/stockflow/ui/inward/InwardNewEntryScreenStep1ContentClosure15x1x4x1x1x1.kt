package com.priterex.stockflow.ui.inward

import android.app.DatePickerDialog

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction

import kotlinx.coroutines.flow.FlowCollector

class InwardNewEntryScreenStep1ContentClosure15x1x4x1x1x1(
  private val invoiceDatePicker: DatePickerDialog
) : FlowCollector<Interaction> {
  override suspend fun emit(value: Interaction) {
    // Only a completed press opens the picker; Press and Cancel are ignored, so a drag that ends
    // off the field never shows it.
    if (value is PressInteraction.Release) invoiceDatePicker.show()
  }
}
