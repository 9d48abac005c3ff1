/*
 * Shows a fixed screen with up navigation and the profile title, and records a "unapproved_m"
 * event each time the activity is created. Two buttons share one click listener, which opens the
 * profile editor or the photo editor depending on the button tapped.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brireza.R;
import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.helper.AppUtils;

public class UnapprovedMActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unapproved_m_layout);
        enableHomeUp();
        setActionBarTitle(getString(R.string.my_profile_fragment_title));

        // onCreate also runs when the activity is recreated, such as after a rotation, so the
        // event can be recorded more than once per visit.
        AppUtils.logEvent(this, "unapproved_m");

        // One listener instance serves both buttons and branches on the clicked view's id.
        EditClickListener listener = new EditClickListener();
        findViewById(R.id.edit_profile_btn).setOnClickListener(listener);
        findViewById(R.id.photos_btn).setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Returning false for any other item lets the normal menu handling continue.
        return false;
    }

    @Override
    public String getAuthUrl() {
        return "UnapprovedMActivity";
    }

    private class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_profile_btn) {
                Intent intent = new Intent(UnapprovedMActivity.this, ProfileEditActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.photos_btn) {
                Intent intent = new Intent(UnapprovedMActivity.this, PhotosEditActivity.class);
                startActivity(intent);
            }
        }
    }
}
