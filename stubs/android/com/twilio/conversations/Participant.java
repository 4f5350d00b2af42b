// Stand-in for Twilio Conversations' Participant (SDK not served): a member of a conversation, known by its identity.
package com.twilio.conversations;

public class Participant {
    public enum UpdateReason {}

    private final String identity;

    Participant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
