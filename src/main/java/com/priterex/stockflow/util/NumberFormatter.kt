/*
 * Formats whole numbers with US digit grouping and doubles as US dollars, through two formatters
 * created once and shared.
 */
package com.priterex.stockflow.util

import java.text.NumberFormat
import java.util.Locale

object NumberFormatter {
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance(Locale.US)
    private val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.US)

    fun formatNumber(value: Int): String = numberFormat.format(value)

    fun formatNumber(value: Long): String = numberFormat.format(value)

    /**
     * For example, 1234.5 becomes $1,234.50.
     */
    fun formatCurrency(value: Double): String = currencyFormat.format(value)
}
