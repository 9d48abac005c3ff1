/*
 * Runs the startup sequence: fetch configuration, optionally ask for EU cookie consent, try an
 * automatic login, then route to the main screen, an account-state screen or the login flow. Every
 * server reply arrives in onResult, which branches on the request type. The config reply leads to
 * checkCookiePolicy, the cookie-text reply shows the consent dialog, a successful logout clears
 * the session and redirects to start, and any other reply, such as the splash login, is checked
 * for errors and account status. continueAfterSplash is the common step after consent. A reply
 * without connection sets resumePending, so the next onResume retries continueAfterSplash.
 */
package com.brireza.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brireza.NetworkStateReceiver;
import com.brireza.R;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.account.ApiRequests;
import com.brireza.session.SessionStore;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.SessionManager;
import com.brireza.helper.SmartLockActivity;
import com.brireza.helper.AppUtils;
import com.brireza.pushNotification.PushNotificationUtils;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends SmartLockActivity {

	/**
	 * Set only when a reply reports NO_CONNECTION; onResume consumes it once.
	 */
	private boolean resumePending = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
 		AppUtils.getTimezoneOffset(this);
		// Its reply arrives in onResult as GET_CONFIGS; the progress shown next covers the wait.
		ApiRequests.fetchConfigs(this);
		showProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushNotificationUtils.registerIfNeeded(this);
		if (resumePending) {
			// Cleared before continuing, so later resumes retry only if another NO_CONNECTION
			// reply sets it again.
			resumePending = false;
			continueAfterSplash();
		}
	}

	private void openDeactivatedLogin() {
		startActivity(new Intent(getApplicationContext(), DeactivatedLoginActivity.class));
	}

	/**
	 * Closes the splash and opens MainActivity; when launched from a link, the first path
	 * substring that matches picks the numeric "selected_fragment" code, so the order of the
	 * checks decides ties. A path matching none still opens the main screen without that extra.
	 */
	private void openMainWithDeepLink() {
		hideProgress();

		finish();
		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainIntent.putExtra("isPostLogin", true);
		if (getIntent().getData() != null) {
			
			String linkPath = getIntent().getData().getPath();
			if(linkPath.contains("mail_mailbox")){
				mainIntent.putExtra("selected_fragment", 10);
			}else if (linkPath.contains("showprofile")) {
				mainIntent.putExtra("selected_fragment", 53);
				// Profile links also pass the "id" query parameter as user_id; validation links
				// pass "confcode" the same way.
				mainIntent.putExtra("user_id", getIntent().getData().getQueryParameter("id"));
			} else if (linkPath.contains("listviews")) {
				mainIntent.putExtra("selected_fragment", 25);
			}else if (linkPath.contains("onlineusers")) {
				mainIntent.putExtra("selected_fragment", 333);
			} else if (linkPath.contains("watchingmeprofiles")) {
				mainIntent.putExtra("selected_fragment", 30);
			} else if (linkPath.contains("watchedprofiles")) {
				mainIntent.putExtra("selected_fragment", 444);
			} else if (linkPath.contains("photogallery")) {
				mainIntent.putExtra("selected_fragment", 555);
			} else if (linkPath.contains("signup_validate_post")){
				mainIntent.putExtra("selected_fragment", 556);
				mainIntent.putExtra("confcode", getIntent().getData().getQueryParameter("confcode"));
			}
			// Flags are added only for link launches, clearing the existing task so the main
			// screen starts as the root of a new one.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		startActivity(mainIntent);
	}

	@Override
	public void onResult(Response response, JSONObject data) {

		if (response.requestType == RequestType.LOG_OUT) {
			// A failed logout does nothing here and the screen stays as it is.
			if (response.status == ResultStatus.SUCCESS) {
				SessionStore.clearSession(this);
				redirectToStart();
			}
		} else if (response.requestType == RequestType.GET_CONFIGS) {
			// Reached whether or not the config fetch succeeded.
			checkCookiePolicy();
		} else if (response.requestType == RequestType.GET_EU_COOKIE_TEXT){
			if (response.status == ResultStatus.SUCCESS) {
				try {
					JSONObject cookies = data.getJSONObject("eu_cookies").getJSONObject("main");
					// Kept for showCookieDetails, which reads its "details" and "links" objects;
					// it is set before the dialog whose link opens those details.
					cookieConfig = data.getJSONObject("eu_cookies");
					showCookieDialog(cookies.getString("title"), cookies.getString("eu_cookies"),
							cookies.getString("eu_cookies_close"), cookies.getString("eu_cookies_more"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stores the flag that checkCookiePolicy reads, so later
									// launches skip the dialog, then resumes the normal startup.
									SessionStore.savePersistString(SplashActivity.this, "cookie_use_accepted", "1");
									continueAfterSplash();
								}
							});
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			} else {
				// Without the cookie text the flow goes on, as after a failed config fetch.
				continueAfterSplash();
			}
		} else {
			if (response.status == ResultStatus.SUCCESS) {
				String vError = null;
				try {
					// The first entry of "verrors" in the response payload is kept as the message
					// to show.
					if (response.data.has("verrors")) {
						JSONArray verrors = response.data.getJSONArray("verrors");
						if (verrors.length() > 0) {
							vError = verrors.getString(0);
						}
					}

				} catch (JSONException e) {
					Crashlytics.logException(e);
				}

				try {

					String status = "";
					if (data.has("status")) {
						status = data.getString("status");
					}


					boolean isSocialLogin = false;
					if (data.has("is_social_login")) {
						isSocialLogin = data.getBoolean("is_social_login");
					}
					// The social-login flag is always written, false when the key is absent, while
					// the fb flag is updated only when the key is present.
					SessionManager.setSocialLogin(getApplicationContext(), isSocialLogin);
					if (data.has("is_fb_login")) {
						SessionManager.setFbLogin(getApplicationContext(), data.getBoolean("is_fb_login"));
					}

					// These run for every successful reply in this branch, before the "success"
					// field is checked.
					AppUtils.markDidEverLogin(this);
					AppUtils.updateAnalyticsUser(getApplicationContext());
					
					// A missing "success" key throws here and is only logged, so no navigation
					// follows.
					boolean isSuccess = response.data.getBoolean("success");
					
					// With a validation error, a dialog shows it and then the login flow runs.
					// Otherwise "unfilled" opens the incomplete-login screen, and any other
					// failing case goes straight to the login flow. For example, success true, no
					// verrors and status "unfilled" opens LoginIncompleteActivity.
					if (!isSuccess || vError != null || status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("rejected")|| status.equalsIgnoreCase("unfilled")) {

						if (vError != null) {
							AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(vError), getString(R.string.ok_txt), null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showLoginFlow();
								}
							});
						} else if (status.equalsIgnoreCase("unfilled")) {
							finish();
							startActivity(new Intent(this, LoginIncompleteActivity.class));
							return;
						} else {
							showLoginFlow();
						}
					}else if (status.equalsIgnoreCase("15")) {
						openDeactivatedLogin();
					}else{
						openMainWithDeepLink();
					}
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			} else if(response.status == ResultStatus.NO_CONNECTION){
				// onResume retries continueAfterSplash once this flag is set.
				resumePending = true;
				NetworkStateReceiver.connected = false;
				((MyApplication) getApplication()).setReceiverContext(this);
			}else {
				// Any other failure status logs out first, and the logout reply then leads to the
				// start screen.
				showLoginFlow();
			}
		}
	}

	/**
	 * The cookie text is requested only when consent is not stored and the "has_eu_cookie"
	 * preference is true, which defaults to false; otherwise startup continues at once.
	 */
	private void checkCookiePolicy() {
		boolean acceptedCookies = AppUtils.isTrueValue(SessionStore.getPersistString(this, "cookie_use_accepted"));
		if (!acceptedCookies && PreferenceStore.getBoolean(this, "has_eu_cookie", false)) {
			ApiRequests.getEuCookieText(this);
		} else {
			continueAfterSplash();
		}
	}

	/**
	 * Ends the stored session on the server; the LOG_OUT reply clears the local session and
	 * redirects to start.
	 */
	private void showLoginFlow(){
		ApiRequests.logOut(this);
		showProgress();
	}

	private void continueAfterSplash() {
		// Auto-login needs a stored email and no required update. Otherwise it goes to start,
		// unless requestSavedCredentials() returns true.
		if (SessionManager.hasUserEmail(this) && !AppUtils.isUpdateRequired(this)) {
			// Uses the email from the "userEmail" preference and the stored password; SPLASH_LOGIN
			// makes the reply fall into onResult's last branch.
			ApiRequests.login(this, PreferenceStore.getString(this, "userEmail", null), SessionManager.getUserPassword(this),
					RequestType.SPLASH_LOGIN);
			showProgress();
		} else if (!requestSavedCredentials()) {
			redirectToStart();
		}
	}
	
	private JSONObject cookieConfig;
	/**
	 * The dialog cannot be cancelled, so only the positive button, which runs onClickListener,
	 * closes it; the link button in the custom view opens the cookie details instead.
	 */
	private void showCookieDialog(String mainTitle, String mainText, String positiveBtnText, String linkBtnText,
			DialogInterface.OnClickListener onClickListener) {

		TextView title = new TextView(this);
		title.setTextSize(21);
		title.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_light));
		title.setPadding(12, 12, 12, 12);

		title.setText(mainTitle);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mainText).setCancelable(false).setCustomTitle(title).setPositiveButton(positiveBtnText, onClickListener);

		View linkContainer = getLayoutInflater().inflate(R.layout.cookie_dialog_layout, null);
		Button linkBtn = (Button) linkContainer.findViewById(R.id.link_text);

		linkBtn.setText(linkBtnText);

		linkBtn.setOnClickListener(new LinkClickListener());

		builder.setView(linkContainer);
		AlertDialog dg = builder.create();
		dg.show();
		
		
		((View) dg.getWindow().findViewById(android.R.id.custom).getParent()).setMinimumHeight(0);

		if(dg.getButton(AlertDialog.BUTTON_POSITIVE) != null){
			// Arabic gets a larger button text size, 21 against 19.
			if (AppUtils.isArabic(this)) {
				dg.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(21);
			}else{
				dg.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(19);
			}
		}
		
		dg.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);

	}

	/**
	 * Fills four title and detail pairs from the "details" object, then one title and button per
	 * key of "links", looked up by the resource names link<n>_title and link<n>_btn with n
	 * starting at 1. The layout needs such a pair for every link. A JSONException stops the
	 * filling, but the dialog is still shown with what was set.
	 */
	private void showCookieDetails() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(getText(R.string.ok_txt), null);

		View linkContainer = getLayoutInflater().inflate(R.layout.cookie_details_layout, null);
		
		try {
			
			JSONObject details = cookieConfig.getJSONObject("details");
			
			((TextView) linkContainer.findViewById(R.id.title1_txt)).setText(details.getString("euc_1"));
			((TextView) linkContainer.findViewById(R.id.detail1_txt)).setText(details.getString("euc_2"));
			
			((TextView) linkContainer.findViewById(R.id.title2_txt)).setText(details.getString("euc_3"));
			((TextView) linkContainer.findViewById(R.id.detail2_txt)).setText(details.getString("euc_4"));
			
			((TextView) linkContainer.findViewById(R.id.title3_txt)).setText(details.getString("euc_5"));
			((TextView) linkContainer.findViewById(R.id.detail3_txt)).setText(details.getString("euc_52"));
			
			((TextView) linkContainer.findViewById(R.id.title4_txt)).setText(details.getString("euc_6"));
			((TextView) linkContainer.findViewById(R.id.detail4_txt)).setText(details.getString("euc_7"));
			
			JSONObject links = cookieConfig.getJSONObject("links");
			
			Iterator<String> keys = links.keys();
			
			LinkClickListener listener = new LinkClickListener();
			
			int index = 1;
			while(keys.hasNext()){
				String k = keys.next();
				
				TextView title = (TextView) linkContainer.findViewById(AppUtils.getResourceId(this, "link"+index+"_title"));
				title.setText(k);
				
				Button btn =(Button) linkContainer.findViewById(AppUtils.getResourceId(this, "link"+index+"_btn"));
				// The button text is the link target, which LinkClickListener opens when tapped.
				btn.setText(links.getString(k));
				btn.setOnClickListener(listener);
				
				index++;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		builder.setView(linkContainer);
		
		AlertDialog dg  = builder.create();
		dg.show();
		
		// Only Arabic text gets the smaller button size; other languages keep the default.
		if (AppUtils.isArabic(this)) {
			if(dg.getButton(AlertDialog.BUTTON_POSITIVE) != null){
				dg.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17);
			}
			
			if(dg.getButton(AlertDialog.BUTTON_NEGATIVE) != null){
				dg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(17);
			}
		}
		
		
	}

	private class LinkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The consent dialog's link button opens the details; any other button is treated as a
			// link whose text is parsed as a URI and opened with ACTION_VIEW.
			if (v.getId() == R.id.link_text) {
				showCookieDetails();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Button) v).getText().toString()));
				startActivity(intent);
			}
		}
	}
}
