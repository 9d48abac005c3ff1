/*
 * Third registration step: it reuses the photo-editing screen in snapload mode, logs the step and
 * adds a continue item that picks the next screen. Female users with the contact-filter
 * registration step enabled go to ContactFilterActivity; other users go to RegisterDoneActivity
 * after a social login, or to EmailValidationActivity otherwise.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.SessionManager;

public class RegisterThirdStepActivity extends PhotosEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logEvent(this, "signup_3");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        AppUtils.initMenu(getContext2(), menu);
        // Looks up a view in the inherited layout, so that layout must contain snapload_txt.
        TextView snapLoadTxt = (TextView) findViewById(R.id.snapload_txt);
        snapLoadTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.continue_item) {
            goNext();
            return true;
        } else
            return false;
    }

    @Override
    protected boolean isSnapload() {
        return true;
    }

    /**
     * Each route starts the next screen without calling finish, so this step stays on the back
     * stack.
     */
    private void goNext() {
        if (SessionManager.getGender(this).equalsIgnoreCase("F") &&
                AppUtils.hasContactFilterReg(this)) {
            Intent intent = new Intent(this, ContactFilterActivity.class);
            intent.putExtra("is_register", true);
            startActivity(intent);
        } else {
            if (SessionManager.isSocialLogin(getApplicationContext()))
                startActivity(new Intent(this, RegisterDoneActivity.class));
            else {
                Intent intent = new Intent(this, EmailValidationActivity.class);
                intent.putExtra("is_register", true);
                startActivity(intent);
            }
        }
    }
}
