/*
 * Part of the web API stand-in (see ApiServer): the search form, saved searches and their results.
 */
package webapi;

final class SearchActions {
    private SearchActions() {
    }

    static void register(ApiServer s) {
    }
}
