package co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models;

import java.util.Date;

/**
 * A message as the message list shows it. Messages are matched by getId() when updated.
 */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();

    /** False when sending failed. */
    boolean isSend();

    /** True when the message shows the end-to-end encryption mark. */
    boolean isSecuredUI();
}
