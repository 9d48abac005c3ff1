/*
 * Start screen for signed-out users with register and login buttons. In supported languages it
 * shows a pager of slides; otherwise it hides the pager and shows a promo text chosen by app
 * variant, plus a stored online-count text. The pager has one ScreenSlidePageFragment per entry of
 * the splash_text_title array, each given its position. The back key steps the pager back one page
 * before leaving the screen.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.Fragments.ScreenSlidePageFragment;
import com.brireza.R;
import com.brireza.session.SessionStore;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

public class StartActivity extends SimpleMemberActivity {


	/**
	 * Kept as a field because onBackPressed reads and moves its current page.
	 */
	private ViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);

		pager = (ViewPager) findViewById(R.id.pager);
		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		ImageView logoView = (ImageView) findViewById(R.id.logo);
		// The logo is looked up by resource name rather than by id.
		logoView.setImageDrawable(ResourceUtils.getDrawableResource(this, "bt_logo_hp_tall"));

		Button regBtn = (Button) findViewById(R.id.register_btn);
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		TextView promoTxt = (TextView) findViewById(R.id.title_text);

		ButtonClickListener listener = new ButtonClickListener();
		regBtn.setOnClickListener(listener);
		loginBtn.setOnClickListener(listener);

		if (AppUtils.isSupportedLanguage(this)) {
			pager.setVisibility(View.VISIBLE);
			promoTxt.setVisibility(View.GONE);
			findViewById(R.id.online_count_container).setVisibility(View.GONE);
		} else {

			// The variant checks run in order, so the first that holds picks the text and the
			// generic promo is the fallback.
			if (ResourceUtils.isBuzzArab(this)) {
				promoTxt.setText(getString(R.string.promo_hp_buzz));
			} else if (ResourceUtils.isBuzzMuslim(this)) {
				promoTxt.setText(getString(R.string.promo_hp_muslim));
			} else {
				promoTxt.setText(getString(R.string.promo_hp));
			}

			// The stored online-count text is shown as is, whatever it holds.
			String txt = SessionStore.getPersistString(this, "hp_why_onlines");
			((TextView) findViewById(R.id.online_count_txt)).setText(txt);
			// The pager keeps its adapter while hidden, so back still sees page 0 and closes the
			// screen.
			pager.setVisibility(View.GONE);
			promoTxt.setVisibility(View.VISIBLE);
			findViewById(R.id.online_count_container).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public String getAuthUrl() {
		return "StartActivity";
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {

		PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is made whenever the pager asks for a position; the position argument
			// lets the fragment pick its slide.
			Fragment f = new ScreenSlidePageFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {
			// The page count follows the slide titles array, read from resources on each call.
			return getResources().getStringArray(R.array.splash_text_title).length;
		}

	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.login_btn) {
				
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				boolean isOpenedForPassword = false;
				// The "show_pwd" flag is forwarded to the login screen, defaulting to false when
				// this screen has no extras.
				if (getIntent().getExtras() != null) {
					isOpenedForPassword = getIntent().getExtras().getBoolean("show_pwd",false);
				}

				i.putExtra("show_pwd", isOpenedForPassword);
				startActivity(i);
			} else if (v.getId() == R.id.register_btn) {
				Intent i = new Intent(getApplicationContext(), RegisterChooseActivity.class);
				i.putExtra("is_updating", false);
				startActivity(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On page 2 back moves to page 1; only on page 0 does the screen close.
		if (pager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}
	
}
