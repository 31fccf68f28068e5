/*
 * Copies user-picked images into an app-private "product_photos" directory and manages them by
 * entry id. Files are named from the entry id and photo index, so listing and bulk deletion find
 * an entry's photos by the "<entryId>_" prefix. uploadPhoto streams progress and ends with a file
 * URI string, which deletePhoto accepts back.
 */
package com.priterex.stockflow.data.remote

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Singleton
class StorageSource @Inject constructor(
    private val context: Context
) {
    sealed class UploadResult {
        data class Progress(val value: Float) : UploadResult()
        data class Success(val localUrl: String) : UploadResult()
        data class Error(val exception: Exception) : UploadResult()
    }

    /**
     * mkdirs runs on every call so the directory exists before any write or listing; its result is
     * ignored.
     */
    private fun getPhotosDir(): File = File(context.filesDir, "product_photos").also { it.mkdirs() }

    fun uploadPhoto(
        contentResolver: ContentResolver,
        photoUri: Uri, entryId: String, photoIndex: Int
    ): Flow<UploadResult> = callbackFlow {
        trySend(UploadResult.Progress(0f))

        try {
            val inputStream = contentResolver.openInputStream(photoUri)
            if (inputStream == null) {
                trySend(UploadResult.Error(Exception("Could not read image from $photoUri")))
                // The flow must be closed before leaving the builder without awaitClose
                close()
                return@callbackFlow
            }
            trySend(UploadResult.Progress(0.5f))
            
            // For entry "abc" and index 2 this is abc_2.jpg; reusing the same pair overwrites the
            // earlier file.
            val destFile = File(getPhotosDir(), "${entryId}_${photoIndex}.jpg")
            inputStream.use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            
            trySend(UploadResult.Progress(1f))
            trySend(UploadResult.Success(Uri.fromFile(destFile).toString()))
        } catch (e: Exception) {
            trySend(UploadResult.Error(e))
        }

        // After Success or Error the flow does not complete by itself; it waits here until the
        // collector cancels.
        awaitClose { }
    }

    suspend fun deletePhoto(localUrl: String): kotlin.Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A URI without a path counts as success with nothing deleted.
            val path = Uri.parse(localUrl).path ?: return@runCatching
            val file = File(path)
            // The boolean from delete is discarded, so a failed delete still yields success.
            if (file.exists()) file.delete()
        }
    }

    fun getPhotosForEntry(entryId: String): List<String> {
        val dir = getPhotosDir()
        // listFiles returns null on an I/O error, which becomes an empty list; this runs on the
        // caller's thread.
        return dir.listFiles()?.filter { it.name.startsWith("${entryId}_") }?.map { Uri.fromFile(it).toString() } ?: emptyList()
    }

    suspend fun deletePhotosForEntry(entryId: String): kotlin.Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val dir = getPhotosDir()
            // Failures of single deletes are ignored; only thrown exceptions turn into a failed
            // Result.
            dir.listFiles()?.filter { it.name.startsWith("${entryId}_") }?.forEach { it.delete() }
            Unit
        }
    }
}
