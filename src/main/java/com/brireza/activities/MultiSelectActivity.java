/*
 * Lets the user pick several entries from a list and hands their keys back to the calling screen.
 * The entries come from one of two sources. Usually they are a JSON array of single-key objects
 * passed in the launching Intent. When the "type" extra is "lookcity", they come instead from a
 * city request whose reply arrives in onResult. Keys chosen earlier arrive as a JSON string array
 * and pre-mark matching items, and the click listener keeps selectedValues and each ListItem's
 * selected flag in step while the adapter draws that flag. Save returns the keys with RESULT_OK,
 * while back or home returns RESULT_CANCELED.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.CrashLogger;
import com.brireza.account.ApiRequests;
import com.brireza.session.ListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectActivity extends SimpleMemberActivity {

    private ListView listView;
    private SelectionAdapter adapter;
    /**
     * The list the adapter wraps; in the city case it stays empty until onResult fills it.
     */
    private ArrayList<ListItem> items;
    /**
     * Keys currently chosen, returned to the caller as "resultValue".
     */
    private ArrayList<String> selectedValues = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_list_layout);
        enableHomeUp();

        // The launching Intent must carry extras, since every extra in this class is read through
        // getExtras().
        String title = getIntent().getExtras().getString("title", "");
        if (title != null) {
            setActionBarTitle(title);
        }

        listView = (ListView) findViewById(R.id.list_view);

        // loadItems must run before the adapter is built so that items is non-null.
        loadItems();

        adapter = new SelectionAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    private void loadItems() {

        try {
            items = new ArrayList<ListItem>();
            // Starts fresh so a missing "selected_item" extra means nothing is pre-selected.
            selectedValues = new ArrayList<String>();

            String prevSelected = getIntent().getExtras().getString("selected_item");
            if (prevSelected != null) {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson can build an ArrayList of
                // String despite erasure.
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                // For example, '["3","7"]' pre-selects the items whose keys are "3" and "7".
                selectedValues = gson.fromJson(prevSelected, listType);
            }

            String type = getIntent().getExtras().getString("type");
            if (type != null && type.equalsIgnoreCase("lookcity")) {
                //this is a city selection request
                showProgress();
                String country = getIntent().getExtras().getString("country");
                // The request answers later through onResult, which adds the city rows and
                // replaces the adapter.
                ApiRequests.getCities(this, country);
            } else { //this is a local lists
                // Each element is expected to be an object like {"m":"Male"}, giving value "m" and
                // label "Male"; only the first key is read and empty objects add no row.
                JSONArray optionsList = new JSONArray(getIntent().getExtras().getString("options_list"));

                for (int i = 0; i < optionsList.length(); i++) {
                    JSONObject option = optionsList.getJSONObject(i);
                    Iterator keys = option.keys();

                    if (keys.hasNext()) {
                        String key = (String) keys.next();
                        items.add(new ListItem(key, option.getString(key), selectedValues.contains(key)));
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure keeps the rows built so far.
            CrashLogger.logSearch(e);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            // Cancelling returns no extras.
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        } else if (item.getItemId() == R.id.save_btn) {
            // Save finishes the activity through returnResult.
            returnResult();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The key list travels as a serializable extra.
        intent.putExtra("resultValue", selectedValues);

        //its coming from city selection screen, so send names also
        String type = getIntent().getExtras().getString("type", "");
        // The "" default keeps this comparison safe when no type was passed.
        if (type.equalsIgnoreCase("lookcity")) {
            intent.putExtra("resultNames", selectedNamesSummary());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds at most two labels and then marks the rest, so A, B, C gives "A, B,..." and a single
     * A gives "A".
     */
    private String selectedNamesSummary() {
        String summary = "";
        if (selectedValues.isEmpty()) {
            return "";
        } else {
            if (selectedValues.size() > 0) {
                summary = findItemLabel(selectedValues.get(0));
            }

            if (selectedValues.size() > 1) {
                summary += ", " + findItemLabel(selectedValues.get(1));
            }

            if (selectedValues.size() > 2) {
                summary += ",...";
            }
        }
        return summary;
    }

    /**
     * Matches keys case-insensitively and returns "" when no loaded item has the key.
     */
    private String findItemLabel(String id) {
        for (ListItem item : items) {
            if (item.value.equalsIgnoreCase(id)) {
                return item.label;
            }
        }
        return "";
    }

    @Override
    public void onResult(Response response, JSONObject jObj) {
        hideProgress();
        // On failure only the progress indicator is hidden and the list stays empty.
        if (response.status == ResultStatus.SUCCESS) {//success. This is a city selection request
            try {
                // "-1" is the all-cities entry and is always placed first.
                items.add(new ListItem("-1", getString(R.string.all_cities), selectedValues.contains("-1")));
                JSONArray cities = jObj.getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject city = cities.getJSONObject(i);
                    String id = city.getString("id");
                    items.add(new ListItem(id, city.getString("name"), selectedValues.contains(id)));
                }

                adapter = new SelectionAdapter(this, items);
                listView.setAdapter(adapter);
            } catch (JSONException e) {
                CrashLogger.logSearch(e);
            }

        }
    }

    @Override
    public String getAuthUrl() {
        return "MultiSelectActivity";
    }

    private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

            // The position indexes items directly, which holds because the adapter wraps this same
            // list.
            ListItem item = items.get(position);

            //editing city field, and selected item is all cities. so return
            if (item.value.equalsIgnoreCase("-1")) {
                for (ListItem it : items) {//unselect all items
                    it.selected = false;
                }
                selectedValues.clear();
                selectedValues.add(item.value);
                returnResult();
            }

            //select or deselect
            if (!selectedValues.contains(item.value)) {
                // Picking a specific city drops the all-cities choice, so the two never stay
                // selected together.
                if (!item.value.equalsIgnoreCase("-1")) { //clicked non-all cities

                    //unselect all button
                    for (ListItem it : items) {
                        if (it.value.equalsIgnoreCase("-1")) {
                            it.selected = false; //unselect all cities item
                        }
                    }
                    //remove all cities value
                    selectedValues.remove("-1");
                }
                selectedValues.add(item.value);
            } else {
                selectedValues.remove(item.value);
            }

            // The flag is flipped after selectedValues changes, and notifyDataSetChanged redraws
            // every row's indicator.
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        }
    }

    private class SelectionAdapter extends ArrayAdapter<ListItem> {

        SelectionAdapter(Context context, ArrayList<ListItem> list) {
            super(context, R.layout.selection_list_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Recycled row views are reused, so each field below is reset on every call.
            if (view == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                view = inflater.inflate(R.layout.selection_list_item, parent, false);
            }

            ListItem item = getItem(position);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(item.label);

            ImageView indecator = (ImageView) view.findViewById(R.id.selected_indecator);

            if (item.selected) { //its selected
                indecator.setVisibility(ImageView.VISIBLE);
            } else {
                // INVISIBLE keeps the indicator's space, so rows keep the same layout either way.
                indecator.setVisibility(ImageView.INVISIBLE);
            }
            return view;
        }
    }
}
