package co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models;

/**
 * Marks messages that may carry content other than text; MessageHolders.ContentChecker decides
 * which registered content type a message has.
 */
public interface MessageContentType extends IMessage {
}
