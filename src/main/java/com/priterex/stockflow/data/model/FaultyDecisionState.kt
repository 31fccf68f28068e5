/*
 * Form state for a faulty item decision: the chosen action, comments and submission progress.
 */
package com.priterex.stockflow.data.model

data class FaultyDecisionState(
    val selectedAction: FaultyAction? = null,
    val decisionComments: String = "",
    val isSubmitting: Boolean = false,
    val submissionError: String? = null,
    val submissionSuccess: Boolean = false
) {
    /**
     * True once an action is picked, even if the comments are empty.
     */
    val isValid: Boolean
        get() = selectedAction != null
}
