/*
 * Part of the web API stand-in (see ApiServer): the inbox, conversations, typing and seen marks, and the contact filter.
 */
package webapi;

final class MessageActions {
    private MessageActions() {
    }

    static void register(ApiServer s) {
    }
}
