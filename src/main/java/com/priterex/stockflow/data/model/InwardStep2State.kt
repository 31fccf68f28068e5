/*
 * Immutable state holding chosen photo URIs, per-key upload progress, a rejection reason with its
 * dialog flag, and submission status; every field defaults to empty or false.
 */
package com.priterex.stockflow.data.model

data class InwardStep2State(
    val selectedPhotoUris: List<String> = emptyList(),
    val uploadProgress: Map<Int, Float> = emptyMap(),
    
    val rejectionReason: String = "",
    val showRejectionDialog: Boolean = false,
    
    val isSubmitting: Boolean = false,
    val submissionError: String? = null,
    val submissionSuccess: Boolean = false
)
