/*
 * Shows a user's profile screen, either another user's or the viewer's own. onCreate reads the
 * user id and flags from the intent and shows a progress indicator. onCreateOptionsMenu sends the
 * user-info request and keeps the menu items. onResult then sends a USER_INFO reply to
 * showProfile, which fills the header, the favourite and block state, photo access, the info
 * sections (loadUserInfoItems → showProfileInfo), the similar-users grid and a native ad. Fields
 * set there, such as photosAccessible, publicPicsJson, profilePicUrl, favorite and blocked, are
 * read later by the click listener, openPhotos and the call path in onResult.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProfileBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SimilarItemClickListener;
import com.brireza.helper.UserListAdapter;
import com.brireza.session.EditItem;
import com.brireza.session.MenuItem2;
import com.brireza.session.UsageStats;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallback so replies to the ApiRequests calls made here, and to those of the base
 * class, arrive in onResult.
 */
public class UserProfileActivity extends ProfileBaseActivity implements ApiCallback {
	/**
	 * Kept so showProfile can hide the call options once the reply says calling is not allowed;
	 * null on the viewer's own profile, where no menu is inflated.
	 */
	private MenuItem callMenuItem;
	private MenuItem videoCallMenuItem;
	/**
	 * JSON text of the "pub_pics" array, handed to the photos screen as photos_list; stays null if
	 * the reply lacks it or has not arrived.
	 */
	private String publicPicsJson;
	/**
	 * Starts true and is only ever cleared, by showProfile: on a fatal message, for an admin, for
	 * zero pictures, or for private photos the viewer may not see. The picture button does nothing
	 * while it is false.
	 */
	private boolean photosAccessible = true;
	/**
	 * Set on the first showProfileInfo call so later USER_INFO replies do not append a second copy
	 * of every row.
	 */
	private boolean infoListShown = false;
	/**
	 * When true, showProfile skips the similar-users grid and therefore the native ad shown after
	 * it.
	 */
	private boolean openedFromSimilars = false;
	/**
	 * Set from "userdata_snap" in showProfile and passed to placeCall; null until a non-admin
	 * profile has been shown.
	 */
	private String profilePicUrl;

	/**
	 * Fetched from the application on each picture-button tap rather than once in onCreate.
	 */
	private InterstitialAd interstitialAd;

	private NativeAd facebookAd;
	private boolean showAds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// userId is final before super.onCreate runs. An "id" query parameter in the intent data
		// overrides the user_id extra; a missing or non-numeric id leaves it as it was.
		userId = getIntent().getLongExtra("user_id", -1);
		if (getIntent().getData() != null) {
			try {
				userId = Long.parseLong(getIntent().getData().getQueryParameter("id"));
			} catch (NumberFormatException e) {
				AppUtils.logException(e);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_layout);
		setDrawerEnabled(false);
		// Counts one page view for ads on every creation, including recreations after rotation.
		PreferenceStore.incrementPageAdsCounter(this);

		Button profilePicBtn = (Button) findViewById(R.id.profile_pic_btn);
		// Hidden until showProfile makes it visible, which happens for a fatal message or for
		// another user's profile.
		findViewById(R.id.upper_bar).setVisibility(View.GONE);

		isMyProfile = getIntent().getBooleanExtra("is_my_profile", false);
		openedFromSimilars = getIntent().getBooleanExtra("is_from_similars", false);

		// The ad is taken only when ads are allowed and the app reports one ready. Otherwise
		// facebookAd stays null and showFacebookAd does nothing.
		showAds = !PreferenceStore.isAdsHidden(getContext2()) && !PreferenceStore.isSimilarAdHidden(getContext2());
		if (showAds) {
			if (( (MyApplication) getApplication()).isAdReady()) {
				facebookAd = ( (MyApplication) getApplication()).getFacebookAd();
			}
		}

		ClickListener clickListener = new ClickListener();
		// The message and favourite buttons get a listener only on another user's profile, so on
		// the viewer's own profile tapping them does nothing. The picture button is always wired.
		if (!isMyProfile) {
			findViewById(R.id.profile_msg_btn).setOnClickListener(clickListener);
			findViewById(R.id.profile_fav_btn).setOnClickListener(clickListener);
		}
		profilePicBtn.setOnClickListener(clickListener);

		// Gives an early title from the intent; showProfile later replaces it with "line1" from
		// the reply.
		userName = getIntent().getExtras() == null ? "" : getIntent().getExtras().getString("user_name", "");
		if (!userName.isEmpty()) {
			setActionBarTitle(userName);
		}

		disableMenuKey(savedInstanceState);

		// Hidden again in onResult for every reply, whatever its status.
		showProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDrawerEnabled(false);
	}

	/**
	 * Binds the base ad fragment to the profile_adView view and turns on auto-load before the base
	 * preparation runs.
	 */
	public static class AdFragment extends com.brireza.Fragments.BaseAdFragment {
		@Override
		protected int getAdViewId() {
			return R.id.profile_adView;
		}

		@Override
		public void onPrepare(Bundle state) {
			setAutoLoad(true);
			super.onPrepare(state);
		}

	}


	@Override
	public String getAuthUrl() {
		return "UserProfileActivity";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Crashlytics.log("UserProfileActivity.onCreateOptionsMenu");

		// Sent each time the options menu is built, so a rebuilt menu requests the profile again;
		// the reply comes back through onResult.
		ApiRequests.getUserInfo(this, userId);

		// On the viewer's own profile no menu is inflated, so callMenuItem, videoCallMenuItem,
		// blockItem and reportItem stay null.
		if (!isMyProfile) {
			getMenuInflater().inflate(R.menu.profile_menu, menu);
			callMenuItem = menu.findItem(R.id.action_call);
			videoCallMenuItem = menu.findItem(R.id.action_video_call);
			blockItem = menu.findItem(R.id.action_block);
			reportItem = menu.findItem(R.id.action_report);

			if (callMenuItem != null) {
				callMenuItem.setVisible(ResourceUtils.isSinchEnabled(this));
			}
			if (videoCallMenuItem != null) {
				videoCallMenuItem.setVisible(ResourceUtils.isSinchVideoEnabled(this));
			}
			// blocked can already be true here when the menu is rebuilt after a reply has set it.
			if (blocked) {
				blockItem.setTitle(getString(R.string.unblock_user));
				blockItem.setIcon(R.drawable.ic_not_interested_red_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both call actions use the same permission path with a video flag; onPermissionGranted
		// repeats the call once permission is given.
		if (item.getItemId() == R.id.action_call) {
			requestPermissionAndRun(String.valueOf(userId), false);
			return true;
		} else if (item.getItemId() == R.id.action_video_call) {
			requestPermissionAndRun(String.valueOf(userId), true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds a full-width strip one pixel high; every row in the profile sections is followed by
	 * one, so each list also ends with a divider.
	 */
	private void addDivider(LinearLayout parent) {
		LinearLayout divider = new LinearLayout(this);
		divider.setOrientation(LinearLayout.VERTICAL);
		divider.setBackgroundResource(R.color.light_grey_color);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(layoutParams);
		parent.addView(divider);
	}

	/**
	 * Builds up to four sections: the given info rows, then verifications, changes and stats from
	 * the reply. Each optional section's wrap becomes visible only when it gets at least one row.
	 */
	private void showProfileInfo(ArrayList<EditItem> infos, JSONObject json) {
		infoListShown = true;

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout infoListContainer = (LinearLayout) findViewById(R.id.info_list_container);

		for (int i = 0; i < infos.size(); ++i) {
			View itemLayout = inflater.inflate(R.layout.profile_info_list_item, infoListContainer, false);
			EditItem item = infos.get(i);

			TextView title = (TextView) itemLayout.findViewById(R.id.info_title);
			TextView value = (TextView) itemLayout.findViewById(R.id.info_value);

			title.setText(item.title);
			value.setText(item.value);

			infoListContainer.addView(itemLayout, itemLayoutParams);

			addDivider(infoListContainer);
		}

		// Only the presence of "verified" is checked, never its value. The Facebook string comes
		// before the phone string.
		if (json.has("verified")) {
			LinearLayout verificationsContainer = (LinearLayout) findViewById(R.id.verifications);
			ArrayList<MenuItem2> verifications = new ArrayList<>();

			try {
				if (json.has("fb_v_str")) {
					verifications.add(new MenuItem2(json.getString("fb_v_str"), R.drawable.facebook_btn));
				}
				if (json.has("p_v_str")) {
					verifications.add(new MenuItem2(json.getString("p_v_str"), R.drawable.ic_phone_black_24dp));
				}

				if (!verifications.isEmpty()) {
					findViewById(R.id.verification_wrap).setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				CrashLogger.logUserProfile(e);
			}

			for (int i = 0; i < verifications.size(); ++i) {
				View itemLayout = inflater.inflate(R.layout.profile_recent_info_list_item, verificationsContainer, false);
				MenuItem2 item = verifications.get(i);
				TextView textView = (TextView) itemLayout.findViewById(R.id.text_view);
				textView.setText(item.text);

				ImageView icon = (ImageView) itemLayout.findViewById(R.id.icon);
				if (item.iconResId > 0) {
					icon.setImageResource(item.iconResId);
				} else {
					icon.setImageResource(0);
				}

				verificationsContainer.addView(itemLayout, itemLayoutParams);
				addDivider(verificationsContainer);
			}
		}


		// A non-empty array shows the wrap and sets its title from "changes_title". Each entry
		// gives a title "y" and a value "v". A JSON error stops the loop, but rows already added
		// stay.
		if (json.has("changes")) {
			try {
				LinearLayout changesList = (LinearLayout) findViewById(R.id.changes);
				JSONArray changes = json.getJSONArray("changes");

				if (changes.length() > 0) {
					findViewById(R.id.changes_wrap).setVisibility(View.VISIBLE);
					TextView changes_titile = (TextView) findViewById(R.id.changes_title);
					changes_titile.setText(json.getString("changes_title"));
				}

				for (int i = 0; i < changes.length(); ++i) {
					View itemLayout = inflater.inflate(R.layout.profile_info_list_item, changesList, false);
					JSONObject item = changes.getJSONObject(i);

					TextView title = (TextView) itemLayout.findViewById(R.id.info_title);
					TextView value = (TextView) itemLayout.findViewById(R.id.info_value);

					title.setText(item.getString("y"));
					value.setText(item.getString("v"));

					changesList.addView(itemLayout, itemLayoutParams);
					addDivider(changesList);
				}

			} catch (JSONException e) {
				Log.e("muxlim", "muxlim", e);
				CrashLogger.logUserProfile(e);
			}
		}

		// Adds up to three rows, in the order "v", "m", "r". "rv" is read only when the stats
		// object is not empty.
		if (json.has("stats")) {
			LinearLayout recentInfoListContainer = (LinearLayout) findViewById(R.id.recent_activity);
			ArrayList<MenuItem2> recent = new ArrayList<>();
			String rVal = null;

			try {
				JSONObject stats = json.getJSONObject("stats");
				if (stats.length() > 0) {
					if (stats.has("v")) {
						recent.add(new MenuItem2(stats.getString("v"), R.drawable.ic_remove_red_eye_black_24dp));
					}
					if (stats.has("m")) {
						recent.add(new MenuItem2(stats.getString("m"), R.drawable.ic_chat_black_24dp));
					}
					if (stats.has("r")) {
						recent.add(new MenuItem2(stats.getString("r"), R.drawable.ic_reply_black_24dp));
					}

					if (!recent.isEmpty()) {
						findViewById(R.id.recent_activity_wrap).setVisibility(View.VISIBLE);
					}

					if (stats.has("rv")) {
						rVal = stats.getString("rv");
					}
				}
			} catch (JSONException e) {
				CrashLogger.logUserProfile(e);
			}

			for (int i = 0; i < recent.size(); ++i) {
				View itemLayout = inflater.inflate(R.layout.profile_recent_info_list_item, recentInfoListContainer, false);
				MenuItem2 item = recent.get(i);

				TextView textView = (TextView) itemLayout.findViewById(R.id.text_view);
				textView.setText(item.text);

				ImageView icon = (ImageView) itemLayout.findViewById(R.id.icon);
				if (item.iconResId > 0) {
					icon.setImageResource(item.iconResId);
				} else {
					icon.setImageResource(0); //cleanup icon if not set
				}
				// color the reply text by the "rv" value: low red, middle orange, high green
				if (item.iconResId == R.drawable.ic_reply_black_24dp && rVal != null) {
					// Example: "20" gives 20 and red, "45" gives orange, "100" gives green, and
					// any value that parses to 0 gives red. Only the reply row is colored.
					int hours = AppUtils.parseIntOrZero(rVal);

					if (hours <= 25) {
						textView.setTextColor(Color.RED);
					} else if (hours <= 60) {
						textView.setTextColor(Color.parseColor("#F06D2F"));
					} else {
						textView.setTextColor(Color.parseColor("#006400"));
					}
				}

				recentInfoListContainer.addView(itemLayout, itemLayoutParams);
				addDivider(recentInfoListContainer);
			}
		}
	}

	/**
	 * The progress indicator is hidden for every reply, and replies that are not SUCCESS are
	 * dropped. USER_INFO is handled only by showProfile; every other type also reaches
	 * super.onResult after the local handling.
	 */
	@Override
	public void onResult(Response response, JSONObject json) {
		hideProgress();

		if (response.status != ResultStatus.SUCCESS) {
			return;
		}
		if (response.requestType == RequestType.USER_INFO) {
			showProfile(json);
		} else {
			if (response.requestType == RequestType.CAN_CALL) {
				hideProgress();

				try {
					// A non-blank fatal_message is shown in a dialog instead of placing the call,
					// and any error while reading it also stops the call.
					if (json.has("fatal_message") && !AppUtils.isBlankValue(json.getString("fatal_message"))) {
						AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(json.getString("fatal_message")), null, getString(R.string.ok_txt), null);
						return;
					}
				} catch(Exception e) {
					CrashLogger.logCall(e);
					return;
				}
				( (MyApplication) getApplication()).placeCall(this, String.valueOf(userId), userName, profilePicUrl);
			} else if (response.requestType == RequestType.BLOCK_USER) {
				handleActionResult(json);
			} else if (response.requestType == RequestType.UNBLOCK_USER) {
				handleActionResult(json);
			} else if (response.requestType == RequestType.FAVORITE_USER) {
				// Switches the star to filled or outlined to match the new favourite state before
				// the base class handles the reply.
				findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_black_48dp);
				handleActionResult(json);
			} else if (response.requestType == RequestType.REMOVE_FAVORITE_USER) {
				findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_border_black_48dp);
				handleActionResult(json);
			}
			super.onResult(response, json);
		}
	}

	@SuppressLint("SetTextI18n")
	private void showProfile(JSONObject json) {
		try {
			JSONObject user = json.getJSONObject("user");

			String message = getStringOrEmpty("fatal_message", json);
			if (message.length() > 0) {
				findViewById(R.id.upper_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.profile_msg_btn).setEnabled(false);
				findViewById(R.id.profile_fav_btn).setEnabled(false);

				if (callMenuItem != null) {
					callMenuItem.setVisible(false);
				}
				if (videoCallMenuItem != null) {
					videoCallMenuItem.setVisible(false);
				}
				if (favoriteItem != null) {
					favoriteItem.setVisible(false);
				}

				TextView errorTxt = (TextView) findViewById(R.id.profile_error_txt);
				errorTxt.setText(message);
				pauseAd();

				photosAccessible = false;
			} else {
				if (!isMyProfile) {
					findViewById(R.id.upper_bar).setVisibility(View.VISIBLE);
					favorite = AppUtils.isTrueValue(getStringOrEmpty("in_savedprofiles", json));

					if (favorite) {
						findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_black_48dp);
					} else {
						findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_border_black_48dp);
					}
				}

				// "is_admin" is read from the top-level reply, while "can_call" is read from the
				// user object.
				boolean isAdmin = AppUtils.getOptBoolean("is_admin", json);
				if (isMyProfile || isAdmin) {
					if (reportItem != null) {
						reportItem.setVisible(false);
					}
					if (blockItem != null) {
						blockItem.setVisible(false);
					}
				}
				// Call options are hidden on the viewer's own profile, for an admin, or when the
				// user object does not report can_call as true.
				if (isMyProfile || isAdmin || !AppUtils.getOptBoolean("can_call", user)) {
					if (callMenuItem != null) {
						callMenuItem.setVisible(false);
					}
					if (videoCallMenuItem != null) {
						videoCallMenuItem.setVisible(false);
					}
				}

				if (!isAdmin) {
					profilePicUrl = user.getString("userdata_snap");
					ImageView imageView = (ImageView) findViewById(R.id.profile_pic_img);

					AppUtils.loadImage(profilePicUrl, imageView);

					userName = getStringOrEmpty("line1", user);
					setActionBarTitle(userName);

					// Joins line2 with line3 to line5, each on its own line when non-empty.
					// Example: line2 "A", line3 empty, line4 "B" gives "A\nB".
					String userDetails = getStringOrEmpty("line2", user);
					String line3 = getStringOrEmpty("line3", user);
					if (line3 != null && line3.length() > 0) {
						userDetails += "\n" + line3;
					}
					String line4 = getStringOrEmpty("line4", user);
					if (line4 != null && line4.length() > 0) {
						userDetails += "\n" + line4;
					}
					String line5 = getStringOrEmpty("line5", user);
					if (line5 != null && line5.length() > 0) {
						userDetails += "\n" + line5;
					}
					TextView userInfo = (TextView) findViewById(R.id.user_info_txt);
					userInfo.setText(userDetails);

					try {
						String lastOnlineTxt = getStringOrEmpty("last_online_txt", user);
						if(lastOnlineTxt != null && lastOnlineTxt.length() > 0)
							setActionBarSubtitle(lastOnlineTxt, AppUtils.getOptBoolean("is_online", user));
					} catch(Exception e) {
						CrashLogger.logUserProfile(e);
					}

					// The update text is set even when empty, while the viewed-me text is hidden
					// when empty.
					setTextOrHide("new_updated_txt", user, (TextView) findViewById(R.id.updated_txt), false);

					TextView viewedMe = (TextView) findViewById(R.id.viewed_me_txt);
					setTextOrHide("viewed_me_txt", user, viewedMe, true);
					if (getResources().getBoolean(R.bool.isTablet)) {
						viewedMe.setTextSize(15);
					} else {
						viewedMe.setTextSize(13);
					}

					TextView profileTitleText = (TextView) findViewById(R.id.profile_title_txt);
					setTextOrHide("profile_title", user, profileTitleText, false);
					// A non-blank title is wrapped in quotes, so Hi becomes "Hi"; a blank one is
					// hidden.
					if (!AppUtils.isBlankValue(profileTitleText.getText().toString())) {
						profileTitleText.setText("\"" + profileTitleText.getText() + "\"");
					} else {
						profileTitleText.setVisibility(View.GONE);
					}

					TextView aboutMe = (TextView) findViewById(R.id.about_me_txt);
					setTextOrHide("about_me", user, aboutMe, false);
					if (user.has("about_me")) {
						String aboutMeVal = user.getString("about_me");
						// Text shorter than 400 characters is centred; longer text keeps the
						// layout's gravity.
						if (aboutMeVal != null && aboutMeVal.length() < 400) {
							aboutMe.setGravity(Gravity.CENTER);
						}
					}

					try {
						JSONObject picturesObject = user.getJSONObject("user_snaps");
						// A non-numeric "pictures_cnt" throws here, before the count text is set.
						// The catch below then skips the rest of the picture handling, so
						// photosAccessible keeps its current value.
						int picturesCount = Integer.parseInt(user.getString("pictures_cnt"));
						( (TextView) findViewById(R.id.picture_count_text)).setText(user.getString("pictures_cnt"));
						try {
							publicPicsJson = picturesObject.getJSONArray("pub_pics").toString();
						} catch (JSONException e) {
							Crashlytics.log("photosString :" + picturesObject.toString());
							Crashlytics.logException(e);
						}

						// Photos are locked when there are none, or when they are private and the
						// reply does not report "in_their_savedprofiles" as true. Example: count
						// 3, private, flag missing → locked.
						if (picturesCount == 0 || (AppUtils.getOptBoolean("photos_are_private", picturesObject) &&
								!AppUtils.isTrueValue(getStringOrEmpty("in_their_savedprofiles", json)))) {
							photosAccessible = false;
						}

						if (picturesCount == 0) {
							findViewById(R.id.pic_count_wrap).setVisibility(View.GONE);
						} else {
							findViewById(R.id.pic_count_wrap).setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						CrashLogger.logEmpty(ex);
					}

					loadUserInfoItems(user);

					favorite = AppUtils.isTrueValue(getStringOrEmpty("in_savedprofiles", json));
					// Only an "is_banned" value of exactly 1 counts as blocked; a missing key
					// gives 0.
					blocked = getIntOrZero("is_banned", json) == 1;

					if (!isMyProfile) {
						if (favorite) {
							findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_black_48dp);
						} else {
							findViewById(R.id.profile_fav_btn).setBackgroundResource(R.drawable.ic_star_border_black_48dp);
						}

						// The menu title toggles between unblock and block, but the red icon is
						// set only for the blocked case.
						if (blocked) {
							blockItem.setIcon(R.drawable.ic_not_interested_red_24dp);
							blockItem.setTitle(getString(R.string.unblock_user));
						} else {
							blockItem.setTitle(getString(R.string.block_user));
						}
					}

					// The ad is shown only after the similar-users grid has actually been shown.
					if (!isAdmin && !openedFromSimilars) {
						if (user.has("sim")) {
							if (showSimilarUsers(user.getJSONArray("sim"))) {
								showFacebookAd();
							}
						}
					}
				} else {
					setTextOrHide("admin_text", json, ( (TextView) findViewById(R.id.admin_txt)), false);
					findViewById(R.id.main_info).setVisibility(View.GONE);
					pauseAd();

					photosAccessible = false;
				}
			}
		} catch (Exception e) {
			CrashLogger.logUserProfile(e);
		}
	}

	@Override
	protected void onPermissionGranted(boolean isForVideo) {
		requestPermissionAndRun(String.valueOf(userId), isForVideo);
	}

	/**
	 * super.onResult flips the state and shows toast_msg for these replies.
	 */
	private void handleActionResult(JSONObject json) {
	}

	/**
	 * Renders the native ad with a white background and black text into FBAdView, padded 40 px
	 * above and 20 px below. It returns early when ads are off, no ad was taken, or rendering
	 * gives null, and the container is made visible only on success.
	 */
	private void showFacebookAd() {
		try {
			if (!showAds || facebookAd == null) {
				return;
			}

			NativeAdViewAttributes facebookSettings = new NativeAdViewAttributes()
					.setBackgroundColor(Color.WHITE)
					.setTitleTextColor(Color.BLACK)
					.setDescriptionTextColor(Color.BLACK);

			View adView = NativeAdView.render(getContext2(), facebookAd, AppUtils.getAdSize(this), facebookSettings);
			if (adView == null) {
				return;
			}
			adView.setPadding(0, 40, 0, 20);

			ViewGroup container = (ViewGroup) findViewById(R.id.FBAdView);
			container.addView(adView);
			container.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			CrashLogger.logUserProfile(e);
		}
	}

	/**
	 * Shows one row of similar users and returns true only when the grid is shown. The column
	 * count comes from the screen width in dp divided by the item width. Example: item 100 dp on a
	 * 360 dp screen leaves 60 dp free, so the divisor becomes 115, 360/115 = 3.13 and there are 3
	 * columns. On 400 dp nothing is free, so 400/100 gives 4. A bad entry aborts the whole grid.
	 */
	private boolean showSimilarUsers(JSONArray sim) {
		try {
			if (sim == null || sim.length() == 0) {
				return false;
			}

			float itemWidth = getResources().getDimension(R.dimen.profile_similar_item_width);
			// Converts the pixel dimension to dp so it uses the same unit as getScreenWidthDp.
			float dpWidth = itemWidth / getResources().getDisplayMetrics().density;
			if (dpWidth == 0) {
				return false;
			}

			float screenWidth = AppUtils.getScreenWidthDp(getContext2());
			float freeSpace = screenWidth%dpWidth;
			float approxCount = screenWidth/(freeSpace >= .5? dpWidth*1.15f : dpWidth);
			int columnCount = (int)approxCount;
			if (columnCount == 0) {
				return false;
			}

			List<UsageStats> userList = new ArrayList<>();

			int max = Math.min(columnCount, sim.length());
			for (int i = 0; i < max; ++i) {
				JSONObject similar = sim.getJSONObject(i);

				UsageStats userItem = new UsageStats();
				userItem.id = similar.getLong("id");
				userItem.picturesCount = 0;
				userItem.name = userItem.username = similar.getString("username");
				// Example: age "30" and city "X" give the details "30, X".
				userItem.details = similar.getString("age") + ", " + similar.getString("city_name");
				userItem.pictureUrl = similar.getString("default_pic_path");
				userItem.online = similar.getInt("is_online") > 0;
				userList.add(userItem);
			}
			if (userList.isEmpty()) {
				return false;
			}

			GridView gridView = (GridView) findViewById(R.id.similar_grid_view);
			// Sets the columns to the number of users actually added, so a short list still fills
			// a single row.
			gridView.setNumColumns(max);
			gridView.setAdapter(new UserListAdapter(getContext2(), userList));
			gridView.setOnItemClickListener(new SimilarItemClickListener());

			findViewById( R.id.similar_wrap).setVisibility(View.VISIBLE);

			return true;
		} catch (Exception e) {
			CrashLogger.logUserProfile(e);
		}

		return false;
	}

	/**
	 * With hideIfEmpty false the text is always set, even to an empty string. With hideIfEmpty true an empty
	 * value hides the view.
	 */
	private void setTextOrHide(String key, JSONObject json, TextView view, boolean hideIfEmpty) {
		String value = getStringOrEmpty(key, json);
		if (hideIfEmpty && (value == null || value.isEmpty())) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(value);
		}
	}

	/**
	 * Callers treat the empty string as absent. A missing key and a value that isBlankValue
	 * rejects both give "", and JSON errors are logged and also give "".
	 */
	private String getStringOrEmpty(String key, JSONObject json) {
		try  {
			if (json.has(key)) {
				String value = json.getString(key);
				if (!AppUtils.isBlankValue(value)) {
					return value;
				}
			}
		} catch (JSONException e) {
			CrashLogger.logUserProfile(e);
		}
		return "";
	}

	/**
	 * A missing key gives 0. A value that is not an int throws, is logged, and also gives 0.
	 */
	private int getIntOrZero(String key, JSONObject json) {
		try  {
			if (json.has(key)) {
				return json.getInt(key);
			}
		} catch (JSONException e) {
			CrashLogger.logUserProfile(e);
		}
		return 0;
	}

	/**
	 * Builds the rows in a fixed order: userdata "48", languages, the other userdata keys as
	 * listed, then horoscope and profile code, which are always added even with empty values. If
	 * "userdata" is missing, each addPreferenceItem call throws on the null object and logs, so
	 * only the languages, horoscope and code rows remain.
	 */
	private void loadUserInfoItems(JSONObject json) {
		JSONObject userdata = null;
		try {
			userdata = json.getJSONObject("userdata");
		} catch (JSONException e) {
			CrashLogger.logUserProfile(e);
		}
		ArrayList<EditItem> infoList = new ArrayList<EditItem>();

		addPreferenceItem(infoList, userdata, "48");

		if (json.has("lang_text")) {
			infoList.add(new EditItem(getString(R.string.languages), getStringOrEmpty("lang_text", json)));
		}

		addPreferenceItem(infoList, userdata, "2");
		addPreferenceItem(infoList, userdata, "38");
		addPreferenceItem(infoList, userdata, "5");
		addPreferenceItem(infoList, userdata, "6");
		addPreferenceItem(infoList, userdata, "25");
		addPreferenceItem(infoList, userdata, "26");
		addPreferenceItem(infoList, userdata, "20");
		addPreferenceItem(infoList, userdata, "21");
		addPreferenceItem(infoList, userdata, "29");
		addPreferenceItem(infoList, userdata, "28");

		infoList.add(new EditItem(getString(R.string.profile_horoscope), getStringOrEmpty("horoscope_text", json)));
		infoList.add(new EditItem(getString(R.string.profile_code), getStringOrEmpty("id", json)));

		if (!infoListShown) {
			showProfileInfo(infoList, json);
		}
	}

	/**
	 * Adds one row titled "extsearchhead" with the value "userpref_text". It skips a missing key,
	 * and also an entry whose "userpref" is present but blank. For "5", the two entries' texts are
	 * joined as "A / B"; if "27" is missing, the exception is logged and no row is added.
	 */
	private void addPreferenceItem(ArrayList<EditItem> infoList, JSONObject userdata, String key) {
		try {
			if (!userdata.has(key)) {
				return ;
			}
			JSONObject item = userdata.getJSONObject(key);
			// entry "5" is shown together with entry "27"
			if (key.equals("5")) {
				JSONObject item1 = userdata.getJSONObject("27");
				infoList.add(new EditItem(item.getString("extsearchhead") + " / " + item1.getString("extsearchhead"),
						item.getString("userpref_text") + " / " + item1.getString("userpref_text")));
			} else {
				if (item.has("userpref") && AppUtils.isBlankValue(item.getString("userpref"))) {
					return ;
				}
				infoList.add(new EditItem(item.getString("extsearchhead"), item.getString("userpref_text")));
			}
		} catch (Exception e) {
			CrashLogger.logUserProfile(e);
		}
	}

	/**
	 * Chooses the action by view id; the message and favourite buttons only reach it on another
	 * user's profile.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.profile_msg_btn) {
				openMessageScreen();
			} else if (v.getId() == R.id.profile_fav_btn) {
				toggleFavorite();
			} else if (v.getId() == R.id.profile_pic_btn) {
				// Taps are ignored until showProfile has left photos accessible; before any reply
				// the flag is still true.
				if (photosAccessible) {
					// The interstitial path applies only to other users' profiles with the
					// rewarded setting enabled.
					if (!isMyProfile && PreferenceStore.isRewardedEnabled(UserProfileActivity.this)) {
						interstitialAd = ((MyApplication) getApplication()).getInterstitialAd();
						// When isLoaded() passes, photos open only from the listener callback, with
						// fromInterstitial true, and the ad is reloaded there. showInterstitialAd then
						// runs show() under the same check. Otherwise photos open at once.
						if (interstitialAd.isLoaded()) {
							interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
								@Override
								public void onAdClosed() {
									((MyApplication) getApplication()).loadInterstitialAd();
									openPhotos(true);
								}
							});
							showInterstitialAd();
						} else {
							openPhotos(false);
						}
					} else {
						openPhotos(false);
					}
				}
			}
		}
	}

	/**
	 * Passes the state that showProfile gathered; photos_list is null if no picture array was
	 * read.
	 */
	private void openPhotos(boolean fromInterstitial) {
		Intent intent = new Intent(UserProfileActivity.this, UserPhotosActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_name", userName);
		intent.putExtra("is_favorite", favorite);
		intent.putExtra("is_blocked", blocked);
		intent.putExtra("photos_list", publicPicsJson);
		intent.putExtra("is_my_profile", isMyProfile);
		intent.putExtra("fromInterstitial", fromInterstitial);
		UserProfileActivity.this.startActivity(intent);
	}

	/**
	 * Checks isLoaded again before show(), so calling it without a loaded ad does nothing.
	 */
	private void showInterstitialAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
