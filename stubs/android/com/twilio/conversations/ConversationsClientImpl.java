// Stand-in for Twilio Conversations' ConversationsClientImpl (SDK not served): only the client properties builder that ConversationAPI calls.
package com.twilio.conversations;

public class ConversationsClientImpl {
    public static class PropertiesImpl implements ConversationsClient.Properties {
        public static class BuilderImpl {
            public PropertiesImpl createProperties() {
                return new PropertiesImpl();
            }
        }
    }
}
