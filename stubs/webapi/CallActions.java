/*
 * Part of the web API stand-in (see ApiServer): the call check (900). The pushes the service sends: Store.push.
 */
package webapi;

import org.json.JSONObject;

final class CallActions {
    private CallActions() {
    }

    static void register(ApiServer s) {
        Store store = s.store;
        // A member may be called when active and visible, with no block either way.
        s.on("900", r -> {
            JSONObject to = store.member(r.param("id"));
            String refusal = to == null || !"active".equals(to.getString("status")) || !"1".equals(to.getString("active"))
                    ? "This member is not available for calls."
                    : store.related("block", r.member, to) || store.related("block", to, r.member) ? "You cannot call this member." : "";
            return r.ok(new JSONObject().put("fatal_message", refusal));
        });
    }
}
