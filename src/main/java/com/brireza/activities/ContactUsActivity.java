/*
 * Collects a free-text comment and submits it as feedback, with a spinner shown until the response
 * arrives. sendComment rejects blank input locally. Otherwise it sends the request, and onResult
 * hides the spinner. On success it shows either the server's "verrors" text or a thank-you dialog
 * whose button closes the screen.
 */
package com.brireza.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends ProgressBaseActivity {
    private EditText commentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_us_layout);

        // Only when the language is English and the alternate brand is active does the extra
        // contact section replace the comment prompt text.
        if (AppUtils.isEnglish(this) && ResourceUtils.isAlternateBrand(this)) {
            findViewById(R.id.contact_ext).setVisibility(View.VISIBLE);
            findViewById(R.id.comment_txt).setVisibility(View.GONE);
        }

        setActionBarTitle(getString(R.string.contact_us));
        enableHomeUp();

        Button sendButton = (Button) findViewById(R.id.send_btn);
        commentEdit = (EditText) findViewById(R.id.comment_edit_txt);

        sendButton.setOnClickListener(new SendClickListener());
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send_btn) {
                sendComment();
            }
        }
    }

    /** Goes back when the home button is pressed. **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    private void sendComment() {
        String comment = commentEdit.getText().toString();

        // Whitespace-only text counts as empty, so "   " shows the required-comment dialog and no
        // request is sent.
        if (comment.trim().length() == 0) {
            AppUtils.showConfirmDialog(this,
                    getString(R.string.comments_req),
                    null, getString(R.string.ok_txt), null);
        } else {
            ApiRequests.sendFeedback(this, null, comment);
            // The request and spinner start together. onResult hides the spinner for every
            // response, including failures.
            showProgress();
        }
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        hideProgress();

        // Non-success responses get no dialog; only the spinner is hidden.
        if (response.status == ResultStatus.SUCCESS) {
            String errors = null;

            // A response without a "verrors" string throws here. The exception is logged, errors
            // stays null, and the thank-you dialog is shown instead.
            try {
                errors = json.getString("verrors");
                errors = AppUtils.replaceBreaks(errors);
            } catch (JSONException ex) {
                AppUtils.logException(ex);
            }

            if (errors != null) {
                AppUtils.showConfirmDialog(this, errors,null,
                        getString(R.string.ok_txt), null);
            } else {
                AppUtils.showConfirmDialog(this,
                        getString(R.string.feedback_thanks),
                        getString(R.string.ok_txt), null,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the thank-you dialog closes the screen, so after validation errors
                        // the user can still edit the comment and send it again.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public String getAuthUrl() {
        // Returns this screen's class name as its identifier for the base activity.
        return "ContactUsActivity";
    }
}
