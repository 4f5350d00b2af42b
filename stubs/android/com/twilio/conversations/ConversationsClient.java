// Stand-in for Twilio Conversations' ConversationsClient (SDK not served, Twilio's servers unreachable): a client of the in-process
// ConversationsService; its identity comes from the access token (a JWT's grants.identity, or the token text itself).
package com.twilio.conversations;

import android.content.Context;
import android.util.Base64;

import com.twilio.conversations.util.ErrorReason;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clients share state only through ConversationsService, and each client keeps its own map from
 * requested name to view. Two clients asking for the same name get different views of one record,
 * while one client asking twice gets the same view. Callbacks here are posted to the main thread
 * and never called inline.
 */
public class ConversationsClient {
    public interface Properties {
    }

    public enum ConnectionState {}

    public enum SynchronizationStatus {COMPLETED}

    final String identity;
    private final List<ConversationsClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();

    ConversationsClient(String identity) {
        this.identity = identity;
    }

    public static void create(Context context, String accessToken, Properties properties,
                              CallbackListener<ConversationsClient> listener) {
        if (accessToken == null || accessToken.isEmpty()) {
            ConversationsService.post(() -> listener.onError(new ErrorInfo(ErrorReason.InvalidToken)));
            return;
        }
        ConversationsClient client = new ConversationsClient(identityOf(accessToken));
        ConversationsService.post(() -> listener.onSuccess(client));
    }

    private static String identityOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject payload = new JSONObject(new String(
                        Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
                JSONObject grants = payload.optJSONObject("grants");
                if (grants != null && grants.has("identity")) return grants.getString("identity");
            } catch (Exception ignored) {
            }
        }
        return token;
    }

    /** The client is synchronized at once: the listener hears COMPLETED right after it is added. */
    public void addListener(ConversationsClientListener listener) {
        listeners.add(listener);
        ConversationsService.post(() -> listener.onClientSynchronization(SynchronizationStatus.COMPLETED));
    }

    public String getMyIdentity() {
        return identity;
    }

    public List<Conversation> getMyConversations() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    /** The conversation exists once asked for (the backend opened it for its token); the asking identity is its participant. */
    public void getConversation(String sidOrUniqueName, CallbackListener<Conversation> listener) {
        if (sidOrUniqueName == null || sidOrUniqueName.isEmpty()) {
            ConversationsService.post(() -> listener.onError(new ErrorInfo(ErrorReason.ConversationNotFound)));
            return;
        }
        Conversation conversation;
        synchronized (conversations) {
            conversation = conversations.get(sidOrUniqueName);
            if (conversation == null) {
                ConversationsService.Record record = ConversationsService.conversation(sidOrUniqueName);
                record.join(identity);
                conversation = new Conversation(this, record);
                conversations.put(sidOrUniqueName, conversation);
            }
        }
        Conversation result = conversation;
        ConversationsService.post(() -> listener.onSuccess(result));
    }
}
