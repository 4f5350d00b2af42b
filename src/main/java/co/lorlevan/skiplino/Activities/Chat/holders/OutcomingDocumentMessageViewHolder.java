/*
 * Binds an outgoing document attachment in a chat row. It shows the file name and send time, and
 * chooses among the uploading, downloading and error overlays by media status. The error overlay
 * retries through the hosting ChatActivity: a FailedUpload re-sends the stored URI with its type,
 * and a FailedDownload re-fetches the document from the twilio message.
 */
package co.lorlevan.skiplino.Activities.Chat.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorlevan.skiplino.Activities.Chat.ChatActivity;
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessageHolders;
import co.lorlevan.skiplino.Activities.Chat.chatkit.utils.DateFormatter;
import co.lorlevan.skiplino.Activities.Chat.data.model.Message;
import co.lorlevan.skiplino.R;

public class OutcomingDocumentMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private TextView tvfileName;
    private TextView tvTime;
    private LinearLayout UploadingLayout;
    private LinearLayout ErrorLayout;
    private LinearLayout DownloadingLayout;
    public LinearLayout secureInclude;


    /**
     * Views are found once per holder. The layout must provide every id looked up here, because
     * onBind uses them all without null checks.
     */
    public OutcomingDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        tvfileName = itemView.findViewById(R.id.fileName);
        tvTime = itemView.findViewById(R.id.time);
        UploadingLayout = itemView.findViewById(R.id.UploadingLayout);
        ErrorLayout = itemView.findViewById(R.id.ErrorLayout);
        DownloadingLayout = itemView.findViewById(R.id.DownloadingLayout);
        secureInclude = itemView.findViewById(R.id.secureInclude);

    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);


        // Both media and its status must be non-null, because status.equals is called on the field
        // directly.
        tvfileName.setText(message.media.name);

        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));


        // Example: with status Uploading, only UploadingLayout shows and the time is hidden; after
        // a caller sets Done and the row rebinds, only the time shows. Each branch sets all four
        // views, so recycled rows do not keep stale overlays.
        if (message.media.status.equals(Message.Media.Status.Uploading)) {

            UploadingLayout.setVisibility(View.VISIBLE);
            ErrorLayout.setVisibility(View.GONE);
            DownloadingLayout.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        } else if (message.media.status.equals(Message.Media.Status.FailedDownload) || message.media.status.equals(Message.Media.Status.FailedUpload)) {

            UploadingLayout.setVisibility(View.GONE);
            DownloadingLayout.setVisibility(View.GONE);
            ErrorLayout.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.GONE);
        } else if (message.media.status.equals(Message.Media.Status.Done)) {

            UploadingLayout.setVisibility(View.GONE);
            ErrorLayout.setVisibility(View.GONE);
            DownloadingLayout.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
        } else if (message.media.status.equals(Message.Media.Status.Downloading)) {
            UploadingLayout.setVisibility(View.GONE);
            ErrorLayout.setVisibility(View.GONE);
            DownloadingLayout.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.GONE);
        }

        // Only shows the badge; when securedUI is false, the badge keeps whatever visibility the
        // layout or an earlier bind gave it.
        if (message.securedUI) {

            secureInclude.setVisibility(View.VISIBLE);

        }


        // Replaced on each bind, with status checked at tap time. A tap does nothing for any
        // status other than the two failures, and throws ClassCastException if the holder is
        // hosted outside ChatActivity.
        ErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (message.media.status.equals(Message.Media.Status.FailedUpload)) {
                    ((ChatActivity) context).uploadMedia(message.media.uri, message.media.Type, message);
                }

                if (message.media.status.equals(Message.Media.Status.FailedDownload)) {
                    ((ChatActivity) context).getMedia(message.twilio_message, message, "document");
                }

            }

        });

    }
}
