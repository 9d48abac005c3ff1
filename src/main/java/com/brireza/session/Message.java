/*
 * Field-only holder with no constructor, so every String starts null and every flag false.
 */
package com.brireza.session;

/**
 * One inbox conversation row: the other member, the last message and its marks.
 */
public class Message {
    public String text, sendTime, msgId, userId, senderId, name, details, line3, snapUrl;
    public boolean read, online, favorite, highlighted, verified, selected;
}
