/*
 * Removes a fixed set of bracket, quote, ampersand and semicolon characters from text, or reports
 * whether any occur.
 */
package com.priterex.stockflow.util

object InputSanitizer {

    private val UNSAFE_CHARS = Regex("[<>\"'&;(){}]")

    fun sanitize(input: String): String {
        return input.replace(UNSAFE_CHARS, "").trim()
    }

    fun isClean(input: String): Boolean {
        return !UNSAFE_CHARS.containsMatchIn(input)
    }
}
