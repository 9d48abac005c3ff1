/*
 * Part of the web API stand-in (see ApiServer): the member's own settings: visibility, account changes, notifications, deactivation, deletion, feedback.
 */
package webapi;

final class SettingsActions {
    private SettingsActions() {
    }

    static void register(ApiServer s) {
    }
}
