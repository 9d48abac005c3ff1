/*
 * Part of the web API stand-in (see ApiServer): the member lists, the home grid, the photo gallery, hiding and username search.
 */
package webapi;

final class ListActions {
    private ListActions() {
    }

    static void register(ApiServer s) {
    }
}
