/*
 * Offers a list of marital-status options built entirely from the launching Intent's extras,
 * unless a change is blocked. Outside registration, "can_change" false or "pending_change" true
 * hides the list and shows a message. The pending case also reveals a cancel button that asks the
 * server to drop the pending change. Otherwise options_list is parsed into items and handed to the
 * inherited adapter setup, and a cancel reply returns RESULT_OK with isCancelMarital and closes
 * the screen.
 */
package com.brireza.activities;

import android.view.View;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMaritalActivity extends SelectionListActivity {

    /**
     * Starts true so registration and allowed edits build the list; loadItems sets it false only
     * in the two blocked cases.
     */
    private boolean changeAllowed = true;

    @Override
    protected int getLayoutId() {
        return R.layout.change_marital_layout;
    }

    @Override
    protected void loadItems() {

        findViewById(R.id.cancel_btn).setOnClickListener(new CancelClickListener());

        // getExtras() must be non-null here; a missing "is_register" reads as false, so the screen
        // is treated as a profile edit.
        boolean isRegister = getIntent().getExtras().getBoolean("is_register");

        if (!isRegister) {

            // can_change defaults to true and is checked before pending_change, so extras with
            // both can_change false and pending_change true show the already-done message without
            // the cancel button.
            if (!getIntent().getExtras().getBoolean("can_change", true)) {
                changeAllowed = false;
                listView.setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.relation_msg)).setText(getString(R.string.marital_change_already_done));

            } else if (getIntent().getExtras().getBoolean("pending_change", false)) {
                changeAllowed = false;
                listView.setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.relation_msg)).setText(getString(R.string.change_marital_pending));
                findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.relation_status)).setText(getString(R.string.marital_text));
                findViewById(R.id.relation_status).setVisibility(View.VISIBLE);
            }
        }

        // items is replaced even when blocked, leaving it empty, and setupAdapter is not called in
        // that case.
        items = new ArrayList<>();

        if (changeAllowed) {

            String selectedItem = getIntent().getExtras().getString("selected_item");

            try {

                // options_list is an array of objects whose first key is used:
                // [{"s":"Single"},{"m":"Married"}] passes key "s" with value "Single" at position
                // 0, then "m" at 1. An empty object adds nothing but still uses up its position.
                JSONArray relations = new JSONArray(getIntent().getExtras().getString("options_list"));
                for (int i = 0; i < relations.length(); i++) {
                    JSONObject item = relations.getJSONObject(i);
                    Iterator<String> keys = item.keys();
                    if (keys.hasNext()) {
                        String opt = keys.next();
                        addOption(opt, item.getString(opt), selectedItem, i);
                    }
                }
                // A JSON error anywhere jumps to the catch before this call, so no adapter is set.
                setupAdapter();
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        hideProgress();
        if (response.requestType == RequestType.CANCEL_CHANGE_MARITAL) {
            setResult(RESULT_OK, new android.content.Intent().putExtra("isCancelMarital", true));
            finish();
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel_btn) {
                ApiRequests.cancelMaritalChange(ChangeMaritalActivity.this);
                showProgress();
            }
        }
    }
}
