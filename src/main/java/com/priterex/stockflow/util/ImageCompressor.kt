/*
 * Makes a JPEG copy of a picked image in the app cache, or a byte-for-byte copy, and later deletes
 * such cached files. compressImage checks the MIME type, the path extension and a 5 MiB size
 * limit. It then reads only the bounds, decodes at a power-of-two sample size, scales the longer
 * side to at most 1600 px and lowers JPEG quality in steps toward 1,000,000 bytes. All three
 * methods run on the IO dispatcher and handle failures by printing the exception and returning
 * null or skipping the item. Output names carry a random UUID, so repeated calls write distinct
 * files.
 */
package com.priterex.stockflow.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ImageCompressor @Inject constructor(
    private val context: Context
) {
    /**
     * Read from the context on each access rather than stored.
     */
    private val cacheDir: File get() = context.cacheDir

    suspend fun compressImage(contentResolver: ContentResolver, uri: Uri): Uri? = withContext(Dispatchers.IO) {
        try {
            // 1. MIME type and file extension validation
            val mimeType = contentResolver.getType(uri) ?: ""
            val allowedMimes = listOf("image/jpeg", "image/png", "image/webp")
            // startsWith lets a type with trailing parameters pass; a null type becomes the empty
            // string and is rejected.
            if (!allowedMimes.any { mimeType.startsWith(it) }) return@withContext null

            val path = uri.path?.lowercase() ?: ""
            val allowedExt = listOf(".jpg", ".jpeg", ".png", ".webp")
            // Paths with no dot skip this check; only a dotted path with another ending is
            // refused.
            if (path.contains(".") && !allowedExt.any { path.endsWith(it) }) return@withContext null

            val fileDescriptor = contentResolver.openFileDescriptor(uri, "r")
            val fileSize = fileDescriptor?.statSize ?: 0L
            fileDescriptor?.close()
            // The limit is 5,242,880 bytes; if no descriptor opens, the size counts as 0 and
            // passes.
            if (fileSize > 5 * 1024 * 1024) return@withContext null

            val inputStream = contentResolver.openInputStream(uri) ?: return@withContext null
            
            // 2. Read image bounds only
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds this fills outWidth and outHeight without allocating pixels;
            // the stream is consumed, so a second one is opened for the real decode.
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()

            // 3. Downsampling Logic
            var inSampleSize = 1
            val maxDimension = 1600
            if (options.outHeight > maxDimension || options.outWidth > maxDimension) {
                val halfHeight: Int = options.outHeight / 2
                val halfWidth: Int = options.outWidth / 2
                // Doubles while both halves still reach 1600. Example: 6000x4000 gives halves 3000
                // and 2000; the loop runs once, and at 2 the halves are 1500 and 1000, so
                // inSampleSize ends at 2.
                while (halfHeight / inSampleSize >= maxDimension && halfWidth / inSampleSize >= maxDimension) {
                    inSampleSize *= 2
                }
            }

            // 4. Decode with Sample Size (memory safe)
            val inputStream2 = contentResolver.openInputStream(uri) ?: return@withContext null
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = inSampleSize
            val decodedBitmap = BitmapFactory.decodeStream(inputStream2, null, decodeOptions)
            inputStream2.close()
            val bitmapScaled = decodedBitmap ?: return@withContext null

            // 5. Precise Dimension Scaling (Ensures max 1600px dimension)
            val originalBitmap: Bitmap
            // Sampling can leave sides above 1600; the 3000x2000 decode gets ratio 1600/3000 and
            // becomes 1600x1066 after truncation.
            if (bitmapScaled.width > maxDimension || bitmapScaled.height > maxDimension) {
                val ratio = maxDimension.toFloat() / Math.max(bitmapScaled.width, bitmapScaled.height)
                val newWidth = (bitmapScaled.width * ratio).toInt()
                val newHeight = (bitmapScaled.height * ratio).toInt()
                originalBitmap = Bitmap.createScaledBitmap(bitmapScaled, newWidth, newHeight, true)
            } else {
                originalBitmap = bitmapScaled
            }

            // 6. Quality Compression Loop (targeted at 1MB)
            val outputStream = java.io.ByteArrayOutputStream()
            var quality = 85
            // PNG and WebP sources also become JPEG, which has no transparency.
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            
            // Quality steps 85, 75, 65 and so on down to 15; output still above 1,000,000 bytes at
            // 15 is kept.
            while (outputStream.toByteArray().size > 1_000_000 && quality > 20) {
                // Clears the buffer so it holds only the newest encoding.
                outputStream.reset()
                quality -= 10
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            }

            val outputFile = File(cacheDir, "compressed_${UUID.randomUUID()}.jpg")
            FileOutputStream(outputFile).use { fos ->
                fos.write(outputStream.toByteArray())
                fos.flush()
            }

            // The scaled copy is recycled only when createScaledBitmap made a new bitmap.
            if (originalBitmap != bitmapScaled) originalBitmap.recycle()
            bitmapScaled.recycle()

            Uri.fromFile(outputFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies the bytes unchanged with no type or size check; any MIME type not containing png or
     * webp, including none, gets a .jpg name.
     */
    suspend fun saveOriginalImage(contentResolver: ContentResolver, uri: Uri): Uri? = withContext(Dispatchers.IO) {
        try {
            val inputStream = contentResolver.openInputStream(uri) ?: return@withContext null
            val mimeType = contentResolver.getType(uri) ?: ""
            val extension = when {
                mimeType.contains("png") -> "png"
                mimeType.contains("webp") -> "webp"
                else -> "jpg"
            }
            
            val outputFile = File(cacheDir, "original_${UUID.randomUUID()}.$extension")
            val outputStream = FileOutputStream(outputFile)
            // use closes both streams even when copyTo throws.
            inputStream.use { input ->
                outputStream.use { output ->
                    input.copyTo(output)
                }
            }
            Uri.fromFile(outputFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Each URL is handled on its own, so one failure does not stop the rest; non-file schemes and
     * missing files are skipped.
     */
    suspend fun deletePhotos(urls: List<String>) = withContext(Dispatchers.IO) {
        urls.forEach { urlStr ->
            try {
                val uri = Uri.parse(urlStr)
                if (uri.scheme == "file") {
                    val path = uri.path
                    if (path != null) {
                        File(path).let { if (it.exists()) it.delete() }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
