/*
 * A compound input view that inflates its own layout and hands the text to InputListener on send.
 * The send button stays enabled only while the text has a non-blank character. Typing is tracked
 * with isTyping and a delayed Runnable. The first non-empty change reports the start, and each
 * later change pushes the stop report 1500 ms further out, so onStopTyping comes only after a
 * pause.
 */
package co.lorlevan.skiplino.Activities.Chat.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorlevan.skiplino.R;

/**
 * Text field with attachment and send buttons. Typing is reported when it starts and when it
 * stops for a moment.
 */
public class MessageInput extends LinearLayout {

    /**
     * Pause in milliseconds after the last non-empty change before onStopTyping is reported.
     */
    private static final long TYPING_STOP_DELAY = 1500;

    private EditText messageInput;
    private Button sendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    /**
     * True between onStartTyping and onStopTyping; it keeps the start from being reported on every
     * keystroke.
     */
    private boolean isTyping;

    private final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            // Because of this check, a stop is reported only after a start was reported.
            if (isTyping) {
                isTyping = false;
                if (typingListener != null) typingListener.onStopTyping();
            }
        }
    };

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the view is built the same way whether it is created in
     * code or inflated from XML.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.chat_view_message_input, this, true);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.messageSendButton);
        Button attachmentButton = findViewById(R.id.attachmentButton);
        // Stays disabled until onTextChanged sees non-blank text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> {
            CharSequence text = messageInput.getText();
            // Whitespace-only text is never submitted. The field is cleared only when the listener
            // returns true, so a refused message stays editable.
            if (inputListener != null && text.toString().trim().length() > 0 && inputListener.onSubmit(text)) {
                messageInput.setText("");
            }
        });
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.toString().trim().length() > 0);
                // Empty text, such as the clear after sending, neither starts typing nor
                // reschedules the stop, but a stop that is already posted still runs.
                if (s.length() > 0) {
                    if (!isTyping) {
                        isTyping = true;
                        if (typingListener != null) typingListener.onStartTyping();
                    }
                    // Removing before posting keeps at most one stop pending. Example: keystrokes
                    // at 0 ms and 1000 ms give a single onStopTyping at 2500 ms.
                    removeCallbacks(stopTyping);
                    postDelayed(stopTyping, TYPING_STOP_DELAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        /** Returns true when the text was taken, which clears the field. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
