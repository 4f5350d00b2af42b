package co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models;

/**
 * Author of a message. The list compares getId() with its sender id to tell own messages.
 */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
