/*
 * Part of the web API stand-in (see ApiServer): a member's profile, favourites, blocks and reports.
 */
package webapi;

import org.json.JSONObject;

final class ProfileActions {
    private ProfileActions() {
    }

    static void register(ApiServer s) {
        relation(s, "34", "fav", true, "%s is now in your favourites.");
        relation(s, "35", "fav", false, "%s was removed from your favourites.");
        relation(s, "70", "block", true, "%s is blocked.");
        relation(s, "71", "block", false, "%s is no longer blocked.");
    }

    /** Favourite, unfavourite, block, unblock: the relation from the member to the one with that id. */
    private static void relation(ApiServer s, String action, String kind, boolean add, String toast) {
        s.on(action, r -> {
            JSONObject other = r.store.member(r.param("id"));
            if (other == null || other == r.member) return r.error("This profile is not available.");
            if (add) r.store.relate(kind, r.member, other); else r.store.unrelate(kind, r.member, other);
            return r.toast(String.format(toast, other.getString("username")));
        });
    }
}
