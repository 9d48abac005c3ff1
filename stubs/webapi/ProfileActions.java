/*
 * Part of the web API stand-in (see ApiServer): a member's profile, favourites, blocks and reports.
 */
package webapi;

final class ProfileActions {
    private ProfileActions() {
    }

    static void register(ApiServer s) {
    }
}
