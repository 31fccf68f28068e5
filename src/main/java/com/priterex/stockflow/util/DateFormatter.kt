package com.priterex.stockflow.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {

    /** Form dates, e.g. "05/03/2025", the same pattern the inward form's date pickers write. */
    fun formatDate(date: Date): String = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)

    /** Date and time, e.g. "05 Mar 2025, 14:30"; "—" when there is no date. */
    fun formatFull(date: Date?): String =
        date?.let { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(it) } ?: "—"

    /** "Today", "Yesterday", or the day itself, e.g. "Mon, 03 Mar 2025"; "Unknown" without a date. */
    fun getDateSectionLabel(date: Date?): String {
        if (date == null) return "Unknown"
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        fun Calendar.sameDay(other: Calendar) = get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
        return when {
            day.sameDay(today) -> "Today"
            day.sameDay(yesterday) -> "Yesterday"
            else -> SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(date)
        }
    }
}
