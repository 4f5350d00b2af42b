/*
 * A RecyclerView that installs its own vertical layout manager with reverseLayout set to true, so
 * adapter position 0, the newest message, sits at the bottom. It watches scrolling and asks the
 * adapter for older messages when the last position, the oldest message, becomes visible.
 */
package co.lorlevan.skiplino.Activities.Chat.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IMessage;

/**
 * List of messages, newest at the bottom. Scrolling up to the oldest message asks the adapter to
 * load more.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        super.setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = adapter.getItemCount();
                // onScrolled fires many times during one scroll, and the adapter drops repeated
                // requests for the same list size. An empty list never asks for more.
                if (count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    adapter.onScrolledToOldest();
                }
            }
        });
    }
}
