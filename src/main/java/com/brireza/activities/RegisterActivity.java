/*
 * Runs the first step of signup or profile completion. It collects gender, email, password,
 * birthday, country and city, checks them locally, and then sends them with
 * ApiRequests.signUpCreate. The form state lives in this activity as the chosen country and city
 * keys and the birth date parts. That state is filled from three sources: the picker activities
 * through onActivityResult, the date picker through onDateSet, and server JSON through
 * fillFromJson. Each request is preceded by showProgress. onResult hides the progress and branches
 * on the request type. When updating an existing profile, onCreate first asks the server for the
 * unfilled data so the form is prefilled before the user submits.
 */
package com.brireza.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.CustomViews.SegmentedRadioGroup;
import com.brireza.Fragments.DatePickerFragment;
import com.brireza.account.ApiRequests;
import com.brireza.account.ApiCallback;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.BaseHintActivity;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.FacebookLoginHelper;
import com.brireza.helper.JsonUtils;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.credentials.Credential;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseHintActivity implements DatePickerDialog.OnDateSetListener , ApiCallback {

    private EditText emailEdit, passwordEdit;
    private Button birthdayButton, countryButton, cityButton;
    private SegmentedRadioGroup genderGroup, lookingGroup;
    /**
     * Birth date parts, all -1 until a date is set. The month is zero-based as in Calendar, so
     * submitRegistration adds one before sending.
     */
    private int birthYear = -1, birthMonth = -1, birthDay = -1;
    /**
     * fromFacebook hides the email and password fields. isUpdating makes onCreate prefill from the
     * session and the server, and it is sent to the server as 1 or 0.
     */
    private boolean fromFacebook, isUpdating;
    /**
     * Server keys for the chosen country and city; the buttons show the display names instead. A
     * null key means nothing is chosen and blocks submission.
     */
    private String selectedCity = null, selectedCountry = null;
    /**
     * Created only when the Facebook info button is tapped. While it is set, onActivityResult
     * forwards to it the results that it does not handle itself.
     */
    private FacebookLoginHelper facebookHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        AppUtils.logEvent(this, "signup_1");
        setActionBarTitle(getString(R.string.my_profile_fragment_title));
        enableHomeUp();
        emailEdit = (EditText)findViewById(R.id.email_edit_text);
        passwordEdit = (EditText)findViewById(R.id.password_edit_text);
        birthdayButton = (Button)findViewById(R.id.birthday_btn);
        countryButton = (Button)findViewById(R.id.country_btn);
        cityButton = (Button)findViewById(R.id.city_btn);
        Button getFbInfoButton = (Button)findViewById(R.id.getinfo_fb_btn);
        genderGroup = (SegmentedRadioGroup)findViewById(R.id.gender_segments);
        lookingGroup = (SegmentedRadioGroup)findViewById(R.id.gender_looking_segments);
        ProfileButtonListener listener = new ProfileButtonListener();
        birthdayButton.setOnClickListener(listener);
        countryButton.setOnClickListener(listener);
        cityButton.setOnClickListener(listener);
        getFbInfoButton.setOnClickListener(listener);
        // The "looking for" group is hidden here but is still read on submit. If nothing is
        // checked, the value sent is an empty string.
        findViewById(R.id.looking_for_txt).setVisibility(View.GONE);
        lookingGroup.setVisibility(View.GONE);

        isUpdating = getIntent().getExtras().getBoolean("is_updating");
        // Updating: prefill from the stored session, then request the rest from the server. That
        // reply is applied in onResult under SIGNUP_1.
        if (isUpdating) {

            String gender = SessionManager.getGender(this);
            // A stored gender other than F (in any case) checks male.
            if (gender != null) {
                if (gender.equalsIgnoreCase("F")) {
                    genderGroup.check(R.id.female_toggle);
                }
                else {
                    genderGroup.check(R.id.male_toggle);
                }
            }
            emailEdit.setText(SessionManager.getEmail(this));
            passwordEdit.setText(SessionManager.getUserPassword(this));

            ApiRequests.signUpStep1(this);
            showProgress();
        }
        else {

            // Below API 23 the Google account email is prefilled, and only for users who never
            // logged in before. Newer versions request an email hint instead.
            if (Build.VERSION.SDK_INT < 23) {
                if (!AppUtils.didEverLogin(this)) {
                    emailEdit.setText(AppUtils.getGoogleAccountEmail(this));
                }
            }
            else {
                requestEmailHint();
            }
        }

        // Preselects the country detected from the IP address. The button shows its name, while
        // selectedCountry holds the key that is actually sent.
        String ipCountryName = AppUtils.getUserIpCountryName(this);
        if (ipCountryName != null) {

            countryButton.setText(ipCountryName);
            selectedCountry = AppUtils.getUserIpCountry(this);
        }

        fromFacebook = SessionManager.isSocialLogin(getApplicationContext());
        SessionManager.isFbLogin(getApplicationContext());

        // Social login: the email field is disabled, and the email and password rows are hidden.
        // INVISIBLE alone keeps the layout space, so the heights are also set to zero to collapse
        // the rows.
        if (fromFacebook) {

            findViewById(R.id.fb_get_wrap).setVisibility(View.VISIBLE);
            findViewById(R.id.signup_txt).setVisibility(View.INVISIBLE);
            emailEdit.setEnabled(false);
            TextView emailText = (TextView)findViewById(R.id.email_txt);
            emailText.setHeight(0);
            emailText.setVisibility(View.INVISIBLE);
            emailEdit.setHeight(0);
            emailEdit.setVisibility(View.INVISIBLE);
            passwordEdit.setHeight(0);
            passwordEdit.setVisibility(View.INVISIBLE);
            TextView passwordText = (TextView)findViewById(R.id.password_txt);
            passwordText.setVisibility(View.INVISIBLE);
            passwordText.setHeight(0);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        AppUtils.initMenu(getContext2(), menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The continue menu item is the only path that submits the form.
        if (id == R.id.continue_item) {

            submitRegistration();
            return true;
        }

        return false;
    }

    /**
     * Routes picker results by request code: 919 is the country picker and 818 the city picker,
     * both started by ProfileButtonListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Smart Lock email hint result
        if (requestCode == 5) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    Credential credential = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    if ((credential != null) && (credential.getId() != null)) {

                        emailEdit.setText(credential.getId());
                    }
                }
                catch (Exception e) {
                    CrashLogger.logSmartlockHint(e);
                }
            }
        }
        else {

            if (resultCode == Activity.RESULT_OK) {

                String key = intent.getStringExtra("resultKey");
                String value = intent.getStringExtra("resultValue");
                if (requestCode == 919) {

                    // A first or different country makes the old city invalid, so the city is
                    // cleared and its button reset. Picking the same country again keeps the city.
                    if (selectedCountry == null || !selectedCountry.equals(key)) {

                        selectedCity = null;
                        cityButton.setText(getString(R.string.click_to_select));
                    }

                    selectedCountry = key;
                    countryButton.setText(value);
                    countryButton.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                    // Returning here keeps picker results away from the Facebook helper.
                    return;
                }
                else if (requestCode == 818) {

                    selectedCity = key;
                    cityButton.setText(value);
                    cityButton.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                    return;
                }
            }

            // Other request codes, and picker results that are not OK, go to the Facebook helper
            // if it exists.
            if (facebookHelper != null) {
                facebookHelper.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Checks fields in a fixed order: gender, email, password, birthday, country, city. It stops
     * at the first failure with a dialog, so only one message shows and nothing is sent until
     * every check passes.
     */
    private void submitRegistration() {

        int testMinPasswordLength = AppUtils.getMinPassLength(this);
        int testMaxPasswordLength = AppUtils.getMaxPassLength(this);
        // A length of 0 from AppUtils falls back to the range 5..15. With that range, for example,
        // a 4-character password is rejected as out of range.
        if (testMinPasswordLength == 0) testMinPasswordLength = 5;
        if (testMaxPasswordLength == 0) testMaxPasswordLength = 15;

        final int selectedGender = genderGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (selectedGender == -1) {

            AppUtils.showConfirmDialog(this, getString(R.string.gender_req), null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_1_errors", "gender");
            return;
        }

        if (emailEdit.getText().toString().isEmpty()) {

            AppUtils.showConfirmDialog(this, getString(R.string.empty_email_error), null, getString(R.string.ok_txt), null);
            return;
        } else if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {

            AppUtils.showConfirmDialog(this, getString(R.string.field_invalid_email), null, getString(R.string.ok_txt), null);
            return;
        }

        if (passwordEdit.getText().toString().isEmpty()) {

            AppUtils.showConfirmDialog(this, getString(R.string.password_noblank), null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_1_errors", "username");
            return;
        }
        else {

            // The length is counted on the raw text, so spaces count too.
            if ((passwordEdit.getText().toString().length() < testMinPasswordLength) || (passwordEdit.getText().toString().length() > testMaxPasswordLength)) {

                AppUtils.showConfirmDialog(this, getString(R.string.password_outrange), null, getString(R.string.ok_txt), null);
                return;
            }
            else if (passwordEdit.getText().toString().equalsIgnoreCase(emailEdit.getText().toString())) {

                AppUtils.showConfirmDialog(this, getString(R.string.password_same_email), null, getString(R.string.ok_txt), null);
                return;
            }
        }

        // Any part still at -1 means no date was ever set, because setBirthDate assigns all three
        // together.
        if ((birthYear == -1) || (birthMonth == -1) || (birthDay == -1)) {

            birthdayButton.setTextColor(Color.RED);
            AppUtils.showConfirmDialog(this, getString(R.string.field_invalid_birthday), null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_1_errors", "birthday");
            hideKeyboard();
            return;
        }

        if (selectedCountry == null) {

            countryButton.setTextColor(Color.RED);
            AppUtils.showConfirmDialog(this, getString(R.string.please_select_country), null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_1_errors", "country");
            hideKeyboard();
            return;
        }

        if (selectedCity == null) {

            cityButton.setTextColor(Color.RED);
            hideKeyboard();
            AppUtils.showConfirmDialog(this, getString(R.string.please_select_city), null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_1_errors", "city");
            return;
        }

        String gender;
        // Any checked id other than male_toggle maps to F.
        if (selectedGender == R.id.male_toggle) {
            gender = "M";
        }
        else {
            gender = "F";
        }

        // Male, female and both map to M, F and B. No selection leaves the empty string.
        final int selectedLooking = lookingGroup.getCheckedRadioButtonId();
        String looking = "";
        if (selectedLooking == R.id.male_look) {
            looking = "M";
        }
        else if (selectedLooking == R.id.female_look) {
            looking = "F";
        }
        else if (selectedLooking == R.id.both_look) {
            looking = "B";
        }

        // birthMonth is zero-based, so 15 January 1990 is stored as month 0 and sent as 1. The
        // final two flags are sent as 1 or 0.
        ApiRequests.signUpCreate(this,
                emailEdit.getText().toString(),
                passwordEdit.getText().toString(),
                gender,
                looking,
                selectedCountry,
                selectedCity,
                birthYear,
                (birthMonth + 1),
                birthDay,
                isUpdating ? 1 : 0,
                fromFacebook ? 1 : 0);
        // The matching hideProgress call is at the start of onResult.
        showProgress();
    }

    /**
     * Hides the soft keyboard through the window token of both text fields, so it closes whichever
     * of the two had focus.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    /**
     * Applies a profile JSON node to the form. A key that is absent or null leaves the current
     * value, except gender, which is cleared when it is missing or blank.
     */
    private void fillFromJson(JSONObject jsonProfileNode) throws JSONException {

        String value;

        // The country and city keys replace the selection only when present. The display names
        // below set the button text separately.
        value = JsonUtils.getStringOrNull(jsonProfileNode, "country");
        if (value != null) {

            selectedCountry = value;
        }

        value = JsonUtils.getStringOrNull(jsonProfileNode, "city");
        if (value != null) {

            selectedCity = value;
        }

        if (jsonProfileNode.has("country_name")) {

            value = jsonProfileNode.getString("country_name");
            // A literal "null" string counts as no value, so the button text stays as it was.
            if ((value != null) && !value.equalsIgnoreCase("null")) {
                countryButton.setText(value);
            }
        }

        if (jsonProfileNode.has("city_name")) {

            value = jsonProfileNode.getString("city_name");
            if ((value != null) && !value.equalsIgnoreCase("null")) {
                cityButton.setText(value);
            }
        }

        // A usable birth date goes through setBirthDate, which also updates the birthday button.
        if (jsonProfileNode.has("birth_date")) {

            String testStringValue = jsonProfileNode.getString("birth_date");
            if (!AppUtils.isBlankValue(testStringValue) && !testStringValue.equalsIgnoreCase("birth_date")) {

                setBirthDate(testStringValue);
            }
        }

        if (jsonProfileNode.has("gender_look")) {

            value = jsonProfileNode.getString("gender_look");
            // Values other than M, F or B leave the looking group unchanged.
            switch(value) {
                case "M":
                    lookingGroup.check(R.id.male_look);
                    break;
                case "F":
                    lookingGroup.check(R.id.female_look);
                    break;
                case "B":
                    lookingGroup.check(R.id.both_look);
                    break;
            }
        }

        // Any gender other than F checks male, matching the handling in onCreate.
        if (!jsonProfileNode.has("gender") || AppUtils.isBlankValue(jsonProfileNode.getString("gender"))) {
            genderGroup.clearCheck();
        }
        else {
            value = jsonProfileNode.getString("gender");
            if (value != null) {

                if (value.equalsIgnoreCase("F")) {
                    genderGroup.check(R.id.female_toggle);
                } else {
                    genderGroup.check(R.id.male_toggle);
                }
            }
        }
    }

    /**
     * Hides the progress started with every request, then handles the reply by request type. Other
     * types only hide the progress.
     */
    @Override
    public void onResult(com.brireza.api.Response response, JSONObject contentRoot) {

        hideProgress();
        if (response.requestType == RequestType.SIGNUP_CREATE) {

            if (response.status == ResultStatus.SUCCESS) {

                try {

                    // A non-empty verrors array means the server refused the data even though the
                    // call itself succeeded.
                    if (response.data.has("verrors") && (response.data.getJSONArray("verrors").length() != 0)) {

                        JSONArray array = response.data.getJSONArray("verrors");
                        // When the server suggests an email, the dialog offers it and Yes puts it
                        // in the email field. Otherwise the first validation error is shown with
                        // its line breaks replaced.
                        if (contentRoot.has("email_suggest") && !contentRoot.getString("email_suggest").equalsIgnoreCase("null")) {

                            final String email = contentRoot.getString("email_suggest");
                            AppUtils.showConfirmDialog(this, getText(R.string.field_invalid_email_suggest) + ":\n" + email, getString(R.string.yes_txt), getString(R.string.no_txt),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            emailEdit.setText(email);
                                        }
                                    });
                        } else {

                            AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(array.getString(0)), null, getString(R.string.ok_txt), null);
                        }
                    } else {

                        // On acceptance, the credentials are saved from the values the server
                        // echoes back, and then the second signup step opens. This activity stays
                        // open under it.
                        AppUtils.saveLoginCredentials(this, contentRoot.getString("sent_username"), contentRoot.getString("sent_password"));
                        Intent intent = new Intent(this, RegisterSecondStepActivity.class);
                        startActivity(intent);
                    }
                }
                catch (JSONException e) {
                    // A malformed reply is only logged, so no dialog or navigation follows it.
                    AppUtils.logException(e);
                }
            }
        }
        else if (response.requestType == RequestType.SIGNUP_1) {

            try {

                // SIGNUP_1 replies carry the profile under unfilled_data. If that key is missing,
                // an exception is thrown and only logged.
                final JSONObject jsonProfileNode = contentRoot.getJSONObject("unfilled_data");
                fillFromJson(jsonProfileNode);

                // fillFromJson leaves the looking group as it is when gender_look is missing, so
                // this reply clears it here.
                if (!jsonProfileNode.has("gender_look") || AppUtils.isBlankValue(jsonProfileNode.getString("gender_look"))) {
                    lookingGroup.clearCheck();
                }
            }
            catch (Exception ex) {
                CrashLogger.logEmpty(ex);
            }
        }
        else if (response.requestType == RequestType.USER_INFO) {

            try {

                // The form is filled only when user_info is present. The Facebook info row is
                // hidden afterwards in every case, even if parsing failed.
                if ((contentRoot != null) && (contentRoot .has("user_info"))) {

                    fillFromJson(contentRoot.getJSONObject("user_info"));
                }
            }
            catch (Exception ex) {
                CrashLogger.logEmpty(ex);
            }

            findViewById(R.id.fb_get_wrap).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        setBirthDateFromParts(year, month, day);
    }

    /**
     * Handles taps on the birthday, country, city and Facebook info buttons, dispatching on the
     * view id.
     */
    private class ProfileButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.birthday_btn) {

                DatePickerFragment fragment = new DatePickerFragment();
                // Opens the picker on the current date when one is set; otherwise the fragment's
                // own default applies.
                if (birthYear != -1) {

                    fragment.setDate(birthYear, birthMonth, birthDay);
                }

                fragment.show(RegisterActivity.this.getSupportFragmentManager(), "regDatePicker");
            } else if (view.getId() == R.id.country_btn) {

                Intent intent = new Intent(RegisterActivity.this, SelectionListActivity.class);
                // Both current selections are passed along, and the choice returns to
                // onActivityResult with code 919.
                intent.putExtra("selection_type", "100");
                intent.putExtra("city", selectedCity);
                intent.putExtra("country", selectedCountry);
                intent.putExtra("title", getString(R.string.country));
                startActivityForResult(intent, 919);
            } else if (view.getId() == R.id.city_btn) {

                // The city list depends on the country, so it cannot be opened before a country is
                // chosen.
                if (selectedCountry == null) {

                    AppUtils.showConfirmDialog(RegisterActivity.this, getString(R.string.city_no_country), null, getString(R.string.ok_txt), null);
                    return;
                }

                Intent intent = new Intent(RegisterActivity.this, SelectionListActivity.class);
                intent.putExtra("selection_type", "101");
                intent.putExtra("city", selectedCity);
                intent.putExtra("country", selectedCountry);
                intent.putExtra("title", getString(R.string.city));
                startActivityForResult(intent, 818);
            } else if (view.getId() == R.id.getinfo_fb_btn) {

                // The helper is kept in the field so that onActivityResult can forward the login
                // result to it.
                facebookHelper = new FacebookLoginHelper(RegisterActivity.this, true, false);
                facebookHelper.loginWithExtraPermissions(RegisterActivity.this);
            }
        }
    }

    /**
     * Builds a year-month-day string with the month made one-based: (1990, 0, 15) becomes
     * "1990-1-15". setBirthDate's parser reads this unpadded month as January.
     */
    private void setBirthDateFromParts(int year, int month, int day) {

        String requestDate = Integer.toString(year) + "-" + Integer.toString(month + 1) + "-" + Integer.toString(day);
        setBirthDate(requestDate);
    }

    /**
     * Parses a yyyy-MM-dd string into the three fields and shows it formatted on the button, with
     * normal text color restoring the red set by validation. If parsing fails, the error is logged
     * and the fields keep their previous values.
     */
    private void setBirthDate(String inputDate) {

        try {

            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(inputDate));
            birthYear = cal.get(Calendar.YEAR);
            birthMonth = cal.get(Calendar.MONTH);
            birthDay = cal.get(Calendar.DAY_OF_MONTH);
            birthdayButton.setText(AppUtils.formatDate(inputDate, "yyyy-MM-dd", this));
            birthdayButton.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        }
        catch (Exception ex) {

            Crashlytics.logException(ex);
        }
    }

    @Override
    public String getAuthUrl() {
        // Returns the class name as this screen's identifier.
        return "RegisterActivity";
    }
}
