/*
 * Builds a form-parameter map for each numbered server action and passes it to ApiTask, together
 * with the ApiCallback and usually a RequestType tag. Each public method fills a fresh map with
 * its own fields and then calls addAuthParams. That call adds the action id, language, version,
 * platform and brand flags, the stored credentials, and the push token at most once. Shared keys
 * are written after the caller's fields, so they win when a key clashes. The callback's Context
 * drives every resource and preference lookup. fetchConfigs is the only method that sends through
 * VolleySessionRequest instead of ApiTask.
 */
package com.brireza.account;

import android.content.Context;
import android.os.Build;

import com.brireza.R;
import com.brireza.api.RequestType;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.FacebookLoginHelper;
import com.brireza.helper.GoogleSignInHelper;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.pushNotification.PushNotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Invokes Api calls
 */
public class ApiRequests {
    /**
     * Runs submitted api task
     */
    private static void runRequest(ApiTask task){
        // Every ApiTask-based request starts here, so a change to how tasks run affects all
        // actions except fetchConfigs, which builds and sends its own request.
        task.execute();
    }

    /**
     * Adds common api parameters
     */
    private static void addCommonParams(Context ctx, Map<String, String> params, String actionId){
        // The action key is always overwritten here, so a caller-supplied "action" entry never
        // reaches the server; the numeric id passed in alone selects the server operation.
        params.put("action", actionId);
        params.put("lang", ctx.getString(R.string.lang));
        params.put("version", AppUtils.getAppVersion(ctx));
        // The platform comes from a boolean resource rather than a runtime check. Configurations
        // flagged as tablet send "4" and all others send "3".
        if(ctx.getResources().getBoolean(R.bool.isTablet))
            params.put("platform", "4");
        else
            params.put("platform", "3");
        // At most one brand flag is sent. baturk is checked first, so if both checks were true
        // only baturk=1 goes out; if neither is true, no brand key is added.
        if(ResourceUtils.isBaTurk(ctx))
            params.put("baturk", "1");
        else if(ResourceUtils.isBuzzMuslim(ctx))
            params.put("bamuslim", "1");
    }

    /**
     * Adds common api parameters plus user username and password
     */
    private static void addAuthParams(Context ctx, Map<String, String> params, String actionId){
        addCommonParams(ctx, params, actionId);
        // Credentials are attached only when an email is stored. The username is read from the
        // "userEmail" preference and the password from SessionManager. With no stored email,
        // neither key is present.
        if(SessionManager.hasUserEmail(ctx)) {
            params.put("txtusername", PreferenceStore.getString(ctx, "userEmail", null));
            params.put("txtpassword", SessionManager.getUserPassword(ctx));
        }
        // The push token is attached at most once. The sent flag is set as soon as the token is
        // placed in the map, not when the server replies, so every later call skips this block.
        if(SessionManager.hasUserEmail(ctx) && !AppUtils.isDeviceAuthTokenSent(ctx)) {
            String token = PushNotificationUtils.getRegistrationId(ctx);
            // A null registration id adds nothing and leaves the flag unset, so the next
            // authenticated call tries again.
            if (token != null) {
                params.put("device_token", token);
                AppUtils.setDeviceAuthTokenSent(ctx);
            }
        }
    }

    /**
     * Log in to the server.
     * @param tag Caller callback.
     * @param email User email.
     * @param pwd User password.
     */
    public static void login(ApiCallback callback, String email, String pwd, RequestType type){
//        API 1
        Map<String, String> params = new HashMap<>();
        // Added first, so the entered credentials replace any stored ones.
        addAuthParams(callback.getContext2(), params, "1");
        params.put("txtusername", email);
        params.put("txtpassword", pwd);
        // Unlike addAuthParams, this adds the token on every login whenever one exists, ignoring
        // the sent-once flag, so the server always receives the current token at login.
        String token = PushNotificationUtils.getRegistrationId(callback.getContext2());
        if(token!=null)
            params.put("device_token", token);
        params.put("is_chat", "1");
        // SMARTLOCK_LOGIN sends is_shared=1, SMARTLOCK_AUTO_LOGIN sends is_shared=2, and any other
        // type omits the key.
        if(type==RequestType.SMARTLOCK_LOGIN)
            params.put("is_shared", "1");
        else if(type==RequestType.SMARTLOCK_AUTO_LOGIN)
            params.put("is_shared", "2");
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);

        // The caller's type is passed through unchanged, so the same action "1" reaches the
        // callback tagged as LOGIN or as one of the Smart Lock variants.
        runRequest(new ApiTask(params, callback, type));
    }

    public static void googleLogin(ApiCallback callback, String googleToken, String email){
        Map<String, String> params = new HashMap<>();
        // Social login reuses action "1". The request differs from password login by the social
        // token key and by having no is_chat or is_shared entries.
        params.put("google_social_token", googleToken);
        String token = PushNotificationUtils.getRegistrationId(callback.getContext2());
        if(token!=null)
            params.put("device_token", token);
        // Stored credentials, if an email is saved, are sent alongside the Google token. If the
        // token was not yet marked as sent, addAuthParams rewrites device_token with the same
        // value.
        addAuthParams(callback.getContext2(), params, "1");
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        // The request is always tagged LOGIN, whatever path led the caller here.
        runRequest(new ApiTask(params, callback, RequestType.LOGIN));
    }

    public static void facebookLogin(ApiCallback callback, String fbToken, RequestType type){
//        API 1
        Map<String, String> params = new HashMap<>();
        params.put("fb_social_token", fbToken);
        String token = PushNotificationUtils.getRegistrationId(callback.getContext2());
        if(token!=null)
            params.put("device_token", token);
        // As in googleLogin, this runs after the token keys, so common keys and any stored
        // credentials are layered on top of the Facebook token.
        addAuthParams(callback.getContext2(), params, "1");
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);

        // USER_INFO adds is_get_info and USER_VALIDATE adds is_verify, both as the string "true"
        // rather than "1". Every other type sends neither key.
        if(type==RequestType.USER_INFO)
            params.put("is_get_info", "true");
        else if(type==RequestType.USER_VALIDATE){
            params.put("is_verify", "true");
        }

        runRequest(new ApiTask(params, callback, type));
    }

    public static void requestEmailVerification(ApiCallback callback, String eMail){
//        API 5
        Map<String, String> params = new HashMap<>();
        params.put("email", eMail);
        addAuthParams(callback.getContext2(), params, "5");
        runRequest(new ApiTask(params, callback));
    }

    public static void confirmCode(ApiCallback callback, String confirmation){
//        API 200
        Map<String, String> params = new HashMap<>();
        // A null or empty code leaves confCode out of the request entirely instead of sending an
        // empty value.
        if(confirmation!=null && confirmation.length()>0)
            params.put("confCode", confirmation);
        addAuthParams(callback.getContext2(), params, "200");
        runRequest(new ApiTask(params, callback));
    }

    public static void getUserInfo(ApiCallback callback, long userId){
//        API 40
        Map<String, String> params = new HashMap<>();
        // The long is turned into text by concatenation, so 42 becomes "42".
        params.put("id", "" + userId);
        addAuthParams(callback.getContext2(), params, "40");
        runRequest(new ApiTask(params, callback, RequestType.USER_INFO));
    }

    /**
     * Shared builder for actions that take only a target id. The id is stored as given, with no
     * check for null or empty.
     */
    private static void sendUserIdAction(ApiCallback callback, String userId, String actionId, RequestType requestType){
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        addAuthParams(callback.getContext2(), params, actionId);
        runRequest(new ApiTask(params, callback, requestType));
    }

    public static void hideUser(ApiCallback callback, String userId){
//        API 801
        sendUserIdAction(callback, userId, "801", RequestType.HIDE_USER);
    }

    public static void unhideUser(ApiCallback callback, String userId){
//        API 802
        sendUserIdAction(callback, userId, "802", RequestType.UNHIDE_USER);
    }

    public static void favoriteUser(ApiCallback callback, String userId){
//        API 34
        sendUserIdAction(callback, userId, "34", RequestType.FAVORITE_USER);
    }

    public static void unfavoriteUser(ApiCallback callback, String userId){
//        API 35
        sendUserIdAction(callback, userId, "35", RequestType.REMOVE_FAVORITE_USER);
    }

    public static void blockUser(ApiCallback callback, String userId){
//        API 70
        sendUserIdAction(callback, userId, "70", RequestType.BLOCK_USER);
    }

    public static void unblockUser(ApiCallback callback, String userId){
//        API 71
        sendUserIdAction(callback, userId, "71", RequestType.UNBLOCK_USER);
    }

    public static void getMessages(ApiCallback callback, String userId){
//        API 32
        sendUserIdAction(callback, userId, "32", RequestType.GET_MESSAGE);
    }

    /**
     * This uses the same GET_MESSAGE tag as getMessages while sending action 37 instead of 32, so
     * a callback cannot tell the two responses apart by tag alone.
     */
    public static void getConversation(ApiCallback callback, String userId){
//        API 37
        sendUserIdAction(callback, userId, "37", RequestType.GET_MESSAGE);
    }

    public static void checkCanCall(ApiCallback callback, String userId){
//        API 900
        Map<String, String> params = new HashMap<>();
        // Builds the same map sendUserIdAction would, with action 900 and the CAN_CALL tag.
        params.put("id", userId);
        addAuthParams(callback.getContext2(), params, "900");
        runRequest(new ApiTask(params, callback, RequestType.CAN_CALL));
    }

    public static void reportUser(ApiCallback callback, long userId, int report, String comments, boolean block){
//        API 81
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(userId));
        params.put("report_type", String.valueOf(report));
        params.put("report_comments", comments);
        // no_block=1 is added only when block is false. When block is true the key is absent
        // rather than set to "0".
        if(!block)
            params.put("no_block", "1");
        addAuthParams(callback.getContext2(), params, "81");
        runRequest(new ApiTask(params, callback, RequestType.FAVORITE_USER));
    }

    public static void getInbox(ApiCallback callback, int pageId){
//        API 30
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "30");
        runRequest(new ApiTask(params, callback, RequestType.INBOX_MESSAGES));
    }

    public static void sendMessage(ApiCallback callback, String message, String userId, boolean reply){
//        API 33
        Map<String, String> params = new HashMap<>();
        params.put("msg", message);
        params.put("id", userId);
        // reply=true maps to has_recv "1" and false maps to "0"; both values are always sent.
        params.put("has_recv", reply?"1":"0");
        addAuthParams(callback.getContext2(), params, "33");
        runRequest(new ApiTask(params, callback, RequestType.SEND_MESSAGE));
    }

    public static void markMessageSeen(ApiCallback callback, String userId){
//        API 38
        sendUserIdAction(callback, userId, "38", RequestType.MESSAGE_SEEN);
    }

    public static void startTyping(ApiCallback callback, String userId){
//        API 151
        sendUserIdAction(callback, userId, "151", RequestType.TYPING_START);
    }

    public static void stopTyping(ApiCallback callback, String userId){
//        API  152
        sendUserIdAction(callback, userId, "152", RequestType.TYPING_STOP);
    }

    public static void deleteMessages(ApiCallback callback, ArrayList<String> userIds){
//        API 80
        HashMap<String, String> params = new HashMap<>();
        // Here the map holds only common and auth keys. The target ids travel separately through
        // setActionItems.
        addAuthParams(callback.getContext2(), params, "80");
        ApiTask task = new ApiTask(params, callback, RequestType.DELETE_MESSAGE);
        // ApiTask receives the id list itself, so the list should not be changed after this call.
        task.setActionItems(userIds);
        runRequest(task);
    }

    public static void deleteMessage(ApiCallback callback, String userId){
//        API 80
        ArrayList<String> ids = new ArrayList<>();
        ids.add(userId);
        deleteMessages(callback, ids);
    }

    public static void browseUsers(ApiCallback callback, int pageId, String cntry, String ager, String sortBy){
//        API 60
        Map<String, String> params = new HashMap<>();
        // The three browse methods build the same four fields and differ only in the action id
        // (60, 64 or 65). None of them passes a RequestType.
        params.put("pageID", "" + pageId);
        params.put("cntry", cntry);
        params.put("ager", ager);
        params.put("sortby", sortBy);
        addAuthParams(callback.getContext2(), params, "60");
        runRequest(new ApiTask(params, callback));
    }

    public static void browseOnline(ApiCallback callback, int pageId, String cntry, String ager, String sortBy){
//        API 64
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        params.put("cntry", cntry);
        params.put("ager", ager);
        params.put("sortby", sortBy);
        addAuthParams(callback.getContext2(), params, "64");
        runRequest(new ApiTask(params, callback));
    }

    public static void browseNewest(ApiCallback callback, int pageId, String cntry, String ager, String sortBy){
//        API 65
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        params.put("cntry", cntry);
        params.put("ager", ager);
        params.put("sortby", sortBy);
        addAuthParams(callback.getContext2(), params, "65");
        runRequest(new ApiTask(params, callback));
    }

    public static void clearFavorites(ApiCallback callback){
//        API 870
        HashMap<String, String> params = new HashMap<>();
        // Besides the shared keys, only the CLEAR_FAVS tag distinguishes this request.
        addAuthParams(callback.getContext2(), params, "870");
        runRequest(new ApiTask(params, callback, RequestType.CLEAR_FAVS));
    }

    public static void getFavoritesPage(ApiCallback callback, int pageId){
//        API 62
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "62");
        runRequest(new ApiTask(params, callback));
    }

    public static void getFavoritedMePage(ApiCallback callback, int pageId){
//        API 63
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "63");
        runRequest(new ApiTask(params, callback));
    }

    public static void getViewedMePage(ApiCallback callback, int pageId, String cntry){
//        API 61
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        // Only the country filter is sent; this listing has no age or sort fields.
        params.put("cntry", cntry);
        addAuthParams(callback.getContext2(), params, "61");
        runRequest(new ApiTask(params, callback));
    }

    public static void getIViewedPage(ApiCallback callback, int pageId){
//        API 66
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "66");
        runRequest(new ApiTask(params, callback));
    }

    public static void searchByCriteria(ApiCallback callback, int pageId, String ager, String sortBy, String ca){
//        API 68
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        params.put("ager", ager);
        params.put("sortby", sortBy);
        // ca is forwarded as given; the other fields follow the browse methods' naming.
        params.put("ca", ca);
        addAuthParams(callback.getContext2(), params, "68");
        runRequest(new ApiTask(params, callback));
    }

    public static void sendFeedback(ApiCallback callback, String email, String comments){
//        API 20
        Map<String, String> params = new HashMap<>();
        params.put("txtcomments", comments);
        // txtemail is omitted only for null. An empty string is still sent as an empty value.
        if(email!=null)
            params.put("txtemail", email);
        addAuthParams(callback.getContext2(), params, "20");
        runRequest(new ApiTask(params, callback));
    }

    public static void deactivateAccount(ApiCallback callback){
//        API 6
        clearSession(callback);
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "6");
        runRequest(new ApiTask(params, callback));
    }

    public static void activateProfile(ApiCallback callback){
//        API 7
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "7");
        runRequest(new ApiTask(params, callback, RequestType.ACTIVATE_PROFILE));
    }

    public static void getBirthdate(ApiCallback callback){
//        API 58
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "58");
        runRequest(new ApiTask(params, callback, RequestType.GET_BIRTHDATE));
    }

    public static void changeBirthday(ApiCallback callback, int year, int month, int day){
//        API 59
        Map<String, String> params = new HashMap<>();
        // Values are sent unpadded, so 1990, 5, 7 become "1990", "5", "7". The month is sent
        // exactly as the caller numbered it.
        params.put("year", "" + year);
        params.put("month", "" + month);
        params.put("day", "" + day);
        addAuthParams(callback.getContext2(), params, "59");
        runRequest(new ApiTask(params, callback));
    }

    public static void cancelBirthdayChange(ApiCallback callback){
//        API 44
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "44");
        runRequest(new ApiTask(params, callback, RequestType.CANCEL_CHANGE_BDAY));
    }

    public static void cancelMaritalChange(ApiCallback callback){
//        API 45
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "45");
        runRequest(new ApiTask(params, callback, RequestType.CANCEL_CHANGE_MARITAL));
    }

    public static void getEditData(ApiCallback callback, int registering){
//        API 55
        Map<String, String> params = new HashMap<>();
        // The registering flag is sent as its integer text, for example 1 becomes "1".
        params.put("registering", "" + registering);
        addAuthParams(callback.getContext2(), params, "55");
        runRequest(new ApiTask(params, callback, RequestType.GET_EDIT_DATA));
    }

    public static void getCities(ApiCallback callback, String country){
//        API 57
        Map<String, String> params = new HashMap<>();
        // The country value goes under the generic "id" key, which is the same key used for user
        // ids elsewhere.
        params.put("id", country);
        addAuthParams(callback.getContext2(), params, "57");
        runRequest(new ApiTask(params, callback));
    }

    public static void getMySnaps(ApiCallback callback){
//        API 50
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "50");
        runRequest(new ApiTask(params, callback, RequestType.GET_MY_SNAPS));
    }

    public static void getVerify(ApiCallback callback){
//        API 1000
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "1000");
        runRequest(new ApiTask(params, callback, RequestType.GET_VERIFY));
    }

    public static void setVerifyPhone(ApiCallback callback, String accountId, String phoneUrl){
//        API 1001
        Map<String, String> params = new HashMap<>();
        params.put("accountID", accountId);
        // The phoneUrl argument is sent under the "phone" key.
        params.put("phone", phoneUrl);
        addAuthParams(callback.getContext2(), params, "1001");
        runRequest(new ApiTask(params, callback, RequestType.SET_VERIFY_PHONE));
    }
    
    public static void deleteSnap(ApiCallback callback, int snapId){
//        API 51
        Map<String, String> params = new HashMap<>();
        // The integer snap id is sent as text under "id".
        params.put("id", ""+snapId);
        addAuthParams(callback.getContext2(), params, "51");
        runRequest(new ApiTask(params, callback, RequestType.DELETE_SNAP));
    }

    public static void setDefaultSnap(ApiCallback callback, int snapId){
//        API 52
        Map<String, String> params = new HashMap<>();
        params.put("id", ""+snapId);
        addAuthParams(callback.getContext2(), params, "52");
        runRequest(new ApiTask(params, callback, RequestType.SET_DEFAULT_SNAP));
    }

    public static void saveProfileEdit(ApiCallback callback, Map<String, String> basicData, Map<String, String> customFields, int registering){
//        API 56
        Map<String, String> params = new HashMap<>();
        // Order sets priority: customFields overwrite basicData on a shared key, registering
        // overwrites both, and addAuthParams overwrites everything. For example, a "lang" entry in
        // basicData would be replaced by the resource language.
        params.putAll(basicData);
        params.putAll(customFields);
        // Sent after the caller's maps, so this value wins over any "registering" entry they
        // contain.
        params.put("registering", "" + registering);
        addAuthParams(callback.getContext2(), params, "56");
        runRequest(new ApiTask(params, callback, RequestType.SAVE_PROFILE_EDIT));
    }

    public static void turnPhotoVisibilityOn(ApiCallback callback){
//        API 53
        HashMap<String, String> params = new HashMap<>();
        // The toggle's direction is carried only by the action id: 53 here, 54 in
        // turnPhotoVisibilityOff.
        addAuthParams(callback.getContext2(), params, "53");
        runRequest(new ApiTask(params, callback));
    }

    public static void turnPhotoVisibilityOff(ApiCallback callback){
//        API 54
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "54");
        runRequest(new ApiTask(params, callback));
    }

    public static void makeProfileVisible(ApiCallback callback){
//        API 100
        HashMap<String, String> params = new HashMap<>();
        // Like the photo toggles, visibility is chosen by action id alone (100 shows, 101 hides),
        // and neither request carries a RequestType.
        addAuthParams(callback.getContext2(), params, "100");
        runRequest(new ApiTask(params, callback));
    }

    public static void makeProfileHidden(ApiCallback callback){
//        API 101
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "101");
        runRequest(new ApiTask(params, callback));
    }

    public static void signUpCreate(ApiCallback callback, String email, String pwd, String gender, String genderLook
            , String country, String city, int y, int m, int d, int updating, int fbReg){
//        API 13
        Map<String, String> params = new HashMap<>();
        // The sign-up email and password use the keys email and pwd, not txtusername and
        // txtpassword. Any stored credentials that addAuthParams adds are sent alongside them.
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("gender", gender);
        params.put("gender_look", genderLook);
        params.put("country", country);
        params.put("city", city);
        params.put("y", ""+y);
        params.put("m", ""+m);
        params.put("d", ""+d);
        // Both integer flags are sent as their text, so 0 and 1 become "0" and "1".
        params.put("is_updating", "" + updating);
        params.put("is_chat", "1");
        params.put("is_fb_register", "" + fbReg);
        addAuthParams(callback.getContext2(), params, "13");
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        runRequest(new ApiTask(params, callback, RequestType.SIGNUP_CREATE));
    }

    public static void fetchConfigs(ApiCallback callback){
//        API 4 (for configs)
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "4");
        // This goes through VolleySessionRequest to the path from ResourceUtils.getLoginPath
        // instead of runRequest and ApiTask. The GET_CONFIGS tag is still handed over with the
        // callback.
        VolleySessionRequest vlyReq = new VolleySessionRequest(
                ResourceUtils.getLoginPath(callback.getContext2()), params, callback, RequestType.GET_CONFIGS);
        vlyReq.send();
    }

    public static void getLocationData(ApiCallback callback){
//        API 16
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "16");
        runRequest(new ApiTask(params, callback));
    }

    public static void resendValidation(ApiCallback callback){
//        API 15
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "15");
        runRequest(new ApiTask(params, callback, RequestType.VALIDATE_RESEND));
    }

    public static void checkRegistration(ApiCallback callback, String email, int registering){
//        API 9
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Email and registering flag are sent as-is, before the shared keys are added.
        params.put("registering", "" + registering);
        addAuthParams(callback.getContext2(), params, "9");
        runRequest(new ApiTask(params, callback));
    }

    public static void getChangeEmail(ApiCallback callback){
//        API 10
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "10");
        runRequest(new ApiTask(params, callback, RequestType.GET_CHANGE_EMAIL));
    }

    public static void cancelEmailChange(ApiCallback callback){
//        API 11
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "11");
        runRequest(new ApiTask(params, callback, RequestType.CANCEL_CHANGE_EMAIL));
    }

    public static void changeUsername(ApiCallback callback, String username){
//        API 46
        Map<String, String> params = new HashMap<>();
        // The new username travels under the generic "id" key.
        params.put("id", username);
        addAuthParams(callback.getContext2(), params, "46");
        runRequest(new ApiTask(params, callback, RequestType.BA_SERVICE_USERNAME_CHANGE));
    }

    public static void canChangeUsername(ApiCallback callback){
//        API 47
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "47");
        runRequest(new ApiTask(params, callback, RequestType.BA_SERVICE_CAN_USERNAME_CHANGE));
    }

    public static void cancelUsernameChange(ApiCallback callback){
//        API 48
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "48");
        runRequest(new ApiTask(params, callback, RequestType.BA_SERVICE_CANCEL_USERNAME_CHANGE));
    }

    /**
     * These steps are local only and send nothing to the server themselves. deactivateAccount and
     * logOut run them before building their request.
     */
    private static void clearSession(ApiCallback callback){
        PushNotificationUtils.cancelAllNotifications(callback.getContext2());
        SessionManager.setSocialLogin(callback.getContext2(), false);
        SessionManager.setFbLogin(callback.getContext2(), false);
        FacebookLoginHelper.logOut(callback.getContext2());
        // The Google sign-out is started asynchronously, so it may still be running when the
        // following request is built.
        GoogleSignInHelper.signOutAsync(callback.getContext2());
    }

    public static void logOut(ApiCallback callback){
//        API 2
        clearSession(callback);
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "2");
        runRequest(new ApiTask(params, callback, RequestType.LOG_OUT));
    }

    public static void signUpStep1(ApiCallback callback){
//        API 14
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "14");
        runRequest(new ApiTask(params, callback, RequestType.SIGNUP_1));
    }

    public static void changePassword(ApiCallback callback, String np, String cNp){
//        API 8
        Map<String, String> params = new HashMap<>();
        // txtoldpwd is always sent as an empty string; only the new password and its confirmation
        // come from the caller.
        params.put("txtoldpwd", "");
        params.put("txtnewpwd", np);
        params.put("txtconpwd", cNp);
        addAuthParams(callback.getContext2(), params, "8");
        runRequest(new ApiTask(params, callback));
    }

    public static void searchByUsername(ApiCallback callback, String username, int pageId){
//        API 353
        Map<String, String> params = new HashMap<>();
        // The username text is passed through without trimming or escaping; pageID selects the
        // results page.
        params.put("uname", username);
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "353");
        runRequest(new ApiTask(params, callback));
    }

    public static void getSearchQuestions(ApiCallback callback){
//        API 352
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "352");
        runRequest(new ApiTask(params, callback, RequestType.GET_SEARCH_QUESTIONS));
    }

    public static void getSavedSearches(ApiCallback callback, int pageId){
//        API 350
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "350");
        runRequest(new ApiTask(params, callback));
    }

    public static void saveSearch(ApiCallback callback, Map<String, String> searchParams, HashMap<String, ArrayList<String>> searchQuestions){
//        API 351
        HashMap<String, String> params = new HashMap<>(searchParams);
        addAuthParams(callback.getContext2(), params, "351");
        ApiTask task =new ApiTask(params, callback, RequestType.SAVE_SEARCH);
        // The question answers are not flattened into the map here. ApiTask receives them with the
        // "search_data" prefix.
        task.setMultiParams(searchQuestions, "search_data");
        runRequest(task);
    }

    public static void getContactFilter(ApiCallback callback){
//        API 220
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "220");
        runRequest(new ApiTask(params, callback, RequestType.CONTACT_FILTER));
    }

    public static void saveContactFilter(ApiCallback callback, int filterType, int ageLess, int ageMore, boolean photoOnly, JSONArray multi, HashMap<String, ArrayList<String>> questions){
//        API 221
        Map<String, String> params = new HashMap<>();
        // Keys use bracketed names under filter_data. onlyPhoto becomes "1" when photoOnly is true
        // and "0" otherwise.
        params.put("filter_data[type]", filterType+"");
        params.put("filter_data[ageLess]", ageLess+"");
        params.put("filter_data[ageMore]", ageMore+"");
        params.put("filter_data[onlyPhoto]", photoOnly?1+"":0+"");

        // A null array sends no country keys at all.
        if(multi!=null){
            try{
                // Each element gets its own index, so a two-element array ["a","b"] yields
                // filter_data[countries][0]=a and filter_data[countries][1]=b.
                for (int i = 0; i<multi.length(); i++){
                    params.put("filter_data[countries]["+i+"]", multi.getString(i));
                }
            } catch (Exception ex){
                // If reading any element throws, the error is logged and the method returns before
                // addAuthParams, so no request is sent at all.
                CrashLogger.logContactFilter(ex);
                return;
            }
        }

        addAuthParams(callback.getContext2(), params, "221");
        ApiTask task =new ApiTask(params, callback, RequestType.SAVE_CONTACT_FILTER);
        // Question answers are attached under the "filter_data[questions]" prefix, alongside the
        // bracketed keys built above.
        task.setMultiParams(questions, "filter_data[questions]");
        runRequest(task);
    }

    public static void getNotifSettings(ApiCallback callback){
//        API 380
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "380");
        runRequest(new ApiTask(params, callback, RequestType.GET_NOTIF_SETTINGS));
    }

    public static void saveNotifSettings(ApiCallback callback, Map<String, String> params){
//        API 381
        Map<String, String> temp = new HashMap<>();
        temp.putAll(params);
        addAuthParams(callback.getContext2(), temp, "381");
        runRequest(new ApiTask(temp, callback, RequestType.SAVE_NOTIF_SETTINGS));
    }

    public static void getEuCookieText(ApiCallback callback){
//        API 383
        HashMap<String, String> params = new HashMap<>();
        addAuthParams(callback.getContext2(), params, "383");
        runRequest(new ApiTask(params, callback, RequestType.GET_EU_COOKIE_TEXT));
    }

    public static void getBlockingPage(ApiCallback callback, int pageId){
//        API 210
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        addAuthParams(callback.getContext2(), params, "210");
        runRequest(new ApiTask(params, callback));
    }

    public static void getHiddenPage(ApiCallback callback, int pageId){
//        API 803
        Map<String, String> params = new HashMap<>();
        // String.valueOf gives the same text as the "" + pageId form used elsewhere.
        params.put("pageID", String.valueOf(pageId));
        addAuthParams(callback.getContext2(), params, "803");
        runRequest(new ApiTask(params, callback));
    }

    public static void browseByLocation(ApiCallback callback, int pageId, String cntry, String ager){
//        API 67
        Map<String, String> params = new HashMap<>();
        params.put("pageID", "" + pageId);
        params.put("cntry", cntry);
        params.put("ager", ager);
        addAuthParams(callback.getContext2(), params, "67");
        runRequest(new ApiTask(params, callback));
    }

    public static void deleteProfile(ApiCallback callback, String pass){
//        API 800
        Map<String, String> params = new HashMap<>();
        // The confirmation password goes in delete_pass, in addition to the stored txtpassword
        // that addAuthParams adds.
        params.put("delete_pass", pass);
        addAuthParams(callback.getContext2(), params, "800");
        runRequest(new ApiTask(params, callback, RequestType.DELETE_PROFILE));
    }

    public static void canChangeGender(ApiCallback callback){
//        API 43
        HashMap<String, String> params = new HashMap<>();
        // Only the shared keys are sent; the CAN_CHANGE_GENDER tag identifies the reply.
        addAuthParams(callback.getContext2(), params, "43");
        runRequest(new ApiTask(params, callback, RequestType.CAN_CHANGE_GENDER));
    }

    public static void changeGender(ApiCallback callback, String gender){
//        API 42
        Map<String, String> params = new HashMap<>();
        // The gender value is sent exactly as the caller supplies it.
        params.put("gender", gender);
        addAuthParams(callback.getContext2(), params, "42");
        runRequest(new ApiTask(params, callback, RequestType.CHANGE_GENDER));
    }

}
