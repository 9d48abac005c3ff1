/*
 * Sends a report about another user. The report type and user id come from the starting intent,
 * and both buttons run submitReport, one without blocking and one with it. A comment is required
 * for every type except 2. On success a dialog confirms the report, worded by whether blocking was
 * requested, and its button returns RESULT_OK and closes the screen; ReportReasonActivity then
 * closes as well.
 */
package com.brireza.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

import org.json.JSONObject;

public class ReportActivity extends ProgressBaseActivity {

    private int reportType;
    private long userId;
    private boolean blockUser;
    private EditText informationEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        enableHomeUp();
        setActionBarTitle(getString(R.string.report_user));
        // getExtras() must not be null, so this activity has to be started with both extras;
        // ReportReasonActivity passes the tapped list position as report_type.
        reportType = getIntent().getExtras().getInt("report_type");
        userId = getIntent().getExtras().getLong("user_id");
        informationEdit = (EditText) findViewById(R.id.information_text);
        ReportClickListener clickListener = new ReportClickListener();
        findViewById(R.id.send_btn).setOnClickListener(clickListener);
        findViewById(R.id.send_block_btn).setOnClickListener(clickListener);
        TextView textView = (TextView) findViewById(R.id.note_2);
        textView.setText(ResourceUtils.replaceAppName(this, textView.getText().toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private class ReportClickListener implements View.OnClickListener {

        void submitReport(boolean blockUser) {
            // Stored on the activity so that onResult can pick the confirmation text after the
            // request completes.
            ReportActivity.this.blockUser = blockUser;
            // Type 2 may be sent with an empty comment, while every other type needs text.
            if (reportType != 2 && informationEdit.getText().toString().isEmpty()) {
                AppUtils.showConfirmDialog(ReportActivity.this,
                        getString(R.string.comments_req_report), null, getString(R.string.ok_txt), null);
            } else {
                showProgress();
                ApiRequests.reportUser(ReportActivity.this, userId, reportType,
                        informationEdit.getText().toString(), blockUser);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.send_btn) {
                submitReport(false);
            } else if (view.getId() == R.id.send_block_btn) {
                submitReport(true);
            }
        }
    }

    @Override
    public void onResult(Response response, JSONObject result) {
        hideProgress();
        // On failure the progress is hidden and the screen stays open, so the user can send again.
        if (response.status == ResultStatus.SUCCESS) {
            AppUtils.showConfirmDialog(this,
                    getString(blockUser ? R.string.report_done_block : R.string.report_done),
                    getString(R.string.ok_txt), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    });
        }
    }

    @Override
    public String getAuthUrl() {
        return "ReportActivity";
    }
}
