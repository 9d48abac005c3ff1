/*
 * Base for signed-in member screens. It tags crash reports with the session user, keeps one lazily
 * created progress dialog, checks runtime permissions before calls, and shows the approval and
 * email-validation banners. requestPermissionAndRun checks the account status and then calls
 * checkPermissions. If permissions still have to be granted, the answer comes back in
 * onRequestPermissionsResult. That method uses the needsExtendedPermissions flag, set before the
 * request, to choose which permission set must be complete before it calls the onPermissionGranted
 * or onPermissionDenied hook. The static isResumed flag is shared by every subclass: it is set in
 * onResume and cleared in onPause.
 */
package com.brireza.ActivitiesSuper;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.brireza.R;
import com.brireza.Fragments.AdFragment;
import com.brireza.account.ApiCallback;
import com.brireza.activities.ChangeEmailActivity;
import com.brireza.activities.EmailValidationActivity;
import com.brireza.activities.ReportReasonActivity;
import com.brireza.activities.UnapprovedActivity;
import com.brireza.activities.UnapprovedMActivity;
import com.brireza.api.Response;
import com.brireza.base.BaseToastActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class MemberBaseActivity extends BaseToastActivity implements ApiCallback {
    /**
     * Null until the first showProgress call, then reused for the life of the activity.
     */
    private ProgressDialog progressDialog;
    private NotificationClickListener notificationListener;
    /**
     * Records whether the last request asked for the video set (audio, camera, storage) or audio
     * alone, so the asynchronous result is checked against the same set.
     */
    private boolean needsExtendedPermissions = false;
    /**
     * Static, so one value serves every instance of every subclass; the last screen to run
     * onResume or onPause decides it.
     */
    public static boolean isResumed = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setUserIdentifier(SessionManager.getUserId(this));
        // getLogTag returns an empty string here, so unless a subclass in this package overrides
        // it, only the class name is logged.
        Crashlytics.log(getClass().toString() + getLogTag());
        ((MyApplication)getApplication()).startSinchIfReady();
    }



    /**
     * Returns null when the current layout has no fragment with the adFragment id, which is why
     * pauseAd and resumeAd check the result first.
     */
    private AdFragment getAdFragment() {
        return ((AdFragment) getSupportManager().findFragmentById(R.id.adFragment));
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the one checkPermissions requests with. If either array is empty, neither hook
        // is called.
        if(requestCode == 0 && permissions.length > 0 && grantResults.length > 0){
            // One denial fails the whole request. For example, a video request with camera granted
            // but audio denied calls onPermissionDenied(true).
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    onPermissionDenied(needsExtendedPermissions);
                    return;
                }
            }
            List<String> permissionList = Arrays.asList(permissions);
            // The grant hook runs only when every permission of the requested set appears in the
            // result. If one of them is missing, neither hook runs.
            if(needsExtendedPermissions){
                if(permissionList.contains(Manifest.permission.RECORD_AUDIO) &&
                        permissionList.contains(Manifest.permission.CAMERA) && permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
                    onPermissionGranted(needsExtendedPermissions);
            }else{
                if(permissionList.contains(Manifest.permission.RECORD_AUDIO)){
                    onPermissionGranted(needsExtendedPermissions);
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses. The flag is true when the request covered the video set.
     */
    protected void onPermissionGranted(boolean isForVideo) {

    }

    protected void onPermissionDenied(boolean isForVideo) {
    }

    /**
     * Returns true only when every needed permission is already held. Otherwise it starts the
     * system request with code 0 and returns false, and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    protected boolean checkPermissions(boolean requestVideo) {
        try {
            // Set before any request is made, so the result callback can read which set was asked
            // for.
            this.needsExtendedPermissions = requestVideo;
            if (!requestVideo) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    android.support.v4.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            0);
                    return false;
                }
            } else {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    android.support.v4.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                    return false;
                }
            }
        } catch (Exception e) {
            CrashLogger.logCall(e);
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        }

        return true;

    }

    /**
     * Inactive accounts go to the unapproved screen. If permissions still have to be granted, this
     * returns without calling prepareCall and does not retry; only onPermissionGranted runs later.
     */
    protected void requestPermissionAndRun(String remoteId, boolean isVideoCall) {
        if(!SessionManager.isActiveStatus(this)){
            openUnapprovedScreen();
            return;
        }
        this.needsExtendedPermissions = isVideoCall;
        if (!checkPermissions(isVideoCall))
            return;
        // The dialog goes up before prepareCall and is hidden here only if the call was not
        // initiated; otherwise it is left showing.
        showProgress();
        boolean initiated = ((MyApplication)getApplication()).prepareCall(this, remoteId, isVideoCall);
        if(!initiated)
            hideProgress();
    }

    /**
     * Runs only on a fresh create, when savedInstanceState is null. It uses reflection to set
     * ViewConfiguration's private sHasPermanentMenuKey field to false, and any exception, such as
     * the field not existing, is logged and ignored.
     */
    protected void disableMenuKey(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                CrashLogger.logOverflow(ex);
            }
        }
    }

    public void pauseAd() {
        if (getAdFragment() != null) {
            getAdFragment().hideAds();
        }
    }

    public void resumeAd() {
        if (getAdFragment() != null) {
            getAdFragment().showAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        ((MyApplication)getApplication()).setReceiverContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    String getLogTag() {
        return "";
    }

    public void setDrawerEnabled(boolean enabled) {
    }

    /**
     * Opens the male or the other unapproved screen, chosen by AppUtils.isMale.
     */
    protected void openUnapprovedScreen() {
        startActivity(new Intent(this, AppUtils.isMale(this) ? UnapprovedMActivity.class : UnapprovedActivity.class));
    }

    @Override
    public Context getContext2() {
        return this;
    }

    /**
     * A user id of zero or less does nothing. An inactive account is sent to the unapproved screen
     * instead of the report screen.
     */
    protected void openReportScreen(long userId, String userName) {
        if (userId <= 0)
            return;

        if(!SessionManager.isActiveStatus(this)){
            openUnapprovedScreen();

        }else{
            Intent intent = new Intent(this, ReportReasonActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", userName);
            startActivity(intent);
        }
    }


    /**
     * Repeated calls reuse the same dialog and show it again.
     */
    public void showProgress() {
        if (progressDialog == null){
            progressDialog = AppUtils.createProgressDialog(this);
        }
        progressDialog.show();

    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requires an action bar: getActionBar's result is used without a null check.
     */
    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getActionBar();
        enableHomeUp();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(title);

    }

    protected void setActionBarSubtitle(String subtitle, boolean online) {
        try {


            // A null or empty subtitle leaves the current subtitle unchanged.
            if (subtitle == null || subtitle.length() == 0)
                return;
            Spannable spanString = new SpannableString(subtitle);
            ForegroundColorSpan colorSpan;
            colorSpan = new ForegroundColorSpan(online ? Color.GREEN : Color.WHITE);
            // The span covers the whole text: green when online, otherwise white.
            spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (getActionBar() != null)
                getActionBar().setSubtitle(spanString);
        }catch(Exception ex){
            // On any exception it logs and keeps whatever subtitle was there before.
            CrashLogger.logSubtitle(ex);

        }
    }

    /**
     * ApiCallback hook, empty by default, for subclasses that make API calls.
     */
    @Override
    public void onResult(Response response, JSONObject details) {

    }


    /**
     * The banners show only when update is false and the status is unapproved or incomplete,
     * ignoring case; otherwise both are hidden. For example, status "Incomplete" with a validated,
     * non-bounced email shows only the approval banner. Any exception, such as a missing button in
     * the layout, is logged and swallowed.
     */
    public void updateNotifications(boolean update) {
        try {
            String approvalStatus = SessionManager.getStatus(this);
            Button mailValidation = ((Button) findViewById(R.id.mail_validate_notification));
            Button approval = ((Button) findViewById(R.id.profile_approval_notification));
            if (!update && (approvalStatus.equalsIgnoreCase("unapproved") || approvalStatus.equalsIgnoreCase("incomplete"))) {
                // One listener serves both buttons and tells them apart by view id.
                if (notificationListener == null)
                    notificationListener = new NotificationClickListener();
                approval.setVisibility(View.VISIBLE);
                approval.setOnClickListener(notificationListener);
                boolean emailValidated = SessionManager.isEmailValidated(this);
                boolean bounced = SessionManager.isEmailBounced(this);
                // A bounced email wins over validation: its warning text is used and the banner
                // stays visible even when the address was validated.
                if(bounced){
                    mailValidation.setText(getString(R.string.email_bounced_warn));
                }else{
                    mailValidation.setText(getString(R.string.did_not_validate_email));
                }

                if (emailValidated && !bounced){
                    mailValidation.setVisibility(View.GONE);
                }else{
                    mailValidation.setVisibility(View.VISIBLE);
                    mailValidation.setOnClickListener(notificationListener);
                }
            } else {
                mailValidation.setVisibility(View.GONE);
                approval.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            AppUtils.logException(ex);
        }
    }

    /**
     * The email banner opens the change-email screen if the address bounced, or email validation
     * otherwise. The approval banner opens the unapproved screen.
     */
    private class NotificationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.mail_validate_notification){
                if(SessionManager.isEmailBounced(MemberBaseActivity.this)){
                    Intent intent = new Intent(MemberBaseActivity.this, ChangeEmailActivity.class);
                    intent.putExtra("is_registering", true);
                    startActivity(intent);

                }else{
                    Intent intent = new Intent(MemberBaseActivity.this, EmailValidationActivity.class);
                    intent.putExtra("is_register", false);
                    startActivity(intent);
                }

            }else if(v.getId() == R.id.profile_approval_notification){
                openUnapprovedScreen();
            }

        }
    }
}
