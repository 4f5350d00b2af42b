/*
 * Finishes a media download started by ChatActivity.getMedia. A plain body is written straight to
 * the final file. A secure one goes to a temp file first and is then decrypted into the final
 * file, and the list message is pointed at the saved file. On failure the message is marked
 * FailedDownload and the partly written file is deleted. After success it asks for storage
 * permission and copies the file into a per-chat folder.
 */
package co.lorlevan.skiplino.Activities.Chat

import android.Manifest
import android.os.Environment
import android.widget.Toast

import co.lorlevan.skiplino.Activities.Chat.data.FileUtils
import co.lorlevan.skiplino.Activities.Chat.data.model.Message
import co.lorlevan.skiplino.R

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * file is the final target, already opened as outputStreamFile by getMedia. tempFile holds the raw
 * bytes of secure downloads.
 */
internal class MediaDownloadCallback(
    private val activity: ChatActivity,
    private val uiMessage: Message,
    private val file: File,
    private val tempFile: File,
    private val finalIsSecure: Boolean,
    private val message: com.twilio.conversations.Message,
    private val mediaType: String,
    private val outputStreamFile: FileOutputStream
) : Callback<ResponseBody> {
    /**
     * Deleting the file matters because buildMessage reuses any existing file. Without the delete,
     * a partial download would be shown as finished.
     */
    private fun markFailed() {
        uiMessage.media?.status = Message.Media.Status.FailedDownload
        activity.messagesAdapter!!.update(uiMessage)
        outputStreamFile.close()
        file.delete()
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        markFailed()
        t.printStackTrace()
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // An HTTP error status is treated like a network failure.
        if (!response.isSuccessful) {
            markFailed()
            return
        }
        try {
            val fileToWriteDecrypted: FileOutputStream
            // Secure bodies go to tempFile first, and plain ones straight to the final file.
            if (finalIsSecure) {
                fileToWriteDecrypted = FileOutputStream(tempFile.toString())
            } else {
                fileToWriteDecrypted = FileOutputStream(file.toString())
            }
            // The whole body is read into memory before it is written.
            fileToWriteDecrypted.write(response.body()!!.bytes())
            fileToWriteDecrypted.flush()

            try {
                if (finalIsSecure) {
                    fileToWriteDecrypted.close()
                    val inputStream = FileInputStream(tempFile)
                    val outputStream = ByteArrayOutputStream()
                    // The decryption call follows the sender: selfFileDecrypt for own files (user
                    // id "0"), fileDecrypt for others.
                    val isMe = uiMessage.user.id == "0"
                    try {
                        if (isMe) {
                            activity.conversationAPI!!.virgilAPI.selfFileDecrypt(outputStream, inputStream)
                        } else {
                            activity.conversationAPI!!.virgilAPI.fileDecrypt(outputStream, inputStream)
                        }
                    } catch (ex: Exception) {
                        // On decryption failure the text replaces the media and the empty final
                        // file is deleted. With media null, hasContentFor falls back to the text
                        // layout.
                        uiMessage.text = activity.getString(R.string.Failed_to_decrypt)
                        uiMessage.media = null
                        outputStreamFile.close()
                        file.delete()
                        activity.messagesAdapter!!.update(uiMessage)
                        return
                    } finally {
                        inputStream.close()
                    }
                    try {
                        // The decrypted bytes are written into the final file opened by getMedia.
                        outputStream.writeTo(outputStreamFile)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        markFailed()
                        return
                    } finally {
                        outputStreamFile.close()
                    }
                } else {
                    // The plain body is already in the final file, so both streams only need
                    // closing.
                    fileToWriteDecrypted.close()
                    outputStreamFile.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // A fresh Media with a content URI makes the row clickable and replaces any
            // placeholder from buildMessage.
            uiMessage.media = Message.Media(
                FileUtils.getContentUri(activity, file),
                message.mediaFileName, mediaType
            )
            uiMessage.media.status = Message.Media.Status.Done
            activity.messagesAdapter!!.update(uiMessage)

            //Copy file to the app's folder in external storage
            Dexter.withContext(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    // Copies the saved file into Skiplino/<ch_ID>/ under external storage in
                    // 1024-byte chunks. An IOException here is only printed; the row is already
                    // Done.
                    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                        val user_id = activity.ch_ID
                        val sourcePath =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        val APP = File(Environment.getExternalStorageDirectory().toString() + "/Skiplino/")
                        val ROOT = Environment.getExternalStorageDirectory().toString() + "/Skiplino/" + user_id + "/"
                        val src = File(ROOT).absolutePath + "/"
                        val dst = File(src, file.name)
                        try {
                            FileInputStream(file).use { `in` ->
                                FileOutputStream(dst).use { out ->
                                    val buf = ByteArray(1024)
                                    var len: Int
                                    while (`in`.read(buf).also { len = it } > 0) {
                                        out.write(buf, 0, len)
                                    }
                                }
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }
                    }

                    // Denial only shows a toast, and the file inside the app's folders stays
                    // usable.
                    override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse) {
                        Toast.makeText(
                            activity.applicationContext,
                            activity.getString(R.string.Storage_permissions_required),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissionRequest: PermissionRequest,
                        permissionToken: PermissionToken
                    ) {
                    }
                }).check()
        } catch (ex: IOException) {
            // An IOException while writing the body marks the download as failed and deletes the
            // file.
            markFailed()
            ex.printStackTrace()
        }
    }
}
