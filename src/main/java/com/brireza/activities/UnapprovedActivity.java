/*
 * Shown while a profile is not yet approved: it logs an "unapproved_f" event on creation and
 * offers an edit button that opens ProfileEditActivity. The home button acts as back.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;

public class UnapprovedActivity extends ProgressBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unapproved_layout);

		enableHomeUp();
		setActionBarTitle(getString(R.string.my_profile_fragment_title));

		AppUtils.logEvent(this, "unapproved_f");

		EditClickListener editClickListener = new EditClickListener();
		// One listener serves the button and checks the view id, so other buttons can be added to
		// the same switch.
		findViewById(R.id.edit_profile_btn).setOnClickListener(editClickListener);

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
	public String getAuthUrl() {
		return "UnapprovedActivity";
	}

	private class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.edit_profile_btn) {
				// Opens the editor on top of this screen, which stays underneath, so returning
				// from editing lands back here.
				startActivity(new Intent(UnapprovedActivity.this, ProfileEditActivity.class));
			}
		}
	}
}
