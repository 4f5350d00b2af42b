package co.lorlevan.skiplino.Activities.Chat.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.ImageLoader;
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IMessage;

/**
 * Messages of one chat, newest first (shown at the bottom by MessagesList). Messages whose user id
 * equals senderId are outcoming. A long click starts selecting when a SelectionListener is set.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<?>> {

    private final Context context;
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private RecyclerView recyclerView;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private int lastLoadMoreCount = -1;

    public MessagesListAdapter(Context context, String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.context = context;
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType, imageLoader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder<?> holder, int position) {
        final MESSAGE message = items.get(position);
        holder.isSelected = selectedIds.contains(message.getId());
        ((MessageHolders.BaseMessageViewHolder<MESSAGE>) holder).onBind(message);
        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener == null) return false;
            toggleSelection(message);
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (selectionListener != null && !selectedIds.isEmpty()) {
                toggleSelection(message);
            } else if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Adds a new message at the start (the bottom of the list), scrolling to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /** Adds older messages at the end; reverse is true when they come oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /** Replaces the message with the same id and rebinds it; false when it is not in the list. */
    public boolean update(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(message.getId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void unselectAllItems() {
        selectedIds.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(0);
    }

    /** Copies the selected messages, oldest first, one formatted line each. */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean deselectAfterCopy) {
        StringBuilder text = new StringBuilder();
        for (int i = items.size() - 1; i >= 0; i--) {
            MESSAGE message = items.get(i);
            if (!selectedIds.contains(message.getId())) continue;
            if (text.length() > 0) text.append('\n');
            text.append(formatter != null ? formatter.format(message) : message.getText());
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", text.toString()));
        if (deselectAfterCopy) unselectAllItems();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    /**
     * Called by MessagesList when the oldest message comes into view; asks once per list size.
     * page is the offset of the next page from the newest message, that is the number of
     * messages held; totalItemsCount is the number of items.
     */
    void onScrolledToOldest() {
        if (loadMoreListener != null && lastLoadMoreCount != items.size()) {
            lastLoadMoreCount = items.size();
            loadMoreListener.onLoadMore(items.size(), getItemCount());
        }
    }

    private void toggleSelection(MESSAGE message) {
        if (!selectedIds.remove(message.getId())) selectedIds.add(message.getId());
        notifyItemChanged(items.indexOf(message));
        selectionListener.onSelectionChanged(selectedIds.size());
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }
}
