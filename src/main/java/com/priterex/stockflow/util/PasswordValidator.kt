/*
 * Checks a password against length and character-class rules and collects a message for every
 * failed rule, not just the first. The password is valid only when the list is empty.
 */
package com.priterex.stockflow.util

object PasswordValidator {

    private val UPPERCASE = Regex("[A-Z]")
    private val LOWERCASE = Regex("[a-z]")
    private val DIGIT = Regex("[0-9]")
    /**
     * Any character other than an ASCII letter or digit matches, so whitespace and non-ASCII
     * letters also satisfy this rule.
     */
    private val SPECIAL = Regex("[^A-Za-z0-9]")

    data class ValidationResult(
        val isValid: Boolean,
        val errors: List<String>
    )

    /**
     * Example: "abc" yields four errors, for length, uppercase, digit and special character.
     */
    fun validate(password: String): ValidationResult {
        val errors = mutableListOf<String>()

        if (password.length < 8) errors.add("Password must be at least 8 characters")
        if (password.length > 128) errors.add("Password must be at most 128 characters")
        if (!UPPERCASE.containsMatchIn(password)) errors.add("Password must contain at least one uppercase letter")
        if (!LOWERCASE.containsMatchIn(password)) errors.add("Password must contain at least one lowercase letter")
        if (!DIGIT.containsMatchIn(password)) errors.add("Password must contain at least one digit")
        if (!SPECIAL.containsMatchIn(password)) errors.add("Password must contain at least one special character (!@#\$%^&*)")
        if (Regex("\\s").containsMatchIn(password)) errors.add("Password must not contain whitespace")

        return ValidationResult(isValid = errors.isEmpty(), errors = errors)
    }
}
