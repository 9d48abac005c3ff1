/*
 * Builds a search form as a list of rows, lets the user edit them, and saves the search. On attach
 * it asks the server for the search questions. onResult then builds fields from those questions,
 * the user's saved values (user_data) and defaults, and binds the list to FieldAdapter and
 * ItemClickHandler. A tap toggles a check row, opens the age dialog, or starts a selection
 * activity with the row position as request code, so onActivityResult can find the row again by
 * index. The search menu item turns every row into request parameters, and a successful save shows
 * the results; fields stays null until the questions reply is parsed.
 */
package com.brireza.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.CustomViews.AgeRangeDialogFragment;
import com.brireza.account.ApiRequests;
import com.brireza.activities.ContactFilterCountryActivity;
import com.brireza.activities.MultiSelectActivity;
import com.brireza.activities.SelectionListActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {

    /**
     * Ids of the question-based rows, in list order; filled in onCreateView and walked by
     * onResult, which appends one MultiField for each id the server's questions object contains.
     */
    private String[] questionIds;

    /**
     * Decides how a row is drawn, what a tap does and how performSearch encodes it: Single holds
     * one value string, Multiple is a MultiField with a JSON array of selected ids, Check toggles
     * a value, PICKER is the age range kept in minAge and maxAge.
     */
    private enum FieldType {
        Single, Multiple, Check, PICKER
    }

    /**
     * Chosen age bounds, set by readAgeRange and by the age dialog through setMinAge and
     * setMaxAge, and sent as lookagestart and lookageend.
     */
    private int minAge;
    private int maxAge;
    /**
     * Limits of the selectable age range; readAgeRange replaces them with the first and last
     * entries of the server's age_range array.
     */
    private int rangeMin = 18;
    private int rangeMax = 70;

    private ListView valuesList;
    /**
     * Rows in display order; a row's index is also the request code of the activity it starts, so
     * adding or removing a row shifts the indexes of the rows after it.
     */
    private ArrayList<SearchField> fields;
    /**
     * Country options loaded in onCreateView and shared by both country rows.
     */
    private JSONArray countryOptions = null;

    /**
     * City row, kept even while it is not in fields so that onActivityResult can insert it again
     * after the country row.
     */
    private MultiField cityField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        valuesList = (ListView) view.findViewById(R.id.search_values_list);
        countryOptions = AppUtils.getCountries(getContext());
        // question ids in the order they appear in the search list
        questionIds = new String[11];
        questionIds[0] = "3";
        questionIds[1] = "1";
        questionIds[2] = "2";
        questionIds[3] = "25";
        questionIds[4] = "26";
        questionIds[5] = "5";
        questionIds[6] = "6";
        questionIds[7] = "20";
        questionIds[8] = "21";
        questionIds[9] = "29";
        questionIds[10] = "28";
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logFirebaseEvent(context,"search");
        // The reply to this request reaches onResult, which hides the loading indicator and builds
        // the form.
        showLoading();
        ApiRequests.getSearchQuestions(this);
    }

    @Override
    int getMenuResId() {
        return R.menu.search_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submits the current row values; performSearch sends nothing if the questions reply has
        // not been parsed yet.
        if (item.getItemId() == R.id.search_item) {
           performSearch();
            return true;
        }
        return false;
    }

    /**
     * Redraws the rows from the current field state; it does nothing until onResult has set the
     * adapter.
     */
    public void refreshList() {
        if (valuesList != null && valuesList.getAdapter() != null)
            ((FieldAdapter) valuesList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Stores what a selection activity returned into the row at index requestCode, the row
     * position passed to startActivityForResult; a cancelled result leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SearchField field = fields.get(requestCode);
            // Single results carry the key in resultKey and the label in resultValue; any other
            // type reaching here is treated as a MultiField.
            if (field.type == FieldType.Single) {
                field.value = data.getStringExtra("resultKey");
                field.displayValue = data.getStringExtra("resultValue");
            } else {
                MultiField multi = (MultiField) field;
                // Get the value
                try {
                    // A missing or unreadable list falls back to an empty selection, which
                    // displayValue shows as all countries for a country row and as blank
                    // otherwise.
                    ArrayList<Integer> values = (ArrayList<Integer>) data.getSerializableExtra("resultValue");
                    multi.setSelected(new JSONArray(values));
                } catch (Exception e) {
                    multi.setSelected(new JSONArray());
                }

                // Get the display name
                if (!field.key.equalsIgnoreCase("lookcity"))
                    field.displayValue = displayValue(field);
                else
                    field.displayValue = data.getStringExtra("resultNames");

                // if the multi field is the country then we need to
                // update the city selection options
                if (field.key.equalsIgnoreCase("lookcountry")) {
                    boolean hasCity = false;
                    // just make sure that the field has the city
                    // in the array of fields
                    for (int i = 0; i < fields.size(); i++) {
                        // hasCity tells whether the city row is in the list right now; one match
                        // is enough.
                        if (fields.get(i).key.equalsIgnoreCase("lookcity")) {
                            hasCity = true;
                        }
                    }
                    // the city field is only shown when exactly one
                    // country (other than "AA") is picked
                    try {
                        // Example: a selection ["X"] with no city row inserts cityField right
                        // after the country row, while ["X","Y"] or ["AA"] with a city row present
                        // removes it.
                        JSONArray countryValues = multi.getSelected();
                        if (hasCity) {
                            // in that case we remove the cities
                            if (countryValues.length() != 1 || countryValues.getString(0).equalsIgnoreCase("AA")) {
                                fields.remove(cityField);
                            }
                        } else {
                            // here mean we need to add the city
                            if (countryValues.length() == 1 && !countryValues.getString(0).equalsIgnoreCase("AA")) {
                                // The insert moves every later row down by one, so those rows use
                                // new request codes the next time they are tapped.
                                fields.add(fields.indexOf(field) + 1, cityField);
                            }
                        }
                        // once we add the field we need to update the selected and values
                        cityField.setSelected(new JSONArray("[-1]"));
                        cityField.displayValue = getString(R.string.all_cities);
                    } catch (Exception e) {
                        CrashLogger.logSearch(e);
                    }
                }
            }
            ((FieldAdapter) valuesList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Builds two parameter maps: single values keyed search_data[key], and lists of selected ids
     * keyed [key] or [questionids][key]. saveSearch gets both, and its reply comes back to
     * onResult as SAVE_SEARCH.
     */
    private void performSearch() {
        if (fields == null) {
            AppUtils.logCrashlytics("searchAction");
            return;
        }
        showLoading();
        Map<String, String> simpleParams = new HashMap<>();
        HashMap<String, ArrayList<String>> multipleValues = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            SearchField field = fields.get(i);
            if (field.type == FieldType.Check || field.type == FieldType.Single) {
                // Unset Single or Check values are left out of the request rather than sent empty.
                if (field.value != null) {
                    simpleParams.put("search_data[" + field.key + "]", field.value);
                }
            } else if (field.type == FieldType.Multiple) {
                MultiField multi = (MultiField) field;
                // Empty or missing selections are skipped; a selection of [-1] is still sent, as
                // the value "-1".
                if (multi.getSelected() != null && multi.getSelected().length() > 0) {
                    ArrayList<String> values = new ArrayList<>();
                    String key = "[" + field.key + "]";
                    // if not in country or city then it is in question ids
                    if (!field.key.equalsIgnoreCase("lookcity") && !field.key.equalsIgnoreCase("lookcountry") && !field.key.equalsIgnoreCase("lookcountry_origin")) {
                        // Example: the question key "5" becomes [questionids][5], while
                        // lookcountry stays [lookcountry].
                        key = "[questionids]" + key;
                    }
                    try {
                        for (int x = 0; x < multi.getSelected().length(); x++)
                            values.add(multi.getSelected().getString(x));
                    } catch (JSONException e) {
                        // On a read error, the ids read up to that point are still sent.
                        CrashLogger.logSearch(e);
                    }
                    multipleValues.put(key, values);
                }
            } else if (field.type == FieldType.PICKER) {
                // The age row sends its bounds from minAge and maxAge, not from a field value.
                simpleParams.put("search_data[lookagestart]", String.valueOf(minAge));
                simpleParams.put("search_data[lookageend]", String.valueOf(maxAge));
            }
        }
        ApiRequests.saveSearch(this, simpleParams, multipleValues);
    }

    /**
     * Handles both requests this fragment sends: a successful SAVE_SEARCH switches to the results,
     * and any other successful reply is taken as the search questions and rebuilds fields from
     * scratch. A failed reply only hides the loading indicator.
     */
    @Override
    public void onResult(Response response, JSONObject object) {
        // Replies can arrive after the fragment has been detached, and getString and the list view
        // need an attached fragment.
        if (!isAdded()) return;
        hideLoading();
        if (response.status == ResultStatus.SUCCESS) {
            if (response.requestType == RequestType.SAVE_SEARCH) {
                getMainActivity().showSearchResults();
            } else {
                try {
                    // A missing data or questions object, age_range, active_range or questions
                    // entry "48" ends the whole build in the outer catch, and the list gets no
                    // adapter.
                    JSONObject data = response.data.getJSONObject("data");
                    JSONObject questions = data.getJSONObject("questions");
                    // Without defaults in user_data, a value user_data lacks is left unset.
                    JSONObject defaults = new JSONObject();
                    JSONObject userData = new JSONObject();
                    // user_data holds the user's saved search; each row prefers its value there,
                    // then falls back to defaults, then to null or a fixed value.
                    if (JsonUtils.hasValue(data, "user_data")) {
                        userData = data.getJSONObject("user_data");
                    }

                    if (JsonUtils.hasValue(userData, "defaults"))
                        defaults = userData.getJSONObject("defaults");

                    fields = new ArrayList<>();
                    // gender
                    if (data.has("gender_options") && data.has("gender_look_options")) {
                        // The two gender rows are added only when both option lists are present;
                        // otherwise neither is shown or sent.
                        SearchField showFrom = new SearchField("lookgender", getString(R.string.show_me), FieldType.Single, JsonUtils.hasValue(userData, "lookgender") ? userData.getString("lookgender") : defaults.optString("gender", null), data.getJSONArray("gender_options"));
                        showFrom.displayValue = displayValue(showFrom);
                        fields.add(showFrom);
                        SearchField lookingFor = new SearchField("lookgenderlook", getString(R.string.who_looking_for), FieldType.Single, JsonUtils.hasValue(userData, "lookgenderlook") ? userData.getString("lookgenderlook") : defaults.optString("gender_look", null), data.getJSONArray("gender_look_options"));
                        lookingFor.displayValue = displayValue(lookingFor);
                        fields.add(lookingFor);

                    }

                    // age range
                    fields.add(new SearchField("AGE", getString(R.string.signup_pref_age_range), data.getJSONArray("age_range"), FieldType.PICKER));
                    // Sets minAge, maxAge, rangeMin and rangeMax before the adapter exists, since
                    // the PICKER row is drawn from these fields.
                    readAgeRange(userData, defaults, data.getJSONArray("age_range"));
                    // options
                    SearchField withPhoto = new SearchField("with_photo", getString(R.string.search_only_with_photo), FieldType.Check, userData.has("with_photo") ? userData.getString("with_photo") : null);
                    // Check rows read only user_data, with no fallback to defaults, so an option
                    // the user never saved starts unset (null).
                    fields.add(withPhoto);

                    SearchField withPublicPhoto = new SearchField("with_public_photo", getString(R.string.search_only_with_public_photo), FieldType.Check, userData.has("with_public_photo") ? userData.getString("with_public_photo") : null);
                    fields.add(withPublicPhoto);

                    SearchField newOnly = new SearchField("is_new", getString(R.string.search_only_new), FieldType.Check, userData.has("is_new") ? userData.getString("is_new") : null);
                    fields.add(newOnly);
                    // last active
                    SearchField active = new SearchField("last_active", getString(R.string.last_active), FieldType.Single, JsonUtils.hasValue(userData, "last_active") ? userData.getString("last_active") : defaults.optString("search_since", null), data.getJSONArray("active_range"));
                    active.displayValue = displayValue(active);
                    fields.add(active);

                    // Countries come from user_data, else the default country as a one-element
                    // array, else ["AA"], so the country row always starts with a selection.
                    JSONArray lookCountry;
                    // lookcountry
                    if (JsonUtils.hasValue(userData, "lookcountry")) {
                        lookCountry = userData.getJSONArray("lookcountry");
                    } else {
                        if (JsonUtils.hasValue(defaults, "country"))
                            lookCountry = new JSONArray("[" + defaults.getString("country") + "]");
                        else
                            lookCountry = new JSONArray("[AA]");
                    }
                    CountryField lookcountry = new CountryField("lookcountry", getString(R.string.countries01), FieldType.Multiple, lookCountry, countryOptions);
                    lookcountry.displayValue = displayValue(lookcountry);
                    fields.add(lookcountry);

                    // lookcity ids
                    cityField = new MultiField("lookcity", getString(R.string.Cities), FieldType.Multiple, JsonUtils.hasValue(userData, "lookcity") ? userData.getJSONArray("lookcity") : new JSONArray("[-1]"), null);

                    // lookcity_names supplies the labels for the saved city ids; without it the
                    // row reads all cities. cityField is built here even when the row is not
                    // added.
                    if (JsonUtils.hasValue(userData, "lookcity_names")) {
                        cityField.displayValue = summarizeNames(userData.getJSONObject("lookcity_names"));
                    } else {
                        cityField.displayValue = getString(R.string.all_cities);
                    }

                    // Same rule as in onActivityResult: the city row appears only for exactly one
                    // country other than "AA".
                    if (lookCountry.length() == 1 && !lookCountry.getString(0).equalsIgnoreCase("AA")) {
                        fields.add(cityField);
                    }

                    // The origin row takes its title from the questions entry "48"; without that
                    // entry the JSONException ends the whole build.
                    JSONObject originQuestion = questions.getJSONObject("48");
                    JSONArray originValue;
                    if (JsonUtils.hasValue(userData, "lookcountry_origin")) {
                        originValue = userData.getJSONArray("lookcountry_origin");
                    } else {
                        originValue = new JSONArray("[AA]");
                    }
                    CountryField origin = new CountryField("lookcountry_origin", originQuestion.getString("extsearchhead"), FieldType.Multiple, originValue, countryOptions);
                    origin.displayValue = displayValue(origin);
                    fields.add(origin);


                    // the order of the questions doesn't
                    // matchup with the order in the search list
                    // so first we will add them to a fix structure questionIds
                    JSONObject questionIdValues = null;
                    // questionids must be an object that maps a question id to its array of
                    // selected ids; any other shape is ignored, and every question row then starts
                    // at [-1].
                    if (JsonUtils.hasValue(userData, "questionids") && userData.get("questionids") instanceof JSONObject)
                        questionIdValues = userData.getJSONObject("questionids");

                    // Rows follow the order of questionIds, not the server's order; ids missing
                    // from questions are skipped, and a malformed question is logged and skipped
                    // without stopping the others.
                    for (String questionId : questionIds) {
                        try {
                            if (questions.has(questionId)) {

                                JSONObject q = questions.getJSONObject(questionId);
                                MultiField field = new MultiField(questionId, q.getString("extsearchhead"), FieldType.Multiple, JsonUtils.hasValue(questionIdValues, questionId) ? questionIdValues.getJSONArray(questionId) : new JSONArray("[-1]"), q.getJSONArray("options"));
                                field.displayValue = displayValue(field);
                                fields.add(field);
                            }
                        } catch (JSONException e) {
                            CrashLogger.logSearch(e);
                        }
                    }
                    // The adapter and the click handler share this fields list, so later add and
                    // remove calls on it show up after notifyDataSetChanged.
                    valuesList.setAdapter(new FieldAdapter(getContext(), fields));
                    valuesList.setOnItemClickListener(new ItemClickHandler());
                } catch (JSONException e) {
                    CrashLogger.logSearch(e);
                }
            }
        }
    }

    /**
     * Joins at most the first two names and adds ",..." when there are more; example: the names A,
     * B, C give "A, B,...". The order follows JSONObject key iteration, and an empty object gives
     * "".
     */
    private String summarizeNames(JSONObject names) {
        String result = "";
        Iterator<String> iterator = names.keys();
        try {
            if (iterator.hasNext())
                result += names.getString(iterator.next());
            if (iterator.hasNext())
                result += ", " + names.getString(iterator.next());
            if (iterator.hasNext())
                result += ",...";
        } catch (JSONException e) {
            CrashLogger.logSearch(e);
        }
        return result;
    }

    /**
     * options is an array of objects, each mapping an id to its label, and the first object
     * holding the id supplies the label. Check and PICKER rows get "".
     */
    private String displayValue(SearchField field) {
        if (field.type == FieldType.Single) {
            // The text "null" also counts as unset, because that is what a JSON null becomes
            // through getString.
            if (field.value == null || field.value.equalsIgnoreCase("null"))
                return "";
            try {
                for (int i = 0; i < field.getOptions().length(); i++) {
                    JSONObject options = field.getOptions().getJSONObject(i);
                    if (options.has(field.value)) {
                        return options.getString(field.value);
                    }
                }
            } catch (Exception e) {
                CrashLogger.logSearch(e);
            }
            // no value found
            return "";
        } else if (field.type == FieldType.Multiple) {
            MultiField mf = (MultiField) field;
            boolean isCountry = mf.key.equalsIgnoreCase("lookcountry") || mf.key.equalsIgnoreCase("lookcountry_origin");
            try {
                JSONArray values = mf.getSelected();
                if (values == null || values.length() == 0) {
                    if (isCountry)
                        return getString(R.string.all_countries);
                    return "";
                }
                // we have a list of values only two matters.
                ArrayList<String> summary = new ArrayList<>();
                // Only the first three selected ids are looked up, which is enough to decide
                // whether to append ",..."; example: four ids whose first three all have labels
                // give "L1, L2,...".
                int length = Math.min(3, values.length());
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < mf.getOptions().length(); j++) {
                        JSONObject options = mf.getOptions().getJSONObject(j);
                        if (options.has(values.getString(i))) {
                            summary.add(options.getString(values.getString(i)));
                            break;
                        }
                    }
                }
                // Ids with no matching label are dropped, so a selection that matches nothing
                // falls back to all countries for a country row and to blank otherwise.
                if (summary.size() == 0) {
                    if (isCountry)
                        return getString(R.string.all_countries);
                    return "";
                }
                if (summary.size() == 1)
                    return summary.get(0);
                if (summary.size() == 2)
                    return summary.get(0) + ", " + summary.get(1);
                if (summary.size() > 2)
                    return summary.get(0) + ", " + summary.get(1) + ",...";

            } catch (JSONException e) {
                CrashLogger.logSearch(e);
                return "";
            }
        }
        // to satisfy java
        return "";
    }

    /**
     * Each bound comes from user_data, else defaults, else -1, and the range comes from the first
     * and last age_range entries. A parse error keeps what was read before it, with the range
     * reset to 18 and 65.
     */
    private void readAgeRange(JSONObject userData, JSONObject defaults, JSONArray array) {
        minAge = -1;
        maxAge = -1;
        rangeMin = 18;
        rangeMax = 65;
        try {
            if (userData.has("lookagestart"))
                minAge = Integer.parseInt(userData.getString("lookagestart"));
            else
                minAge = Integer.parseInt(defaults.optString("min_age", "-1"));

            if (userData.has("lookageend"))
                maxAge = Integer.parseInt(userData.getString("lookageend"));
            else
                maxAge = Integer.parseInt(defaults.optString("max_age", "-1"));

            // read the min and max from the array
            rangeMin = Integer.parseInt(array.get(0).toString());
            rangeMax = Integer.parseInt(array.get(array.length() - 1).toString());
        } catch (Exception e) {
            CrashLogger.logSearch(e);
        }

        // verify that the min and max are within the range
        maxAge = Math.min(maxAge, rangeMax);
        // Clamping pulls both bounds into rangeMin..rangeMax; example: with a range of 18..65, a
        // missing max (-1) becomes 18, a missing min becomes 18, and a saved max of 90 becomes 65.
        maxAge = Math.max(maxAge, rangeMin);
        minAge = Math.max(minAge, rangeMin);
        minAge = Math.min(minAge, rangeMax);
    }

    private void showAgePicker() {
        if (getActivity().isFinishing()) return;
        AgeRangeDialogFragment dialog = new AgeRangeDialogFragment();
        dialog.configure(this, rangeMax, rangeMin, minAge, maxAge);
        dialog.show(getFragmentManager(), "age_range_frag");
    }

    /**
     * These setters change only the stored bound; the PICKER row shows the new value once the list
     * is redrawn, for example through refreshList.
     */
    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public String getAuthUrl() {
        return "SearchFragment";
    }

    /**
     * One form row: key is the request parameter name, value is the single selection of Single and
     * Check rows, displayValue is the text drawn after the title, and options is the server's list
     * of id-to-label objects.
     */
    private class SearchField {
        JSONArray options = null;
        FieldType type;
        String key;
        String title;
        String displayValue = null;
        private String value = null;

        SearchField(String key, String title, FieldType type, String value, JSONArray options) {
            this.key = key;
            this.title = title;
            this.type = type;
            this.value = value;
            this.options = options;
        }

        /**
         * Used for the PICKER row, which keeps no value of its own.
         */
        SearchField(String key, String title, JSONArray options, FieldType type) {
            this.key = key;
            this.title = title;
            this.options = options;
            this.type = type;
        }

        SearchField(String key, String title, FieldType type, String value) {
            this(key, title, type, value, null);

        }

        JSONArray getOptions() {
            return options;
        }
    }

    /**
     * Row with several selected ids in a JSON array; value stays null, and performSearch and
     * displayValue read selected instead.
     */
    private class MultiField extends SearchField {
        JSONArray selected = null;

        MultiField(String key, String title, FieldType type, JSONArray selected, JSONArray options) {
            super(key, title, type, null, options);
            this.selected = selected;
        }

        void setSelected(JSONArray selected) {
            this.selected = selected;
        }

        JSONArray getSelected() {
            return selected;
        }
    }

    /**
     * Adds no behaviour; the code recognises country rows by their key, not by this type.
     */
    private class CountryField extends MultiField {

        CountryField(String key, String title, FieldType type, JSONArray selected, JSONArray options) {
            super(key, title, type, selected, options);
        }
    }

    /**
     * Routes a tap by row type; every activity started here uses the row position as request code,
     * and onActivityResult uses that code to find the row.
     */
    private class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            SearchField field = fields.get(position);
            // PICKER matches none of the branches below, so only the dialog opens.
            if(field.type == FieldType.PICKER){
                showAgePicker();
            }
            // A null value becomes "1", and a value that isTrueValue accepts becomes "0"; any
            // other value becomes "1".
            if (field.type == FieldType.Check) {
                // update the value
                if (field.value != null && AppUtils.isTrueValue(field.value))
                    field.value = "0";
                else
                    field.value = "1";
                ((FieldAdapter) valuesList.getAdapter()).notifyDataSetChanged();
            } else if (field.type == FieldType.Single) {
                Intent intent = new Intent(view.getContext(), SelectionListActivity.class);
                intent.putExtra("selection_type", field.key);
                intent.putExtra("title", field.title);
                intent.putExtra("is_search", false);
                intent.putExtra("options_list", field.getOptions().toString());

                // An unset value is sent as "0".
                if (field.value != null && !field.value.equalsIgnoreCase("null"))
                    intent.putExtra("selected_item", field.value);
                else
                    intent.putExtra("selected_item", "0");

                startActivityForResult(intent, position);
            } else if (field.type == FieldType.Multiple) {
                boolean isCountry = field.key.equalsIgnoreCase("lookcountry") || field.key.equalsIgnoreCase("lookcountry_origin");
                Intent intent;
                if (isCountry) {
                    intent = new Intent(view.getContext(), ContactFilterCountryActivity.class);
                } else {
                    intent = new Intent(view.getContext(), MultiSelectActivity.class);
                    intent.putExtra("type", field.key);
                    // The city picker needs the country, so it gets the first id of the
                    // lookcountry row; the city row is only shown when that is the single selected
                    // country.
                    if (field.key.equalsIgnoreCase("lookcity")) {
                        for (int i = 0; i < fields.size(); i++) {
                            try {
                                if (fields.get(i).key.equalsIgnoreCase("lookcountry")) {
                                    intent.putExtra("country", ((MultiField) fields.get(i)).getSelected().getString(0));
                                    break;
                                }
                            } catch (Exception e) {
                                CrashLogger.logSearch(e);
                            }
                        }
                    }
                }
                // Both pickers get the current selection as JSON array text; rows without options,
                // such as the city row, send no options list.
                intent.putExtra("is_search", true);
                intent.putExtra("title", field.title);
                if (field.getOptions() != null)
                    intent.putExtra("options_list", field.getOptions().toString());
                intent.putExtra("selected_item", ((MultiField) field).getSelected().toString());
                startActivityForResult(intent, position);
            }
        }
    }

    /**
     * Draws each row as a title, a value text and a check indicator; the PICKER row reads minAge
     * and maxAge from the fragment, so a change to them shows only after a redraw.
     */
    private class FieldAdapter extends ArrayAdapter<SearchField> {

        FieldAdapter(Context context, List<SearchField> fields) {
            super(context, R.layout.search_list_item, fields);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // The cast needs the adapter's context to be an Activity; onResult builds the
                // adapter with the fragment's getContext(), which is the host activity.
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.search_list_item, parent, false);
            }
            SearchField field = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.title_txt);
            TextView value = (TextView) convertView.findViewById(R.id.value_txt);
            ImageView indicator = (ImageView) convertView.findViewById(R.id.selected_indecator);
            if (field.type == FieldType.Check) {
                if (field.value != null && AppUtils.isTrueValue(field.value))
                    indicator.setVisibility(View.VISIBLE);
                else
                    indicator.setVisibility(View.INVISIBLE);
            } else
                indicator.setVisibility(View.INVISIBLE);

            title.setText(field.title);
            // Example: a Multiple row whose displayValue is "A, B" shows " - A, B", and an empty
            // label leaves nothing after the title.
            if (field.displayValue != null && !field.displayValue.isEmpty() && (field.type == FieldType.Single || field.type == FieldType.Multiple)) {
                value.setText(" - " + field.displayValue);
            } else if (field.type == FieldType.PICKER) {
                value.setText(" " + minAge + " - " + maxAge);
            } else
                value.setText("");
            return convertView;
        }
    }
}
