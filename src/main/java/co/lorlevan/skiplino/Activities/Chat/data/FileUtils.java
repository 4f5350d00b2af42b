/*
 * Builds per-conversation storage folders under the app's private files directory, and resolves
 * display names and shareable URIs for chat attachments. getImageFolder and getDocFolder walk the
 * same three-level path: Chat, then a media-kind folder (ChatImage or ChatDocs), then the
 * conversation id. They create each level before the next, so a parent exists when its child is
 * made. A level that cannot be created is only logged, and the conversation folder's File is
 * returned either way. getContentUri wraps a file in a FileProvider URI under a fixed authority.
 */
package co.lorlevan.skiplino.Activities.Chat.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtils {

    /**
     * Returns files/Chat/ChatImage/<conversationID>; for conversationID "42" the result is
     * getFilesDir() plus /Chat/ChatImage/42. Levels are checked top-down because File.mkdir
     * creates only the last path segment and fails when its parent is missing.
     */
    public static File getImageFolder(Context mContext, String conversationID) {

        File rootDir = mContext.getFilesDir();
        // The leading slash does not make the path absolute: File(parent, child) resolves it under
        // rootDir.
        File ChatDir = new File(rootDir, "/Chat/");

        if (!ChatDir.exists()) {

            if (!ChatDir.mkdir()) {

                Log.e("ERROR", "Cannot create ChatImage directory!");

            } else {

                ChatDir.mkdirs();
            }

        }

        File ChatAudioDir = new File(rootDir, "/Chat/ChatImage/");


        if (!ChatAudioDir.exists()) {

            if (!ChatAudioDir.mkdir()) {

                Log.e("ERROR", "Cannot create ChatImage directory!");

            } else {

                ChatAudioDir.mkdirs();
            }

        }

        // The id is inserted into the path unchanged, so an id containing a slash adds path levels
        // that the single mkdir below does not create.
        File ConversationDir = new File(rootDir, "/Chat/ChatImage/" + conversationID + "/");



        if (!ConversationDir.exists()) {

            if (!ConversationDir.mkdir()) {

                Log.e("ERROR", "Cannot create /Chat/ChatImage/" + conversationID + " directory!");

            } else {

                ConversationDir.mkdirs();
            }

        }


        return ConversationDir;

    }

    /**
     * Same layout as getImageFolder but under ChatDocs, e.g. files/Chat/ChatDocs/42 for
     * conversation "42". The Chat level is duplicated rather than shared, so a change to it must
     * be made in both methods.
     */
    public static File getDocFolder(Context mContext, String conversationID) {

        File rootDir = mContext.getFilesDir();
        File ChatDir = new File(rootDir, "/Chat/");

        if (!ChatDir.exists()) {

            if (!ChatDir.mkdir()) {

                Log.e("ERROR", "Cannot create ChatImage directory!");

            } else {

                ChatDir.mkdirs();
            }

        }

        File ChatAudioDir = new File(rootDir, "/Chat/ChatDocs/");


        if (!ChatAudioDir.exists()) {

            if (!ChatAudioDir.mkdir()) {

                Log.e("ERROR", "Cannot create ChatImage directory!");

            } else {

                ChatAudioDir.mkdirs();
            }

        }

        File ConversationDir = new File(rootDir, "/Chat/ChatDocs/" + conversationID + "/");



        if (!ConversationDir.exists()) {

            if (!ConversationDir.mkdir()) {

                Log.e("ERROR", "Cannot create /Chat/ChatDocs/" + conversationID + " directory!");

            } else {

                ConversationDir.mkdirs();
            }

        }


        return ConversationDir;

    }


    public static String getFileName(Context mContext, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }
            }
        }

        if (result == null) {

            result = uri.getPath();

            int cut = result.lastIndexOf('/');

            // With no '/' in the path, cut is -1 and the whole path is kept as the name.
            if (cut != -1) {

                result = result.substring(cut + 1);

            }
        }

        return result;
    }


    /**
     * Get a file's content uri. Getting a content uri allows other apps to use the file.
     *
     * @param context The context.
     * @param file    The file.
     */

    public static Uri getContentUri(Context context, File file) {
        // The authority string must match a FileProvider declared for the app, and the file must
        // lie under a path that provider shares; otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "co.lorlevan.skiplino.fileprovider", file);
    }






}
