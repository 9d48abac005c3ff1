/*
 * Runs a one-to-one chat screen: it loads the conversation from the server, shows it in a list
 * with separate left and right row layouts, sends new messages and reacts to push events for the
 * open conversation. Server calls made through ApiRequests come back through onResult, which
 * branches on the request type. The GET_MESSAGE response sets userId, fills the header and
 * history, creates the adapter and registers the push receiver. Until then userId is empty, so
 * menu actions, button clicks and push handling do nothing. The messages list, the typing
 * placeholder row and typingState are shared by the send path, the response handler and the push
 * handlers.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.EmoticonReplacer;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.pushNotification.BaGcmListenerService;
import com.brireza.pushNotification.PushBroadcasts;
import com.brireza.pushNotification.PushListener;
import com.brireza.pushNotification.PushNotificationUtils;
import com.brireza.session.ProfileFilter;
import com.brireza.session.SearchSettings;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen with one other user. Rows are SearchSettings objects: mine marks the current
 * user's own message (right aligned), read is the read flag, typing marks the typing
 * placeholder, text is the text and time is the time or null. PushListener delivers
 * new-message, read and typing events for the open conversation.
 */
public class MessageDetailsActivity extends MemberBaseActivity implements PushListener {
    private ListView chatList;
    /**
     * Same list instance handed to MessageAdapter, so adding or removing rows here and then
     * calling notifyDataSetChanged is how the screen updates; the adapter also reads this field
     * directly by position.
     */
    private ArrayList<SearchSettings> messages;
    private MessageAdapter messageAdapter;
    private EditText messageInput;
    private ImageButton sendButton;

    /**
     * Empty until the GET_MESSAGE response stores the other user's id; every action that parses it
     * gets zero or less before then and returns early.
     */
    private String userId = "";
    private String userName = "";
    /**
     * Taken from userRec is_admin; when true, the call, report and block items are hidden, fatal
     * messages are ignored and device details are appended to outgoing text.
     */
    private Boolean isAdmin = false;
    /**
     * Chooses between blockUser and unblockUser, and while true stops rows from turning text into
     * links; flipped by markBlocked and markUnblocked after the server answers.
     */
    private Boolean isBanned = false;

    private MenuItem reportMenuItem;
    private MenuItem blockMenuItem;
    private MenuItem profileMenuItem;
    private MenuItem callMenuItem;
    private MenuItem videoCallMenuItem;
    /**
     * Set only when a non-admin response carries a non-blank fatal_message; it then blocks opening
     * the profile and starting calls.
     */
    private Boolean hasFatalError = false;

    /**
     * Carries only the current user's snap URL; built on each GET_MESSAGE response and copied into
     * the sender of each row added by addMessage.
     */
    private ProfileFilter myMessage;

    /**
     * Becomes true once any history row came from the other user, and is passed to the send
     * request.
     */
    private boolean hasIncoming = false;

    /**
     * Non-null exactly while the dot animation is scheduled, so it doubles as the running flag for
     * start and stop.
     */
    private Handler typingHandler = null;
    private String typingText = "Typing";
    /**
     * Cycles from 0 to 7; at 0 the placeholder text resets, otherwise one dot is appended.
     */
    private int typingDots = 0;

    /**
     * Last typing signal sent to the server: "151" after a start, "152" after a stop. It starts as
     * "152", so an empty field never sends a stop before any start.
     */
    private String typingState = "152";

    /**
     * Both link preferences are read once in onCreate and used by every row the adapter draws.
     */
    private boolean linkifyWeb;
    private boolean linkifyPhone;

    /**
     * When set, a progress indicator is shown while the conversation loads and while a message is
     * sent; onResult hides it.
     */
    private boolean trackingEnabled;

    /**
     * Other user's snap URL from userRec, passed to placeCall when a call goes ahead.
     */
    private String userSnapshot;

    /**
     * Created once here, then registered only after a valid userId exists and unregistered in
     * onPause.
     */
    private BroadcastReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details_layout);
        typingText = getString(R.string.user_action_typing);

        chatList = (ListView) findViewById(R.id.chat_list);
        sendButton = (ImageButton)findViewById(R.id.send_msg_btn);
        // Disabled until the watcher sees non-blank text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new ButtonClickListener());
        messageInput = (EditText)findViewById(R.id.send_msg_txt);

        linkifyWeb = PreferenceStore.isDataDetectorLinks(getContext2());
        linkifyPhone = PreferenceStore.isDataDetectorPhoneNumbers(getContext2());

        trackingEnabled = PreferenceStore.isMsgProgress(getContext2());

        // One watcher serves both text changes, which drive the send button and typing signals,
        // and touches, which pause the ad.
        TextInputWatcher watcher = new TextInputWatcher();
        messageInput.addTextChangedListener(watcher);
        messageInput.setOnTouchListener(watcher);

        messages = new ArrayList<>();
        // Blank until the response supplies the other user's name.
        setActionBarTitle("");

        enableHomeUp();

        disableMenuKey(savedInstanceState);

        pushReceiver = PushBroadcasts.createReceiver(this);

        PushBroadcasts.initialize();
    }

    private void loadConversation() {
        // The launching intent must carry user_id; is_from_mailbox chooses which server call loads
        // the history.
        String otherId = getIntent().getExtras().getString("user_id");
        boolean isFromMailbox = getIntent().getExtras().getBoolean("is_from_mailbox", false);
        if ( isFromMailbox ) {
            ApiRequests.getMessages(this, otherId);
        }
        else {
            ApiRequests.getConversation(this, otherId);
        }

        if ( trackingEnabled ) {
            showProgress();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The load starts here rather than in onCreate, and onResult later writes to the menu item
        // fields assigned below; it runs each time the framework builds this menu.
        loadConversation();

        getMenuInflater().inflate(R.menu.message_details_menu, menu);

        callMenuItem = menu.findItem(R.id.action_call);
        videoCallMenuItem = menu.findItem(R.id.action_video_call);

        profileMenuItem = menu.findItem(R.id.action_profile);
        blockMenuItem = menu.findItem(R.id.action_block);
        reportMenuItem = menu.findItem(R.id.action_report);

        // Starting visibility only; the GET_MESSAGE response can hide both call items again.
        callMenuItem.setVisible( ResourceUtils.isSinchEnabled(this) );
        videoCallMenuItem.setVisible( ResourceUtils.isSinchVideoEnabled(this) );

        boolean isFromMailbox = getIntent().getExtras().getBoolean("is_from_mailbox", false);
        // Outside the mailbox, delete, block and report are hidden.
        if ( isFromMailbox == false ) {
            menu.findItem(R.id.action_delete).setVisible(false);
            blockMenuItem.setVisible(false);
            reportMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onPermissionGranted(boolean isForVideo) {
        // Resumes the call flow once the needed permission arrives.
        requestPermissionAndRun(userId, isForVideo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Every item except home is refused (returns false) until userId parses to a positive
        // number.
        long otherId = AppUtils.parseIntOrZero(userId);
        if( otherId <= 0 ) {
            return false;
        }

        if (item.getItemId() == R.id.action_profile) {
            if (!hasFatalError) {
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("user_id", otherId);
                intent.putExtra("user_name", userName);
                startActivity(intent);
            }
            return true;
        }
        else if (item.getItemId() == R.id.action_call) {
            if (!hasFatalError) {
                requestPermissionAndRun(userId, false);
            }
            return true;
        }
        else if (item.getItemId() == R.id.action_video_call) {
            if (!hasFatalError) {
                requestPermissionAndRun(userId, true);
            }
            return true;
        }
        else if (item.getItemId() == R.id.action_delete) {
            // Delete is offered to admins too; only block and report check isAdmin.
            confirmDelete();
            return true;
        }
        else if (item.getItemId() == R.id.action_block) {
            if (!isAdmin) {
                toggleBlock();
            }
            return true;
        }
        else if (item.getItemId() == R.id.action_report) {
            if (!isAdmin) {
                openReportScreen(otherId, userName);
            }
            return true;
        }
        return false;
    }

    private void confirmDelete() {
        AppUtils.showConfirmDialog(this,
                getString(R.string.delete_conversation_confirm),
                getString(R.string.action_delete),
                getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On success the DELETE_MESSAGE branch of onResult sets RESULT_OK and
                        // closes the screen.
                        showProgress();
                        ApiRequests.deleteMessage(MessageDetailsActivity.this, userId);
                    }
                });
    }

    private void toggleBlock() {
        // The current ban flag picks the request; the matching onResult branch then flips the flag
        // and the menu item.
        if (isBanned == false) {
            showProgress();
            ApiRequests.blockUser(this, userId);
        }
        else {
            showProgress();
            ApiRequests.unblockUser(this, userId);
        }
    }

    private void sendMessage() {
        if ( trackingEnabled ) {
            showProgress();
        }

        // Reads the field instead of taking a parameter, because ButtonClickListener has already
        // written the trimmed, emoticon-replaced text back into it.
        String message = messageInput.getText().toString();

        // Admin conversations get device and account details appended
        if (isAdmin) {
            // If gathering any detail throws, the exception is logged and the text is sent with
            // whatever was appended before the failure.
            try {
                message += "\n\nOS : " + Build.VERSION.RELEASE + "\n";
                message += "Phone : " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.BRAND + "\n";
                message += "User : " + SessionManager.getUserId(this) + " - " + AppUtils.getUserIpCountry(this) + " - " + SessionManager.getGender(this) + " - " + Locale.getDefault().getDisplayLanguage() + "\n";
                message += "App : " + AppUtils.getAppVersion(this);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }

        // The field is not cleared here; addMessage clears it only after the server accepts the
        // message.
        ApiRequests.sendMessage(this, message, userId, hasIncoming);
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        // Runs for every response, failures included; a non-success result is otherwise ignored.
        hideProgress();
        if ( response.status != ResultStatus.SUCCESS ) {
            return;
        }

        if (response.requestType == RequestType.GET_MESSAGE) {
            // Rebuilt on each GET_MESSAGE; currentProfile below receives the other user's snap.
            myMessage = new ProfileFilter();
            myMessage.snapUrl = AppUtils.getProfileSnap(this);

            ProfileFilter currentProfile = new ProfileFilter();
            TextView line2 = (TextView) findViewById(R.id.line_2_txt);
            TextView line3 = (TextView) findViewById(R.id.line_3_txt);
            TextView line4 = (TextView) findViewById(R.id.line_4_txt);
            ImageView profileImage = (ImageView) findViewById(R.id.profile_image);
            Button viewProfileBtn = (Button)findViewById(R.id.profile_btn);
            viewProfileBtn.setOnClickListener(new ButtonClickListener());

            boolean userIsDeleted = false;

            try {
                // Only logs the body; getJSONObject then throws, which skips the whole header
                // block to the outer catch.
                if ( json != null && json.has("userrec") == false ) {
                    Crashlytics.log("userrec is null somehow");
                    Crashlytics.log(json.toString());
                }

                JSONObject userRec = json.getJSONObject("userrec");
                // getString throws on absent keys, so a response without fatal_message, is_admin,
                // id or line1 leaves the header unset and userId empty.
                String fatalMessage = json.getString("fatal_message");

                Boolean canCall = AppUtils.getOptBoolean("can_call", userRec);

                isAdmin = userRec.getBoolean("is_admin");

                if ( userRec.has("active") ) {
                    // Only the string "0" marks the account deleted; that later keeps the header
                    // visible however long the history is.
                    userIsDeleted = userRec.getString("active").equals("0");
                }

                try {
                    // Calls are hidden when the server disallows them or the other side is an
                    // admin.
                    if (!canCall || isAdmin) {
                        callMenuItem.setVisible(false);
                        videoCallMenuItem.setVisible(false);
                    }

                    boolean blockMessage = false;
                    if ( json.has("status") ) {
                        String status = json.getString("status");
                        // Only decides below whether the msg_blocked event is logged; a suspended
                        // status also pauses the ad.
                        blockMessage = status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("15");

                        if (status.equalsIgnoreCase("suspended")) {
                            pauseAd();
                        }
                    }

                    boolean hideMessageInput = AppUtils.getOptBoolean("cannot_send_by_status", userRec);

                    // The input container is shown only when sending is allowed; the field's
                    // enabled state follows the same flag.
                    if (!hideMessageInput) {
                        findViewById(R.id.separator).setVisibility(View.VISIBLE);
                        findViewById(R.id.send_msg_container).setVisibility(View.VISIBLE);
                    }
                    messageInput.setEnabled(!hideMessageInput);

                    // The literal string "null" counts as no message, and admins never get the
                    // fatal state.
                    if (fatalMessage != null && !fatalMessage.isEmpty() && !fatalMessage.equalsIgnoreCase("null")
                        // returned something fatal
                        && isAdmin == false) {
                        hasFatalError = true;

                        TextView textView = (TextView) findViewById(R.id.fatal_error);
                        textView.setVisibility(View.VISIBLE);
                        // Turns the server's br markup into plain newlines for the TextView.
                        textView.setText(fatalMessage.replace("\n<br>\n\u200e", "\n").replace("<br>", "\n"));

                        findViewById(R.id.arrow_image).setVisibility(View.INVISIBLE);

                        profileMenuItem.setVisible(false);
                        callMenuItem.setVisible(false);
                        videoCallMenuItem.setVisible(false);

                        if ( AppUtils.isMale(this) && !hideMessageInput && !blockMessage ) {
                            AppUtils.logEvent(this, "msg_blocked");
                        }
                    }

                    // For an admin, line2 shows last_online_txt; line2 is overwritten by the line2
                    // branch further down.
                    if (isAdmin) {
                        findViewById(R.id.arrow_image).setVisibility(View.INVISIBLE);
                        reportMenuItem.setVisible(false);
                        blockMenuItem.setVisible(false);
                        line2.setText( userRec.getString("last_online_txt") );
                        viewProfileBtn.setClickable(false);
                        pauseAd();
                    }

                    userSnapshot = userRec.getString("userdata_snap");
                    // From here on the menu, the buttons and push events act, since userId now
                    // parses to a positive id.
                    userId = userRec.getString("id");
                    currentProfile.snapUrl = userSnapshot;
                    AppUtils.loadImage(userSnapshot, profileImage);
                    this.userName = userRec.getString("line1");
                    setActionBarTitle( this.userName );

                    setActionBarSubtitle( userRec.getString("last_online_txt"), userRec.getBoolean("is_online") );

                    if ( userRec.has("line2") ) {
                        line2.setText(userRec.getString("line2"));
                    }
                    else {
                        line2.setText("");
                    }
                    if ( userRec.has("line3") ) {
                        line3.setText(userRec.getString("line3"));
                    }
                    else {
                        line3.setText("");
                    }
                    // The last-login country is shown bold only when the server flags it as
                    // different.
                    boolean isCountryDifferent = userRec.has("country_last_login_different") && userRec.getBoolean("country_last_login_different");
                    if ( userRec.has("country_last_login") ) {
                        line4.setText(userRec.getString("country_last_login"));
                        if ( isCountryDifferent ) {
                            line4.setTypeface(null, Typeface.BOLD);
                        }
                    }
                    else {
                        // Hidden and given zero height so the empty row takes no space.
                        line4.setVisibility(View.INVISIBLE);
                        line4.setHeight(0);
                    }

                    try {
                        // A missing or non-integer is_banned is logged and the previous flag is
                        // kept.
                        isBanned = userRec.getInt("is_banned") != 0;
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }

                    if (isBanned) {
                        blockMenuItem.setTitle(getString(R.string.unblock_user));
                        blockMenuItem.setIcon(R.drawable.ic_not_interested_red_24dp);
                    }

                    // Register now that the user id is known
                    registerPushReceiver();
                    }
                catch (JSONException ex) {
                    // Inner catch covers failures after the first userRec fields were read; the
                    // outer one covers failures before.
                    Crashlytics.logException(ex);
                }
            }
            catch (JSONException e) {
                Crashlytics.logException(e);
            }

            try {
                if (json.has("previous_messages")) {
                    JSONArray previousMessages = json
                            .getJSONArray("previous_messages");
                    if (previousMessages != null) {
                        for (int q = 0; q < previousMessages.length(); q++) {
                            JSONObject m = (JSONObject) previousMessages.get(q);
                            SearchSettings msg = new SearchSettings();
                            // Case-insensitive compare of senderid with the logged-in user's id
                            // decides the row side.
                            msg.mine = m.getString("senderid")
                                    .equalsIgnoreCase(SessionManager.getUserId(this));
                            // Server times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as
                            // relative time.
                            msg.time = AppUtils.getRelativeTime(
                                    m.getString("sendtime"),
                                    "yyyy-MM-dd HH:mm:ss", this);
                            msg.text = m.getString("message");

                            if (msg.mine) {
                                msg.sender = copyChatMessage(myMessage);
                            } else {
                                msg.sender = copyChatMessage(currentProfile);
                                if (!hasIncoming) {
                                    hasIncoming = true;
                                }
                            }
                            // flagread drives the read colour of the send state mark on own rows.
                            msg.read = AppUtils.isTrueValue(m
                                    .getString("flagread"));

                            messages.add(msg);
                        }

                        // With more than 7 rows, for example 8, from a non-admin, not deleted
                        // user, the header collapses and the profile is reached through the menu
                        // item instead.
                        if (previousMessages.length() > 7 &&
                                !isAdmin &&
                                !userIsDeleted)
                        {
                            findViewById(R.id.user_info_container).setVisibility(View.GONE);
                            profileMenuItem.setVisible(true);
                        }
                    }
                }
            }
            catch (JSONException e) {
                Crashlytics.logException(e);
            }

            // The adapter exists only from this point, so methods that cast chatList.getAdapter()
            // need this response to have arrived.
            messageAdapter = new MessageAdapter(this, messages);
            chatList.setAdapter(messageAdapter);

            scrollToBottom();
        }
        else if (response.requestType == RequestType.SEND_MESSAGE) {
            try {
                // The first validation error is shown in a dialog and nothing is added to the
                // list.
                if (response.data.has("verrors")
                        && response.data.getJSONArray("verrors").length() > 0) {
                    AppUtils.showConfirmDialog(
                            this,
                            AppUtils.replaceBreaks(response.data.getJSONArray(
                                    "verrors").get(0).toString()),
                            null,
                            getString(R.string.ok_txt),
                            null);
                } else {
                    // Adds the still-present input text as an own, unread row; addMessage then
                    // clears the field.
                    addMessage(messageInput.getText().toString(), true, true);
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }
        }
        else if (response.requestType == RequestType.BLOCK_USER) {
            markBlocked();
            showToastFromJson(json);
        }
        else if (response.requestType == RequestType.UNBLOCK_USER) {
            markUnblocked();
            showToastFromJson(json);
        }
        else if (response.requestType == RequestType.DELETE_MESSAGE) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);

            finish();
        }
        else if (response.requestType == RequestType.CAN_CALL) {
            try {
                // A non-blank fatal_message stops the call with a dialog; any exception here is
                // logged and the call is not placed either.
                if ( json.has("fatal_message") && AppUtils.isBlankValue(json.getString("fatal_message")) == false ) {
                    AppUtils.showConfirmDialog(MessageDetailsActivity.this,
                            AppUtils.replaceBreaks(json.getString("fatal_message")), null,
                            getString(R.string.ok_txt),
                            null);
                    return;
                }
            }
            catch (Exception ex) {
                CrashLogger.logCall(ex);
                return;
            }
            ((MyApplication) this.getApplication()).placeCall(this, userId, userName, userSnapshot);
        }
    }

    private void markAllRead() {
        for (SearchSettings msg : messages) {
            // Only own rows change, since read state is shown only on them; used for read receipts
            // and when the other side sends a message.
            if ( msg.mine ) {
                msg.read = true;
            }
        }

        ((MessageAdapter)chatList.getAdapter()).notifyDataSetChanged();
    }

    private void showTyping() {
        // At most one typing placeholder exists; it is found by its typing flag.
        if ( findTypingMessage() != null ) {
            return;
        }

        SearchSettings msg = new SearchSettings();
        msg.time = null;
        msg.text = typingText;
        msg.mine = false;
        msg.read = true;
        // The typing flag identifies the placeholder for findTypingMessage and makes the adapter
        // draw it in italics.
        msg.typing = true;

        messages.add(msg);

        ((MessageAdapter)chatList.getAdapter()).notifyDataSetChanged();

        startTypingAnimation();
    }

    private void removeTyping() {
        // The animation stops even if no placeholder row is found.
        stopTypingAnimation();

        SearchSettings msg = findTypingMessage();
        if ( msg == null ) {
            return;
        }

        messages.remove(msg);

        ((MessageAdapter)chatList.getAdapter()).notifyDataSetChanged();
    }

    private void moveTypingToEnd() {
        SearchSettings typing = findTypingMessage();
        if ( typing == null ) {
            return;
        }

        // Move to end
        messages.remove(typing);
        messages.add(typing);
    }

    private SearchSettings findTypingMessage() {
        for (SearchSettings msg : messages) {
            if (msg.typing) {
                return msg;
            }
        }
        return null;
    }

    private void startTypingAnimation() {
        if ( typingHandler != null ) {
            return; // already started
        }

        // Created on the calling thread; callers reach this through runOnUiThread, so ticks run on
        // the UI thread.
        typingHandler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                SearchSettings msg = findTypingMessage();
                // One cycle is 8 ticks of 400 ms: tick 1 shows the plain text, ticks 2 to 8 add
                // dots up to seven, and tick 9 resets.
                if ( typingDots == 0 ) {
                    msg.text = typingText; // reset
                }
                else {
                    msg.text += "."; // add dot
                }

                typingDots++;
                if ( typingDots == 8 ) {
                    typingDots = 0;
                }

                // Normal transcript mode keeps the list pinned to the bottom only if it was
                // already scrolled there.
                chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                ((MessageAdapter)chatList.getAdapter()).notifyDataSetChanged();

                // Keep the animation running
                typingHandler.postDelayed(this, 400);
            }
        };
        typingHandler.postDelayed(run, 400);
    }

    private void stopTypingAnimation() {
        if ( typingHandler == null ) {
            return; // already stopped
        }

        // A null token clears every callback, including the self-reposting tick.
        typingHandler.removeCallbacksAndMessages(null); // remove all
        typingHandler = null;

        // Reset so the next start begins with the plain text.
        typingDots = 0;
    }

    /**
     * Called with (true, true) for an own sent message and (false, false) for an incoming one;
     * readIt false marks the row read.
     */
    private void addMessage(String msg, boolean alignRight, boolean readIt) {
        SearchSettings newMsg = new SearchSettings();
        newMsg.time = null;
        newMsg.text = msg;
        newMsg.sender = copyChatMessage(myMessage);

        if ( alignRight == true ) {
            newMsg.mine = true;
        }

        // An incoming message means the other side has seen earlier messages, so all own rows turn
        // read.
        if (!alignRight && !readIt) {
            markAllRead();
        }

        // A real incoming message replaces the typing placeholder.
        if (!alignRight) {
            removeTyping();
        }

        if (readIt) {
            // Own new rows start unread, and the input is cleared only on this path.
            newMsg.read = false;
            messageInput.setText("");
        } else {
            newMsg.read = true;
        }

        messages.add(newMsg);

        if (alignRight) {
            moveTypingToEnd();
        }

        ((MessageAdapter)chatList.getAdapter()).notifyDataSetChanged();

        scrollToBottom();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons do nothing until the conversation has loaded a positive user id.
            long otherId = AppUtils.parseIntOrZero(userId);
            if (otherId <= 0) {
                return;
            }

            if (v.getId() == R.id.profile_btn && !hasFatalError) {
                Intent intent = new Intent(
                        MessageDetailsActivity.this, UserProfileActivity.class);
                intent.putExtra("user_id", otherId);
                intent.putExtra("user_name", userName);
                startActivity(intent);
            } else if (v.getId() == R.id.send_msg_btn) {
                // Blank or whitespace-only text is never sent; the cleaned text is written back
                // because sendMessage and addMessage read it from the field.
                String message = messageInput.getText().toString().trim();
                if (message.length() > 0) {
                    message = EmoticonReplacer.replaceEmoticons(message);
                    messageInput.setText(message);
                    sendMessage();
                }
            }
        }
    }

    private class TextInputWatcher implements TextWatcher, View.OnTouchListener {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke lands here, but typingState lets only the blank/non-blank
            // transitions reach the server.
            if (messageInput.getText().toString().trim().isEmpty()) {
                sendButton.setEnabled(false);
                sendTypingStop();
            }
            else {
                sendButton.setEnabled(true);
                sendTypingStart();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the field still handles the touch normally.
            if ( MotionEvent.ACTION_UP == event.getAction() ) {
                pauseAd();
            }
            return false;
        }

        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    }

    private void sendTypingStart() {
        // Sends only on a change of state, so repeated keystrokes cost one request.
        if ( !typingState.equals("151") ) {
            ApiRequests.startTyping(this, userId);
            typingState = "151";
        }
    }

    private void sendTypingStop() {
        if ( !typingState.equals("152") ) {
            ApiRequests.stopTyping(this, userId);
            typingState = "152";
        }
    }

    private void markBlocked() {
        isBanned = true;
        // Mirrors the state set on load so the menu item offers the opposite action.
        blockMenuItem.setTitle(getString(R.string.unblock_user));
        blockMenuItem.setIcon(R.drawable.ic_not_interested_red_24dp);
    }

    private void markUnblocked() {
        isBanned = false;
        blockMenuItem.setTitle(getString(R.string.block_user));
        blockMenuItem.setIcon(R.drawable.ic_not_interested_white_24dp);
    }

    private void scrollToBottom() {
        // Posted so the selection happens after the list has processed the new data.
        chatList.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                chatList.setSelection(messageAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Only snapUrl is copied.
     */
    private ProfileFilter copyChatMessage(ProfileFilter copy) {
        // Each row gets its own object rather than sharing myMessage or currentProfile.
        ProfileFilter filter = new ProfileFilter();
        filter.snapUrl = copy.snapUrl;

        return filter;
    }

    private class MessageAdapter extends ArrayAdapter<SearchSettings> {
        MessageAdapter(Context context, ArrayList<SearchSettings> message) {
            // Resource id 0 because getView inflates the row layouts itself.
            super(context, 0, message);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled rows on the right side: 0 for own rows, which use the
            // right layout, 1 for others.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            SearchSettings message = messages.get(position);
            return message.mine ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchSettings message = messages.get(position);

            // Inflation happens only without a recycled view; the view type guarantees a recycled
            // view has the matching layout.
            if (convertView == null) {
                LayoutInflater inf = ((Activity) getContext()).getLayoutInflater();
                if (message.mine) {
                    convertView = inf.inflate(R.layout.chat_item_right, parent, false);
                }
                else {
                    convertView = inf.inflate(R.layout.chat_item_left, parent, false);
                }
            }

            TextView title = (TextView)convertView.findViewById(R.id.message_text);
            TextView subtitle = (TextView)convertView.findViewById(R.id.date_text);

            if (message.mine) {
                // The send state mark exists only in the right-hand layout, so it is touched only
                // for own rows.
                TextView sendState = (TextView)convertView.findViewById(R.id.send_state);
                if ( message.read ) {
                    sendState.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_btn_text_color));
                }
                else {
                    sendState.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey_color2));
                }
            }

            title.setText(message.text);

            // Linking is skipped while the user is banned; otherwise the two preferences choose
            // web, phone or both.
            if ( isBanned == false ) {
                if (linkifyWeb && linkifyPhone) {
                    Linkify.addLinks(title, Linkify.ALL);
                }
                else if (linkifyWeb) {
                    Linkify.addLinks(title, Linkify.WEB_URLS);
                }
                else if (linkifyPhone) {
                    Linkify.addLinks(title, Linkify.PHONE_NUMBERS);
                }
            }

            if (message.time != null) {
                subtitle.setText(message.time);
                subtitle.setVisibility(View.VISIBLE);
            }
            else {
                subtitle.setVisibility(View.GONE);
            }

            if ( message.typing ) {
                title.setTypeface(null, Typeface.ITALIC);
            }
            else {
                // Reset explicitly because a recycled view may have shown the italic placeholder.
                title.setTypeface(null, Typeface.NORMAL);
            }

            // Tags the row with its position as a string.
            convertView.setTag(position + "");

            return convertView;
        }
    }

    private void registerPushReceiver() {
        try {
            // Skips registration until userId holds a positive number; a non-numeric id throws in
            // Long.valueOf and is logged.
            if ( userId == null || userId.isEmpty() ) {
                return;
            }
            if (Long.valueOf(userId) <= 0) {
                return;
            }
            PushBroadcasts.register(this, pushReceiver);
        }
        catch(Exception ex) {
            CrashLogger.logResume(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPushReceiver();
        // Handle any pending messages
        if ( userId != null && !userId.isEmpty() ) {
            try {
                ArrayList<HashMap<String, String>> messages = PushBroadcasts.drainMessages();
                if ( messages != null ) {
                    int msgSeenCount = 0;
                    for (HashMap<String, String> message : messages) {
                        if (message.get("fromID").equals(userId)) {
                            addMessage(message.get("msg"), false, false);
                            msgSeenCount++;
                        }
                    }
                    if (msgSeenCount > 0) {
                        ApiRequests.markMessageSeen(this, userId);
                        // Notifications are cancelled only when every pending entry came from this
                        // user, for example 3 of 3, not 2 of 3.
                        if (msgSeenCount == messages.size()) {
                            // All messages were from this user
                            PushNotificationUtils.cancelMsgNotifications(this);
                        }
                    }
                }
            }
            catch(Exception ex) {
                CrashLogger.logMsgResume(ex);
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            // Clears the placeholder and sends a stop so the other side is not left showing
            // typing.
            removeTyping();

            sendTypingStop();

            if ( userId != null && !userId.isEmpty() ) {
                // If userId is valid
                if ( Long.valueOf(userId) > 0 ) {
                    PushBroadcasts.unregister(this, pushReceiver);
                }
            }
        }
        catch(Exception ex) {
            CrashLogger.logPause(ex);
        }
        finally {
            // In finally so the framework call happens even if cleanup throws.
            super.onPause();
        }
    }

    @Override
    public void onPushIntent(final Intent intent) {
        try {
            // The fid extra is matched against userId; type selects the event.
            final String fid = (String) intent.getSerializableExtra("fid");
            Integer type = (Integer) intent.getSerializableExtra("type");

            // Type 2 is a new message: for this conversation it is added and marked seen and the
            // intent is flagged handled; from anyone else a notification is shown instead.
            if (type.equals(2)) {
                if (fid != null && fid.equals(userId)) {
                    intent.putExtra("handled", true);

                    final MessageDetailsActivity me = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addMessage((String) intent.getSerializableExtra("m"), false, false);

                            ApiRequests.markMessageSeen(me, userId);
                        }
                    });
                }
                else {
                    String msg = (String) intent.getSerializableExtra("message");
                    String fn = (String) intent.getSerializableExtra("fn");
                    BaGcmListenerService.showMessageNotification(this, msg, fn, fid);
                }
            }
            else if (type.equals(3)) {
                if (fid != null && fid.equals(userId)) {
                    // List and adapter changes are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            markAllRead();
                        }
                    });
                }
            }
            else if (type.equals(4)) {
                if (fid != null && fid.equals(userId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTyping();
                        }
                    });
                }
            }
            else if (type.equals(5)) {
                if (fid != null && fid.equals(userId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeTyping();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing type extra, is logged and the event dropped.
            CrashLogger.logMsgPush(ex);
        }
    }

    @Override
    public String getAuthUrl() { return "MessageDetailsActivity"; }

    @Override public void onRegistrationComplete() {}

    //
    // Messages-specific ad fragment
    //
    public static class AdFragment extends com.brireza.Fragments.AdFragment {
        @Override protected int getAdViewId() {
            // Points the shared ad fragment at this screen's ad view.
            return R.id.message_adView;
        }

        @Override protected boolean isAdFree() {
            // Returns true when shouldShowMessageAds is false or the screen is shorter than 1000
            // pixels.
            return !PreferenceStore.shouldShowMessageAds(getView().getContext())
                    || AppUtils.getScreenHeightPixels(getView().getContext()) < 1000 ;
        }
    }
}
