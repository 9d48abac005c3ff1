/*
 * Lists report reasons from a string array and forwards the chosen one to ReportActivity. The
 * tapped position becomes report_type, so the array order sets the type codes that ReportActivity
 * receives. The user id and name from the starting intent are passed along. When request 1 returns
 * RESULT_OK, this screen closes as well, which takes the user back past both report screens.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.ResourceUtils;

public class ReportReasonActivity extends ProgressBaseActivity {

    private String userName;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_reason_layout);
        enableHomeUp();
        setActionBarTitle(getString(R.string.report_user));

        userId = getIntent().getExtras().getLong("user_id");
        userName = getIntent().getExtras().getString("user_name");
        String[] array = getResources().getStringArray(R.array.report_type);
        // The fourth entry gets the app name filled in, so the array must hold at least four
        // items.
        array[3] = ResourceUtils.replaceAppName(this, array[3]);
        ReasonAdapter adapter = new ReasonAdapter(this, array);
        ListView listView = (ListView) findViewById(R.id.report_reason_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ReasonClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from ReportActivity without a finished report leaves the list open for another
        // choice.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private class ReasonClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(ReportReasonActivity.this, ReportActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", userName);
            intent.putExtra("report_type", i);
            startActivityForResult(intent, 1);
        }
    }

    private class ReasonAdapter extends ArrayAdapter<String> {

        ReasonAdapter(Context context, String[] array) {
            super(context, R.layout.selection_list_item, array);
        }

        /**
         * Rows use report_reason_list_item rather than the layout passed to the superclass; a
         * recycled view is reused and only its text is set again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(
                        R.layout.report_reason_list_item, parent, false);
            }

            String item = getItem(position);
            TextView itemText = (TextView) convertView.findViewById(R.id.text);
            itemText.setText(item);

            return convertView;
        }
    }

    @Override
    public String getAuthUrl() {
        return "ReportReasonActivity";
    }
}
