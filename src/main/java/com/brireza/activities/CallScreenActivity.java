/*
 * Shows an ongoing audio or video call that the application object looks up by the id passed in
 * the intent. It closes at once if no such call exists. An audio or video listener attached to the
 * call drives the progress tone, the state text and the volume stream, and adds or removes the
 * video views. When the call ends, the listener closes the screen. While the screen is resumed, a
 * timer refreshes the elapsed time every half second, and it is cancelled again in onPause.
 */
package com.brireza.activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.MyApplication;
import com.brireza.helper.ToneManager;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallScreenActivity extends MemberBaseActivity {

    private static final String LOG_TAG = "CallScreenActivity";

    private ToneManager audioPlayer;
    private Timer durationTimer;
    private CallDurationTask durationTask;

    private TextView durationText, stateText;
    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which comes two lines later;
        // Android throws if it is requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.callscreen);
        audioPlayer = new ToneManager(this);
        durationText = (TextView) findViewById(R.id.callDuration);
        TextView remoteUser = (TextView) findViewById(R.id.remoteUser);
        stateText = (TextView) findViewById(R.id.callState);

        ImageButton hangupButton = (ImageButton) findViewById(R.id.hangupButton);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        callId = getIntent().getStringExtra("CALL_ID");
        // The call is fetched again by id whenever it is needed, both here and in hangUp and
        // updateDuration, rather than being kept in a field.
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            remoteUser.setText(getIntent().getStringExtra("userName"));
            stateText.setText(call.getState().toString());

            // The flag arrives as a string extra; a missing extra parses as false, so the screen
            // falls back to the audio listener.
            boolean isVideo = Boolean.parseBoolean(getIntent().getStringExtra("isVideo"));
            if (isVideo) {
                call.addCallListener(new VideoCallStateListener());
            } else {
                call.addCallListener(new AudioCallListener());
            }

            String userPhoto = getIntent().getStringExtra("userPhoto");
            // Without a photo URL the image view is removed from the layout entirely.
            if(userPhoto != null){
                AppUtils.loadImage(userPhoto, (ImageView) findViewById(R.id.profile_pic_img));
            }else{
                findViewById(R.id.profile_pic_img).setVisibility(View.GONE);
            }
        } else {
            Log.e(LOG_TAG, "Started with invalid callId, aborting.");
            // Finishing here skips all the listener setup, so nothing else on this screen refers
            // to the missing call.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task and timer are created in onResume, which the activity lifecycle always runs
        // before onPause, so both fields are set by the time this runs.
        durationTask.cancel();
        durationTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTimer = new Timer();
        durationTask = new CallDurationTask();
        // The first update runs at once and then every 500 ms, on the timer's own background
        // thread.
        durationTimer.schedule(durationTask, 0, 500);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the screen closes when the call is hung up or ends.
    }

    /**
     * Both the hang-up button and onCallEnded come through here; the null check lets this run
     * after the call has already been dropped from the application.
     */
    private void hangUp() {
        audioPlayer.stopProgressTone();
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    /**
     * Splits whole seconds into minutes and seconds, so 125 gives 2 and 5 and is shown as "02:05".
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    private String formatDuration(int durationSeconds) {
        long minutes = durationSeconds / 60;
        long seconds = durationSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateDuration() {
        Call call = ((MyApplication) getApplication()).getCall(callId);
        if (call != null) {
            durationText.setText(formatDuration(call.getDetails().getDuration()));
        }
    }

    /**
     * Drives the screen from the call's audio state changes; the video listener extends it so both
     * share the same end, establish and progress handling.
     */
    private class AudioCallListener implements CallListener {

        @Override
        public void onCallEnded(Call call) {
            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(LOG_TAG, "Call ended. Reason: " + cause.toString());
            audioPlayer.stopProgressTone();
            // Hands the hardware volume keys back to their default stream now that the call is
            // over.
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            String endMsg = "Call ended: " + call.getDetails().toString();
            Toast.makeText(CallScreenActivity.this, endMsg, Toast.LENGTH_LONG).show();

            hangUp();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.d(LOG_TAG, "Call established");
            audioPlayer.stopProgressTone();
            stateText.setText(call.getState().toString());
            // While the call is connected, the volume keys adjust the voice call stream instead of
            // the ringer or media streams.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(LOG_TAG, "Call progressing");
            audioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(final Call call, final List<PushPair> pushPairs) {

        }
    }

    /**
     * Adds the video views on top of the shared audio behaviour and removes them again before that
     * behaviour closes the screen.
     */
    private class VideoCallStateListener extends AudioCallListener implements VideoCallListener {
        boolean videoStarted;

        @Override
        public void onVideoTrackAdded(Call call) {
            Log.d(LOG_TAG, "onVideoTrackAdded");
            // The flag stops the local and remote views from being added twice if more than one
            // video track arrives.
            if (videoStarted)
                return;
            MyApplication application = ((MyApplication) getApplication());
            final VideoController vc = application.getVideoController();
            if (vc != null) {
                RelativeLayout localView = (RelativeLayout) findViewById(R.id.localVideo);
                localView.addView(vc.getLocalView());
                localView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the local preview switches between the front and back cameras.
                        vc.toggleCaptureDevicePosition();
                    }
                });

                RelativeLayout view = (RelativeLayout) findViewById(R.id.remoteVideo);
                view.addView(vc.getRemoteView());
            }
            // Once video is showing, the name and photo block is hidden so it does not cover the
            // remote video.
            findViewById(R.id.user_info).setVisibility(View.GONE);
            videoStarted = true;
        }

        @Override
        public void onVideoTrackPaused(Call call) {
            Log.d(LOG_TAG, "onVideoTrackPaused");
        }

        @Override
        public void onVideoTrackResumed(Call call) {
            Log.d(LOG_TAG, "onVideoTrackResumed");
        }

        @Override
        public void onCallEnded(Call call) {
            MyApplication application = ((MyApplication) getApplication());
            VideoController vc = application.getVideoController();
            if (vc != null) {
                RelativeLayout localView = (RelativeLayout) findViewById(R.id.localVideo);
                localView.removeView(vc.getLocalView());
                RelativeLayout view = (RelativeLayout) findViewById(R.id.remoteVideo);
                view.removeView(vc.getRemoteView());
                videoStarted = false;
            }
            // The views are detached first, and only then does the audio handler show the toast
            // and call hangUp, which finishes the activity.
            super.onCallEnded(call);
        }
    }

    private class CallDurationTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs off the main thread, so the text update is posted to the UI thread.
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDuration();
                }
            });
        }
    }

    @Override
    public String getAuthUrl() {
        return "CallScreenActivity";
    }
}
