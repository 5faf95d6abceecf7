// Stand-in for Firebase Cloud Messaging's RemoteMessage: carries what it was built with; a message
// with neither title nor body has no notification part (data-only).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final String messageType;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Unlike Firebase, which builds a RemoteMessage from a Bundle or a RemoteMessage.Builder, this
     * stub takes its fields directly and keeps data as given, even null.
     */
    public RemoteMessage(String from, String messageId, String messageType, long sentTime,
                         Map<String, String> data, String title, String body) {
        this.from = from;
        this.messageId = messageId;
        this.messageType = messageType;
        this.sentTime = sentTime;
        this.data = data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
