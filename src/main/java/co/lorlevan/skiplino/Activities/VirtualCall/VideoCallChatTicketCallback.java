package co.lorlevan.skiplino.Activities.VirtualCall;

/**
 * A chat push during the call ("ticket-event" with "chat"): the ticket is read again the same way,
 * so the chat button follows the chat's status.
 */
public class VideoCallChatTicketCallback extends VideoCallTicketCallback {
    public VideoCallChatTicketCallback(VideoCallAPI api, CallingActivity activity) {
        super(api, activity);
    }
}
