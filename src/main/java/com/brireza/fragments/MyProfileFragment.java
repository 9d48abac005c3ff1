/*
 * Builds the account screen: a visibility toggle above a list of account, sharing, support and
 * privacy actions, and sends each tap to a screen, a share intent or a server request.
 * onCreateView sets up the toggle and then calls buildMenu. buildMenu picks the entries from
 * session, language and preference checks and installs ItemClickHandler. That handler finds the
 * tapped entry by its label text, so the labels built in buildMenu must match the strings the
 * handler compares, including the aboutTitle field that buildMenu fills. The toggle and the
 * sign-out confirmation send requests with this fragment as callback. onResult clears the loading
 * indicator for both and restarts the app only after a log-out reply.
 */
package com.brireza.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.activities.AboutUsActivity;
import com.brireza.activities.ChangeBirthdateActivity;
import com.brireza.activities.ChangeGenderActivity;
import com.brireza.activities.ChangeUsernameActivity;
import com.brireza.activities.ContactFilterActivity;
import com.brireza.activities.ContactUsActivity;
import com.brireza.activities.DeactivateActivity;
import com.brireza.activities.FavouritedMeActivity;
import com.brireza.activities.FavouritesActivity;
import com.brireza.activities.HiddenProfilesActivity;
import com.brireza.activities.NotificationSettingsActivity;
import com.brireza.activities.PasswordEditActivity;
import com.brireza.activities.PhotosEditActivity;
import com.brireza.activities.ProfileEditActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.activities.UsernameSearchActivity;
import com.brireza.activities.ValidationActivity;
import com.brireza.activities.WhoAmIBlockingActivity;
import com.brireza.api.RequestType;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.session.MenuItem2;
import com.brireza.session.MenuItemAdapter;
import com.brireza.session.SessionStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment implements ApiCallback {
    
    /**
     * Assigned in onCreateView before buildMenu uses it; the click handler also reads the tapped
     * item back through it.
     */
    private ListView listView;
    /**
     * Becomes true only when the session gender equals F in any case and AppUtils.hasContactFilter
     * also holds; it decides whether the contact filter entry is listed. It stays false when the
     * gender is null.
     */
    private boolean isFemale = false;
    /**
     * Holds the about label after the app name has been put in. The click handler compares against
     * this computed text, not the raw string resource, so it must be set before any tap arrives.
     */
    private String aboutTitle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_profile_fragment, container, false);
        
        listView = (ListView) view.findViewById(R.id.list_view);
        ToggleButton toggleBtn = (ToggleButton) view.findViewById(R.id.visability_toggle);
        
        // Users without an active status see neither the toggle nor its caption, and no listener
        // is attached, so no visibility request can start from this screen.
        if (!SessionManager.isActiveStatus(toggleBtn.getContext())) {
            toggleBtn.setVisibility(View.GONE);
            View txt = view.findViewById(R.id.visability_txt);
            txt.setVisibility(View.GONE);
        } else {
            toggleBtn.setTextOn(getString(R.string.toggle_on_txt));
            toggleBtn.setTextOff(getString(R.string.toggle_off_txt));
            // The saved state is applied before the listener is attached on the next line, so
            // restoring it does not itself send a visibility request.
            toggleBtn.setChecked(SessionManager.isActiveAccount(toggleBtn.getContext()));
            toggleBtn.setOnCheckedChangeListener(new VisibilityToggleListener());
        }
        
        // buildMenu relies on listView, which is assigned above.
        buildMenu();
        
        return view;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pauseHostAd();
    }
    
    private void buildMenu() {
        String g = SessionManager.getGender(getActivity());
        if (g != null) {
            isFemale = g.equalsIgnoreCase("F") && AppUtils.hasContactFilter(getActivity());
        }
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(getString(R.string.view_profile), R.drawable.ic_today_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.edit_profile), R.drawable.ic_mode_edit_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.profile_photos), R.drawable.ic_photo_black_24dp));
        // Verification is offered only to accounts with an active status whose language passes one
        // of the three AppUtils checks.
        if (SessionManager.isActiveStatus(getContext()) && ((AppUtils.isSupportedLanguage(getContext()) || AppUtils.isTurkish(getContext()) || AppUtils.isItalian(getContext())))) {
            menuItems.add(new MenuItem2(getString(R.string.verify_profile), R.drawable.ic_verified_user_black_24dp));
        }
        if (isFemale) {
            menuItems.add(new MenuItem2(getString(R.string.who_can_contact_me), R.drawable.ic_filter_list_black_24dp));
        }
        menuItems.add(new MenuItem2(getString(R.string.change_birthday), R.drawable.ic_today_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.change_your_username), R.drawable.ic_record_voice_over_black_24dp));
        // Gender can be changed only while the account is unapproved or incomplete.
        if (SessionManager.isUnapprovedStatus(getContext()) || SessionManager.isIncompleteStatus(getContext())) {
            menuItems.add(new MenuItem2(getString(R.string.change_gender), R.drawable.ic_block_black_24dp));
        }
        // The password entry is left out for accounts that signed in through a social login.
        if (!SessionManager.isSocialLogin(getContext())) {
            menuItems.add(new MenuItem2(getString(R.string.change_pwd), R.drawable.ic_vpn_key_black_24dp));
        }
        
        menuItems.add(new MenuItem2(getString(R.string.notification_settings), R.drawable.ic_notifications_black_24dp));
        // Entries with empty text and icon 0 sit between groups. Their text matches none of the
        // labels in ItemClickHandler, so tapping one does nothing.
        menuItems.add(new MenuItem2("", 0));
        menuItems.add(new MenuItem2(getString(R.string.share_btn), R.drawable.ic_share_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.invite_fb_friends), R.drawable.facebook_btn));
        menuItems.add(new MenuItem2(getString(R.string.invite_whatsapp), R.drawable.whatsapp_menu));
        menuItems.add(new MenuItem2("", 0));
        menuItems.add(new MenuItem2(getString(R.string.contact_us), R.drawable.ic_contact_mail_black_24dp));
        // Computed here and kept in the field because ItemClickHandler matches the about entry
        // against this exact text.
        aboutTitle = ResourceUtils.replaceAppName(getActivity(), getString(R.string.about_title));
        menuItems.add(new MenuItem2(aboutTitle, R.drawable.ic_assignment_turned_in_black_24dp));
        // Listed only when other apps are allowed, the language is English and a developer link is
        // stored. The matching click branch parses that link, so it relies on this non-null check
        // having passed when the item was built.
        if (ResourceUtils.isOtherAppsAllowed(getContext()) && AppUtils.isEnglish(getContext()) && PreferenceStore.getPlayStoreDevLink(getContext()) != null) {
            menuItems.add(new MenuItem2(getString(R.string.view_other_apps), R.drawable.ic_assignment_turned_in_black_24dp));
        }
        menuItems.add(new MenuItem2("", 0));
        menuItems.add(new MenuItem2(getString(R.string.username_search), R.drawable.ic_search_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.who_am_i_blocking), R.drawable.ic_block_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.hidden_profiles), R.drawable.ic_remove_red_eye_black_24dp));
        menuItems.add(new MenuItem2("", 0));
        // Sign-out is listed only when the preferences allow it.
        if (PreferenceStore.hasSignOut(getContext())) {
            menuItems.add(new MenuItem2(getString(R.string.sign_out), R.drawable.ic_exit_to_app_black_24dp));
        }
        menuItems.add(new MenuItem2(getString(R.string.deactivate_profile), R.drawable.ic_sentiment_dissatisfied_black_24dp));
        menuItems.add(new MenuItem2(getString(R.string.delete_me), R.drawable.ic_sentiment_very_dissatisfied_black_24dp));
        
        // The order of the items above only sets the list layout, because clicks are dispatched by
        // label text and not by position.
        listView.setOnItemClickListener(new ItemClickHandler());
        listView.setAdapter(new MenuItemAdapter(listView.getContext(), menuItems));
    }
    
    /**
     * Sends one request per change: turning on calls makeProfileVisible, turning off calls
     * makeProfileHidden. The reply only clears the loading indicator in onResult.
     */
    private class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isOn) {
            
            if (isOn) {
                ApiRequests.makeProfileVisible(MyProfileFragment.this);
            } else {
                ApiRequests.makeProfileHidden(MyProfileFragment.this);
            }
            // The loading indicator stays up until onResult receives the reply to the request just
            // sent.
            showLoading();
            // The local active flag and the drawer switch to the new state at once, without
            // waiting for the server reply.
            SessionStore.saveSessionValue(getActivity(), "active", isOn ? "1" : "0");
            getMainActivity().setDrawerEnabled(isOn);
        }
    }
    
    /**
     * Dispatches on the tapped item's label by comparing it, ignoring case, with each string
     * resource in turn, and the first match wins. Two entries with the same text would both take
     * the first matching branch, and a label that matches no branch does nothing.
     */
    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            
            MenuItem2 menu = (MenuItem2) listView.getItemAtPosition(pos);
           
            if (menu.text.equalsIgnoreCase(getString(R.string.view_profile))) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // The session user id is a string that is parsed as an int and widened to long for
                // the user_id extra; is_my_profile marks the profile as the signed-in user's own.
                intent.putExtra("user_id", (long) Integer.parseInt(SessionManager.getUserId(v.getContext())));
                intent.putExtra("is_my_profile", true);
                startActivity(intent);
            } else if (menu.text.equalsIgnoreCase(getString(R.string.edit_profile))) {
                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivity(intent);
            } else if (menu.text.equalsIgnoreCase(getString(R.string.profile_photos))) {
                startActivity(new Intent(v.getContext(), PhotosEditActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.who_can_contact_me))) {
                Intent intent = new Intent(v.getContext(), ContactFilterActivity.class);
                intent.putExtra("is_register", false);
                startActivity(intent);
            } else if (menu.text.equalsIgnoreCase(getString(R.string.change_birthday))) {
                startActivity(new Intent(v.getContext(), ChangeBirthdateActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.change_your_username))) {
                startActivity(new Intent(v.getContext(), ChangeUsernameActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.change_pwd))) {
                startActivity(new Intent(v.getContext(), PasswordEditActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.verify_profile))) {
                startActivity(new Intent(v.getContext(), ValidationActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.notification_settings))) {
                startActivity(new Intent(v.getContext(), NotificationSettingsActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.deactivate_profile))) {
                Intent intent = new Intent(v.getContext(), DeactivateActivity.class);
                // Deactivate and delete open the same screen; only the isDelete extra differs.
                intent.putExtra("isDelete", false);
                startActivity(intent);
            } else if (menu.text.equalsIgnoreCase(getString(R.string.delete_me))) {
                Intent intent = new Intent(v.getContext(), DeactivateActivity.class);
                intent.putExtra("isDelete", true);
                startActivity(intent);
            } else if (menu.text.equalsIgnoreCase(getString(R.string.sign_out))) {
                // Sign-out asks for confirmation first. Only the positive button sends logOut and
                // shows loading, and onResult restarts the app once the reply arrives.
                AppUtils.showConfirmDialog(v.getContext(), getString(R.string.logout_confirm), getString(R.string.sign_out), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ApiRequests.logOut(MyProfileFragment.this);
                        showLoading();
                    }
                });
            } else if (menu.text.equalsIgnoreCase(aboutTitle)) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                
            } else if (menu.text.equalsIgnoreCase(getString(R.string.share_btn))) {
                shareApp();
            } else if (menu.text.equalsIgnoreCase(getString(R.string.view_other_apps))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceStore.getPlayStoreDevLink(getContext()))));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.invite_whatsapp))) {
                shareViaWhatsapp();
            } else if (menu.text.equalsIgnoreCase(getString(R.string.invite_fb_friends))) {
                inviteFacebook();
            } else if (menu.text.equalsIgnoreCase(getString(R.string.contact_us))) {
                startActivity(new Intent(v.getContext(), ContactUsActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.favorites_fragment_title))) {
                startActivity(new Intent(getActivity(), FavouritesActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.who_fav_me))) {
                startActivity(new Intent(getActivity(), FavouritedMeActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.who_am_i_blocking))) {
                startActivity(new Intent(getActivity(), WhoAmIBlockingActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.hidden_profiles))) {
                startActivity(new Intent(getActivity(), HiddenProfilesActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.username_search))) {
                startActivity(new Intent(getActivity(), UsernameSearchActivity.class));
            } else if (menu.text.equalsIgnoreCase(getString(R.string.change_gender))) {
                startActivity(new Intent(getActivity(), ChangeGenderActivity.class));
            }
        }
    }
    
    @Override
    public void onResult(com.brireza.api.Response response, JSONObject data) {
        hideLoading();
        // Every reply clears the loading indicator, whether it answers a visibility change or a
        // log-out, whatever its status. Only a LOG_OUT reply triggers the restart.
        if (response.requestType == RequestType.LOG_OUT) {
            getMainActivity().restartToStart();
        }
    }
    
    /**
     * Sends the stored share title and body as plain text straight to the WhatsApp package.
     * setPackage skips the chooser, so when that app is missing startActivity throws
     * ActivityNotFoundException and a toast reports it. Title and body are null when nothing is
     * stored.
     */
    private void shareViaWhatsapp() {
        AppUtils.logEvent(getContext(), "whatsapp_invite");
        
        try {
            Intent whatsapp = new Intent();
            whatsapp.setAction(Intent.ACTION_SEND);
            String mTitle = PreferenceStore.getString(getContext(), "share_data_title", null);
            String mText = PreferenceStore.getString(getContext(), "share_data_body", null);
            whatsapp.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            whatsapp.putExtra(Intent.EXTRA_TEXT, mText);
            whatsapp.setType("text/plain");
            whatsapp.setPackage("com.whatsapp");
            startActivity(whatsapp);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure is logged and not propagated.
            CrashLogger.logShare(e);
        }
    }
    
    /**
     * Shares the server URL as a link through the Facebook SDK. It tries the message dialog first
     * and falls back to the share dialog; when neither can show link content, nothing happens
     * apart from the logged event.
     */
    private void inviteFacebook() {
        AppUtils.logEvent(getContext(), "fb_invite");
        try {
            if (com.facebook.share.widget.MessageDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder().setContentUrl(Uri.parse(ResourceUtils.getServerUrl(getContext()))).build();
                new com.facebook.share.widget.MessageDialog(this).show(content);
            } else if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder().setContentUrl(Uri.parse(ResourceUtils.getServerUrl(getContext()))).build();
                new com.facebook.share.widget.ShareDialog(this).show(content);
            }
        } catch (Exception e) {
            CrashLogger.logShare(e);
        }
    }
    
    /**
     * Uses the same stored title and body as the WhatsApp invite, but offers them through a system
     * chooser titled with the share label, so any installed share target can take them. Every
     * exception is logged.
     */
    private void shareApp() {
        try {
            AppUtils.logFirebaseEvent(getContext(), "share");
            String mTitle = PreferenceStore.getString(getContext(), "share_data_title", null);
            String mText = PreferenceStore.getString(getContext(), "share_data_body", null);
            
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mTitle);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mText);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_btn)));
        } catch (Exception e) {
            CrashLogger.logShare(e);
        }
        
    }
    /**
     * Returns the class's simple name as a fixed string.
     */
    @Override
    public String getAuthUrl() {
        return "MyProfileFragment";
    }
}
