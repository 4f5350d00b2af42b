// Stand-in for Twilio's Conversations servers (unreachable here): keeps the conversations of this process, their participants,
// messages and media, delivers listener calls on the main thread, and serves stored media over a loopback HTTP socket.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All state lives in static maps, so every client in the process sees the same conversations,
 * participants and media. Records are made on first lookup and never removed. Media stays in
 * memory under a random sid. Once a URL is first asked for, a daemon thread on an ephemeral
 * loopback port serves it, answering one GET per connection and giving 404 for unknown sids.
 */
final class ConversationsService {
    private static final Map<String, Record> conversations = new HashMap<>();
    private static final Map<String, byte[]> media = new HashMap<>();
    private static final Map<String, String> mediaTypes = new HashMap<>();
    private static Handler handler;
    private static ServerSocket mediaServer;

    private ConversationsService() {
    }

    static synchronized void post(Runnable runnable) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Callbacks for the token are removed first, so repeated typing calls by one participant push
     * typing-ended back; it fires 5 seconds after the last call, not the first.
     */
    static synchronized void postDelayed(Runnable runnable, Object token, long delayMillis) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(token);
        handler.postAtTime(runnable, token, android.os.SystemClock.uptimeMillis() + delayMillis);
    }

    static synchronized Record conversation(String sid) {
        Record record = conversations.get(sid);
        if (record == null) {
            record = new Record(sid);
            conversations.put(sid, record);
        }
        return record;
    }

    static synchronized String mediaUrl(String mediaSid) throws IOException {
        if (mediaServer == null) {
            mediaServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(ConversationsService::serve, "conversations-media");
            thread.setDaemon(true);
            thread.start();
        }
        return "http://localhost:" + mediaServer.getLocalPort() + "/media/" + mediaSid;
    }

    private static void serve() {
        while (true) {
            try (Socket socket = mediaServer.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = reader.readLine();
                String line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
                byte[] body = null;
                String type = null;
                if (parts.length >= 2 && parts[0].equals("GET") && parts[1].startsWith("/media/")) {
                    String sid = parts[1].substring("/media/".length());
                    synchronized (ConversationsService.class) {
                        body = media.get(sid);
                        type = mediaTypes.get(sid);
                    }
                }
                OutputStream out = socket.getOutputStream();
                String head = body == null
                        ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        : "HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (body != null) out.write(body);
                out.flush();
            } catch (IOException e) {
                if (mediaServer.isClosed()) return;
            }
        }
    }

    /** One conversation as the service keeps it. */
    static final class Record {
        final String sid;
        final List<Conversation> views = new CopyOnWriteArrayList<>();
        private final Set<String> participants = new LinkedHashSet<>();
        private final Map<String, Participant> participantObjects = new HashMap<>();
        private final List<Message> messages = new ArrayList<>();

        Record(String sid) {
            this.sid = sid;
        }

        synchronized boolean isParticipant(String identity) {
            return participants.contains(identity);
        }

        synchronized void join(String identity) {
            participants.add(identity);
        }

        private synchronized Participant participant(String identity) {
            Participant participant = participantObjects.get(identity);
            if (participant == null) {
                participant = new Participant(identity);
                participantObjects.put(identity, participant);
            }
            return participant;
        }

        synchronized long count() {
            return messages.size();
        }

        /** At most count messages with an index lower than before, oldest first. */
        synchronized List<Message> last(long before, int count) {
            List<Message> result = new ArrayList<>();
            for (Message message : messages) {
                if (message.getMessageIndex() < before) result.add(message);
            }
            int from = Math.max(0, result.size() - Math.max(0, count));
            return new ArrayList<>(result.subList(from, result.size()));
        }

        Message add(String author, String body, Attributes attributes, byte[] content, String mediaType, String mediaFileName) {
            String mediaSid = null;
            if (content != null) {
                mediaSid = "ME" + UUID.randomUUID().toString().replace("-", "");
                synchronized (ConversationsService.class) {
                    media.put(mediaSid, content);
                    mediaTypes.put(mediaSid, mediaType);
                }
            }
            Message message;
            synchronized (this) {
                message = new Message("IM" + UUID.randomUUID().toString().replace("-", ""), messages.size(),
                        participant(author), body, attributes, mediaSid, mediaType, mediaFileName);
                messages.add(message);
            }
            for (Conversation view : views) {
                for (ConversationListener listener : view.listeners) {
                    post(() -> listener.onMessageAdded(message));
                }
            }
            return message;
        }

        void typing(String identity) {
            Participant typist = participant(identity);
            for (Conversation view : views) {
                if (view.client.identity.equals(identity)) continue;
                for (ConversationListener listener : view.listeners) {
                    post(() -> listener.onTypingStarted(view, typist));
                }
            }
            postDelayed(() -> {
                for (Conversation view : views) {
                    if (view.client.identity.equals(identity)) continue;
                    for (ConversationListener listener : view.listeners) {
                        listener.onTypingEnded(view, typist);
                    }
                }
            }, typist, 5000);
        }
    }
}
