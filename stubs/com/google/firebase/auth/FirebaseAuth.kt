// Stand-in for Firebase Authentication (a sign-in service, not served by any registry here):
// plain e-mail/password accounts held in memory in this process, with only the members StockFlow's
// AuthSource calls. Tasks are real play-services-tasks Tasks.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * Carries only a message here, while the library's FirebaseAuthException also holds an error code
 * and has a subclass for each failure, such as a taken e-mail or a wrong password.
 */
class FirebaseAuthException(message: String) : Exception(message)

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    var displayName: String? = null
        private set
    val photoUrl: Uri? = null

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        displayName = request.displayName
        return Tasks.forResult(null)
    }
}

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null
        fun setDisplayName(name: String?) = apply { displayName = name }
        fun build() = UserProfileChangeRequest(displayName)
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val idToken: String)

object GoogleAuthProvider {
    /**
     * The access token is ignored and the ID token is never verified, unlike Firebase; any
     * non-blank token signs in.
     */
    @JvmStatic fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken.orEmpty())
}

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val user: FirebaseUser, val password: String?)

    private val accounts = LinkedHashMap<String, Account>()
    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    /**
     * Accepts any password and any e-mail text, whereas Firebase rejects weak passwords and
     * malformed addresses.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (accounts.containsKey(email)) {
            return Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
        }
        val account = Account(FirebaseUser(newUid(), email), password)
        accounts[email] = account
        return signedIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]
            ?: return Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))
        if (account.password != password) {
            return Tasks.forException(FirebaseAuthException("The password is invalid or the user does not have a password."))
        }
        return signedIn(account)
    }

    // A token stands for one account of the token provider; its first use creates that account.
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (credential.idToken.isBlank()) {
            return Tasks.forException(FirebaseAuthException("The supplied auth credential is malformed."))
        }
        val key = "token:${credential.idToken}"
        return signedIn(accounts.getOrPut(key) { Account(FirebaseUser(newUid(), null), null) })
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (accounts.containsKey(email)) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    private fun signedIn(account: Account): Task<AuthResult> {
        currentUser = account.user
        notifyListeners()
        return Tasks.forResult(AuthResult(account.user))
    }

    private fun notifyListeners() = synchronized(listeners) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val shared by lazy { FirebaseAuth() }
        @JvmStatic fun getInstance() = shared
    }
}
