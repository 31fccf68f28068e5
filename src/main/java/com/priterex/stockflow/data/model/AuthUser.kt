/*
 * User identity: uid is always present, while email, display name and photo URL may be null.
 */
package com.priterex.stockflow.data.model

data class AuthUser(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: String?
)
