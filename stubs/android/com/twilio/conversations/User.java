// Stand-in for Twilio Conversations' User (SDK not served): only named in ConversationsClientListener; the stand-in never reports users.
package com.twilio.conversations;

public class User {
    public enum UpdateReason {}
}
