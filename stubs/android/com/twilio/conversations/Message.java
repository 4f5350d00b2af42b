// Stand-in for Twilio Conversations' Message (SDK not served): a stored message (text and/or media) of the in-process service.
package com.twilio.conversations;

import java.util.Date;

/**
 * The index is the message's position in its record, counting from 0. The media URL here points at
 * a loopback port of this process and stays usable while the process runs.
 */
public class Message {
    public enum UpdateReason {}

    private final String sid;
    private final long index;
    private final Participant participant;
    private final String body;
    private final Attributes attributes;
    private final Date dateCreated;
    final String mediaSid;
    final String mediaType;
    final String mediaFileName;

    Message(String sid, long index, Participant participant, String body, Attributes attributes,
            String mediaSid, String mediaType, String mediaFileName) {
        this.sid = sid;
        this.index = index;
        this.participant = participant;
        this.body = body;
        this.attributes = attributes != null ? attributes : new Attributes(null);
        this.dateCreated = new Date();
        this.mediaSid = mediaSid;
        this.mediaType = mediaType;
        this.mediaFileName = mediaFileName;
    }

    public String getSid() {
        return sid;
    }

    long getMessageIndex() {
        return index;
    }

    public Participant getParticipant() {
        return participant;
    }

    public String getMessageBody() {
        return body;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public boolean hasMedia() {
        return mediaSid != null;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    /** The media is served over loopback HTTP by the stand-in's media server. */
    public void getMediaContentTemporaryUrl(CallbackListener<String> listener) {
        if (mediaSid == null) {
            ConversationsService.post(() -> listener.onError(new ErrorInfo(com.twilio.conversations.util.ErrorReason.MediaNotFound)));
            return;
        }
        new Thread(() -> {
            try {
                String url = ConversationsService.mediaUrl(mediaSid);
                ConversationsService.post(() -> listener.onSuccess(url));
            } catch (java.io.IOException e) {
                ConversationsService.post(() -> listener.onError(new ErrorInfo(com.twilio.conversations.util.ErrorReason.MediaNotFound)));
            }
        }).start();
    }
}
