/*
 * Shows an incoming voice or video call and lets the user answer, decline, or decline and block
 * the caller. onCreate starts the ringtone and looks up the call through MyApplication by the
 * "CALL_ID" extra. If found, it fills in the caller's name and photo from extras and registers a
 * CallStateListener; an unknown id stops the ringtone and finishes. Answering checks permissions
 * first, then answers and hands the call details to CallScreenActivity, while declining hangs up
 * and finishes.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.ToneManager;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

import org.json.JSONObject;

public class IncomingCallScreenActivity extends MemberBaseActivity implements ApiCallback {
    private static final String TAG = IncomingCallScreenActivity.class.getSimpleName();

    /**
     * answerCall and declineCall look the call up again by this id; no Call object is kept.
     */
    private String callId;
    private boolean isVideo;
    private ToneManager ringtone;
    private String remoteUserId, remoteUserName, remoteUserPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar feature is requested before setContentView, as the window requires, and
        // then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.incoming);

        AppUtils.logEvent(this, "call_incoming");

        findViewById(R.id.answerButton).setOnClickListener(clickListener);
        findViewById(R.id.answerVideoButton).setOnClickListener(clickListener);
        findViewById(R.id.declineButton).setOnClickListener(clickListener);
        findViewById(R.id.blockButton).setOnClickListener(clickListener);

        ringtone = new ToneManager(this);
        // Ringing starts before the call id is checked. Every exit path stops the ringtone.
        ringtone.playRingtone();

        callId = getIntent().getStringExtra("CALL_ID");
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            remoteUserId = getIntent().getStringExtra("userID");

            // parseBoolean gives true only for "true" in any letter case; a missing or different
            // value means a voice call.
            isVideo = Boolean.parseBoolean(getIntent().getStringExtra("isVideo"));

            try {
                remoteUserName = getIntent().getStringExtra("userName");
                remoteUserPhoto = getIntent().getStringExtra("userPhoto");

                TextView remoteUser = (TextView) findViewById(R.id.remoteUser);
                remoteUser.setText(remoteUserName);

                if (remoteUserPhoto != null) {
                    AppUtils.loadImage(remoteUserPhoto,
                            (ImageView)findViewById(R.id.profile_pic_img));
                } else {
                    findViewById(R.id.profile_pic_img).setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Failures while reading extras or loading the photo are logged, and the screen
                // still shows the call.
                CrashLogger.logCall(ex);
            }

            if (isVideo) {
                findViewById(R.id.answerVideoButton).setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the voice button's space in the layout.
                findViewById(R.id.answerButton).setVisibility(View.INVISIBLE);
            }

            call.addCallListener(new CallStateListener());
        } else {
            Log.e(TAG, "Started with invalid callId, aborting");
            ringtone.stopRingtone();
            finish();
        }
    }

    /**
     * Assigned at construction, before onCreate runs, so the listener already exists when the
     * buttons are wired.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.answerButton || v.getId() == R.id.answerVideoButton) {
                answerCall();
            } else if (v.getId() == R.id.declineButton) {
                declineCall();
            } else if (v.getId() == R.id.blockButton) {
                // block the user and then exit this screen
                showProgress();
                // The block request is sent and the call declined at once. onResult hides the
                // spinner when the block response arrives.
                ApiRequests.blockUser(IncomingCallScreenActivity.this, remoteUserId);

                declineCall();
            }
        }
    };

    private void answerCall() {
        // first ensure we have all of the permissions required for calling
        if (!checkPermissions(isVideo)) {
            // Without permissions the ringtone keeps playing and nothing is answered, so the user
            // must tap answer again after granting them.
            return;
        }

        ringtone.stopRingtone();
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            call.answer();
            // This screen is not finished here; CallStateListener closes it when the call ends.
            Intent intent = new Intent(this, CallScreenActivity.class);
            intent.putExtra("CALL_ID", callId);
            intent.putExtra("userPhoto", remoteUserPhoto);
            intent.putExtra("userName", remoteUserName);
            intent.putExtra("userID", remoteUserId);
            // isVideo is passed on as a string, matching how it is read from the incoming intent.
            intent.putExtra("isVideo", String.valueOf(isVideo));
            startActivity(intent);
        } else {
            // A call that disappeared before answering just closes the screen.
            finish();
        }
    }

    // MemberBaseActivity overrides
    @Override
    protected void onPermissionGranted(boolean isForVideo) {
        Toast.makeText(this, getString(R.string.answer_ok), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPermissionDenied(boolean isForVideo) {
        Toast.makeText(this, getString(isForVideo ?
                R.string.video_permissions : R.string.mic_permissions),
                Toast.LENGTH_LONG).show();
    }
    // end MemberBaseActivity overrides

    private void declineCall() {
        ringtone.stopRingtone();
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            call.hangup();
        }
        // The screen closes whether or not the call was still found.
        finish();
    }

    // ApiCallback implementation
    @Override
    public void onResult(Response response, JSONObject json) {
        hideProgress();
    }

    @Override
    public String getAuthUrl() {
        return "IncomingCallScreenActivity";
    }

    private class CallStateListener implements CallListener {
        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "Call progressing");
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.d(TAG, "Call established");
        }

        @Override
        public void onCallEnded(Call call) {
            // An end from either side, including after answering, stops the ringtone and closes
            // this screen.
            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(TAG, "Call ended, cause: " + cause.toString());
            ringtone.stopRingtone();
            finish();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    }
}
