/*
 * Runs the second registration step. On creation it picks a question-id list from the registration
 * mode and gender, then requests the user's edit data. onResult fills the username, headline and
 * about fields and builds one tappable row for each listed question whose response object has a
 * heading and a text. Tapping a row opens SelectionListActivity with that question's options, and
 * onActivityResult stores the chosen value in answers under a "questions[id]" key and updates the
 * row. The continue menu item runs submitProfile, which checks the text fields and the mandatory
 * questions, sends answers and userData, and opens RegisterThirdStepActivity when the save comes
 * back without validation errors; userJson, answers, userData and the view arrays stay null until
 * the edit-data response arrives.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.account.ApiRequests;
import com.brireza.session.EditItem;
import com.brireza.session.SessionStore;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondStepActivity extends ProgressBaseActivity {

    private ScrollView scrollView;
    private LinearLayout dataContainer;
    private EditText usernameEdit;
    private EditText headlineEdit;
    private EditText aboutEdit;

    /**
     * Per-question objects from the edit-data response, keyed by question id; they are read for
     * "mandatory", "options", "extsearchhead" and "userpref".
     */
    private JSONObject userJson;
    /**
     * questionIds position of the row tapped last; onActivityResult writes the returned text into
     * that row.
     */
    private int selectedIndex;
    /**
     * Set only when submit finds an unanswered mandatory question and cleared at the start of each
     * submit; it switches updateQuestionColors between red marking and all black.
     */
    private boolean hasErrors = false;
    /**
     * answers maps "questions[id]" to the chosen option value and userData maps "user_data[key]"
     * to profile fields; together they form the save request.
     */
    private Map<String, String> answers, userData;
    /**
     * Row used as the row height in scrollToField; it ends up as the last row built that is not
     * question 38.
     */
    private View lastQuestionView;
    /**
     * Question ids in display order; each position is also the row index in the view arrays, the
     * edit button's tag and the picker's request code.
     */
    private String[] questionIds;
    private Boolean simpleRegistration;
    private TextView[] valueViews, nameViews;
    /**
     * Row for question 38, shown only while requiresExtraQuestion holds; it stays null if that
     * question got no row.
     */
    private View extraQuestionView;
    /**
     * Recomputed by checkFemaleEligibility from the answer to question 3; when false, any answer
     * to question 38 is dropped before saving.
     */
    private boolean requiresExtraQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_layout);
        AppUtils.logEvent(this, "signup_2");
        setActionBarTitle(getString(R.string.my_profile_fragment_title));
        enableHomeUp();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        dataContainer = (LinearLayout) findViewById(R.id.data_container);
        usernameEdit = (EditText) findViewById(R.id.username_edit_txt);
        headlineEdit = (EditText) findViewById(R.id.headline_txt);
        aboutEdit = (EditText) findViewById(R.id.about_txt);

        findViewById(R.id.username_txt).setVisibility(View.VISIBLE);
        usernameEdit.setVisibility(View.VISIBLE);
        // Caps typed usernames at 20 characters, the same upper bound that submitProfile enforces.
        usernameEdit.addTextChangedListener(new MaxLengthWatcher());
        findViewById(R.id.username_help).setVisibility(View.VISIBLE);
        findViewById(R.id.about_help).setVisibility(View.VISIBLE);
        findViewById(R.id.username_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showConfirmDialog(getContext2(), getString(R.string.username_tip), null,
                        getString(R.string.ok_txt), null);
            }
        });
        findViewById(R.id.about_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showConfirmDialog(getContext2(), getString(R.string.about_tip), null,
                        getString(R.string.ok_txt), null);
            }
        });

        // One-time conversion report: the persisted flag defaults to true and is cleared after the
        // first pass, so later launches skip it. With an empty id or label nothing is reported but
        // the flag is still cleared, and any exception is only logged.
        try {
            if (SessionStore.getPersistBoolean(this, "should_convert", true)) {
                String adId = getString(R.string.adwords_conversion_id);
                String adLabel = getString(R.string.adwords_conversion_label);
                if (adId.length() > 0 && adLabel.length() > 0)
                    com.google.ads.conversiontracking.AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), adId, adLabel, "0.00", true);
                SessionStore.savePersistBoolean(this, "should_convert", false);
            }
        } catch (Exception e) {
            AppUtils.logCrashlytics(e.getMessage());
        }

        // The stored flag counts only when it reads "true" in any letter case; simple mode hides
        // the headline, and submitProfile then skips the headline check.
        simpleRegistration = SessionStore.getPersistString(this,
                "simple_registration").equalsIgnoreCase("true");
        if (simpleRegistration) { //Simple registration
            findViewById(R.id.headline_title_txt).setVisibility(View.GONE);
            headlineEdit.setVisibility(View.GONE);
        }
        // Simple mode asks 11 questions for male users and 9 for others, and full mode asks 14;
        // question 38 is last in every set.
        if (simpleRegistration) { //Simple registration
            if (AppUtils.isMale(this)) {
                questionIds = new String[]{"3", "1", "2", "48", "25", "5", "27", "6", "29",
                        "28", "38"};
            } else {
                questionIds = new String[]{"3", "1", "2", "48", "25", "5", "27", "6", "38"};
            }
        } else {
            questionIds = new String[]{"3", "1", "2", "48", "25", "26", "5", "27", "6", "20",
                    "21", "29", "28", "38"};
        }
        // The reply arrives in onResult as GET_EDIT_DATA; until it does, submitProfile returns
        // early because userJson is still null.
        ApiRequests.getEditData(this, 1);
        showProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        AppUtils.initMenu(getContext2(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.continue_item) {
            submitProfile();
            return true;
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both the answer and the row unchanged.
        if (resultCode == RESULT_CANCELED)
            return;

        // A null intent or a missing extra ends in the catch and leaves result null, so nothing is
        // stored.
        String result = null;
        try {
            result = data.getStringExtra("resultKey");
        } catch (Exception e) {
            CrashLogger.logActivity(e);
        }
        // requestCode is the questionIds position set by QuestionClickListener, and answers exists
        // only once edit data has loaded.
        if (resultCode == RESULT_OK && result != null && answers != null) {
            answers.put("questions[" + questionIds[requestCode] + "]", result);
            valueViews[selectedIndex].setText(" - " + data.getStringExtra("resultValue"));
            // A new answer to question 3 recomputes requiresExtraQuestion and shows or hides the
            // question-38 row to match; the colour refresh then clears a red mark on a row that is
            // now answered.
            if (questionIds[requestCode].equalsIgnoreCase("3")) {
                checkFemaleEligibility(answers.get("questions[3]"));
                if (requiresExtraQuestion && extraQuestionView != null &&
                        extraQuestionView.getVisibility() == View.GONE)
                    extraQuestionView.setVisibility(View.VISIBLE);
                else if (!requiresExtraQuestion && extraQuestionView != null &&
                        extraQuestionView.getVisibility() == View.VISIBLE)
                    extraQuestionView.setVisibility(View.GONE);
            }
            updateQuestionColors();
        }
    }

    private void submitProfile() {
        // Without edit data there is nothing to send, so the attempt is only logged.
        if (userJson == null) {
            CrashLogger.logRegisterContinue();
            return;
        }
        // Clears the red marks left by an earlier failed submit before checking again.
        hasErrors = false;
        updateQuestionColors();
        String usernameText = usernameEdit.getText().toString();
        // The username must have 3 to 20 characters, so "ab" stops here. touchEditText sends a
        // synthetic tap to the field before the dialog appears.
        if (usernameText.length() < 3 || usernameText.length() > 20) {
            touchEditText(usernameEdit);
            AppUtils.showConfirmDialog(this, getString(R.string.username_req),
                    null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_2_errors", "username");
            return;
        }

        // The minimum comes from a stored preference and defaults to 5; "#NUM" in the message
        // becomes that number, so a headline of "Hi" shows the text with 5.
        int minLength = PreferenceStore.getInt(this, "profile_title_min", 5);
        String headlineText = headlineEdit.getText().toString();
        if (!simpleRegistration && headlineText.length() < minLength) {
            touchEditText(headlineEdit);
            AppUtils.showConfirmDialog(this, getString(R.string.prof_title_req).replace("#NUM", "" + minLength),
                    null, getString(R.string.ok_txt), null);
            return;
        }

        // Same check for the about text, with a default minimum of 25.
        minLength = PreferenceStore.getInt(this, "profile_about_min", 25);
        String aboutText = aboutEdit.getText().toString();
        if (aboutText.length() < minLength) {
            touchEditText(aboutEdit);
            AppUtils.showConfirmDialog(this, getString(R.string.about_me_req).replace("#NUM", "" + minLength),
                    null, getString(R.string.ok_txt), null);
            AppUtils.logEventWithParam(this, "unapproved_m", "signup_2_errors", "about");
            return;
        }

        // Walks the questions in display order and stops at the first one marked "Y" that has no
        // answer, so the user is scrolled to the topmost gap. A question absent from userJson, or
        // one without "mandatory", counts as optional.
        for (int i = 0; i < questionIds.length; i++) {
            JSONObject object;
            String mandatory = "";
            try {
                if (userJson.has(questionIds[i])) {
                    object = userJson.getJSONObject(questionIds[i]);
                    mandatory = object.getString("mandatory");
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
            if (answers.get("questions[" + questionIds[i] + "]") == null && mandatory.equals("Y")) {
                AppUtils.showConfirmDialog(this, getString(R.string.fields_required_not_selected),
                        null, getString(R.string.ok_txt), null);
                hasErrors = true;
                updateQuestionColors();
                hideKeyboard();
                scrollToField(i);
                AppUtils.logEventWithParam(this, "unapproved_m", "signup_2_errors", "questions");
                return;
            }
        }

        // Overwrites the values loaded from the server under the same keys.
        userData.put("user_data[profile_title]", headlineText);
        userData.put("user_data[about_me]", aboutText);
        userData.put("user_data[username]", usernameText);
        if (!requiresExtraQuestion) answers.remove("questions[38]");
        // The reply comes back in onResult as SAVE_PROFILE_EDIT.
        ApiRequests.saveProfileEdit(this, answers, userData, 1);
        showProgress();
    }

    private void scrollToField(int i) {
        // An estimate that assumes every row is as tall as the last non-38 row and ignores the 1px
        // dividers. dataContainer is the content above the list. Example: 4 rows above question i,
        // a row height of 120 and a container height of 600 give 4*120+600 = 1080.
        int rowsAbove = 0;
        for (int j = 0; j < i; j++)
            if (valueViews[j] != null) rowsAbove++;
        int scrollTo = rowsAbove * lastQuestionView.getHeight();
        scrollTo += dataContainer.getHeight(); //The top
        scrollView.scrollTo(0, scrollTo);
    }

    /**
     * Dispatches a synthetic down event and then an up event at the field's top-left corner, so
     * the field handles them like a tap; each event is recycled after it is dispatched.
     */
    private void touchEditText(EditText field) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, 0, 0, 0);
        field.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
        motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0);
        field.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    /**
     * Hides the soft keyboard before scrolling to a question row, using the username field's
     * window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
    }

    /**
     * valueViews and nameViews are indexed by questionIds position, and a question without a row
     * has none there. Red marks unanswered rows only while hasErrors is set; every other case is
     * black.
     */
    private void updateQuestionColors() {
        for (int i = 0; i < valueViews.length; i++) {
            if (valueViews[i] == null)
                continue;
            if (hasErrors) {
                String answer = answers.get("questions[" + questionIds[i] + "]");
                if (answer == null) {
                    valueViews[i].setTextColor(ContextCompat.getColor(this, R.color.red_color));
                    nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.red_color));
                } else {
                    valueViews[i].setTextColor(android.graphics.Color.BLACK);
                    nameViews[i].setTextColor(android.graphics.Color.BLACK);
                }
            } else {
                valueViews[i].setTextColor(android.graphics.Color.BLACK);
                nameViews[i].setTextColor(android.graphics.Color.BLACK);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void buildQuestionList(ArrayList<EditItem> items) {
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.info_list_container);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View row;
        EditItem item;
        QuestionClickListener onClickListener = new QuestionClickListener();
        valueViews = new TextView[questionIds.length];
        nameViews = new TextView[questionIds.length];
        for (int i = 0; i < items.size(); i++) {
            TextView textView;
            row = getLayoutInflater().inflate(R.layout.edit_profile_list_item, listContainer, false);
            item = items.get(i);
            textView = (TextView) row.findViewById(R.id.item_name);
            textView.setText(item.title);
            nameViews[item.index] = textView;
            textView = (TextView) row.findViewById(R.id.item_value);
            String displayText = getString(R.string.click_to_select);
            // A null or empty value, or the literal "null" in any case, shows the select prompt
            // instead.
            if (item.value != null && !item.value.isEmpty() && !item.value.equalsIgnoreCase("null"))
                displayText = item.value;
            textView.setText(" - " + displayText);
            valueViews[item.index] = textView;
            Button editBtn = (Button) row.findViewById(R.id.edit_item_btn);
            editBtn.setTag(item.index + "");
            editBtn.setOnClickListener(onClickListener);
            listContainer.addView(row, params);
            // When the extra question does not apply, the question-38 row is built but hidden, so
            // onActivityResult can show it later.
            if (questionIds[item.index].equalsIgnoreCase("38")) {
                extraQuestionView = row;
                if (!requiresExtraQuestion)
                    extraQuestionView.setVisibility(View.GONE);
            } else
                lastQuestionView = row;
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.VERTICAL);
            divider.setBackgroundResource(R.color.mid_grey_2_color);
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            divider.setLayoutParams(new ViewGroup.LayoutParams(width, 1));
            listContainer.addView(divider);
        }
    }

    @Override
    public void onResult(Response response, JSONObject result) {
        // Progress is hidden for both request types. On a failed status nothing else happens, so
        // if edit data never loaded, submitProfile keeps returning early.
        hideProgress();
        if (response.status != ResultStatus.SUCCESS)
            return;

        if (response.requestType == RequestType.GET_EDIT_DATA) {
            try {
                userJson = result.getJSONObject("user");
                JSONObject userDataJson = result.getJSONObject("user_data");
                // The server may send the string "null"; such values leave the field as it is.
                if (userDataJson.has("profile_title")
                        && !userDataJson.getString("profile_title").equalsIgnoreCase("null"))
                    headlineEdit.setText(userDataJson.getString("profile_title"));
                if (userDataJson.has("about_me")
                        && !userDataJson.getString("about_me").equalsIgnoreCase("null"))
                    aboutEdit.setText(userDataJson.getString("about_me"));
                if (userDataJson.has("username")
                        && !userDataJson.getString("username").equalsIgnoreCase("null"))
                    usernameEdit.setText(userDataJson.getString("username"));

                // Eligibility is computed before the rows are built so that buildQuestionList
                // knows whether to hide the question-38 row.
                if (userJson.has("3"))
                    checkFemaleEligibility(userJson.getJSONObject("3").getString("userpref"));

                ArrayList<EditItem> items = new ArrayList<>();
                EditItem item;
                JSONObject object;
                // Rows are built only for listed ids found in userJson with both "extsearchhead"
                // and "userpref_text"; passing i keeps each row tied to its questionIds position.
                for (int i = 0; i < questionIds.length; i++) {
                    try {
                        if (userJson.has(questionIds[i])) {
                            object = userJson.getJSONObject(questionIds[i]);
                            if (object.has("extsearchhead") && object.has("userpref_text")) {
                                item = new EditItem(object.getString("extsearchhead"),
                                        object.getString("userpref_text"), i);
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                }
                buildQuestionList(items);

                // A userpref that is empty, the string "null" or "0" counts as unanswered, so a
                // mandatory question with such a value blocks the submit.
                answers = new HashMap<>();
                for (String id : questionIds) {
                    try {
                        if (userJson.has(id)) {
                            object = userJson.getJSONObject(id);
                            String userPref = object.getString("userpref");
                            if (userPref != null && !userPref.equalsIgnoreCase("null")
                                    && !userPref.isEmpty() && !userPref.equalsIgnoreCase("0")) {
                                answers.put("questions[" + id + "]", object.getString("userpref"));
                            }
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                }

                // Every user_data field except the three country and city display keys is sent
                // back in the save request as "user_data[key]".
                userData = new HashMap<>();
                Iterator<String> keys = userDataJson.keys();
                String key;
                while (keys.hasNext()) {
                    try {
                        key = keys.next();
                        if (!key.equalsIgnoreCase("country_options") &&
                                !key.equalsIgnoreCase("country_name") &&
                                !key.equalsIgnoreCase("city_name")) {
                            userData.put("user_data[" + key + "]", userDataJson.getString(key));
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        } else if (response.requestType == RequestType.SAVE_PROFILE_EDIT) {
            try {
                // A non-empty "verrors" array means the server rejected the data; only its first
                // message is shown and the user stays on this step.
                if (response.data.has("verrors") && response.data.getJSONArray("verrors").length() != 0) {
                    AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(response.data.getJSONArray("verrors").getString(0)),
                            null, getString(R.string.ok_txt), null);
                } else {
                    Intent intent = new Intent(this, RegisterThirdStepActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * A userPref that is not a number (no answer yet) counts as none of the codes. Without the
     * hijab question resource the extra question is always off. Otherwise it is on only for female
     * users whose answer is one of the listed codes.
     */
    private void checkFemaleEligibility(String userPref) {
        if (!ResourceUtils.hasHijabQuestion(this)) {
            requiresExtraQuestion = false;
            return;
        }

        // For example, a female user's answer "10080" turns the extra question on, while "abc"
        // parses to 0 and turns it off.
        int answer = AppUtils.parseIntOrZero(userPref);
        requiresExtraQuestion = SessionManager.getGender(this).equalsIgnoreCase("F") &&
                (answer == 10008 || answer == 10080 || answer == 10081 || answer == 10082);
    }

    @Override
    public String getAuthUrl() {
        return "RegisterSecondStepActivity";
    }

    /**
     * Trims the username back to 20 characters on each change. The setText call runs onTextChanged
     * again with exactly 20 characters, which ends the repeat, and the cursor then goes to the
     * end.
     */
    private class MaxLengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 20) {
                usernameEdit.setText(s.subSequence(0, 20));
                usernameEdit.setSelection(20);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Opens the option picker for a tapped row. The button tag gives the questionIds position,
     * which is saved in selectedIndex and used as the request code, so onActivityResult can find
     * both the question id and the row. The current answer, if any, goes along as the preselected
     * item; a JSON error is only logged and no picker opens.
     */
    private class QuestionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int index = Integer.parseInt((String) view.getTag());
            selectedIndex = index;
            JSONObject object;
            try {
                object = userJson.getJSONObject(questionIds[index]);
                JSONArray array = object.getJSONArray("options");
                String arrayString = array.toString();
                String selected = answers.get("questions[" + questionIds[index] + "]");

                Intent intent = new Intent(RegisterSecondStepActivity.this,
                        SelectionListActivity.class);
                intent.putExtra("selection_type", questionIds[index]);
                intent.putExtra("options_list", arrayString);
                intent.putExtra("selected_item", selected);
                intent.putExtra("title", userJson.getJSONObject(questionIds[index]).getString("extsearchhead"));
                intent.putExtra("is_register", true);
                startActivityForResult(intent, index);
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
    }
}
