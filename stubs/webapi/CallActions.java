/*
 * Part of the web API stand-in (see ApiServer): the call check and the pushes the service sends.
 */
package webapi;

final class CallActions {
    private CallActions() {
    }

    static void register(ApiServer s) {
    }
}
