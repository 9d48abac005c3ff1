/*
 * Signs a member in with email and password, or through the Facebook and Google helpers, and sends
 * the member to the next screen based on the result. onCreate builds the form and attaches one
 * LoginListener for clicks and keyboard actions. Both input paths lead to attemptLogin, which
 * checks the input and calls ApiRequests.login with this activity as the ApiCallback. The answer
 * arrives in onResult, which hides the progress indicator and asks processLoginResponse whether to
 * continue. Only a true result finishes this screen and opens MainActivity, or
 * DeactivatedLoginActivity for one status code. Results from the social sign-in screens come back
 * through onActivityResult to the matching helper.
 */
package com.brireza.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.FacebookLoginHelper;
import com.brireza.helper.GoogleSignInHelper;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends SimpleMemberActivity implements ApiCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Both fields are assigned only inside the showsLoginForm branch of onCreate, and attemptLogin
     * reads both.
     */
    private EditText emailEdit;
    private EditText passwordEdit;
    FacebookLoginHelper facebookHelper;
    GoogleSignInHelper googleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showsLoginForm returns true here. The layout, the listeners and the credential prefill
        // all depend on it, while the social helpers below are created either way.
        if(showsLoginForm()){
            setContentView(R.layout.login_layout);
            ImageView logo=(ImageView)findViewById(R.id.logo);
            //----Setting logo from Resource
            Drawable logoDrawable= ResourceUtils.getDrawableResource(this,"bt_logo_hp_tall");
            // Scales the logo to 80 percent of its intrinsic size using integer arithmetic. For
            // example, a 250 by 125 drawable becomes (250*80)/100 = 200 by 100.
            int logoWidth=(logoDrawable.getIntrinsicWidth() * 80)/100;
            int logoHeight=(logoDrawable.getIntrinsicHeight() * 80)/100;
            // The cast needs the resource to be a BitmapDrawable, or a ClassCastException ends
            // onCreate. Passing true to createScaledBitmap turns on filtering when the image is
            // shrunk.
            Bitmap bitmap=((BitmapDrawable)logoDrawable).getBitmap();
            Bitmap resizedBmp=Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true);
            logo.setImageDrawable(new BitmapDrawable(this.getResources(),resizedBmp));


            emailEdit = (EditText) findViewById(R.id.email_edit_text);
            passwordEdit = (EditText) findViewById(R.id.password_edit_text);

            Button facebookButton = (Button) findViewById(R.id.login_fb_btn);
            Button googleButton = (Button) findViewById(R.id.login_google_btn);
            Button loginButton = (Button) findViewById(R.id.login_btn);
            Button forgotPasswordButton = (Button) findViewById(R.id.forgot_pwd_btn);
            ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);

            // In Arabic, scaleX -1 mirrors the back arrow horizontally so it matches right-to-left
            // layout.
            if(AppUtils.isArabic(this))
                backButton.setScaleX(-1);

            // Prefills both fields from the last saved credentials. processLoginResponse stores
            // new ones through AppUtils.saveLoginCredentials after each accepted login.
            AppUtils.fillLastCredentials(this, emailEdit, passwordEdit);

            // Each field gets its own LoginListener for keyboard actions. LoginListener has no
            // fields, so these instances behave the same as the shared click listener below.
            emailEdit.setOnEditorActionListener(new LoginListener());
            passwordEdit.setOnEditorActionListener(new LoginListener());

            LoginListener clickListener = new LoginListener();
            facebookButton.setOnClickListener(clickListener);
            googleButton.setOnClickListener(clickListener);
            loginButton.setOnClickListener(clickListener);
            forgotPasswordButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
        }

        // These helpers are created outside the form branch, so they exist even when the form is
        // not shown.
        facebookHelper = new FacebookLoginHelper(this, false, false);
        googleHelper = new GoogleSignInHelper(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 goes to the Google helper. Every other code goes to the Facebook helper,
        // after a null check.
        if (requestCode == 2) {
            googleHelper.onActivityResult(this, resultCode, data);
        }
        else if(facebookHelper != null)
            facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithFacebook() {
        facebookHelper.login(this);
    }

    private void loginWithGoogle() {

        googleHelper.signIn(this);
    }

    /**
     * Steps run in a fixed order. A required app update blocks the attempt before any input is
     * read. Then an empty email and an empty password each show one dialog and stop, so only one
     * message appears per attempt. Only a zero-length string counts as empty; a value made of
     * spaces is sent as typed. The progress indicator is shown after ApiRequests.login is called,
     * and onResult hides it again.
     */
    private void attemptLogin() {
        if (AppUtils.isUpdateRequired(this)) {
            AppUtils.showUpgradeDialog(this);
            return;
        }

        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (email.isEmpty()) {
            AppUtils.showConfirmDialog(this, getString(R.string.empty_email_error), null, getString(R.string.ok_txt), null);
            return;
        }
        if (password.isEmpty()) {
            AppUtils.showConfirmDialog(this, getString(R.string.empty_pwd_error), null, getString(R.string.ok_txt), null);
            return;
        }

        ApiRequests.login(this, email, password, RequestType.LOGIN);
        showProgress();
    }

    /**
     * Returns true only when login should continue to the main screen. The Facebook error flag,
     * the social and Facebook login flags and the analytics user are all updated before the
     * success check, so they change even when a login is refused. It returns false for
     * fb_invalid_token after logging out of Facebook, for refused or failed logins, for status
     * unfilled, and for any exception, which is reported to Crashlytics.
     */
    private boolean processLoginResponse(JSONObject result) {
        try {
            JSONObject responseData = result.getJSONObject("data");

            // status stays empty when the key is missing, so the equalsIgnoreCase checks below
            // never throw; they just do not match.
            String status = "";
            if (responseData.has("status")) {
                status = responseData.getString("status");
            }

            // Only the presence of the key is checked, so any value ends processing before any
            // other state is written.
            if (responseData.has("fb_invalid_token")) {

                FacebookLoginHelper.logOut(getApplicationContext());
                return false;
            }
            // The error flag is always written: the server value when present, otherwise false, so
            // an earlier error does not carry over.
            if (responseData.has("is_fb_error")) {

                FacebookLoginHelper.setFacebookError(getApplicationContext(),responseData.getBoolean("is_fb_error"));
            }
            else
            {
                FacebookLoginHelper.setFacebookError(getApplicationContext(),false);
            }

            // is_social_login falls back to false when absent. is_fb_login below is written only
            // when present, so its previous value stays otherwise.
            boolean isSocialLogin = responseData.has("is_social_login")
                                    ? responseData.getBoolean("is_social_login")
                                    : false;
            SessionManager.setSocialLogin(getApplicationContext(), isSocialLogin);
            if (responseData.has("is_fb_login")) {

                SessionManager.setFbLogin(getApplicationContext(),responseData.getBoolean("is_fb_login"));
            }

            AppUtils.updateAnalyticsUser(getApplicationContext());

            // Any one of these refuses the login: success is false, status is suspended or
            // rejected in any letter case, or a top-level verrors key exists. For example, success
            // true with data.status "Rejected" still fails. A missing success key makes getBoolean
            // throw, and the catch turns that into false.
            if (!result.getBoolean("success") || status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("rejected") || result.has("verrors")) {

                if (result.has("verrors")) {

                    if (result.has("verrors")) {
                        JSONArray errors = result.getJSONArray("verrors");
                        if (errors.length() > 0) {

                            // Only the first validation message is shown, after replaceBreaks. An
                            // empty verrors array returns false with no dialog.
                            AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(errors.getString(0)),
                                    null, getString(R.string.ok_txt), null);
                            return false;
                        }
                    }
                }
                return false;
            }

            // getString throws if either key is missing, which the catch turns into a refused
            // login with no dialog.
            String sentUsername = responseData.getString("sent_username");
            String sentPassword = responseData.getString("sent_password");
            AppUtils.saveLoginCredentials(this, sentUsername, sentPassword);

            // Credentials are saved before this check, so an unfilled account keeps them stored
            // when it moves to LoginIncompleteActivity. Returning false stops onResult from also
            // opening MainActivity.
            if (status.equalsIgnoreCase("unfilled")) {
                this.finish();
                Intent intent = new Intent(this, LoginIncompleteActivity.class);
                startActivity(intent);
                return false;
            }
        } catch (Exception e) {

            Crashlytics.logException(e);
            return false;
        }
        return true;
    }

    @Override
    public void onResult(Response response, JSONObject jsonObject) {

        // The indicator is hidden first so that every outcome clears the one shown by
        // attemptLogin, including refusals and non-success responses.
        super.hideProgress();

        // Because of short-circuit evaluation, processLoginResponse runs only when the status is
        // SUCCESS. Any other status ends here with no further action.
        if (response.status == ResultStatus.SUCCESS && processLoginResponse(response.data)) {

            {
                // The status is read from the callback's second argument, not from response.data.
                // If it is missing, the empty default leads to MainActivity. Only the value "15"
                // opens DeactivatedLoginActivity, and that intent has no task-clearing flags.
                String statuscode = "";
                try {
                    statuscode = jsonObject.getString("status");
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                this.finish();


                if (!statuscode.equalsIgnoreCase("15")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("isPostLogin", true);
                    // NEW_TASK together with CLEAR_TASK removes every activity already in the
                    // task, so Back from MainActivity cannot return to login. isPostLogin makes
                    // MainActivity check for a newer version when it opens on Home.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getApplicationContext(), DeactivatedLoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public String getAuthUrl() {

        return "LoginActivity";
    }

    /**
     * One handler serves both clicks and editor actions. Clicks are dispatched by view id, and
     * editor actions lead to attemptLogin.
     */
    private class LoginListener implements View.OnClickListener, TextView.OnEditorActionListener {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.login_btn) {

                attemptLogin();
            }

            if (view.getId() == R.id.login_fb_btn) {

                loginWithFacebook();
            }

            if (view.getId() == R.id.login_google_btn) {

                loginWithGoogle();
            }

            // The first three checks are separate ifs, while forgot-password and back form one
            // if/else pair. The ids differ, so at most one branch runs per click.
            if (view.getId() == R.id.forgot_pwd_btn) {

                Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.back_btn) {

                onBackPressed();
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

            // && binds tighter than ||, so the condition reads as (hardware Enter key-down) or the
            // IME Done action. Returning false leaves the event to the view's default editor
            // handling.
            if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN || actionID == EditorInfo.IME_ACTION_DONE) {

                attemptLogin();
            }
            return false;
        }
    }
    /**
     * Package-private hook that returns true. onCreate builds the form only when it does.
     */
    boolean showsLoginForm(){

        return true;
    }

}
