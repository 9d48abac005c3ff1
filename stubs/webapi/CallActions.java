/*
 * Part of the web API stand-in (see ApiServer): the call check (900). The pushes the service sends: Store.push.
 */
package webapi;

import org.json.JSONObject;

final class CallActions {
    private CallActions() {
    }

    static void register(ApiServer s) throws Exception {
        Store store = s.store;
        s.on("900", r -> {
            String refusal = callRefusal(store, r.member, store.member(r.param("id")));
            return r.ok(new JSONObject().put("fatal_message", refusal == null ? "" : refusal));
        });
    }

    /** Why a member may not call another (not active, or blocked either way), or null when the call may go. */
    static String callRefusal(Store store, JSONObject from, JSONObject to) throws Exception {
        if (to == null || !"active".equals(to.getString("status")) || !"1".equals(to.getString("active")))
            return "This member is not available for calls.";
        if (store.related("block", from, to) || store.related("block", to, from))
            return "You cannot call this member.";
        return null;
    }
}
