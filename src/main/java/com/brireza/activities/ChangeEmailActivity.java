/*
 * Changes the account email, or sets one during registration, after checking the address on the
 * server. Outside registration it first asks the server for a pending change and shows either the
 * pending notice with a cancel button or the change form. During registration the form is shown at
 * once. A Google account hint picker can fill in the field. The server's check result either shows
 * an error or an email suggestion, or saves the email and returns RESULT_OK to the caller.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.BaseHintActivity;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends BaseHintActivity {
    private TextView pendingNoteText;
    private View pendingContainer, changeContainer;
    private EditText emailEdit;
    /**
     * Taken from the launching intent; it decides whether the pending-change lookup runs and is
     * sent with the registration check as 1 or 0.
     */
    private boolean isRegistering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email_layout);

        setActionBarTitle(getString(R.string.change_email));
        enableHomeUp();

        isRegistering = getIntent().getExtras().getBoolean("is_registering");

        TextView currentEmailText = (TextView)findViewById(R.id.email_txt);
        String currentEmail = SessionManager.getEmail(this);
        currentEmailText.setText(currentEmail);

        emailEdit = (EditText)findViewById(R.id.new_email_edit_text);

        Button changeButton = (Button)findViewById(R.id.change_email_btn);
        Button cancelButton = (Button)findViewById(R.id.cancel_email_change_btn);
        EmailButtonListener buttonListener = new EmailButtonListener();
        changeButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);

        pendingContainer = findViewById(R.id.pending_email_container);
        changeContainer = findViewById(R.id.change_email_container);
        pendingNoteText = (TextView)findViewById(R.id.pending_note_text);
        TextView pendingNote = (TextView)findViewById(R.id.pending_note1_text);
        pendingNote.setText(ResourceUtils.replaceAppName(this, getString(R.string.change_email_pending)));

        // The change form stays hidden until onResult learns there is no pending change; during
        // registration there is no lookup, so the form is shown at once.
        if(!isRegistering){
            findViewById(R.id.note_txt).setVisibility(View.VISIBLE);
            ApiRequests.getChangeEmail(this);
            showProgress();
        }else{
            changeContainer.setVisibility(View.VISIBLE);
        }
        
        // Starts the Google account hint picker; see requestEmailHint.
        requestEmailHint();
    }

    @Override
    protected void requestEmailHint() {
        try {
            GoogleApiClient googleApiClient = createApiClient();
            // Limits the picker to Google accounts that use an email address as their id, and lets
            // the user dismiss it with a cancel button.
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes(IdentityProviders.GOOGLE)
                    .build();

            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
            // Request code 5 is matched in onActivityResult
            startIntentSenderForResult(intent.getIntentSender(), 5, null, 0, 0, 0);
        }catch (Exception anException){
            CrashLogger.logSmartlockHint(anException);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }

    private class EmailButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.change_email_btn){
                submitEmail();
            }else if(view.getId() == R.id.cancel_email_change_btn){
                ApiRequests.cancelEmailChange(ChangeEmailActivity.this);
                showProgress();
            }
        }
    }

    /**
     * Checks the address locally first and shows a dialog for an empty or malformed entry; only a
     * valid address is sent to the server.
     */
    private void submitEmail(){
        String newEmail = emailEdit.getText().toString();
        if(newEmail.isEmpty()){
            AppUtils.showConfirmDialog(this, getString(R.string.empty_email_error), null, getString(R.string.ok_txt), null);
            return;
        }else if(!AppUtils.isValidEmail(newEmail)){
            AppUtils.showConfirmDialog(this, getString(R.string.field_invalid_email), null, getString(R.string.ok_txt), null);
            return;
        }
        ApiRequests.checkRegistration(this, newEmail, isRegistering?1:0);
        showProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 matches the request code in requestEmailHint. A cancelled picker leaves the field
        // unchanged.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picked credential arrives under this extra key; its id is the chosen
                    // email address.
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    if(credential != null && credential.getId() != null){
                        emailEdit.setText(credential.getId());
                    }
                }catch (Exception anException){
                    CrashLogger.logSmartlockHint(anException);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(Response response, JSONObject data) {
        hideProgress();
        // Failed requests only hide the progress indicator and leave the screen as it is.
        if(response.status == ResultStatus.SUCCESS){
            if(response.requestType == RequestType.GET_CHANGE_EMAIL){
                try {
                    // A pending_change key means a change is already waiting, and its value is the
                    // pending address; without it, or on a JSON error, the change form is shown.
                    if(data.has("pending_change")) {
                        String pendingEmail = data.getString("pending_change");
                        pendingContainer.setVisibility(View.VISIBLE);
                        pendingNoteText.setText(getString(R.string.change_email_pending2) + " : " + pendingEmail);
                    }else{
                        changeContainer.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    changeContainer.setVisibility(View.VISIBLE);
                }
            }else if(response.requestType == RequestType.CANCEL_CHANGE_EMAIL){
                finish();
            }else{
                // Any other request type here is the registration check sent by submitEmail.
                try {
                    // A non-empty verrors array means the address was rejected. The first error is
                    // shown unless the server also sent a suggestion, where the literal string
                    // "null" counts as no suggestion.
                    if (response.data.has("verrors") && response.data.getJSONArray("verrors").length() != 0) {
                        JSONArray errors = response.data.getJSONArray("verrors");
                        if (!data.has("email_suggest") || data.getString("email_suggest").equalsIgnoreCase("null"))
                            AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(errors.getString(0)), null, getString(R.string.ok_txt), null);
                        else {
                            final String newEmail = data.getString("email_suggest");
                            AppUtils.showConfirmDialog(this, getText(R.string.field_invalid_email_suggest) + ":\n" + newEmail, getString(R.string.yes_txt), getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Accepting the suggestion only fills in the field; the user
                                    // must press change again to submit it.
                                    emailEdit.setText(newEmail);
                                }
                            });
                        }
                    }else{
                        // With no errors, the email from the session is stored, and the caller is
                        // told through RESULT_OK that the change went through.
                        AppUtils.saveUserEmail(this, SessionManager.getEmail(this));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "ChangeEmailActivity";
    }
}
