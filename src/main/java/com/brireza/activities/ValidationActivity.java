/*
 * Lets the user verify their profile through Facebook or by phone number, and shows the current
 * verification state returned by the server. onCreate requests that state, and onResult fills the
 * Facebook and phone sections from the GET_VERIFY data. After a USER_VALIDATE or SET_VERIFY_PHONE
 * reply, onResult shows any returned ret_code and asks for the state again. The phone button
 * starts Account Kit with loginState as its initial state; onActivityResult accepts a result only
 * when the state matches, then sends the account id and number to the server.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.FacebookLoginHelper;
import com.brireza.helper.JsonUtils;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.LoginType;

import java.util.UUID;

import org.json.JSONObject;

public class ValidationActivity extends MemberBaseActivity implements ApiCallback {

	/**
	 * Marks results coming back from the Account Kit activity. Results with any other request code
	 * are forwarded to the Facebook helper instead.
	 */
	private static int ACCOUNT_KIT_REQUEST_CODE = 99;

	/**
	 * Created anew on each Facebook button click and null until the first click. onActivityResult
	 * forwards non-Account Kit results to it only when it is set.
	 */
	private FacebookLoginHelper fbVerifyHelper;

	/**
	 * Unique state passed to the phone verification flow and checked against
	 * its result.
	 */
	private String loginState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		setActionBarTitle(getString(R.string.verify_profile));
		enableHomeUp();

		VerifyClickListener listener = new VerifyClickListener();
		findViewById(R.id.fbVerify).setOnClickListener(listener);
		findViewById(R.id.phoneVerify).setOnClickListener(listener);

		// Kept across recreation, so the value compared on return is the one sent with the flow.
		loginState = savedInstanceState != null ? savedInstanceState.getString("loginState") : UUID.randomUUID().toString();

		// request verification status
		requestVerificationStatus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("loginState", loginState);
	}

	// Facebook stuff
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The spinner shown when the phone flow started is hidden here for every returning result,
		// whether it succeeded, failed or was cancelled.
		hideProgress();
		if (requestCode == ACCOUNT_KIT_REQUEST_CODE) {
			AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

			// ignore results that don't carry our state
			if (loginState != null && !loginState.equals(loginResult.getFinalAuthorizationState())) {
				return;
			}

			// When getError() is non-null its text is shown as a toast and nothing is sent to the server.
			if (loginResult.getError() != null) {
				Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
			} else if (!loginResult.wasCancelled() && loginResult.getAccessToken() != null) {
				com.facebook.accountkit.AccountKit.getCurrentAccount(new com.facebook.accountkit.AccountKitCallback<com.facebook.accountkit.Account>() {
					@Override
					public void onSuccess(com.facebook.accountkit.Account result) {
						String accountId = result.getId();
						PhoneNumber phoneNumber = result.getPhoneNumber();

						// The spinner is shown only when a request is actually sent, so a missing
						// accountId or phoneNumber never leaves it spinning.
						if (accountId != null && phoneNumber != null) {
							showProgress();
							ApiRequests.setVerifyPhone(ValidationActivity.this, accountId, phoneNumber.toString());
						}

						// Runs whether or not a request was sent, ending the Account Kit session
						// once the id and number have been read.
						com.facebook.accountkit.AccountKit.logOut();
					}

					@Override
					public void onError(AccountKitError error) {
						Toast.makeText(ValidationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
			// Returning here keeps Account Kit results from reaching the Facebook helper below.
			return;
		}

		if (fbVerifyHelper != null)
			fbVerifyHelper.onActivityResult(requestCode, resultCode, data);

	}

	private class VerifyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.fbVerify) {
				// A new helper replaces any earlier one, so only the latest click's helper
				// receives forwarded activity results.
				fbVerifyHelper = new FacebookLoginHelper(ValidationActivity.this, false, true);
				fbVerifyHelper.loginWithFriends(ValidationActivity.this);
			} else if (v.getId() == R.id.phoneVerify) {

				// The spinner is shown before the launch and hidden in onActivityResult when the
				// flow returns.
				showProgress();
				Intent i = new Intent(ValidationActivity.this, AccountKitActivity.class);
				com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder builder =
						new com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
				builder.setDefaultCountryCode(AppUtils.getCountry(ValidationActivity.this));
				// The flow is given loginState so that its final authorization state can be
				// compared against it on return.
				builder.setInitialAuthState(loginState);
				com.facebook.accountkit.ui.AccountKitConfiguration configuration = builder.build();

				i.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
				startActivityForResult(i, ACCOUNT_KIT_REQUEST_CODE);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// home button pressed
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		onBackPressed();
		return true;
	}

	private void requestVerificationStatus() {
		// The spinner stays up until onResult runs, which calls hideProgress first for every
		// response, successful or not.
		showProgress();
		ApiRequests.getVerify(this);
	}

	@Override
	public void onResult(Response response, JSONObject data) {
		hideProgress();
		if (response.status != ResultStatus.SUCCESS) {
			// Non-success responses only hide the spinner and leave the screen as it was.
			return;
		}
		if (response.requestType == RequestType.GET_VERIFY) {
			try {
				String friendsText = null;
				// data is replaced by its nested "data" object, and "str" inside it holds display
				// strings such as "label", "verified" and "verify".
				data = data.getJSONObject("data");

				JSONObject str = data.getJSONObject("str");

				((TextView) this.findViewById(R.id.label)).setText(str.getString("label"));

				// if fb already verified
				if (data.has("fb_verified")) {
					((TextView) this.findViewById(R.id.fbVerified)).setText(str.getString("verified"));
					this.findViewById(R.id.fbVerifiedWrap).setVisibility(View.VISIBLE);
					this.findViewById(R.id.fbVerify).setVisibility(View.GONE);
					friendsText = data.getString("friends_str");
				} else {
					// if we need to show facebook verification button
					if (data.has("show_verify_fb")) {
						this.findViewById(R.id.fbVerify).setVisibility(View.VISIBLE);
						((Button) this.findViewById(R.id.fbVerify)).setText(str.getString("verify"));
						this.findViewById(R.id.fbVerifiedWrap).setVisibility(View.GONE);
						if (str.has("fb_text")) {
							friendsText = str.getString("fb_text");
						}
					} else {
						this.findViewById(R.id.fbVerifiedWrap).setVisibility(View.GONE);
						this.findViewById(R.id.fbVerify).setVisibility(View.GONE);
						friendsText = data.getString("friends_err");
					}
				}
				// A null text hides the hint view; for example, show_verify_fb present but no
				// "fb_text" in str leaves fbText hidden.
				if (friendsText != null) {
					this.findViewById(R.id.fbText).setVisibility(View.VISIBLE);
					((TextView) this.findViewById(R.id.fbText)).setText(friendsText);
				} else {
					this.findViewById(R.id.fbText).setVisibility(View.GONE);
				}

				// if phone already verified
				friendsText = null;
				if (data.has("phone_verified")) {
					((TextView) this.findViewById(R.id.phoneVerified)).setText(str.getString("verified"));
					this.findViewById(R.id.phoneVerifiedWrap).setVisibility(View.VISIBLE);
					this.findViewById(R.id.phoneVerify).setVisibility(View.GONE);
					friendsText = data.getString("phone");
				} else {
					// if we need to show verification button
					if (data.has("show_verify_phone")) {
						this.findViewById(R.id.phoneVerify).setVisibility(View.VISIBLE);
						((Button) this.findViewById(R.id.phoneVerify)).setText(str.getString("verify"));
						this.findViewById(R.id.phoneVerifiedWrap).setVisibility(View.GONE);
						if (str.has("phone_text")) {
							friendsText = str.getString("phone_text");
						}
					} else {
						this.findViewById(R.id.phoneVerifiedWrap).setVisibility(View.GONE);
						// Unlike the Facebook branch, no error text is set here, so phoneText ends
						// up hidden.
						this.findViewById(R.id.phoneVerify).setVisibility(View.GONE);
					}
				}

				if (friendsText != null) {
					this.findViewById(R.id.phoneText).setVisibility(View.VISIBLE);
					((TextView) this.findViewById(R.id.phoneText)).setText(friendsText);
				} else {
					this.findViewById(R.id.phoneText).setVisibility(View.GONE);
				}

				// Reached only if every key read above exists; a missing key throws, gets logged,
				// and skips these lines.
				this.findViewById(R.id.fbLogo).setVisibility(View.VISIBLE);
				this.findViewById(R.id.phoneLogo).setVisibility(View.VISIBLE);

			} catch (Exception e) {
				CrashLogger.logActivity(e);
			}
		} else if (response.requestType == RequestType.USER_VALIDATE || response.requestType == RequestType.SET_VERIFY_PHONE) {
			try {
				if (JsonUtils.hasValue(data, "ret_code")) {
					AppUtils.showConfirmDialog(this, data.getString("ret_code"), null, getString(R.string.ok_txt),
									null);
				}
			} catch (Exception e) {
				CrashLogger.logActivity(e);
			}
			// Sits outside the try, so the status is fetched again even when reading ret_code or
			// showing the dialog failed.
			requestVerificationStatus();
		}
	}

	@Override
	public String getAuthUrl() {
		return "ValidationActivity";
	}

}
