/*
 * Maps each message to a RecyclerView view type and builds the holder for it. getViewType packs
 * two facts into one int. Its size is the matching content type, which is a registered byte or
 * 1000 for plain text. Its sign is the direction, negative for the user's own messages.
 * createViewHolder reads that int back into a holder class and a layout, inflates the layout,
 * creates the holder by reflection and then gives it the context and the image loader. Both
 * methods read the same contentTypes list, so content types must be registered before the adapter
 * asks for view types.
 */
package co.lorlevan.skiplino.Activities.Chat.chatkit.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.ImageLoader;
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IMessage;
import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.MessageContentType;
import co.lorlevan.skiplino.Activities.Chat.chatkit.utils.DateFormatter;
import co.lorlevan.skiplino.R;

/**
 * Chooses the view holder and layout of each message: a registered content type when its checker
 * accepts the message, plain text otherwise; incoming or outcoming by the author's id.
 */
public class MessageHolders {

    /**
     * View type for plain text. A registered type is a byte (-128 to 127), so it can never equal
     * 1000 and the two kinds of view type never overlap.
     */
    private static final int VIEW_TYPE_TEXT = 1000;

    private final Context context;
    /**
     * Registrations in the order they were added; getViewType tries them in this order.
     */
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders(Context context) {
        this.context = context;
    }

    /**
     * Registers a content type; the type byte is what ContentChecker.hasContentFor receives.
     */
    public <TYPE extends MessageContentType> MessageHolders registerContentType(
            byte type,
            Class<? extends BaseMessageViewHolder<TYPE>> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder<TYPE>> outcomingHolder, int outcomingLayout,
            ContentChecker contentChecker) {
        contentTypes.add(new ContentTypeConfig(type, incomingHolder, incomingLayout,
                outcomingHolder, outcomingLayout, contentChecker));
        // Returning this lets registrations be chained.
        return this;
    }

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        // Own messages get -1 and all others get +1, including every message when senderId is
        // null. The direction then travels as the sign of the view type, which keeps that meaning
        // only for positive type bytes.
        int sign = senderId != null && senderId.equals(message.getUser().getId()) ? -1 : 1;
        // The first registered checker that accepts the message wins, so the order of registration
        // matters when checkers overlap. Example: an own message matched by type 5 gives -5, and
        // an incoming message that no checker accepts gives 1000.
        for (ContentTypeConfig config : contentTypes) {
            if (config.checker.hasContentFor(message, config.type)) {
                return sign * config.type;
            }
        }
        return sign * VIEW_TYPE_TEXT;
    }

    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        Class<? extends BaseMessageViewHolder<?>> holderClass;
        int layout;
        // Text view types differ by sign only: 1000 is incoming and -1000 is outcoming.
        if (Math.abs(viewType) == VIEW_TYPE_TEXT) {
            holderClass = viewType > 0 ? DefaultIncomingTextHolder.class : DefaultOutcomingTextHolder.class;
            layout = viewType > 0 ? R.layout.chat_item_incoming_text_message : R.layout.chat_item_outcoming_text_message;
        } else {
            ContentTypeConfig config = null;
            // If the same type byte is registered twice, the loop keeps the last match, so the
            // last registration's holders and layouts are used.
            for (ContentTypeConfig candidate : contentTypes) {
                if (candidate.type == Math.abs(viewType)) config = candidate;
            }
            holderClass = viewType > 0 ? config.incomingHolder : config.outcomingHolder;
            layout = viewType > 0 ? config.incomingLayout : config.outcomingLayout;
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        try {
            // Every holder class needs a public constructor taking (View, Object); the payload
            // passed here is always null.
            BaseMessageViewHolder<?> holder = holderClass.getConstructor(View.class, Object.class)
                    .newInstance(view, null);
            // context and imageLoader are set only after construction, so a holder constructor
            // cannot use them; they are ready by the time onBind runs.
            holder.context = context;
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor surfaces as an IllegalStateException, with the
            // reflection error as its cause.
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    /**
     * Tells whether a message has the content of a registered type.
     */
    public interface ContentChecker<MESSAGE extends IMessage> {
        /**
         * type is the byte given at registration, so one checker can serve several types.
         */
        boolean hasContentFor(MESSAGE message, byte type);
    }

    /**
     * Base of every message view holder. context is the screen given to MessageHolders.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected Context context;
        protected ImageLoader imageLoader;
        protected Object payload;
        /**
         * MessagesListAdapter sets this before each onBind; it is package-private, so only code in
         * this package writes it.
         */
        boolean isSelected;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Applies the selection state to the item view, so subclasses must call super.onBind to
         * keep the selected look.
         */
        public void onBind(MESSAGE message) {
            itemView.setSelected(isSelected);
        }
    }

    /**
     * Binds text and time when the layout has messageText and messageTime, and the encryption
     * mark when it has secureInclude.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView text;
        protected TextView time;
        protected View secure;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            // findViewById returns null when the layout lacks that id, which is why onBind checks
            // each view before using it.
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            secure = itemView.findViewById(R.id.secureInclude);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (text != null) text.setText(message.getText());
            // Shows the time only, as HH:mm.
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            if (secure != null) secure.setVisibility(message.isSecuredUI() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * As the incoming holder, plus the not-sent mark when the layout has messageStatus.
     */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends IncomingTextMessageViewHolder<MESSAGE> {
        protected View status;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            status = itemView.findViewById(R.id.messageStatus);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            // The mark is visible when isSend is false, that is when the message failed to send.
            if (status != null) status.setVisibility(message.isSend() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds nothing to the base holder, so binding only applies the selection state.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * A concrete, non-generic class, so that createViewHolder can instantiate it by reflection for
     * view type 1000.
     */
    public static class DefaultIncomingTextHolder extends IncomingTextMessageViewHolder<IMessage> {
        public DefaultIncomingTextHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * Outcoming counterpart, chosen for view type -1000.
     */
    public static class DefaultOutcomingTextHolder extends OutcomingTextMessageViewHolder<IMessage> {
        public DefaultOutcomingTextHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * One registration: the type byte, a holder class and a layout for each direction, and its
     * checker.
     */
    private static class ContentTypeConfig {
        final byte type;
        final Class<? extends BaseMessageViewHolder<?>> incomingHolder;
        final int incomingLayout;
        final Class<? extends BaseMessageViewHolder<?>> outcomingHolder;
        final int outcomingLayout;
        final ContentChecker checker;

        @SuppressWarnings("unchecked")
        ContentTypeConfig(byte type, Class<?> incomingHolder, int incomingLayout,
                          Class<?> outcomingHolder, int outcomingLayout, ContentChecker checker) {
            this.type = type;
            // These casts are unchecked; the signature of registerContentType already limits both
            // classes to BaseMessageViewHolder subclasses.
            this.incomingHolder = (Class<? extends BaseMessageViewHolder<?>>) incomingHolder;
            this.incomingLayout = incomingLayout;
            this.outcomingHolder = (Class<? extends BaseMessageViewHolder<?>>) outcomingHolder;
            this.outcomingLayout = outcomingLayout;
            this.checker = checker;
        }
    }
}
