/*
 * Part of the web API stand-in (see ApiServer): sign-up, sign-up questions and cities, photos, email confirmation and profile verification.
 */
package webapi;

final class RegisterActions {
    private RegisterActions() {
    }

    static void register(ApiServer s) {
    }
}
