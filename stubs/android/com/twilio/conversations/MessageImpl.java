// Stand-in for Twilio Conversations' MessageImpl (SDK not served): the options of a message to send (body, attributes, media).
package com.twilio.conversations;

import java.io.InputStream;

/**
 * Nothing is validated: a null stream sends no media, and the media type is stored as given.
 */
public class MessageImpl {
    public static class OptionsImpl {
        String body;
        Attributes attributes;
        InputStream media;
        String mediaType;
        String mediaFileName;
        ProgressListener progressListener;

        public OptionsImpl withBody(String body) {
            this.body = body;
            return this;
        }

        public OptionsImpl withAttributes(Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        public OptionsImpl withMedia(InputStream media, String mediaType) {
            this.media = media;
            this.mediaType = mediaType;
            return this;
        }

        public OptionsImpl withMediaFileName(String mediaFileName) {
            this.mediaFileName = mediaFileName;
            return this;
        }

        public OptionsImpl withMediaProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }
    }
}
