// Stand-in for Twilio Conversations' Conversation (SDK not served): one client's view of a conversation kept by the in-process
// ConversationsService; sends text and media, reads history and counts, and calls the listeners of every participant's view.
package com.twilio.conversations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each view adds itself to its shared record, so a message or typing signal sent through one
 * client's view reaches the listeners on every view of that record. Results are posted to the main
 * thread, and a media stream is read whole into memory before the message is stored.
 */
public class Conversation {
    public enum ConversationStatus {JOINED, NOT_PARTICIPATING}

    public enum UpdateReason {}

    final ConversationsClient client;
    final ConversationsService.Record record;
    final List<ConversationListener> listeners = new CopyOnWriteArrayList<>();

    Conversation(ConversationsClient client, ConversationsService.Record record) {
        this.client = client;
        this.record = record;
        record.views.add(this);
    }

    public String getSid() {
        return record.sid;
    }

    public ConversationStatus getStatus() {
        return record.isParticipant(client.identity) ? ConversationStatus.JOINED : ConversationStatus.NOT_PARTICIPATING;
    }

    public void join(StatusListener listener) {
        record.join(client.identity);
        ConversationsService.post(listener::onSuccess);
    }

    public void addListener(ConversationListener listener) {
        listeners.add(listener);
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        List<Message> messages = record.last(Long.MAX_VALUE, count);
        ConversationsService.post(() -> listener.onSuccess(messages));
    }

    /** Messages whose index is lower than index, at most count of them, oldest first. */
    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        List<Message> messages = record.last(index, count);
        ConversationsService.post(() -> listener.onSuccess(messages));
    }

    public void getMessagesCount(CallbackListener<Long> listener) {
        long count = record.count();
        ConversationsService.post(() -> listener.onSuccess(count));
    }

    /** The other participants hear typing started, and typing ended 5 seconds after the last call. */
    public void typing() {
        record.typing(client.identity);
    }

    public void sendMessage(MessageImpl.OptionsImpl options, CallbackListener<Message> listener) {
        byte[] media = null;
        if (options.media != null) {
            try {
                media = readAll(options.media);
            } catch (IOException e) {
                ConversationsService.post(() -> listener.onError(
                        new ErrorInfo(com.twilio.conversations.util.ErrorReason.MediaUploadFailed)));
                return;
            }
        }
        Message message = record.add(client.identity, options.body, options.attributes, media,
                options.mediaType, options.mediaFileName);
        ProgressListener progress = options.progressListener;
        if (media != null && progress != null) {
            long size = media.length;
            ConversationsService.post(() -> {
                progress.onStarted();
                progress.onProgress(size);
                progress.onCompleted(message.mediaSid);
            });
        }
        ConversationsService.post(() -> listener.onSuccess(message));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        in.close();
        return out.toByteArray();
    }
}
