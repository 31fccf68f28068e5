package com.priterex.stockflow.data.remote

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.priterex.stockflow.data.model.AuthUser
import com.priterex.stockflow.util.CryptoManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Firebase Auth data source; every signed-in user is handed on as an AuthUser.
 */
@Singleton
class AuthSource @Inject constructor(
    private val cryptoManager: CryptoManager
) {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    private fun FirebaseUser.toAuthUser() = AuthUser(uid, email, displayName, photoUrl?.toString())

    fun getCurrentUser(): AuthUser? = auth.currentUser?.toAuthUser()

    fun observeAuthState(): Flow<AuthUser?> = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser?.toAuthUser()) }
        auth.addAuthStateListener(listener)
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    suspend fun signInWithEmail(email: String, password: String): Result<AuthUser> = runCatching {
        auth.signInWithEmailAndPassword(email, password).await().user!!.toAuthUser()
    }

    suspend fun signInWithGoogle(idToken: String): Result<AuthUser> = runCatching {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await().user!!.toAuthUser()
    }

    suspend fun signUp(email: String, password: String): Result<AuthUser> = runCatching {
        auth.createUserWithEmailAndPassword(email, password).await().user!!.toAuthUser()
    }

    suspend fun updateDisplayName(name: String): Result<Unit> = runCatching {
        val user = auth.currentUser ?: throw IllegalStateException("No user is signed in")
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build()).await()
    }

    fun signOut() = auth.signOut()

    suspend fun sendPasswordReset(email: String): Result<Unit> = runCatching {
        auth.sendPasswordResetEmail(email).await()
    }
}
