/*
 * Opens a local file in another app. The MIME type is guessed from the uri's extension, and the
 * file is wrapped in a content uri from the FileProvider with authority packageName plus
 * ".fileprovider". An ACTION_VIEW intent then grants read access to that uri.
 */
package com.selmelin.capacitor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider
import androidx.core.net.toFile

class IntentUtil{
    companion object{
        fun openFile(context: Context, uri: Uri){
            var extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            // The type is null when the extension is missing or unknown, and the intent then
            // carries no type.
            var mime = when (extension) {
                null -> null
                else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
            // toFile accepts only file-scheme uris and throws for any other scheme.
            var fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                uri.toFile()
            )

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(fileUri, mime)
            // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
            context.startActivity(intent)
        }
    }
}
