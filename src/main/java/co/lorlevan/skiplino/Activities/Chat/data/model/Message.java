/*
 * Chat message model that the chat UI reads through IMessage and MessageContentType. Text messages
 * carry only id, author, text and date. Attachment messages also carry a Media record, whose
 * status the view holders use to choose between progress, error and time display. The public send,
 * securedUI and twilio_message fields are set directly by callers after construction, and
 * twilio_message is what a failed download is retried from.
 */
package co.lorlevan.skiplino.Activities.Chat.data.model;

import android.net.Uri;

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IMessage;
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IUser;
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.MessageContentType;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Message implements IMessage, MessageContentType {

    public String id;
    public String text;
    public Date createdAt;
    public User user;
    /**
     * Defaults to true, so isSend reports the message as sent unless a caller clears it.
     */
    public boolean send = true;
    /**
     * Left null by both constructors; the media view holders dereference it without a check, so
     * any message bound to them needs it set first.
     */
    public Media media;
    public boolean securedUI = false;
    public com.twilio.conversations.Message twilio_message;

    /**
     * Stamps the message with the current time at construction.
     */
    public Message(String id, User user, String text) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = new Date();
    }

    // The creation date is taken from the caller rather than the moment of construction.
    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;

        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public IUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean isSend() {
        return this.send;
    }

    /**
     * Attachment descriptor. A new Media starts as Done, so callers must set status to Uploading
     * or Downloading themselves to show progress.
     */
    public static class Media {

        public String name;
        public String Type;
        public Status status;
        public Uri uri;

        public Media(Uri uri, String name, String type) {
            this.uri = uri;
            this.name = name;
            Type = type;
            status = Status.Done;
        }

        /**
         * Each constant pairs with a lower-camel string used both as its Gson serialized name and
         * as its toString output; e.g. FailedUpload serializes and prints as failedUpload.
         */
        public enum Status {

            @SerializedName("uploading")
            Uploading("uploading"),
            @SerializedName("downloading")
            Downloading("downloading"),
            @SerializedName("done")
            Done("done"),
            @SerializedName("failedDownload")
            FailedDownload("failedDownload"),
            @SerializedName("failedUpload")
            FailedUpload("failedUpload");


            private String status;

            Status(String status) {
                this.status = status;
            }

            @Override
            public String toString() {
                return status;
            }
        }


    }

    @Override
    public boolean isSecuredUI() {
        return this.securedUI;
    }
}
