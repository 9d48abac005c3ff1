/*
 * Base for support-library activities that adds helpers to show or hide the action bar's home and
 * Up controls, and to show a short toast from a JSON reply. Each helper returns early when the
 * action bar or JSON is absent and catches its own exceptions, so a failure in any of them never
 * reaches the caller.
 */
package com.brireza.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.brireza.helper.AppUtils;

import org.json.JSONObject;

public abstract class BaseToastActivity extends FragmentActivity {
    protected FragmentManager getSupportManager() {
        return this.getSupportFragmentManager();
    }

    /**
     * Turns off all three home controls: the clickable home button, the Up arrow and the home
     * icon.
     */
    protected void disableHomeUp() {
        try {
            if (getActionBar() == null) return;
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    protected void enableHomeUp() {
        try {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Shows a toast only when the JSON has a toast_msg key; a null object or a missing key does
     * nothing.
     */
    protected void showToastFromJson(JSONObject json) {
        try {
            if (json == null)
                return;

            if (json.has("toast_msg")) {
                String message = json.getString("toast_msg");
                showToast(message);
            }
        } catch (Exception ignored) {

        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
