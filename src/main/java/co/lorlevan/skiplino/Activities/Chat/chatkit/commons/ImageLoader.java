package co.lorlevan.skiplino.Activities.Chat.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads an image url into a view for the message list; the screen supplies it (Glide in ChatActivity).
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
