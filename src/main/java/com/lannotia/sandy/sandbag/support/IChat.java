/*
 * Contract for chat: list users, send text or tagged content to a recipient, and read or clear
 * pending ChatNotification data and its count.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResult;

public interface IChat
{

    UserListResult getUserList();

    SResult sendText( String to, String msg);
    SResult sendContent( String to, String content, String tag);
    ChatNotification getPendingNotifications();
    NumericResult getPendingNotificationsCount();
    BooleanResult clearNotifications();

}
