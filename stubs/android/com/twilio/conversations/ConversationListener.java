// Stand-in for Twilio Conversations' ConversationListener (SDK not served): the stand-in calls message-added and typing.
package com.twilio.conversations;

/**
 * In this stub, typing calls skip the typist's own views, while message-added reaches every view,
 * the sender's included.
 */
public interface ConversationListener {
    void onMessageAdded(Message message);

    void onMessageUpdated(Message message, Message.UpdateReason reason);

    void onMessageDeleted(Message message);

    void onParticipantAdded(Participant participant);

    void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason);

    void onParticipantDeleted(Participant participant);

    void onTypingStarted(Conversation conversation, Participant participant);

    void onTypingEnded(Conversation conversation, Participant participant);

    void onSynchronizationChanged(Conversation conversation);
}
