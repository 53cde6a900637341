/*
 * Holds string keys for a chat activity intent and for the unread chat message count and
 * notification.
 */
package com.lannotia.sandy.sandbag.chat;

public interface IChat
{
    String CHAT_ACTIVITY_INTENT = "lannotia.valet.chat.intent";

    String NEW_CHAT_MESSAGES_COUNT = "lannotia.valet.chat.messages.unread.count";

    String NEW_CHAT_MESSAGES_NOTIFICATION = "lannotia.valet.chat.messages.unread";
}
