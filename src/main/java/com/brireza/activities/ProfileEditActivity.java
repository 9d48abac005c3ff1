/*
 * Loads the user's editable profile from the server and builds one tappable row per question. Each
 * row opens a picker screen, and the chosen values are collected into two form maps that are
 * checked and posted back. onCreate requests GET_EDIT_DATA. onResult fills the text inputs, builds
 * the rows through buildInfoList and seeds questionAnswers and userData. A row tap goes through
 * EditClickListener, which records editingIndex and starts a picker. onActivityResult writes the
 * picked value into a map and into the row's text. The save menu runs saveProfile, and its
 * SAVE_PROFILE_EDIT reply either shows the first error or closes the screen. A question's position
 * in questionIds serves as its array slot, its button tag and its request code at once.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.session.EditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResult receives the replies to the getEditData and saveProfileEdit calls made here with this
 * activity as the target, and hideProgress ends the spinner those calls started.
 */
public class ProfileEditActivity extends ProgressBaseActivity {

    private ScrollView scrollView;
    private LinearLayout dataContainer;
    /**
     * The last row built for any question other than "38"; scrollToField uses its height as the
     * height of every row.
     */
    private View otherItemView;
    /**
     * The row for question "38", whose visibility follows isFemaleEligible; it stays null if no
     * such row was built.
     */
    private View conditionalItemView;

    private EditText headlineInput;
    private EditText aboutInput;
    private TextView pendingChangesText;
    /**
     * Both arrays are sized to questionIds, and slot i holds the views for questionIds position i;
     * a slot stays null when no row was built for that question.
     */
    private TextView[] valueViews;
    private TextView[] nameViews;
    /**
     * Set only when saveProfile finds a blank mandatory answer, and cleared at the start of every
     * save attempt, so red marks last until the next save.
     */
    private boolean showErrors = false;

    /**
     * Decides whether row "38" is visible and whether its answer is kept in the save request.
     */
    private boolean isFemaleEligible;

    //the tag for each associated edit button will correspond to the index of that question in this list
    private ArrayList<String> questionIds;

    /**
     * The "user" object keyed by question id; it stays null until GET_EDIT_DATA succeeds, and
     * saveProfile refuses to run while it is null.
     */
    private JSONObject userJson;
    /**
     * Keys look like "questions[3]" and map to the selected option id; this empty map is replaced
     * with the loaded answers in onResult.
     */
    private Map<String, String> questionAnswers;
    /**
     * Keys look like "user_data[country]"; it stays null until the edit data loads.
     */
    private Map<String, String> userData;
    /**
     * The row whose picker is open; it is set before the picker starts and read in
     * onActivityResult to choose which value view to update.
     */
    private int editingIndex;

    /**
     * Request codes for the special rows: the positions of "102", "100", "101" and "49" in
     * questionIds. Every row's request code is its position there, and its views are kept under it.
     */
    private int lookingForIndex;
    private int countryIndex;
    private int cityIndex;
    private int languagesIndex;

    /**
     * An array of objects that each map a language id to its name; idsToNames searches it.
     */
    private JSONArray langOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_layout);
        setActionBarTitle(getString(R.string.edit_profile));
        enableHomeUp();

        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);
        this.dataContainer = (LinearLayout) findViewById(R.id.data_container);

        this.headlineInput = (EditText) findViewById(R.id.headline_txt);
        this.aboutInput = (EditText) findViewById(R.id.about_txt);
        this.pendingChangesText = (TextView) findViewById(R.id.pending_changes_txt);

        // This order fixes the row order, the view slots, the button tags and the request codes,
        // so reordering the list changes all of them together.
        questionIds = new ArrayList<>();
        questionIds.add("102");
        questionIds.add("100");
        questionIds.add("101");
        questionIds.add("3");
        questionIds.add("1");
        questionIds.add("2");
        questionIds.add("49");/*langs*/
        questionIds.add("48");
        questionIds.add("25");
        questionIds.add("26");
        questionIds.add("5");
        questionIds.add("27");
        questionIds.add("6");
        questionIds.add("20");
        questionIds.add("21");
        questionIds.add("29");
        questionIds.add("28");
        questionIds.add("38");

        questionAnswers = new HashMap<>();
        // The spinner stays up until onResult hides it, whatever the outcome.
        showProgress();
        //get all edit data items
        ApiRequests.getEditData(this, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like back and leaves without saving anything.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.save_btn) {
            saveProfile();
            return true;
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both maps and the rows unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // This flag is handled before the request-code dispatch. It sets question "1" to
        // can_change true and pending_change false, so the next open of that picker receives the
        // unlocked state.
        if (data.getBooleanExtra("isCancelMarital", false)) {
            try {
                if (userJson.has("1")) {
                    JSONObject mJs = userJson.getJSONObject("1");
                    mJs.put("can_change", true );
                    mJs.put("pending_change", false );
                }
            } catch (Exception e) {
                CrashLogger.logUserProfile(e);
            }
            refreshFieldColors();
        }

        // The languages picker returns a list rather than a key. It is stored as the list's
        // toString text, e.g. "[3, 7]", and shown as names through idsToNames.
        if (requestCode == languagesIndex) {
            ArrayList<String> selections = (ArrayList<String>)data.getSerializableExtra("resultValue");
            userData.put("user_data[langs]", selections.toString());

            valueViews[this.editingIndex].setText(" - " + idsToNames(new JSONArray(selections)));
            return;
        }

        // Single pickers return the chosen key in resultKey and its label in resultValue; with no
        // key, nothing is stored or shown.
        String newValue = data.getStringExtra("resultKey");
        if (newValue == null) {
            return;
        }

        // The looking-for, country and city rows write into userData; every other row writes into
        // questionAnswers.
        if (requestCode == lookingForIndex) {
            userData.put("user_data[gender_look]", newValue);

        } else if (requestCode == countryIndex) {
            // The city is cleared only when the country really changes (compared ignoring case),
            // and the city row switches back to the select-city prompt.
            if (!userData.get("user_data[country]").equalsIgnoreCase(newValue)){
                userData.put("user_data[country]", newValue);
                userData.remove("user_data[city]");
                valueViews[cityIndex].setText(" - " + getString(R.string.please_select_city));
            }

        } else if (requestCode == cityIndex) {
            userData.put("user_data[city]", newValue);

        } else {
            // The key comes from the question id at the request-code position; e.g. request code 4
            // gives "questions[1]".
            questionAnswers.put("questions[" + questionIds.get(requestCode) + "]", newValue);
        }

        valueViews[this.editingIndex].setText(" - " + data.getStringExtra("resultValue"));

        // A new answer to question "3" recomputes eligibility. Row "38" is then shown or hidden
        // only when its current visibility disagrees.
        if (questionIds.get(requestCode).equalsIgnoreCase("3")) {
            updateFemaleEligibility(questionAnswers.get("questions[3]"));

            if (isFemaleEligible && (conditionalItemView != null) && conditionalItemView.getVisibility() == View.GONE) {
                conditionalItemView.setVisibility(View.VISIBLE);
            } else if (!isFemaleEligible && conditionalItemView != null && conditionalItemView.getVisibility() == View.VISIBLE) {
                conditionalItemView.setVisibility(View.GONE);
            }
        }
        // Recolouring here makes a field fixed after a failed save lose its red mark right away.
        refreshFieldColors();
    }

    private void saveProfile() {
        // Before the edit data has loaded there is nothing to save, so the tap is only logged.
        if (userJson == null) {
            CrashLogger.logProfileEditSave();
            return;
        }
        // Earlier error marks are cleared first, so a save that passes validation leaves every row
        // black.
        showErrors = false;
        refreshFieldColors();

        String headline = headlineInput.getText().toString();

        //check about me
        int aboutMinimum = PreferenceStore.getInt(this, "profile_about_min", 100);
        String about = aboutInput.getText().toString();
        if (about.length() < aboutMinimum) {
            AppUtils.showConfirmDialog(this, getString(R.string.about_me_req).replace("#NUM", "" + aboutMinimum), null, getString(R.string.ok_txt), null);
            return;
        }

        //check required field
        for (int i=0; i<questionIds.size(); i++) {
            if (AppUtils.isBlankValue(questionAnswers.get("questions[" + questionIds.get(i) + "]")) && isMandatory(i)) {
                Log.d("debugging", "empty field" + i + "  " + questionIds.get(i));
                AppUtils.showConfirmDialog(this, getString(R.string.fields_required_not_selected), null, getString(R.string.ok_txt), null);
                showErrors = true;
                refreshFieldColors();
                // Scrolling needs valueViews and otherItemView from buildInfoList, which exist
                // once userJson has loaded.
                scrollToField(i);
                return;
            }
        }

        //save the data
        userData.put("user_data[profile_title]", headline);
        userData.put("user_data[about_me]", about);

        // When row "38" is hidden, its stored answer is dropped so it is not sent.
        if (!isFemaleEligible) {
            questionAnswers.remove("questions[38]");
        }
        // The reply comes back to onResult as SAVE_PROFILE_EDIT.
        ApiRequests.saveProfileEdit(this, questionAnswers, userData, 0);
        showProgress();
    }

    /**
     * True only when the question's userJson entry has "mandatory" equal to "Y"; a missing entry
     * or field gives false, and a missing field is also logged.
     */
    private boolean isMandatory(int index) {
        String mandatory = "";
        try {
            if (userJson.has(questionIds.get(index))) {
                mandatory = userJson.getJSONObject(questionIds.get(index)).getString("mandatory");
            }
        } catch (JSONException e) {
            CrashLogger.logProfileEdit(e);
        }
        return mandatory.equals("Y");
    }

    private void refreshFieldColors() {
        if (valueViews == null) {
            return;
        }
        // Red is used only when showErrors is set and the answer is blank and mandatory; all other
        // rows are painted black, and slots without views are skipped.
        for (int i=0; i < valueViews.length; i++) {
            if (valueViews[i] == null)
                continue;
            if (showErrors) {
                if (AppUtils.isBlankValue(questionAnswers.get("questions[" + questionIds.get(i) + "]")) && isMandatory(i)) {
                    valueViews[i].setTextColor(ContextCompat.getColor(this, R.color.red_color));
                    nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.red_color));
                } else {
                    valueViews[i].setTextColor(Color.BLACK);
                    nameViews[i].setTextColor(Color.BLACK);
                }
            } else {
                valueViews[i].setTextColor(Color.BLACK);
                nameViews[i].setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Estimated offset: the height of the block above the list plus one row height for each row
     * above question i. For example, 400 + 3 * 120 = 760 px. It assumes all rows are as tall as
     * otherItemView.
     */
    private void scrollToField(int i) {
        int rowsAbove = 0;
        // Only rows that were built are counted. Question "38" is last in questionIds, so its
        // possibly hidden row is never counted above another row.
        for (int j = 0; j < i; j++) {
            if (valueViews[j] != null)
                rowsAbove++;
        }
        int scrollY = dataContainer.getHeight() + rowsAbove * otherItemView.getHeight();
        scrollView.scrollTo(0, scrollY);
    }

    @SuppressLint("SetTextI18n")
    private void buildInfoList(ArrayList<EditItem> items) {
        // Rows are added in list order, which onResult makes looking-for, country, city, then
        // questionIds order. item.index, not the list position, picks the view slot and the button
        // tag.
        LinearLayout itemList = (LinearLayout) findViewById(R.id.info_list_container);

        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        EditClickListener buttonListener = new EditClickListener();
        this.valueViews = new TextView[questionIds.size()];
        this.nameViews = new TextView[questionIds.size()];

        for (int i = 0; i < items.size(); i++) {
            View rowView = this.getLayoutInflater().inflate(R.layout.edit_profile_list_item, itemList, false);

            EditItem item = items.get(i);

            TextView nameView = (TextView) rowView.findViewById(R.id.item_name);
            nameView.setText(item.title);
            nameViews[item.index] = nameView;

            TextView valueView = (TextView) rowView.findViewById(R.id.item_value);
            // A null, empty or literal "null" value shows the tell-later text instead.
            valueView.setText(" - " + (item.value != null && !item.value.isEmpty() && !item.value.equalsIgnoreCase("null") ? item.value : getString(R.string.tell_later)));
            valueViews[item.index] = valueView;

            Button editButton = (Button) rowView.findViewById(R.id.edit_item_btn);
            // The tag is the slot index as text; EditClickListener parses it back as the request
            // code.
            editButton.setTag("" + item.index);
            editButton.setOnClickListener(buttonListener);

            itemList.addView(rowView, rowParams);

            // Any row other than "38" replaces otherItemView, so the last such row becomes the
            // height sample.
            if (questionIds.get(item.index).equalsIgnoreCase("38")) {
                conditionalItemView = rowView;

                if (!isFemaleEligible) {
                    conditionalItemView.setVisibility(View.GONE);
                }
            } else {
                otherItemView = rowView;
            }

            //add divider
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.VERTICAL);
            divider.setBackgroundResource(R.color.mid_grey_2_color);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            itemList.addView(divider);
        }
    }

    private String idsToNames(JSONArray ids) {
        try {
            // It returns null when there is no id list or no language options yet, and also when
            // any JSON read fails.
            if (ids == null || langOptions == null) {
                return null;
            }

            String names = "";

            // For each id, the first options object that has the id as a key gives the name. With
            // ids [3, 7] and options [{"3":"English"},{"7":"French"}], the result is "English,
            // French". An id with no match adds no name, and an empty array gives "".
            for (int i = 0; i < ids.length(); i++) {
                if (!names.isEmpty()) {
                    names += ", ";
                }
                String id = String.valueOf(ids.getInt(i));

                /*search language options to find associated name*/
                for (int j = 0; j < langOptions.length(); j++) {
                    JSONObject langJs = langOptions.getJSONObject(j);
                    if (langJs.has(id)) {
                        String value = langJs.getString(id);
                        names += value;
                        break;
                    }
                }
            }
            return names;

        } catch (Exception ignored) {}

        return null;
    }

    @Override
    public void onResult(Response response, JSONObject jData) {
        // The spinner is hidden for every reply, and failed replies are ignored without a message.
        hideProgress();
        if (response.status != ResultStatus.SUCCESS) {
            return;
        }
        if (response.requestType == RequestType.GET_EDIT_DATA) {
            try {
                // A missing "user" or "user_data" object throws and ends the whole load in the
                // outer catch.
                this.userJson = jData.getJSONObject("user");
                JSONObject userDataJson = jData.getJSONObject("user_data");

                headlineInput.setText(userDataJson.getString("profile_title"));
                aboutInput.setText(userDataJson.getString("about_me"));

                //set female sensitive info
                if (userJson.has("3")) {
                    // Eligibility is set from the stored answer before the rows are built, so row
                    // "38" starts with the right visibility.
                    updateFemaleEligibility(userJson.getJSONObject("3").getString("userpref"));
                }

                //change profile headline and about if pending
                if (userDataJson.has("has_pendingchanges") && Boolean.parseBoolean(userDataJson.getString("has_pendingchanges"))) {
                    headlineInput.setTextColor(ContextCompat.getColor(this, R.color.orange_color));
                    aboutInput.setTextColor(ContextCompat.getColor(this, R.color.orange_color));
                    pendingChangesText.setVisibility(View.VISIBLE);
                }

                ArrayList<EditItem> items = new ArrayList<>();

                //looking for
                if (userDataJson.has("gender_look")) {
                    this.lookingForIndex = questionIds.indexOf("102");
                    items.add(new EditItem(getString(R.string.looking_for), optStringOr(userDataJson, "gender_look_string", null), lookingForIndex));
                }

                //location
                this.countryIndex = questionIds.indexOf("100");
                items.add(new EditItem(getString(R.string.country), optStringOr(userDataJson, "country_name", getString(R.string.please_select_country)), countryIndex));
                this.cityIndex = questionIds.indexOf("101");
                items.add(new EditItem(getString(R.string.city), optStringOr(userDataJson, "city_name", getString(R.string.please_select_city)), cityIndex));

                // Each id gets its own try, so one bad question entry is logged and skipped
                // without ending the loop.
                for (int i=0; i<questionIds.size(); i++) {
                    try {
                        String questionId = questionIds.get(i);
                        //languages
                        if (questionId.equalsIgnoreCase("49")) {
                            this.languagesIndex = i;
                            // A missing lang_options throws, so no languages row is added.
                            langOptions = userDataJson.getJSONArray("lang_options");
                            JSONArray langs = userDataJson.has("langs") ? userDataJson.getJSONArray("langs") : null;

                            items.add(new EditItem(getString(R.string.languages), idsToNames(langs), languagesIndex));
                            continue;
                        }

                        //other optional questions
                        if (userJson.has(questionId)) {
                            JSONObject question = userJson.getJSONObject(questionId);

                            // A question without both a heading and an answer text gets no row,
                            // and its view slot stays null.
                            if (question.has("extsearchhead") && question.has("userpref_text")) {
                                items.add(new EditItem(question.getString("extsearchhead"), question.getString("userpref_text"), i));
                            }
                        }

                    } catch (JSONException e) {
                        CrashLogger.logProfileEdit(e);
                    }
                }
                buildInfoList(items);

                // Answers are seeded from each question's userpref. Ids missing from userJson get
                // no key and count as blank during validation.
                questionAnswers = new HashMap<>();
                for (String questionId : questionIds) {
                    try {
                        if (userJson.has(questionId)) {
                            JSONObject questionJs = userJson.getJSONObject(questionId);
                            questionAnswers.put("questions[" + questionId + "]", questionJs.getString("userpref"));
                        }
                    } catch (JSONException e) {
                        CrashLogger.logProfileEdit(e);
                    }
                }

                // Every other user_data field is copied as text under a wrapped key. Arrays such
                // as gender_options and lang_options are kept as JSON text for the pickers, while
                // the three display-only keys are left out.
                userData = new HashMap<>();
                Iterator<String> keys = userDataJson.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        if (key.equalsIgnoreCase("country_options") || key.equalsIgnoreCase("country_name") || key.equalsIgnoreCase("city_name")) {
                            continue;
                        }
                        userData.put("user_data[" + key + "]", userDataJson.getString(key));
                    } catch (JSONException e) {
                        CrashLogger.logProfileEdit(e);
                    }
                }



            } catch (JSONException e) {
                CrashLogger.logProfileEdit(e);
            }
        } else if (response.requestType == RequestType.SAVE_PROFILE_EDIT) {
            //get data and display messages returned in a notice dialog
            try {
                // Only the first validation error is shown, with its breaks replaced; an empty or
                // missing list means the save went through.
                if (response.data.has("verrors") && response.data.getJSONArray("verrors").length() > 0) {
                    String msg = AppUtils.replaceBreaks(response.data.getJSONArray("verrors").get(0).toString());
                    AppUtils.showConfirmDialog(this, msg, null, getString(R.string.ok_txt), null);
                } else {
                    //request went through
                    finish();
                }
            } catch (JSONException e) {
                CrashLogger.logProfileEdit(e);
            }
        }
    }

    /**
     * It returns defVal when the key is absent or the read throws.
     */
    private String optStringOr(JSONObject json, String optionName, String defVal) {
        try {
            return json.has(optionName) ? json.getString(optionName) : defVal;
        } catch (JSONException e) {
            return defVal;
        }
    }

    @Override
    public String getAuthUrl() {
        return "ProfileEditActivity";
    }

    /**
     * Eligibility is false when the hijab question is not enabled. Otherwise the gender must be
     * "F" and userPref must be one of the listed ids. A non-numeric or null userPref (no answer
     * yet) matches none of them.
     */
    private void updateFemaleEligibility(String userPref) {
        if (!ResourceUtils.hasHijabQuestion(this)) {
            isFemaleEligible = false;
        } else {
            int ethnicityId = AppUtils.parseIntOrZero(userPref);
            // The gender is read from the session on each call, so this check follows the stored
            // session gender.
            isFemaleEligible = SessionManager.getGender(this).equalsIgnoreCase("F") && (ethnicityId == 10008 || ethnicityId == 10080 || ethnicityId == 10081 || ethnicityId == 10082);
        }
    }

    /**
     * One instance serves every edit button; the row is identified only by the view's tag.
     */
    private class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The tag text set in buildInfoList, e.g. "3", becomes 3 and is reused as the request
            // code.
            int requestCode = Integer.parseInt((String)view.getTag());

            editingIndex = requestCode;

            // The looking-for picker gets its options from the stored gender_options text and its
            // current choice from gender_look.
            if (requestCode == lookingForIndex) {
                Intent intent = new Intent(ProfileEditActivity.this, SelectionListActivity.class);
                intent.putExtra("selection_type", questionIds.get(requestCode));
                intent.putExtra("is_search", false);
                intent.putExtra("title", getString(R.string.looking_for));
                intent.putExtra("options_list", userData.get("user_data[gender_options]").toString());
                intent.putExtra("selected_item", userData.get("user_data[gender_look]"));

                startActivityForResult(intent, requestCode);

            } else if (requestCode == languagesIndex) {
                Intent intent = new Intent(ProfileEditActivity.this, MultiSelectActivity.class);
                intent.putExtra("selection_type", questionIds.get(requestCode));
                intent.putExtra("is_search", false);
                intent.putExtra("title", getString(R.string.languages));
                intent.putExtra("options_list", userData.get("user_data[lang_options]").toString());
                intent.putExtra("selected_item", userData.get("user_data[langs]"));

                startActivityForResult(intent, requestCode);
            } else if (requestCode == countryIndex || requestCode == cityIndex) {
                Intent intent = new Intent(ProfileEditActivity.this, SelectionListActivity.class);
                intent.putExtra("selection_type", questionIds.get(requestCode));
                intent.putExtra("city", userData.get("user_data[city]") );
                intent.putExtra("country", userData.get("user_data[country]"));

                if (requestCode == countryIndex) {
                    intent.putExtra("title", getString(R.string.country));
                } else {
                    intent.putExtra("title", getString(R.string.city));
                }

                startActivityForResult(intent, requestCode);

            } else {
                // For other questions the options and title come from userJson and the current
                // choice from questionAnswers; a missing entry or options array is logged, and no
                // picker opens.
                try {
                    JSONObject question = userJson.getJSONObject(questionIds.get(requestCode));
                    String options = question.getJSONArray("options").toString();
                    String selection = questionAnswers.get("questions[" + questionIds.get(requestCode) + "]");

                    Intent intent;
                    if (questionIds.get(requestCode).equalsIgnoreCase("1")) {   // marital status
                        intent = new Intent(ProfileEditActivity.this, ChangeMaritalActivity.class);
                        // Each flag is passed only when present, and the isCancelMarital path in
                        // onActivityResult updates both in userJson.
                        if (question.has("can_change") ) {
                            intent.putExtra("can_change", question.getBoolean("can_change"));
                        }
                        if (question.has("pending_change") ) {
                            intent.putExtra("pending_change", question.getBoolean("pending_change"));
                        }
                    } else {
                        intent = new Intent(ProfileEditActivity.this, SelectionListActivity.class);
                    }
                    intent.putExtra("selection_type", questionIds.get(requestCode));
                    intent.putExtra("options_list", options);
                    intent.putExtra("selected_item", selection);
                    intent.putExtra("title", userJson.getJSONObject(questionIds.get(requestCode)).getString("extsearchhead") );
                    intent.putExtra("is_search", false);

                    startActivityForResult(intent, requestCode);

                } catch (JSONException e) {
                    CrashLogger.logProfileEdit(e);
                }
            }
        }
    }
}
