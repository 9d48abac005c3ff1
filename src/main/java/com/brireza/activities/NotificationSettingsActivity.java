/*
 * Shows and edits notification preferences: an email switch and a push switch for each of five
 * event kinds, plus a sound toggle. settingsMap holds form-style keys such as
 * notify_settings[email_msg] mapped to "1" or "0". They start as "1", are overwritten by the
 * getNotifSettings reply, are changed by row buttons, and are sent whole by saveNotifSettings on
 * save. The list is attached only after the settings reply arrives, so rows read the map in its
 * final state. A successful save closes the screen.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;
import com.brireza.account.ApiRequests;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends SimpleMemberActivity {

    private ListView listView;
    /**
     * The order sets the row order, and each entry is the suffix of its email_ and push_ keys.
     */
    private String keys[];
    private ToggleButton soundToggle;
    private HashMap<String, String> settingsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings_layout);
        setActionBarTitle(getString(R.string.notify_title));
        enableHomeUp();

        soundToggle = (ToggleButton) findViewById(R.id.notification_sound_toggle);
        soundToggle.setTextOn(getString(R.string.toggle_on_txt));
        soundToggle.setTextOff(getString(R.string.toggle_off_txt));
        // Starts from the locally stored value, which the server's push_sound may overwrite.
        soundToggle.setChecked(AppUtils.isSoundEnabled(this));

        //set resources
        listView = (ListView) findViewById(R.id.notif_settings_list);
        keys = new String[]{"msg", "wink", "fav", "view", "match_newest"};
        settingsMap = new HashMap<String, String>();
        for (String key : keys) {
            // Defaults of "1" mean every switch shows on if the server returns nothing usable.
            settingsMap.put("notify_settings[email_" + key + "]", "1");
            settingsMap.put("notify_settings[push_" + key + "]", "1");
        }

        // Both requests report back to onResult, which branches on requestType.
        ApiRequests.getNotifSettings(this);
        showProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.save_btn) {
            // push_sound is added only at save time, taken from the toggle.
            settingsMap.put("notify_settings[push_sound]", (soundToggle.isChecked() ? "1" : "0"));
            ApiRequests.saveNotifSettings(this, settingsMap);
            showProgress();
            return true;
        }
        return false;
    }

    @Override
    public void onResult(Response response, JSONObject jObj) {
        hideProgress();
        boolean success = response.status == ResultStatus.SUCCESS;
        if (response.requestType == RequestType.GET_NOTIF_SETTINGS) {
            if (success) { //success
                try {
                    if (jObj.has("notify_settings")) {
                        JSONObject obj = jObj.getJSONObject("notify_settings");

                        //setting server settings
                        if (obj != null) {
                            for (String key : keys) {
                                String mailKey = "notify_settings[email_" + key + "]";
                                String objKey = "email_" + key;
                                // A JSON null turns into the text "null", so a null from the
                                // server keeps the default; a missing key makes get throw, which
                                // the outer catch logs.
                                if (!obj.get(objKey).toString().equalsIgnoreCase("null")) {
                                    settingsMap.put(mailKey, obj.getString(objKey));
                                }

                                String pushKey = "notify_settings[push_" + key + "]";
                                String objKey1 = "push_" + key;
                                if (!obj.get(objKey1).toString().equalsIgnoreCase("null")) {
                                    settingsMap.put(pushKey, obj.getString(objKey1));
                                }
                            }
                        }

                        try {
                            // Any value that is not an integer, or a missing key, falls to the
                            // catch and turns sound on; "0" turns it off and "2" turns it on.
                            int soundVal = Integer.parseInt(obj.getString("push_sound"));
                            soundToggle.setChecked((soundVal == 0) ? false : true);
                        } catch (Exception e) {
                            soundToggle.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }
            // The adapter is attached even when the fetch failed, showing the defaults.
            listView.setAdapter(new SettingsAdapter(this, keys));

        } else if (response.requestType == RequestType.SAVE_NOTIF_SETTINGS) {
            if (success) {
                // On a failed save the screen stays open with the edits kept.
                finish();
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "NotificationSettingsActivity";
    }

    private class SettingsAdapter extends ArrayAdapter<String> {

        SettingsAdapter(Context context, String[] keys) {
            super(context, R.layout.notification_settings_item, keys);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                view = inflater.inflate(R.layout.notification_settings_item, parent, false);
            }
            TextView labelText = (TextView) view.findViewById(R.id.text);
            String settingsTitle = getItem(position);
            // The label comes from a string resource named by the key, such as notify_new_msg.
            labelText.setText(ResourceUtils.getStringResource(NotificationSettingsActivity.this, "notify_new_" + settingsTitle));

            ImageButton emailBtn = (ImageButton) view.findViewById(R.id.email_btn);
            emailBtn.setSelected(AppUtils.isTrueValue(settingsMap.get("notify_settings[email_" + keys[position] + "]")));
            // The tag stores the row position so the click handler can find its key on a recycled
            // view.
            emailBtn.setTag(position);

            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageButton v = (ImageButton) view;
                    // The button state is flipped first and then written into the map as "1" or
                    // "0".
                    v.setSelected(!v.isSelected());
                    String mailKey = "notify_settings[email_" + keys[(Integer) v.getTag()] + "]";
                    settingsMap.put(mailKey, v.isSelected() ? "1" : "0");
                }
            });

            ImageButton pushBtn = (ImageButton) view.findViewById(R.id.push_btn);
            pushBtn.setSelected(AppUtils.isTrueValue(settingsMap.get("notify_settings[push_" + keys[position] + "]")));
            pushBtn.setTag(position);

            pushBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageButton v = (ImageButton) view;
                    v.setSelected(!v.isSelected());
                    String pushKey = "notify_settings[push_" + keys[(Integer) v.getTag()] + "]";
                    settingsMap.put(pushKey, v.isSelected() ? "1" : "0");
                }
            });

            return view;
        }
    }
}
