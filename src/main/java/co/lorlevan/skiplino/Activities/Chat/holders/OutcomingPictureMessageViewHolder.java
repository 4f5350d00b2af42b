/*
 * Binds an outgoing image attachment. It loads the picture from the media URI, reflects selection
 * on an overlay, and shows or hides the secure badge. It then picks the uploading, downloading or
 * error overlay, or the time label, from the media status. Tapping the error overlay calls back
 * into the hosting ChatActivity to re-upload a FailedUpload or to re-fetch a FailedDownload as an
 * image.
 */
package co.lorlevan.skiplino.Activities.Chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorlevan.skiplino.Activities.Chat.ChatActivity;
import co.lorlevan.skiplino.Activities.Chat.chatkit.messages.MessageHolders;
import co.lorlevan.skiplino.Activities.Chat.chatkit.utils.DateFormatter;
import co.lorlevan.skiplino.Activities.Chat.chatkit.utils.RoundedImageView;
import co.lorlevan.skiplino.Activities.Chat.data.model.Message;
import co.lorlevan.skiplino.R;

public class OutcomingPictureMessageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    private ImageView image;
    public View imageOverlay;
    private TextView tvTime;
    private LinearLayout UploadingLayout;
    private LinearLayout ErrorLayout;
    private LinearLayout DownloadingLayout;
    public LinearLayout secureInclude;

    public OutcomingPictureMessageViewHolder(View itemView, Object payload) {
        // The layout must contain msg_time, the three state layouts and secureInclude, since
        // onBind uses them without null checks; image and imageOverlay may be missing.
        super(itemView, payload);
        tvTime = itemView.findViewById(R.id.msg_time);
        UploadingLayout = itemView.findViewById(R.id.UploadingLayout);
        ErrorLayout = itemView.findViewById(R.id.ErrorLayout);
        image = (ImageView) itemView.findViewById(R.id.image);
        imageOverlay = itemView.findViewById(R.id.imageOverlay);
        UploadingLayout = itemView.findViewById(R.id.UploadingLayout);
        ErrorLayout = itemView.findViewById(R.id.ErrorLayout);
        DownloadingLayout = itemView.findViewById(R.id.DownloadingLayout);
        secureInclude = itemView.findViewById(R.id.secureInclude);

        // Same radii as the incoming picture holder, but with the zero in the third position
        // instead of the fourth, so a different corner stays square.
        if (image instanceof RoundedImageView) {
            ((RoundedImageView) image).setCorners(
                    R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    0,
                    R.dimen.message_bubble_corners_radius);
        }
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);
        // With no image view or no loader, nothing is loaded; media and its uri must be non-null,
        // or toString throws.
        if (image != null && imageLoader != null) {
            imageLoader.loadImage(image, message.media.uri.toString(), null);
        }

        // Keeps the overlay's selected state in step with the holder's, so selection-dependent
        // drawables update on each bind.
        if (imageOverlay != null) {
            imageOverlay.setSelected(isSelected());
        }

        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));

        // Toggled both ways, so a recycled row drops the badge when the new message is not
        // secured.
        if (message.securedUI) {

            secureInclude.setVisibility(View.VISIBLE);

        } else {
            secureInclude.setVisibility(View.GONE);
        }

        // Exactly one branch runs per status. Uploading, Downloading and the two failures each
        // hide the time, and only Done shows it, alongside no overlay at all.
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

        // Reattached on every bind so it captures the current message; status is read when tapped.
        // Statuses other than FailedUpload and FailedDownload make the tap a no-op.
        ErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (message.media.status.equals(Message.Media.Status.FailedUpload)) {
                    ((ChatActivity) context).uploadMedia(message.media.uri, message.media.Type, message);
                }

                if (message.media.status.equals(Message.Media.Status.FailedDownload)) {
                    ((ChatActivity) context).getMedia(message.twilio_message, message, "image");
                }

            }

        });

    }
}
